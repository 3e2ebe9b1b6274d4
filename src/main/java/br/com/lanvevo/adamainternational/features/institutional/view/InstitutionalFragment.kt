/*
 * Shows the institutional tab: it inflates a layout of six links, hides each link whose string
 * resource is empty, and forwards each link's click to an InstitutionalPresenter. The fragment
 * passes itself to that presenter as its InstitutionalViewCallback. Each open method reads the
 * same string resource used for the visibility check and hands it to Anko's browse to open it.
 */
package br.com.lanvevo.adamainternational.features.institutional.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.view.fragments.BaseFragment
import br.com.lanvevo.adamainternational.features.institutional.presenter.InstitutionalPresenter
import kotlinx.android.synthetic.main.fragment_institutional.view.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.browse

class InstitutionalFragment : BaseFragment(), InstitutionalViewCallback {

    /**
     * Created lazily on the first click, and holds this fragment as its callback.
     */
    private val presenter: InstitutionalPresenter by lazy {
        InstitutionalPresenter(this)
    }

    /**
     * Tab title and selected and unselected icons required by BaseFragment.
     */
    override val title = R.string.adama_institutional
    override val tabImageSelected = R.drawable.ic_action_institutional_selected
    override val tabImageUnselected = R.drawable.ic_action_institutional

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_institutional, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Links without a configured URL are hidden
        view.facebookLink.visibility = if(getString(R.string.facebookLink) == "") View.GONE else View.VISIBLE
        view.linkedinLink.visibility = if(getString(R.string.linkedinLink) == "") View.GONE else View.VISIBLE
        view.youtubeLink.visibility = if(getString(R.string.youtubeLink) == "") View.GONE else View.VISIBLE
        view.adamaLink.visibility = if(getString(R.string.adamaLink) == "") View.GONE else View.VISIBLE
        view.twitterLink.visibility = if(getString(R.string.twitterLink) == "") View.GONE else View.VISIBLE
        view.instaLink.visibility = if(getString(R.string.instaLink) == "") View.GONE else View.VISIBLE

        // Handlers are attached to hidden links too, but a GONE view cannot be tapped, so only
        // links with a URL reach the presenter.
        view.facebookLink.onClick { presenter.onClickFacebook() }
        view.linkedinLink.onClick { presenter.onClickLinkedin() }
        view.youtubeLink.onClick { presenter.onClickYoutube() }
        view.twitterLink.onClick { presenter.onClickTwitter() }
        view.instaLink.onClick { presenter.onClickInsta() }
        view.adamaLink.onClick { presenter.onClickAdama() }
    }

    override fun openFacebook() {
        // The resource is read again at call time, and browse's success result is ignored.
        browse(getString(R.string.facebookLink))
    }
    override fun openLinkedin() {
        browse(getString(R.string.linkedinLink))
    }
    override fun openYoutube(){
        browse(getString(R.string.youtubeLink))
    }
    override fun openAdama(){
        browse(getString(R.string.adamaLink))
    }
    override fun openTwitter(){
        browse(getString(R.string.twitterLink))
    }
    override fun openInsta(){
        browse(getString(R.string.instaLink))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
