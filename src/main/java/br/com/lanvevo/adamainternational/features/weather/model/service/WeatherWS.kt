package br.com.lanvevo.adamainternational.features.weather.model.service

/**
 * Both fields are nullable, so absent JSON keys stay null.
 */
data class WeatherWS(
        var city: CityWS?,
        var list: List<DayWeatherWS>?)
