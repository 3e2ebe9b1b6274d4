/*
 * Turns comment-screen actions into interactor requests and hands results back through
 * ComentarioViewCallback. Each subscription uses subscribeAwareBy with the shared
 * compositeDisposable and the lifecycle owner, and errors are only printed, so the view receives
 * nothing on failure.
 */
package br.com.lanvevo.adamainternational.features.map.presenter

import android.arch.lifecycle.LifecycleOwner
import android.content.Context

import br.com.lanvevo.adamainternational.common.model.service.UserService
import br.com.lanvevo.adamainternational.common.presenter.BasePresenter
import br.com.lanvevo.adamainternational.features.map.model.ComentarioInteractor
import br.com.lanvevo.adamainternational.features.map.model.Cultura
import br.com.lanvevo.adamainternational.features.map.model.Like
import br.com.lanvevo.adamainternational.features.map.model.Resistencia
import br.lanvevo.utils.DateUtils

import br.com.lanvevo.adamainternational.common.utils.subscribeAwareBy

class ComentarioPresenter(
    private val callback: ComentarioViewCallback,
    private val context: Context?,
    private val interactor: ComentarioInteractor,
    val lifecycleOwner: LifecycleOwner,
) : BasePresenter() {

    /**Save a Like send it to interactor and send an update to the callback*/
    fun saveLike(type:Int, resistenciaAlvo: Resistencia) {
        // Without a user in UserService the like is silently dropped: no request and no callback.
        val user = UserService.user

        if (user != null) {
            val date = DateUtils.getDate()
            // The Like carries the current date from DateUtils and null as its first value.
            val like = Like(null, resistenciaAlvo, type, date, user)
            val result = interactor.saveLike(like)
            // On success the returned resistencia gets tipoLikeUsuario set to the chosen type
            // before reloadLikes, so the view reflects this vote; a null resistencia is passed on
            // as null.
            result.subscribeAwareBy(compositeDisposable, lifecycleOwner,
                onError = {
                    print("ERROR")
                },
                onSuccess = {
                    var resistencia = it.resistencia
                    resistencia?.tipoLikeUsuario = type
                    callback.reloadLikes(resistencia)
                }
            )
        }
    }

    /**
     * Load image for a cultura and send it to the callback
     **/
    fun loadImage(cultura: Cultura) {
        // The image string is fetched by the culture's idculture and passed to addImage.
        val result = interactor.loadImageFromId(cultura.idculture)
        result.subscribeAwareBy(compositeDisposable, lifecycleOwner,
            onError = {
                print("ERROR")
            },
            onSuccess = {
                callback.addImage(it)
            }
        )
    }


    interface ComentarioViewCallback {
        fun reloadLikes(resistencia: Resistencia?)
        fun addImage(image: String)

    }
}
