package br.com.lanvevo.adamainternational.features.map.model

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.vo.Profile
import br.lanvevo.utils.ColorUtils

/**
 * RecyclerView adapters of the choice lists in GenericListActivity, ListaErvasPragasActivity and
 * ErvaPragaListActivity.
 */
object GenericAdapters {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * One row per item (adapter_mais_opcoes) showing name(item); a tap calls onClick with the
     * row position.
     */
    open class NameAdapter<T>(private val context: Context,
                              private val items: List<T>,
                              private val name: (T) -> String,
                              private val onClick: (Int) -> Unit) : RecyclerView.Adapter<Holder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
                Holder(LayoutInflater.from(context).inflate(R.layout.adapter_mais_opcoes, parent, false))

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.tOpcao).text = name(items[position])
            holder.itemView.setOnClickListener { onClick(holder.adapterPosition) }
        }
    }

    class ProductsAdapter(context: Context, list: List<Produtos>, onClick: (Produtos) -> Unit) :
            NameAdapter<Produtos>(context, list, { it.nome }, { onClick(list[it]) })

    class SafraAdapter(context: Context, list: List<SafraVO>, onClick: (SafraVO) -> Unit) :
            NameAdapter<SafraVO>(context, list, { it.nome }, { onClick(list[it]) })

    class BTAdapter(context: Context, list: List<OptionVO>, onClick: (OptionVO) -> Unit) :
            NameAdapter<OptionVO>(context, list, { it.nome }, { onClick(list[it]) })

    class ProfileAdapter(context: Context, list: List<Profile>, onClick: (Int) -> Unit) :
            NameAdapter<Profile>(context, list, { it.nome }, onClick)

    /**
     * Options of a pest complex (adapter_complexo): name and, when selected, a mark. With showNivel
     * the mark is the option's level icon (OptionVO.img) when it has one.
     */
    class ComplexAdapter(private val context: Context,
                         private val list: List<OptionVO>,
                         private val showNivel: Boolean,
                         private val onClick: (Int) -> Unit) : RecyclerView.Adapter<Holder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
                Holder(LayoutInflater.from(context).inflate(R.layout.adapter_complexo, parent, false))

        override fun getItemCount(): Int = list.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val opt = list[position]
            holder.itemView.findViewById<TextView>(R.id.tText).text = opt.nome
            val selected = holder.itemView.findViewById<ImageView>(R.id.selected)
            selected.setImageResource(if (showNivel && opt.img != 0) opt.img else R.drawable.check_selected)
            selected.visibility = if (opt.selected) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener { onClick(holder.adapterPosition) }
        }
    }

    /**
     * The three infestation levels of a report (adapter_row_davis), low to high, each with the
     * report's threshold text. A tap gives the 0-based level and the id of the complex, or of the
     * target when the report is not a complex.
     */
    class NivelInfestacaoAdapter(private val context: Context,
                                 private val report: ReportVO,
                                 private val onClick: (Int, Int) -> Unit) : RecyclerView.Adapter<Holder>() {

        private val names = intArrayOf(R.string.nivel_baixo, R.string.nivel_moderado, R.string.nivel_alto)
        private val icons = intArrayOf(R.drawable.alert_yellow, R.drawable.alert_orange, R.drawable.alert_red)
        private val borders = intArrayOf(R.drawable.shape_borda_nivel_baixo, R.drawable.shape_borda_nivel_moderado, R.drawable.shape_borda_nivel_alto)
        private val colors = intArrayOf(R.color.txt_alert_baixo, R.color.txt_alert_moderado, R.color.txt_alert_alto)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
                Holder(LayoutInflater.from(context).inflate(R.layout.adapter_row_davis, parent, false))

        override fun getItemCount(): Int = 3

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.itemView.apply {
                findViewById<ImageView>(R.id.img).setImageResource(icons[position])
                findViewById<TextView>(R.id.tDesc).text = when (position) {
                    0 -> report.nivelBaixo
                    1 -> report.nivelMedio
                    else -> report.nivelAlto
                }
                findViewById<TextView>(R.id.tNivel).setText(names[position])
                findViewById<TextView>(R.id.tNivel).setTextColor(ColorUtils.getColor(context, colors[position]))
                findViewById<LinearLayout>(R.id.layoutNivel).setBackgroundResource(borders[position])
                setOnClickListener {
                    val id = if (report.complexoPragaTrigo.id > 0) report.complexoPragaTrigo.id else report.target.id ?: -1
                    onClick(holder.adapterPosition, id)
                }
            }
        }
    }
}
