/*
 * Holds a forecast entry's weather condition, text description and icon code.
 */
package br.com.lanvevo.adamainternational.features.weather.model.service

data class WeatherDescription(
    var main: String?,
    var description: String?,
    var icon: String?)
