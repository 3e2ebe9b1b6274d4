/*
 * Holds one corner of a Viewport as a Float lat and lng, the same shape as Location.
 */
package br.com.lanvevo.adamainternational.common.model.domain.vo

open class Northeast(val lat: Float, val lng: Float)
