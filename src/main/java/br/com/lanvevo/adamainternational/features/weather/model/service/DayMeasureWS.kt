/*
 * Six nullable readings for one day: the minimum, the maximum and four day-part values.
 */
package br.com.lanvevo.adamainternational.features.weather.model.service

data class DayMeasureWS(
    var day: Double?,
    var min: Double?,
    var max: Double?,
    var night: Double?,
    var eve: Double?,
    var morn: Double?
)
