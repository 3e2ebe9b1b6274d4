/*
 * Builds the option list for a target type and a culture code, picking the data source by country
 * and doing the work off the main thread. For Brazil and Argentina, type 1 reads targets from the
 * local target database and wraps each one in a ReportVO. Other types call fixed AdamaService
 * methods chosen by cultureType, and Mexico passes a type string to a single service call. The
 * result is sorted by commonName and wrapped with listTrigo.
 */
package br.com.lanvevo.adamainternational.features.map.model

import android.content.Context
import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.application.AdamaApplication
import br.com.lanvevo.adamainternational.common.model.service.AdamaService
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.database.service.TargetDBService
import br.lanvevo.utils.AndroidUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ErvaPragaListInteractor {
    /**
     * The Single runs on the io scheduler and emits on the main thread. It is never null here
     * despite the nullable type. A type and culture pair with no branch, such as Argentina with
     * type 2 and cultureType 1, emits an empty list rather than an error.
     */
    fun getErvaPragaList(type: Int, cultureType: Int, context : Context): Single<ReportOptonWrapper>? {
        return Single.fromCallable {
            // Both are vars because the service branches replace them whole instead of adding to
            // them. listTrigo stays empty except in one Brazil branch.
            var list: MutableList<ReportVO> = mutableListOf()
            var listTrigo: List<OptionVO> = mutableListOf()
            if (AppConfig.isBra()) {
                when (type) {
                    1 -> {
                        // The culture name comes from AppConfig using cultureType, and the target
                        // type is the erva_from_server string resource.
                        val listErva = TargetDBService.findTargetsFromTargetType(
                            AdamaApplication.instance.applicationContext.getString(R.string.erva_from_server),
                            AppConfig.getCultureName(AndroidUtils.getContext(),cultureType)
                        ).toMutableList()
                        for (item in listErva) {
                            list.add(ReportVO(item, "", "", ""))
                        }
                    }
                    2 -> {
                        when(cultureType){
                            1-> list = AdamaService.getPragasMilho()
                            2-> list = AdamaService.getPragasAlgodao()
                            3-> list = AdamaService.getPragasSoja()
                            // This is the only branch that fills listTrigo. It leaves list empty,
                            // so the sort below has nothing to reorder.
                            4-> listTrigo = AdamaService.getPragasTrigo()
                            5-> list = AdamaService.getPragasCana()
                            6-> list = AdamaService.getPragasCafe()
                        }

                    }
                }
            } else if (AppConfig.isArg()) { // Argentina
                // Argentina answers only to culture codes 4 to 6, the same ids FilterInteractor
                // keeps for Argentina, and only this country has a type 3 branch.
                when (type) {
                    1 -> {
                        val listErva = TargetDBService.findTargetsFromTargetType(
                            AdamaApplication.instance.applicationContext.getString(R.string.erva_from_server),
                            AppConfig.getCultureName(AndroidUtils.getContext(),cultureType)
                        ).toMutableList()
                        for (item in listErva) {
                            list.add(ReportVO(item, "", "", ""))
                        }
                    }
                    2 -> {
                        when(cultureType){
                            4-> list = AdamaService.getPragasMilhoArg()
                            5-> list = AdamaService.getPragasSojaArg()
                            6-> list = AdamaService.getPragasTrigoArg()
                        }
                    }
                    3 -> {
                        when(cultureType){
                            4-> list = AdamaService.getDoencasMilhoArg()
                            5-> list = AdamaService.getDoencasSojaArg()
                            6-> list = AdamaService.getDoencasTrigoArg()
                        }
                    }
                }
            } else if (AppConfig.isMex()) { // Mexico
                // An unknown type becomes an empty string, but the service call below still runs
                // with it.
                val targetType = when(type){
                    1 ->{
                        "erva"
                    }
                    2 ->{
                        "praga"
                    }
                    3 ->{
                        "doenca"
                    }
                    else->{
                        ""
                    }
                }
                // Unlike the other branches, this one uses the context parameter to resolve the
                // culture name.
                val listErva = AdamaService.getTargetsMex(targetType, AppConfig.getCultureName(context,cultureType))
                list = listErva
            }
            // Lists of zero or one element skip sorting. Larger lists are ordered in place by each
            // target's commonName.
            if (list.size > 1) {
                list.sortBy { it.target.commonName }
            }
            ReportOptonWrapper(list,listTrigo)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    class ReportOptonWrapper(val list: MutableList<ReportVO>,val listTrigo: List<OptionVO> )

}
