/*
 * Serializable record with a nullable id, a nome, and both an Int estadoId and a String estado.
 */
package br.com.lanvevo.adamainternational.common.model.domain.vo

import java.io.Serializable

open class City(val id: Int?, val nome: String, val estadoId: Int, val estado: String) : Serializable
