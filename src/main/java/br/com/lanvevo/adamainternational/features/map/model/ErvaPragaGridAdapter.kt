/*
 * RecyclerView adapter that shows each ReportVO's target with its two names, an image and a
 * selection check. Tapping the image toggles the target's selected flag and reports the change to
 * the CallbackFilteredList, so the callback's list and the flags on the shared targets stay in
 * step. Images load through Glide from app files when a downloaded copy exists, and otherwise from
 * bundled assets.
 */
package br.com.lanvevo.adamainternational.features.map.model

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
import br.com.lanvevo.adamainternational.features.map.presenter.ErvaPragaListPresenter

import com.bumptech.glide.Glide

import java.io.File
import java.io.IOException

class ErvaPragaGridAdapter(var list: List<ReportVO>, context: Context, val callback: ErvaPragaListPresenter.CallbackFilteredList) : RecyclerView.Adapter<ErvaPragaGridAdapter.ErvaPragaViewHolder>() {
    var c: Context = context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ErvaPragaViewHolder {
        return  ErvaPragaViewHolder(LayoutInflater.from(c).inflate(R.layout.adapter_list_erva_praga, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    lateinit var selectedList: List<Target>

    override fun onBindViewHolder(holder: ErvaPragaViewHolder, position: Int) {

        // Selection state lives on the target object, not on the holder, so a recycled view
        // redraws the correct check from it.
        val target = list[position].target

        holder.tText.text = target.commonName
        holder.tText2.text = target.scientificName

        // Prefer a downloaded copy of the image, fall back to the bundled asset
        val uri = Uri.parse(target.defaultImage)
        // The last path segment of defaultImage names both the downloaded file and the asset under
        // "imgs/". If neither exists, the image is cleared.
        val file = File(c.filesDir, uri?.lastPathSegment)
        if(file.exists()){
            Glide.with(c).load(file).into(holder.img)
        }else{
            try {
                val img = c.assets.open("imgs/" + uri?.lastPathSegment)
                // use closes the asset stream once the drawable is decoded.
                val d = img.use { Drawable.createFromStream(it, null) }
                Glide.with(c).load(d).into(holder.img)
            } catch (e: IOException) {
                holder.img.setImageDrawable(null)
            }
        }

        if(target.selected){
            holder.checked.setImageResource(R.drawable.check_selected)
        }else{
            holder.checked.setImageResource(R.drawable.check_not_selected)
        }

        // The listener captures this position's target and sets the check icon directly rather
        // than through notifyItemChanged. The callback is called before the flag flips, so it
        // still sees the target's old selected value.
        holder.img.setOnClickListener {
            if(!target.selected){
                holder.checked.setImageResource(R.drawable.check_selected)
                callback.addToList(target)
                target.selected = true
            }else{
                holder.checked.setImageResource(R.drawable.check_not_selected)
                callback.removeFromList(target)
                target.selected = false
            }
        }

    }

    /**
     * Looks up the four child views once per inflated row, so binding avoids repeated findViewById
     * calls.
     */
    class ErvaPragaViewHolder(view: View ) : RecyclerView.ViewHolder(view){
        val img = view.findViewById<ImageView>(R.id.img)
        val checked = view.findViewById<ImageView>(R.id.selected)
        val tText = view.findViewById<TextView>(R.id.tText)
        val tText2 = view.findViewById<TextView>(R.id.tText2)
    }

}
