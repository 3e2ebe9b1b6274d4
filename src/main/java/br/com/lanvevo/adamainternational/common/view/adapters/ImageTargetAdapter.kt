/*
 * Pages through a list of ImageTarget objects and builds one ImageTargetFragment per page. Each
 * page gets its ImageTarget as the "image_target" argument and a tap callback that opens
 * ImageZoomActivity at the same position, with the whole list and targetName.
 */
package br.com.lanvevo.adamainternational.common.view.adapters

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import br.com.lanvevo.adamainternational.common.model.domain.database.ImageTarget
import br.com.lanvevo.adamainternational.common.view.fragments.ImageTargetFragment
import br.com.lanvevo.adamainternational.features.listTarget.view.activity.ImageZoomActivity

import org.jetbrains.anko.intentFor

class ImageTargetAdapter(
    fm: FragmentManager?,
    val list: List<ImageTarget>?,
    val context: Context,
    val targetName: String
) : FragmentStatePagerAdapter(fm) {

    /**
     * The pager calls this only when it needs a new page. Fragments it restores from saved state
     * do not pass through here, so their callbackClick stays unset and taps on them do nothing.
     */
    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        val imageTargetFragment = ImageTargetFragment().apply {
            arguments = bundle.apply {
                putSerializable("image_target", list?.get(position))
            }
            // Opens the zoom screen with the adapter's context, not the fragment's
            callbackClick = {
                this@ImageTargetAdapter.context.startActivity(
                    this@ImageTargetAdapter.context.intentFor<ImageZoomActivity>(
                        "pos" to position,
                        "list" to list,
                        "name" to targetName
                    )
                )
            }
        }
        return imageTargetFragment
    }

    override fun getCount(): Int {
        return list?.size ?: 0
    }
}
