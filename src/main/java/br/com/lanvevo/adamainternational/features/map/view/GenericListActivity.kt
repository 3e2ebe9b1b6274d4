/*
 * Shows one selection list, chosen by the integer "type" extra: products, safras for a culture,
 * biotecnologias, infestation levels from a report, or user profiles. Most branches ask the
 * presenter for data and install a GenericAdapters adapter. Its click callback returns the choice
 * with setResult(RESULT_OK) and finishes. When the extras set fluxo_completo, types 4, 9 and 10
 * instead open ListaErvasPragasActivity, and onActivityResult relays that child's outcome to this
 * screen's caller. The close button and RESULT_CLOSE_ALL / RESULT_CLOSE_FLOW let a chain of these
 * screens unwind together or one at a time.
 */
package br.com.lanvevo.adamainternational.features.map.view

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.database.Culture
import br.com.lanvevo.adamainternational.common.model.domain.vo.Profile
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.features.map.model.GenericAdapters
import br.com.lanvevo.adamainternational.features.map.model.GenericListInteractor
import br.com.lanvevo.adamainternational.features.map.model.OptionVO
import br.com.lanvevo.adamainternational.features.map.model.ReportVO
import br.com.lanvevo.adamainternational.features.map.presenter.GenericListPresenter
import br.lanvevo.utils.NetworkUtils
import br.lanvevo.utils.StringUtils

import kotlinx.android.synthetic.main.activity_generic_list.*

class GenericListActivity : BaseActivity(), GenericListPresenter.FilterViewCallback {

    // Built lazily on first access. Type 6 never calls it, so that branch never creates the
    // presenter or its interactor.
    private val presenter by lazy { GenericListPresenter(this, context, GenericListInteractor(), this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generic_list)

        setupToolbar(toolbarReport)

        // Enable the Up button
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        btnClose.setOnClickListener {
            // 74 fecha toda a sequência de telas, 47 fecha apenas esta
            if (intent.getBooleanExtra(close_all, false)) {
                // Each parent screen in the chain that receives RESULT_CLOSE_ALL sets it again and
                // finishes in onActivityResult, so the whole sequence closes.
                setResult(RESULT_CLOSE_ALL)
            } else {
                setResult(RESULT_CLOSE_FLOW)
            }

            finish()
        }

        recycler.layoutManager = LinearLayoutManager(this)

        // The default is 0, and 0, 1, 5, 8 and any other unlisted value match no branch. The
        // screen then keeps its layout with an empty list and no title change.
        when (intent.getIntExtra("type", 0)) {
            2 -> {
                title = getString(R.string.selecione_produto)
                textoGuia.setText(R.string.texto_guia_produtos)
                imagemGuia.setImageResource(R.drawable.icn_produtos)
                goneView(R.id.btnOk)
                // The selection goes back under "produto", plus every extra this screen was
                // started with.
                presenter.getProducts { list ->
                    recycler.adapter = GenericAdapters.ProductsAdapter(this, list) { produto ->
                        val intent = Intent()
                        intent.putExtra("produto", produto)
                        if (this.intent.extras != null) {
                            intent.putExtras(this.intent.extras)
                        }
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }
            }

            3 -> {
                title = getString(R.string.selecione_safra)
                goneView(R.id.btnOk)
                goneView(R.id.layoutGuia)
                // The culture id comes from the int extra "culture" and defaults to 0. Types 4 and
                // 10 instead read a Culture object from "cultura".
                presenter.getSafras(intent.getIntExtra("culture", 0)) { list ->
                    recycler.adapter = GenericAdapters.SafraAdapter(this, list) { result ->
                        val intent = Intent()
                        intent.putExtra("result", result)

                        if (this.intent.extras != null) {
                            intent.putExtras(this.intent.extras)
                        }
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }
            }

            4 -> {
                title = getString(R.string.selecione_tecnologia)
                goneView(R.id.btnOk)
                val showConvencional = intent.getBooleanExtra("showConvencional", true)

                if(showConvencional){
                    textoGuia.setText(R.string.texto_guia_biotec)
                    imagemGuia.setImageResource(R.drawable.icn_semente)
                } else {
                    layoutGuia.setVisibility(View.GONE)
                }
                // If "cultura" is missing or not a Culture, this non-safe cast throws, so callers
                // of type 4 must supply it.
                val cult = intent.getSerializableExtra("cultura") as Culture
                // Only type 4 fills the trademark notice from the loaded list. Type 10 loads the
                // same data without it.
                presenter.getBiotecnologia(cult.id, showConvencional) { list ->
                    setupAvisoMarcas(list)
                    recycler.adapter = GenericAdapters.BTAdapter(this, list) { option ->

                        val extras = if(intent.extras != null) intent.extras else Bundle()

                        // The chosen option is added to the same bundle that is either forwarded
                        // to the next screen or returned as the result.
                        extras.putSerializable("biotecnologia", option)

                        // The flag is read from the bundle copied from the starting intent, so it
                        // is the caller's choice, not the option's.
                        val fluxoCompleto = extras.getBoolean(fluxo_completo, false)

                        if (fluxoCompleto) {
                            // The child's answer comes back through onActivityResult, which
                            // ignores request code 2 and acts only on the result code.
                            showForResult(ListaErvasPragasActivity::class.java, extras, 2)
                            // This leaves only the click lambda. The screen stays open under the
                            // child until the child returns.
                            return@BTAdapter
                        }

                        val data = Intent()
                        data.putExtras(extras)

                        setResult(RESULT_OK, data)
                        finish()
                    }
                }
            }
            6 -> {
                title = getString(R.string.selecione_infestacao)
                when {
                    // Only the exact string "praga" picks the pest text. A missing extra (null) or
                    // any other value uses the disease text.
                    intent.getStringExtra("typeTarget") == "praga" -> textoGuia.setText(R.string.texto_guia_nivelInfestacao)
                    else -> textoGuia.setText(R.string.texto_guia_nivelInfestacaoDoenca)
                }

                imagemGuia.setImageResource(R.drawable.icn_alert)

                goneView(R.id.btnOk)
                // A safe cast: with no "report" extra, or a value of another type, report is null,
                // no adapter is set and the list stays empty.
                val report = intent.getSerializableExtra("report") as? ReportVO?
                report?.apply {
                    // Inside apply, this refers to the report, which is why context is passed
                    // explicitly.
                    recycler.adapter = GenericAdapters.NivelInfestacaoAdapter(context, this) { nivel, grupo ->
                        val data = Intent()
                        data.putExtra("LEVEL", nivel)
                        data.putExtra("targetId", grupo)

                        // Tela de Complexo Pragas
                        data.putExtra("isComplexo", this.complexoPragaTrigo.id > 0)

                        setResult(RESULT_OK, data)
                        finish()
                    }
                }
            }
            7 -> {
                goneView(R.id.btnOk)
                goneView(R.id.layoutGuia)
                // With the OK, guide and close controls hidden and no title set, picking a profile
                // or the system back action are the only ways to leave.
                goneView(R.id.btnClose)
                presenter.getProfiles { profiles ->
                    recycler.adapter = GenericAdapters.ProfileAdapter(context, profiles) { pos ->
                        val profile = profiles[pos]
                        // A profile with a non-null, non-empty campoAdicional needs a typed answer
                        // first. That text becomes the dialog's hint, and the dialog sends the
                        // result itself.
                        if (profile.campoAdicional != null && profile.campoAdicional != "") {
                            val dialog = createDialog(profile.campoAdicional, profile)
                            dialog.show()
                        } else {
                            val data = Intent()
                            data.putExtra("profile", profile)
                            setResult(RESULT_OK, data)

                            finish()
                        }
                    }
                }
            }
            9 -> {

                title = getString(R.string.selecione_produto)
                textoGuia.setText(R.string.texto_guia_produtos)
                imagemGuia.setImageResource(R.drawable.icn_produtos)

                goneView(R.id.btnOk)
                // Same list as type 2, but the selection is merged into the incoming bundle and
                // may continue to ListaErvasPragasActivity when fluxo_completo is set.
                presenter.getProducts { list ->
                    recycler.adapter = GenericAdapters.ProductsAdapter(this, list) { produto ->

                        val extras = if (intent.extras != null) (intent.extras) else (Bundle())
                        extras.putSerializable("produto", produto)


                        val fluxoCompleto = extras.getBoolean(fluxo_completo, false)

                        if (fluxoCompleto) {
                            showForResult(ListaErvasPragasActivity::class.java, extras, 2)
                            return@ProductsAdapter
                        }

                        val data = Intent()
                        data.putExtras(extras)
                        setResult(RESULT_OK, data)
                        finish()

                    }
                }
            }

            10 -> {
                title = getString(R.string.selecione_tecnologia)
                goneView(R.id.btnOk)

                val showConvencional = intent.getBooleanExtra("showConvencional", true)
                if(showConvencional){
                    textoGuia.setText(R.string.texto_guia_biotec)
                    imagemGuia.setImageResource(R.drawable.icn_semente)
                } else {
                    // Same effect as type 4's hiding of layoutGuia, done through an explicit
                    // lookup.
                    val layoutGuia = findViewById<LinearLayout>(R.id.layoutGuia)
                    layoutGuia.setVisibility(View.GONE)
                }

                val cult = intent.getSerializableExtra("cultura") as Culture

                presenter.getBiotecnologia(cult.id, showConvencional) { list ->
                    recycler.adapter = GenericAdapters.BTAdapter(this, list) { option ->

                        val extras = if (intent.extras != null) (intent.extras) else (Bundle())
                        extras.putSerializable("biotecnologia", option)

                        val fluxoCompleto = extras.getBoolean(fluxo_completo, false)

                        if (fluxoCompleto) {
                            showForResult(ListaErvasPragasActivity::class.java, extras, 2)
                            return@BTAdapter
                        }

                        val data = Intent()
                        data.putExtras(extras)
                        setResult(RESULT_OK, data)
                        finish()
                    }
                }
            }
        }

        // Runs after the branch has already issued its presenter request. It only shows a toast
        // and does not stop loading.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            toast(R.string.error_network)
        }
    }

    // Builds the extra-answer dialog for one profile. Confirming with empty text reveals tErro and
    // keeps the dialog open. Non-empty text is stored in perfil.respostaCampoAdicional, and the
    // profile is returned as RESULT_OK.
    fun createDialog(hintText: String, perfil: Profile): Dialog {
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.dialog_campo_adicional)
        val tCampoAdicional = dialog.findViewById<View>(R.id.tCampoAdicional) as EditText
        tCampoAdicional.hint = hintText

        // Back presses and outside touches do not dismiss it. Only btnFechar or a valid confirm
        // close it.
        dialog.setCancelable(false)
        dialog.setTitle(R.string.campo_adicional)

        dialog.findViewById<View>(R.id.btnConfirmar).setOnClickListener {
            val respostaPerfil = tCampoAdicional.text.toString()
            if (StringUtils.isEmpty(respostaPerfil)) {
                val tv = dialog.findViewById<View>(R.id.tErro) as TextView
                showView(tv)
            } else {
                perfil.respostaCampoAdicional = respostaPerfil
                val data = Intent()
                data.putExtra("profile", perfil)

                setResult(RESULT_OK, data)
                // The dialog is dismissed before finish so it is not left attached to a finishing
                // activity.
                dialog.dismiss()
                finish()
            }
        }

        // Closing without answering returns to the list and sets no result.
        dialog.findViewById<View>(R.id.btnFechar).setOnClickListener { dialog.dismiss() }

        return dialog
    }

    // Required by FilterViewCallback. This screen takes no action here.
    override fun onDetach() {
    }

    // Handles results from ListaErvasPragasActivity regardless of request code. RESULT_OK passes
    // the child's data up unchanged. Any code not listed, such as a cancel, leaves this screen
    // open.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) { // Finaliza essa pegando so resultado
            setResult(RESULT_OK, data)
            finish()
        } else if (resultCode == RESULT_CLOSE_ALL) { // Fecha tudo, repassando para a tela anterior
            setResult(RESULT_CLOSE_ALL)
            finish()
        } else if (resultCode == RESULT_CLOSE_FLOW) { // Finaliza apenas esta tela
            // No result is set here, so the caller receives whatever this screen already set, or
            // the default RESULT_CANCELED.
            finish()
        }
    }

    // Builds the trademark notice from option names, skipping the one named exactly
    // "Convencional". For names [Convencional, A, B] it yields "As marcas A®, B®, são marcas
    // registradas de seus respectivos fabricantes."
    fun setupAvisoMarcas(biotecnologias: List<OptionVO>){
        var texto = "As marcas "
        // Made visible unconditionally. An empty list, or one holding only Convencional, still
        // shows "As marcas são marcas registradas…".
        avisoMarcas.visibility = View.VISIBLE

        for (p in biotecnologias) {
           if ("Convencional" != p.nome) {
               texto += "${p.nome}\u00AE, "
           }

        }
        texto += "são marcas registradas de seus respectivos fabricantes."
        avisoMarcas.text = texto
    }
}
