/*
 * Presenter that forwards each social-link click from the view straight to the matching open
 * method on its callback, keeping no state of its own.
 */
package br.com.lanvevo.adamainternational.features.institutional.presenter

import android.arch.lifecycle.LifecycleOwner

import br.com.lanvevo.adamainternational.common.presenter.BasePresenter
import br.com.lanvevo.adamainternational.features.institutional.view.InstitutionalViewCallback

class InstitutionalPresenter(
        private val callback: InstitutionalViewCallback,
        val lifecycleOwner: LifecycleOwner = callback as LifecycleOwner
) : BasePresenter(){
    /**
     * Each click handler makes exactly one callback call and returns nothing.
     */
    fun onClickFacebook() {
        callback.run {
            openFacebook()
        }
    }

    fun onClickLinkedin() {
        callback.run {
            openLinkedin()
        }
    }

    fun onClickYoutube() {
        callback.run {
            openYoutube()
        }
    }

    fun onClickAdama() {
        callback.run {
            openAdama()
        }
    }

    fun onClickTwitter() {
        callback.run {
            openTwitter()
        }
    }

    fun onClickInsta() {
        callback.run {
            openInsta()
        }
    }
}
