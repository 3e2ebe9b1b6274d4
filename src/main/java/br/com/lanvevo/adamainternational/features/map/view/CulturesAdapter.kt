/*
 * Shows a list of Culture items in a RecyclerView, using one of two row layouts picked by onlyNome
 * for the whole adapter. One is a centered name row whose click goes to the CallbackClick; the
 * other is a picture, name and checkbox row whose box mirrors the item's checked flag.
 * onCreateViewHolder and onBindViewHolder branch on the same flag, so the synthetic views read
 * while binding always exist in the layout inflated for that holder.
 */
package br.com.lanvevo.adamainternational.features.map.view

import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.database.Culture
import br.com.lanvevo.adamainternational.config.AppConfig
import br.lanvevo.utils.AndroidUtils
import br.lanvevo.utils.ColorUtils

import kotlinx.android.synthetic.main.adapter_cadastro_row_culturas.view.*
import kotlinx.android.synthetic.main.adapter_mais_opcoes.view.*

class CulturesAdapter(private val culturas: List<Culture>, private val delegate: CallbackClick, private val onlyNome: Boolean) : RecyclerView.Adapter<CulturesAdapter.CulturaViewHolder>() {

    // Inflates from AndroidUtils.getContext() rather than the parent's context; attachToRoot is
    // false so RecyclerView adds the row itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CulturaViewHolder {
        val v: View
        if (onlyNome) {
            v = LayoutInflater.from(AndroidUtils.getContext()).inflate(R.layout.adapter_mais_opcoes, parent, false)
        } else {
            v = LayoutInflater.from(AndroidUtils.getContext()).inflate(R.layout.adapter_cadastro_row_culturas, parent, false)
        }
        return CulturaViewHolder(v)
    }

    override fun onBindViewHolder(holder: CulturaViewHolder, position: Int) {
        val item = holder.itemView
        // Position indexes culturas directly, so the list must match what the adapter was last
        // notified about.
        val vo = culturas[position]
        if (onlyNome) {
            item.tOpcao.text = vo.name
            // GONE hides the arrow and frees its space, so the centered text spans the row.
            item.arrow.visibility = View.GONE
            item.tOpcao.gravity = Gravity.CENTER
            if (delegate != null) {
                holder.itemView.setOnClickListener { delegate.onClickCultura(vo) }
            }
        } else {
            item.setBackgroundColor(ColorUtils.getColor(AndroidUtils.getContext(), R.color.transparente))
            // The picture is looked up through AppConfig by the culture's name.
            item.imgCultura.setImageResource(AppConfig.getImageFilterAdapter(vo.name))
            item.tNome.text = vo.name
            // Re-applied on every bind because a recycled holder may still show another item's
            // state.
            item.tCheckbox.isChecked = vo.checked
            item.tCheckbox.setOnClickListener { vo.checked = !vo.checked }
            if (delegate != null) {
                item.tCheckbox.setOnClickListener { delegate.onClickCultura(vo) }
            }
        }
    }

    override fun getItemCount(): Int {
        return culturas.size
    }

    // Holds no fields; binding reaches child views through synthetic extensions on itemView.
    class CulturaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Receives the Culture bound to the row that was clicked.
    interface CallbackClick {
        fun onClickCultura(vo: Culture)
    }
}
