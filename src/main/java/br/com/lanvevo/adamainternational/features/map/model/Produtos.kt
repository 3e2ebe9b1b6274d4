/*
 * Serializable product entry carrying a numeric id, a display name and a selection flag.
 */
package br.com.lanvevo.adamainternational.features.map.model

import java.io.Serializable

open class Produtos(
        val id: Int,
        val nome: String,
        val selected: Boolean
) : Serializable
