/*
 * Serializable target entry; Resistencia reads its nivelInfestacao, mapping levels 1 to 3 to
 * images.
 */
package br.com.lanvevo.adamainternational.features.map.model

import java.io.Serializable

class Targets(
    val id: Int,
    val nome: String,
    val nomeCientifico: String,
    val nivelInfestacao: Int,
    val isDisable: Boolean,
    val selected: Boolean = false) :
    Serializable
