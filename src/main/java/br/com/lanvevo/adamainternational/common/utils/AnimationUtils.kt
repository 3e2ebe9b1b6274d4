/*
 * Fades a view fully out or fully in over the given number of milliseconds, and can attach a
 * listener.
 */
package br.com.lanvevo.adamainternational.common.utils

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

class AnimationUtils {
    companion object {
        fun alphaOut(view: View, duration: Long, listener: Animation.AnimationListener? = null) {
            // fillAfter is left at its default of false, so the view's alpha snaps back to normal
            // once the fade ends.
            val animation1 = AlphaAnimation(1.0f, 0.0f)
            animation1.duration = duration
            view.startAnimation(animation1)

            listener?.let {
                animation1.setAnimationListener(it)
            }
        }

        fun alphaIn(view: View, duration: Long, listener: Animation.AnimationListener? = null) {
            val animation1 = AlphaAnimation(0.0f, 1.0f)
            animation1.duration = duration
            view.startAnimation(animation1)

            listener?.let {
                animation1.setAnimationListener(it)
            }
        }
    }
}
