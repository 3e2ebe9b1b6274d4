/*
 * Shows a filter form over a grid of cultures and turns the chosen culture, safra, product,
 * species, seed type and infestation levels into a FilterVO for loading map pins. onCreate
 * attaches every listener and then asks the presenter for cultures. The loadCulturas callback
 * installs the grid adapter and restores the last filter stored in AdamaApplication through
 * setFiltro. Picker screens send their choices back through onActivityResult, which fills the
 * selected* lists, and the createLista* methods redraw those lists as removable rows. The apply
 * button builds the FilterVO and calls presenter.loadPins. The setResultFinish callback then
 * records analytics and finishes with the response.
 */
package br.com.lanvevo.adamainternational.features.map.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.application.AdamaApplication
import br.com.lanvevo.adamainternational.common.model.domain.database.Culture
import br.com.lanvevo.adamainternational.common.model.domain.database.Target
import br.com.lanvevo.adamainternational.common.model.service.UserService
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.features.map.model.Especies
import br.com.lanvevo.adamainternational.features.map.model.FilterInteractor
import br.com.lanvevo.adamainternational.features.map.model.FilterVO
import br.com.lanvevo.adamainternational.features.map.model.MapItemResponse
import br.com.lanvevo.adamainternational.features.map.model.OptionVO
import br.com.lanvevo.adamainternational.features.map.model.Produtos
import br.com.lanvevo.adamainternational.features.map.model.SafraVO
import br.com.lanvevo.adamainternational.features.map.presenter.FilterPresenter

import java.io.Serializable

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivityForResult

/**
 * Implements FilterViewCallback, so the presenter built below reaches this screen through the
 * overridden loadCulturas, setResultFinish and onDetach methods.
 */
class FilterActivity : BaseActivity(), FilterPresenter.FilterViewCallback {

    /**
     * Lazy, so the presenter is first built by the getCulturas call at the end of onCreate; this
     * activity is passed both as the context owner and as the view callback.
     */
    private val presenter by lazy { FilterPresenter(this, getContext(), FilterInteractor(), this) }
    /**
     * The last filter built by the apply button. It stays null until an apply with a checked
     * culture and a safra goes through, and setResultFinish reads it to fill the analytics
     * dimensions.
     */
    private var vo: FilterVO? = null

    /**
     * Request code for the doença picker; it is 0 and is read-only outside the class. It differs
     * from CODE_PROD through CODE_BT (2 to 6), so onActivityResult can tell every picker apart.
     */
    var CODE_DOENCA = 0
        private set
    /**
     * Holds the chosen product, set either to a one-element list by the product picker or to the
     * restored filter's list. It goes into the FilterVO as is.
     */
    var produtos: MutableList<Produtos>? = null
    /**
     * Required by apply, which toasts informe_safra while this is null; clearFields sets it back
     * to null.
     */
    var safra: SafraVO? = null
    /**
     * Cultures delivered by the presenter; the checked one is the current culture. While this is
     * null, every picker click and apply finds no culture and shows informe_cultura instead.
     */
    private var allItens: List<Culture>? = null
    /**
     * Used as tipoAlvo when report_doenca is on and all three switches are off; its value is 0.
     */
    private var TIPO_ALVO_TODOS_ARG = 0

    /**
     * The current weed selection. Switch-off, clearFields and restore replace it with a new list,
     * while the delete handlers remove items from it in place.
     */
    private var selectedErvas = ArrayList<Target>()
    /**
     * Praga selection. It shares layoutEspeciesPraga with selectedComplexos, and whichever list
     * was drawn last owns that layout.
     */
    private var selectedPragas = ArrayList<Target>()
    /**
     * Complex options chosen in the praga picker in place of single pragas. Apply turns each one
     * into an Especies of type "complexo".
     */
    private var selectedComplexos = ArrayList<OptionVO>()
    /**
     * Doença selection, drawn in layoutEspeciesDoenca and added to the species list on apply.
     */
    private var selectedDoencas = ArrayList<Target>()

    /**
     * Request codes used for startActivityForResult and matched in onActivityResult. CODE_BT
     * serves both biotecnologia fields, and onActivityResult picks the target field from the
     * switch states.
     */
    val CODE_PROD = 2
    val CODE_SAFRA = 3
    val CODE_ERVA = 4
    val CODE_PRAGA = 5
    val CODE_BT = 6
    /**
     * Values stored in FilterVO.tipoSemente; setResultFinish labels 1 as "Convencional" and
     * anything else non-null as "BT".
     */
    private val TIPO_SEMENTE_BT = 2
    private val TIPO_SEMENTE_CONVENCIONAL = 1
    /**
     * Infestation levels. Apply collects them from the checkboxes, and an empty choice expands to
     * all three.
     */
    private val NIVEL_INFESTACAO_BAIXO = 1
    private val NIVEL_INFESTACAO_MODERADO = 2
    private val NIVEL_INFESTACAO_ALTO = 3
    /**
     * tipoAlvo values when report_doenca is off. TIPO_ALVO_TODOS (3) has the same value as
     * TIPO_ALVO_DOENCA_ARG, which affects how setFiltro restores it.
     */
    private val TIPO_ALVO_PRAGA = 1
    private val TIPO_ALVO_ERVA = 2
    private val TIPO_ALVO_TODOS = 3
    /**
     * tipoAlvo values when report_doenca is on. The praga and erva values equal the non-ARG ones,
     * so setFiltro's when branches serve both configurations.
     */
    private val TIPO_ALVO_PRAGA_ARG = 1
    private val TIPO_ALVO_ERVA_ARG = 2
    private val TIPO_ALVO_DOENCA_ARG = 3
    /**
     * The subset of allItens returned by UserService.getUserCultures. A grid tap checks a culture
     * only if it is in this list.
     */
    private lateinit var instCult: List<Culture>

    /**
     * Set by the clear menu action. Apply with no culture then loads unfiltered pins instead of
     * toasting, a real apply resets it to false, and setResultFinish skips analytics while it is
     * true.
     */
    var noFilter: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)

        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)

        title = getString(R.string.filter)

        // Tapping the empty placeholder field opens the picker with no prior selection. Type 1 is
        // the erva list, 2 the praga list and 3 the doença list.
        findViewById<EditText>(R.id.tEspecieErva).setOnClickListener {
            showErvaPragaList(1, null)
        }
        findViewById<EditText>(R.id.tEspeciePraga).setOnClickListener {
            showErvaPragaList(2, null)
        }
        findViewById<EditText>(R.id.tEspecieDoenca).setOnClickListener {
            showErvaPragaList(3, null)
        }
        // The add rows are visible only once a section has items. They pass the current selection
        // as filteredList so the picker receives it.
        findViewById<LinearLayout>(R.id.adicionaErva).setOnClickListener {
            showErvaPragaList(1, selectedErvas)
        }
        findViewById<LinearLayout>(R.id.layoutAdicionaPraga).setOnClickListener {
            showErvaPragaList(2, selectedPragas)
        }
        findViewById<LinearLayout>(R.id.layoutAdicionaDoenca).setOnClickListener {
            showErvaPragaList(3, selectedDoencas)
        }
        // These switches are set on before any change listener exists, so nothing fires here.
        // Turning them off again after the listeners are attached runs each off branch, which
        // hides and clears the three sections.
        findViewById<Switch>(R.id.btnWeeds).isChecked = true
        findViewById<Switch>(R.id.btnPraga).isChecked = true
        findViewById<Switch>(R.id.btnDoenca).isChecked = true

        // Under AppConfig.isMex() the per-section extra layouts are hidden and the weed
        // infestation checkboxes are shown; apply reads those checkBaixoWeed/Moderado/Alto boxes
        // only in this configuration.
        if (AppConfig.isMex()) {
            findViewById<LinearLayout>(R.id.layoutWeedsExtra).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutPlagueExtra).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutDiseaseExtra).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutWeedsInfestation).visibility = View.VISIBLE
        }

        // With report_doenca on, the three sections exclude each other: turning one on turns the
        // other two off, and their off branches then clear their fields and lists.
        findViewById<Switch>(R.id.btnWeeds).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<LinearLayout>(R.id.layoutWeeds).visibility = View.VISIBLE
                if (AppConfig.bool(R.bool.report_doenca)) {
                    findViewById<Switch>(R.id.btnPraga).isChecked = false
                    findViewById<Switch>(R.id.btnDoenca).isChecked = false
                }
            } else {
                // Turning the weed switch off hides the section and clears the safra and product
                // text fields. Only under report_doenca does it also drop the weed list and the
                // seed radios.
                findViewById<LinearLayout>(R.id.layoutWeeds).visibility = View.GONE
                findViewById<EditText>(R.id.tSafra).setText("")
                setText(com.adama.fieldsolve.R.id.tProdutoErva, "")
                if (AppConfig.bool(R.bool.report_doenca)) {
                    findViewById<LinearLayout>(R.id.layoutEspeciesErva).removeAllViews()
                    findViewById<RadioButton>(R.id.checkBT).isChecked = false
                    findViewById<RadioButton>(R.id.checkConvencional).isChecked = false
                    selectedErvas = ArrayList()
                }
            }
        }

        // Turning the praga switch off clears the seed type and biotecnologia text, then re-checks
        // checkConvencional if the checked culture has no BT. This keeps a non-BT culture on
        // conventional even with the section closed.
        findViewById<Switch>(R.id.btnPraga).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<LinearLayout>(R.id.layoutPragas).visibility = View.VISIBLE
                if (AppConfig.bool(R.bool.report_doenca)) {
                    findViewById<Switch>(R.id.btnWeeds).isChecked = false
                    findViewById<Switch>(R.id.btnDoenca).isChecked = false
                }
            } else {
                findViewById<LinearLayout>(R.id.layoutPragas).visibility = View.GONE
                findViewById<RadioGroup>(R.id.btConvencional).clearCheck()
                findViewById<EditText>(R.id.tBiotecnologia).setText("")
                findViewById<EditText>(R.id.tBiotecnologia).visibility = GONE
                allItens?.let {
                    it.forEach {
                        if (it.checked && !it.hasBT()) {
                            findViewById<RadioButton>(R.id.checkConvencional).isChecked = true
                        }
                    }
                }
                // The praga infestation boxes are cleared whatever the configuration. The species
                // rows and selectedPragas are dropped only under report_doenca.
                findViewById<CheckBox>(R.id.checkAlto).isChecked = false
                findViewById<CheckBox>(R.id.checkModerado).isChecked = false
                findViewById<CheckBox>(R.id.checkBaixo).isChecked = false
                if (AppConfig.bool(R.bool.report_doenca)) {
                    findViewById<LinearLayout>(R.id.layoutEspeciesPraga).removeAllViews()


                    selectedPragas = ArrayList()
                }
            }
        }

        // The doença section mirrors the praga one. All of its off-branch clearing runs only when
        // report_doenca is on, and it ends by showing the placeholder field again instead of the
        // add row.
        findViewById<Switch>(R.id.btnDoenca).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<LinearLayout>(R.id.layoutDoenca).visibility = View.VISIBLE
                if (AppConfig.bool(R.bool.report_doenca)) {
                    findViewById<Switch>(R.id.btnWeeds).isChecked = false
                    findViewById<Switch>(R.id.btnPraga).isChecked = false
                }
            } else {
                findViewById<LinearLayout>(R.id.layoutDoenca).visibility = View.GONE
                if (AppConfig.bool(R.bool.report_doenca)) {
                    findViewById<LinearLayout>(R.id.layoutEspeciesDoenca).removeAllViews()
                    selectedDoencas = ArrayList()
                    findViewById<RadioGroup>(R.id.btConvencionalDoenca).clearCheck()
                    findViewById<EditText>(R.id.tBiotecnologiaDoenca).setText("")
                    findViewById<EditText>(R.id.tBiotecnologiaDoenca).visibility = GONE
                    allItens?.let {
                        it.forEach {
                            if (it.checked && !it.hasBT()) {
                                findViewById<RadioButton>(R.id.checkConvencionalDoenca).isChecked = true
                            }
                        }
                    }
                    findViewById<CheckBox>(R.id.checkAltoDoenca).isChecked = false
                    findViewById<CheckBox>(R.id.checkModeradoDoenca).isChecked = false
                    findViewById<CheckBox>(R.id.checkBaixoDoenca).isChecked = false
                    findViewById<EditText>(R.id.tEspecieDoenca).visibility = VISIBLE
                    findViewById<LinearLayout>(R.id.layoutAdicionaDoenca).visibility = GONE
                }
            }
        }

        // Cultures are laid out two per row; the adapter is attached later, in loadCulturas.
        findViewById<RecyclerView>(R.id.gridView).layoutManager = GridLayoutManager(getContext(), 2)

        // The doença section is shown only in configurations with report_doenca set.
        if (AppConfig.bool(R.bool.report_doenca))
            findViewById<LinearLayout>(R.id.reportarDoenca).visibility = View.VISIBLE

        // The safra picker needs a checked culture and receives its id under "culture". The chosen
        // SafraVO comes back in onActivityResult under CODE_SAFRA.
        findViewById<EditText>(R.id.tSafra).onClick {
            val cultura = allItens?.firstOrNull { it.checked }
            cultura?.let {
                startActivityForResult<GenericListActivity>(CODE_SAFRA, "type" to CODE_SAFRA, "culture" to it.id)
            } ?: toast(R.string.informe_cultura)
        }

        // The product picker works like the safra one but uses CODE_PROD; onActivityResult stores
        // the result as a one-element produtos list.
        findViewById<EditText>(R.id.tProdutoErva).onClick {
            val cultura = allItens?.firstOrNull { it.checked }
            cultura?.let {
                startActivityForResult<GenericListActivity>(CODE_PROD, "type" to CODE_PROD, "culture" to it.id)
            } ?: toast(R.string.informe_cultura)
        }

        // Switches go off now that the listeners are attached, so their off branches run once and
        // the form starts with every section hidden. setFiltro may turn some back on later.
        findViewById<Switch>(R.id.btnWeeds).isChecked = false
        findViewById<Switch>(R.id.btnPraga).isChecked = false
        findViewById<Switch>(R.id.btnDoenca).isChecked = false

        // The biotecnologia picker gets type 4 and the whole Culture under "cultura" rather than
        // its id, with showConvencional false. Both biotecnologia fields share CODE_BT.
        findViewById<EditText>(R.id.tBiotecnologia).onClick {
            val cultura = allItens?.firstOrNull { it.checked }
            cultura?.let {
                startActivityForResult<GenericListActivity>(CODE_BT, "type" to 4, "cultura" to cultura, "showConvencional" to false)
            } ?: toast(R.string.informe_cultura)
        }

        // Same picker for the doença section's field; onActivityResult writes the name into this
        // field only when the praga switch is off and the doença switch is on.
        findViewById<EditText>(R.id.tBiotecnologiaDoenca).onClick {
            val cultura = allItens?.firstOrNull { it.checked }
            cultura?.let {
                startActivityForResult<GenericListActivity>(CODE_BT, "type" to 4, "cultura" to cultura, "showConvencional" to false)
            } ?: toast(R.string.informe_cultura)
        }

        // checkBT is unchecked by hand before visibility is computed from it. As a result, the
        // biotecnologia field is always hidden and emptied after choosing conventional.
        findViewById<RadioButton>(R.id.checkConvencional).setOnClickListener {
            findViewById<RadioButton>(R.id.checkBT).isChecked = false
            findViewById<RadioButton>(R.id.checkConvencional).isChecked = true
            findViewById<EditText>(R.id.tBiotecnologia).visibility = if (findViewById<RadioButton>(R.id.checkBT).isChecked) VISIBLE else GONE
            findViewById<EditText>(R.id.tBiotecnologia).setText("")
        }

        // Choosing BT unchecks conventional and shows the biotecnologia field while checkBT is
        // checked.
        findViewById<RadioButton>(R.id.checkBT).setOnClickListener {
            findViewById<RadioButton>(R.id.checkConvencional).isChecked = false
            findViewById<EditText>(R.id.tBiotecnologia).visibility = if (findViewById<RadioButton>(R.id.checkBT).isChecked) VISIBLE else GONE
        }

        // Doença variant of the conventional click. checkBTDoenca is unchecked first, so the field
        // is hidden and emptied.
        findViewById<RadioButton>(R.id.checkConvencionalDoenca).setOnClickListener {
            findViewById<RadioButton>(R.id.checkBTDoenca).isChecked = false
            findViewById<EditText>(R.id.tBiotecnologiaDoenca).visibility = if (findViewById<RadioButton>(R.id.checkBTDoenca).isChecked) VISIBLE else GONE
            findViewById<EditText>(R.id.tBiotecnologiaDoenca).setText("")
        }

        // Doença variant of the BT click; it shows tBiotecnologiaDoenca while checkBTDoenca is
        // checked.
        findViewById<RadioButton>(R.id.checkBTDoenca).setOnClickListener {
            findViewById<RadioButton>(R.id.checkConvencionalDoenca).isChecked = false
            findViewById<EditText>(R.id.tBiotecnologiaDoenca).visibility = if (findViewById<RadioButton>(R.id.checkBTDoenca).isChecked) VISIBLE else GONE
        }

        // The listener is built once by onClickAplicar and reads the current widget state each
        // time it is clicked.
        findViewById<FrameLayout>(R.id.btnAplicarFiltro).setOnClickListener(onClickAplicar())

        // Requested last, so that when loadCulturas restores a stored filter through setFiltro,
        // every switch listener above is already in place and reacts to the restored states.
        presenter.getCulturas()
    }

    /**
     * Copies a stored FilterVO back into the widgets and fields. The RecyclerView adapter must
     * already be a CulturesGridAdapter, which loadCulturas sets up before calling this. The
     * matching culture is checked and kept in cultura so the seed-type code can hide BT controls.
     */
    fun setFiltro(filterVO: FilterVO) {
        var cultura: Culture? = null
        (findViewById<RecyclerView>(R.id.gridView).adapter as CulturesGridAdapter).all.forEach {
            if (it.id == filterVO.cultura) {
                it.checked = true
                cultura = it
            }
        }

        // The safra is restored only when both its id and its name were stored, because the text
        // field shows the name.
        if (filterVO.safra != null && filterVO.safraName != null) {
            safra = SafraVO(filterVO.safra!!, filterVO.safraName)
            findViewById<EditText>(R.id.tSafra).setText(filterVO.safraName)
        }

        // Only the first product's name is shown, and a stored product turns the weed switch on.
        if (filterVO.produtos != null && filterVO.produtos.isNotEmpty()) {
            findViewById<EditText>(R.id.tProdutoErva).setText(filterVO.produtos!!.get(0).nome)
            findViewById<Switch>(R.id.btnWeeds).isChecked = true
            produtos = filterVO.produtos as MutableList<Produtos>
        }

        // Switches are turned on in the order erva, praga, doença. Under report_doenca each one
        // turns the others off through its listener, so with checkErva and checkPraga both true
        // only praga stays on.
        if (filterVO.checkErva)
            findViewById<Switch>(R.id.btnWeeds).isChecked = true
        if (filterVO.checkPraga)
            findViewById<Switch>(R.id.btnPraga).isChecked = true
        if (filterVO.checkDoenca)
            findViewById<Switch>(R.id.btnDoenca).isChecked = true

        // Under AppConfig.isBra() every list is restored. Pragas take precedence over complexes,
        // since both draw into the same praga layout; for example, with three pragas and two
        // complexes stored, only the pragas are drawn.
        if (AppConfig.isBra()) {
            selectedErvas = filterVO.selectedErvas?.let { ArrayList(it) } ?: selectedErvas
            selectedPragas = filterVO.selectedPragas?.let { ArrayList(it) } ?: selectedPragas
            selectedComplexos = filterVO.selectedComplexos?.let { ArrayList(it) } ?: selectedComplexos
            if (selectedPragas.isNotEmpty()) {
                createListaPragasSelecionadas()
                findViewById<Switch>(R.id.btnPraga).isChecked = true
            } else if (selectedComplexos.isNotEmpty()) {
                createListaComplexosSelecionadas()
                findViewById<Switch>(R.id.btnPraga).isChecked = true
            }
            if (selectedErvas.isNotEmpty()) {
                createListaErvasSelecionadas()
                findViewById<Switch>(R.id.btnWeeds).isChecked = true
            }
            // A stored seed type also turns the praga switch on, because the seed radios belong to
            // that section.
            if (filterVO.tipoSemente == TIPO_SEMENTE_CONVENCIONAL) {
                findViewById<RadioButton>(R.id.checkConvencional).isChecked = true
                findViewById<Switch>(R.id.btnPraga).isChecked = true
            } else if (filterVO.tipoSemente == TIPO_SEMENTE_BT) {
                findViewById<RadioButton>(R.id.checkBT).isChecked = true
                findViewById<EditText>(R.id.tBiotecnologia).setText(filterVO.biotecnologia ?: "")
                findViewById<EditText>(R.id.tBiotecnologia).visibility = VISIBLE
                findViewById<Switch>(R.id.btnPraga).isChecked = true
            }
            // Each stored level checks its box in the praga section; for example, [1, 3] checks
            // checkBaixo and checkAlto.
            if (filterVO.nivelInfestacao != null && filterVO.nivelInfestacao.isNotEmpty()) {
                findViewById<Switch>(R.id.btnPraga).isChecked = true
                filterVO.nivelInfestacao.forEach {
                    if (it == NIVEL_INFESTACAO_BAIXO)
                        findViewById<CheckBox>(R.id.checkBaixo).isChecked = true
                    else if (it == NIVEL_INFESTACAO_MODERADO)
                        findViewById<CheckBox>(R.id.checkModerado).isChecked = true
                    else if (it == NIVEL_INFESTACAO_ALTO)
                        findViewById<CheckBox>(R.id.checkAlto).isChecked = true
                }
            }
        } else {
            // Outside AppConfig.isBra() only the section named by tipoAlvo is restored. A stored 3
            // matches TIPO_ALVO_DOENCA_ARG and restores only under report_doenca; with
            // report_doenca off, a stored TIPO_ALVO_TODOS (also 3) restores no section here.
            when (filterVO.tipoAlvo) {
                // The erva branch restores levels into the weed-specific checkboxes rather than
                // the praga ones.
                TIPO_ALVO_ERVA -> {
                    findViewById<Switch>(R.id.btnWeeds).isChecked = true
                    selectedErvas = filterVO.selectedErvas?.let { ArrayList(it) } ?: selectedErvas
                    createListaErvasSelecionadas()
                    if (filterVO.nivelInfestacao != null && filterVO.nivelInfestacao.isNotEmpty()) {
                        filterVO.nivelInfestacao.forEach {
                            if (it == NIVEL_INFESTACAO_BAIXO)
                                findViewById<CheckBox>(R.id.checkBaixoWeed).isChecked = true
                            else if (it == NIVEL_INFESTACAO_MODERADO)
                                findViewById<CheckBox>(R.id.checkModeradoWeed).isChecked = true
                            else if (it == NIVEL_INFESTACAO_ALTO)
                                findViewById<CheckBox>(R.id.checkAltoWeed).isChecked = true
                        }
                    }
                }
                TIPO_ALVO_PRAGA -> {
                    findViewById<Switch>(R.id.btnPraga).isChecked = true
                    selectedPragas = filterVO.selectedPragas?.let { ArrayList(it) } ?: selectedPragas
                    createListaPragasSelecionadas()
                    if (filterVO.nivelInfestacao != null && filterVO.nivelInfestacao.isNotEmpty()) {
                        filterVO.nivelInfestacao.forEach {
                            if (it == NIVEL_INFESTACAO_BAIXO)
                                findViewById<CheckBox>(R.id.checkBaixo).isChecked = true
                            else if (it == NIVEL_INFESTACAO_MODERADO)
                                findViewById<CheckBox>(R.id.checkModerado).isChecked = true
                            else if (it == NIVEL_INFESTACAO_ALTO)
                                findViewById<CheckBox>(R.id.checkAlto).isChecked = true
                        }
                    }
                }
                TIPO_ALVO_DOENCA_ARG -> if (AppConfig.bool(R.bool.report_doenca)) {
                    findViewById<Switch>(R.id.btnDoenca).isChecked = true
                    selectedDoencas = filterVO.selectedDoencas?.let { ArrayList(it) } ?: selectedDoencas
                    createListaDoencasSelecionadas()
                    if (filterVO.nivelInfestacao != null && filterVO.nivelInfestacao.isNotEmpty()) {
                        filterVO.nivelInfestacao.forEach {
                            if (it == NIVEL_INFESTACAO_BAIXO)
                                findViewById<CheckBox>(R.id.checkBaixoDoenca).isChecked = true
                            else if (it == NIVEL_INFESTACAO_MODERADO)
                                findViewById<CheckBox>(R.id.checkModeradoDoenca).isChecked = true
                            else if (it == NIVEL_INFESTACAO_ALTO)
                                findViewById<CheckBox>(R.id.checkAltoDoenca).isChecked = true
                        }
                    }
                }
            }
            // The seed type goes into whichever section is on after the block above. For a
            // conventional filter on a culture without BT, the BT radio, label and field are
            // hidden.
            if (findViewById<Switch>(R.id.btnPraga).isChecked) {
                if (filterVO.tipoSemente == TIPO_SEMENTE_CONVENCIONAL) {
                    findViewById<RadioButton>(R.id.checkConvencional).isChecked = true
                    cultura?.let {
                        if (!it.hasBT()) {
                            findViewById<RadioButton>(R.id.checkBT).visibility = GONE
                            findViewById<TextView>(R.id.tBT).visibility = GONE
                            findViewById<EditText>(R.id.tBiotecnologia).visibility = GONE
                        }
                    }
                } else if (filterVO.tipoSemente == TIPO_SEMENTE_BT) {
                    findViewById<RadioButton>(R.id.checkBT).isChecked = true
                    findViewById<EditText>(R.id.tBiotecnologia).setText(filterVO.biotecnologia ?: "")
                    findViewById<EditText>(R.id.tBiotecnologia).visibility = VISIBLE
                }
            }

            // Same restoration for the doença section's radios and biotecnologia field.
            if (findViewById<Switch>(R.id.btnDoenca).isChecked) {
                if (filterVO.tipoSemente == TIPO_SEMENTE_CONVENCIONAL) {
                    findViewById<RadioButton>(R.id.checkConvencionalDoenca).isChecked = true
                    cultura?.let {
                        if (!it.hasBT()) {
                            findViewById<RadioButton>(R.id.checkBTDoenca).visibility = GONE
                            findViewById<TextView>(R.id.tBTDoenca).visibility = GONE
                            findViewById<EditText>(R.id.tBiotecnologiaDoenca).visibility = GONE
                        }
                    }
                } else if (filterVO.tipoSemente == TIPO_SEMENTE_BT) {
                    findViewById<RadioButton>(R.id.checkBTDoenca).isChecked = true
                    findViewById<EditText>(R.id.tBiotecnologiaDoenca).setText(filterVO.biotecnologia ?: "")
                    findViewById<EditText>(R.id.tBiotecnologiaDoenca).visibility = VISIBLE
                }
            }
        }

        // Compared with true, so a null or false stored value leaves the switch as it is.
        if (filterVO.somenteAdama == true)
            findViewById<Switch>(R.id.btnReportarApenasAdama).isChecked = true
    }

    override fun onResume() {
        super.onResume()
        // Screen analytics are sent on every resume, not only when the screen is first created.
        trackScreenGA(getString(R.string.ga_screenName_filtrar))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.filter, menu)
        // The clear item is handled through its action view, so the menu resource must give it
        // one; a click resets everything, the culture included, and sets noFilter.
        val m = menu.findItem(R.id.clear)
        m.actionView.onClick {
            clearFields(true)
            noFilter = true
        }

        return true
    }

    /**
     * Resets the form's lists, texts and checkboxes. clearCulture is false when a grid tap picks a
     * new culture, since that callback has already unchecked and re-checked cultures itself.
     * Switch states and the produtos list are not reset here.
     */
    private fun clearFields(clearCulture: Boolean) = with(this) {
        if (clearCulture) {
            // The adapter is told to redraw after unchecking, so the grid drops its checked marks.
            val adapter = (findViewById<RecyclerView>(R.id.gridView).adapter as CulturesGridAdapter)
            adapter.all.forEach {
                it.checked = false
            }
            adapter.notifyDataSetChanged()
        }
        findViewById<EditText>(R.id.tSafra).setText("")
        safra = null
        setText(com.adama.fieldsolve.R.id.tProdutoErva, "")
        findViewById<LinearLayout>(R.id.layoutEspeciesErva).removeAllViews()
        findViewById<LinearLayout>(R.id.layoutEspeciesPraga).removeAllViews()
        findViewById<LinearLayout>(R.id.layoutEspeciesDoenca).removeAllViews()
        selectedErvas = ArrayList()
        selectedPragas = ArrayList()
        selectedComplexos = ArrayList()
        selectedDoencas = ArrayList()
        findViewById<RadioGroup>(R.id.btConvencional).clearCheck()
        findViewById<CheckBox>(R.id.checkAlto).isChecked = false
        findViewById<CheckBox>(R.id.checkModerado).isChecked = false
        findViewById<CheckBox>(R.id.checkBaixo).isChecked = false

        findViewById<RadioGroup>(R.id.btConvencionalDoenca).clearCheck()
        findViewById<CheckBox>(R.id.checkAltoDoenca).isChecked = false
        findViewById<CheckBox>(R.id.checkModeradoDoenca).isChecked = false
        findViewById<CheckBox>(R.id.checkBaixoDoenca).isChecked = false
        findViewById<EditText>(R.id.tBiotecnologiaDoenca).visibility = GONE
        findViewById<EditText>(R.id.tBiotecnologiaDoenca).setText("")
        findViewById<EditText>(R.id.tBiotecnologia).visibility = GONE
        findViewById<EditText>(R.id.tBiotecnologia).setText("")
    }

    /**
     * Apply needs a checked culture and then a safra, and each missing one shows a toast. With no
     * culture and noFilter set, it loads pins for the user alone instead.
     */
    private fun onClickAplicar(): View.OnClickListener {
        return View.OnClickListener {
            val cultura = allItens?.firstOrNull { it.checked }
            cultura?.let {
                when {
                    safra == null -> toast(R.string.informe_safra)
                    else -> {
                        val culturaSelected = it.id
                        val safra = safra?.id
                        val apenasAdama = findViewById<Switch>(R.id.btnReportarApenasAdama).isChecked
                        var tipoAlvo: Int

                        // Without report_doenca, both switches on or both off give TIPO_ALVO_TODOS
                        // (3), only praga gives 1 and only erva gives 2. The first three branches
                        // cover all four on/off combinations.
                        if (!AppConfig.bool(R.bool.report_doenca))
                            tipoAlvo = when {
                                (findViewById<Switch>(R.id.btnWeeds).isChecked && findViewById<Switch>(R.id.btnPraga).isChecked) ||
                                        (!findViewById<Switch>(R.id.btnWeeds).isChecked && !findViewById<Switch>(R.id.btnPraga).isChecked) -> TIPO_ALVO_TODOS
                                findViewById<Switch>(R.id.btnPraga).isChecked -> TIPO_ALVO_PRAGA
                                findViewById<Switch>(R.id.btnWeeds).isChecked -> TIPO_ALVO_ERVA
                                else -> -1
                            }
                        else
                            tipoAlvo = when {
                                (!findViewById<Switch>(R.id.btnWeeds).isChecked && !findViewById<Switch>(R.id.btnPraga).isChecked && !findViewById<Switch>(R.id.btnDoenca).isChecked) -> TIPO_ALVO_TODOS_ARG
                                // With report_doenca, all switches off gives 0. Otherwise praga
                                // wins over erva and erva over doença; for example, only doença on
                                // gives 3.
                                findViewById<Switch>(R.id.btnPraga).isChecked -> TIPO_ALVO_PRAGA_ARG
                                findViewById<Switch>(R.id.btnWeeds).isChecked -> TIPO_ALVO_ERVA_ARG
                                else -> TIPO_ALVO_DOENCA_ARG
                            }

                        // Values collected from the form; they stay empty or null when their
                        // section does not apply.
                        val especies = ArrayList<Especies>()
                        var nivel = ArrayList<Int>()
                        var tipoSemente: Int? = null
                        var biotecnologia: String? = null

                        // Under AppConfig.isMex() a level counts if its box is checked in any of
                        // the three sections. Only pragas and doenças become species here, with no
                        // seed type or complexes.
                        if (AppConfig.isMex()) {
                            if (findViewById<CheckBox>(R.id.checkBaixo).isChecked || findViewById<CheckBox>(R.id.checkBaixoDoenca).isChecked
                                    || findViewById<CheckBox>(R.id.checkBaixoWeed).isChecked)
                                nivel.add(NIVEL_INFESTACAO_BAIXO)
                            if (findViewById<CheckBox>(R.id.checkModerado).isChecked || findViewById<CheckBox>(R.id.checkModeradoDoenca).isChecked
                                    || findViewById<CheckBox>(R.id.checkModeradoWeed).isChecked)
                                nivel.add(NIVEL_INFESTACAO_MODERADO)
                            if (findViewById<CheckBox>(R.id.checkAlto).isChecked || findViewById<CheckBox>(R.id.checkAltoDoenca).isChecked
                                    || findViewById<CheckBox>(R.id.checkAltoWeed).isChecked)
                                nivel.add(NIVEL_INFESTACAO_ALTO)

                            // No level chosen means all levels, so an empty set becomes [1, 2, 3].
                            if (nivel.isEmpty()) {
                                nivel.add(NIVEL_INFESTACAO_BAIXO)
                                nivel.add(NIVEL_INFESTACAO_MODERADO)
                                nivel.add(NIVEL_INFESTACAO_ALTO)
                            }

                            selectedPragas.forEach {
                                especies.add(it.forEspecie())
                            }
                            selectedDoencas.forEach {
                                especies.add(it.forEspecie())
                            }

                        } else if (findViewById<Switch>(R.id.btnPraga).isChecked || findViewById<Switch>(R.id.btnDoenca).isChecked) {

                            // In other configurations, levels and seed type are read only while
                            // the praga or doença switch is on, and the boxes of both sections are
                            // combined.
                            if (findViewById<CheckBox>(R.id.checkBaixo).isChecked || findViewById<CheckBox>(R.id.checkBaixoDoenca).isChecked)
                                nivel.add(NIVEL_INFESTACAO_BAIXO)
                            if (findViewById<CheckBox>(R.id.checkModerado).isChecked || findViewById<CheckBox>(R.id.checkModeradoDoenca).isChecked)
                                nivel.add(NIVEL_INFESTACAO_MODERADO)
                            if (findViewById<CheckBox>(R.id.checkAlto).isChecked || findViewById<CheckBox>(R.id.checkAltoDoenca).isChecked)
                                nivel.add(NIVEL_INFESTACAO_ALTO)

                            // As above, an empty choice expands to all three levels.
                            if (nivel.isEmpty()) {
                                nivel.add(NIVEL_INFESTACAO_BAIXO)
                                nivel.add(NIVEL_INFESTACAO_MODERADO)
                                nivel.add(NIVEL_INFESTACAO_ALTO)
                            }

                            // BT from either section sets tipoSemente 2. The biotecnologia name
                            // comes from the praga field unless that is empty, in which case the
                            // doença field is used. Only the praga section's conventional radio
                            // yields type 1.
                            if (findViewById<RadioButton>(R.id.checkBT).isChecked || findViewById<RadioButton>(R.id.checkBTDoenca).isChecked) {
                                tipoSemente = TIPO_SEMENTE_BT
                                biotecnologia = if (getTextString(com.adama.fieldsolve.R.id.tBiotecnologia) != "")
                                    getTextString(com.adama.fieldsolve.R.id.tBiotecnologia)
                                else
                                    getTextString(com.adama.fieldsolve.R.id.tBiotecnologiaDoenca)
                            } else if (findViewById<RadioButton>(R.id.checkConvencional).isChecked) {
                                tipoSemente = TIPO_SEMENTE_CONVENCIONAL
                            }

                            selectedPragas.forEach {
                                especies.add(it.forEspecie())
                            }

                            selectedDoencas.forEach {
                                especies.add(it.forEspecie())
                            }

                            // Complexes become Especies with 0 as the second argument and the type
                            // "complexo".
                            selectedComplexos.forEach {
                                especies.add(Especies(it.id, 0, it.nome, "complexo"))
                            }
                        }

                        // Weeds are added in every configuration, but only while the weed switch
                        // is on.
                        if (findViewById<Switch>(R.id.btnWeeds).isChecked) {
                            selectedErvas.forEach {
                                especies.add(it.forEspecie())
                            }
                        }
                        // The user id falls back to -1 when UserService returns no user.
                        vo = FilterVO(biotecnologia,
                                culturaSelected,
                                especies,
                                UserService.getUser()?.id ?: -1,
                                nivel,
                                produtos,
                                safra,
                                this@FilterActivity.safra?.nome,
                                apenasAdama,
                                tipoAlvo,
                                tipoSemente)
                        // The selections and switch states are kept on the FilterVO so setFiltro
                        // can rebuild the form from it the next time this screen opens.
                        vo?.selectedErvas = selectedErvas
                        vo?.selectedComplexos = selectedComplexos
                        vo?.selectedPragas = selectedPragas
                        vo?.selectedDoencas = selectedDoencas
                        vo?.checkErva = findViewById<Switch>(R.id.btnWeeds).isChecked
                        vo?.checkPraga = findViewById<Switch>(R.id.btnPraga).isChecked
                        vo?.checkDoenca = findViewById<Switch>(R.id.btnDoenca).isChecked

                        // noFilter is reset because a real filter is applied. The filter is stored
                        // in AdamaApplication so loadCulturas can restore it later.
                        noFilter = false
                        presenter.loadPins(filter = vo!!)
                        AdamaApplication.instance.filtroMapa = vo
                    }
                }
            } ?: run {
                // No culture is checked. After a clear, pins load with only the user id and the
                // stored filter is dropped; otherwise the user is asked for a culture.
                if (noFilter) {

                    val vo = FilterVO(idUsuario = UserService.getUser()?.id ?: -1)

                    presenter.loadPins(filter = vo)
                    AdamaApplication.instance.filtroMapa = null
                } else {
                    toast(R.string.informe_cultura)
                }
            }
        }
    }

    /**
     * Opens the species picker for section i (1 erva, 2 praga, 3 doença), or shows a toast when no
     * culture is checked. For pragas, an empty non-null list passes selectedComplexos under
     * filteredListTrigo instead; if both are empty, no picker opens.
     */
    private fun showErvaPragaList(i: Int, filteredList: ArrayList<Target>?) {
        val culture = allItens?.firstOrNull { it.checked }
        culture?.let {
            when (i) {
                1 -> {
                    if (filteredList != null)
                        startActivityForResult<ErvaPragaListActivity>(CODE_ERVA, "type" to 1, "culture" to culture.id, "filteredList" to filteredList)
                    else
                        startActivityForResult<ErvaPragaListActivity>(CODE_ERVA, "type" to 1, "culture" to culture.id)
                }
                2 -> {
                    if (filteredList != null) {
                        if (filteredList.isNotEmpty()) {
                            startActivityForResult<ErvaPragaListActivity>(CODE_PRAGA, "type" to 2, "culture" to culture.id, "filteredList" to filteredList)
                        } else if (selectedComplexos.isNotEmpty()) {
                            startActivityForResult<ErvaPragaListActivity>(CODE_PRAGA, "type" to 2, "culture" to culture.id, "filteredListTrigo" to selectedComplexos)
                        }
                    } else {
                        startActivityForResult<ErvaPragaListActivity>(CODE_PRAGA, "type" to 2, "culture" to culture.id)
                    }
                }
                3 -> {
                    if (filteredList != null)
                        startActivityForResult<ErvaPragaListActivity>(CODE_DOENCA, "type" to 3, "culture" to culture.id, "filteredList" to filteredList)
                    else
                        startActivityForResult<ErvaPragaListActivity>(CODE_DOENCA, "type" to 3, "culture" to culture.id)
                }
            }
        } ?: toast(R.string.informe_cultura)
    }

    /**
     * Part of the callback interface; this screen does nothing here.
     */
    override fun onDetach() {
    }

    /**
     * Stores the cultures, works out which of them the user may pick and installs the grid. The
     * grid callback gets the tapped position: it unchecks every culture and clears the form except
     * the culture, then checks the tapped one only if it is in instCult. Tapping a culture outside
     * instCult therefore leaves none checked.
     */
    override fun loadCulturas(list: List<Culture>) {
        allItens = list

        instCult = UserService.getUserCultures(allItens!!)

        findViewById<RecyclerView>(R.id.gridView).adapter = CulturesGridAdapter(getContext(), allItens!!, instCult, {
            allItens!!.forEach {
                it.checked = false
            }
            findViewById<RecyclerView>(R.id.gridView).adapter?.notifyDataSetChanged()
            clearFields(false)
            // The callback's position is used as an index into allItens, so the adapter must list
            // cultures in that same order.
            if (instCult.contains(allItens!![it])) {
                allItens!![it].checked = true
                // A culture without BT gets conventional preselected in both sections, and its BT
                // radios and labels are hidden; a BT culture shows them again.
                if (!allItens!![it].hasBT()) {
                    findViewById<RadioButton>(R.id.checkConvencional).isChecked = true
                    findViewById<RadioButton>(R.id.checkConvencionalDoenca).isChecked = true
                    findViewById<RadioButton>(R.id.checkBT).visibility = GONE
                    findViewById<TextView>(R.id.tBT).visibility = GONE
                    findViewById<RadioButton>(R.id.checkBTDoenca).visibility = GONE
                    findViewById<TextView>(R.id.tBTDoenca).visibility = GONE
                } else {
                    findViewById<RadioButton>(R.id.checkBT).visibility = VISIBLE
                    findViewById<TextView>(R.id.tBT).visibility = VISIBLE
                    findViewById<RadioButton>(R.id.checkBTDoenca).visibility = VISIBLE
                    findViewById<TextView>(R.id.tBTDoenca).visibility = VISIBLE
                }
            }
        })

        // Restoration happens only after the adapter is set, because setFiltro casts the grid's
        // adapter and checks cultures in it.
        var filterVO = AdamaApplication.instance.filtroMapa
        filterVO?.let {
            setFiltro(it)
        }
    }

    /**
     * The response's resistencias go back to the caller under "filtro", both with and without
     * analytics.
     */
    override fun setResultFinish(response: MapItemResponse) {
        val intent = Intent()
        intent.putExtra("filtro", response.resistencias as Serializable)

        // Analytics are sent only for a real filter. Custom dimensions 1 to 5 describe the flag,
        // seed type, first species, first product and infestation levels.
        if (!noFilter) {
            var customDimensions = SparseArray<String>()
            customDimensions.append(1, if (vo?.somenteAdama == true) "ADAMA" else "Todos")
            customDimensions.append(2, if (vo?.tipoSemente == null) "Todos" else if (vo?.tipoSemente == TIPO_SEMENTE_CONVENCIONAL) "Convencional" else "BT")
            // The first species or product name is used, or "not-set" when the list is null or
            // empty.
            customDimensions.append(3, if (vo?.especies != null) if ((vo?.especies?.size ?: 0) > 0) vo?.especies?.get(0)?.nome else "not-set" else "not-set")
            customDimensions.append(4, if (vo?.produtos != null) if ((vo?.produtos?.size ?: 0) > 0) vo?.produtos?.get(0)?.nome else "not-set" else "not-set")
            customDimensions.append(5, getNivelInfestacao(vo?.nivelInfestacao))

            var action: String

            // Outside AppConfig.isBra() the action names one section, with erva before praga
            // before doença. Under isBra() it says "Ambos" when both switches or neither are on.
            if (!AppConfig.isBra()) {
                action = getString(R.string.ga_event_action_filtro_de) + " " + if (findViewById<Switch>(R.id.btnWeeds).isChecked) "Maleza" else if (findViewById<Switch>(R.id.btnPraga).isChecked) "Plaga" else "Enfermedad"
            } else {
                action = getString(R.string.ga_event_action_filtro_de) + " " + if (findViewById<Switch>(R.id.btnWeeds).isChecked) (if (!findViewById<Switch>(R.id.btnPraga).isChecked) "Erva" else "Ambos") else (if (findViewById<Switch>(R.id.btnPraga).isChecked) "Praga" else "Ambos")
            }

            // getCultureName gets the lambda, which also sends the event and closes the screen.
            // The return value is used directly just below when it is not empty.
            val cultureName = AppConfig.getCultureName(getContext(), vo?.cultura ?: -1) {
                sendGAEventAndClose(action, it, customDimensions, intent)
            }

            // A non-empty name is available right away
            if (cultureName != "") {
                sendGAEventAndClose(action, cultureName, customDimensions, intent)
            }
        } else {
            // After a clear, the screen closes at once with no analytics and no "culture" extra.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Sends the event, attaches the checked culture's id (null if none is checked), sets RESULT_OK
     * and finishes. It must run only once per apply because it finishes the activity.
     */
    private fun sendGAEventAndClose(action: String, cultureName: String, customDimensions: SparseArray<String>, intent: Intent) {
        val category = getString(R.string.ga_event_category_filtrar)
        trackEventCD(category, action, cultureName, customDimensions)

        val culturaSelected = allItens?.firstOrNull { it.checked }
        intent.putExtra("culture", culturaSelected?.id)

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun getNivelInfestacao(nivelInfestacao: List<Int>?): String {
        nivelInfestacao?.let {
            if (it.size != 3 && it.size != 0) {
                if (it.size == 1) {
                    return when (it.get(0)) {
                        NIVEL_INFESTACAO_BAIXO -> "Baixo"
                        NIVEL_INFESTACAO_MODERADO -> "Moderado"
                        NIVEL_INFESTACAO_ALTO -> "Alto"
                        else -> "Todos"
                    }
                } else {
                    var aux = StringBuilder()

                    it.forEach {
                        when (it) {
                            NIVEL_INFESTACAO_BAIXO -> aux.append(" Baixo")
                            NIVEL_INFESTACAO_MODERADO -> aux.append(" Moderado")
                            NIVEL_INFESTACAO_ALTO -> aux.append(" Alto")
                        }
                    }
                    return aux.toString().trim()
                }
            }
        }

        return "Todos"
    }

    /**
     * Only RESULT_OK results are handled, and the request code decides which state they replace. A
     * cancelled picker leaves everything as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // A chosen product replaces the whole produtos list with just that item.
            if (requestCode == CODE_PROD) {
                val p = data?.getSerializableExtra("produto") as Produtos
                produtos = ArrayList()
                produtos?.add(p)
                findViewById<EditText>(R.id.tProdutoErva).setText(p.nome)
            } else if (requestCode == CODE_SAFRA) {
                safra = data?.getSerializableExtra("result") as SafraVO
                findViewById<EditText>(R.id.tSafra).setText(safra?.nome)
            } else if (requestCode == CODE_ERVA) {
                // The weed picker returns the full new selection, which replaces the old list
                // before the rows are redrawn.
                selectedErvas = data?.extras?.get("filteredList") as ArrayList<Target>
                createListaErvasSelecionadas()
            } else if (requestCode == CODE_PRAGA) {
                // The praga picker returns either single pragas under filteredList or complexes
                // under filteredListTrigo, and only the returned kind is replaced and drawn.
                if (data?.extras?.containsKey("filteredList") == true) {
                    selectedPragas = data?.extras?.get("filteredList") as ArrayList<Target>
                    createListaPragasSelecionadas()
                } else {
                    selectedComplexos = data?.extras?.get("filteredListTrigo") as ArrayList<OptionVO>
                    createListaComplexosSelecionadas()
                }
            } else if (requestCode == CODE_DOENCA) {
                selectedDoencas = data?.extras?.get("filteredList") as ArrayList<Target>
                createListaDoencasSelecionadas()

            } else if (requestCode == CODE_BT) {
                // The biotecnologia name goes to the praga field when that switch is on, otherwise
                // to the doença field if its switch is on. With both switches off, the name is not
                // shown.
                val optionVO = data?.extras?.get("biotecnologia") as OptionVO
                if (findViewById<Switch>(R.id.btnPraga).isChecked) {
                    findViewById<EditText>(R.id.tBiotecnologia).setText(optionVO.nome)
                } else if (findViewById<Switch>(R.id.btnDoenca).isChecked) {
                    findViewById<EditText>(R.id.tBiotecnologiaDoenca).setText(optionVO.nome)
                }


            }
        }
    }

    /**
     * Each delete handler captures its row's index when the rows are drawn. The list is redrawn
     * after every removal, so the remaining rows get fresh indices; removing index 0 from [A, B]
     * leaves B drawn at index 0. The size check skips a position that no longer exists.
     */
    private fun onClickExcluirErva(position: Int): View.OnClickListener {
        return View.OnClickListener {
            if (position < selectedErvas.size) {
                selectedErvas.removeAt(position)
                findViewById<LinearLayout>(R.id.layoutEspeciesErva).removeAllViews()
                createListaErvasSelecionadas()
            }
        }
    }

    /**
     * Redraws the weed rows from selectedErvas. An empty list shows the placeholder field, and a
     * non-empty one shows the add row. Each row gets the common name, a hidden infestation label
     * and a delete handler bound to its index.
     */
    private fun createListaErvasSelecionadas() {
        findViewById<LinearLayout>(R.id.layoutEspeciesErva).removeAllViews()
        if (selectedErvas.size == 0) {
            findViewById<EditText>(R.id.tEspecieErva).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.adicionaErva).visibility = View.GONE
        } else {
            findViewById<EditText>(R.id.tEspecieErva).visibility = View.GONE
            findViewById<LinearLayout>(R.id.adicionaErva).visibility = View.VISIBLE
        }

        for (i in 0 until selectedErvas.size) {
            val e = selectedErvas[i]
            val v = LayoutInflater.from(getContext()).inflate(R.layout.include_erva_selecionada, findViewById<LinearLayout>(R.id.layoutEspeciesErva), false)
            v.findViewById<ImageView>(R.id.btnExcluir).setOnClickListener(onClickExcluirErva(i))
            v.findViewById<TextView>(R.id.tNivelInfestacao).visibility = View.GONE
            v.findViewById<TextView>(R.id.tErva).text = e.commonName
            findViewById<LinearLayout>(R.id.layoutEspeciesErva).addView(v)
        }
    }

    /**
     * Redraws the praga rows the same way. It clears layoutEspeciesPraga first, which also removes
     * any complex rows drawn there.
     */
    private fun createListaPragasSelecionadas() {
        findViewById<LinearLayout>(R.id.layoutEspeciesPraga).removeAllViews()
        if (selectedPragas.size == 0) {
            findViewById<EditText>(R.id.tEspeciePraga).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutAdicionaPraga).visibility = View.GONE
        } else {
            findViewById<EditText>(R.id.tEspeciePraga).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutAdicionaPraga).visibility = View.VISIBLE
        }

        for (i in 0 until selectedPragas.size) {
            val e = selectedPragas[i]
            val v = LayoutInflater.from(getContext()).inflate(R.layout.include_erva_selecionada, findViewById<LinearLayout>(R.id.layoutEspeciesPraga), false)
            v.findViewById<ImageView>(R.id.btnExcluir).setOnClickListener(onClickExcluirPraga(i))
            v.findViewById<TextView>(R.id.tNivelInfestacao).visibility = View.GONE
            v.findViewById<TextView>(R.id.tErva).text = e.commonName
            findViewById<LinearLayout>(R.id.layoutEspeciesPraga).addView(v)
        }
    }

    /**
     * Complexes use the same layout, placeholder and add row as pragas, so drawing them replaces
     * the praga rows. Each row shows the option's nome.
     */
    private fun createListaComplexosSelecionadas() {
        findViewById<LinearLayout>(R.id.layoutEspeciesPraga).removeAllViews()
        if (selectedComplexos.size == 0) {
            findViewById<EditText>(R.id.tEspeciePraga).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutAdicionaPraga).visibility = View.GONE
        } else {
            findViewById<EditText>(R.id.tEspeciePraga).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutAdicionaPraga).visibility = View.VISIBLE
        }

        for (i in 0 until selectedComplexos.size) {
            val e = selectedComplexos[i]
            val v = LayoutInflater.from(getContext()).inflate(R.layout.include_erva_selecionada, findViewById<LinearLayout>(R.id.layoutEspeciesPraga), false)
            v.findViewById<ImageView>(R.id.btnExcluir).setOnClickListener(onClickExcluirComplexo(i))
            v.findViewById<TextView>(R.id.tNivelInfestacao).visibility = View.GONE
            v.findViewById<TextView>(R.id.tErva).text = e.nome
            findViewById<LinearLayout>(R.id.layoutEspeciesPraga).addView(v)
        }
    }

    /**
     * Redraws the doença rows from selectedDoencas into layoutEspeciesDoenca and toggles the
     * doença placeholder and add row.
     */
    private fun createListaDoencasSelecionadas() {
        findViewById<LinearLayout>(R.id.layoutEspeciesDoenca).removeAllViews()
        if (selectedDoencas.size == 0) {
            findViewById<EditText>(R.id.tEspecieDoenca).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutAdicionaDoenca).visibility = View.GONE
        } else {
            findViewById<EditText>(R.id.tEspecieDoenca).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutAdicionaDoenca).visibility = View.VISIBLE
        }

        for (i in 0 until selectedDoencas.size) {
            val e = selectedDoencas[i]
            val v = LayoutInflater.from(getContext()).inflate(R.layout.include_erva_selecionada, findViewById<LinearLayout>(R.id.layoutEspeciesPraga), false)
            v.findViewById<ImageView>(R.id.btnExcluir).setOnClickListener(onClickExcluirDoenca(i))
            v.findViewById<TextView>(R.id.tNivelInfestacao).visibility = View.GONE
            v.findViewById<TextView>(R.id.tErva).text = e.commonName
            findViewById<LinearLayout>(R.id.layoutEspeciesDoenca).addView(v)
        }
    }

    /**
     * Removes a praga by its drawn index and redraws, which also refreshes the placeholder and
     * add-row visibility.
     */
    private fun onClickExcluirPraga(position: Int): View.OnClickListener {
        return View.OnClickListener {
            if (position < selectedPragas.size) {
                selectedPragas.removeAt(position)
                findViewById<LinearLayout>(R.id.layoutEspeciesPraga).removeAllViews()
                createListaPragasSelecionadas()
            }
        }
    }

    /**
     * Removes a complex by its drawn index and redraws the shared praga layout from
     * selectedComplexos.
     */
    private fun onClickExcluirComplexo(position: Int): View.OnClickListener {
        return View.OnClickListener {
            if (position < selectedComplexos.size) {
                selectedComplexos.removeAt(position)
                findViewById<LinearLayout>(R.id.layoutEspeciesPraga).removeAllViews()
                createListaComplexosSelecionadas()
            }
        }
    }

    /**
     * Removes a doença by its drawn index and redraws the doença rows.
     */
    private fun onClickExcluirDoenca(position: Int): View.OnClickListener {
        return View.OnClickListener {
            if (position < selectedDoencas.size) {
                selectedDoencas.removeAt(position)
                findViewById<LinearLayout>(R.id.layoutEspeciesDoenca).removeAllViews()
                createListaDoencasSelecionadas()
            }
        }
    }

}
