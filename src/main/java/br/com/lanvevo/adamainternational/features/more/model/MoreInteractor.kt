/*
 * Supplies the More screen's item list from AppConfig and performs logout off the main thread,
 * emitting whether the push logout succeeded.
 */
package br.com.lanvevo.adamainternational.features.more.model

import android.content.Context
import br.com.lanvevo.adamainternational.common.model.service.UserService
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.features.login.model.service.LoginService
import br.com.lanvevo.adamainternational.features.more.model.domain.MoreItem
import br.lanvevo.utils.Pref
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MoreInteractor {

    fun loadMoreOptions(context: Context?): List<MoreItem> {
        return AppConfig.loadMoreItens(context)
    }

    fun logout(): Single<Boolean> =
        Single.fromCallable {
            // With no stored user or e-mail, the Single emits true at once and neither logout call
            // is made.
            val email = UserService.getUser()?.email ?: return@fromCallable true
            UserService.logout()
            // This runs after UserService.logout, so a false result does not undo that call; it
            // only records FORCE_LOGOUT below.
            val logoutPush = LoginService.logoutPush(email)
            if (!logoutPush) {
                // Remember the e-mail so the push logout can be retried later
                Pref.setString("FORCE_LOGOUT", email)
            }
            logoutPush
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

}
