/*
 * Holds one day's record, where temp and the mutable weather list are non-null and every other
 * field may be null.
 */
package br.com.lanvevo.adamainternational.features.weather.model.service

data class DayWeatherWS(
    var temp: DayMeasureWS,
    var pressure: Double?,
    var humidity: Double?,
    var speed: Double?,
    var dt: Long?,
    var clouds: Int?,
    var weather: MutableList<WeatherDescription>
)
