/*
 * Mutable Serializable record whose properties all have defaults, so it can be created empty and
 * then filled in.
 */
package br.com.lanvevo.adamainternational.features.map.model

import java.io.Serializable

class NivelInfestacaoVO (var code: Int = 0,
                         var nome: String = "",
                         var desc: String = "",
                         var img: Int = 0,
                         var selected: Boolean = false) : Serializable
