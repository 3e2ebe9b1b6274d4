/*
 * Serializable record holding its own id, an idCultura, an idUsuario, a nome and a codImg.
 */
package br.com.lanvevo.adamainternational.common.model.domain.vo

import java.io.Serializable

open class MyCultures(val id: Int, val idCultura: Int, val idUsuario: Int, val nome: String, val codImg: String) : Serializable
