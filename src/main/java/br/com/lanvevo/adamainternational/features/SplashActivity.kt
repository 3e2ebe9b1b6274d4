/*
 * Splash screen that makes sure the local database is ready before opening the app. When the
 * INITIAL_DATA flag is unset, it builds the database. Otherwise it asks the presenter to verify
 * the database and rebuilds it only if that check fails. Once the database is ready, startApp
 * opens the login or main screen and closes the splash.
 */
package br.com.lanvevo.adamainternational.features

import android.content.Intent
import android.os.Bundle

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.interactor.MainInteractor
import br.com.lanvevo.adamainternational.common.presenter.MainPresenter
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.common.view.activitys.MainActivity
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.features.login.view.LoginActivity
import br.lanvevo.utils.Pref

import org.jetbrains.anko.intentFor

class SplashActivity : BaseActivity() {

    private val presenter: MainPresenter by lazy { MainPresenter(this, null, MainInteractor(), this) }

    /**
     * Preference key set to true only after startDatabase reports completion, so an interrupted
     * first load is retried on the next launch.
     */
    val INITIAL_DATA = "INITIAL_DATA"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        if(Pref.getBoolean(INITIAL_DATA, false)) {
            presenter.verifyDatabase {
                // A false result means the stored data is not usable, so the database is built
                // again.
                if (!it) {
                    startBD()
                } else {
                    startApp()
                }
            }
        }else{
            startBD()
        }
    }

    private fun startBD(){
       presenter.startDatabase{
            Pref.setBoolean(INITIAL_DATA, true)
            startApp()
        }
    }

    fun startApp() {
        val param = Bundle()

        val intent: Intent

        // When hasLogin is true the login screen opens. Otherwise the main screen opens directly.
        when (AppConfig.hasLogin()) {
            true -> {
                intent = intentFor<LoginActivity>()
            }
            false -> {
                intent = intentFor<MainActivity>()
            }
        }

        // The bundle is empty, so the next screen receives no extras.
        intent.putExtras(param)
        startActivity(intent)
        // Finishing the splash keeps it off the back stack.
        finish()
    }

    override fun onDetach() {

    }
}
