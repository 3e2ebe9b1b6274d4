/*
 * Shows the mural full-screen in this activity's container, signed in with the stored user's
 * email. The toolbar's title is cleared, and its back button closes the activity. When no user is
 * stored, no mural is added.
 */
package br.com.lanvevo.adamainternational.features.content.view

import android.os.Bundle
import android.support.v7.widget.Toolbar

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.service.UserService
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.lanvevo.livecom.domain.User
import br.lanvevo.livecom.fragment.MuralFragment
import kotlinx.android.synthetic.main.activity_posts_favoritos.*

import org.jetbrains.anko.sdk25.coroutines.onClick

open class PostsFavoritosActivity : BaseActivity() {

    /**
     * The getter builds a new callback object on each read. A successful login does nothing here,
     * and an error only shows a toast with the exception's message.
     */
    val callback: MuralFragment.MuralLoginCallback
        get() = object : MuralFragment.MuralLoginCallback {
            override fun onLoginSucess(user: User) {

            }

            override fun onLoginError(throwable: Throwable) {
                val e = throwable as Exception
                toast("Erro ao logar: ${e.message}")
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_posts_favoritos)

        val toolbar = findViewById<Toolbar>(R.id.toolbar_back_button)
        setupToolbar(toolbar)
        setTitle("")

        addMural()

        backButton.onClick {
            finish()
        }
    }

    private fun addMural() {
        UserService.getUser()?.let {
            // Here this activity is passed as the host and the fragment argument is null, the
            // reverse of ConteudoFragment.
            MuralFragment.setUpMural(this, null,
                    it.email, "<livecom-password>",
                    R.id.container, callback,
                    true, null, false)
        }
    }

    // Nothing to release when detached
    override fun onDetach() {}
}
