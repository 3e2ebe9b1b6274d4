/*
 * Wraps AppConfig's tutorial item load in a Single: the callable runs only once subscribed, on the
 * IO scheduler, and the list is delivered on the Android main thread so subscribers can touch
 * views.
 */
package br.com.lanvevo.adamainternational.features.more.optionTutorials.model

import android.content.Context

import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.features.more.optionTutorials.model.domain.TutorialItem

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TutorialInteractor {

    fun loadItens(context: Context): Single<List<TutorialItem>> {
        return Single.fromCallable { AppConfig.loadTutorialItens(context) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
