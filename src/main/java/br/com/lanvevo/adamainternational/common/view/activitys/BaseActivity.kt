/*
 * Base activity that runs its own LifecycleRegistry and moves it through CREATED, RESUMED,
 * STARTED, CREATED and DESTROYED from the matching callbacks, so observers such as SingleAware get
 * lifecycle events. After destruction it calls the subclass's onDetach. It also finishes the
 * screen on the toolbar home button, treats the user as logged in from a stored preference, swaps
 * fragments into a container, and builds Bundles of analytics parameters.
 */
package br.com.lanvevo.adamainternational.common.view.activitys

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.util.SparseArray
import android.view.MenuItem

import br.com.lanvevo.adamainternational.common.view.fragments.BaseFragment
import br.com.lanvevo.adamainternational.config.AppConfig
import br.lanvevo.livecom.activity.LivecomActivity
import br.lanvevo.utils.Pref
import br.lanvevo.utils.StringUtils

import java.util.HashMap

abstract class BaseActivity : LivecomActivity() , LifecycleOwner {

    open val fluxo_completo: String = "fluxo_completo"
    open val close_all: String = "close_all"

    abstract fun onDetach()

    protected fun setupToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item == null) {
            return super.onOptionsItemSelected(item)
        }
        when (item.itemId) {
            android.R.id.home -> {
                // The up/home button only finishes this activity and does not navigate to a
                // parent.
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun isUserLogado(): Boolean {
        val userAlvo = Pref.getString("userAlvo", "")
        // A missing userAlvo preference reads as the default and counts as logged out.
        return userAlvo.isNotEmpty()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The registry exists only from here on, so getLifecycle or addObserver called before
        // super.onCreate returns would hit an uninitialized lateinit.
        mLifecycleRegistry = LifecycleRegistry(this)
        mLifecycleRegistry.markState(Lifecycle.State.CREATED)
    }

    override fun onResume() {
        super.onResume()
        mLifecycleRegistry.markState(Lifecycle.State.RESUMED)
    }

    override fun onPause() {
        super.onPause()
        // Marking STARTED from RESUMED makes the registry send ON_PAUSE only, so SingleAware
        // observers stay alive until the activity is destroyed.
        mLifecycleRegistry.markState(Lifecycle.State.STARTED)
    }

    override fun onDestroy() {
        super.onDestroy()
        // DESTROYED is marked before onDetach, so ON_DESTROY has already reached SingleAware
        // observers and disposed their work when the subclass's onDetach runs.
        mLifecycleRegistry.markState(Lifecycle.State.DESTROYED)
        onDetach()
    }

    override fun onStop() {
        super.onStop()
        // Moving from STARTED to CREATED sends ON_STOP, which disposes every registered
        // SingleAware composite.
        mLifecycleRegistry.markState(Lifecycle.State.CREATED)
    }

    private lateinit var mLifecycleRegistry: LifecycleRegistry
    override fun getLifecycle(): Lifecycle {
        return mLifecycleRegistry
    }

    // Por enquanto, estamos sem a implementação do Analitics de GA
    fun trackScreenGA(str: String){
    }

    // Por enquanto, estamos sem a implementação do Analitics de GA
    fun trackEventGA(category:String, action:String, label:String?){
        val bundle = Bundle()
        bundle.putString("category", category)
        if(label != null){
            bundle.putString("label", label)
        }
    }

    // Por enquanto, estamos sem a implementação do Analitics de CD
    fun trackEventCD(category:String, action: String, label: String? = null ,map : SparseArray<String>){
        var newMap : HashMap<String, String> = HashMap<String, String>()
        if(AppConfig.isBra()){
            // Only indices 1 to 5 map to parameter names, and empty values are skipped. For
            // example, entries at 3 and 7 yield only nome_popular_alvo. When AppConfig.isBra() is
            // false, the map stays empty.
            for(i in 0..20){
                val s = map.get(i)
                if(StringUtils.isNotEmpty(s)){
                    when(i){
                        1 -> newMap.put("reportado_por",s)
                        2 -> newMap.put("tipo_de_semente",s)
                        3 -> newMap.put("nome_popular_alvo",s)
                        4 -> newMap.put("ingrediente_ativo",s)
                        5 -> newMap.put("nivel_de_infestação",s)
                    }
                }
            }
        }
        // Delegates to the HashMap overload, which writes category, then label, then each entry
        // into one Bundle.
        trackEventCD(category, action, label, newMap)
    }

    // Por enquanto, estamos sem a implementação do Analitics de CD
    fun trackEventCD(category:String, action: String, label: String? = null ,map : HashMap<String, String>){
        val bundle = Bundle()
        bundle.putString("category", category)
        if(label != null){
            bundle.putString("label", label)
        }
        for( key in map.keys){
            bundle.putString(key, map.get(key))
        }
    }

    protected fun replaceFragment(container: Int, fragment : BaseFragment){
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(container, fragment)
        // The replacement is not added to the back stack, so Back does not bring back the previous
        // fragment. commit() runs later and throws if it is called after the activity saved its
        // state.
        transaction.commit()
    }

    companion object {
        const val RESULT_CLOSE_FLOW = 47
        const val RESULT_CLOSE_ALL = 74
    }
}
