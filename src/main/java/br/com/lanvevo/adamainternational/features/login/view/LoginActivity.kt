/*
 * Login screen that skips straight to MainActivity when Pref already holds a user, and otherwise
 * checks the typed email on every edit. A login click needs the network and a valid email, then
 * hands the address to LoginPresenter, which reports back through showLoading, goneLoading,
 * loginSucess or loginError. The param Bundle collects the extras that loginSucess forwards to
 * MainActivity, and a finished sign-up returns through onActivityResult.
 */
package br.com.lanvevo.adamainternational.features.login.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.vo.UserVO
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.common.view.activitys.MainActivity
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.features.login.model.interactor.LoginInteractor
import br.com.lanvevo.adamainternational.features.login.presenter.LoginPresenter
import br.com.lanvevo.adamainternational.features.signup.view.activity.SignUpActivity
import br.lanvevo.utils.AlertUtils
import br.lanvevo.utils.NetworkUtils
import br.lanvevo.utils.Pref

import kotlinx.android.synthetic.main.activity_login.*

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class LoginActivity : BaseActivity(), LoginPresenter.LoginViewCallback {
    override fun onDetach() {
    }

    var validEmail = false
    /**
     * Built on first access, which only happens on a login click.
     */
    private val presenter by lazy { LoginPresenter(this, this, LoginInteractor()) }
    /**
     * Request code for SignUpActivity; onActivityResult acts on it only when paired with
     * RESULT_OK.
     */
    val SIGNUP = 749
    val param =  Bundle()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Default start fragment; it is overwritten with 1 below when the launch intent carries a
        // pushId.
        param.putInt("initial_frag", 0)

        tEmail.addTextChangedListener(onEmailChange())

        // A non-null, non-empty stored user skips the form: push extras are copied so MainActivity
        // opens fragment 1, then loginSucess finishes this activity.
        if (Pref.getString(UserVO.KEY) != null && Pref.getString(UserVO.KEY) != ""){
            if(intent.hasExtra("pushId")){
                param.putString("pushId",intent.getStringExtra("pushId"))
                param.putString("postId",intent.getStringExtra("postId"))
                param.putInt("initial_frag", 1)
            }
            loginSucess()
        }

        btnLogin.setOnClickListener {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                toast(R.string.error_network)
                return@setOnClickListener
            }

            // With an invalid email the click does nothing; onEmailChange keeps validEmail
            // current.
            if (validEmail)
                presenter.login(tEmail.text.toString())
        }

        btnSignUp.setOnClickListener {
            if (NetworkUtils.isNetworkAvailable(context)) {
                startActivityForResult<SignUpActivity>(SIGNUP)
            } else {
                AlertUtils.alert(activity, R.string.necessario_conexao)
            }
        }

        btnEnterLogoff.visibility = if(AppConfig.noLoginEnter()) View.VISIBLE else View.GONE
        btnEnterLogoff.setOnClickListener {
            // Clears userAlvo before entering without login; MainActivity gets no extras here, so
            // no initial_frag.
            Pref.setString("userAlvo", "")
            startActivity<MainActivity>()
            finish()
        }
    }

    private fun onEmailChange(): TextWatcher {
        return object : TextWatcher{

            override fun afterTextChanged(p0: Editable?) {
                val regex = "^[a-zA-Z0-9!#\$%&'*+\\-./=?^_`{|}~]+@[a-zA-Z0-9-]+([.][a-zA-Z0-9-]+)+".toRegex(RegexOption.IGNORE_CASE)
                val resultEmail = regex.matchEntire(p0.toString())

                val regex2 = "^[a-zA-Z0-9!#\$%&'*+\\-./=?^_`{|}~]+@[a-zA-Z0-9]+[.][a-zA-Z0-9]+[.][a-zA-Z0-9]+".toRegex(RegexOption.IGNORE_CASE)
                val resultEmail2 = regex2.matchEntire(p0.toString())
                validEmail = if(resultEmail != null || resultEmail2 != null){
                     true
                }else{
                    false
                }

                frameBtnEntrar.alpha = if(validEmail) 1.0f else 0.5f

            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        }
    }

    override fun showLoading() {
        progress.visibility = View.VISIBLE
    }

    override fun goneLoading() {
        progress.visibility = View.GONE
    }

    override fun loginSucess() {
        val intent = intentFor<MainActivity>()
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task instead of stacking
        // another; finish() then drops the login screen.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtras(param)
        startActivity(intent)

        finish()
    }

    /**
     * The throwable is ignored; every failure shows only the invalid-email message.
     */
    override fun loginError(it: Throwable) {
        tInvalidEmail.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // After a successful sign-up MainActivity starts on fragment 0 with a fresh Bundle, so
        // push extras held in param are not passed on.
        if(requestCode == SIGNUP && resultCode == Activity.RESULT_OK){
            var intent = intentFor<MainActivity>()
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            val bundle = Bundle()
            bundle.putInt("initial_frag", 0)
            intent.putExtras(bundle)
            startActivity(intent)
            finish()
        }else{
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
