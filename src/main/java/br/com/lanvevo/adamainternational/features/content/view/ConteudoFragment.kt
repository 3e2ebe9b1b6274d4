/*
 * Shows the mural content page inside a tab. When a user is logged in, it sets up the mural as a
 * child fragment in layoutFragLivecom, signing in with the user's email, and acts as the mural's
 * login callback. Child fragments follow this page's menu visibility, both when that visibility
 * changes and when a child attaches. Each resume refreshes the mural's posts when the network is
 * up and shows or hides the not-logged-in layout.
 */
package br.com.lanvevo.adamainternational.features.content.view

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.service.UserService
import br.lanvevo.fragment.BaseFragment
import br.lanvevo.livecom.domain.User
import br.lanvevo.livecom.fragment.MuralFragment
import br.lanvevo.utils.AndroidUtils

class ConteudoFragment : BaseFragment(), MuralFragment.MuralLoginCallback {

    val title: Int = R.string.livecom_title
    val tabImageSelected: Int = R.drawable.content_on
    val tabImageUnselected: Int = R.drawable.content_off

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_conteudo, container, false)

        // Without a logged user no mural is added, so the later lookups by tag find nothing and no
        // refresh happens.
        if (UserService.hasUserLogged()) {
            MuralFragment.setUpMural(null,
                    this, UserService.getUser()?.email,
                    "<livecom-password>",
                    R.id.layoutFragLivecom,
                    this, false, null, false)
        }

        return view
    }

    // The tabs' pager sets the menu visibility of this page only, while the options menu also
    // reaches its child fragments: the mural's toolbar items follow this page's visibility.
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Only fragments already in the child manager are updated here; a mural attached
        // afterwards is handled by onAttachFragment.
        if (isAdded) childFragmentManager.fragments.forEach { it.setMenuVisibility(menuVisible) }
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        // Covers a child added after the pager last set visibility, so the child picks up the
        // current state instead of keeping its own.
        childFragment.setMenuVisibility(isMenuVisible)
    }

    override fun onResume() {
        super.onResume()

        // The safe cast yields null when no child carries this tag, as when setUpMural was
        // skipped, and the refresh is then skipped.
        val frag = findChildFragmentByTag("MuralFragment") as? MuralFragment
        if (AndroidUtils.isNetworkAvailable() && frag != null) {
            // onRefreshPosts returns a listener, and calling its onRefresh starts the reload.
            frag.onRefreshPosts().onRefresh()
        }

        if (UserService.hasUserLogged()) {
            // view is not null here because onCreateView always returns the inflated layout.
            val layout = view!!.findViewById<FrameLayout>(R.id.layoutNotLogin)
            layout.visibility = View.GONE
        } else {
            val layout = view!!.findViewById<FrameLayout>(R.id.layoutNotLogin)
            layout.visibility = View.VISIBLE
        }
    }

    override fun onLoginSucess(user: User) {
        val frag = findChildFragmentByTag("MuralFragment") as? MuralFragment
        if (AndroidUtils.isNetworkAvailable() && frag != null) {
            frag.onRefreshPosts()
        }
    }

    override fun onLoginError(throwable: Throwable?) {
        val e = throwable as Exception?
        val msgError = e?.message ?: " "
        toast("Login error: $msgError")
    }
}
