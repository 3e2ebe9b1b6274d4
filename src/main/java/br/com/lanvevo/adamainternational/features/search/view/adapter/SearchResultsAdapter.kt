/*
 * Binds search results to RecyclerView rows: each row shows a target's names, an image, and the
 * view the search built for that target. The constructor copies the map's keys into a list in the
 * map's sorted order, and that list fixes the row positions. The map is kept to look up each row's
 * view. Binding loads the image from the app's files directory, or else from bundled assets. A tap
 * on a row opens CultureActivity with that target.
 */
package br.com.lanvevo.adamainternational.features.search.view.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.database.Target
import br.com.lanvevo.adamainternational.common.view.activitys.CultureActivity
import com.bumptech.glide.Glide
import java.io.File
import java.io.IOException
import java.util.TreeMap
import kotlinx.android.synthetic.main.adapter_search.view.*
import org.jetbrains.anko.startActivity

open class SearchResultsAdapter() : RecyclerView.Adapter<SearchViewHolder>() {
    /**
     * Row count and positions come from this list.
     */
    var list = mutableListOf<Target>()
    lateinit var context: Context
    private lateinit var map: TreeMap<Target, View>

    /**
     * Only this constructor sets context and map, which are both lateinit, so creating and binding
     * rows needs it to have run.
     */
    constructor(context: Context, map: TreeMap<Target,View>) : this() {
        this.context = context
        this.map = map
        list.addAll(map.keys)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_search, parent, false)
        return SearchViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        val view = holder.itemView
        val target = list[position]

        holder.itemView.setOnClickListener {
            // The clicked target is passed as the "target" extra.
            context.startActivity<CultureActivity>("target" to target)
        }


        view.tName.text = target.commonName
        view.tScientificName.text = target.scientificName
        val urlImage = target.defaultImage
        // Targets with an empty defaultImage skip image loading.
        if (urlImage.length > 0) {
            val uri = Uri.parse(urlImage)
            // Only the URL's last path segment is used as the file name: a URL ending in /a/b.jpg
            // maps to filesDir/b.jpg and to the asset imgs/b.jpg.
            val imageName = uri.lastPathSegment
            val filesDir = context.filesDir
            val file = File(filesDir, imageName)
            Glide.with(context)
                .load(file)
                .into(view.imgTarget)
            // fall back to the bundled asset when the image was not downloaded
            if (file.exists()) {
                Glide.with(context)
                    .load(file)
                    .into(view.imgTarget)
            } else {
                // assets.open throws IOException if the image is missing from the assets too; the
                // image is then skipped.
                try {
                    val img = context.assets.open("imgs/${uri.lastPathSegment}")
                    val d = img.use { Drawable.createFromStream(it, null) }
                    Glide.with(context)
                        .load(d)
                        .into(view.imgTarget)
                } catch (e: IOException) {
                }
            }
        }
        // a view can only have one parent, so detach it from any previous row before adding it
        view.layoutImagesCultures.removeAllViews()
        // A target with no entry in the map gets no child view.
        val child = map[target]
        (child?.parent as? ViewGroup)?.removeView(child)
        if (child != null) {
            view.layoutImagesCultures.addView(child)
        }
    }
}
