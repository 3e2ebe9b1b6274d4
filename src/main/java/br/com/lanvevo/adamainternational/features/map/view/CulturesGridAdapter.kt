/*
 * Shows every culture in `all` as a grid cell with a picture, a name and a radio button, and dims
 * the cells whose culture is not in `cult`. The radio state mirrors each item's checked flag. A
 * tap reports only the position to onSelectItem; the adapter changes no item state itself.
 * AppConfig.isMex() decides whether pictures come from bundled resources or from files in app
 * storage.
 */
package br.com.lanvevo.adamainternational.features.map.view

import android.content.Context
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.database.Culture
import br.com.lanvevo.adamainternational.config.AppConfig

import com.bumptech.glide.Glide

import java.io.File

import kotlinx.android.synthetic.main.adapter_cultura_grid.view.*
import org.jetbrains.anko.sdk25.coroutines.onClick

open class CulturesGridAdapter(val context: Context?, val all: List<Culture>, val cult: List<Culture>, val onSelectItem: ((index: Int) -> Unit)?):
        RecyclerView.Adapter<CulturesGridAdapter.ViewHolder>() {

    /**
     * Holds no fields; views are reached through synthetic extensions on itemView.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.adapter_cultura_grid, parent, false)
        return ViewHolder(v)
    }

    /**
     * Counts `all`, not `cult`; `cult` only decides opacity.
     */
    override fun getItemCount(): Int {
        return all.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = holder.itemView
        if (item != null) {
            // Outside isMex the image is a bundled resource chosen by name. In isMex it is read
            // from filesDir under the last path segment of imgNormal: a link ending in
            // /img/soja.png loads filesDir/soja.png. The image is cleared when that file does not
            // exist.
            if (!AppConfig.isMex()) {
                item.imgCultura.setImageResource(AppConfig.getImageFilterAdapter(all!![position].name))
            } else {
                val linkImg = all!![position].imgNormal
                // If the link has no last path segment, the image view is left as it is.
                val name = Uri.parse(linkImg)?.lastPathSegment
                if (name != null && item.context != null) {
                    val file = File(item.context!!.filesDir, name)
                    if (file.exists()) {
                        Glide.with(item.context!!).load(file).into(item.imgCultura)
                    } else {
                        // Loading a null model makes Glide clear the target, so a recycled cell
                        // does not keep the previous picture.
                        Glide.with(item.context!!).load(null as File?).into(item.imgCultura)
                    }
                }
            }
            item.tCultura.text = all!![position].name
            // Membership uses Culture's equals. A culture absent from cult is drawn at 0.5 alpha,
            // a present one at full alpha. Both branches set all three views so reused holders are
            // reset.
            if (!cult!!.contains(all[position])) {
                item.radioCultura.alpha = 0.5f
                item.tCultura.alpha = 0.5f
                item.imgCultura.alpha = 0.5f
            } else {
                item.radioCultura.alpha = 1f
                item.tCultura.alpha = 1f
                item.imgCultura.alpha = 1f
            }
            item.radioCultura.isChecked = all[position].checked
            // Passes the position captured at this bind, not the holder's current adapter
            // position.
            item.radioCultura.onClick {
                onSelectItem?.invoke(position)
            }
        }
    }
}
