package br.com.lanvevo.adamainternational.features.more.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.features.more.model.domain.MoreItem

import kotlinx.android.synthetic.main.adapter_more.view.*

class MoreAdapter
(
        private val context: Context,
        private val itens: List<MoreItem>,
        private val callback: MoreClickCallback
): RecyclerView.Adapter<MoreAdapter.MoreViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreViewHolder {
        // attachToRoot is false because RecyclerView adds the view itself. The parent still
        // supplies the layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_more, parent, false)

        return MoreViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itens.size
    }

    override fun onBindViewHolder(holder: MoreViewHolder, position: Int) {
        val item = itens.get(position)
        val view = holder.itemView
        view.tOption.text = item.name
        // The listener is set again on every bind, so a recycled view reports the item it
        // currently shows.
        view.setOnClickListener{
            // Only the name is passed, so the receiver tells options apart by name. Two items with
            // the same name cannot be told apart.
            callback.onClickOption(item.name)
        }
    }

    // A null itemView throws NullPointerException here.
    class MoreViewHolder(itemView: View?): RecyclerView.ViewHolder(itemView!!)


    interface MoreClickCallback{
        fun onClickOption(name: String?)
    }
}
