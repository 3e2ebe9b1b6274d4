/*
 * Only shows the activity_reportar_doenca layout; it reads no extras and returns no result to its
 * caller.
 */
package br.com.lanvevo.adamainternational.features.map.view

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import br.com.lanvevo.adamainternational.R

class ReportarDoencaActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reportar_doenca)
    }
}
