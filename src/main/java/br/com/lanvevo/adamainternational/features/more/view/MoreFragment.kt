/*
 * Shows the "more" tab as a list of options, opens the screen for whichever option is tapped, and
 * handles logout. onViewCreated starts the presenter and gives the list a vertical layout. The
 * presenter then calls loadItens, which builds an adapter whose callback compares the tapped label
 * with localized option strings. Logout asks for confirmation, clears the map filter and hands off
 * to the presenter, which reports back through logoutSucess or logoutError. Both of those open
 * login and finish the host activity.
 */
package br.com.lanvevo.adamainternational.features.more.view

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.application.AdamaApplication
import br.com.lanvevo.adamainternational.common.view.activitys.MainActivity
import br.com.lanvevo.adamainternational.common.view.fragments.BaseFragment
import br.com.lanvevo.adamainternational.features.login.view.LoginActivity
import br.com.lanvevo.adamainternational.features.more.model.MoreInteractor
import br.com.lanvevo.adamainternational.features.more.model.domain.MoreItem
import br.com.lanvevo.adamainternational.features.more.optionInstitutional.InstitutionalActivity
import br.com.lanvevo.adamainternational.features.more.optionNotification.NotificationActivity
import br.com.lanvevo.adamainternational.features.more.optionTerms.TermsActivity
import br.com.lanvevo.adamainternational.features.more.optionTutorials.view.TutorialsActivity
import br.com.lanvevo.adamainternational.features.more.presenter.MorePresenter
import br.com.lanvevo.adamainternational.features.signup.view.activity.SignUpActivity
import br.lanvevo.utils.AlertUtils
import br.lanvevo.utils.NetworkUtils
import br.lanvevo.utils.Pref

import kotlinx.android.synthetic.main.fragment_more.view.*
import org.jetbrains.anko.support.v4.alert
import org.jetbrains.anko.support.v4.startActivity

class MoreFragment : BaseFragment(), MorePresenter.MoreViewCallback {

    /**
     * Built on first access in onViewCreated, once the fragment has a context; the fragment itself
     * goes in as two of the arguments.
     */
    val presenter: MorePresenter by lazy {
        MorePresenter(context, this, MoreInteractor(), this)
    }

    override val title: Int = R.string.more_options

    override val tabImageSelected: Int = R.drawable.more_on

    override val tabImageUnselected: Int = R.drawable.more_off

    /**
     * Each label is read from resources on first use and then cached, so a null context at that
     * moment would leave the label null for the fragment's lifetime. Item names must equal these
     * strings exactly to be routed.
     */
    private val OPTION_MY_DATA : String? by lazy { context?.getString(R.string.meus_dados)}
    private val OPTION_CULTURES : String? by lazy { context?.getString(R.string.culturas_interesse)}
    private val OPTION_TERM : String? by lazy { context?.getString(R.string.termos_compromisso)}
    private val OPTION_INTISTUTIONAL : String? by lazy { context?.getString(R.string.adama)}
    private val OPTION_TUTORIAL : String? by lazy { context?.getString(R.string.tutoriais)}
    private val OPTION_LOGIN : String? by lazy { context?.getString(R.string.ja_possuo_conta)}
    private val OPTION_SIGN_UP : String? by lazy { context?.getString(R.string.signup)}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter.init()

        view.recyclerView?.layoutManager = LinearLayoutManager(context)

        view.btnLogout.setOnClickListener {
            logout()
        }
    }

    private fun logout() {
        // The negative button has an empty handler, so choosing it only closes the dialog.
        alert(getString(R.string.logoff_confirm)) {
            title = getString(R.string.main_title)
            positiveButton(R.string.sim_caps) {
                // Cleared only after the user confirms, just before the presenter starts the
                // logout.
                AdamaApplication.instance.filtroMapa = null
                presenter.logout()
            }
            negativeButton(R.string.nao_caps) { }
        }.show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_more, container, false)
    }

    override fun loadItens(itens: List<MoreItem>) {
        view?.recyclerView?.let {
            // Throws if the presenter calls back after the fragment has lost its context.
            val context = context!!

            val callback = object : MoreAdapter.MoreClickCallback{
                override fun onClickOption(name: String?) {
                    // The first equal label wins, and a name that matches no branch does nothing.
                    // The notifications label is read fresh on each click instead of being cached
                    // like the others.
                    when {
                        name == OPTION_MY_DATA -> startActivity<MyDataActivity>()
                        name == OPTION_CULTURES -> {
                            val intent = Intent(activity, MyCulturesActivity::class.java)
                            // Started from the host activity with FORCE_UPDATE as the request
                            // code, so the host activity receives the result, not this fragment.
                            activity?.startActivityForResult(intent, MainActivity.FORCE_UPDATE)
                        }
                        name == OPTION_TERM -> startActivity<TermsActivity>()
                        name == OPTION_INTISTUTIONAL -> startActivity<InstitutionalActivity>()
                        name == OPTION_TUTORIAL -> startActivity<TutorialsActivity>()
                        name == getString(R.string.notificacoes) -> startActivity<NotificationActivity>()
                        name == OPTION_LOGIN -> {
                            startActivity(Intent(activity, LoginActivity::class.java))
                            // Finishing the host keeps back navigation from returning to this
                            // screen.
                            activity?.finish()
                        }
                        name == OPTION_SIGN_UP -> {
                            // Sign-up opens only with a network available; otherwise an alert asks
                            // for a connection.
                            if(NetworkUtils.isNetworkAvailable(this@MoreFragment.context)) {
                                startActivity(Intent(activity, SignUpActivity::class.java))
                            } else {
                                AlertUtils.alert(activity, R.string.necessario_conexao)
                            }
                        }
                    }
                }
            }

            it.adapter =  MoreAdapter(context = context, itens = itens, callback = callback)
        }
    }

    override fun logoutSucess() {
        // On success the FORCE_LOGOUT flag is cleared and updateDate is reset to a fixed early
        // timestamp. logoutError resets only the date and leaves the flag as stored.
        Pref.setString("FORCE_LOGOUT", null)
        Pref.setString("updateDate","01/01/2000 00:00:00")

        // Inside with, "this" is the login intent.
        with(Intent(activity, LoginActivity::class.java)) {
            startActivity(this)
            activity?.finish()
        }
    }

    override fun logoutError() {
        Pref.setString("updateDate","01/01/2000 00:00:00")

        with(Intent(activity, LoginActivity::class.java)) {
            startActivity(this)
            activity?.finish()
        }
    }
}
