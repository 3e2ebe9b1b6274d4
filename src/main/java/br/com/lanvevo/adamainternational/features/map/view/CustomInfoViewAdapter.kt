/*
 * Builds the popup for a Google Maps marker from the one Resistencia given at construction,
 * whatever marker is passed in. The popup shows a culture and seed line, then one bulleted,
 * coloured row per target, with a level label for levels 1 to 3, and one image for the infestation
 * level. Rows come from complexoTargets when that list is non-empty, otherwise from targets.
 * getColorFromNivelInfestacao turns a level into a colour resource. getInfoWindow returns the same
 * view as getInfoContents, so the map uses it as the whole window.
 */
package br.com.lanvevo.adamainternational.features.map.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.features.map.model.Resistencia
import br.lanvevo.utils.ColorUtils

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

open class CustomInfoViewAdapter(val resistencia: Resistencia, val context: Context?) : GoogleMap.InfoWindowAdapter {
    /**
     * Created once from the constructor context and reused for every popup and row inflation.
     */
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getInfoContents(marker: Marker?): View {
        // Inflated anew on each call with no parent, so rows added below never pile up across
        // popups.
        val v: View = mInflater.inflate(R.layout.adapter_popup_mapa, null)
        with(v) {
            val tSemente = findViewById<TextView>(R.id.tSemente)
            // Culture name, a spaced hyphen, then the seed text from getSemente.
            val semente = resistencia.cultura.name + " - " + resistencia.getSemente(context)
            tSemente.text = semente
            val layoutTargets = findViewById<LinearLayout>(R.id.layoutTargets)
            // complexoTargets wins whenever it has entries; targets is used only when it is null
            // or empty. If both are empty, layoutTargets stays empty.
            if (resistencia.complexoTargets != null && !resistencia.complexoTargets.isEmpty()) {
                for (it in resistencia.complexoTargets) {
                    val inc: View = mInflater.inflate(R.layout.include_target_mapa, null)
                    val tv = inc.findViewById<TextView>(R.id.tTitulo)
                    val tvNivel = inc.findViewById<TextView>(R.id.tNivel)
                    // A bullet followed by the complex name that AppConfig looks up by the
                    // target's id.
                    val str = "\u2022 " + AppConfig.getNomeComplexo(it.id)
                    tv.text = str
                    // When isErva is set, every complex row is verde_alert whatever its level. In
                    // the targets branch this override is skipped under isMex.
                    val color = if (resistencia.isErva) ColorUtils.getColor(context, R.color.verde_alert)
                    else ColorUtils.getColor(context, getColorFromNivelInfestacao(it.nivelInfestacao))
                    tv.setTextColor(color)
                    tvNivel.setTextColor(color)
                    // Example: level 2 sets nivel_moderado and, unless overridden,
                    // txt_alert_moderado colour. Levels outside 1 to 3 leave tvNivel with its
                    // layout's text and visibility.
                    when (it.nivelInfestacao) {
                        1 -> {
                            tvNivel.setText(R.string.nivel_baixo)
                            tvNivel.visibility = View.VISIBLE
                        }
                        2 -> {
                            tvNivel.setText(R.string.nivel_moderado)
                            tvNivel.visibility = View.VISIBLE
                        }
                        3 -> {
                            tvNivel.setText(R.string.nivel_alto)
                            tvNivel.visibility = View.VISIBLE
                        }
                    }
                    // Rows are appended in list order.
                    layoutTargets.addView(inc)
                }
            } else {
                if (resistencia.targets != null && !resistencia.targets.isEmpty()) {
                    for (it in resistencia.targets) {
                        val inc: View = mInflater.inflate(R.layout.include_target_mapa, null)
                        val tv = inc.findViewById<TextView>(R.id.tTitulo)
                        // Uses the target's own nome rather than an AppConfig lookup.
                        val nome = "\u2022 " + it.nome
                        tv.text = nome
                        val tvNivel = inc.findViewById<TextView>(R.id.tNivel)
                        val color = if (resistencia.isErva && !AppConfig.isMex()) {
                            ColorUtils.getColor(context, R.color.verde_alert)
                        } else {
                            ColorUtils.getColor(context, getColorFromNivelInfestacao(it.nivelInfestacao))
                        }
                        tv.setTextColor(color)
                        tvNivel.setTextColor(color)
                        when (it.nivelInfestacao) {
                            1 -> {
                                tvNivel.setText(R.string.nivel_baixo)
                                tvNivel.visibility = View.VISIBLE
                            }
                            2 -> {
                                tvNivel.setText(R.string.nivel_moderado)
                                tvNivel.visibility = View.VISIBLE
                            }
                            3 -> {
                                tvNivel.setText(R.string.nivel_alto)
                                tvNivel.visibility = View.VISIBLE
                            }
                        }
                        layoutTargets.addView(inc)
                    }
                }
            }
            val imgNivelInfestacao = findViewById<ImageView>(R.id.imgNivelInfestacao)
            // One image for the whole popup, taken from the Resistencia rather than from any
            // single target.
            imgNivelInfestacao.setImageResource(resistencia.imagemNivelInfestacao)
            // The return inside `with` returns from getInfoContents.
            return v
        }
    }

    /**
     * Returns a colour resource id, which callers resolve with ColorUtils.getColor. Level 1 gives
     * txt_alert_baixo and 2 gives txt_alert_moderado. Any other value, including 0 or negative
     * numbers, falls to txt_alert_alto.
     */
    private fun getColorFromNivelInfestacao(nivelInfestacao: Int): Int {
        val id: Int
        id = when (nivelInfestacao) {
            1 -> R.color.txt_alert_baixo
            2 -> R.color.txt_alert_moderado
            else -> //if nivel for alto:
                R.color.txt_alert_alto
        }
        return id
    }

    /**
     * A non-null result here makes Maps use this view as the whole window, and the map then does
     * not ask getInfoContents itself.
     */
    override fun getInfoWindow(marker: Marker?): View {
        return getInfoContents(marker)

    }
}
