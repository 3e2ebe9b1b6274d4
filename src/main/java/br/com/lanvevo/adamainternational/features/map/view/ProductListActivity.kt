/*
 * Shows a list of products from the presenter and returns the one the user picks to the calling
 * screen. Tapping a product finishes with RESULT_OK and a bundle holding the caller's extras plus
 * the product under "produto". The close button ends the flow with RESULT_CLOSE_ALL or
 * RESULT_CLOSE_FLOW, chosen by the close_all extra. onActivityResult passes OK and close-all
 * results from a child screen up the chain.
 */
package br.com.lanvevo.adamainternational.features.map.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.features.map.model.GenericAdapters
import br.com.lanvevo.adamainternational.features.map.model.GenericListInteractor
import br.com.lanvevo.adamainternational.features.map.presenter.GenericListPresenter
import kotlinx.android.synthetic.main.activity_product_list.*

class ProductListActivity : BaseActivity(), GenericListPresenter.FilterViewCallback {

    // lazy defers construction until first use in onCreate, when the activity and its context
    // exist.
    private val presenter by lazy {
        GenericListPresenter(this, this.context, GenericListInteractor(), this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_list)

        toolbarReport.let {
            setupToolbar(it)
            title = getString(R.string.ingrediente_ativo)

            supportActionBar?.setDisplayHomeAsUpEnabled(true)

            btnClose.setOnClickListener {
                // When the close_all extra is missing it defaults to false, so the result is
                // RESULT_CLOSE_FLOW.
                if (intent.getBooleanExtra(close_all, false)) {
                    setResult(RESULT_CLOSE_ALL)
                } else {
                    setResult(RESULT_CLOSE_FLOW)
                }

                finish()
            }
        }

        recycler.layoutManager = LinearLayoutManager(this)

        imagemGuia.setImageResource(R.drawable.icn_produtos)
        textoGuia.setText(R.string.texto_guia_produtos)

        presenter
            .getProducts { list ->
            this.recycler.adapter = GenericAdapters.ProductsAdapter(this, list) {

                val data = Intent()
                // extras is null when the starting intent carried none; a fresh Bundle keeps
                // putSerializable from failing.
                val bundle: Bundle = if (this.intent.extras != null) {
                    this.intent.extras
                } else {
                    Bundle()
                }

                bundle.putSerializable("produto", it)

                // Either branch returns RESULT_OK with the same bundle and then finishes.
                if (this.intent.getBooleanExtra(fluxo_completo, false)) {
                    setResult(Activity.RESULT_OK, Intent().apply { putExtras(bundle) })
                    finish()
                } else {
                    data.putExtras(bundle)
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // RESULT_OK is passed up with the child's data, RESULT_CLOSE_ALL is passed up without
        // data, and any other code leaves this screen open.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        } else if (resultCode == RESULT_CLOSE_ALL) {
            setResult(RESULT_CLOSE_ALL)
            finish()
        }
    }

    override fun onDetach() {
    }

    // Marks the result as RESULT_CANCELED so the caller can tell a back press from a choice.
    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
