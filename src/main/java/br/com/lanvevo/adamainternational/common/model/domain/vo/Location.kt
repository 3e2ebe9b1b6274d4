/*
 * Holds a lat and lng pair as Float values, which keep only about seven significant digits.
 */
package br.com.lanvevo.adamainternational.common.model.domain.vo

open class Location(val lat: Float, val lng: Float)
