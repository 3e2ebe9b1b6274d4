/*
 * Serializable value object holding a name, an id and nivelInfestacao.
 */
package br.com.lanvevo.adamainternational.features.map.model

import java.io.Serializable

open class ComplexoTargetsVO(
        val name: String,
        val id: Int,
        val nivelInfestacao: Int
) : Serializable
