/*
 * Lets the user edit their name, email, state, city and profile, prefilling the form from a user
 * stored in preferences under "userAlvo". State, city and profile are picked on other screens
 * started for a result with request codes 77, 66 and 88. onActivityResult writes each choice into
 * the three selection fields, which the save handler then checks. A profile that defines
 * campoAdicional gets an extra answer through a dialog. A valid save goes to the presenter, and
 * this activity implements its view callback for success, error and progress.
 */
package br.com.lanvevo.adamainternational.features.more.view

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.vo.City
import br.com.lanvevo.adamainternational.common.model.domain.vo.Profile
import br.com.lanvevo.adamainternational.common.model.domain.vo.State
import br.com.lanvevo.adamainternational.common.model.domain.vo.UserVO
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.features.map.view.GenericListActivity
import br.com.lanvevo.adamainternational.features.more.model.AlterUserInteractor
import br.com.lanvevo.adamainternational.features.more.presenter.AlterUserPresenter
import br.com.lanvevo.adamainternational.features.signup.view.activity.StateCityActivity
import br.lanvevo.utils.NetworkUtils
import br.lanvevo.utils.Pref
import br.lanvevo.utils.StringUtils

import kotlinx.android.synthetic.main.activity_my_data.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivityForResult

class MyDataActivity : BaseActivity(), AlterUserPresenter.AlterUserViewCallback {
    override fun onDetach() {}

    /**
     * The city picker opens only once a state is set, and choosing a new state clears
     * citySelected.
     */
    var stateSelected: State? = null
    var citySelected: City? = null
    var profileSelected: Profile? = null

    /**
     * Built on first access, and that happens only inside the save handler.
     */
    private val presenter: AlterUserPresenter by lazy {
        AlterUserPresenter(
            this,
            this, AlterUserInteractor())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_data)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        title = getString(R.string.my_data)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // When show_city is false the city field is hidden, and the save check no longer requires
        // a city.
        if (AppConfig.bool(R.bool.show_city)) {
            tCity.visibility = View.VISIBLE
        } else {
            tCity.visibility = View.GONE
        }

        findViewById<EditText>(R.id.tState).setOnClickListener {
            // Request code 77 is matched in onActivityResult to read the chosen state.
            startActivityForResult<StateCityActivity>(77, "typeOfLocation" to "state")
        }

        findViewById<EditText>(R.id.tCity).setOnClickListener {
            val state = stateSelected
            if (state != null) {
                // Request code 66 is for the city, and the selected state's id is passed under
                // "state".
                startActivityForResult<StateCityActivity>(66,
                    "typeOfLocation" to "city",
                    "state" to state.id)

            } else {
                toast(getString(R.string.select_state))
            }
        }

        tProfile.setOnClickListener {
            // Request code 88 returns the chosen profile.
            startActivityForResult<GenericListActivity>(88, "type" to 7)
        }

        // With no stored user the fields stay blank and all selections stay null, so saving shows
        // the invalid-data alert until every required choice is made.
        val userVO: UserVO? = Pref.getJson("userAlvo", UserVO::class.java)
        if (userVO != null) {
            tName.setText(userVO.nome)
            tEmail.setText(userVO.email)
            tState.setText(userVO.estado.nome)
            // A user without a city shows an empty field.
            tCity.setText(userVO.cidade?.nome ?: "")
            tProfile.setText(userVO.perfil.nome)

            // The extra field is shown only when the stored user already has a non-empty answer.
            if (StringUtils.isNotEmpty(userVO.perfilResposta)) {
                setText(com.adama.fieldsolve.R.id.tCampoAdicional, userVO.perfilResposta)
                showView(com.adama.fieldsolve.R.id.tCampoAdicional)
            } else {
                setText(com.adama.fieldsolve.R.id.tCampoAdicional, "")
                goneView(com.adama.fieldsolve.R.id.tCampoAdicional)
            }

            stateSelected = userVO.estado
            citySelected = userVO.cidade
            profileSelected = userVO.perfil
        }

        // The dialog opens only when the selected profile defines campoAdicional; otherwise the
        // extra field is hidden and cleared.
        findViewById<EditText>(R.id.tCampoAdicional).setOnClickListener {
            if (profileSelected != null && profileSelected?.campoAdicional != null) {
                createDialog(profileSelected?.campoAdicional!!, profileSelected!!).show()
            } else {
                tCampoAdicional.visibility = View.GONE
                tCampoAdicional.setText("")
            }
        }

        txtSave.onClick {
            val state = stateSelected
            val city = citySelected
            // Name and email are checked only for being non-empty here. The city is required only
            // when show_city is true.
            if (state != null && (city != null || !AppConfig.bool(R.bool.show_city)) && profileSelected != null &&
                tName.text.toString() != "" && tEmail.text.toString() != "") {
                // Accepts addresses whose domain has two or more dot-separated parts
                val expression: Regex = "^[a-zA-Z0-9!#\$%&'*+\\-./=?^_`{|}~]+@[a-zA-Z0-9-]+([.][a-zA-Z0-9-]+)+".toRegex(
                    RegexOption.IGNORE_CASE)
                val matcher: MatchResult? = expression.matchEntire(tEmail.text.toString())

                val expression2: Regex = "^[a-zA-Z0-9!#\$%&'*+\\-./=?^_`{|}~]+@[a-zA-Z0-9]+[.][a-zA-Z0-9]+[.][a-zA-Z0-9]+".toRegex(
                    RegexOption.IGNORE_CASE)
                val matcher2: MatchResult? = expression2.matchEntire(tEmail.text.toString())

                var validEmail = matcher != null || matcher2 != null

                if (!validEmail) {
                    alert {
                        title = "Email inválido"
                        positiveButton(R.string.ok_exclamacao) { }
                    }.show()
                    return@onClick
                }

                // userVO is the value read in onCreate and may be null. citySelected may be null
                // when the city field is hidden.
                presenter.saveData(
                    userVO,
                    stateSelected!!,
                    citySelected,
                    profileSelected!!,
                    tName.text.toString(),
                    tEmail.text.toString()
                )
            } else {
                alert {
                    title = getString(R.string.alert_invalid_data)
                    positiveButton(R.string.ok_exclamacao) { }
                }.show()
            }
        }

        // Keeps the keyboard closed when the screen opens, even though the form has text fields.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Builds a dialog that back or outside taps cannot cancel, using the profile's campoAdicional
     * text as the hint. Confirming with an empty answer only reveals tErro and leaves the dialog
     * open. Close dismisses without touching the profile.
     */
    fun createDialog(hintText: String, perfil: Profile): Dialog {
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.dialog_campo_adicional)

        val tCampoAdicional = dialog.findViewById<View>(com.adama.fieldsolve.R.id.tCampoAdicional) as EditText
        tCampoAdicional.hint = hintText

        dialog.setCancelable(false)
        dialog.setTitle(R.string.campo_adicional)
        dialog.findViewById<View>(R.id.btnConfirmar).setOnClickListener {
            val respostaPerfil = tCampoAdicional.text.toString()

            if (StringUtils.isEmpty(respostaPerfil)) {
                val tv = dialog.findViewById<View>(R.id.tErro) as TextView
                showView(tv)
                return@setOnClickListener
            }

            // Confirming stores the answer on the profile and shows it in the form.
            perfil.respostaCampoAdicional = respostaPerfil
            findViewById<EditText>(R.id.tCampoAdicional).setText(respostaPerfil)
            dialog.dismiss()
        }

        dialog.findViewById<View>(R.id.btnFechar).setOnClickListener { dialog.dismiss() }
        return dialog
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK is ignored, so the current selections stay as they are.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 66) {
                // The picker returns its own City type, and mapper converts it to the domain City
                // kept in citySelected.
                val city = data?.getSerializableExtra("city") as br.com.lanvevo.adamainternational.features.signup.model.service.City
                tCity.setText(city.nome)
                citySelected = city.mapper()
            }

            if (requestCode == 77) {
                val state = data?.getSerializableExtra("state") as br.com.lanvevo.adamainternational.features.signup.model.service.State
                // The field shows the state's sigla here, while prefill shows estado.nome.
                tState.setText(state.sigla)
                stateSelected = state.mapper()
                // The old city belonged to the previous state, so it is cleared and must be picked
                // again.
                citySelected = null
                tCity.setText("")
            }

            if (requestCode == 88) {
                val profile = data?.getSerializableExtra("profile") as Profile
                profileSelected = profile
                tProfile.setText(profileSelected?.nome)

                // The extra field is shown only when the returned profile already carries an
                // answer.
                if (profileSelected?.respostaCampoAdicional != null) {
                    tCampoAdicional.visibility = View.VISIBLE
                    tCampoAdicional.setText(profileSelected?.respostaCampoAdicional ?: null)
                } else {
                    tCampoAdicional.visibility = View.GONE
                    tCampoAdicional.setText("")
                }

            }
        }
    }

    /**
     * A successful save toasts a confirmation and closes the screen.
     */
    override fun success() {
        toast(R.string.dados_salvos_sucesso)
        finish()
    }

    override fun error() {
        // The network check picks the message: a generic error when online, a network error when
        // offline.
        if (NetworkUtils.isNetworkAvailable(context))
            toast(R.string.ocorreu_um_erro)
        else
            toast(R.string.error_network)
    }

    override fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    override fun goneProgress() {
        progress.visibility = View.GONE
    }
}
