/*
 * Shows a selectable grid of targets, or in one case a list of complex options, loaded for the
 * culture and typeTarget passed in the extras, and returns the user's picks to the caller.
 * onCreate reads the extras and labels the screen, then runs taskGetPragas on an io thread. That
 * task fills targets or listTrigo as a side effect and marks entries chosen earlier, and the
 * region-specific onNext callback then builds the adapter on the main thread. Clicking an entry
 * either toggles it at once or opens a detail screen under REQUEST_CLICK, whose result reaches
 * selectTarget or selectComplexo through onActivityResult. onClickBtnOk sends targetsSelecionadas
 * or complexoSelecionado back as the activity result, or forwards the targets to
 * ProductListActivity.
 */
package br.com.lanvevo.adamainternational.features.map.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.database.Target
import br.com.lanvevo.adamainternational.common.model.service.AdamaService
import br.com.lanvevo.adamainternational.common.utils.subscribeAwareBy
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.database.service.TargetDBService
import br.com.lanvevo.adamainternational.features.map.model.ComplexoTargetsVO
import br.com.lanvevo.adamainternational.features.map.model.GenericAdapters
import br.com.lanvevo.adamainternational.features.map.model.OptionVO
import br.com.lanvevo.adamainternational.features.map.model.ReportVO
import br.lanvevo.utils.ListUtils
import br.lanvevo.utils.StringUtils

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk25.coroutines.onClick

class ListaErvasPragasActivity : BaseActivity() {
    /**
     * Filled by taskGetPragas on the io thread and read by the onNext callbacks on the main
     * thread; the click handlers index it in step with the loaded report list, so both must keep
     * the same order.
     */
    var targets: MutableList<Target> = ArrayList()
    /**
     * Starts as the selection handed in through the extras; selectTarget adds and removes entries
     * and onClickBtnOk returns it.
     */
    private var targetsSelecionadas = ArrayList<Target>()
    /**
     * Stays -1 until read from the extras; it picks which service call loads the targets and which
     * detail screen a click opens.
     */
    private var cultureType = -1
    /**
     * Stays empty when the extra is missing, which sends taskGetPragas to its last branch.
     */
    private var typeTarget = ""
    /**
     * Only filled when typeTarget is "praga", AppConfig.isBra() holds and cultureType is 4; in
     * that case targets stays empty and the onNext callbacks show this list instead.
     */
    var listTrigo: List<OptionVO> = ArrayList()
    /**
     * Holds complexes picked now plus any passed in; each entry stores the chosen level plus one.
     */
    private val complexoSelecionado: MutableList<ComplexoTargetsVO> = ArrayList()
    /**
     * Marks results of the per-item detail screens so onActivityResult can tell them apart from
     * the ProductListActivity result, which uses request code 3.
     */
    private val REQUEST_CLICK = 213

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_ervas)

        val toolbar = findViewById<Toolbar>(R.id.toolbarReport)
        setupToolbar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }

        // close_all decides which close code goes back, so the caller can tell whether to end only
        // this flow or every screen in it.
        findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            if (intent.getBooleanExtra(close_all, false)) {
                setResult(RESULT_CLOSE_ALL)
            } else {
                setResult(RESULT_CLOSE_FLOW)
            }

            finish()
        }

        val btnNext = findViewById<TextView>(R.id.btnNext)
        btnNext.onClick {
            onClickBtnOk()
        }

        // All setup and loading sit inside this block, so with no extras the grid is never filled.
        intent.extras?.let { it ->
            cultureType = it.getInt("cultureType")

            // The cast only runs when the extra exists; otherwise the empty default list stays.
            if (it.getSerializable(ReportarErvaPragaActivity.LISTA_ERVAS_SELECIONADAS_KEY) != null)
                targetsSelecionadas = it.getSerializable(ReportarErvaPragaActivity.LISTA_ERVAS_SELECIONADAS_KEY) as ArrayList<Target>

            typeTarget = it.getString("type_target", "")
            val isFiltro = it.getBoolean("isFiltro", false)

            // Appended to, not replaced, since complexoSelecionado is a val.
            if (it.getSerializable(ReportarErvaPragaActivity.COMPLEXOS_SELECIONADAS_KEY) != null) {
                val complexos = it.getSerializable(ReportarErvaPragaActivity.COMPLEXOS_SELECIONADAS_KEY) as MutableList<ComplexoTargetsVO>
                complexoSelecionado.addAll(complexos)
            }

           when {
               // Only the title, guide text, guide image and button label change here; a region
               // matched by none of the three flags keeps the layout defaults.
               AppConfig.isBra() -> {
                   if (typeTarget == "praga") {
                       findViewById<ImageView>(R.id.imagemGuia).setImageResource(R.drawable.icn_praga)

                       // For cultureType 4 the title asks for a complex, matching taskGetPragas,
                       // which loads listTrigo instead of targets for that culture.
                       if(cultureType == 4){
                           supportActionBar?.setTitle(getString(R.string.selecione_complexo))
                           findViewById<TextView>(R.id.textoGuia).setText(R.string.texto_guia_complexos)
                       } else {
                           findViewById<TextView>(R.id.btnNext).setText(R.string.escolher_pragas)
                           findViewById<TextView>(R.id.textoGuia).setText(R.string.texto_guia_pragas)
                           supportActionBar?.setTitle(getString(R.string.selecione_praga))
                       }
                   } else {
                       supportActionBar?.title = getString(R.string.selecione_erva)
                       findViewById<TextView>(R.id.textoGuia).setText(R.string.texto_guia_ervas)
                       findViewById<ImageView>(R.id.imagemGuia).setImageResource(R.drawable.icn_erva)
                   }
               }
               // Any typeTarget other than "praga" or "erva", including an empty one, gets the
               // "doenca" texts.
               AppConfig.isArg() -> {
                   when (typeTarget) {
                       "praga" -> {
                           findViewById<ImageView>(R.id.imagemGuia).setImageResource(R.drawable.icn_praga)
                           findViewById<TextView>(R.id.btnNext).setText(R.string.escolher_pragas)
                           findViewById<TextView>(R.id.textoGuia).setText(R.string.texto_guia_pragas)
                           supportActionBar?.setTitle(getString(R.string.selecione_praga))
                       }
                       "erva" -> {
                           supportActionBar?.title = getString(R.string.selecione_erva)
                           findViewById<TextView>(R.id.textoGuia).setText(R.string.texto_guia_ervas)
                           findViewById<ImageView>(R.id.imagemGuia).setImageResource(R.drawable.icn_erva)
                       }
                       else -> {
                           supportActionBar?.title = getString(R.string.selecione_doenca)
                           findViewById<TextView>(R.id.textoGuia).setText(R.string.texto_guia_doenca)
                           findViewById<ImageView>(R.id.imagemGuia).setImageResource(R.drawable.icn_doenca)
                       }
                   }
               }
               AppConfig.isMex() -> {
                   when (typeTarget) {
                       "praga" -> {
                           findViewById<ImageView>(R.id.imagemGuia).setImageResource(R.drawable.icn_praga)
                           findViewById<TextView>(R.id.btnNext).setText(R.string.escolher_pragas)
                           findViewById<TextView>(R.id.textoGuia).setText(R.string.texto_guia_pragas)
                           supportActionBar?.setTitle(getString(R.string.selecione_praga))
                       }
                       "erva" -> {
                           supportActionBar?.title = getString(R.string.selecione_erva)
                           findViewById<TextView>(R.id.textoGuia).setText(R.string.texto_guia_ervas)
                           findViewById<ImageView>(R.id.imagemGuia).setImageResource(R.drawable.icn_erva)
                       }
                       else -> {
                           supportActionBar?.title = getString(R.string.selecione_doenca)
                           findViewById<TextView>(R.id.textoGuia).setText(R.string.texto_guia_doenca)
                           findViewById<ImageView>(R.id.imagemGuia).setImageResource(R.drawable.icn_doenca)
                       }
                   }
               }
            }

            // A region matched by none of the three flags falls back to the getOnNextARG handling.
            val onNext: (List<ReportVO>) -> Unit = when {
                AppConfig.isBra() -> getOnNextBRA()
                AppConfig.isArg() -> getOnNextARG()
                AppConfig.isMex() -> getOnNextMEX()
                else -> getOnNextARG()
            }

            // A failed load shows the same message as an empty list.
            taskGetPragas().subscribeAwareBy(
                    compositeDisposable = CompositeDisposable(),
                    owner = this,
                    onError = {
                        if (typeTarget == "praga") {
                            toast(R.string.nao_for_possivel_carregar_pragas)
                        } else {
                            toast(R.string.nao_for_possivel_carregar_ervas)
                        }
                    },
                    onSuccess = onNext
            )

            // Runs after the region block above and so overrides its button labels: "praga" gets
            // escolher_pragas and every other type gets escolher_ervas.
            btnNext.text = if (typeTarget == "praga") getString(R.string.escolher_pragas) else getString(R.string.escolher_ervas)

            // isFiltro only hides the guide panel; loading and selection work the same.
            if (isFiltro) {
                val layout = findViewById<LinearLayout>(R.id.layoutGuia)
                layout.visibility = View.GONE
            }
        }
    }
    /**
     * Builds the result handler used when AppConfig.isMex(); it chooses between the target grid
     * and the complex list by whether taskGetPragas filled targets or listTrigo, not by the list
     * it receives.
     */
    private fun getOnNextMEX(): (List<ReportVO>) -> Unit = {
        if (ListUtils.isNotEmpty(targets)) {
            findViewById<RecyclerView>(R.id.gridView).layoutManager = GridLayoutManager(getContext(), 2)

            // Type 3 covers "doenca" and any other typeTarget; the value is passed straight to
            // MapTargetAdapter.
            val type = when (typeTarget) {
                "praga" -> {
                    2
                }
                "erva" -> {
                    1
                }
                else -> {
                    3
                }

            }

            // position comes from the adapter; it is checked against targets before indexing both
            // targets and the report list, which taskGetPragas fills in the same order.
            val itensClick : (Int) -> Unit = { position ->
                if (ListUtils.isNotEmpty(targets) && targets.size > position) {
                    // A target not yet chosen opens GenericListActivity with type 6 to pick a
                    // level, and the answer arrives in onActivityResult under REQUEST_CLICK; a
                    // chosen one is unselected at once with no level.
                    if (!targetsSelecionadas.contains(it[position].target)) {
                            val i = intentFor<GenericListActivity>(
                                    "type" to 6,
                                    ReportVO.KEY to it[position]
                            )
                            startActivityForResult(i, REQUEST_CLICK)
                    } else {
                        selectTarget(targets[position], null)
                    }
                }
            }

            val adapter = MapTargetAdapter(getActivity(), type, it, cultureType, true, itensClick)
            findViewById<RecyclerView>(R.id.gridView).adapter = adapter
        } else if (ListUtils.isNotEmpty(listTrigo)) {
            // Complex options are shown one per row rather than in the two-column grid.
            findViewById<RecyclerView>(R.id.gridView).layoutManager = LinearLayoutManager(getContext())

            val adapter = GenericAdapters.ComplexAdapter(getActivity(),
                    listTrigo,
                    true
            ) {
                // it here is the clicked row index into listTrigo.
                val opt = listTrigo[it]
                // Unselecting drops the stored complex with the same id; selecting waits for the
                // level from the detail screen, which then calls selectComplexo.
                if (opt.selected) {
                    val vo = complexoSelecionado.firstOrNull { it.id == opt.id }
                    vo?.let { complexoSelecionado.remove(it) }

                    opt.selected = false
                    findViewById<RecyclerView>(R.id.gridView).adapter?.notifyDataSetChanged()
                } else {
                    val vo = ReportVO(opt)
                    val i = intentFor<GenericListActivity>(
                            "type" to 6,
                            ReportVO.KEY to vo
                    )
                    startActivityForResult(i, REQUEST_CLICK)
                }
            }
            findViewById<RecyclerView>(R.id.gridView).adapter = adapter

            // Restores complexes passed in through the extras: each matching option is flipped to
            // selected and gets the alert image for its stored level.
            if(complexoSelecionado != null) {
                for(x in 0 until complexoSelecionado.size) {
                    for(y in 0 until listTrigo.size) {
                        if(listTrigo[y].id == complexoSelecionado[x].id) {
                            listTrigo[y].selected = !listTrigo[y].selected
                            // nivelInfestacao holds level plus one (see selectComplexo), so
                            // subtracting one gets the level back: a stored 2 gives 1 and
                            // alert_orange, while a stored 0 or -1 falls to alert_red.
                            listTrigo[y].img = when(complexoSelecionado[x].nivelInfestacao - 1) {
                                0 -> R.drawable.alert_yellow
                                1 -> R.drawable.alert_orange
                                else -> R.drawable.alert_red
                            }
                        }
                    }
                }
            }
        } else {
            // Reached when the load returned neither targets nor complex options.
            if (typeTarget == "praga") {
                toast(R.string.nao_for_possivel_carregar_pragas)
            } else {
                toast(R.string.nao_for_possivel_carregar_ervas)
            }
        }
    }

    /**
     * Same structure as getOnNextMEX, but with two adapter types and a different click rule for
     * each.
     */
    fun getOnNextBRA(): (List<ReportVO>) -> Unit = {
        if (ListUtils.isNotEmpty(targets)) {
            findViewById<RecyclerView>(R.id.gridView).layoutManager = GridLayoutManager(getContext(), 2)

            // Everything that is not "praga" is shown as type 1 and toggled on click without a
            // level.
            val type = when (typeTarget) {
                "praga" -> {
                    2
                }
                else -> {
                    1
                }

            }
            val itensClick : (Int) -> Unit = { position ->
                if (ListUtils.isNotEmpty(targets) && targets.size > position) {
                    // Only type 2 items ask for a level before being selected; cultureType 1 uses
                    // DavisScaleActivity for that, and every other culture uses
                    // GenericListActivity with type 6.
                    if (type == 2) {
                        if (!targetsSelecionadas.contains(it[position].target)) {
                            if (cultureType != 1) {
                                val i = intentFor<GenericListActivity>("type" to 6,
                                        ReportVO.KEY to it[position])
                                startActivityForResult(i, REQUEST_CLICK)
                            } else {
                                val i = intentFor<DavisScaleActivity>(ReportVO.KEY to it[position])
                                startActivityForResult(i, REQUEST_CLICK)
                            }
                        } else {
                            selectTarget(targets[position], null)
                        }
                    } else {
                        // Type 1 items are toggled at once, so their nivelInfestacao ends at -1.
                        selectTarget(targets[position], null)
                    }
                }
            }
            val adapter = MapTargetAdapter(getActivity(), type, it, cultureType, true, itensClick)

            findViewById<RecyclerView>(R.id.gridView).adapter = adapter
        } else if (ListUtils.isNotEmpty(listTrigo)) {
            findViewById<RecyclerView>(R.id.gridView).layoutManager = LinearLayoutManager(getContext())

            // Same complex list as in getOnNextMEX: a selected option is removed at once, and an
            // unselected one opens the detail screen for its level.
            val adapter = GenericAdapters.ComplexAdapter(getActivity(),
                    listTrigo,
                    true
            ) {
                val opt = listTrigo[it]
                if (opt.selected) {
                    val vo = complexoSelecionado.firstOrNull { it.id == opt.id }
                    vo?.let { complexoSelecionado.remove(it) }

                    opt.selected = false
                    findViewById<RecyclerView>(R.id.gridView).adapter?.notifyDataSetChanged()
                }
                else {
                    val vo = ReportVO(opt)
                    val i = intentFor<GenericListActivity>(
                            "type" to 6,
                            ReportVO.KEY to vo
                    )
                    startActivityForResult(i, REQUEST_CLICK)
                }
            }
            findViewById<RecyclerView>(R.id.gridView).adapter = adapter

            if(complexoSelecionado != null) {
                for(x in 0 until complexoSelecionado.size) {
                    for(y in 0 until listTrigo.size) {
                        if(listTrigo[y].id == complexoSelecionado[x].id) {
                            listTrigo[y].selected = !listTrigo[y].selected
                            // Same mapping as in getOnNextMEX: a stored 1 gives 0 and
                            // alert_yellow.
                            listTrigo[y].img = when(complexoSelecionado[x].nivelInfestacao - 1) {
                                0 -> R.drawable.alert_yellow
                                1 -> R.drawable.alert_orange
                                else -> R.drawable.alert_red
                            }

                        }
                    }
                }
            }
        } else {
            if (typeTarget == "praga") {
                toast(R.string.nao_for_possivel_carregar_pragas)
            } else {
                toast(R.string.nao_for_possivel_carregar_ervas)
            }
        }
    }

    /**
     * Used for AppConfig.isArg() and as the fallback for other regions; it handles only the target
     * grid, so when targets is empty the screen stays blank and shows no message.
     */
    fun getOnNextARG(): (List<ReportVO>) -> Unit = {
        if (ListUtils.isNotEmpty(targets)) {
            findViewById<RecyclerView>(R.id.gridView).layoutManager = GridLayoutManager(getContext(), 2)

            // "doenca" targets ask for a level like "praga" ones; only other types are toggled
            // directly.
            val type = when (typeTarget) {
                "praga", "doenca" -> {
                    2
                }
                else -> {
                    1
                }
            }

            val itensClick : (Int) -> Unit = { position ->
                if (ListUtils.isNotEmpty(targets) && targets.size > position) {
                    if (type == 2) {
                        if (!targetsSelecionadas.contains(it[position].target)) {
                            // Only cultures other than 1 open the detail screen, and typeTarget is
                            // passed along as an extra, which the other handlers do not send; with
                            // cultureType 1 an unchosen type 2 item is left as it is.
                            if (cultureType != 1) {
                                val i = intentFor<GenericListActivity>("type" to 6,
                                        "typeTarget" to typeTarget,
                                        ReportVO.KEY to it[position])
                                startActivityForResult(i, REQUEST_CLICK)
                            }
                        } else {
                            selectTarget(targets[position], null)
                        }
                    } else {
                        selectTarget(targets[position], null)
                    }
                }
            }
            val adapter = MapTargetAdapter(getActivity(), type, it, cultureType, true, itensClick)

            findViewById<RecyclerView>(R.id.gridView).adapter = adapter
        }
    }
    /**
     * Toggles one target and keeps targetsSelecionadas in step; called from the click handlers
     * with a null level and from onActivityResult with the picked level.
     */
    fun selectTarget(target: Target, level: Int?) {
        target.nivelInfestacao = level ?: -1
        target.selected = !target.selected

        // The grid is refreshed before the level is stored; the value the target keeps is the one
        // set below.
        findViewById<RecyclerView>(R.id.gridView).adapter?.notifyDataSetChanged()

        // The stored level is shifted by one: level 0 becomes 1, a returned -1 becomes 0, and null
        // becomes -1.
        target.nivelInfestacao = level?.let { it + 1 } ?: -1
        // Adding or removing follows the new selected flag, so a second call for the same target
        // undoes the first.
        if (target.selected) {
            targetsSelecionadas.add(target)
        } else {
            targetsSelecionadas.remove(target)
        }
    }

    /**
     * Called from onActivityResult once a level was chosen for an unselected complex option; it
     * appends without checking for an entry with the same id.
     */
    fun selectComplexo(opt : OptionVO, level: Int?) {
        complexoSelecionado.add(ComplexoTargetsVO(opt.nome, opt.id, level?.let { it + 1 } ?: -1))
        opt.selected = true
        // Uses the raw level, unlike the restore loops, which subtract one from the stored value:
        // level 0 gives alert_yellow, 1 gives alert_orange, and 2, -1 or null give alert_red.
        opt.img = when (level) {
            0 -> R.drawable.alert_yellow
            1 -> R.drawable.alert_orange
            else -> R.drawable.alert_red
        }
        findViewById<RecyclerView>(R.id.gridView).adapter?.notifyDataSetChanged()
    }

    /**
     * Loads the reports for typeTarget and cultureType off the main thread and, as a side effect,
     * fills targets or listTrigo and marks targets chosen earlier; the returned list goes to the
     * onNext handler on the main thread.
     */
    private fun taskGetPragas(): Single<List<ReportVO>> = Single.fromCallable<List<ReportVO>> {
        var listReports: MutableList<ReportVO> = ArrayList()
        if (typeTarget == "praga") {
            when {
                AppConfig.isBra() -> {
                    // cultureType 4 fills listTrigo and leaves listReports empty, so targets stays
                    // empty and the handler shows the complex list; cultures with no branch also
                    // give an empty list.
                    listReports = when (cultureType) {
                        1 -> AdamaService.getPragasMilho()
                        2 -> AdamaService.getPragasAlgodao()
                        3 -> AdamaService.getPragasSoja()
                        4 -> {
                            listTrigo = AdamaService.getPragasTrigo()
                            listReports
                        }
                        5 -> AdamaService.getPragasCana()
                        6 -> AdamaService.getPragasCafe()
                        else -> listReports
                    }
                }
                AppConfig.isArg() -> {
                    // Only cultures 4, 5 and 6 have a service call here; others yield an empty
                    // list.
                    listReports = when (cultureType) {
                        4 -> AdamaService.getPragasMilhoArg()
                        5 -> AdamaService.getPragasSojaArg()
                        6 -> AdamaService.getPragasTrigoArg()
                        else -> listReports
                    }
                }
                AppConfig.isMex() -> {
                    listReports = AdamaService.getTargetsMex(typeTarget, AppConfig.getCultureName(this, cultureType))
                }
            }

            // Sorting before copying keeps targets and listReports in the same order, which the
            // click handlers rely on when they index both by position.
            listReports.sortBy { it.target.commonName }
            for (it in listReports) {
                targets.add(it.target)
            }

            // the wheat complexes are handed on together with the reports
            listReports.addAll(listTrigo as Collection<ReportVO>)

        } else if (typeTarget == "erva") {
            if (AppConfig.isMex()) {
                listReports = AdamaService.getTargetsMex(typeTarget, AppConfig.getCultureName(this, cultureType))

                for (it in listReports) {
                    targets.add(it.target)
                }
            } else {
                // Outside the isMex case the list comes from the local database and replaces
                // targets; each entry is wrapped in a ReportVO with empty text fields, so both
                // lists share one order.
                targets = TargetDBService.findTargetsFromTargetType(getString(R.string.erva_from_server), AppConfig.getCultureName(this, cultureType)).toMutableList()

                for (it in targets) {
                    listReports.add(ReportVO(it, "", "", ""))
                }
            }
        } else if (typeTarget == "doenca") {
            // For any region other than isMex, "doenca" loads nothing and returns an empty list.
            if (AppConfig.isMex()) {
                listReports = AdamaService.getTargetsMex(typeTarget, AppConfig.getCultureName(this, cultureType))

                for (it in listReports) {
                    targets.add(it.target)
                }
            }
        } else {
            // Reached for any typeTarget other than the three named ones, including the empty
            // default; cultures other than 4, 5 and 6 give an empty list.
            when (cultureType) {
                4 -> listReports = AdamaService.getDoencasMilhoArg()
                5 -> listReports = AdamaService.getDoencasSojaArg()
                6 -> listReports = AdamaService.getDoencasTrigoArg()
            }
            listReports.sortBy { it.target.commonName }
            for (it in listReports) {
                targets.add(it.target)
            }
        }
        // Matches earlier picks by commonName ignoring case, not by id; the selected flag is
        // flipped rather than set, and the stored level is copied over.
        if (targetsSelecionadas != null) {
            for (x in 0 until targetsSelecionadas.size) {
                for (y in 0 until targets.size) {
                    if (StringUtils.equalsIgnoreCase(targetsSelecionadas[x].commonName, targets[y].commonName)) {
                        targets[y].selected = !targets[y].selected
                        targets[y].nivelInfestacao = targetsSelecionadas[x].nivelInfestacao
                    }
                }
            }
        }
        return@fromCallable listReports
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * Returns the picks to the caller; nothing happens when both targets and listTrigo are empty.
     */
    private fun onClickBtnOk() {
        if (ListUtils.isNotEmpty(targets)) {
            // A separate list is built from targetsSelecionadas to be put in the result.
            val selecionados = ArrayList<Target>()

            for (e in targetsSelecionadas) {
                selecionados.add(e)
            }

            if (ListUtils.isNotEmpty(selecionados)) {
                // fluxo_completo decides whether the picks are only returned or, for types other
                // than "praga" under AppConfig.isBra(), sent on to ProductListActivity first.
                if (intent.getBooleanExtra(fluxo_completo, false)) {
                    if (typeTarget != "praga" && AppConfig.isBra()) {
                        val extras = intent.extras ?: Bundle()

                        val intent = intentFor<ProductListActivity>(
                                "tipoLista" to 2,
                                "targets" to selecionados
                        )
                        // putExtras runs after the named extras, so an incoming extra with the key
                        // "tipoLista" or "targets" replaces them.
                        intent.putExtras(extras)
                        // Request code 3 is not REQUEST_CLICK, so a RESULT_OK from the product
                        // list is passed straight back by onActivityResult.
                        startActivityForResult(intent, 3)
                    } else {
                        // The incoming extras are returned together with tipoLista 2 and the
                        // chosen targets.
                        val extras = intent.extras ?: Bundle()
                        extras.putInt("tipoLista", 2)
                        extras.putSerializable("targets", selecionados)

                        val i = Intent()
                        i.putExtras(extras)
                        setResult(Activity.RESULT_OK, i)
                        finish()
                    }
                } else {
                    val i = Intent()
                    val extras = intent.extras ?: Bundle()
                    extras.putSerializable("targets", selecionados)
                    i.putExtras(extras)

                    setResult(Activity.RESULT_OK, i)
                    finish()
                }
            } else {
                if (typeTarget == "praga") {
                    toast(R.string.informe_praga)
                } else {
                    toast(R.string.informe_erva)
                }
            }
        } else if (ListUtils.isNotEmpty(listTrigo)){
            // Complex picks are returned under "complexo" alongside the incoming extras.
            if (ListUtils.isNotEmpty(complexoSelecionado)) {
                val i = Intent()
                val extras = intent.extras ?: Bundle()
                i.putExtra("complexo", complexoSelecionado as Serializable)
                i.putExtras(extras)

                setResult(Activity.RESULT_OK, i)
                finish()
            } else {
                if (typeTarget == "praga") {
                    toast(R.string.informe_praga)
                } else {
                    toast(R.string.informe_erva)
                }
            }
        }
    }

    override fun onDetach() {
    }

    /**
     * Handles levels sent back by the detail screens under REQUEST_CLICK, the success of a
     * downstream flow, and the two close codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Success from any other request, here the ProductListActivity started with code 3, is
        // passed up unchanged and this screen closes.
        if (resultCode == Activity.RESULT_OK && requestCode != REQUEST_CLICK) {
            setResult(Activity.RESULT_OK, data)

            finish()
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CLICK ) {
            // Without data every value is null; a missing LEVEL reads as -1, which selectTarget
            // stores as 0 and selectComplexo shows as alert_red.
            val level = data?.getIntExtra("LEVEL", -1)
            val targetId = data?.getIntExtra("targetId", -1)
            val isComplexo = data?.getBooleanExtra("isComplexo", false)

            // A missing or non-positive targetId is ignored.
            if (targetId != null && targetId > 0) {
                // isComplexo picks the list searched by id, listTrigo for complexes and targets
                // otherwise; an id that is not found changes nothing.
                if (isComplexo!!) {
                    val complexo = listTrigo.firstOrNull { it.id == targetId }
                    complexo?.let { selectComplexo(it, level) }
                    return
                }
                val target = targets.firstOrNull { it.id == targetId }
                target?.let { selectTarget(it, level) }
                return
            }
        }
        else if (resultCode == RESULT_CLOSE_ALL) {
            // The close-all code is passed up so every screen of the flow closes in turn.
            setResult(RESULT_CLOSE_ALL)
            finish()
        }
        else if (resultCode == RESULT_CLOSE_FLOW) {
            // A flow close ends only this screen and sets no result here.
            finish()
        }
    }

}
