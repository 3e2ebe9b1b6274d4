/*
 * Serializable id and name pair, referenced by Ingredienteativo.
 */
package br.com.lanvevo.adamainternational.features.map.model

import java.io.Serializable

open class Modoacao(val id: Int, val nome: String) : Serializable
