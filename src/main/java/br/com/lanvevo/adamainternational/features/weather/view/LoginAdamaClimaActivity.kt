/*
 * Login screen for the forecast service: it fills the fields with stored credentials, checks the
 * input and asks AdamaClimaPresenter for the user's stations. The activity is the presenter's
 * callback. loginSuccess and toastError answer a getStations call, and each closes the progress
 * dialog that doLogin opened. After a successful login, credentials are stored in Pref only if the
 * checkbox is ticked and cleared otherwise. The stations and credentials then go to
 * StationsActivity as extras.
 */
package br.com.lanvevo.adamainternational.features.weather.view

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.Toast

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.features.weather.model.interactor.WeatherInteractor
import br.com.lanvevo.adamainternational.features.weather.model.service.StationVO
import br.com.lanvevo.adamainternational.features.weather.presenter.AdamaClimaPresenter
import br.lanvevo.utils.AndroidUtils
import br.lanvevo.utils.Pref

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_login_adama_clima.*

import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity

class LoginAdamaClimaActivity : BaseActivity(), AdamaClimaPresenter.AdamaClimaPresenterCallback {

    override fun onDetach() {
    }

    /**
     * Created for each request in doLogin and dismissed by whichever callback answers it.
     */
    private var progressLoading: ProgressDialog? = null

    private val presenter = AdamaClimaPresenter(this, this, WeatherInteractor(), this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_adama_clima)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        title = getString(R.string.adama_clima)


        // The "" default leaves a field empty when nothing has been stored.
        editTextPass.setText(Pref.getString("PASS_FORECAST", ""))
        editTextUser.setText(Pref.getString("LOGIN_FORECAST", ""))

        // Ticked only when both stored values are non-null and non-empty. This matches
        // loginSuccess, which writes "" to both when the box is unticked.
        checkBoxLoginClima.isChecked = Pref.getString("PASS_FORECAST") != null && Pref.getString("PASS_FORECAST") != "" &&
                Pref.getString("LOGIN_FORECAST") != null && Pref.getString("LOGIN_FORECAST") != ""

        buttonEnter.setOnClickListener {
            doLogin()
        }
    }

    /**
     * Checks run in order and the first failure shows its toast and stops. With both fields empty,
     * only the user message appears. The dialog is shown and the request sent only when every
     * check passes.
     */
    fun doLogin() {
        when {
            editTextUser.text.toString() == "" -> Toast.makeText(this, getString(R.string.informe_usuario), Toast.LENGTH_LONG).show()
            editTextPass.text.toString() == "" -> Toast.makeText(this, getString(R.string.informe_senha), Toast.LENGTH_LONG).show()
            !AndroidUtils.isNetworkAvailable() -> Toast.makeText(this, getString(R.string.conexao_internet), Toast.LENGTH_LONG).show()
            else -> {
                // Not cancelable, so the dialog stays up until loginSuccess or toastError
                // dismisses it.
                progressLoading = indeterminateProgressDialog(R.string.aguarde).apply {
                    setCancelable(false)
                    show()
                }
                presenter.getStations(editTextUser.text.toString(), editTextPass.text.toString())
            }
        }
    }

    /**
     * The checkbox state is read when the response arrives, not when the button was pressed.
     */
    override fun loginSuccess(stations: List<StationVO>) {
        progressLoading?.dismiss()
        val username = editTextUser.text.toString()
        val pass = editTextPass.text.toString()
        if (checkBoxLoginClima.isChecked) {
            Pref.setString("LOGIN_FORECAST", username)
            Pref.setString("PASS_FORECAST", pass)
        } else {
            Pref.setString("LOGIN_FORECAST", "")
            Pref.setString("PASS_FORECAST", "")
        }
        val params = Bundle()
        params.putString("username", username)
        params.putString("password", pass)
        params.putSerializable("stations", stations as Serializable)
        // These keys must match what StationsActivity reads. It casts "stations" back to
        // List<StationVO> from the serializable extra.
        startActivity<StationsActivity>(
                "username" to username,
                "password" to pass,
                "stations" to stations)
    }

    /**
     * The dialog is dismissed only if it is showing, but the toast appears in every case,
     * including errors that arrive when no dialog was opened.
     */
    override fun toastError(string: String) {
        if (progressLoading?.isShowing == true) {
            progressLoading?.dismiss()
        }
        toast(string)
    }

    override fun getImageSuccess(url: String, title: String) {
        throw Exception(getString(R.string.error_unknown))
    }

}
