/*
 * Serializable profile record with an id, a name and an extra text field.
 */
package br.com.lanvevo.adamainternational.features.map.model

import java.io.Serializable

open class Perfil(val id: Int, val nome: String, val campoAdicional: String) : Serializable
