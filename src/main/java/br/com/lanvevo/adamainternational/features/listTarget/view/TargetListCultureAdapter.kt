/*
 * Binds a fixed list of Target rows into a RecyclerView; each row shows the common and scientific
 * names and an image, and a tap hands that row's Target to the caller's callback. The image is
 * found by the last path segment of defaultImage, first as a file in the app's private files
 * directory, then under imgs/ in the assets, and the image view is cleared when neither works.
 */
package br.com.lanvevo.adamainternational.features.listTarget.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.database.Target

import com.bumptech.glide.Glide

import java.io.File

class TargetListCultureAdapter(private val context: Context?,
                               private val list: List<Target>,
                               private val onClickItem: (Target) -> Unit)
    : RecyclerView.Adapter<TargetListCultureAdapter.TargetViewHolder>() {

    /**
     * itemView must not be null; a null throws here.
     */
    class TargetViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TargetListCultureAdapter.TargetViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_list_target, parent, false)
        return TargetViewHolder(view)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: TargetViewHolder, position: Int) {
        holder.itemView?.let {
            val target = list[position]
            it.findViewById<TextView>(R.id.tText).text = target.commonName
            it.findViewById<TextView>(R.id.tText2).text = target.scientificName

            // Example: a defaultImage of "pics/corn.png" gives the segment "corn.png", so
            // filesDir/corn.png is tried first, then the asset imgs/corn.png.
            val uri = Uri.parse(target.defaultImage)

            val imgName = uri?.lastPathSegment
            if (imgName != null) {
                val file = File(it.context.filesDir, imgName)

                if (file.exists()) {
                    Glide.with(it.context)
                            .load(file)
                            .into(it.findViewById<ImageView>(R.id.imgView))
                } else {
                    // Fall back to the image bundled in the assets
                    try {
                        // use closes the asset stream once the drawable is decoded; a missing
                        // asset throws and ends in the catch below.
                        val d = it.context.assets.open("imgs/" + uri.lastPathSegment).use { img ->
                            Drawable.createFromStream(img, null)
                        }
                        Glide.with(it.context)
                                .load(d)
                                .into(it.findViewById<ImageView>(R.id.imgView))
                    } catch (e: Exception) {
                        // Clearing is needed because holders are recycled, otherwise the image of
                        // a previously bound row would stay visible.
                        it.findViewById<ImageView>(R.id.imgView).setImageDrawable(null)
                    }
                }
            } else {
                it.findViewById<ImageView>(R.id.imgView).setImageDrawable(null)
            }

            // Set on every bind so the listener captures this position's target, not one from an
            // earlier binding of the recycled view.
            it.setOnClickListener {
                onClickItem(target)
            }
        }
    }
}
