/*
 * Offers two forecast types for one station, reusing the station list layout. Tapping a row starts
 * a request through presenter.getUrlClima with the credentials and station name from the extras.
 * On success the returned URL opens in WebViewActivity; on failure a toast is shown. The progress
 * dialog opened on tap is closed by whichever callback answers.
 */
package br.com.lanvevo.adamainternational.features.weather.view

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.ArrayAdapter

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.features.weather.model.interactor.WeatherInteractor
import br.com.lanvevo.adamainternational.features.weather.model.service.StationVO
import br.com.lanvevo.adamainternational.features.weather.presenter.AdamaClimaPresenter
import br.lanvevo.livecom.activity.WebViewActivity

import kotlinx.android.synthetic.main.activity_stations.*

import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity

class StationsPrevisionsActivity : BaseActivity(), AdamaClimaPresenter.AdamaClimaPresenterCallback {

    /**
     * Replaced on each tap and dismissed by getImageSuccess or toastError.
     */
    var progressLoading: ProgressDialog? = null

    override fun onDetach() {
    }

    private val presenter = AdamaClimaPresenter(this, this, WeatherInteractor(), this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stations)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        title = getString(R.string.adama_clima)

        // Row order matters: the click handler maps index 0 to "meteogram_agro" and any other
        // index to "pictoprint".
        val listString = arrayOf(getString(R.string.previsao_agro), getString(R.string.previsao_geral_clima))

        val adapter = ArrayAdapter(this, R.layout.estacoes_row, R.id.estacaoNome, listString)
        listViewStations.adapter = adapter

        // Passed along by StationsActivity. These are null if the activity is started without the
        // extras.
        val stationName = intent.getStringExtra("stationName")
        val username = intent.getStringExtra("username")
        val password = intent.getStringExtra("password")

        listViewStations.setOnItemClickListener { _, _, i, _ ->
            val option = if (i == 0) {
                this.trackScreenGA(getString(R.string.ga_screenName_previsao_agrp))
                "meteogram_agro"
            } else {
                this.trackScreenGA(getString(R.string.ga_screenName_previsao_geral_clima))
                "pictoprint"
            }
            progressLoading = indeterminateProgressDialog(R.string.aguarde).apply {
                setCancelable(false)
                show()
            }
            // The row label is passed as the title and comes back in getImageSuccess as the web
            // view's title.
            presenter.getUrlClima(username, password, stationName, option, listString[i])
        }
    }

    /**
     * Dismisses the dialog before opening the web view, so the dialog is not left over this
     * screen.
     */
    override fun getImageSuccess(url: String, title: String) {
        progressLoading?.dismiss()
        startActivity<WebViewActivity>("url" to url, "title" to title)
    }

    /**
     * The dialog is dismissed only if it is showing, and the error text is toasted either way.
     */
    override fun toastError(string: String) {
        if (progressLoading?.isShowing == true) {
            progressLoading?.dismiss()
        }
        toast(string)
    }

    override fun loginSuccess(stations: List<StationVO>) {
        throw Exception(getString(R.string.error_unknown))
    }
}
