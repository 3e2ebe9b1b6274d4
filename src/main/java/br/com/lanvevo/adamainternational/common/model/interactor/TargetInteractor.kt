/*
 * Supplies target data for one target and culture: images, detail rows, products with their dose,
 * and product text. Each is read on the io scheduler and delivered on the main thread as a Single.
 * getShowList instead runs on the calling thread and builds the ordered section titles for a
 * target's detail. It skips sections whose text is empty and swaps titles by AppConfig country
 * checks and the target type.
 */
package br.com.lanvevo.adamainternational.common.model.interactor

import android.content.Context
import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.database.DetailTarget
import br.com.lanvevo.adamainternational.common.model.domain.database.ImageTarget
import br.com.lanvevo.adamainternational.common.model.domain.database.Product
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.database.service.DetailTargetDBService
import br.com.lanvevo.adamainternational.database.service.ImageTargetDBService
import br.com.lanvevo.adamainternational.database.service.ProductCultureDBService
import br.com.lanvevo.adamainternational.database.service.ProductDBService
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TargetInteractor {

    fun getImages(idtarget: Int?, culture: String): Single<List<ImageTarget>> {
        return Single.fromCallable {
                    ImageTargetDBService.getImagesFromTarget(idtarget, culture)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getDetailTarget(idtarget: Int?, culture: String): Single<List<DetailTarget>> {
        return Single.fromCallable {
                    DetailTargetDBService.getDeatilFromTarget(idtarget, culture)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Each product's dose is set from the first dose row for that product and culture. Products
     * with a null or zero id, or with no dose row, keep the dose they were loaded with.
     */
    fun getProducts(idtarget: Int, culture: String): Single<List<Product>> {
        return Single.fromCallable {
                    val products = ProductDBService.getProductByTargetCulture(idtarget, culture)
                    for (product: Product in products) {
                        if (product.id != null && product.id != 0) {
                            val doseList = ProductCultureDBService.getDoseByProductCulture(product.id ?: 0, culture)
                            if (!doseList.isEmpty()) {
                                product.dose = doseList[0].descricao
                            }
                        }
                    }
                    products
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getProductsText(idtarget: Int, culture: String): Single<List<String>> {
        return Single.fromCallable {
                    ProductDBService.getProductTextByTargetCulture(idtarget, culture)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The recommended-products title is always first, and a null detail leaves it as the only
     * entry. The other titles follow in a fixed order: identification, symptoms, life cycle,
     * economic impact, and management considerations.
     */
    fun getShowList(context: Context, detail: DetailTarget?, type: String?): List<String> {
        val showList = ArrayList<String>()

        //Recommended Products
        var recommended = context.getString(R.string.target_recommended_product)
        showList.add(recommended)

        if (detail != null) {
            // Only an exactly empty string hides a section; a null field is not equal to "" and so
            // still adds its title.
            if ("" != detail.identification) {
                var identification: String
                // When AppConfig.isMex() holds and type is "Enfermedades", the disease-specific
                // identification title replaces the default one.
                identification = if (AppConfig.isMex() && "Enfermedades" == type) {
                    context.getString(R.string.target_identification_disease)
                } else {
                    context.getString(R.string.target_identification)
                }
                showList.add(identification)
            }
            if ("" != detail.symptoms) {
                var symptoms = context.getString(R.string.target_symptoms)
                showList.add(symptoms)
            }
            if ("" != detail.lifecycle) {
                // When AppConfig.isBra() holds and type is "Doença", the alternate life cycle
                // title is used.
                var lifecycle = if (AppConfig.isBra() && "Doença" == type) {
                    context.getString(R.string.target_life_cycle_other)
                } else {
                    context.getString(R.string.target_life_cycle)
                }
                showList.add(lifecycle)
            }
            // For isMex() with type "Enfermedades", the economic impact title is left out even
            // when its text is present.
            if ("" != detail.importance && !(AppConfig.isMex() && type == "Enfermedades")) {
                var importance = context.getString(R.string.target_economic_impact)
                showList.add(importance)
            }
            // Management considerations appear whenever levelControl is not exactly empty, with no
            // country or type exception.
            if ("" != detail.levelControl) {
                var levelControl = context.getString(R.string.target_management_considerations)
                showList.add(levelControl)
            }
        }

        return showList
    }

}
