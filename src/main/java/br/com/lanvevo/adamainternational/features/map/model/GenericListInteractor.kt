/*
 * Wraps blocking service lookups in RxJava Singles, and also builds one option list directly. Each
 * Single runs its call on the io scheduler and delivers the result on the Android main thread.
 * Each Single is cold, so the service call runs again on every subscription, not when the method
 * is invoked. getBiotecnologia builds fixed OptionVO entries based on AppConfig.isBra() and
 * AppConfig.isArg(), so it returns a plain list with no threading.
 */
package br.com.lanvevo.adamainternational.features.map.model

import br.com.lanvevo.adamainternational.common.model.domain.vo.Profile
import br.com.lanvevo.adamainternational.common.model.service.AdamaService
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.features.login.model.service.LoginService
import br.com.lanvevo.adamainternational.features.map.model.service.MapService

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class GenericListInteractor {

    /**
     * The id goes straight to MapService.getSafrasByCulture, and any exception thrown inside the
     * callable reaches the subscriber's onError.
     */
    fun getSafras(id: Int): Single<List<SafraVO>> {
        return Single.fromCallable {
            MapService.getSafrasByCulture(id)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getProducts(): Single<List<Produtos>> {
        return Single.fromCallable {
            MapService.getProductsByCulture()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Builds a new list on each call. An id that matches no case for the active region, or null,
     * yields only the optional Convencional entry. If neither region check is true, the list is
     * empty.
     */
    fun getBiotecnologia(id: Int?, showConvencional: Boolean): List<OptionVO> {
        val list = ArrayList<OptionVO>()
        if (AppConfig.isBra()) {
            if(showConvencional) {
                // Convencional always takes id 0, so it never clashes with the case entries, which
                // are numbered from 1.
                list.add(OptionVO(0, "Convencional"))
            }
            // Entry ids restart at 1 in every case, so an OptionVO id only identifies a name
            // together with the culture id it came from.
            when (id) {
                1 -> {
                    list.add(OptionVO(1, "YieldGard VT PRO"))
                    list.add(OptionVO(2, "PowerCore"))
                    list.add(OptionVO(3, "Agrisure Viptera"))
                    list.add(OptionVO(4, "Leptra"))
                }
                2 -> {
                    list.add(OptionVO(1, "Bollgard I"))
                    list.add(OptionVO(2, "Bollgard II"))
                    list.add(OptionVO(3, "TwinLink"))
                    list.add(OptionVO(4, "WideStrike"))
                }
                3 -> {
                    list.add(OptionVO(1, "Intacta RR2 PRO"))
                    list.add(OptionVO(2, "Conkesta / Enlist"))
                }
            }
        } else if(AppConfig.isArg()) {
            if(showConvencional) {
                list.add(OptionVO(0, "Convencional"))
            }
            // This branch accepts ids 5 and 4. For example, id 4 with showConvencional true gives
            // Convencional followed by RR2 through ENLIST, seven entries in all.
            when (id) {
                5 -> {
                    list.add(OptionVO(1, "RR1"))
                    list.add(OptionVO(2, "RR2"))
                    list.add(OptionVO(3, "STS"))
                    list.add(OptionVO(4, "XTEND"))
                    list.add(OptionVO(5, "ENLIST"))
                    list.add(OptionVO(6, "BH4"))
                }
                4 -> {
                    list.add(OptionVO(1, "RR2"))
                    list.add(OptionVO(2, "LL"))
                    list.add(OptionVO(3, "HX"))
                    list.add(OptionVO(4, "VIPTERA"))
                    list.add(OptionVO(5, "VT3P"))
                    list.add(OptionVO(6, "ENLIST"))
                }
            }
        }
        return list
    }

    fun getNivelInfestacao(cult: Int): Single<List<ReportVO>> {
        return Single.fromCallable {
            // A culture with no case here, such as 4, falls to else, so the Single succeeds with
            // an empty list rather than failing.
            when (cult) {
                1 -> AdamaService.getPragasMilho()
                2 -> AdamaService.getPragasAlgodao()
                3 -> AdamaService.getPragasSoja()
                5 -> AdamaService.getPragasCana()
                6 -> AdamaService.getPragasCafe()
                else -> emptyList()
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    fun getProfiles(): Single<List<Profile>> {
        return Single.fromCallable {
            LoginService.getProfiles()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

}
