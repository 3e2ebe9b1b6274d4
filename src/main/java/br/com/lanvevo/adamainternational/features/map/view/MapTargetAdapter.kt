/*
 * Shows each ReportVO as a target_row in a RecyclerView. Each row gets the target's image, its
 * common and scientific names tinted by nivelInfestacao, an optional selection check overlay, and
 * a tap handler that passes the row position to callback. onCreateViewHolder only inflates the
 * row, and getItemCount takes the count from reportVO. onBindViewHolder fills the views, and it
 * sets the overlay visibility, text and text colours on every bind so a recycled row never keeps
 * these from its previous item.
 */
package br.com.lanvevo.adamainternational.features.map.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.features.map.model.ReportVO
import br.lanvevo.utils.AndroidUtils
import br.lanvevo.utils.ColorUtils
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.target_row.view.*
import java.io.File
import java.io.IOException

class MapTargetAdapter(
    val context: Context,
    val type: Int, val reportVO: List<ReportVO>,
    val cultureType: Int, val selectable: Boolean, val callback: ((Int) -> Unit)?
) : RecyclerView.Adapter<MapTargetAdapter.ViewHolder>() {

    /**
     * Holds only the row view; the binding code reaches child views through the synthetic
     * accessors on itemView.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * Passing parent with attachToRoot false applies the parent's layout params while leaving
         * attachment to RecyclerView.
         */
        val view = LayoutInflater.from(context).inflate(R.layout.target_row, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return reportVO.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val r = reportVO[position]
        var t = r.target
        var drawable: Drawable?

        val uri = Uri.parse(t.defaultImage)
        val imageName: String? = uri?.lastPathSegment

        holder.itemView.run {

            // Both branches set visibility because a recycled row may still show the overlay from
            // an earlier item.
            if (selectable) {
                alvos_sobre_capa.visibility = View.VISIBLE
                if (t.selected) {
                    alvos_sobre_capa.setImageResource(R.drawable.check_selecao)
                } else {
                    alvos_sobre_capa.setImageResource(R.drawable.check_selecao_negativo)
                }
            } else {
                alvos_sobre_capa.visibility = View.GONE
            }

            // Prefer the downloaded image; fall back to the bundled asset
            imageName?.let {
                // Looks only in the app's private files directory, under the bare last segment
                // with no subfolder.
                val image = File(this.context.filesDir, imageName)
                if (image.exists()) {
                    Glide.with(this.context).load(image).into(alvos_capa)
                } else {
                    // assets.open throws IOException when the asset is absent; the image is then
                    // cleared.
                    try {
                        // use closes the asset stream even if createFromStream throws.
                        drawable = this.context.assets.open("imgs/" + uri.lastPathSegment).use { img ->
                            Drawable.createFromStream(img, null)
                        }

                        Glide.with(this.context).load(drawable).into(alvos_capa)
                    } catch (e: IOException) {
                        alvos_capa.setImageDrawable(null)
                    }
                }
            }

            doencaNome.setText(t.commonName)
            doencaNomeCientifico.setText(t.scientificName)
            // Levels 1, 2 and 3 pick the three alert colours; any other value, such as 0, falls
            // back to white for both names.
            when (t.nivelInfestacao) {
                1 -> {
                    doencaNome.setTextColor(ColorUtils.getColor(AndroidUtils.getContext(), R.color.txt_alert_baixo))
                    doencaNomeCientifico.setTextColor(ColorUtils.getColor(AndroidUtils.getContext(), R.color.txt_alert_baixo))
                }
                2 -> {
                    doencaNome.setTextColor(ColorUtils.getColor(AndroidUtils.getContext(), R.color.txt_alert_moderado))
                    doencaNomeCientifico.setTextColor(ColorUtils.getColor(AndroidUtils.getContext(), R.color.txt_alert_moderado))
                }

                3 -> {
                    doencaNome.setTextColor(ColorUtils.getColor(AndroidUtils.getContext(), R.color.txt_alert_alto))
                    doencaNomeCientifico.setTextColor(ColorUtils.getColor(AndroidUtils.getContext(), R.color.txt_alert_alto))
                }
                else -> {
                    doencaNome.setTextColor(ColorUtils.getColor(AndroidUtils.getContext(), R.color.white))
                    doencaNomeCientifico.setTextColor(ColorUtils.getColor(AndroidUtils.getContext(), R.color.white))
                }
            }

            // The position captured at bind time is what callback receives; each bind replaces the
            // previous listener.
            setOnClickListener {
                callback?.invoke(position)
            }
        }
    }
}
