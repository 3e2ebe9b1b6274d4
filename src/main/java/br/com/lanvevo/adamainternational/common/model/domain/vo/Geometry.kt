/*
 * Nests one Location, a location_type string and one Viewport into a single value inside Results.
 */
package br.com.lanvevo.adamainternational.common.model.domain.vo

open class Geometry(
        val location: Location,
        val location_type: String,
        val viewport: Viewport
)
