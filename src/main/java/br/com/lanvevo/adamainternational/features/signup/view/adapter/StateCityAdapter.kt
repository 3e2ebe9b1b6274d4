/*
 * Shows either a list of states or a list of cities as plain name rows in a RecyclerView, using
 * one row layout for both. When the states list is non-null it takes precedence and the city list
 * is ignored, both for the row count and for binding. Tapping a row passes the bound State or City
 * to the Callback.
 */
package br.com.lanvevo.adamainternational.features.signup.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.features.signup.model.service.City
import br.com.lanvevo.adamainternational.features.signup.model.service.State

class StateCityAdapter(val context: Context?, val citys: MutableList<City>?, val states: MutableList<State>?, val delegate: Callback?) : RecyclerView.Adapter<StateCityAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StateCityAdapter.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.adapter_state_city, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        // States win even when empty. For example, an empty non-null states list gives 0 rows even
        // if citys has entries, and both lists being null also gives 0.
        return states?.size ?: citys?.size ?: 0
    }

    override fun onBindViewHolder(holder: StateCityAdapter.ViewHolder, position: Int) {
        // The branch must match getItemCount. Otherwise position could index a list whose size was
        // not reported.
        if (states != null) {
            val vo = states[position]
            holder.name.text = vo.nome

            if (delegate != null) {
                holder.itemView.setOnClickListener { delegate.onClickEstado(vo) }
            }
        } else {
            // This is reached only when states is null, so getItemCount used citys' size and the
            // index is in range.
            val vo: City? = citys?.get(position)

            holder.name.text = vo?.nome

            if (delegate != null) {
                holder.itemView.setOnClickListener { delegate.onClickCidade(vo) }
            }
        }
    }

    class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.tName)
    }

    /**
     * These click hooks are called from row clicks only when a delegate was supplied.
     */
    interface Callback {
        fun onClickEstado(state: State)
        fun onClickCidade(city: City?)
    }
}
