/*
 * Manages the app's local data: it loads dashboard entries, fills the database from a bundled JSON
 * file or from a server sync, and checks whether any cultures are stored. Each public loader wraps
 * its work in Single.fromCallable, runs it on the io scheduler and delivers the result on the main
 * thread, so nothing happens until subscription. Both fill paths end in saveItens, which writes
 * products, product-culture links, targets, their details, images and product links, then applies
 * deletions. Each private helper forwards to exactly one database service call.
 */
package br.com.lanvevo.adamainternational.common.model.interactor

import android.content.Context
import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.database.Culture
import br.com.lanvevo.adamainternational.common.model.domain.database.Product
import br.com.lanvevo.adamainternational.common.model.domain.database.ProductCulture
import br.com.lanvevo.adamainternational.common.model.domain.database.ProductParser
import br.com.lanvevo.adamainternational.common.model.domain.database.Target
import br.com.lanvevo.adamainternational.common.model.domain.vo.SyncVO
import br.com.lanvevo.adamainternational.common.model.service.SyncService
import br.com.lanvevo.adamainternational.common.model.service.UserService
import br.com.lanvevo.adamainternational.common.presenter.MainPresenter
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.database.service.CultureDBService
import br.com.lanvevo.adamainternational.database.service.DetailTargetDBService
import br.com.lanvevo.adamainternational.database.service.ImageTargetDBService
import br.com.lanvevo.adamainternational.database.service.ProductCultureDBService
import br.com.lanvevo.adamainternational.database.service.ProductDBService
import br.com.lanvevo.adamainternational.database.service.ProductTargetDBService
import br.com.lanvevo.adamainternational.database.service.TargetDBService
import br.com.lanvevo.adamainternational.features.dashboard.model.domain.DashboardItem
import br.lanvevo.utils.Pref
import br.lanvevo.utils.RawUtils
import com.google.gson.Gson
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class MainInteractor {

    fun loadDashboardItens(context: Context): Single<List<DashboardItem>> {
        return Single.fromCallable {
            AppConfig.loadDashboardItens(context)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Culture sync is best-effort: its exception is only printed, while an exception from the main
     * sync or from saving reaches the subscriber as the Single's error.
     */
    fun syncDatabase(context: Context, callback: MainPresenter.MainActivityViewCallback, forceDownload: Boolean = false, dataUpdate: String = ""): Single<SyncVO> {
        return Single.fromCallable {
            // A non-empty dataUpdate overrides the stored "updateDate" preference, which defaults
            // to a bundled string resource.
            var updateDate = if (dataUpdate.isNotEmpty())
                dataUpdate
            else
                Pref.getString("updateDate", context.getString(R.string.database_import_date))

            try {
                //Save Culture
                if (AppConfig.bool(R.bool.sync_culturas) && UserService.user != null) {
                    val cultures: List<Culture> = SyncService.syncCultures()
                    this.saveCultures(context, cultures)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // This runs even if the culture step failed, with updateDate and forceDownload passed
            // through unchanged.
            val syncVo = SyncService.syncDatabase(updateDate, forceDownload)

            // A non-null callback here makes saveItens treat this as a sync rather than the
            // initial load.
            this.saveItens(syncVo, context, callback)
            syncVo
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Seeds the database from the bundled raw resource, read as UTF-8 text and parsed by Gson into
     * the same SyncVO type a server sync returns.
     */
    fun initialDatabase(context: Context): Single<SyncVO> {
        return Single.fromCallable {
            val gson = Gson()

            val initialData = RawUtils.getString(context, R.raw.initial_data, "UTF-8")
            val syncVo = gson.fromJson(initialData, SyncVO::class.java)

            // A null callback makes saveItens treat this as the initial load.
            this.saveItens(syncVo, context, null)

            syncVo
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Emits true when at least one culture row exists; an empty culture table gives false.
     */
    fun verifyDatabase(): Single<Boolean> {
        return Single.fromCallable {
            val findAll = CultureDBService.findAll()
            findAll.isNotEmpty()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Runs synchronously on the caller's thread, which for both fill paths is inside their io
     * callable. Products are saved before their culture links, and targets before their details,
     * images and product links; the two deletions run last, after all saves.
     */
    fun saveItens(syncVo: SyncVO, context: Context, callback: MainPresenter.MainActivityViewCallback?) {
        val products: MutableList<Product> = ArrayList()
        val productsCulture: MutableList<ProductCulture> = ArrayList()
        // Each parsed product yields one Product plus any number of ProductCulture rows, collected
        // so each kind is saved in a single call.
        for (productParser: ProductParser in syncVo.updateProduto) {
            products.add(productParser.createProduct())
            productsCulture.addAll(productParser.createCultureProduct())
        }
        this.saveProducts(products)
        this.saveProductsCulture(productsCulture)

        // fromInitial is true only when no callback is given, as on the initialDatabase path.
        this.saveTargets(syncVo.updateTarget, callback == null)
        this.saveDetailTargets(syncVo.updateTarget)
        this.saveImageTargets(context, syncVo.updateTarget, callback)
        this.saveProductTargets(syncVo.updateTarget)

        this.deleteProducts(syncVo.deleteProduct)
        this.deleteTargets(context, syncVo.deleteTarget)
    }

    private fun saveCultures(context: Context, cultures: List<Culture>) {
        CultureDBService.saveCultures(context, cultures)
    }

    private fun deleteTargets(context: Context, targetIds: List<Int>) {
        TargetDBService.deleteTargets(context, targetIds)
    }

    private fun deleteProducts(productsIds: List<Int>) {
        ProductTargetDBService.deleteProducts(productsIds)
    }

    private fun saveProductTargets(targets: List<Target>) {
        ProductTargetDBService.saveProductTarget(targets)
    }

    private fun saveImageTargets(context: Context, targets: List<Target>, callback: MainPresenter.MainActivityViewCallback?) {
        ImageTargetDBService.saveImageTarget(context, targets, callback)
    }

    private fun saveDetailTargets(targets: List<Target>) {
        DetailTargetDBService.saveDetailTarget(targets)

    }

    private fun saveTargets(targets: List<Target>, fromInitial: Boolean) {
        TargetDBService.saveTargets(targets, fromInitial)
    }

    private fun saveProducts(products: List<Product>) {
        ProductDBService.saveProducts(products)
    }

    private fun saveProductsCulture(cultures: List<ProductCulture>) {
        ProductCultureDBService.saveProductCultures(cultures)
    }

    private fun removeCulturesNotInterest(cultures: List<Culture>) {
        CultureDBService.removeCulturesNotInterest(cultures)
    }

}
