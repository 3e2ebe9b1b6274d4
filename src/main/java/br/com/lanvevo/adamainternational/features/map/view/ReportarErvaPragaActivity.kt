/*
 * Collects a field report of a weed, pest or disease for a chosen culture and sends it. onCreate
 * sets the screen up by REPORT_TYPE and at once opens the culture picker. Each picker result comes
 * back through onActivityResult, which dispatches by request code to the get… methods. These store
 * the choice in the selection fields and refresh the views. The send button runs verifyIfAble,
 * which checks those fields and fills in latitude and longitude. It then builds a Resistencia from
 * the same fields and hands it to the presenter, which answers through showSuccess or toastStr.
 */
package br.com.lanvevo.adamainternational.features.map.view

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.database.Culture
import br.com.lanvevo.adamainternational.common.model.domain.database.Target
import br.com.lanvevo.adamainternational.common.model.service.UserService
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.features.map.model.ComplexoTargetsVO
import br.com.lanvevo.adamainternational.features.map.model.Cultura
import br.com.lanvevo.adamainternational.features.map.model.Ingredienteativo
import br.com.lanvevo.adamainternational.features.map.model.OptionVO
import br.com.lanvevo.adamainternational.features.map.model.Produtos
import br.com.lanvevo.adamainternational.features.map.model.ReportarErvaPragaInteractor
import br.com.lanvevo.adamainternational.features.map.model.Resistencia
import br.com.lanvevo.adamainternational.features.map.model.Targets
import br.com.lanvevo.adamainternational.features.map.presenter.ReportarErvaPragaPresenter
import br.lanvevo.gps.GPSUtils
import br.lanvevo.utils.ColorUtils
import br.lanvevo.utils.ListUtils

import org.jetbrains.anko.alert

class ReportarErvaPragaActivity : BaseActivity(), ReportarErvaPragaPresenter.ReportarErvaPragaCallback {

    /**
     * Assigned only when a COMPLETE_FLOW result arrives, so it must be set before the product,
     * biotechnology, target or send handlers read it; Kotlin throws if a lateinit property is read
     * earlier.
     */
    private lateinit var culturaSelecionada: Culture
    private var produtoSelecionado: Produtos? = null
    private var biotecnologiaSelecionada: OptionVO? = null
    /**
     * When both lists are set, the row renderer and the delete handler use this one and ignore
     * complexosSelecionados.
     */
    private var targetsSelecionados: ArrayList<Target>? = null
    private var complexosSelecionados: ArrayList<ComplexoTargetsVO>? = null
    /**
     * Filled by verifyIfAble just before the report is built; the builder throws if either is
     * still null.
     */
    private var latitude: Double? = null
    private var longitude: Double? = null
    /**
     * Created on first use, i.e. on the first send; this activity serves as both the context and
     * the callback for saveReport.
     */
    private val presenter by lazy { ReportarErvaPragaPresenter(getContext(), this, ReportarErvaPragaInteractor(), this) }

    /**
     * Set by any RESULT_OK from a child screen; once true, a later cancel no longer closes this
     * screen.
     */
    var populated = false

    /**
     * The four request codes tell onActivityResult which child screen answered; FINALIZAR_ACTIVITY
     * is shared mutable state, reset to false on every OK result that carries data.
     */
    companion object {
        var FINALIZAR_ACTIVITY = false
        /**
         * Keys under which the current selections are handed to the target list.
         */
        val LISTA_ERVAS_SELECIONADAS_KEY = "listaErvas"
        val COMPLEXOS_SELECIONADAS_KEY = "listaComplexos"
        val COMPLETE_FLOW = 1
        val ADD_TARGET = 2
        val ADD_PRODUCT = 3
        val ADD_BT = 4
    }

    /**
     * Asks for confirmation first; confirming ends the screen with RESULT_OK, not RESULT_CANCELED,
     * the same as the close button below.
     */
    override fun onBackPressed() {
        alert(R.string.cancelar_report) {
            title = getString(R.string.main_title)
            positiveButton(R.string.ok) {
                setResult(Activity.RESULT_OK)
                finish()
            }
            negativeButton(R.string.cancelar) {
            }
        }.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reportar_erva)

        val toolbar = findViewById<View>(R.id.toolbarReport) as Toolbar
        setupToolbar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setHomeButtonEnabled(false)
        findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            alert(R.string.cancelar_report) {
                title = getString(R.string.main_title)
                positiveButton(R.string.ok) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                negativeButton(R.string.cancelar) {
                }
            }.show()
        }

        val cidade = intent.getStringExtra("cidadeEstado")
        setText(com.adama.fieldsolve.R.id.tCidade, cidade)

        var bundle = Bundle()
        // Falls back to 1 here, so the labels default to weeds, while isPraga and isErva fall back
        // to 0; with no extra this gives weed labels but a localType of "doenca".
        var reportType = intent.getIntExtra("REPORT_TYPE", 1)
        // Maps REPORT_TYPE 2 to "praga", 1 to "erva" and anything else to "doenca"; the same
        // string is sent to every target picker as "type_target".
        val localType = if (isPraga()) "praga" else if (isErva()) "erva" else "doenca"

        // A value outside 1–3 leaves the add-target label and the title as they are in the layout.
        when (reportType) {
            1 -> {
                findViewById<TextView>(R.id.tAdicionaTarget).text = getString(R.string.plus_erva)
                title = getString(R.string.ervas)
            }
            2 -> {
                findViewById<TextView>(R.id.tAdicionaTarget).text = getString(R.string.plus_praga)
                title = getString(R.string.pragas)
            }
            3 -> {
                findViewById<TextView>(R.id.tAdicionaTarget).text = getString(R.string.plus_doenca)
                title = getString(R.string.doencas)
            }
        }

        // Reopens the culture picker by hand, with close_all false, unlike the automatic launch
        // below, which passes true; its answer also arrives as COMPLETE_FLOW.
        findViewById<EditText>(R.id.tCultura).setOnClickListener {
            val extras = Bundle()
            extras.putString("type_target", localType)
            extras.putBoolean(fluxo_completo, true)
            extras.putBoolean(close_all, false)
            showForResult(ListCulturesActivity::class.java, extras, COMPLETE_FLOW)
        }

        findViewById<EditText>(R.id.tProduto).setOnClickListener {
            val extras = Bundle()
            extras.putBoolean(fluxo_completo, false)
            // The culture id is only passed when it is non-null.
            culturaSelecionada.id?.let {
                extras.putInt("culture", it)
            }
            // The same list screen serves products (type 2) and biotechnologies (type 4); the
            // request code tells the two answers apart.
            extras.putInt("type", 2)
            showForResult(GenericListActivity::class.java, extras, ADD_PRODUCT)
        }
        findViewById<EditText>(R.id.tBiotecnologia).setOnClickListener {
            val extras = Bundle()
            extras.putBoolean(fluxo_completo, false)
            extras.putSerializable("cultura", culturaSelecionada)
            extras.putInt("type", 4)
            showForResult(GenericListActivity::class.java, extras, ADD_BT)
        }



        // Sends the current targets and complexes along with the culture id; the answer comes back
        // as ADD_TARGET, and both lists are then read again from it.
        findViewById<LinearLayout>(R.id.layoutAdicionaTarget).setOnClickListener {
            val extras = Bundle()
            extras.putBoolean(fluxo_completo, false)
            extras.putString("type_target", localType)
            extras.putSerializable("cultureType", culturaSelecionada.id)
            extras.putSerializable(LISTA_ERVAS_SELECIONADAS_KEY, targetsSelecionados)
            extras.putSerializable(COMPLEXOS_SELECIONADAS_KEY, complexosSelecionados)

            showForResult(ListaErvasPragasActivity::class.java, extras,
            ADD_TARGET)
        }

        bundle.putString("type_target", localType)
        bundle.putBoolean(fluxo_completo, true)
        bundle.putBoolean(close_all, true)

        // Launched at once, so a culture is picked before anything else; backing out of this
        // picker before any OK result closes this screen too.
        showForResult(ListCulturesActivity::class.java, bundle, COMPLETE_FLOW)

        // Nothing is sent unless verifyIfAble passes; it also fills in the coordinates the builder
        // below needs.
        findViewById<View>(R.id.btnEnviarMensagem).setOnClickListener {
            if(verifyIfAble()) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                // Arguments are positional; a missing user, latitude or longitude makes the
                // builder throw instead of sending.
                val reporte = Resistencia(
                        null,
                        UserService.getUser() ?: throw Exception(getString(R.string.error_unknown)),
                        UserService.getUser()?.id ?: 0,
                        if(isPraga()) Resistencia.PRAGA else if(isErva()) Resistencia.ERVA else Resistencia.DOENCA,
                        targetsSelecionados?.map { Targets(it.id ?: 0, it.commonName, it.scientificName, it.nivelInfestacao, it.isDisable, it.selected) },
                        complexosSelecionados,
                        Cultura(culturaSelecionada.id!!, culturaSelecionada.name, ""),
                        latitude ?: throw Exception(getString(R.string.error_unknown)),
                        longitude ?: throw Exception (getString(R.string.error_unknown)),
                        findViewById<EditText>(R.id.tMensagem).text.toString(),
                        "",
                        getIngredienteativo(),
                        null,
                        false,
                        0,
                        0,
                        0,
                        // 1 = conventional seed (or none selected), 2 = any other biotechnology
                        if(biotecnologiaSelecionada == null || biotecnologiaSelecionada?.nome?.contains("Convencional", true) == true) 1 else 2,
                        biotecnologiaSelecionada?.nome,
                        null,
                        null
                )
                // The outcome comes back through showSuccess or toastStr, and both hide the
                // progress bar shown above.
                presenter.saveReport(reporte)
            }
        }
    }

    /**
     * Turns the chosen product into the report's active ingredient from its id and name; gives
     * null when no product is chosen.
     */
    private fun getIngredienteativo(): Ingredienteativo? = produtoSelecionado?.let {
        Ingredienteativo(it.id, it.nome, null)
    }

    /**
     * REPORT_TYPE 2 means pest and 1 means weed; any other value, including a missing extra,
     * counts as disease in every branch that uses these two checks.
     */
    private fun isPraga(): Boolean {
        return intent.getIntExtra("REPORT_TYPE", 0) == 2
    }

    private fun isErva(): Boolean {
        return intent.getIntExtra("REPORT_TYPE", 0) == 1
    }

    /**
     * Checks run in a fixed order: culture, then targets or complexes, then seed type, then
     * product, then location. The first failure shows its toast and returns false. It has side
     * effects: it may set a default biotechnology, and it stores latitude and longitude.
     */
    private fun verifyIfAble() : Boolean {
        if(culturaSelecionada == null) {
            toast(R.string.informe_cultura)
            return false
        }

        // Passing needs at least one target or one complex; the message depends on the report
        // type.
        if(ListUtils.isEmpty(targetsSelecionados) && ListUtils.isEmpty(complexosSelecionados)) {
            if(isPraga()) {
                toast(R.string.informe_praga)
            } else if(isErva()) {
                toast(R.string.informe_erva)
            }
            else {
                toast(R.string.informe_doenca)
            }
            return false
        }

        // In Brazil, a pest report on culture id 1, 2 or 3 needs a biotechnology. For example, a
        // pest with culture 2 and none chosen gives false. Other pest reports silently get a
        // conventional seed assigned, and non-pest reports pass. Outside Brazil, weed reports pass
        // and all others need a biotechnology.
        fun isBTValid():Boolean = if(AppConfig.isBra()) {
            val isPraga = isPraga()
            val cultureId = culturaSelecionada.id
            val isPlantaOk = cultureId == 1 || cultureId == 2 || cultureId == 3
            if(isPraga && isPlantaOk) {
                biotecnologiaSelecionada != null
            } else {
                // pest reports on other cultures default to a conventional seed
                if(isPraga)
                    biotecnologiaSelecionada = OptionVO(1, getString(R.string.convencional))

                true
            }
        } else {
            isErva() || (biotecnologiaSelecionada != null)
        }

        // In Brazil, only non-pest reports need a product; elsewhere, only weed reports need one.
        fun isValidIngredient():Boolean = if(AppConfig.isBra()) {
            isPraga() || produtoSelecionado != null
        } else {
            !(isErva() && produtoSelecionado == null)
        }

        // In Mexico both the seed-type and the product checks are skipped.
        if(!AppConfig.isMex() && !isBTValid()) {
            toast(R.string.informe_tipo_semente)
            return false
        }

        if(!AppConfig.isMex() && !isValidIngredient()) {
            toast(R.string.informe_produto)
            return false
        }

        // If the caller passed a "location" extra, it is used even when it holds null; only
        // without the extra does the last known GPS fix apply.
        val locate = if (intent.hasExtra("location"))
            intent.getParcelableExtra("location") as Location?
        else
            GPSUtils.getLastKnownLocation(context)

        if (locate != null) {
            locate.accuracy = 13f
            // Stored for the report builder in the send handler.
            latitude = locate.latitude
            longitude = locate.longitude
        } else {
            toast(R.string.nao_foi_possivel_obter_localizacao)
            return false
        }

        return true
    }

    /**
     * Always overwrites the field, so an answer without "biotecnologia" clears an earlier choice
     * and hides the field with its title.
     */
    fun getBiotecnologiaSelecionada(data: Bundle) {
        biotecnologiaSelecionada = data.getSerializable("biotecnologia") as OptionVO?
        if (biotecnologiaSelecionada != null) {
            setText(com.adama.fieldsolve.R.id.tBiotecnologia, biotecnologiaSelecionada?.nome)
            findViewById<EditText>(R.id.tBiotecnologia).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tituloTecnologia).visibility = View.VISIBLE
        } else {
            findViewById<EditText>(R.id.tBiotecnologia).visibility = View.GONE
            findViewById<TextView>(R.id.tituloTecnologia).visibility = View.GONE
        }
    }

    /**
     * Like the biotechnology handler: a missing "produto" clears the product and hides its field
     * and title.
     */
    fun getProdutoSelecionado(data: Bundle) {
        produtoSelecionado = data.getSerializable("produto") as Produtos?
        if (produtoSelecionado != null) {
            setText(com.adama.fieldsolve.R.id.tProduto, produtoSelecionado?.nome)
            findViewById<EditText>(R.id.tProduto).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tituloIngredienteAtivo).visibility = View.VISIBLE
        } else {
            findViewById<EditText>(R.id.tProduto).visibility = View.GONE
            findViewById<TextView>(R.id.tituloIngredienteAtivo).visibility = View.GONE
        }
    }

    /**
     * The title follows the "type_target" of the returned bundle. When "targets" is missing, the
     * field becomes null but the title and rows are left untouched.
     */
    fun getTargetsSelecionados(data: Bundle) {
        targetsSelecionados = data.getSerializable("targets") as ArrayList<Target>?
        if (targetsSelecionados != null) {
            if (data["type_target"] == "erva") {
                findViewById<TextView>(R.id.titulo).text = (getString(R.string.planta_reportar))
            } else if (data["type_target"] == "praga") {
                findViewById<TextView>(R.id.titulo).text = (getString(R.string.praga_reportar))
            } else {
                findViewById<TextView>(R.id.titulo).text = (getString(R.string.doenca_reportar))
            }
            createListaErvasSelecionadas()
        }
    }

    /**
     * Renders again like the target handler, but when targets are also set, the rows still show
     * targets only.
     */
    fun getComplexosSelecionados(data: Bundle) {
        complexosSelecionados = data.getSerializable("complexo") as ArrayList<ComplexoTargetsVO>?
        if (complexosSelecionados != null) {
            if (data["type_target"] == "erva") {
                findViewById<TextView>(R.id.titulo).text = (getString(R.string.planta_reportar))
            } else if (data["type_target"] == "praga") {
                findViewById<TextView>(R.id.titulo).text = (getString(R.string.praga_reportar))
            } else {
                findViewById<TextView>(R.id.titulo).text = (getString(R.string.doenca_reportar))
            }
            createListaErvasSelecionadas()
        }
    }

    /**
     * The position is captured when the row is built. After a removal the whole list is rebuilt,
     * so the positions are renumbered; the size check skips stale clicks. It removes from the
     * targets if set, otherwise from the complexes.
     */
    private fun onClickExcluirErva(position: Int): View.OnClickListener {
        return View.OnClickListener {
            val lista: ArrayList<*>? = targetsSelecionados ?: complexosSelecionados
            if (lista != null && position < lista.size) {
                lista.removeAt(position)
                findViewById<LinearLayout>(R.id.layoutTargets).removeAllViews()
                createListaErvasSelecionadas()
            }
        }
    }

    /**
     * Clears the container and inflates one row per entry, showing targets if present, otherwise
     * complexes.
     */
    private fun createListaErvasSelecionadas() {
        findViewById<LinearLayout>(R.id.layoutTargets).removeAllViews()
        if (targetsSelecionados != null) {
            for ((i, erva) in targetsSelecionados!!.withIndex()) {
                val viewErva = LayoutInflater.from(context).inflate(R.layout.include_erva_selecionada, findViewById(R.id.layoutTargets), false)
                viewErva.findViewById<ImageView>(R.id.btnExcluir).setOnClickListener(onClickExcluirErva(i))
                // Null entries get no row, but the index still advances, so each delete position
                // stays the entry's index in the list.
                if (erva != null) {
                    viewErva.findViewById<TextView>(R.id.tErva).text = erva.commonName
                    // Weed reports outside Mexico hide the infestation level; every other case
                    // shows it.
                    if(isErva() && !AppConfig.isMex()) {
                        viewErva.findViewById<TextView>(R.id.tNivelInfestacao).visibility = View.GONE
                    } else {
                        viewErva.findViewById<TextView>(R.id.tNivelInfestacao).visibility = View.VISIBLE
                        setNivel(viewErva.findViewById<TextView>(R.id.tNivelInfestacao), erva.nivelInfestacao)
                    }
                    findViewById<LinearLayout>(R.id.layoutTargets).addView(viewErva)
                }
            }
        } else if (complexosSelecionados != null) {
            for ((i, complex) in complexosSelecionados!!.withIndex()) {
                val viewErva = LayoutInflater.from(context).inflate(R.layout.include_erva_selecionada, findViewById(R.id.layoutTargets), false)
                viewErva.findViewById<ImageView>(R.id.btnExcluir).setOnClickListener(onClickExcluirErva(i))
                viewErva.findViewById<TextView>(R.id.tErva).text = complex.name
                viewErva.findViewById<TextView>(R.id.tNivelInfestacao).visibility = View.VISIBLE
                setNivel(viewErva.findViewById<TextView>(R.id.tNivelInfestacao), complex.nivelInfestacao)
                findViewById<LinearLayout>(R.id.layoutTargets).addView(viewErva)
            }
        }
    }

    /**
     * The presenter's failure path: it hides the progress bar and shows the message, leaving the
     * form as filled in.
     */
    override fun toastStr(string: String) {
        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        toast(string)
    }

    /**
     * Logs one analytics event per report type, then returns the culture id as "cultura_report"
     * with RESULT_OK and closes.
     */
    override fun showSuccess() {

        if (isPraga()) {
            trackEventGA(getString(R.string.ga_event_category_mapa) ,getString(R.string.ga_event_action_reporte_praga), null)
        } else if(isErva()){
            trackEventGA(getString(R.string.ga_event_category_mapa) ,getString(R.string.ga_event_action_reporte_erva), null)
        } else {
            trackEventGA(getString(R.string.ga_event_category_mapa) ,getString(R.string.ga_event_action_reporte_doenca), null)
        }
        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        val returnIntent = Intent()
        returnIntent.putExtra("cultura_report", culturaSelecionada.id)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Levels 1, 2 and 3 map to low, moderate and high text and colour; any other value leaves the
     * view as it was inflated.
     */
    private fun setNivel(nivelInfestacao: TextView, nivel: Int) {
        when (nivel) {
            1 -> {
                nivelInfestacao.text = getString(R.string.nivel_baixo)
                nivelInfestacao.setTextColor(ColorUtils.getColor(this, R.color.txt_alert_baixo))
            }
            2 -> {
                nivelInfestacao.text = getString(R.string.nivel_moderado)
                nivelInfestacao.setTextColor(ColorUtils.getColor(this, R.color.txt_alert_moderado))
            }
            3 -> {
                nivelInfestacao.text = getString(R.string.nivel_alto)
                nivelInfestacao.setTextColor(ColorUtils.getColor(this, R.color.txt_alert_alto))
            }
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_OK) {
            // Set even when no data comes back, which stops a later cancel from closing the
            // screen.
            this.populated = true
            if (intent != null) {
                val bundle = intent.extras
                FINALIZAR_ACTIVITY = false
                if (requestCode == COMPLETE_FLOW) {
                    // A COMPLETE_FLOW answer must carry a non-null "cultura", or the cast throws.
                    // All four selections are then replaced from the same bundle.
                    culturaSelecionada = bundle.getSerializable("cultura") as Culture
                    setText(com.adama.fieldsolve.R.id.tCultura, culturaSelecionada.name)
                    getTargetsSelecionados(bundle)
                    getComplexosSelecionados(bundle)
                    getProdutoSelecionado(bundle)
                    getBiotecnologiaSelecionada(bundle)
                } else if (requestCode == ADD_TARGET) {
                    getTargetsSelecionados(bundle)
                    getComplexosSelecionados(bundle)
                } else if (requestCode == ADD_PRODUCT) {
                    getProdutoSelecionado(bundle)
                } else if (requestCode == ADD_BT) {
                    getBiotecnologiaSelecionada(bundle)
                }
                // Marks the result for the caller; a later finish through showSuccess or the
                // cancel dialog sets its own result.
                setResult(Activity.RESULT_OK)
            }
        } else if (resultCode == RESULT_CLOSE_ALL) {
            setResult(RESULT_CLOSE_ALL)
            finish()
        } else if (resultCode == Activity.RESULT_CANCELED && !populated) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onDetach() {

    }
}
