/*
 * Holds a Resistencia, a type code, a date string and a UserVO. The id defaults to null.
 */
package br.com.lanvevo.adamainternational.features.map.model

import br.com.lanvevo.adamainternational.common.model.domain.vo.UserVO

open class Like(val id: Int? = null, val resistenciaAlvo: Resistencia, val tipo: Int, val data: String, val usuario: UserVO)
