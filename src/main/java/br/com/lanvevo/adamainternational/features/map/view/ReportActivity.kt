/*
 * Shows report options delivered by the presenter through loadItens. Tapping the option with id 1,
 * 2 or 3 opens ReportarErvaPragaActivity for a result, forwarding the caller's extras with
 * REPORT_TYPE set to that id. onActivityResult passes a RESULT_OK and its data up to the caller
 * and then finishes. RESULT_CLOSE_ALL only finishes.
 */
package br.com.lanvevo.adamainternational.features.map.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.features.map.model.OptionVO
import br.com.lanvevo.adamainternational.features.map.model.ReportInteractor
import br.com.lanvevo.adamainternational.features.map.presenter.ReportPresenter
import kotlinx.android.synthetic.main.activity_report.*

class ReportActivity : BaseActivity(), ReportPresenter.ReportViewCallback {

    private val presenter by lazy {
        ReportPresenter(this, this.context, ReportInteractor(), this)
    }

    // Request code for the report screen; onActivityResult does not check it, so every result is
    // handled the same way.
    val FROM_REPORT = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)

        toolbar.let {
            setupToolbar(it)

            supportActionBar?.setTitle(getString(R.string.tipo_alvo_toolbar))
            supportActionBar?.setHomeButtonEnabled(true)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // The layout manager is set before presenter.init so the adapter that loadItens installs
        // can lay out at once.
        recyclerView.layoutManager = LinearLayoutManager(this)
        presenter.init()
    }

    // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
    override fun onActionBarHomePressed() {
        finish()
    }

    override fun onDetach() {

    }

    override fun loadItens(list: List<OptionVO>) {

        recyclerView.adapter = ButtonsReportAdapter(list, object : ButtonsReportAdapter.CallbackClick {
            override fun onClick(opcao: OptionVO) {

                // The tap is tracked before dispatch, so option ids that open nothing are counted
                // too.
                trackScreenGA(getString(R.string.ga_screenName_reportar_alvo))

                // The id becomes REPORT_TYPE unchanged, so option 2 starts the screen with
                // REPORT_TYPE 2; ids outside 1 to 3 do nothing.
                when (opcao.id) {
                    1 -> {
                        // extras is null when this screen was started without any, so an empty
                        // Bundle is used instead.
                        val bundle = if (this@ReportActivity.intent.extras != null) {
                            this@ReportActivity.intent.extras
                        } else {
                            Bundle()
                        }
                        bundle.putInt("REPORT_TYPE", 1)
                        this@ReportActivity.showForResult(ReportarErvaPragaActivity::class.java, bundle, FROM_REPORT)
                    }
                    2 -> {
                        val bundle = if (this@ReportActivity.intent.extras != null) {
                            this@ReportActivity.intent.extras
                        } else {
                            Bundle()
                        }
                        bundle.putInt("REPORT_TYPE", 2)
                        this@ReportActivity.showForResult(ReportarErvaPragaActivity::class.java, bundle, FROM_REPORT)
                    }
                    3 -> {
                        val bundle = if (this@ReportActivity.intent.extras != null) {
                            this@ReportActivity.intent.extras
                        } else {
                            Bundle()
                        }
                        bundle.putInt("REPORT_TYPE", 3)
                        this@ReportActivity.showForResult(ReportarErvaPragaActivity::class.java, bundle, FROM_REPORT)
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (Activity.RESULT_OK == resultCode) {
            setResult(Activity.RESULT_OK, data)
            finish()
        } else if (resultCode == RESULT_CLOSE_ALL) {
            // No result is set here, so this screen's caller receives RESULT_CANCELED rather than
            // RESULT_CLOSE_ALL.
            finish()
        }
    }

}
