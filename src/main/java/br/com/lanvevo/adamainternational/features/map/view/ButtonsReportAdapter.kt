/*
 * Shows a fixed list of OptionVO as RecyclerView buttons, each with the option's name and image
 * resource. A tap is forwarded to CallbackClick with the tapped option. getItemCount follows the
 * list size, and onBindViewHolder reads the list by position.
 */
package br.com.lanvevo.adamainternational.features.map.view

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.features.map.model.OptionVO
import br.lanvevo.utils.AndroidUtils

class ButtonsReportAdapter(private val opcoes: List<OptionVO>, private val delegate: CallbackClick) : RecyclerView.Adapter<ButtonsReportAdapter.BotoesReportarViewHolder>(){

    interface CallbackClick {
        fun onClick(opcao: OptionVO)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BotoesReportarViewHolder {
        // The row is inflated from the AndroidUtils context rather than the parent's. attachToRoot
        // is false because RecyclerView attaches the row itself.
        val v = LayoutInflater.from(AndroidUtils.getContext()).inflate(R.layout.adapter_report_button, parent, false)
        return BotoesReportarViewHolder(v)
    }

    override fun onBindViewHolder(holder: BotoesReportarViewHolder, position: Int) {
        val opcao = opcoes[position]

        holder.itemView.let {
            it.findViewById<TextView>(R.id.txtBtn).text = opcao.nome
            it.findViewById<ImageView>(R.id.imgBtn).setImageResource(opcao.img)

            if (delegate != null){
                // The listener is replaced on each bind, so a recycled row reports the option it
                // currently shows.
                it.setOnClickListener{
                    delegate.onClick(opcao)
                }
            }
        }


    }

    override fun getItemCount(): Int {
        return opcoes.size
    }

    open class BotoesReportarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

    }

}
