/*
 * Pager adapter that makes one ImageFragment per image id.
 */
package br.com.lanvevo.adamainternational.features.more.optionTutorials.stepByStep

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class TutoStepByStepPageAdapter(fragmentManager: FragmentManager,
                                private val images: List<Int>) : FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        val frag = ImageFragment()

        val bundle = Bundle()
        // The id is passed in the fragment's arguments under "IMG_KEY", which the framework
        // restores when it recreates the fragment; position must be below images.size.
        bundle.putInt("IMG_KEY", images[position])

        frag.arguments = bundle

        return frag
    }

    override fun getCount(): Int = images.size
}
