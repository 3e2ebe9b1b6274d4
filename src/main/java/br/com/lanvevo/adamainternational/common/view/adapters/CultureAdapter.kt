/*
 * Lists plain strings in a RecyclerView, one adapter_subtype row per string, and hands the tapped
 * string back through onClickItem; a null list counts as empty, so no rows are created.
 */
package br.com.lanvevo.adamainternational.common.view.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.lanvevo.adamainternational.R

class CultureAdapter(val context: Context?, val list: List<String>?, val onClickItem: (String) -> Unit): RecyclerView.Adapter<CultureAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CultureAdapter.ViewHolder {
        // The row is inflated with the parent for its layout params but not attached, because
        // RecyclerView attaches it itself.
        val view = LayoutInflater.from(context).inflate(br.com.lanvevo.adamainternational.R.layout.adapter_subtype, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: CultureAdapter.ViewHolder, position: Int) {
        val culture = list?.get(position) ?: ""
        holder.itemView.apply {
            findViewById<TextView>(R.id.tName).text = culture
            // The listener is replaced on every bind, so a recycled row always reports the string
            // at its current position.
            setOnClickListener {
                onClickItem(culture)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
