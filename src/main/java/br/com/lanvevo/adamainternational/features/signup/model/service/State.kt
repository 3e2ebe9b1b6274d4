/*
 * State record from the web service, convertible to the domain State through mapper.
 */
package br.com.lanvevo.adamainternational.features.signup.model.service

import java.io.Serializable

data class State(
    var nome: String,
    var sigla: String,
    var id: Long
) : Serializable {
    /**
     * The Long id is narrowed with toInt.
     */
    fun mapper() : br.com.lanvevo.adamainternational.common.model.domain.vo.State? {
        return br.com.lanvevo.adamainternational.common.model.domain.vo.State(
            id.toInt(),
            nome,
            sigla
        )
    }
}
