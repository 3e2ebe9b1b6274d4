/*
 * Web-service envelope for a city list, with a status flag, an item count and the parsed cities.
 */
package br.com.lanvevo.adamainternational.features.signup.model.service

import java.io.Serializable

data class CityWS(
    var status: Boolean,
    var countItems: Int,
    var entity: MutableList<City>
) : Serializable
