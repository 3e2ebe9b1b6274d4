/*
 * Latitude and longitude as nullable doubles, nested inside CityWS.
 */
package br.com.lanvevo.adamainternational.features.weather.model.service

data class CoordWS(
    var lat: Double?,
    var lon: Double?
)
