/*
 * Synchronous API calls for the state and city lists, whose responses getResponse parses into the
 * web-service envelopes.
 */
package br.com.lanvevo.adamainternational.features.signup.model.service

import br.com.lanvevo.adamainternational.common.model.service.api
import br.com.lanvevo.adamainternational.common.utils.getResponse

class StateCityService {

    companion object {
        fun doGetStates(): StateWS? {
            // execute() blocks until the response arrives, which is why the interactors subscribe
            // on Schedulers.io.
            val call = api.listStates().execute()
            return getResponse(call, StateWS::class.java)
        }

        fun doGetCities(stateId: Long): CityWS? {
            val call = api.listCities(stateId).execute()
            return getResponse(call, CityWS::class.java)
        }
    }

}
