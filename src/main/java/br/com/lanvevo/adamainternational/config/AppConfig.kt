/*
 * Holds the per-country build settings for the app: which main tabs exist, which tab positions
 * need a login, the dashboard crop list, crop names and icons, the "More" menu entries, tutorial
 * content and the default crops. Every choice branches on the four country checks, and each check
 * compares the fixed build country "bra" with a code, so only the Brazil branches run in this
 * build. Tab choices read boolean resources through bool(), which goes through the
 * AdamaApplication singleton. Anything that calls it, including the TAB_COUNT initializer,
 * therefore needs that instance to exist first.
 */
package br.com.lanvevo.adamainternational.config

import android.content.Context
import android.support.annotation.BoolRes
import android.support.v4.app.Fragment

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.application.AdamaApplication
import br.com.lanvevo.adamainternational.common.model.domain.database.Culture
import br.com.lanvevo.adamainternational.common.model.domain.vo.ImagesCultureVO
import br.com.lanvevo.adamainternational.common.model.service.UserService
import br.com.lanvevo.adamainternational.common.model.service.api
import br.com.lanvevo.adamainternational.database.service.CultureDBService
import br.com.lanvevo.adamainternational.features.content.view.ConteudoFragment
import br.com.lanvevo.adamainternational.features.dashboard.model.domain.DashboardItem
import br.com.lanvevo.adamainternational.features.dashboard.model.domain.SubType
import br.com.lanvevo.adamainternational.features.dashboard.view.DashboardFragment
import br.com.lanvevo.adamainternational.features.institutional.view.InstitutionalFragment
import br.com.lanvevo.adamainternational.features.listTarget.view.TargetListFragment
import br.com.lanvevo.adamainternational.features.map.view.MyMapFragment
import br.com.lanvevo.adamainternational.features.more.model.domain.MoreItem
import br.com.lanvevo.adamainternational.features.more.optionTutorials.model.domain.TutorialItem
import br.com.lanvevo.adamainternational.features.more.view.MoreFragment
import br.com.lanvevo.adamainternational.features.weather.view.WeatherFragment

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.io.IOException

/**
 * Has no instance state. Every member sits in the companion object and is called as
 * AppConfig.member().
 */
class AppConfig {

    companion object {

        // pais do build: "bra"
        fun isBra() = "bra" == "bra"
        /**
         * These three compare two different constant strings, so they return false, while isBra()
         * returns true. The country branches below resolve from this alone, at no cost at runtime.
         */
        fun isUSA() = "bra" == "usa"
        fun isArg() = "bra" == "arg"
        fun isMex() = "bra" == "mex"

        /**
         * Tab order here is the position order used by loginBlockedFragments. Dashboard, weather
         * and content are always added, and the rest depend on boolean resources. Each call creates
         * new fragment instances.
         */
        fun fragmentsOnMain() = mutableListOf<Fragment>().apply {

            // Dashboard is always index 0, the one position that loginBlockedFragments() never
            // blocks.
            add(DashboardFragment())

            // pragas, doencas e ervas
            if (bool(R.bool.tab_all_target)) {
                // The index of each later tab shifts with the flags. With tab_all_target true the
                // target list sits at index 1; with it false, the map (if enabled) moves into
                // index 1.
                add(TargetListFragment())
            }

            // mapa de alvos
            if (bool(R.bool.tab_map)) {
                add(MyMapFragment())
            }

            // tab fixa na barra, com dados do tempo
            add(WeatherFragment())

            if (bool(R.bool.tab_institucional)) {
                add(InstitutionalFragment())
            }

            add(ConteudoFragment())

            if (bool(R.bool.tab_more_options)) {
                add(MoreFragment())
            }
        }

        /**
         * Built once, when the companion is first initialized, by creating the whole tab list and
         * keeping only its size. It reflects the boolean resources at that moment, and the
         * fragments made for the count are not kept.
         */
        val TAB_COUNT = fragmentsOnMain().size

        /**
         * The position is an index into the list from fragmentsOnMain(), so the names in the
         * comment below line up only when tab_all_target and tab_map are both true. Brazil returns
         * true for indexes 1 and 2, Argentina for 1 only, and every other country never blocks a
         * tab.
         */
        fun loginBlockedFragments(position: Int): Boolean {
            // 0 = dashboard > nunca bloqueado
            // 1 = pragas
            // 2 = mapa
            // 3 = weather
            // 4 = inst
            // 5 = mais
            return when {
                isBra() -> {
                    position == 1 || position == 2
                }
                isArg() -> {
                    position == 1
                }
                else -> false
            }
        }

        /**
         * Thin wrappers over boolean resources, read on each call rather than cached.
         */
        fun hasLogin() = bool(R.bool.has_login)

        fun noLoginEnter() = bool(R.bool.no_user_allowed)

        @Throws(IOException::class)
        fun loadDashboardItens(context: Context?, forceDatabase: Boolean = true): List<DashboardItem> {
            return when {
                isBra() -> {
                    // The first argument is a localized label; the second is a fixed text per
                    // country that does not follow the device language.
                    val subtypes = arrayListOf<SubType>().apply {
                        add(SubType(context?.getString(R.string.doencas).orEmpty(), "Doença"))
                        add(SubType(context?.getString(R.string.ervas).orEmpty(), "Planta daninha"))
                        add(SubType(context?.getString(R.string.pragas).orEmpty(), "Praga"))
                    }
                    arrayListOf<DashboardItem>().apply {
                        // These ids pair with the same string resources as the Brazil branch of
                        // getCultureName(), for example id 2 with algodao in both. The two tables
                        // must change together.
                        add(DashboardItem(2, context?.getString(R.string.algodao).orEmpty(), R.drawable.icn_algodao, subtypes))
                        add(DashboardItem(6, context?.getString(R.string.cafe).orEmpty(), R.drawable.icn_cafe, subtypes))
                        add(DashboardItem(5, context?.getString(R.string.cana).orEmpty(), R.drawable.icn_cana, subtypes))
                        add(DashboardItem(1, context?.getString(R.string.milho).orEmpty(), R.drawable.icn_milho, subtypes))
                        add(DashboardItem(3, context?.getString(R.string.soja).orEmpty(), R.drawable.icn_soja, subtypes))
                        add(DashboardItem(4, context?.getString(R.string.trigo).orEmpty(), R.drawable.icn_trigo, subtypes))
                    }
                }
                isArg() -> {
                    val subtypes = arrayListOf<SubType>().apply {
                        add(SubType(context?.getString(R.string.doencas).orEmpty(), "Enfermedades"))
                        add(SubType(context?.getString(R.string.ervas).orEmpty(), "Malezas"))
                        add(SubType(context?.getString(R.string.pragas).orEmpty(), "Plagas"))
                    }
                    arrayListOf<DashboardItem>().apply {
                        // Argentina numbers its crops in the order shown, 1 to 6, matching
                        // getCultureName()'s Argentina table and the ids 4 and 5 used as defaults.
                        add(DashboardItem(1, context?.getString(R.string.cana).orEmpty(), R.drawable.icn_cana, subtypes))
                        add(DashboardItem(2, context?.getString(R.string.cevada).orEmpty(), R.drawable.icn_cevada, subtypes))
                        add(DashboardItem(3, context?.getString(R.string.girassol).orEmpty(), R.drawable.icn_girassol, subtypes))
                        add(DashboardItem(4, context?.getString(R.string.milho).orEmpty(), R.drawable.icn_milho, subtypes))
                        add(DashboardItem(5, context?.getString(R.string.soja).orEmpty(), R.drawable.icn_soja, subtypes))
                        add(DashboardItem(6, context?.getString(R.string.trigo).orEmpty(), R.drawable.icn_trigo, subtypes))
                    }
                }
                isUSA() -> {
                    val defaults = arrayListOf<SubType>().apply {
                        add(SubType(context?.getString(R.string.doencas).orEmpty(), "Diseases"))
                        add(SubType(context?.getString(R.string.plantas).orEmpty(), "Weeds"))
                        add(SubType(context?.getString(R.string.pragas).orEmpty(), "Insects"))
                    }
                    // addAll copies the three default entries into a new list, so adding nematodes
                    // here or PGRs below leaves defaults and the other lists unchanged.
                    val subtypesOther = arrayListOf<SubType>().apply {
                        addAll(defaults)
                        add(SubType(context?.getString(R.string.nematoide).orEmpty(), "Nematodes"))
                    }
                    val subtypesCotton = arrayListOf<SubType>().apply {
                        addAll(defaults)
                        add(SubType(context?.getString(R.string.gpr).orEmpty(), "PGRs"))
                    }
                    val subtypesRice = arrayListOf<SubType>().apply {
                        addAll(defaults)
                        add(SubType("", ""))
                    }
                    arrayListOf<DashboardItem>().apply {
                        add(DashboardItem(1, context?.getString(R.string.almonds).orEmpty(), R.drawable.ic_dashboard_almonds, subtypesOther))
                        add(DashboardItem(2, context?.getString(R.string.apple).orEmpty(), R.drawable.ic_dashboard_apple, subtypesOther))
                        add(DashboardItem(3, context?.getString(R.string.cotton).orEmpty(), R.drawable.ic_dashboard_cotton, subtypesCotton))
                        add(DashboardItem(4, context?.getString(R.string.rice).orEmpty(), R.drawable.ic_dashboard_rice, subtypesRice))
                        add(DashboardItem(5, context?.getString(R.string.tomatoes).orEmpty(), R.drawable.ic_dashboard_tomato, subtypesOther))
                        add(DashboardItem(6, context?.getString(R.string.watermelon).orEmpty(), R.drawable.ic_dashboard_watermelon, subtypesOther))
                    }
                }
                isMex() -> {
                    val subtypes = arrayListOf<SubType>().apply {
                        add(SubType(context?.getString(R.string.doencas).orEmpty(), "Enfermedades"))
                        add(SubType(context?.getString(R.string.pragas).orEmpty(), "Plagas"))
                        add(SubType(context?.getString(R.string.ervas).orEmpty(), "Malezas"))
                        add(SubType(context?.getString(R.string.def_nutricional).orEmpty(), "Nutrición"))
                    }
                    // The tiles are sorted by name once built, so the order of rows from the
                    // database or the API does not matter.
                    arrayListOf<DashboardItem>().apply {
                        var list: List<Culture>? = CultureDBService.findAll()
                        // banco vazio: busca as culturas na API
                        if (list!!.isEmpty() && !forceDatabase) {
                            val response = api.findCultures().execute().body()
                            response?.cultures?.forEach { c ->
                                c.id = if (c.id == null) c.idUSA else c.id
                            }
                            // A missing body or culture list leaves list null, so no tiles are
                            // added and the result is an empty list.
                            list = response?.cultures
                        }
                        list?.forEach {
                            // No drawable id is set (0); the image comes from fileImage, taken
                            // from the culture's imgNormal.
                            add(DashboardItem(it.id ?: 0, it.name, 0, subtypes, false).apply {
                                fileImage = it.imgNormal
                            })
                        }
                    }.sortedBy { it.name }.toMutableList()
                }
                else -> arrayListOf()
            }
        }

        /**
         * Brazil and Argentina answer from fixed tables, with "not-set" for an unknown id. Mexico
         * without a callback reads the database on the calling thread and returns the name, or ""
         * when no row matches. With a callback it returns "" at once and later passes the name, or
         * "" on error, to the callback. Other countries get "".
         */
        fun getCultureName(context: Context, id: Int, callback: ((String) -> Unit)? = null): String {
            return when {
                isBra() -> {
                    when (id) {
                        1 -> context.getString(R.string.milho)
                        2 -> context.getString(R.string.algodao)
                        3 -> context.getString(R.string.soja)
                        4 -> context.getString(R.string.trigo)
                        5 -> context.getString(R.string.cana)
                        6 -> context.getString(R.string.cafe)
                        else -> "not-set"
                    }
                }
                isArg() -> {
                    when (id) {
                        1 -> context.getString(R.string.cana)
                        2 -> context.getString(R.string.cevada)
                        3 -> context.getString(R.string.girassol)
                        4 -> context.getString(R.string.milho)
                        5 -> context.getString(R.string.soja)
                        6 -> context.getString(R.string.trigo)
                        else -> "not-set"
                    }
                }
                isMex() -> {
                    if (callback == null) {
                        val resp = CultureDBService.findAll()
                        val c = resp.find { it.id == id }
                        return c?.name ?: ""
                    } else {
                        // The lookup runs on the io scheduler and the callback is invoked on the
                        // main thread, after this method has already returned "".
                        getCultureNameById(id).subscribeBy(
                            onError = {callback.invoke("")}
                        ) {
                            callback.invoke(it)
                        }
                    }
                    ""
                }
                else -> ""
            }
        }

        /**
         * Reads all cultures on the io scheduler and emits the name of the first whose id matches,
         * or "" when none does. The value arrives on the main thread, and an exception from
         * findAll() reaches onError instead.
         */
        fun getCultureNameById(id: Int): Single<String> {
            return Single.fromCallable {
                val c = CultureDBService.findAll().find { it.id == id }
                c?.name ?: ""
            }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }

        /**
         * Only Brazil names complexes, for ids 1 to 4, with a fixed fallback for any other id.
         * Every other country gets one fixed text for all ids.
         */
        fun getNomeComplexo(id: Int) = if (isBra()) {
            when (id) {
                1 -> "Complexo de Lagartas"
                2 -> "Complexo de Pulgões"
                3 -> "Complexo de Percevejos (Vegetativo)"
                4 -> "Complexo de Percevejos (Reprodutivo)"
                else -> "complexo não identificado"
            }
        } else {
            "no complex configured"
        }

        /**
         * Only the input is upper-cased, so a crop matches only when its resource string is
         * already upper case. For example "Soja" becomes "SOJA" and matches a resource "SOJA" but
         * not "Soja". An unmatched name returns 0. toUpperCase() follows the default locale.
         */
        fun getImageFilterAdapter(codImg: String): Int {
            return when {
                codImg.toUpperCase() == AdamaApplication.instance.applicationContext.getString(R.string.milho) -> R.drawable.icn_milho_cad
                codImg.toUpperCase() == AdamaApplication.instance.applicationContext.getString(R.string.algodao) -> R.drawable.icn_algodao_cad
                codImg.toUpperCase() == AdamaApplication.instance.applicationContext.getString(R.string.soja) -> R.drawable.icn_soja_cad
                codImg.toUpperCase() == AdamaApplication.instance.applicationContext.getString(R.string.trigo) -> R.drawable.icn_trigo_cad
                codImg.toUpperCase() == AdamaApplication.instance.applicationContext.getString(R.string.cana) -> R.drawable.icn_cana_cad
                codImg.toUpperCase() == AdamaApplication.instance.applicationContext.getString(R.string.cafe) -> R.drawable.icn_cafe_cad
                codImg.toUpperCase() == AdamaApplication.instance.applicationContext.getString(R.string.cevada) -> R.drawable.icn_cevada_cad
                codImg.toUpperCase() == AdamaApplication.instance.applicationContext.getString(R.string.girassol) -> R.drawable.icn_girassol_cad
                else -> 0
            }
        }

        /**
         * The USA keys are fixed English words, while Brazil and Argentina use localized names.
         * For each crop the second and third drawables are the same. Mexico and any other country
         * get an empty list.
         */
        fun getImagesVO(): List<ImagesCultureVO> {
            val itens = arrayListOf<ImagesCultureVO>()

            when {
                isUSA() -> {
                    itens.add(ImagesCultureVO("almonds", R.drawable.ic_home_c1, R.drawable.ic_home_c1, R.drawable.ic_home_c1_selected))
                    itens.add(ImagesCultureVO("apple", R.drawable.ic_home_c2, R.drawable.ic_home_c2, R.drawable.ic_home_c2_selected))
                    itens.add(ImagesCultureVO("cotton", R.drawable.ic_home_c3, R.drawable.ic_home_c3, R.drawable.ic_home_c3_selected))
                    itens.add(ImagesCultureVO("rice", R.drawable.ic_home_c4, R.drawable.ic_home_c4, R.drawable.ic_home_c4_selected))
                    itens.add(ImagesCultureVO("tomatoes", R.drawable.ic_home_c5, R.drawable.ic_home_c5, R.drawable.ic_home_c5_selected))
                    itens.add(ImagesCultureVO("watermelon", R.drawable.ic_home_c6, R.drawable.ic_home_c6, R.drawable.ic_home_c6_selected))
                }
                isBra() -> {
                    itens.add(ImagesCultureVO(AdamaApplication.instance.applicationContext.getString(R.string.algodao), R.drawable.ic_home_algodao, R.drawable.ic_home_algodao, R.drawable.ic_home_algodao_selected))
                    itens.add(ImagesCultureVO(AdamaApplication.instance.applicationContext.getString(R.string.cafe), R.drawable.ic_home_cafe, R.drawable.ic_home_cafe, R.drawable.ic_home_cafe_selected))
                    itens.add(ImagesCultureVO(AdamaApplication.instance.applicationContext.getString(R.string.cana), R.drawable.ic_home_cana, R.drawable.ic_home_cana, R.drawable.ic_home_cana_selected))
                    itens.add(ImagesCultureVO(AdamaApplication.instance.applicationContext.getString(R.string.milho), R.drawable.ic_home_milho, R.drawable.ic_home_milho, R.drawable.ic_home_milho_selected))
                    itens.add(ImagesCultureVO(AdamaApplication.instance.applicationContext.getString(R.string.soja), R.drawable.ic_home_soja, R.drawable.ic_home_soja, R.drawable.ic_home_soja_selected))
                    itens.add(ImagesCultureVO(AdamaApplication.instance.applicationContext.getString(R.string.trigo), R.drawable.ic_home_trigo, R.drawable.ic_home_trigo, R.drawable.ic_home_trigo_selected))
                }
                isArg() -> {
                    itens.add(ImagesCultureVO(AdamaApplication.instance.applicationContext.getString(R.string.cana), R.drawable.ic_home_cana, R.drawable.ic_home_cana, R.drawable.ic_home_cana_selected))
                    itens.add(ImagesCultureVO(AdamaApplication.instance.applicationContext.getString(R.string.cevada), R.drawable.ic_home_cevada, R.drawable.ic_home_cevada, R.drawable.ic_home_cevada_selected))
                    itens.add(ImagesCultureVO(AdamaApplication.instance.applicationContext.getString(R.string.girassol), R.drawable.ic_home_girassol, R.drawable.ic_home_girassol, R.drawable.ic_home_girassol_selected))
                    itens.add(ImagesCultureVO(AdamaApplication.instance.applicationContext.getString(R.string.milho), R.drawable.ic_home_milho, R.drawable.ic_home_milho, R.drawable.ic_home_milho_selected))
                    itens.add(ImagesCultureVO(AdamaApplication.instance.applicationContext.getString(R.string.soja), R.drawable.ic_home_soja, R.drawable.ic_home_soja, R.drawable.ic_home_soja_selected))
                    itens.add(ImagesCultureVO(AdamaApplication.instance.applicationContext.getString(R.string.trigo), R.drawable.ic_home_trigo, R.drawable.ic_home_trigo, R.drawable.ic_home_trigo_selected))
                }
            }

            return itens
        }

        /**
         * Brazil, Argentina and Mexico share the logged-out menu of five entries. Logged in,
         * Argentina and Mexico add notifications, giving six entries, while Brazil keeps five. The
         * USA gets an empty menu. With a null context each entry is built with a null title.
         */
        fun loadMoreItens(context: Context?): List<MoreItem> {
            val itens = arrayListOf<MoreItem>()

            when {
                isBra() -> {
                    if (UserService.hasUserLogged()) {
                        itens.add(MoreItem(context?.getString(R.string.meus_dados)))
                        itens.add(MoreItem(context?.getString(R.string.culturas_interesse)))
                        itens.add(MoreItem(context?.getString(R.string.tutoriais)))
                        itens.add(MoreItem(context?.getString(R.string.termos_compromisso)))
                        itens.add(MoreItem(context?.getString(R.string.adama)))

                    } else {
                        itens.add(MoreItem(context?.getString(R.string.ja_possuo_conta)))
                        itens.add(MoreItem(context?.getString(R.string.signup)))
                        itens.add(MoreItem(context?.getString(R.string.tutoriais)))
                        itens.add(MoreItem(context?.getString(R.string.termos_compromisso)))
                        itens.add(MoreItem(context?.getString(R.string.adama)))
                    }
                }
                isArg() || isMex() -> {
                    if (UserService.hasUserLogged()) {
                        itens.add(MoreItem(context?.getString(R.string.meus_dados)))
                        itens.add(MoreItem(context?.getString(R.string.culturas_interesse)))
                        itens.add(MoreItem(context?.getString(R.string.notificacoes)))
                        itens.add(MoreItem(context?.getString(R.string.tutoriais)))
                        itens.add(MoreItem(context?.getString(R.string.termos_compromisso)))
                        itens.add(MoreItem(context?.getString(R.string.adama)))

                    } else {
                        itens.add(MoreItem(context?.getString(R.string.ja_possuo_conta)))
                        itens.add(MoreItem(context?.getString(R.string.signup)))
                        itens.add(MoreItem(context?.getString(R.string.tutoriais)))
                        itens.add(MoreItem(context?.getString(R.string.termos_compromisso)))
                        itens.add(MoreItem(context?.getString(R.string.adama)))
                    }
                }
            }

            return itens
        }


        /**
         * Only Brazil has tutorial entries; every other country gets an empty list, which callers
         * receive instead of null.
         */
        fun loadTutorialItens(context: Context): List<TutorialItem> {
            val itens = arrayListOf<TutorialItem>()

            if (isBra()) {
                itens.add(TutorialItem(context.getString(R.string.passo_a_passo)))
                itens.add(TutorialItem(context.getString(R.string.novidades)))
                itens.add(TutorialItem(context.getString(R.string.identificacao_dos_alvos)))
                itens.add(TutorialItem(context.getString(R.string.conteudo_adama)))
                itens.add(TutorialItem(context.getString(R.string.mapa_video)))
            }

            return itens
        }

        /**
         * Brazil, Argentina and Mexico get the same seven images in the same order; the USA gets
         * none.
         */
        fun loadTutorialStepByStepImages(): List<Int> {
            val images = arrayListOf<Int>()

            if (isBra()) {
                images.add(R.drawable.tutorial1)
                images.add(R.drawable.tutorial2)
                images.add(R.drawable.tutorial3)
                images.add(R.drawable.tutorial4)
                images.add(R.drawable.tutorial5)
                images.add(R.drawable.tutorial6)
                images.add(R.drawable.tutorial7)
            } else if(isArg() || isMex()) {
                images.add(R.drawable.tutorial1)
                images.add(R.drawable.tutorial2)
                images.add(R.drawable.tutorial3)
                images.add(R.drawable.tutorial4)
                images.add(R.drawable.tutorial5)
                images.add(R.drawable.tutorial6)
                images.add(R.drawable.tutorial7)
            }

            return images
        }

        /**
         * Reads through the application singleton rather than a passed context, so it works from
         * static code but needs AdamaApplication.instance to be set.
         */
        fun bool(@BoolRes b: Int): Boolean {
            return AdamaApplication.instance.context.resources.getBoolean(b)
        }

        const val isLocalTerms = true

        fun urlTerms() = "aqui.vai.a.url.terms.html"

        fun fileTerms(): Int = R.raw.terms

        /**
         * True when either the id or the name matches, so a caller may pass only one; the defaults
         * 0 and "" are not default ids in Brazil or Argentina. The name check ignores case on both
         * sides. For example, Brazil with id 2 and name "SOJA" returns true if the soja resource
         * reads "Soja". Outside Brazil and Argentina the arguments are ignored: the USA returns
         * true and Mexico false.
         */
        fun isDefaultCulture(id: Int = 0, name: String = ""): Boolean {
            return if (isBra()) {
                id == 1 || id == 3 || name.toLowerCase() ==
                        AdamaApplication.instance.applicationContext.getString(R.string.milho).toLowerCase() ||
                        name.toLowerCase() ==
                        AdamaApplication.instance.applicationContext.getString(R.string.soja).toLowerCase()
            } else if (isArg()) {
                id == 4 || id == 5 || name.toLowerCase() ==
                        AdamaApplication.instance.applicationContext.getString(R.string.milho).toLowerCase() ||
                        name.toLowerCase() ==
                        AdamaApplication.instance.applicationContext.getString(R.string.soja).toLowerCase()
            } else {
                // usa, todas ativas
                isUSA()
            }
        }

        /**
         * Must agree with the id checks in isDefaultCulture(): Brazil 1 and 3, Argentina 4 and 5.
         * The last branch covers both the USA and Mexico and returns all six ids.
         */
        fun defaultCultureIds(): List<Int> {
            return if (isBra()) {
                listOf(1, 3)
            } else if (isArg()) {
                listOf(4, 5)
            } else {
                // todas as culturas default
                listOf(1, 2, 3, 4, 5, 6)
            }
    }

        /**
         * Returns false for every country.
         */
        fun cellPhoneSendTarget(): Boolean {
            return false
        }

        /**
         * Brazil gets false. For any other country the result is true only for Argentina, since
         * the isBra() term cannot hold once the first check has failed.
         */
        fun CitySendTarget(): Boolean {
            return if (isBra()) false else isArg() || isBra()
        }

        /**
         * Brazil gets false, Argentina and the USA get true, and Mexico gets false.
         */
        fun StateSendTarget(): Boolean {
            return if (isBra()) false else isArg() || isUSA()
        }
    }


}
