/*
 * Fetches state and city lists as RxJava Singles, running the blocking service calls on the IO
 * scheduler and emitting on the main thread.
 */
package br.com.lanvevo.adamainternational.features.signup.model.interactor

import br.com.lanvevo.adamainternational.features.signup.model.service.CityWS
import br.com.lanvevo.adamainternational.features.signup.model.service.StateCityService
import br.com.lanvevo.adamainternational.features.signup.model.service.StateWS

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class StateCityInteractor {

    fun getStates(): Single<StateWS>? {
        return Single.fromCallable {
            // A null response becomes a plain Exception, so subscribers get onError instead of a
            // null value.
            StateCityService.doGetStates() ?: throw Exception()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getCities(stateId: Long): Single<CityWS> {
        return Single.fromCallable {
            // The same null-to-error rule applies to the city list of the given state.
            StateCityService.doGetCities(stateId) ?: throw Exception()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
