/*
 * Sends a user's edits to the interactor and reports the outcome to the view callback. saveItens
 * turns the chosen CultureVO list into MyCultures and updates the user's cultures; saveData copies
 * form values onto the user, updates the whole user, and shows progress while the request runs.
 * Both methods add their subscription to compositeDisposable from BasePresenter, and both do
 * nothing when user is null. The default lifecycleOwner casts the callback, so a callback that is
 * not a LifecycleOwner makes construction throw ClassCastException.
 */
package br.com.lanvevo.adamainternational.features.more.presenter

import android.arch.lifecycle.LifecycleOwner
import android.content.Context

import br.com.lanvevo.adamainternational.common.model.domain.vo.City
import br.com.lanvevo.adamainternational.common.model.domain.vo.MyCultures
import br.com.lanvevo.adamainternational.common.model.domain.vo.Profile
import br.com.lanvevo.adamainternational.common.model.domain.vo.State
import br.com.lanvevo.adamainternational.common.model.domain.vo.UserVO
import br.com.lanvevo.adamainternational.common.presenter.BasePresenter
import br.com.lanvevo.adamainternational.features.more.model.AlterUserInteractor
import br.com.lanvevo.adamainternational.features.more.model.domain.CultureVO

import io.reactivex.rxkotlin.subscribeBy

import br.lanvevo.utils.Pref

open class AlterUserPresenter
(
        private val context: Context,
        private val callback: AlterUserPresenter.AlterUserViewCallback,
        private val interactor: AlterUserInteractor,
        private val lifecycleOwner: LifecycleOwner = callback as LifecycleOwner
): BasePresenter(){

    // A null user gives no callback at all. A successful update also gives none; only a failure
    // reaches the view.
    fun saveItens(list: List<CultureVO>, user: UserVO?){
        if(user != null){
            // The new culture list is assigned before the request; the previous list is restored
            // if the update fails. Only success writes user to "userAlvo". A null id becomes 0 here and
            // in the request.
            val previousCultures = user.culturasInteresse
            user.culturasInteresse = convertList(list, user.id ?: 0)
            compositeDisposable.add(interactor.updateUserCultures(user.id ?: 0, user.culturasInteresse).subscribeBy(onError = {
                user.culturasInteresse = previousCultures
                callback.error()
            }, onSuccess = {
                Pref.setJson("userAlvo", user)
            }))
        }
    }

    // All fields are written onto user before the request, and they are not rolled back if the
    // update fails.
    fun saveData(user: UserVO?, stateSelected: State, citySelected: City?, profileSelected: Profile, name: String, email: String){
        if(user != null){
            callback.showProgress()
            user.estado = stateSelected
            user.cidade = citySelected
            user.perfil = profileSelected
            // A profile with no additional-field answer stores an empty string instead of null.
            user.perfilResposta = profileSelected.respostaCampoAdicional ?: ""
            user.nome = name
            user.email = email
            // Both outcomes hide the progress indicator that was shown above.
            compositeDisposable.add(interactor.updateUser(user).subscribeBy(onError = {
                callback.error()
                callback.goneProgress()
            }, onSuccess = {
                callback.success()
                callback.goneProgress()
            }))
        }
    }

    private fun convertList(list: List<CultureVO>, idUsuario: Int): List<MyCultures>{
        val newList = mutableListOf<MyCultures>()
        for(culture in list){
            // The culture id fills both of the first two fields. For example, culture id 7 for
            // user 3 gives MyCultures(7, 7, 3, name, codImg), with codImg replaced by "" when it
            // is null.
            val cultures = MyCultures(culture.idculture.toInt(), culture.idculture.toInt(), idUsuario, culture.name, culture.codImg ?: "")
            newList.add(cultures)
        }
        return newList
    }

    // saveData calls goneProgress after success or error. saveItens only ever calls error.
    interface AlterUserViewCallback{
        fun showProgress()
        fun goneProgress()

        fun success()
        fun error()
    }

}
