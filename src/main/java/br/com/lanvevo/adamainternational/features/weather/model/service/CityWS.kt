/*
 * Holds a city's name, country and coordinates, each of which may be null.
 */
package br.com.lanvevo.adamainternational.features.weather.model.service

data class CityWS(
    var name: String?,
    var coord: CoordWS?,
    var country: String?
)
