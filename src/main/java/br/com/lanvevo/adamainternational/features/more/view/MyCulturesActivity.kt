/*
 * Lets the user pick cultures of interest from a checklist and save them. The checklist is loaded
 * through MainPresenter, and cultures already in the current user's culturasInteresse start
 * checked. Saving sends the checked cultures through AlterUserPresenter and then starts a database
 * update through MainPresenter. That update reports back through showLoading,
 * showProgressDownloadImage, updatePercentDownloadImage, showSucess and showError. The save
 * handler pairs each checkbox row in cultureLayout with listTotal by index, so the layout must
 * hold only the rows showCultures adds, in list order.
 */
package br.com.lanvevo.adamainternational.features.more.view

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.exception.NoUserException
import br.com.lanvevo.adamainternational.common.model.interactor.MainInteractor
import br.com.lanvevo.adamainternational.common.model.service.UserService
import br.com.lanvevo.adamainternational.common.presenter.MainPresenter
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.features.dashboard.model.domain.DashboardItem
import br.com.lanvevo.adamainternational.features.more.model.AlterUserInteractor
import br.com.lanvevo.adamainternational.features.more.model.domain.CultureVO
import br.com.lanvevo.adamainternational.features.more.presenter.AlterUserPresenter
import br.lanvevo.exception.DomainException
import br.lanvevo.utils.NetworkUtils
import br.lanvevo.utils.Pref

import com.bumptech.glide.Glide

import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog

class MyCulturesActivity : BaseActivity(), AlterUserPresenter.AlterUserViewCallback, MainPresenter.MainActivityViewCallback {

    /**
     * Built lazily, so it is first created when the user confirms a save.
     */
    private val presenter: AlterUserPresenter by lazy {
        AlterUserPresenter(this, this,
                AlterUserInteractor()
        )
    }

    /**
     * Created by showProgressDownloadImage, fed by updatePercentDownloadImage, and dismissed by
     * showError or showSucess only while it is showing.
     */
    private var progressDownloadImage: ProgressDialog? = null
    private var progressLoading: ProgressDialog? = null

    private val mainPresenter:  MainPresenter by lazy {
        MainPresenter(this, this,
                MainInteractor(),
                this
        )
    }

    /**
     * Null until culturesLoaded runs. Item i is the culture shown in child i of cultureLayout, and
     * the save handler relies on that.
     */
    var listTotal : List<DashboardItem>? = null

    override fun toastError(str: String) {
        toast(str)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_cultures)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)

        title = getString(R.string.culturas_interesse)

        val ab = supportActionBar
        if(ab!= null){
            ab.setDisplayHomeAsUpEnabled(true)
        }

        // The rows are built only when this callback delivers the list, so the checklist stays
        // empty until loading completes.
        mainPresenter.loadCultures { culturesLoaded(it) }

        findViewById<FrameLayout>(R.id.btnSave).setOnClickListener {
            // Network is checked before the confirmation dialog. Without it, only a toast is shown
            // and nothing is saved.
            if (NetworkUtils.isNetworkAvailable(context)) {

                alert(R.string.salvar_alteracoes_msg) {
                    title = getString(R.string.salvar_alteracoes)

                    positiveButton(R.string.salvar) {
                        val listaCultures = mutableListOf<CultureVO>()

                        // Collect the cultures whose checkbox is checked, matching rows to listTotal by position
                        for (i in 0 until findViewById<LinearLayout>(R.id.cultureLayout).childCount) {
                            val checkBox = findViewById<LinearLayout>(R.id.cultureLayout).getChildAt(i).findViewById<CheckBox>(R.id.tCheckbox)
                            if (checkBox.isChecked) {
                                listTotal!![i].let {
                                    listaCultures.add(CultureVO(it.id.toLong(), it.name))
                                }
                            }
                        }
                        // With nothing checked, neither the save nor the database update is
                        // started.
                        if(listaCultures.isNotEmpty()) {
                            presenter.saveItens(listaCultures, UserService.user)

                            // Called right after saveItens without waiting for success(). The two
                            // requests are issued back to back, and this one drives the loading,
                            // progress and result dialogs.
                            mainPresenter.updateDatabase(true, getString(R.string.database_import_date))
                        } else {
                            toast(R.string.select_culture)
                        }

                    }

                    negativeButton(R.string.cancelar) {

                    }
                }.show()
            } else {
                toast(R.string.error_network)
            }
        }

        if(!NetworkUtils.isNetworkAvailable(context)){
            toast(R.string.error_network)
        }
    }

    override fun onResume() {
        super.onResume()
        trackScreenGA(getString(R.string.ga_screenName_culturas_interesse))
    }

    /**
     * Keeps the list for the save handler before drawing it, so rows and listTotal share the same
     * order.
     */
    fun culturesLoaded(list : List<DashboardItem>){
        listTotal = list

        showCultures(listTotal!!)
    }

    fun showCultures(list : List<DashboardItem>){
        // An empty list adds no rows, so a later save finds no checked boxes.
        if (list.isNotEmpty()) {

            val inflater = LayoutInflater.from(this)

            for (cultura in list) {
                val linearLayout = inflater.inflate(R.layout.culture_sign_up_item, findViewById<LinearLayout>(R.id.cultureLayout), false)

                val nome = linearLayout.findViewById<TextView>(R.id.tName)

                nome.text = cultura.name

                // A nonzero icon is used as a drawable resource. Otherwise a non-null, non-empty
                // fileImage is loaded with Glide. If neither applies, the ImageView is left as
                // inflated.
                if(cultura.icon != 0){
                    linearLayout.findViewById<ImageView>(R.id.imgCultura).setImageResource(cultura.icon)
                } else if(cultura.fileImage != null && cultura.fileImage != ""){
                    Glide.with(context).load(cultura.fileImage).into(linearLayout.findViewById<ImageView>(R.id.imgCultura))
                }

                findViewById<LinearLayout>(R.id.cultureLayout).addView(linearLayout)

                val box = linearLayout.findViewById<CheckBox>(R.id.tCheckbox)

                // For example, if the user's culturasInteresse hold idCultura 3 and 7, only the
                // rows for items with id 7 and 3 start checked.
                if(checkUser(cultura.id)){
                    box.isChecked = true
                } else {
                    box.isChecked = false
                }
            }
        }
    }

    /**
     * Scans the current user's cultures linearly for a matching idCultura. It returns false when
     * there is no user.
     */
    fun checkUser(id : Int): Boolean{
        val user = UserService.user
        if(user != null) {
            for (cultura in user.culturasInteresse) {
                if (cultura.idCultura == id) {
                    return true
                }
            }
            return false
        }
        return false
    }

    override fun showLoading() {
        // Not cancelable, so it stays until showError or showSucess dismisses it.
        progressLoading = indeterminateProgressDialog(R.string.sync_updating_database_message, R.string.sync_updating_database_title)
        progressLoading?.setCancelable(false)
        progressLoading?.show()
    }

    override fun showError(ex: Throwable) {
        progressLoading?.let {
            if (it.isShowing)
                it.dismiss()
        }
        progressDownloadImage?.let {
            if (it.isShowing)
                it.dismiss()
        }
        // For a NoUserException, an alert appears only if it is also a DomainException. Otherwise
        // only the progress dialogs are dismissed.
        if (ex !is NoUserException) {
            // Retrying only reruns updateDatabase with the same arguments. The culture save is not
            // repeated.
            alert {
                title = getString(R.string.ocorreu_um_erro_baixar_dados)
                message = getString(R.string.verifique_conexacao)

                positiveButton(R.string.tentar_novamente) {

                    mainPresenter.updateDatabase(true, getString(R.string.database_import_date))
                }
            }.show()
        } else {
            (ex as? DomainException)?.let {
                alert {
                    title = getString(R.string.error_unknown)
                    message = it.message ?: getString(R.string.error_unknown)
                }.show()
            }
        }
    }

    /**
     * Both dialogs are closed before the success alert appears.
     */
    override fun showSucess(updateDate: String) {
        progressLoading?.let {
            if (it.isShowing)
                it.dismiss()
        }

        progressDownloadImage?.let {
            if(it.isShowing)
                it.dismiss()
        }

        alert {
            title = getString(R.string.sync_updating_database_sucess_title)
            message = getString(R.string.sync_updating_database_sucess)

            positiveButton(R.string.ok_exclamacao) {
                // Tapping OK returns RESULT_OK to the caller and closes the screen.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }.show()
        // The date is stored as soon as the alert is shown, before the user taps OK.
        Pref.setString("updateDate", updateDate)
    }

    override fun updatePercentDownloadImage(max: Int, progress: Int) {
        // Posting to runOnUiThread lets this be called from a background thread. Updates are
        // dropped if the dialog has not been created yet or is no longer showing.
        Log.d("download_image", progress.toString())

        runOnUiThread {
            progressDownloadImage?.let {
                if(it.isShowing) {
                    // The max is set on every call, so the bar scales to whatever total the caller
                    // reports.
                    it.max = max
                    it.progress = progress
                }
            }
        }
    }

    override fun showProgressDownloadImage() {
        // Runs on the UI thread because the callback may come from a background thread. A new
        // dialog replaces any earlier reference without dismissing the old one.
        runOnUiThread {
            progressDownloadImage = ProgressDialog(this@MyCulturesActivity)
            progressDownloadImage?.setCancelable(false)
            progressDownloadImage?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDownloadImage?.setTitle(R.string.atualizando_banco)
            progressDownloadImage?.progress = 0
            progressDownloadImage?.setMessage(getString(R.string.pode_levar_minutos))
            progressDownloadImage?.show()
        }
    }

    /**
     * These MainPresenter callbacks are empty and do nothing on this screen.
     */
    override fun showProgress() {

    }

    override fun goneProgress() {

    }

    override fun onDetach() {

    }

    override fun showTabs() {

    }

    override fun onClickTab(position: Int) {

    }

    override fun openSearch() {

    }

    /**
     * Confirms the culture save from AlterUserPresenter. It is separate from the database update's
     * success alert.
     */
    override fun success() {
        toast(R.string.dados_salvos_sucesso)
    }

    /**
     * Reports a failed culture save. The database update may still be running and report on its
     * own.
     */
    override fun error() {
        toast(R.string.ocorreu_um_erro)
    }
}
