/*
 * Shows targets in a two-column grid that can be switched between a list ordered by common name
 * and one ordered by scientific name. The two lists arrive through loadAdapter, which stores them
 * and simulates a tap on the common-name toggle. Each toggle's click handler marks itself active,
 * logs a screen name and installs a new TargetListAdapter over its list. The span lookup reads the
 * same activated flag to choose which list to index, so the flag and the shown adapter must stay
 * in step. Tapping a Target opens CultureActivity with it as the "target" extra, and
 * reloadFragment asks the presenter to start over.
 */
package br.com.lanvevo.adamainternational.features.listTarget.view

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.database.Target
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.common.view.activitys.CultureActivity
import br.com.lanvevo.adamainternational.common.view.fragments.BaseFragment
import br.com.lanvevo.adamainternational.features.listTarget.model.interactor.TargetListInteractor
import br.com.lanvevo.adamainternational.features.listTarget.presenter.TargetListPresenter
import br.com.lanvevo.adamainternational.features.listTarget.view.adapter.TargetListAdapter

import kotlinx.android.synthetic.main.fragment_target_list.view.*

import org.jetbrains.anko.intentFor

class TargetListFragment : BaseFragment(), TargetListPresenter.TargetListFragmentViewCallback {

    override val title: Int
        get() = R.string.targets_list

    override val tabImageSelected: Int
        get() = R.drawable.ic_action_targets_selected

    override val tabImageUnselected: Int
        get() = R.drawable.ic_action_targets
    
    /**
     * Built on first use, so in this code the presenter is created only when reloadFragment first
     * touches it.
     */
    private val presenter: TargetListPresenter by lazy {
        TargetListPresenter(
            this,
            TargetListInteractor()
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_target_list, container, false)
    }

    /**
     * These are mixed lists: Target items become single grid cells, and any other element is laid
     * out as a full-width row. Both stay null until loadAdapter runs.
     */
    var listCommomName: List<Any>? = null
    var listScientificName: List<Any>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Common name is the default mode, and the span lookup depends on this flag to know which
        // list the adapter currently holds.
        requireView().commonName.isActivated = true

        requireView().scientificName.setOnClickListener {
            (activity as BaseActivity).trackScreenGA(getString(R.string.ga_screenName_MenuAZcientifico))

            requireView().scientificName.isActivated = true
            requireView().commonName.isActivated = false

            requireView().recycler.adapter = TargetListAdapter(context, listScientificName, onItemClicked)
        }

        requireView().commonName.setOnClickListener {
            (activity as BaseActivity).trackScreenGA(getString(R.string.ga_screenName_MenuAZpopular))

            requireView().scientificName.isActivated = false
            requireView().commonName.isActivated = true

            requireView().recycler.adapter = TargetListAdapter(context, listCommomName, onItemClicked)
        }

        val gridLayoutManager = GridLayoutManager(activity, 2)
        gridLayoutManager.spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Picks the list that matches the active toggle. If that list is still null, the
                // item is null and the row spans both columns. With 2 spans, two Targets share a
                // row, while a non-Target takes the whole row.
                val item = if (requireView().commonName.isActivated) {
                    listCommomName?.get(position)
                } else {
                    listScientificName?.get(position)
                }

                // Targets take one column, anything else (e.g. section headers) spans the full row
                return when (item) {
                    is Target -> 1
                    else -> 2
                }
            }
        }
        requireView().recycler.layoutManager = gridLayoutManager
    }
    
    val onItemClicked: (Target) -> Unit = {
        startActivity(activity?.intentFor<CultureActivity>("target" to it))
    }

    override fun loadAdapter(listCommomName: List<Any>?, listScientificName: List<Any>?) {
        this.listCommomName = listCommomName
        this.listScientificName = listScientificName
        // Goes through the common-name click handler, so the toggle state, the tracking call and
        // the adapter are set by the same code as a user tap. Any earlier scientific-name choice
        // is reset.
        requireView().commonName.performClick()
    }

    override fun loadAdapterCulture(list: List<Target>) {

    }

    override fun reloadFragment() {
        presenter.init()
    }
}
