/*
 * Shows a screen of link icons under a toolbar that has an up button and a title. Each icon's
 * visibility depends on its matching string resource. Each tap is passed to InstitutionalPresenter
 * instead of being handled here. The open methods required by InstitutionalViewCallback read that
 * same resource again and hand it to Anko's browse to show the page. So one resource key ties
 * together one icon, one presenter click method and one open method.
 */
package br.com.lanvevo.adamainternational.features.more.optionInstitutional

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.features.institutional.presenter.InstitutionalPresenter
import br.com.lanvevo.adamainternational.features.institutional.view.InstitutionalViewCallback

import org.jetbrains.anko.browse
import org.jetbrains.anko.sdk25.coroutines.onClick

class InstitutionalActivity : BaseActivity(), InstitutionalViewCallback {

    /**
     * Created on first access, which is the first tap, with this activity passed as the
     * presenter's view callback.
     */
    private val presenter by lazy { InstitutionalPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_institutional)

        val toolbar = findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        // The action bar calls below are null-safe, so they do nothing if no support action bar
        // exists after setupToolbar.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.adama_institutional)

        // Hide the links that have no URL configured
        val facebookLink = findViewById<ImageView>(R.id.facebookLink)
        facebookLink.visibility = if(getString(R.string.facebookLink) == "") View.GONE else View.VISIBLE

        val linkedinLink = findViewById<ImageView>(R.id.linkedinLink)
        linkedinLink.visibility = if(getString(R.string.linkedinLink) == "") View.GONE else View.VISIBLE

        val youtubeLink = findViewById<ImageView>(R.id.youtubeLink)
        youtubeLink.visibility = if(getString(R.string.youtubeLink) == "") View.GONE else View.VISIBLE

        val adamaLink = findViewById<ImageView>(R.id.adamaLink)
        adamaLink.visibility = if(getString(R.string.adamaLink) == "") View.GONE else View.VISIBLE

        val twitterLink = findViewById<ImageView>(R.id.twitterLink)
        twitterLink.visibility = if(getString(R.string.twitterLink) == "") View.GONE else View.VISIBLE

        val instaLink = findViewById<ImageView>(R.id.instaLink)
        instaLink.visibility = if(getString(R.string.instaLink) == "") View.GONE else View.VISIBLE

        // Listeners are attached to all six icons whatever their visibility, but a GONE icon
        // cannot be tapped. Anko's coroutine onClick runs each handler in a coroutine on the UI
        // context.
        facebookLink.onClick {
            presenter.onClickFacebook()
        }
        linkedinLink.onClick {
            presenter.onClickLinkedin()
        }

        youtubeLink.onClick {
            presenter.onClickYoutube()
        }

        twitterLink.onClick {
            presenter.onClickTwitter()
        }

        instaLink.onClick {
            presenter.onClickInsta()
        }

        adamaLink.onClick {
            presenter.onClickAdama()
        }
    }

    override fun openFacebook() {
        // Reads the resource again at tap time, so the URL opened is the same value that made this
        // icon visible in onCreate.
        val url = getString(R.string.facebookLink)
        browse(url)

    }

    override fun openLinkedin() {
        val url = getString(R.string.linkedinLink)
        browse(url)
    }

    override fun openYoutube() {
        val url = getString(R.string.youtubeLink)
        browse(url)
    }


    override fun openAdama() {
        val url = getString(R.string.adamaLink)
        browse(url)
    }

    override fun openTwitter() {
        val url = getString(R.string.twitterLink)
        browse(url)
    }

    override fun openInsta() {
        val url = getString(R.string.instaLink)
        browse(url)
    }

    /**
     * Required by InstitutionalViewCallback; this activity does nothing when it is called.
     */
    override fun onDetach() {}

}
