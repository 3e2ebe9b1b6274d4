/*
 * Runs the app's tabbed main screen: a ViewPager with a TabLayout, a search overlay with a results
 * RecyclerView, progress and result dialogs for the database sync, and an options menu that
 * changes with the current tab. MainPresenter calls back into showTabs, the sync callbacks
 * (showLoading, showProgressDownloadImage, updatePercentDownloadImage, then showSucess or
 * showError) and toastError. Selecting a tab runs onClickTab, which stores a code in menuType and
 * calls invalidateOptionsMenu. That makes onCreateOptionsMenu rebuild the menu from the code.
 * menuType, the two progress dialogs and the search subscription are the state these paths share.
 */
package br.com.lanvevo.adamainternational.common.view.activitys

import android.app.Activity
import android.app.ProgressDialog
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View

import br.com.lanvevo.adamainternational.BuildConfig
import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.application.AdamaApplication
import br.com.lanvevo.adamainternational.common.model.domain.database.Target
import br.com.lanvevo.adamainternational.common.model.domain.exception.NoUserException
import br.com.lanvevo.adamainternational.common.model.interactor.MainInteractor
import br.com.lanvevo.adamainternational.common.presenter.MainPresenter
import br.com.lanvevo.adamainternational.common.view.adapters.MainTabAdapter
import br.com.lanvevo.adamainternational.common.view.fragments.BaseFragment
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.features.content.view.ConteudoFragment
import br.com.lanvevo.adamainternational.features.content.view.PostsFavoritosActivity
import br.com.lanvevo.adamainternational.features.dashboard.view.DashboardFragment
import br.com.lanvevo.adamainternational.features.institutional.view.InstitutionalFragment
import br.com.lanvevo.adamainternational.features.listTarget.view.AllTargetActivity
import br.com.lanvevo.adamainternational.features.listTarget.view.TargetListFragment
import br.com.lanvevo.adamainternational.features.map.model.Resistencia
import br.com.lanvevo.adamainternational.features.map.view.FilterActivity
import br.com.lanvevo.adamainternational.features.map.view.MyMapFragment
import br.com.lanvevo.adamainternational.features.more.optionTutorials.stepByStep.TutoStepByStepActivity
import br.com.lanvevo.adamainternational.features.search.model.SearchInteractor
import br.com.lanvevo.adamainternational.features.search.presenter.SearchPresenter
import br.com.lanvevo.adamainternational.features.search.presenter.SearchViewCallback
import br.com.lanvevo.adamainternational.features.search.view.adapter.SearchResultsAdapter
import br.com.lanvevo.adamainternational.features.signup.view.activity.SignUpActivity
import br.com.lanvevo.adamainternational.features.weather.view.WeatherFragment
import br.lanvevo.utils.NetworkUtils
import br.lanvevo.utils.Pref

import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.TreeMap
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_main.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog

/**
 * Acts as the view for both MainPresenter and SearchPresenter. Both presenters are created lazily,
 * so they are built on first use, after the activity itself exists.
 */
class MainActivity : BaseActivity(), MainPresenter.MainActivityViewCallback, SearchViewCallback {

    private val title: Int = R.string.main_title
    /**
     * Menu code read by onCreateOptionsMenu: 0 dashboard, 1 target list, 2 weather, 3
     * institutional, 4 map, 5 content, -1 anything else. It starts at 0, so the dashboard menu is
     * shown until a tab is clicked.
     */
    var menuType: Int = 0
    val title_2: Int
        get() = title

    /**
     * Built afresh by each showProgressDownloadImage call and updated by
     * updatePercentDownloadImage.
     */
    private var progressDownloadImage: ProgressDialog? = null
    /**
     * Set by showLoading and never set back to null in this class, so once a loading dialog has
     * been created, onResume stops calling updateDatabase.
     */
    private var progressLoading: ProgressDialog? = null
    /**
     * Subscription to the search field's text, replaced on every menu rebuild and disposed in
     * onDestroy.
     */
    private var searchDisposable: Disposable? = null

    internal val presenter: MainPresenter by lazy {
        // The activity is passed three times, for the roles MainPresenter's constructor takes.
        MainPresenter(this, this, MainInteractor(), this)
    }

    private val searchPresenter: SearchPresenter by lazy {
        SearchPresenter(this, SearchInteractor(), this)
    }

    override fun toastError(str: String) {
        this.toast(str)
    }

    /**
     * The layout must be set before findViewById and the synthetic recyclerView, rootView and
     * viewPager references are used.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        recyclerView.layoutManager = LinearLayoutManager(this)

        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setHomeButtonEnabled(false)

        presenter.init()

        // The snackbar only informs the user; presenter.init has already run either way.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Snackbar.make(rootView, R.string.error_network, Snackbar.LENGTH_LONG).show()
        }

        // The preference defaults to true, so the tutorial opens on first launch. The flag is
        // cleared only when has_tutorial is true, so with the tutorial turned off the check
        // repeats on every creation.
        if (Pref.getBoolean(SHOW_TUTORIAL, true)) {
            if(AppConfig.bool(R.bool.has_tutorial)) {
                Pref.setBoolean(SHOW_TUTORIAL, false)
                startActivity(Intent(this, TutoStepByStepActivity::class.java))
            }
        }
    }

    /**
     * Also runs right after onCreate, so a first start with network asks for a database update as
     * long as no loading dialog exists yet.
     */
    override fun onResume()
    {
        super.onResume()
        if ((progressLoading == null) && NetworkUtils.isNetworkAvailable((context)))
        {
            presenter.updateDatabase()
        }
    }

    /**
     * Replacing the intent lets later reads, such as the "initial_frag" extra in showTabs, see the
     * newest one. Nothing here rebuilds the tabs.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    /**
     * Builds the pager and tabs and then marks the starting tab from the "initial_frag" extra,
     * which defaults to 0. For example, with pos = 2 every tab gets its unselected icon, tab 2
     * gets its selected icon, and the action bar takes tab 2's title. The listener is added only
     * after select(), so this first selection does not run onClickTab, and menuType keeps its
     * default.
     */
    override fun showTabs() {
        viewPager.adapter = MainTabAdapter(supportFragmentManager)
        tabLayout.setupWithViewPager(viewPager)

        for (i in 0 until AppConfig.TAB_COUNT) {
            // Each tab gets the same custom_icon view, inflated without a parent.
            val inflate = layoutInflater.inflate(R.layout.custom_icon, null)
            tabLayout.getTabAt(i)?.setCustomView(inflate)
        }

        val tabAdapter = viewPager.adapter as MainTabAdapter
        val pos = intent.getIntExtra("initial_frag", 0)
        val frag = tabAdapter.getItem(pos)
        if (frag != null) {
            for (i in 0 until AppConfig.TAB_COUNT) {
                (tabAdapter.getItem(i) as? BaseFragment)?.let {
                    tabLayout.getTabAt(i)?.setIcon(it.tabImageUnselected)
                    if (i == pos) {
                        tabLayout.getTabAt(pos)?.setIcon(it.tabImageSelected)
                        supportActionBar?.title = getString(it.title)
                    }
                }

                (tabAdapter.getItem(i) as? br.com.lanvevo.adamainternational.features.content.view.ConteudoFragment)?.let {
                    tabLayout.getTabAt(i)?.setIcon(R.drawable.content_off)
                    if (i == pos) {
                        tabLayout.getTabAt(pos)?.setIcon(it.tabImageSelected)
                        supportActionBar?.title = (getString(it.title))
                    }
                }
            }

            tabLayout.getTabAt(pos)?.select()
        }

        tabLayout.addOnTabSelectedListener(onTabSelected())

        // Keeps every tab page alive, so switching tabs does not destroy the other fragments.
        viewPager.offscreenPageLimit = AppConfig.TAB_COUNT
    }

    /**
     * Reselect and unselect do nothing, so tapping the current tab again neither reloads it nor
     * rebuilds the menu.
     */
    private fun onTabSelected() = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab) {

        }

        // This package's fragments reload through reloadFragment. Other br.lanvevo fragments get
        // onResume called directly and the action bar icon cleared. Both then go through
        // onClickTab.
        override fun onTabSelected(tab: TabLayout.Tab) {
            val tabAdapter = viewPager.adapter as MainTabAdapter
            val frag = tabAdapter.getItem(tab.position) as? BaseFragment
            if (frag != null) {
                frag.reloadFragment()
            } else {
                supportActionBar?.setIcon(null)
                (tabAdapter.getItem(tab.position) as? br.lanvevo.fragment.BaseFragment)?.let {
                    it.onResume()
                }
            }
            onClickTab(tab.position)
        }
    }

    /**
     * The search item is consumed at once, and its expansion is handled by the listener set in
     * onCreateOptionsMenu. Every other id falls through to super after any action.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.search -> {
                return true
            }

            R.id.alvosButton -> startActivity(Intent(this, AllTargetActivity::class.java))
            R.id.fav -> startActivity(Intent(this, PostsFavoritosActivity::class.java))

            R.id.info -> alert {
                title = getString(R.string.titulo_alert_mapa)
                messageResource = R.string.texto_alert_mapa
                // The button lambda only evaluates a string, so pressing it simply closes the
                // dialog.
                positiveButton(android.R.string.yes) { getString(R.string.ok) }
            }.show()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Resets all tab icons before setting the chosen one and hides the search overlay. It then
     * picks menuType from the fragment type and rebuilds the menu.
     */
    override fun onClickTab(position: Int) {
        clearIcons()
        closeSearch()

        val tabAdapter = viewPager.adapter as MainTabAdapter
        val frag = tabAdapter.getItem(position) as? BaseFragment
        when (frag) {
            is DashboardFragment -> menuType = 0
            is TargetListFragment -> menuType = 1
            is WeatherFragment -> menuType = 2
            is InstitutionalFragment -> menuType = 3
            is MyMapFragment -> {
                // The map warns users for whom isUserLogado() is false, and starts GPS only for
                // users for whom it is true.
                showAlertUserNotLoged()
                if(isUserLogado()){
                    frag.setupGPS()
                }
                menuType = 4
            }
            else -> menuType = -1
        }

        if (frag != null) {
            tabLayout.getTabAt(position)?.setIcon(frag.tabImageSelected)
            supportActionBar?.title = getString(frag.title)
        } else {

            (tabAdapter.getItem(position) as? br.lanvevo.fragment.BaseFragment)?.let {
                when (it) {
                    is ConteudoFragment -> {
                        menuType = 5
                        showAlertUserNotLoged()
                    }
                }
                tabLayout.getTabAt(position)?.setIcon(R.drawable.content_on)
                supportActionBar?.title = getString(R.string.livecom_title)
            }
        }

        // Makes the framework call onCreateOptionsMenu again with the new menuType.
        invalidateOptionsMenu()
    }

    /**
     * Prompts for sign-up only when isUserLogado() is false and the network is available. The
     * positive button opens SignUpActivity, and the negative button just closes the dialog.
     */
    fun showAlertUserNotLoged(){
        if(!isUserLogado()) {
            if(NetworkUtils.isNetworkAvailable(context)) {
                alert(R.string.necessario_cadastro) {
                    positiveButton(R.string.signup_btn_ok) {
                        startActivity(Intent(this@MainActivity, SignUpActivity::class.java))
                    }
                    negativeButton(R.string.signup_btn_nok) { }
                }.show()
            }
        }
    }

    /**
     * closeSearch and openSearch swap visibility, so only one of the pager and the search
     * container is shown at a time.
     */
    private fun closeSearch() {
        searchContainer.visibility = View.GONE
        viewPager.visibility = View.VISIBLE
    }

    override fun openSearch() {
        viewPager.visibility = View.GONE
        searchContainer.visibility = View.VISIBLE
    }

    override fun onDetach() {
    }

    /**
     * Stops the debounced search stream before the presenter is torn down.
     */
    override fun onDestroy() {
        super.onDestroy()
        searchDisposable?.dispose()
        presenter.onDestroy()
    }

    /**
     * The dialog cannot be cancelled, so it stays until showSucess or showError dismisses it.
     */
    override fun showLoading() {
        progressLoading = indeterminateProgressDialog(R.string.sync_updating_database_message, R.string.sync_updating_database_title)

        progressLoading?.let {
            it.setCancelable(false)
            it.show()
        }
    }

    /**
     * Both dialogs are dismissed whichever one is open. A NoUserException then ends quietly with
     * no alert.
     */
    override fun showError(ex: Throwable) {

        if (progressLoading?.isShowing == true) {
            progressLoading?.dismiss()
        }
        if (progressDownloadImage?.isShowing == true) {
            progressDownloadImage?.dismiss()
        }

        if (ex !is NoUserException) {
            alert {
                title = getString(R.string.ocorreu_um_erro_baixar_dados)
                // Release builds show a fixed connection message, and other builds show the
                // exception text. The retry button calls updateDatabase again.
                message = if (BuildConfig.BUILD_TYPE == "release") {
                    getString(R.string.verifique_conexacao)
                } else {
                    ex.message ?: "unknown error"
                }

                positiveButton(R.string.tentar_novamente) {
                    presenter.updateDatabase()
                }
            }.show()
        }
    }

    /**
     * The success alert appears only when the date differs from the one saved under "updateDate".
     * For example, a saved "A" and an incoming "A" give no alert. A new value is saved after the
     * alert is shown.
     */
    override fun showSucess(updateDate: String) {

        progressLoading?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        progressDownloadImage?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }

        val lastUpdate = Pref.getString("updateDate")
        if (lastUpdate != updateDate) {
            alert {
                title = getString(R.string.sync_updating_database_sucess_title)
                message = getString(R.string.sync_updating_database_sucess)
                positiveButton(R.string.ok_exclamacao) {}
            }.show()

            Pref.setString("updateDate", updateDate)
        }

        // Re-runs the dashboard presenter's init, but only when page 0 is a DashboardFragment.
        val tabAdapter = viewPager.adapter as MainTabAdapter
        val aux = (tabAdapter.getItem(0)) as? DashboardFragment
        aux?.presenter?.init()
    }

    /**
     * Returns true without starting a search, so the search key does nothing here.
     */
    override fun onSearchRequested() = true

    /**
     * Posted to the UI thread so the presenter may call it from a background thread. Each call
     * replaces the previous dialog with a horizontal bar starting at 0.
     */
    override fun showProgressDownloadImage() {
        runOnUiThread {
            progressDownloadImage = ProgressDialog(this)
            progressDownloadImage?.setCancelable(false)
            progressDownloadImage?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDownloadImage?.setTitle(R.string.atualizando_banco)
            progressDownloadImage?.progress = 0

            progressDownloadImage?.setMessage(getString(R.string.pode_levar_minutos))
            progressDownloadImage?.show()
        }
    }

    /**
     * Runs on first display and after every invalidateOptionsMenu, so everything below, including
     * the search subscription, is rebuilt each time.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.home, menu)

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchItem = menu.findItem(R.id.search)
        val searchView = searchItem.actionView as SearchView
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))

        // Expanding or collapsing the search action opens or closes the search overlay. Returning
        // true lets the expansion go ahead.
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem?) = onOpenSearch()

            override fun onMenuItemActionCollapse(item: MenuItem?) = onCloseSearch()
        })

        // The old subscription is disposed first, so only one stream drives searches after a
        // rebuild.
        searchDisposable?.dispose()
        searchDisposable = RxSearchView.queryTextChanges(searchView)
                .debounce(250, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val query = it.toString()
                    if (query.isNotEmpty()) {
                        showView(recyclerView)
                        searchPresenter.search(this, query)
                    } else {
                        goneView(recyclerView)
                    }
                }

        val on = menu.findItem(R.id.filtrar_on)
        val off = menu.findItem(R.id.filtrar_off)

        // The filter-on and filter-off items both open FilterActivity. Its result comes back in
        // onActivityResult under FILTER_CODE.
        val filter = { v: View ->
            startActivityForResult(Intent(this, FilterActivity::class.java), FILTER_CODE)
        }

        on.actionView.setOnClickListener(filter)
        off.actionView.setOnClickListener(filter)

        when (menuType) {
            0 -> {
                menu.findItem(R.id.alvosButton).isVisible = !AppConfig.bool(R.bool.tab_all_target)
                menu.findItem(R.id.filtrar_on).isVisible = false
                menu.findItem(R.id.filtrar_off).isVisible = false
                menu.findItem(R.id.search).isVisible = true
                menu.findItem(R.id.fav).isVisible = false
            }
            1 -> {
                menu.findItem(R.id.alvosButton).isVisible = false
                menu.findItem(R.id.filtrar_on).isVisible = false
                menu.findItem(R.id.filtrar_off).isVisible = false
                menu.findItem(R.id.search).isVisible = true
                menu.findItem(R.id.fav).isVisible = false
            }
            2 -> {
                menu.findItem(R.id.alvosButton).isVisible = false
                menu.findItem(R.id.filtrar_on).isVisible = false
                menu.findItem(R.id.filtrar_off).isVisible = false
                menu.findItem(R.id.search).isVisible = false
                menu.findItem(R.id.fav).isVisible = false
            }
            3 -> {
                menu.findItem(R.id.alvosButton).isVisible = false
                menu.findItem(R.id.filtrar_on).isVisible = false
                menu.findItem(R.id.filtrar_off).isVisible = false
                menu.findItem(R.id.search).isVisible = false
                menu.findItem(R.id.fav).isVisible = false
            }
            4 -> {
                menu.findItem(R.id.alvosButton).isVisible = false
                // On the map tab, a null filtroMapa shows the "off" filter item and a set filter
                // shows the "on" item, in both cases only when isUserLogado() is true.
                if (AdamaApplication.instance.filtroMapa == null) {
                    menu.findItem(R.id.filtrar_on).isVisible = false
                    menu.findItem(R.id.filtrar_off).isVisible = isUserLogado()
                } else {
                    menu.findItem(R.id.filtrar_on).isVisible = isUserLogado()
                    menu.findItem(R.id.filtrar_off).isVisible = false
                }
                menu.findItem(R.id.search).isVisible = false
                menu.findItem(R.id.fav).isVisible = false
                // info is changed only here, so in the other menu codes it keeps the visibility
                // from the home menu resource.
                menu.findItem(R.id.info).isVisible = isUserLogado()
            }
            5 -> {
                menu.findItem(R.id.alvosButton).isVisible = false
                menu.findItem(R.id.filtrar_on).isVisible = false
                menu.findItem(R.id.filtrar_off).isVisible = false
                menu.findItem(R.id.search).isVisible = false
                menu.findItem(R.id.fav).isVisible = isUserLogado()
            }
            else -> {
                menu.findItem(R.id.alvosButton).isVisible = false
                menu.findItem(R.id.filtrar_on).isVisible = false
                menu.findItem(R.id.filtrar_off).isVisible = false
                menu.findItem(R.id.search).isVisible = false
                menu.findItem(R.id.fav).isVisible = false
            }
        }

        return true
    }

    private fun onOpenSearch(): Boolean {
        openSearch()
        return true
    }

    private fun onCloseSearch(): Boolean {
        closeSearch()
        return true
    }

    /**
     * Progress is applied only while the dialog is showing, so updates that arrive before
     * showProgressDownloadImage has run are dropped. For example, max 200 with progress 50 fills a
     * quarter of the bar.
     */
    override fun updatePercentDownloadImage(max: Int, progress: Int) {
        Log.d("download_image", progress.toString())

        runOnUiThread {
            if (progressDownloadImage?.isShowing == true) {
                progressDownloadImage?.max = max
                progressDownloadImage?.progress = progress
            }
        }
    }

    /**
     * Resets every tab to its "off" look: this package's fragments use their own unselected icon,
     * and br.lanvevo fragments use content_off.
     */
    private fun clearIcons() {
        for (i in 0 until AppConfig.TAB_COUNT) {
            val tabAdapter = viewPager.adapter as MainTabAdapter
            val frag = tabAdapter.getItem(i) as? BaseFragment
            if (frag != null) {
                tabLayout.getTabAt(i)?.setIcon(frag.tabImageUnselected)
            } else if(tabAdapter.getItem(i) is br.lanvevo.fragment.BaseFragment){
                tabLayout.getTabAt(i)?.setIcon(R.drawable.content_off)
            }
        }
    }

    /**
     * Each result set gets a new adapter; rows follow the TreeMap's key order by Target.
     */
    override fun showResults(map: TreeMap<Target, View>) {
        recyclerView.adapter = SearchResultsAdapter(this, map)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK results are handled. For FILTER_CODE, the "filtro" list is passed to the
        // map page, wherever its tab sits, and the menu is rebuilt so the filter icon reflects
        // the new state.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    FILTER_CODE -> {
                        val tabAdapter = viewPager.adapter as MainTabAdapter
                        // first throws if no page is a MyMapFragment, so the adapter's fragments
                        // must include the map page.
                        val frag = tabAdapter.fragments.first { it is MyMapFragment } as MyMapFragment
                        frag.showItens(data?.getSerializableExtra("filtro") as List<Resistencia>)
                        invalidateOptionsMenu()
                    }
                    // A FORCE_UPDATE result is accepted but triggers nothing here.
                    FORCE_UPDATE -> {
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only forwards to super, so permission results are handled there or by fragments.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Request code that matches FilterActivity results in onActivityResult.
     */
    val FILTER_CODE = 716

    companion object {

        /**
         * The private setters leave these values readable from outside but changeable only inside
         * this class. SHOW_TUTORIAL is the preference key that onCreate checks.
         */
        var FORCE_UPDATE = 333
            private set

        var SHOW_TUTORIAL = "SHOW_TUTORIAL"
            private set
    }

}
