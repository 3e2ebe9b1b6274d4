/*
 * Holds one address part: a long_name, a short_name and the list of type tags that apply to it.
 */
package br.com.lanvevo.adamainternational.common.model.domain.vo

open class Address_components(
        val long_name: String,
        val short_name: String,
        val types: List<String>
)
