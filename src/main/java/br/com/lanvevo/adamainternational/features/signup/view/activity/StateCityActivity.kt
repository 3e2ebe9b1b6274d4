/*
 * Lets the user pick a state or a city from a list and returns the choice to the calling screen as
 * an activity result. The "typeOfLocation" extra chooses the mode: for "city" a state id is read
 * from the extras and the presenter loads that state's cities, and for "state" it loads all
 * states. The presenter calls back loadStateList or loadCitiesList, which keep the full list and
 * show it. Each edit in the search field filters that kept list and swaps in a fresh adapter.
 * Tapping a row puts the item in the result intent and finishes.
 */
package br.com.lanvevo.adamainternational.features.signup.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.features.signup.model.interactor.StateCityInteractor
import br.com.lanvevo.adamainternational.features.signup.model.service.City
import br.com.lanvevo.adamainternational.features.signup.model.service.State
import br.com.lanvevo.adamainternational.features.signup.presenter.StateCityPresenter
import br.com.lanvevo.adamainternational.features.signup.view.adapter.StateCityAdapter
import br.lanvevo.utils.NetworkUtils
import kotlinx.android.synthetic.main.activity_state_city.*

import java.text.Normalizer
import java.util.regex.Pattern

class StateCityActivity : BaseActivity(), StateCityPresenter.StateCityViewCallback {
    /**
     * Built lazily on first use, which is in onCreate after the layout is set.
     */
    private val presenter: StateCityPresenter by lazy { StateCityPresenter(this, this, StateCityInteractor()) }

    override fun onDetach() {
    }
    /**
     * Set in onCreate and read again by the text watcher; a value other than "city" or "state"
     * loads nothing and attaches no watcher.
     */
    lateinit var type:String
    /**
     * Full, unfiltered lists set only by the presenter callbacks, so every search filters the
     * whole set rather than the rows shown. They stay empty until loading returns, so typing
     * earlier shows an empty list.
     */
    var cities: MutableList<City> =  mutableListOf()
    var states: MutableList<State> =  mutableListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_state_city)
        val args = intent.extras
        type = args.getString("typeOfLocation")

        recyclerView.layoutManager = LinearLayoutManager(this)
        if (type.equals("city")) {
            var state: Long = args.getLong("state", -50L)

            //TODO: corrigir esse hardcoded

            if (state == -50L) {
                // The -50 default marks that no Long was found; if the caller stored the id as an
                // Int, getLong returns -50 and getInt is tried. Example: an Int extra 7 gives
                // getLong -50, then getInt 7, so 7L is loaded.
                state = args.getInt("state", -50).toLong()
            }

            presenter.loadCities(state)
            tSearch.addTextChangedListener(onTextChanged())
            setTitle(getString(R.string.city_title))
        }
        if (type.equals("state")) {

            presenter.loadStates()
            tSearch.addTextChangedListener(onTextChanged())
            setTitle(getString(R.string.state_title))
        }
        setupToolbar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Only warns; the load was already requested above.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            toast(R.string.error_network)
        }

    }

    override fun loadStateList(stateWS: MutableList<State>) {
        states = stateWS
        // The adapter takes cities and states as separate arguments, with null for the unused one,
        // and only the state click acts in this mode.
        recyclerView.adapter = StateCityAdapter(this, null, stateWS, object : StateCityAdapter.Callback {
            override fun onClickEstado(state: State) {

                val returnIntent = Intent().apply {
                    putExtra("state", state)
                }
                // The caller receives the chosen State under the "state" key in its result
                // handler.
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }

            override fun onClickCidade(city: City?) {
            }

        })
    }

    /**
     * Unlike loadStateList it leaves states unchanged, so the next search still starts from the
     * full list.
     */
    fun loadFilteredStateList(stateWS: MutableList<State>) {
        recyclerView.adapter = StateCityAdapter(this, null, stateWS, object : StateCityAdapter.Callback {
            override fun onClickEstado(state: State) {

                val returnIntent = Intent().apply {
                    putExtra("state", state)
                }
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }

            override fun onClickCidade(city: City?) {
            }

        })
        recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun loadCitiesList(cityWS: MutableList<City>) {
        cities = cityWS
        // Same pattern as loadStateList, with the city list and only the city click acting.
        recyclerView.adapter = StateCityAdapter(this, cityWS, null, object : StateCityAdapter.Callback {
            override fun onClickEstado(state: State) {

            }

            override fun onClickCidade(city: City?) {
                val returnIntent = Intent().apply {
                    // The adapter may pass a null city, which is returned as a null extra.
                    putExtra("city", city)
                }
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }

        })
    }
    /**
     * Leaves cities unchanged so later searches still see every city.
     */
    fun loadFilteredCitiesList(cityWS: MutableList<City>) {

        recyclerView.adapter = StateCityAdapter(this, cityWS, null, object : StateCityAdapter.Callback {
            override fun onClickEstado(state: State) {

            }

            override fun onClickCidade(city: City?) {
                val returnIntent = Intent().apply {
                    putExtra("city", city)
                }
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }

        })
        recyclerView.adapter?.notifyDataSetChanged()
    }
    /**
     * NFD splits an accented letter into base plus combining mark, which the regex then removes,
     * e.g. "São Paulo" becomes "Sao Paulo".
     */
    fun deAccent(str: String): String {
        val nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD)

        // strips the combining marks left over by the NFD decomposition
        val pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")





        return pattern.matcher(nfdNormalizedString).replaceAll("")

    }
    fun onTextChanged(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            /**
             * Rebuilds the filtered list from scratch on every edit, comparing accent-stripped,
             * upper-cased text, so "sao" matches "São Paulo"; an empty query matches every item
             * because contains("") is true.
             */
            override fun afterTextChanged(s: Editable) {
                if (type.equals("city")) {
                    val filterdNames = mutableListOf<City>()
                    //looping through existing elements
                    var ss = deAccent(s.toString())
                    for (c in cities!!) {
                        //if the existing elements contains the search input
                        if (deAccent(c.nome!!).toUpperCase().contains(ss.toUpperCase())) {
                            //adding the element to filtered list
                            filterdNames.add(c)
                        }
                    }

                    //showing the filtered list
                    loadFilteredCitiesList(filterdNames)
                }
                if (type.equals("state")) {
                    val filterdStates = mutableListOf<State>()
                    //looping through existing elements
                    var ss= deAccent(s.toString())
                    // The loop variable shadows the Editable s, which is safe only because the
                    // query was already copied into ss.
                    for (s in states!!) {
                        //if the existing elements contains the search input
                        if (deAccent(s.nome!!).toUpperCase().contains(ss.toUpperCase())) {
                            //adding the element to filtered list
                            filterdStates.add(s)
                        }
                    }

                    //showing the filtered list
                    loadFilteredStateList(filterdStates)
                }
            }
        }
    }
}
