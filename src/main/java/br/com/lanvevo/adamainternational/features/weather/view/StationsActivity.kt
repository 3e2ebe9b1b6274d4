/*
 * Shows the stations passed in the extras, each under its custom name, and opens
 * StationsPrevisionsActivity for the one tapped. The credentials received from the login screen
 * are forwarded along with the chosen station's names.
 */
package br.com.lanvevo.adamainternational.features.weather.view

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.ArrayAdapter

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.features.weather.model.service.StationVO

import kotlinx.android.synthetic.main.activity_stations.*

import org.jetbrains.anko.startActivity

class StationsActivity : BaseActivity() {

    override fun onDetach() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stations)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        title = getString(R.string.station_list)

        // Filled by LoginAdamaClimaActivity. The cast is unchecked, so a different element type
        // would only fail when an element is used.
        val stations = intent.extras.getSerializable("stations") as List<StationVO>

        // Stations with a null custom name are skipped in both lists, so row i always matches
        // shownStations[i]. For stations A("x"), B(null), C("y"), the rows are x and y, and
        // tapping row 1 opens C.
        val listStations = ArrayList<String>()
        val shownStations = ArrayList<StationVO>()
        stations.forEach {
            val station = it.custom
            if (station != null) {
                listStations.add(station)
                shownStations.add(it)
            }
        }
        val adapter = ArrayAdapter<String>(this, R.layout.estacoes_row, R.id.estacaoNome, listStations)
        listViewStations.adapter = adapter

        listViewStations.setOnItemClickListener { _, _, i, _ ->
            val username = intent.getStringExtra("username") ?: ""
            val password = intent.getStringExtra("password") ?: ""

            this.trackEventGA(getString(R.string.ga_event_category_adama_clima),
                    getString(R.string.ga_event_action_acesso_estacao),
                    label = username)

            // The original name is sent as stationName for the request, and the custom name as the
            // screen title, each "" if null.
            startActivity<StationsPrevisionsActivity>(
                    "stationName" to (shownStations[i].original ?: ""),
                    "username" to username,
                    "password" to password,
                    "title" to (shownStations[i].custom ?: "")
            )
        }
    }
}
