package br.com.lanvevo.adamainternational.common.utils

import android.app.Activity
import android.util.DisplayMetrics
import android.util.TypedValue

import br.com.lanvevo.adamainternational.R

/**
 * Screen measures in pixels, used to size the dashboard items.
 */
object AndroidUtils {

    fun getScreenHeight(activity: Activity): Int {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.heightPixels
    }

    fun getStatusBarHeight(activity: Activity): Int {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }

    /** Height of the action bar (?attr/actionBarSize), 0 if the theme does not define it. */
    fun getToolbarHeight(activity: Activity): Int {
        val tv = TypedValue()
        if (activity.theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, activity.resources.displayMetrics)
        }
        return 0
    }
}
