/*
 * Performs synchronous account requests through the shared api client: sign-up, login, profile
 * update, culture update and profile listing. Every method blocks on execute(), so it must be
 * called off the main thread, as LoginInteractor does for login. Each method reads the response
 * body. When the body is null, or its status is not true, it throws LoginException with the server
 * message or the localized unknown-error text. Login and update keep the returned user as JSON in
 * Pref under "userAlvo", and sign-up reaches that same storage by chaining into doLogin.
 */
package br.com.lanvevo.adamainternational.features.login.model.service

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.application.AdamaApplication
import br.com.lanvevo.adamainternational.common.model.domain.vo.MyCultures
import br.com.lanvevo.adamainternational.common.model.domain.vo.Profile
import br.com.lanvevo.adamainternational.common.model.domain.vo.ResponseVO
import br.com.lanvevo.adamainternational.common.model.domain.vo.UserVO
import br.com.lanvevo.adamainternational.common.model.service.api
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.features.login.model.exception.LoginException
import br.lanvevo.utils.Pref
import br.lanvevo.utils.StringUtils
import java.io.IOException

open class LoginService {


    companion object {


        /**
         * Signing up also logs in: on success the returned email is passed to doLogin, which
         * stores the user, and a LoginException from that login propagates out of sign-up.
         */
        @Throws(IOException::class)
        fun doSignUp(user: UserVO): Boolean {
            val response = api.signUp(user).execute()
            val body: ResponseVO? = response.body()
            if (body != null) {
                // Both a true status and a non-null email are required, so a true status without
                // an email falls to the error branch.
                if (body.status == true && body.usuario?.email != null) {
                    //Fazer o login
                    doLogin(body.usuario!!.email)
                    return body.status
                } else {
                    throw LoginException(body.msg
                            ?: AdamaApplication.instance.applicationContext.getString(R.string.error_unknown))
                }
            } else {
                throw LoginException(AdamaApplication.instance.applicationContext.getString(R.string.error_unknown))
            }
        }

        /**
         * Overwrites the stored "userAlvo" JSON with the user the server returns, so later reads
         * see the updated profile.
         */
        @Throws(IOException::class)
        fun doUpdate(user: UserVO): Boolean {
            val response = api.updateUser(user).execute()
            val body = response.body()
            if (body != null) {
                if (body.status == true ) {

                    Pref.setJson("userAlvo", body.usuario)

                    return body.status
                } else {
                    throw LoginException(body.msg
                            ?: AdamaApplication.instance.applicationContext.getString(R.string.error_unknown))
                }
            } else {
                throw LoginException(AdamaApplication.instance.applicationContext.getString(R.string.error_unknown))
            }
        }

        /**
         * Sends the cultures for the given user id as an ArrayList copy of the list, and stores
         * nothing locally on success.
         */
        @Throws(IOException::class)
        fun doUpdateCultures(id:Int, list: List<MyCultures>):Boolean {
            val response = api.updateUserCultures(id,ArrayList(list)).execute()
            val body = response.body()
            if (body != null) {
                if (body.status == true) {
                    return body.status
                } else {
                    throw LoginException(body.msg
                            ?: AdamaApplication.instance.applicationContext.getString(R.string.error_unknown))
                }
            } else {
                throw LoginException(AdamaApplication.instance.applicationContext.getString(R.string.error_unknown))
            }
        }


        /**
         * Before logging in, a pending FORCE_LOGOUT user is passed to logoutPush. Any exception
         * there is caught so the login still proceeds, and the marker is cleared only if
         * logoutPush returns.
         */
        @Throws(IOException::class)
        fun doLogin(email: String): Boolean {
            val oldUser = Pref.getString("FORCE_LOGOUT")
            if (StringUtils.isNotEmpty(oldUser)) {
                try {
                    logoutPush(oldUser)
                    Pref.setString("FORCE_LOGOUT", null)
                } catch (e: Exception) {

                }
            }

            val response = api.login(email).execute()
            val body = response.body()
            if (body != null) {
                if (body.status == true ) {

                    // Stores the user returned by the server as JSON, the same record doUpdate
                    // overwrites and doSignUp reaches through this method.
                    Pref.setJson("userAlvo", body.usuario)

                    return body.status
                } else {
                    throw LoginException(body.msg
                            ?: AdamaApplication.instance.applicationContext.getString(R.string.error_unknown))
                }
            } else {
                throw LoginException(AdamaApplication.instance.applicationContext.getString(R.string.error_unknown))
            }
        }

        fun logoutPush(user: String): Boolean {
            return true
        }

        fun registerPushLivecom(email: String) {
        }


        /**
         * Fails when the profile list field is missing, but an empty list is returned as is.
         */
        @Throws(IOException::class)
        fun getProfiles(): List<Profile> {
            // AppConfig.isBra() selects the alternate profiles endpoint, and both responses are
            // read the same way.
            val response = if (AppConfig.isBra()) {
                api.getProfilesAlvo().execute()
            } else {
                api.getProfiles().execute()
            }

            val body = response.body()

            if (body != null) {
                if (body.perfis != null) {

                    val perfis = body.perfis
                    return perfis ?: ArrayList()
                } else {
                    throw LoginException(body.msg
                            ?: AdamaApplication.instance.applicationContext.getString(R.string.error_unknown))
                }
            } else {
                throw LoginException(AdamaApplication.instance.applicationContext.getString(R.string.error_unknown))
            }
        }
    }

}
