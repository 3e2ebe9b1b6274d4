/*
 * Lets the user pick weeds, pests or diseases from a list and returns the picks to the screen that
 * started it. onCreate reads the category, the culture id and any earlier picks from the intent,
 * then asks the presenter for the list. The presenter answers through one of two callbacks:
 * createList shows Target-based items in a two-column grid, and createListTrigo shows OptionVO
 * rows in one column. Grid picks are kept in selectedList through addToList and removeFromList,
 * while OptionVO picks live in each row's selected flag, and the confirm button sends back
 * whichever set is in use.
 */
package br.com.lanvevo.adamainternational.features.map.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.database.Target
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.features.map.model.ErvaPragaGridAdapter
import br.com.lanvevo.adamainternational.features.map.model.ErvaPragaListInteractor
import br.com.lanvevo.adamainternational.features.map.model.GenericAdapters
import br.com.lanvevo.adamainternational.features.map.model.OptionVO
import br.com.lanvevo.adamainternational.features.map.model.ReportVO
import br.com.lanvevo.adamainternational.features.map.presenter.ErvaPragaListPresenter

import kotlinx.android.synthetic.main.activity_erva_praga_list.*

import java.io.Serializable

class ErvaPragaListActivity : BaseActivity(), ErvaPragaListPresenter.CallbackFilteredList {

    /**
     * Running selection for grid mode: seeded from the "filteredList" extra and afterwards changed
     * only by the addToList and removeFromList callbacks.
     */
    private var selectedList = ArrayList<Target>()
    /**
     * OptionVO picks passed in by the caller; used once to pre-mark rows in createListTrigo and
     * not updated after that.
     */
    private var selectedListTrigo = ArrayList<OptionVO>()
    /**
     * Last lists delivered by the presenter, kept so earlier picks can be re-marked and, for
     * OptionVO mode, read back on confirm.
     */
    private var filteredList: List<ReportVO> = ArrayList()
    private var filteredListTrigo: List<OptionVO> = ArrayList()

    /**
     * Built on first use, the getListErvaPraga call in onCreate; this activity is passed both as
     * the view and as the CallbackFilteredList receiving results.
     */
    private val presenter: ErvaPragaListPresenter by lazy {
        ErvaPragaListPresenter(this, context, ErvaPragaListInteractor(), this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_erva_praga_list)

        val toolbar: Toolbar = findViewById(R.id.toolbar) as Toolbar
        setupToolbar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val type = intent.getIntExtra("type", 0)
        val cultureId = intent.getIntExtra("culture", 0)

        // Only one extra is read: when "filteredList" is present, "filteredListTrigo" is ignored.
        if (intent.getSerializableExtra("filteredList") != null) {
            selectedList = intent.getSerializableExtra("filteredList") as ArrayList<Target>
        } else if (intent.getSerializableExtra("filteredListTrigo") != null) {
            selectedListTrigo = intent.getSerializableExtra("filteredListTrigo") as ArrayList<OptionVO>
        }

        // 1: ervas, 2: pragas, 3: doenças
        when (type) {
            1 -> {
                title = getString(R.string.ervas)
            }
            2 -> {
                title = getString(R.string.pragas)
            }
            3 -> {
                title = getString(R.string.doencas)
            }
        }

        presenter.getListErvaPraga(type, cultureId, this)

        btnConfirmSelection.setOnClickListener { ConfirmSelection(type) }
    }

    /**
     * The mode is chosen by whether selectedList is empty, e.g. rows A, B, C with only B toggled
     * and no grid picks send back "filteredListTrigo" holding [B]; an empty grid selection
     * therefore also returns an OptionVO list, possibly empty.
     */
    private fun ConfirmSelection(type: Int) {
        val result = Intent()

        if(selectedList.isEmpty()){
            val tempList = ArrayList<OptionVO>()
            filteredListTrigo.forEach {
                if(it.selected){
                    tempList.add(it)
                }
            }
            result.putExtra("filteredListTrigo", tempList)
        }else {
            result.putExtra("filteredList", selectedList)
        }

        // A result is set only for types 1 to 3; any other type finishes without setResult.
        when (type) {
            1 -> {
                setResult(Activity.RESULT_OK, result)
            }
            2 -> {
                setResult(Activity.RESULT_OK, result)
            }
            3 -> {
                setResult(Activity.RESULT_OK, result)
            }
        }

        finish()
    }

    override fun onDetach() {
    }

    override fun addToList(target: Target) {
        selectedList.add(target)
    }

    override fun removeFromList(target: Target) {
        selectedList.remove(target)
    }

    override fun createList(list: List<ReportVO>) {
        recycler.layoutManager = GridLayoutManager(context, 2)
        filteredList = list

        // Each earlier pick is matched by id to the first ReportVO whose target has that id, and
        // that target is flagged so the adapter draws it as selected; ids with no match are
        // skipped.
        if (selectedList.size > 0) {
            for (t in selectedList) {
                val item = filteredList.firstOrNull { t.id == it.target.id }
                if (item != null) {
                    item.target?.selected = true
                }
            }
        }

        recycler.adapter = ErvaPragaGridAdapter(filteredList, this, this)
    }

    override fun createListTrigo(listTrigo: List<OptionVO>) {
        recycler.layoutManager = LinearLayoutManager(this)
        filteredListTrigo = listTrigo

        if (selectedListTrigo.size > 0) {
            for (t in selectedListTrigo) {
                // Same restore step for OptionVO rows, matched on the row's own id.
                val item = filteredListTrigo.firstOrNull { t.id == it.id }
                if (item != null) {
                    item.selected = true
                }
            }

        }

        // A tap flips the row's selected flag in place and redraws the whole list; no separate
        // list is kept, so ConfirmSelection reads these flags directly.
        val adapter = GenericAdapters.ComplexAdapter(activity, filteredListTrigo, false) { position ->
            val vo = filteredListTrigo[position]
            vo.selected = !vo.selected
            recycler.adapter?.notifyDataSetChanged()
        }

        recycler.adapter = adapter
    }
}
