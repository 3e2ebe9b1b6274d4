/*
 * Serializable record with an id, a nome and a sigla, none of which may be null.
 */
package br.com.lanvevo.adamainternational.common.model.domain.vo

import java.io.Serializable

open class State(val id: Int, val nome: String, val sigla: String) : Serializable
