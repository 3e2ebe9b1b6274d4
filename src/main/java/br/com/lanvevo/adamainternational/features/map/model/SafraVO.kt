/*
 * Serializable crop season: id, name and optional, reassignable start and end dates.
 */
package br.com.lanvevo.adamainternational.features.map.model

import java.io.Serializable

class SafraVO(
    val id: Int,
    val nome: String,
    var dataIni: String? = null,
    var dataFim: String? = null
) : Serializable
