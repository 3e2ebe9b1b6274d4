/*
 * Immutable value holding a culture's id, name and optional image code.
 */
package br.com.lanvevo.adamainternational.features.more.model.domain

open class CultureVO(
    val idculture: Long,
    val name: String,
    val codImg: String? = null
)
