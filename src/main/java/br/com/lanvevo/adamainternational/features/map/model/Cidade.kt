/*
 * Serializable city record tying a city id and name to its state.
 */
package br.com.lanvevo.adamainternational.features.map.model

import java.io.Serializable

open class Cidade(
        val id: Int,
        val nome: String,
        val estadoId: Int,
        val estado: String
) : Serializable
