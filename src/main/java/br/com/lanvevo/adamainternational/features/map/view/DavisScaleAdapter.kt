/*
 * Lists the nine Davis scale rows and turns a tapped row into one of three infestation bands.
 * defList builds the rows once, when the adapter is constructed, and resolves its strings through
 * AndroidUtils.getContext() rather than the constructor's context. onBindViewHolder fills each row
 * and chooses its border and title colour from the row position, not from the band number stored
 * in the OptionVO. Each click builds a NivelInfestacaoVO with code 1, 2 or 3, also from the
 * position, and hands it to the callback. Row order is therefore what ties the titles, the colours
 * and the returned band together, so reordering defList changes all three.
 */
package br.com.lanvevo.adamainternational.features.map.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.features.map.model.NivelInfestacaoVO
import br.com.lanvevo.adamainternational.features.map.model.OptionVO
import br.lanvevo.utils.AndroidUtils
import br.lanvevo.utils.ColorUtils

open class DavisScaleAdapter(
    val context: Context,
    val callback: (NivelInfestacaoVO) -> Unit
) : RecyclerView.Adapter<DavisScaleAdapter.ViewHolder>() {
    /**
     * Filled by defList during construction. Because it is a var it can be replaced, but nothing
     * here calls notifyDataSetChanged. The colour and click logic also read bands from positions
     * 0–8, so a replacement must keep that order.
     */
    var list: List<OptionVO> = defList()

    /**
     * Builds three rows per band, low then moderate then high. The first OptionVO argument is the
     * band number, 1, 2 or 3, and each title is the band label followed by the scale number 1–9.
     * For example, the fourth row is the moderado label plus " 4".
     */
    fun defList(): MutableList<OptionVO> {
        val list = mutableListOf<OptionVO>()

        list.add(
            OptionVO(
                1, false, R.drawable.escala_davis1,
                AndroidUtils.getContext().getString(R.string.texto_escala_davis_1),
                AndroidUtils.getContext().getString(R.string.title_escala_davis_baixo) + " 1"
            )
        )
        list.add(
            OptionVO(
                1, false, R.drawable.escala_davis2,
                AndroidUtils.getContext().getString(R.string.texto_escala_davis_2),
                AndroidUtils.getContext().getString(R.string.title_escala_davis_baixo) + " 2"
            )
        )

        list.add(
            OptionVO(
                1, false, R.drawable.escala_davis3,
                AndroidUtils.getContext().getString(R.string.texto_escala_davis_3),
                AndroidUtils.getContext().getString(R.string.title_escala_davis_baixo) + " 3"
            )
        )

        list.add(
            OptionVO(
                2, false, R.drawable.escala_davis4,
                AndroidUtils.getContext().getString(R.string.texto_escala_davis_4),
                AndroidUtils.getContext().getString(R.string.title_escala_davis_moderado) + " 4"
            )
        )

        list.add(
            OptionVO(
                2, false, R.drawable.escala_davis5,
                AndroidUtils.getContext().getString(R.string.texto_escala_davis_5),
                AndroidUtils.getContext().getString(R.string.title_escala_davis_moderado) + " 5"
            )
        )

        list.add(
            OptionVO(
                2, false, R.drawable.escala_davis6,
                AndroidUtils.getContext().getString(R.string.texto_escala_davis_6),
                AndroidUtils.getContext().getString(R.string.title_escala_davis_moderado) + " 6"
            )
        )

        list.add(
            OptionVO(
                3, false, R.drawable.escala_davis7,
                AndroidUtils.getContext().getString(R.string.texto_escala_davis_7),
                AndroidUtils.getContext().getString(R.string.title_escala_davis_alto) + " 7"
            )
        )

        list.add(
            OptionVO(
                3, false, R.drawable.escala_davis8,
                AndroidUtils.getContext().getString(R.string.texto_escala_davis_8),
                AndroidUtils.getContext().getString(R.string.title_escala_davis_alto) + " 8"
            )
        )

        list.add(
            OptionVO(
                3, false, R.drawable.escala_davis9,
                AndroidUtils.getContext().getString(R.string.texto_escala_davis_9),
                AndroidUtils.getContext().getString(R.string.title_escala_davis_alto) + " 9"
            )
        )

        return list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row to itself later.
        val view =
            LayoutInflater.from(context).inflate(R.layout.adapter_row_davis, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val opcaoVO = list[position]

        holder.itemView?.apply {
            findViewById<ImageView>(R.id.img).setImageResource(opcaoVO.img)
            findViewById<TextView>(R.id.tDesc).setText(opcaoVO.nome)
            findViewById<TextView>(R.id.tNivel).setText(opcaoVO.title)

            // Position bands are 0–2 low, 3–5 moderate and 6 or more high. The three conditions
            // are disjoint and together cover every position, so each bind sets the background and
            // title colour exactly once. This also replaces any style left on a recycled row view.
            if (position < 3) {
                findViewById<LinearLayout>(R.id.layoutNivel).setBackgroundResource(R.drawable.shape_borda_nivel_baixo)
                findViewById<TextView>(R.id.tNivel).setTextColor(
                    ColorUtils.getColor(
                        AndroidUtils.getContext(),
                        R.color.txt_alert_baixo
                    )
                )
            }

            if (position in 3..5) {
                findViewById<LinearLayout>(R.id.layoutNivel).setBackgroundResource(R.drawable.shape_borda_nivel_moderado)
                findViewById<TextView>(R.id.tNivel).setTextColor(
                    ColorUtils.getColor(
                        AndroidUtils.getContext(),
                        R.color.txt_alert_moderado
                    )
                )
            }

            if (position >= 6) {
                findViewById<LinearLayout>(R.id.layoutNivel).setBackgroundResource(R.drawable.shape_borda_nivel_alto)
                findViewById<TextView>(R.id.tNivel).setTextColor(
                    ColorUtils.getColor(
                        AndroidUtils.getContext(),
                        R.color.txt_alert_alto
                    )
                )
            }

            // The listener captures the position of this bind and rebuilds the band from it rather
            // than from the OptionVO. For example, position 4 gives code 2 with the moderado label
            // and the orange alert icon, while position 7 falls to the else branch and gives code
            // 3 with the red icon.
            setOnClickListener {
                val nivo = when (position) {
                    0, 1, 2 ->
                        NivelInfestacaoVO(
                            1,
                            AndroidUtils.getContext().getString(R.string.nivel_baixo),
                            "",
                            R.drawable.alert_yellow,
                            false
                        )
                    in 3..5 ->
                        NivelInfestacaoVO(
                            2,
                            AndroidUtils.getContext().getString(R.string.nivel_moderado),
                            "",
                            R.drawable.alert_orange,
                            false
                        )
                    else ->
                        NivelInfestacaoVO(
                            3,
                            AndroidUtils.getContext().getString(R.string.nivel_alto),
                            "",
                            R.drawable.alert_red,
                            false
                        )
                }
                // DavisScaleActivity's callback subtracts one from this code, puts it in the
                // result as LEVEL and finishes the activity.
                callback(nivo)
            }
        }
    }

    /**
     * Holds no view references, so onBindViewHolder looks up the child views through itemView on
     * every bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
