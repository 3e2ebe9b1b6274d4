/*
 * Serializable holder for an id, infestation level, name and target type.
 */
package br.com.lanvevo.adamainternational.features.map.model

import java.io.Serializable

class Especies(
        val id: Int,
        val nivelInfestacao: Int,
        val nome: String,
        val targetType: String
): Serializable
