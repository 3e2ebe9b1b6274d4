/*
 * Loads the state list, then the cities of a chosen state, through the interactor and passes each
 * list to the view callback. Errors are only logged under the tag "error", and the view is never
 * notified of them.
 */
package br.com.lanvevo.adamainternational.features.signup.presenter

import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.util.Log

import br.com.lanvevo.adamainternational.common.presenter.BasePresenter
import br.com.lanvevo.adamainternational.features.signup.model.interactor.StateCityInteractor
import br.com.lanvevo.adamainternational.features.signup.model.service.City
import br.com.lanvevo.adamainternational.features.signup.model.service.State

import io.reactivex.rxkotlin.subscribeBy

class StateCityPresenter(
        private val context: Context,
        private val callback: StateCityPresenter.StateCityViewCallback,
        private val interactor: StateCityInteractor,
        private val lifecycleOwner: LifecycleOwner = callback as LifecycleOwner): BasePresenter() {

    fun loadStates() {
        // If getStates() returns null, the safe call skips subscribing, so nothing is loaded or
        // logged. On success only the estados field of the response reaches the view.
        interactor.getStates()?.subscribeBy(
                onError = {
                    Log.e("error", it.message ?: it.toString())
                },
                onSuccess = {
                    callback.loadStateList(it.estados)
                }
        )
    }

    /**
     * The stateId is passed to the interactor unchanged, and the view receives the entity field of
     * the response.
     */
    fun loadCities(stateId: Long) {
        interactor.getCities(stateId).subscribeBy(
                onError = {
                    Log.e ("error", it.message ?: it.toString())
                },
                onSuccess = {
                    callback.loadCitiesList(it.entity)
                }
        )
    }

    /**
     * Both callbacks receive mutable lists straight from the service responses.
     */
    interface StateCityViewCallback {
        fun loadStateList(stateWS: MutableList<State>)
        fun loadCitiesList(cityWS: MutableList<City>)
    }
}
