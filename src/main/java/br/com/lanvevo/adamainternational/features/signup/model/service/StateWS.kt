/*
 * Web-service envelope holding a status flag and the parsed list of states.
 */
package br.com.lanvevo.adamainternational.features.signup.model.service

import java.io.Serializable

data class StateWS(
    var status: Boolean,
    var estados: MutableList<State>
) : Serializable
