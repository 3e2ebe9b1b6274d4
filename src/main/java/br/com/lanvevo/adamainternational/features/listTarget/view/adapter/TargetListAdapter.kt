/*
 * Shows a mixed list in which each Target becomes an image row and any other item becomes a
 * header. getItemViewType returns a layout resource id, and onCreateViewHolder inflates that id
 * directly, so the view type and the layout are one value. A Target row shows its two names and an
 * image. The image comes from the app's files directory if present, otherwise from the bundled
 * "imgs/" assets, otherwise it is cleared. Tapping a row passes its Target to onClickItem.
 */
package br.com.lanvevo.adamainternational.features.listTarget.view.adapter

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

class TargetListAdapter(val context: Context?, val list: List<Any>?, val onClickItem: (Target) -> Unit) : RecyclerView.Adapter<TargetListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false))
    }

    /**
     * Example: ["Weeds", t1, t2] yields the header layout for position 0 and the target layout for
     * positions 1 and 2. A non-String, non-Target item also gets the header layout, but binding
     * writes no text into it.
     */
    override fun getItemViewType(position: Int): Int {
        val item = list?.get(position)
        return when (item) {
            is Target -> R.layout.adapter_list_target
            else -> R.layout.adapter_list_target_header
        }
    }

    /**
     * A null list reports zero items, so the list?.get calls are never reached for it.
     */
    override fun getItemCount(): Int = list?.size ?: 0

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView?.let { view ->

            val item: Any? = list?.get(position)
            when (item) {
                is Target -> {
                    view.findViewById<TextView>(R.id.tText).text = item.commonName
                    view.findViewById<TextView>(R.id.tText2).text = item.scientificName
                    // Only the last path segment is used as a file name. For example, a default
                    // image ending in "/img/foo.png" is looked for as filesDir/foo.png, then as
                    // the asset imgs/foo.png.
                    val uriimg = Uri.parse(item.defaultImage)

                    // prefer a downloaded copy, fall back to the bundled asset
                    uriimg?.lastPathSegment?.let { imageName ->
                        val fileImg = File(view.context.filesDir, imageName)

                        if (fileImg.exists()) {
                            Glide.with(view.context)
                                    .load(fileImg)
                                    .into(view.findViewById<ImageView>(R.id.imgView))
                        } else {
                            try {
                                val imageView = view.findViewById<ImageView>(R.id.imgView)

                                val imgToSearch = "imgs/${uriimg.lastPathSegment}"
                                val assetsManagerIms = view.context.assets
                                // use closes the asset stream once the Drawable is decoded. Glide
                                // then receives the Drawable rather than the stream.
                                val imageDrawable = assetsManagerIms.open(imgToSearch).use { imageStream ->
                                    Drawable.createFromStream(imageStream, null)
                                }
                                Glide.with(view.context)
                                        .load(imageDrawable)
                                        .into(imageView)
                            } catch (e: Exception) {
                                // A missing asset or failed decode clears the image. This keeps a
                                // recycled row from showing the previous target's picture; the
                                // same applies when the URI has no path segment.
                                view.findViewById<ImageView>(R.id.imgView).setImageDrawable(null)
                            }
                        }
                    } ?: view.findViewById<ImageView>(R.id.imgView).setImageDrawable(null)

                    // The listener is replaced on every bind, so it always captures the Target
                    // currently shown in this row.
                    view.setOnClickListener {
                        onClickItem(item)
                    }
                }
                is String -> view.findViewById<TextView>(R.id.textHeader).text = item
            }
        }
    }

    /**
     * The holder caches no child views, so each bind looks them up by id.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
