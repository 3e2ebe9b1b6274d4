/*
 * Shows a screen with one switch for the mural notification setting, loading its current value
 * through the presenter at start and sending each click to the presenter to be saved. The
 * presenter answers through the view callback methods, which show or hide the progress view, set
 * the switch, or undo a change that failed.
 */
package br.com.lanvevo.adamainternational.features.more.optionNotification

import android.os.Bundle
import android.widget.Toast
import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.lanvevo.livecom.domain.Configuration
import br.lanvevo.utils.NetworkUtils
import kotlinx.android.synthetic.main.activity_notification.*

class NotificationActivity : BaseActivity(), NotificationPresenter.NotificationViewCallback {

    // Created lazily on first use, with this activity passed both as the view callback and as the
    // lifecycle owner for the presenter's subscriptions.
    private val presenter: NotificationPresenter by lazy {
        NotificationPresenter(this, callback = this, interactor = NotificationInteractor(), lifecycleOwner = this)
    }

    // State requested by the last switch click, restored to its opposite if the update fails.
    private var pendingSwitchState: Boolean? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)

        setupToolbar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(R.string.titulo_notificacoes))

        switchNotificacoes.setOnClickListener { onClickSwitch() }
        // Without a network the initial load is skipped, so the switch keeps whatever state the
        // layout gives it.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            toast(R.string.error_network)
        } else {
            presenter.getUserConfiguration()
        }

    }

    private fun onClickSwitch(){
        // By the time the click listener runs, the switch has already toggled, so isChecked is the
        // newly requested value; for example, turning it on records true, and a failed update sets
        // it back to false.
        pendingSwitchState = switchNotificacoes.isChecked
        presenter.updateUserConfiguration(switchNotificacoes.isChecked)
    }

    //region NotificationViewCallback
    override fun showLoading() {
        showView(com.adama.fieldsolve.R.id.progress)
    }

    override fun goneLoading() {
        goneView(com.adama.fieldsolve.R.id.progress)
    }

    override fun onDetach() {

    }

    override fun setUserConfiguration(configuration: Configuration) {
        switchNotificacoes.setChecked(configuration.muralNotifications)
    }

    // Errors hide the progress view, show msg and undo a switch change that was not saved.
    override fun showError(msg: String) {
        goneLoading()
        pendingSwitchState?.let { switchNotificacoes.setChecked(!it) }
        pendingSwitchState = null
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    //endregion

}
