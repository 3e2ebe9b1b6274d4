/*
 * Runs a sign-up form in which the user picks a state, an optional city and a profile through
 * child screens, ticks cultures from a list the presenter loads, and answers a yes/no radio
 * question. Picker results come back through onActivityResult under request codes 66 (city), 77
 * (state) and 88 (profile). They are stored in the selection fields and drive configButtonSignUp,
 * which rebuilds the chosen cultures and dims the submit button. On submit the service-level State
 * and City are converted to domain objects and sent to the presenter as a UserVO, and the
 * presenter answers through the callback methods.
 */
package br.com.lanvevo.adamainternational.features.signup.view.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.vo.MyCultures
import br.com.lanvevo.adamainternational.common.model.domain.vo.Profile
import br.com.lanvevo.adamainternational.common.model.domain.vo.UserVO
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.features.dashboard.model.domain.DashboardItem
import br.com.lanvevo.adamainternational.features.map.view.GenericListActivity
import br.com.lanvevo.adamainternational.features.signup.model.interactor.SignUpInteractor
import br.com.lanvevo.adamainternational.features.signup.model.service.City
import br.com.lanvevo.adamainternational.features.signup.model.service.State
import br.com.lanvevo.adamainternational.features.signup.presenter.SignUpPresenter
import br.lanvevo.utils.AlertUtils
import br.lanvevo.utils.NetworkUtils
import br.lanvevo.utils.StringUtils

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_sign.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.toast
import org.jetbrains.anko.yesButton

class SignUpActivity : BaseActivity(), SignUpPresenter.SignUpViewCallback {

    /**
     * Becomes true after the first state result and stays true; the city picker refuses to open
     * until then, and it also marks a state change as a re-selection.
     */
    var hasState: Boolean = false
    var stateSelected: State? = null
    var citySelected: City? = null
    var profileSelected: Profile? = null
    var cultureList: List<DashboardItem>? = null
    /**
     * Replaced with a new list on every configButtonSignUp call, so it always mirrors the
     * checkboxes ticked at the last form change.
     */
    var culturasSelecionadas: MutableList<MyCultures> = ArrayList<MyCultures>()
    /**
     * Created on first access, which is normally the loadCultures call at the end of onCreate; the
     * activity is passed as both of its first two arguments.
     */
    private val presenter: SignUpPresenter by lazy {
        SignUpPresenter(
            this@SignUpActivity, this@SignUpActivity, SignUpInteractor()
        )
    }
    /**
     * Answer to the profile's additional field; it is sent as null when empty.
     */
    private var respostaPerfil = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign)
        // The same show_city flag decides whether a city is required at submit and in
        // configButtonSignUp, and whether a City is built for the UserVO.
        if (AppConfig.bool(R.bool.show_city))
            tCity.visibility = View.VISIBLE
        else
            tCity.visibility = View.GONE
        tCity.setOnClickListener {
            if (hasState) {
                // The state id goes along so the picker can list that state's cities.
                startActivityForResult(
                    intentFor<StateCityActivity>(
                        "typeOfLocation" to "city",
                        "state" to stateSelected?.id
                    ), 66
                )
            }
            else
                toast(getString(R.string.select_state))
        }
        tState.setOnClickListener {
            startActivityForResult(
                intentFor<StateCityActivity>(
                    "typeOfLocation" to "state"
                ), 77
            )
        }
        tPerfil.setOnClickListener {
            startActivityForResult(
                intentFor<GenericListActivity>(
                    "type" to 7
                ), 88
            )
        }
        tCampoAdicional.setOnClickListener {
            // With no profile, or a profile without campoAdicional, the field is hidden and
            // cleared; otherwise a dialog opens using campoAdicional as its hint.
            if (profileSelected == null || profileSelected?.campoAdicional == null) {
                tCampoAdicional.visibility = View.GONE
                tCampoAdicional.setText("")

                configButtonSignUp()
            } else {
                createDialog(profileSelected?.campoAdicional!!, profileSelected!!).show()

                configButtonSignUp()
            }
        }
        radioGroup.setOnCheckedChangeListener { _, _ ->
            configButtonSignUp()
        }
        btnCadastrar.setOnClickListener {
            // Connectivity is checked before validation, so when offline the user sees only the
            // network alert.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                AlertUtils.alert(
                    activity,
                    R.string.necessario_conexao
                )
            } else if (AppConfig.bool(R.bool.show_city) &&  citySelected == null || stateSelected == null || profileSelected == null
                || tNome.text.toString() == ""
                || tEmail.text.toString() == ""
                || !tRadioYes.isChecked && !tRadioNo.isChecked
                || culturasSelecionadas.size == 0) {
                toast(R.string.cadastro_invalido)
            } else {
                // Stays null when show_city is off, so the UserVO then carries no city.
                var city: br.com.lanvevo.adamainternational.common.model.domain.vo.City? = null
                if(AppConfig.bool(R.bool.show_city)){
                    city  = br.com.lanvevo.adamainternational.common.model.domain.vo.City(
                        citySelected!!.id.toInt(),
                        citySelected!!.nome,
                        citySelected!!.estadoId.toInt(),
                        citySelected!!.estado
                    )
                }
                val state = br.com.lanvevo.adamainternational.common.model.domain.vo.State(
                    stateSelected!!.id.toInt(),
                    stateSelected!!.nome,
                    stateSelected!!.sigla
                )
                presenter.singUp(
                    UserVO(
                        null,
                        tNome.text.toString(),
                        tEmail.text.toString(),
                        respostaPerfil.ifEmpty { null },
                        profileSelected!!,
                        city,
                        state,
                        tRadioYes.isChecked,
                        culturasSelecionadas
                    )
                )
            }
        }
        setupToolbar(toolbar = toolbar)
        setTitle(getString(R.string.signup))
        presenter.loadCultures()
    }

    /**
     * An empty list leaves cultureList null and adds no rows. Each row is inflated without
     * attaching and then added, and ticking its checkbox re-runs configButtonSignUp.
     */
    override fun showCultures(list: List<DashboardItem>) {
        if (list.size > 0) {
            cultureList = list
            var inflater = LayoutInflater.from(this@SignUpActivity);

            list.forEach {
                var view = inflater.inflate(
                    R.layout.culture_sign_up_item,
                    cultureLayout,
                    false
                )
                var name: TextView = view.findViewById(R.id.tName)
                name.text = it.name
                // A non-zero drawable resource takes precedence, and Glide loads fileImage only
                // when no resource is set; with neither, the row keeps the layout's default image.
                if (it.icon != 0) {
                    view.findViewById<ImageView>(R.id.imgCultura).setImageResource(it.icon)
                } else if (it.fileImage != null && it.fileImage != "") {
                    Glide.with(context).load(it.fileImage)
                        .into(view.findViewById<ImageView>(R.id.imgCultura))
                }
                view.findViewById<CheckBox>(R.id.tCheckbox)
                    .setOnCheckedChangeListener { buttonView, isChecked ->
                        configButtonSignUp()
                    }
                cultureLayout.addView(view)
            }
        }
    }

    fun createDialog(hintText: String, perfil: Profile): Dialog {
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.dialog_campo_adicional)

        val tCampoAdicional = dialog.findViewById<View>(com.adama.fieldsolve.R.id.tCampoAdicional) as EditText
        tCampoAdicional.hint = hintText
        // Not cancelable, so the dialog closes only through its two buttons.
        dialog.setCancelable(false)
        dialog.setTitle(R.string.campo_adicional)
        // An empty answer shows the error text and keeps the dialog open. Otherwise the answer is
        // stored on the profile and shown in the form.
        dialog.findViewById<View>(R.id.btnConfirmar).setOnClickListener{
            // Stored before the check, so confirming an empty answer clears any earlier answer
            // even though the dialog stays open.
            respostaPerfil = tCampoAdicional.text.toString()
            if (StringUtils.isEmpty(respostaPerfil)) {
                val tv = dialog.findViewById<View>(R.id.tErro) as TextView
                showView(tv)
            } else {
                perfil.respostaCampoAdicional = respostaPerfil
                // Looked up on the activity, not the dialog, so this writes to the form's field
                // rather than the dialog's input of the same id.
                findViewById<EditText>(R.id.tCampoAdicional).setText(respostaPerfil)

                dialog.dismiss()
            }
        }
        // Closing stores nothing; respostaPerfil keeps whatever the last confirm left in it.
        dialog.findViewById<View>(R.id.btnFechar).setOnClickListener{
            dialog.dismiss()
        }
        return dialog
    }

    /**
     * Returns true and shows the button at full opacity only when every required value is present.
     * The result only changes how the button looks; it does not disable it.
     */
    private fun configButtonSignUp(): Boolean {
        culturasSelecionadas = ArrayList<MyCultures>()
        for (i in 0 until cultureLayout.childCount){
            val v = cultureLayout.getChildAt(i)
            val checkbox: CheckBox = v.findViewById(com.adama.fieldsolve.R.id.tCheckbox)
            if(checkbox.isChecked){
                // A ticked row is mapped back to its DashboardItem by its displayed name. If two
                // items share a name, find returns the first one, and a row with no matching name
                // is skipped.
                val cultura = v.findViewById<TextView>(com.adama.fieldsolve.R.id.tName)?.text.toString()

                val cultureSelected = cultureList?.find { item-> item.name == cultura }
                if (cultureSelected != null) {
                    culturasSelecionadas.add(MyCultures(0,cultureSelected.id,0,cultureSelected.name,cultura))
                }
            }
        }
        // Parsed as (show_city && no city) || no state || ..., so a missing city counts only when
        // cities are shown. For example, with show_city off, no city, and everything else filled
        // in, this is false and the button gets alpha 1.
        if ( AppConfig.bool(R.bool.show_city) && citySelected == null || stateSelected == null || profileSelected == null
            || tNome.text.toString() == ""
            || tEmail.text.toString() == ""
            || !tRadioYes.isChecked && !tRadioNo.isChecked
            || culturasSelecionadas.size == 0
        ) {
            btnCadastrar.alpha = 0.5f

            return false
        } else {
            btnCadastrar.alpha = 1f

            return true
        }
    }

    override fun success() {
        // Tells the calling screen the sign-up finished before this screen closes.
        setResult(RESULT_OK)

        finish()
    }

    override fun onDetach() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results other than RESULT_OK are ignored, which leaves the earlier selections in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == 66) {
                citySelected = data?.getSerializableExtra("city") as City
                tCity.setText(citySelected?.nome)
            }
            if (requestCode == 77) {
                stateSelected = data?.getSerializableExtra("state") as State
                tState.setText(stateSelected?.sigla)
                if (hasState) {
                    // Runs only on a re-selection. A city whose estadoId differs from the new
                    // state's id is cleared and its field reset to the placeholder. For example, a
                    // city with estadoId 5 is dropped when the state with id 7 is chosen.
                    if (citySelected == null || citySelected!!.estadoId != stateSelected!!.id) {
                        citySelected = null
                        tCity.setText(getString(R.string.city))
                    }
                }
                hasState = true
            }
            if (requestCode == 88) {
                profileSelected = data?.getSerializableExtra("profile") as Profile
                tPerfil.setText(profileSelected?.nome)
                val respostaCampoAdicional = profileSelected?.respostaCampoAdicional
                // A profile that already carries an answer shows it and reuses it as
                // respostaPerfil; otherwise the field is hidden and the answer reset to empty.
                if (respostaCampoAdicional != null) {
                    tCampoAdicional.visibility = View.VISIBLE
                    tCampoAdicional.setText(respostaCampoAdicional)
                    respostaPerfil = respostaCampoAdicional
                } else {
                    tCampoAdicional.visibility = View.GONE
                    tCampoAdicional.setText("")
                    respostaPerfil = ""
                }
            }
            // Runs after every accepted picker result so the button's opacity follows the new
            // selection.
            configButtonSignUp()
        }
    }

    /**
     * Show progress loading
     */
    override fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    /**
     * Gone progress loading
     */
    override fun goneProgress() {
        progress.visibility = View.GONE
    }

    /**
     * Shows the presenter's message in an alert whose single yes button only closes it.
     */
    override fun error(msg: String) {
        alert(msg) {
            yesButton {  }
        }.show()
    }
}
