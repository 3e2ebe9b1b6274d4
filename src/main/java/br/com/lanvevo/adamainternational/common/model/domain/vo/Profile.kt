/*
 * Serializable profile in which campoAdicional is optional and fixed, while respostaCampoAdicional
 * is nullable and can be filled in after creation.
 */
package br.com.lanvevo.adamainternational.common.model.domain.vo

import java.io.Serializable

open class Profile(val id: Int, val nome: String, val campoAdicional: String?, var respostaCampoAdicional: String?) : Serializable
