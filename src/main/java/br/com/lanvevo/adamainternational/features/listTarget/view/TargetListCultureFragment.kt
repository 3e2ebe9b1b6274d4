/*
 * Shows the Targets of one culture in a two-column grid and filters them by common name from a
 * search action. Callers set type, subtype and cultureName before the view is created;
 * onCreateView then queries the presenter, which holds this fragment as its view callback and
 * answers through loadAdapterCulture. That callback keeps the full list in targets and displays
 * it. Each search text change, after a 250 ms pause, filters targets case-insensitively and shows
 * a new adapter. Tapping a target opens TargetActivity with the target and the culture name.
 */
package br.com.lanvevo.adamainternational.features.listTarget.view

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.database.Target
import br.com.lanvevo.adamainternational.common.view.activitys.TargetActivity
import br.com.lanvevo.adamainternational.common.view.fragments.BaseFragment
import br.com.lanvevo.adamainternational.features.listTarget.model.interactor.TargetListInteractor
import br.com.lanvevo.adamainternational.features.listTarget.presenter.TargetListPresenter
import br.com.lanvevo.adamainternational.features.sendFormTarget.view.SendFormTargetActivity
import br.lanvevo.utils.NetworkUtils

import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.toast

open class TargetListCultureFragment : BaseFragment(), TargetListPresenter.TargetListFragmentViewCallback {
    override fun loadAdapter(listCommomName: List<Any>?, listScientificName: List<Any>?) {

    }

    /**
     * Built on first use, which is the query in onCreateView when cultureName is set.
     */
    private val presenter: TargetListPresenter by lazy {
        TargetListPresenter(this, TargetListInteractor())
    }

    /**
     * These must be set before onCreateView, which reads them only once to build the query.
     */
    open var subtype = ""
    open var type = ""
    open var cultureName = ""
    /**
     * Unfiltered result of the last load; the search always filters from this, never from what is
     * currently shown.
     */
    var targets: List<Target> = mutableListOf()
    private var searchDisposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_target_list_culture, container, false).apply {

        val rv = findViewById<RecyclerView>(R.id.recyclerView)
        rv.layoutManager = GridLayoutManager(this@TargetListCultureFragment.context, 2)

        // With no culture name nothing is queried and the no-data text stays visible.
        if (cultureName.isNotEmpty()) {
            if (subtype.isNotEmpty()) {
                presenter.findTargetsByTypeSubtype(type, subtype, cultureName)
            } else {
                presenter.findTargetsByTypeSubtype(type, "", cultureName)
            }
            findViewById<TextView>(R.id.tNoData).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tNoData).visibility = View.VISIBLE
        }

        setHasOptionsMenu(true)

        findViewById<TextView>(R.id.btnNotFound).onClick {
            onClickBtnNotFound()
        }
    }


    /**
     * Opens the form only when the network is available, otherwise shows an error toast.
     */
    private fun onClickBtnNotFound() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            startActivity<SendFormTargetActivity>()
        } else {
            toast(R.string.error_network)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.search, menu)
        val searchManager = activity?.getSystemService(Context.SEARCH_SERVICE) as SearchManager

        val searchItem = menu.findItem(R.id.search)
        val searchView = searchItem.actionView as SearchView
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))

        // The menu can be created more than once; disposing first keeps a single subscription
        // filtering the list.
        searchDisposable?.dispose()
        searchDisposable = RxSearchView.queryTextChanges(searchView)
                .debounce(250, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // An empty query matches every target, because contains("") is true, so
                    // clearing the search restores the full list.
                    val query = it.toString()
                    val list = targets.filter {
                        it.commonName.contains(query, true)
                    }

                    loadTargets(list)
                }
    }


    override fun onDestroy() {
        // Ends the search subscription so it stops calling into this fragment after it is
        // destroyed.
        searchDisposable?.dispose()
        super.onDestroy()
    }

    override fun loadAdapterCulture(list: List<Target>) {
        targets = list.toMutableList()
        loadTargets(list)
    }

    private fun loadTargets(list: List<Target>) {
        // If the view is already gone, view is null and the list is dropped without error.
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            // A new adapter is built for every update because the adapter's list is fixed when it
            // is constructed.
            adapter = TargetListCultureAdapter(this@TargetListCultureFragment.context, list) { target ->
                startActivity(activity?.intentFor<TargetActivity>("target" to target, "culture" to cultureName))
            }
        }
    }
}
