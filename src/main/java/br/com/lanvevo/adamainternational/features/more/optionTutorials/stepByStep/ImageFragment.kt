package br.com.lanvevo.adamainternational.features.more.optionTutorials.stepByStep

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

/**
 * One tutorial page: the drawable passed in the arguments under "IMG_KEY", filling the page.
 */
class ImageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val image = ImageView(inflater.context)
        image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        image.adjustViewBounds = true
        arguments?.getInt("IMG_KEY", 0)?.takeIf { it != 0 }?.let { image.setImageResource(it) }
        return image
    }
}
