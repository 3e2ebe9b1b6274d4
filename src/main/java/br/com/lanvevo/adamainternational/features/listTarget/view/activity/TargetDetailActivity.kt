/*
 * Shows one section of a target's details, chosen by the "detail_type" extra. Text sections copy
 * one field of the DetailTarget into txtDetail. The products section swaps the text view for a
 * RecyclerView listing text-only entries and Product objects. All inputs come from intent extras
 * and are read lazily on first use.
 */
package br.com.lanvevo.adamainternational.features.listTarget.view.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.database.DetailTarget
import br.com.lanvevo.adamainternational.common.model.domain.database.Product
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.features.listTarget.view.adapter.ProductsAdapter

class TargetDetailActivity : BaseActivity() {

    /**
     * Each lazy property reads the intent on first access, which happens during onCreate or later.
     */
    private val my_title: String? by lazy { intent.getStringExtra("detail_type_title") }
    private val detail: String? by lazy { intent.getStringExtra("detail_type") }
    private val detailTargets: DetailTarget by lazy { intent.getSerializableExtra("detail") as DetailTarget }
    /**
     * Both product extras may be absent, and then these are null rather than empty.
     */
    private val products: List<Product>? by lazy { (intent.extras.get("products") as List<Product>?) }
    private val productsText: List<String>? by lazy { (intent.extras.get("PRODUCTSTEXT") as List<String>?) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_target_detail)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        title = my_title

        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this@TargetDetailActivity)

        // The match is on the section label in Portuguese or English. A label with no matching
        // branch leaves txtDetail as the layout defines it.
        when (detail) {
            "Import\u00e2ncia",
            "Economic impact" -> {
                findViewById<TextView>(R.id.txtDetail).text = detailTargets.importance
            }
            "Ciclo de vida / Dissemina\u00e7\u00e3o",
            "Life cycle",
            "Ciclo de vida" -> {
                findViewById<TextView>(R.id.txtDetail).text = detailTargets.lifecycle
            }
            "N\u00edvel de Controle",
            "Management considerations" -> {
                findViewById<TextView>(R.id.txtDetail).text = detailTargets.levelControl
            }
            "Sintomas",
            "Symptoms" -> {
                findViewById<TextView>(R.id.txtDetail).text = detailTargets.symptoms
            }
            "Identifica\u00e7\u00e3o",
            "Identification" -> {
                findViewById<TextView>(R.id.txtDetail).text = detailTargets.identification
            }
            "Recommended product",
            "Produtos Indicados" -> {
                // The product message layout is shown unless the app is configured for Mex.
                if (!AppConfig.isMex()) {
                    findViewById<LinearLayout>(R.id.tMsgProduct).visibility = View.VISIBLE
                }

                // The fallback text appears only when both extras are missing. An empty list is
                // not null, so it still reaches showProducts and shows an empty list.
                if (products == null && productsText == null) {
                    findViewById<TextView>(R.id.txtDetail).text = getString(R.string.sem_produtos_cultura)
                } else {
                    showProducts()
                }
            }
        }
    }

    override fun onDetach() {}

    /**
     * Text entries are wrapped as Products that have only text set, and they come first. For
     * example, 2 texts and 3 products give 5 rows, with the texts at positions 0 and 1.
     */
    fun showProducts() {
        findViewById<RecyclerView>(R.id.recycler).visibility = View.VISIBLE
        // The scroll view and the detail text are hidden so that only the list takes their place.
        findViewById<ScrollView>(R.id.scroll).visibility = View.GONE
        findViewById<TextView>(R.id.txtDetail).visibility = View.GONE
        val list = mutableListOf<Product>()

        productsText?.forEach {
            val p = Product()
            p.text = it
            list.add(p)
        }

        products?.forEach {
            list.add(it)
        }

        findViewById<RecyclerView>(R.id.recycler).adapter = ProductsAdapter(this, list)
    }
}
