/*
 * Shows a guide text and image above the nine-row Davis scale list from DavisScaleAdapter. When
 * the user taps a row, it returns the chosen infestation band and the report's target id to the
 * calling activity with RESULT_OK, then closes.
 */
package br.com.lanvevo.adamainternational.features.map.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.TextView
import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.features.map.model.ReportVO

class DavisScaleActivity : BaseActivity() {
    override fun onDetach() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_davis_scale)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        supportActionBar?.title = getString(R.string.selecione_nivel_infestacao)

        // The caller must put a ReportVO under "report". The cast throws when that extra is
        // missing or of another type, and its target id is only read when a row is tapped.
        val repvo = intent.getSerializableExtra("report") as ReportVO

        findViewById<TextView>(R.id.textoGuia).setText(R.string.texto_guia_davis)
        findViewById<ImageView>(R.id.imagemGuia).setImageResource(R.drawable.icn_praga)

        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.recycler).adapter = DavisScaleAdapter(this) { nivel ->
            val data = Intent()
            // The adapter sends code 1 for rows 0–2, 2 for rows 3–5 and 3 for rows 6–8, so LEVEL
            // is 0, 1 or 2. For example, tapping the fifth row gives code 2 and LEVEL 1.
            data.putExtra("LEVEL", nivel.code - 1)
            data.putExtra("targetId", repvo.target.id)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }
}
