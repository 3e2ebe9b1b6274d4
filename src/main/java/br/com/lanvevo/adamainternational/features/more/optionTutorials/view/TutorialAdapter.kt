/*
 * Shows the name of each TutorialItem as a RecyclerView row and reports taps back as the row index
 * through TutorialCallback. Each row is inflated from one layout without attaching it to the
 * parent, so the RecyclerView handles attachment. The list is fixed at construction.
 */
package br.com.lanvevo.adamainternational.features.more.optionTutorials.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.features.more.optionTutorials.model.domain.TutorialItem

class TutorialAdapter(
        private val context: Context,
        private val itens: List<TutorialItem>,
        private val callback: TutorialCallback) : RecyclerView.Adapter<TutorialAdapter.TutorialViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TutorialViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_list_tutorial, parent, false)
        return TutorialViewHolder(view)
    }

    override fun getItemCount(): Int = itens.size

    override fun onBindViewHolder(holder: TutorialViewHolder, position: Int) {
        val item = itens[position]
        val view = holder.itemView
        val tName = view.findViewById<TextView>(R.id.tOption)
        tName.text = item.name

        // Captures the position at bind time; the callback gets the index into itens.
        view.setOnClickListener {
            callback.onClick(position)
        }
    }

    /**
     * The non-null assertion throws if a null view is passed.
     */
    class TutorialViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)

    interface TutorialCallback {
        fun onClick(position: Int)
    }
}
