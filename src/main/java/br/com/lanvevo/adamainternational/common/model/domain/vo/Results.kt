/*
 * One lookup match: its address parts, formatted_address, geometry, place_id and type tags.
 */
package br.com.lanvevo.adamainternational.common.model.domain.vo

open class Results(
        val address_components: List<Address_components>,
        val formatted_address: String,
        val geometry: Geometry,
        val place_id: String,
        val types: List<String>
)
