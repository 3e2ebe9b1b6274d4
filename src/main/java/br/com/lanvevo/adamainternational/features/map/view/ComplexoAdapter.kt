/*
 * Backs a BaseAdapter of OptionVO rows, showing each name plus a check image for selected options,
 * and reports taps to Delegate by position. At construction it sets selected on every option whose
 * id matches a selected Target, which changes the OptionVO objects themselves. getView reuses rows
 * through a ViewHolder kept in the view's tag.
 */
package br.com.lanvevo.adamainternational.features.map.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.database.Target
import br.com.lanvevo.adamainternational.features.map.model.OptionVO

class ComplexoAdapter(private val context: Context, private var listTrigo: List<OptionVO>, private var ervasSelecionadas: List<Target>, private var delegate: Delegate) : BaseAdapter() {

    interface Delegate{
        fun onClick(position:Int)
    }

    /**
     * Caches a row's two child views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        var text: TextView? = null
        var selected: ImageView? = null
    }

    init {
        converteErvaEmTrigo()
    }

    // Marks as selected every option whose id matches one of the selected weeds
    fun converteErvaEmTrigo(){
        ervasSelecionadas?.let {
            // The check compares every option against every target. A duplicate target only sets
            // true again, and nothing is ever reset to false, so an option that is already
            // selected stays selected.
            for (i in 0 until it.size){
                listTrigo?.let { trigos ->
                    for (j in 0 until trigos.size){
                        if (trigos[j].id == it[i].id){
                            trigos[j].selected = true
                        }
                    }
                }
            }
        }
    }

    override fun getCount(): Int {
        return listTrigo.size
    }

    override fun getItem(position: Int): Any? {
        return if (listTrigo != null) listTrigo[position] else null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val viewHolder: ViewHolder
        val mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // A null convertView means a new row. Otherwise, the tag set below already holds that
        // row's ViewHolder.
        if (convertView == null) {
            viewHolder = ViewHolder()
            convertView = mInflater.inflate(R.layout.adapter_complexo, parent, false)
            viewHolder.text = convertView!!.findViewById<View>(R.id.tText) as TextView
            viewHolder.selected = convertView.findViewById<View>(R.id.selected) as ImageView

            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }

        val opcaoVO = listTrigo[position]

        viewHolder.text!!.text = opcaoVO.nome

        // Any selected value other than false shows the check; GONE hides it without leaving
        // space.
        viewHolder.selected!!.visibility = if (opcaoVO.selected == false) View.GONE else View.VISIBLE

        if (delegate != null){
            // The listener is reset on each call, so a reused row reports its current position.
            convertView.setOnClickListener{
                delegate.onClick(position)
            }
        }


        return convertView
    }

}
