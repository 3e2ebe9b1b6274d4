/*
 * Binds a list of subtype strings to rows that each show one name. A click on a row sends that
 * row's string to the SubtypeClick callback.
 */
package br.com.lanvevo.adamainternational.features.dashboard.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.application.AdamaApplication
import br.lanvevo.utils.StringUtils

import org.jetbrains.anko.sdk25.coroutines.onClick

class SubtypeAdapter(private val context: Context?, private val itens: List<String>, private val callback: SubtypeClick) : RecyclerView.Adapter<SubtypeAdapter.SubtypeViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubtypeViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.adapter_subtype, parent, false)
        return SubtypeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itens.size
    }

    override fun onBindViewHolder(holder: SubtypeViewHolder, position: Int) {
        val view = holder.itemView
        val item = itens[position]
        val textView = view.findViewById<TextView>(R.id.tName)

        // An empty item shows the shared others text, but the click still passes the original
        // empty string.
        textView.text = if (StringUtils.isEmpty(item)) AdamaApplication.instance.applicationContext.getString(R.string.others) else item
        // The listener is set again on every bind, so a recycled row reports its current item.
        view.onClick {
            callback.onClick(item)
        }
    }

    /**
     * A null item view throws here through the not-null assertion.
     */
    class SubtypeViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)

    interface SubtypeClick {
        fun onClick(subtype: String)
    }
}
