/*
 * Shows each string of list in an adapter_detail_target row and passes the tapped string to
 * onClickItem; a null list gives zero rows.
 */
package br.com.lanvevo.adamainternational.common.view.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.lanvevo.adamainternational.R

class DetailTargetAdapter(val context: Context?, val list: List<String>?, val onClickItem: (String) -> Unit) :
    RecyclerView.Adapter<DetailTargetAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailTargetAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_detail_target, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: DetailTargetAdapter.ViewHolder, position: Int) {
        // Null only when list is null, which getItemCount already turns into zero rows; the let
        // below then skips the callback.
        val item = list?.get(position)
        holder.itemView.apply {
            findViewById<TextView>(R.id.tItem).text = item
            setOnClickListener {
                item?.let {
                    onClickItem(item)
                }
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
