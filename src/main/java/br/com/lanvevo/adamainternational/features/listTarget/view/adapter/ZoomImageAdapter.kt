/*
 * Feeds a fragment state pager with one ZoomImageFragment per ImageTarget. Each item is placed in
 * the fragment's arguments under "imageItem", so ImageTarget must be Serializable. A null list
 * gives zero pages.
 */
package br.com.lanvevo.adamainternational.features.listTarget.view.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import br.com.lanvevo.adamainternational.common.model.domain.database.ImageTarget
import br.com.lanvevo.adamainternational.features.listTarget.view.ZoomImageFragment


class ZoomImageAdapter(private val list: List<ImageTarget>?, fm: FragmentManager?) : FragmentStatePagerAdapter(fm) {

    /**
     * A new fragment is built on each call; the pager decides when getItem is called.
     */
    override fun getItem(position: Int): Fragment {
        val frag = ZoomImageFragment()

        val b = Bundle()
        // Passed through the arguments so the state pager can rebuild the fragment.
        b.putSerializable("imageItem", list?.get(position))
        frag.arguments = b

        return frag
    }

    override fun getCount(): Int = list?.size ?: 0
}
