/*
 * Shows the cultures for the current flow and opens the next list screen for the one the user
 * taps, passing that screen's result back up the chain. onCreate sets the guide text from the
 * "type_target" extra and starts the presenter, and the cultures arrive through loadCultures from
 * the ListCultureViewCallback interface. A tap copies the incoming extras, adds the culture, and
 * chooses the next activity and request code from AppConfig and type_target. onActivityResult
 * forwards RESULT_OK data and the close-all code upward and finishes, so a whole chain of screens
 * can close together.
 */
package br.com.lanvevo.adamainternational.features.map.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.View

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.database.Culture
import br.com.lanvevo.adamainternational.common.model.service.AdamaService
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.features.map.model.ListCulturesInteractor
import br.com.lanvevo.adamainternational.features.map.presenter.ListCulturesPresenter
import br.lanvevo.utils.AlertUtils

import kotlinx.android.synthetic.main.activity_list_cultures.*

class ListCulturesActivity : BaseActivity(), ListCulturesPresenter.ListCultureViewCallback {

    private val presenter: ListCulturesPresenter by lazy {
        ListCulturesPresenter(this, context, ListCulturesInteractor(), this)
    }

    private val COD_TRIGO = 4
    // Read once in onCreate and checked again on every culture tap to choose the next screen; null
    // matches none of the named targets.
    private var type_target: String ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_list_cultures)

        val toolbar = findViewById(R.id.toolbarReport) as Toolbar
        setupToolbar(toolbar)
        title = getString(R.string.cultura)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        // 74 closes the whole chain of screens, 47 closes only this one
        btnClose.setOnClickListener {
            // The caller's close_all flag decides which code goes back, so the caller's
            // onActivityResult knows whether to keep closing screens.
            if (intent.getBooleanExtra(close_all, false)) {
                setResult(RESULT_CLOSE_ALL)
            } else {
                setResult(RESULT_CLOSE_FLOW)
            }
            finish()
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        imagemGuia.setImageResource(R.drawable.icn_cultura)

        type_target = intent.getStringExtra("type_target")
        if ("erva" == type_target) {
            textoGuia.setText(R.string.texto_guia_culturas_ervas)
        } else if ("praga" == type_target) {
            textoGuia.setText(R.string.texto_guia_culturas_pragas)
        } else {
            textoGuia.setText(R.string.texto_guia_culturas_doencas)
        }

        presenter.init()
    }

    override fun onDetach() {
    }

    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun loadCultures(list: List<Culture>) {

        if (!list.isEmpty()) {
            recyclerView.adapter = CulturesAdapter(list, object : CulturesAdapter.CallbackClick {
                override fun onClickCultura(vo: Culture) {
                    // Starts from the extras this screen received, so values from earlier screens
                    // such as type_target and close_all travel on to the next one along with
                    // "cultura" and "cultureType".
                    val b: Bundle = if (intent.extras != null) intent.extras else Bundle()
                    b.putSerializable("cultura", vo)
                    // vo.id!! throws if the tapped culture has no id.
                    b.putInt("cultureType", vo.id!!)

                    when {
                        // In the isBra branch, weeds always go to ListaErvasPragasActivity.
                        // Otherwise a culture for which hasTipoSemente is true opens
                        // GenericListActivity with type and request 4, and any other culture uses
                        // ListaErvasPragasActivity with request 2.
                        AppConfig.isBra() ->
                            if ("erva" == type_target) {
                                showForResult(ListaErvasPragasActivity::class.java, b, 2)
                            } else if (AdamaService.hasTipoSemente(vo.id!!)) {
                                b.putInt("type", 4)
                                showForResult(GenericListActivity::class.java, b, 4)
                            } else {
                                showForResult(ListaErvasPragasActivity::class.java, b, 2)
                            }
                        // Under isArg the type extra and the request code are equal: 10 for
                        // "praga" and "doenca", 9 for "erva"; any other type_target, including
                        // null, opens nothing.
                        AppConfig.isArg() ->
                            when (type_target) {
                                "praga" -> {
                                    b.putInt("type", 10)
                                    showForResult(GenericListActivity::class.java, b, 10)
                                }
                                "erva" -> {
                                    b.putInt("type", 9)
                                    showForResult(GenericListActivity::class.java, b, 9)
                                }
                                "doenca" -> {
                                    b.putInt("type", 10)
                                    showForResult(GenericListActivity::class.java, b, 10)
                                }
                            }
                        // isMex ignores type_target; a configuration matching none of the three
                        // shows an alert instead of navigating.
                        AppConfig.isMex() ->
                            showForResult(ListaErvasPragasActivity::class.java, b, 2)
                        else -> AlertUtils.alert(activity, "en desenvolvimento")
                    }
                }
            }, true)
        } else {
            // An empty list sets no adapter and only reveals the noValidCulture view.
            noValidCulture.visibility = View.VISIBLE
        }
    }

    // Only three codes are handled. RESULT_OK passes the child's data up unchanged,
    // RESULT_CLOSE_ALL is repeated so the parent closes too, and RESULT_CLOSE_FLOW finishes this
    // screen with no result set, which leaves Android's default RESULT_CANCELED. Any other code,
    // such as a cancelled child, keeps this screen open.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        } else if (resultCode == RESULT_CLOSE_ALL) {
            setResult(RESULT_CLOSE_ALL)
            finish()
        } else if (resultCode == RESULT_CLOSE_FLOW) {
            finish()
        }
    }
}
