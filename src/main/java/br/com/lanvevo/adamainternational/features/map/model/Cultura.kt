/*
 * Serializable value object pairing an idculture with a name and codImg.
 */
package br.com.lanvevo.adamainternational.features.map.model

import java.io.Serializable

open class Cultura(
        val idculture: Int,
        val name: String,
        val codImg: String
) : Serializable
