/*
 * Displays the subtypes available for one culture and pest type, and routes the user to the target
 * list for the subtype they pick. The caller must set `itens`, `type` and `cultureName` before the
 * view is created, because onCreateView reads all three immediately. When the list is empty, a
 * no-target message is shown. When it has exactly one entry, that entry is opened at once.
 * Otherwise the list is rendered with SubtypeAdapter, whose click callback opens the same
 * TargetListCultureActivity. Before every navigation, gaTracker turns `cultureName` and `type`
 * into an analytics screen name by comparing them with localized string resources, and reports it
 * through the host BaseActivity.
 */
package br.com.lanvevo.adamainternational.features.dashboard.view

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.common.view.fragments.BaseFragment

/**
 * Holds no saved state of its own: the three public fields are plain properties, so a recreated
 * instance starts with their defaults unless the caller assigns them again.
 */
class SubtypeFragment : BaseFragment(){

    /**
     * Compared in the get* helpers against both singular and plural resource strings, and
     * forwarded unchanged as the "type" extra.
     */
    var type: String = ""
    /**
     * Selects which per-culture helper gaTracker calls; it is also passed on as the "cultureName"
     * extra.
     */
    var cultureName : String = ""
    /**
     * Its size picks one of three branches in onCreateView: zero shows a message, one navigates
     * immediately, two or more build the list.
     */
    var itens: List<String> = ArrayList<String>()

    /**
     * The layout manager is set before branching, so the RecyclerView is configured even in the
     * empty and single-item cases, where it never receives an adapter.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_subtype, container, false)

        val recyclerView = v.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // An empty list leaves the RecyclerView without an adapter and only makes the no-target
        // text visible; no tracking is sent.
        if(itens.size == 0){
            val tNoTarget = v.findViewById<TextView>(R.id.tNoTarget)
            tNoTarget.visibility = View.VISIBLE
        }else {
            if(itens.size == 1){
                // A single subtype opens its target list directly and closes this screen
                gaTracker()
                val it = Intent(activity, TargetListCultureActivity::class.java)
                val b = Bundle()
                b.putString("item", itens[0])
                b.putString("type", type)
                b.putString("cultureName", cultureName)
                // `activity?.title.toString()` yields the string "null" rather than failing when
                // the fragment has no activity, because Kotlin's toString accepts a null receiver.
                b.putString("title", activity?.title.toString())
                it.putExtras(b)
                startActivity(it)
                // Finishing the host after starting the target means Back from the target list
                // skips this one-item screen.
                activity?.finish()
            }else{
                // Shadows the outer `recyclerView` with a lookup of the same id, so both refer to
                // the same view.
                val recyclerView = v.findViewById<RecyclerView>(R.id.recyclerView)
                // `context!!` throws if the fragment is not attached when the view is created.
                val adapter = SubtypeAdapter(context!!, itens,
                        object : SubtypeAdapter.SubtypeClick {
                            override fun onClick(subtype: String) {
                                // Each tap is tracked before its launch; unlike the single-item
                                // path, the host stays open, so Back returns to this list.
                                gaTracker()

                                // The extras built here mirror the single-item branch key for key,
                                // with the tapped subtype as "item".
                                val it = Intent(activity, TargetListCultureActivity::class.java)
                                val b = Bundle()
                                b.putString("item", subtype)
                                b.putString("type", type)
                                b.putString("cultureName", cultureName)
                                b.putString("title", activity?.title.toString())
                                it.putExtras(b)
                                startActivity(it)
                            }

                        }
                )
                recyclerView.adapter = adapter
            }
        }

        return v
    }

    /**
     * Resolves `cultureName` against the localized crop names: the first equal branch wins, and
     * that branch's helper then resolves `type`. For example, if `cultureName` equals
     * getString(R.string.soja) and `type` equals getString(R.string.praga), getSoja returns
     * ga_screenName_soja_pragas.
     */
    fun gaTracker(){
        var screenName = ""
        when(cultureName){
            getString(R.string.algodao) -> screenName = getAlgodao()
            getString(R.string.cafe) -> screenName = getCafe()
            getString(R.string.cana) -> screenName = getCana()
            getString(R.string.milho) -> screenName = getMilho()
            getString(R.string.soja) -> screenName = getSoja()
            getString(R.string.trigo) -> screenName = getTrigo()
            getString(R.string.trigo) -> screenName = getTrigo()
            getString(R.string.cevada) -> screenName = getCevada()
            getString(R.string.girassol) -> screenName = getGirassol()
            getString(R.string.almonds) -> screenName = getAlmonds()
            getString(R.string.apple) -> screenName = getApple()
            getString(R.string.cotton) -> screenName = getCotton()
            getString(R.string.rice) -> screenName = getRice()
            getString(R.string.tomatoes) -> screenName = getTomatoes()
            getString(R.string.watermelon) -> screenName = getWatermelon()
        }
        // An empty result means either the culture or the type matched no branch, and then nothing
        // is reported. The cast requires the host activity to be a BaseActivity.
        if(screenName != ""){
            (activity as BaseActivity).trackScreenGA(screenName)
        }
    }

    /**
     * Maps `type` to one of four screen names under the c1 keys. Singular and plural spellings
     * share a branch, and nematodes get their own entry; any other type returns "".
     */
    private fun getAlmonds(): String{
        var screeName = ""
        when(type){
            getString(R.string.doenca), getString(R.string.doencas) -> screeName = getString(R.string.ga_screenName_c1_doencas)
            getString(R.string.planta_daninha_formated), getString(R.string.ervas) -> screeName = getString(R.string.ga_screenName_c1_plantas_daninhas)
            getString(R.string.praga), getString(R.string.pragas) -> screeName = getString(R.string.ga_screenName_c1_pragas)
            getString(R.string.nematoide) -> screeName = getString(R.string.ga_screenName_c1_nematoide)
        }

        return screeName
    }

    /**
     * Same four-way mapping as getAlmonds, using the c2 resource keys.
     */
    private fun getApple(): String{
        var screeName = ""
        when(type){
            getString(R.string.doenca), getString(R.string.doencas) -> screeName = getString(R.string.ga_screenName_c2_doencas)
            getString(R.string.planta_daninha_formated), getString(R.string.ervas) -> screeName = getString(R.string.ga_screenName_c2_plantas_daninhas)
            getString(R.string.praga), getString(R.string.pragas) -> screeName = getString(R.string.ga_screenName_c2_pragas)
            getString(R.string.nematoide) -> screeName = getString(R.string.ga_screenName_c2_nematoide)
        }

        return screeName
    }

    /**
     * Same four-way mapping, using the c3 keys; this is the path for the English cotton name,
     * separate from getAlgodao.
     */
    private fun getCotton(): String{
        var screeName = ""
        when(type){
            getString(R.string.doenca), getString(R.string.doencas) -> screeName = getString(R.string.ga_screenName_c3_doencas)
            getString(R.string.planta_daninha_formated), getString(R.string.ervas) -> screeName = getString(R.string.ga_screenName_c3_plantas_daninhas)
            getString(R.string.praga), getString(R.string.pragas) -> screeName = getString(R.string.ga_screenName_c3_pragas)
            getString(R.string.nematoide) -> screeName = getString(R.string.ga_screenName_c3_nematoide)
        }

        return screeName
    }

    /**
     * Same four-way mapping, using the c4 keys.
     */
    private fun getRice(): String{
        var screeName = ""
        when(type){
            getString(R.string.doenca), getString(R.string.doencas) -> screeName = getString(R.string.ga_screenName_c4_doencas)
            getString(R.string.planta_daninha_formated), getString(R.string.ervas) -> screeName = getString(R.string.ga_screenName_c4_plantas_daninhas)
            getString(R.string.praga), getString(R.string.pragas) -> screeName = getString(R.string.ga_screenName_c4_pragas)
            getString(R.string.nematoide) -> screeName = getString(R.string.ga_screenName_c4_nematoide)
        }

        return screeName
    }

    /**
     * Same four-way mapping, using the c5 keys.
     */
    private fun getTomatoes(): String{
        var screeName = ""
        when(type){
            getString(R.string.doenca), getString(R.string.doencas) -> screeName = getString(R.string.ga_screenName_c5_doencas)
            getString(R.string.planta_daninha_formated), getString(R.string.ervas) -> screeName = getString(R.string.ga_screenName_c5_plantas_daninhas)
            getString(R.string.praga), getString(R.string.pragas) -> screeName = getString(R.string.ga_screenName_c5_pragas)
            getString(R.string.nematoide) -> screeName = getString(R.string.ga_screenName_c5_nematoide)
        }

        return screeName
    }

    /**
     * Same four-way mapping, using the c6 keys.
     */
    private fun getWatermelon(): String{
        var screeName = ""
        when(type){
            getString(R.string.doenca), getString(R.string.doencas) -> screeName = getString(R.string.ga_screenName_c6_doencas)
            getString(R.string.planta_daninha_formated), getString(R.string.ervas) -> screeName = getString(R.string.ga_screenName_c6_plantas_daninhas)
            getString(R.string.praga), getString(R.string.pragas) -> screeName = getString(R.string.ga_screenName_c6_pragas)
            getString(R.string.nematoide) -> screeName = getString(R.string.ga_screenName_c6_nematoide)
        }

        return screeName
    }

    /**
     * Only three categories are mapped here; a nematode type falls through to "", so gaTracker
     * sends nothing for it.
     */
    private fun getCevada(): String{
        var screeName = ""
        when(type){
            getString(R.string.doenca), getString(R.string.doencas) -> screeName = getString(R.string.ga_screenName_cevada_doencas)
            getString(R.string.planta_daninha_formated), getString(R.string.ervas) -> screeName = getString(R.string.ga_screenName_cevada_plantas_daninhas)
            getString(R.string.praga), getString(R.string.pragas) -> screeName = getString(R.string.ga_screenName_cevada_pragas)
        }

        return screeName
    }

    /**
     * Three-category mapping with the girassol keys; like getCevada, it has no nematode branch.
     */
    private fun getGirassol(): String{
        var screeName = ""
        when(type){
            getString(R.string.doenca), getString(R.string.doencas) -> screeName = getString(R.string.ga_screenName_girassol_doencas)
            getString(R.string.planta_daninha_formated), getString(R.string.ervas) -> screeName = getString(R.string.ga_screenName_girassol_plantas_daninhas)
            getString(R.string.praga), getString(R.string.pragas) -> screeName = getString(R.string.ga_screenName_girassol_pragas)
        }

        return screeName
    }

    /**
     * Three-category mapping with the algodao keys, reached when `cultureName` equals the
     * R.string.algodao text.
     */
    private fun getAlgodao(): String{
        var screeName = ""
        when(type){
            getString(R.string.doenca), getString(R.string.doencas) -> screeName = getString(R.string.ga_screenName_algodao_doencas)
            getString(R.string.planta_daninha_formated), getString(R.string.ervas) -> screeName = getString(R.string.ga_screenName_algodao_plantas_daninhas)
            getString(R.string.praga), getString(R.string.pragas) -> screeName = getString(R.string.ga_screenName_algodao_pragas)
        }

        return screeName
    }

    /**
     * Three-category mapping with the cafe keys.
     */
    private fun getCafe(): String{
        var screeName = ""
        when(type){
            getString(R.string.doenca), getString(R.string.doencas) -> screeName = getString(R.string.ga_screenName_cafe_doencas)
            getString(R.string.planta_daninha_formated), getString(R.string.ervas) -> screeName = getString(R.string.ga_screenName_cafe_plantas_daninhas)
            getString(R.string.praga), getString(R.string.pragas) -> screeName = getString(R.string.ga_screenName_cafe_pragas)
        }

        return screeName
    }

    /**
     * Three-category mapping with the cana keys.
     */
    private fun getCana(): String{
        var screeName = ""
        when(type){
            getString(R.string.doenca), getString(R.string.doencas) -> screeName = getString(R.string.ga_screenName_cana_doencas)
            getString(R.string.planta_daninha_formated), getString(R.string.ervas) -> screeName = getString(R.string.ga_screenName_cana_plantas_daninhas)
            getString(R.string.praga), getString(R.string.pragas) -> screeName = getString(R.string.ga_screenName_cana_pragas)
        }

        return screeName
    }

    /**
     * Three-category mapping with the milho keys.
     */
    private fun getMilho(): String{
        var screeName = ""
        when(type){
            getString(R.string.doenca), getString(R.string.doencas) -> screeName = getString(R.string.ga_screenName_milho_doencas)
            getString(R.string.planta_daninha_formated), getString(R.string.ervas) -> screeName = getString(R.string.ga_screenName_milho_plantas_daninhas)
            getString(R.string.praga), getString(R.string.pragas) -> screeName = getString(R.string.ga_screenName_milho_pragas)
        }

        return screeName
    }

    /**
     * Three-category mapping with the soja keys; a weeds type given as either
     * planta_daninha_formated or ervas yields ga_screenName_soja_plantas_daninhas.
     */
    private fun getSoja(): String{
        var screeName = ""
        when(type){
            getString(R.string.doenca), getString(R.string.doencas) -> screeName = getString(R.string.ga_screenName_soja_doencas)
            getString(R.string.planta_daninha_formated), getString(R.string.ervas) -> screeName = getString(R.string.ga_screenName_soja_plantas_daninhas)
            getString(R.string.praga), getString(R.string.pragas) -> screeName = getString(R.string.ga_screenName_soja_pragas)
        }

        return screeName
    }

    /**
     * Three-category mapping with the trigo keys, reached when `cultureName` equals the
     * R.string.trigo text.
     */
    private fun getTrigo(): String{
        var screeName = ""
        when(type){
            getString(R.string.doenca), getString(R.string.doencas) -> screeName = getString(R.string.ga_screenName_trigo_doencas)
            getString(R.string.planta_daninha_formated), getString(R.string.ervas) -> screeName = getString(R.string.ga_screenName_trigo_plantas_daninhas)
            getString(R.string.praga), getString(R.string.pragas) -> screeName = getString(R.string.ga_screenName_trigo_pragas)
        }

        return screeName
    }

}
