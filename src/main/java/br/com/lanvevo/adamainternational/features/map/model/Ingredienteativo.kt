/*
 * Serializable record of an id, a name and a Modoacao that may be null.
 */
package br.com.lanvevo.adamainternational.features.map.model

import java.io.Serializable

open class Ingredienteativo (val id: Int, val nome: String, val modoAcao: Modoacao?) : Serializable
