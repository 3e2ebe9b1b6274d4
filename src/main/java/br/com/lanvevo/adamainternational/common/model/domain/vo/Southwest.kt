/*
 * Holds the opposite Viewport corner to Northeast, also as a Float lat and lng.
 */
package br.com.lanvevo.adamainternational.common.model.domain.vo

open class Southwest(val lat: Float, val lng: Float)
