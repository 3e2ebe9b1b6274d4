/*
 * City record as parsed from the web service, with a mapper that converts it to the app's domain
 * City.
 */
package br.com.lanvevo.adamainternational.features.signup.model.service

import java.io.Serializable

data class City(
    var nome: String,
    var estado: String,
    var id: Long,
    var estadoId: Long,
    var regiao: String
) : Serializable {
    /**
     * The Long ids are narrowed with toInt, which keeps only the low 32 bits.
     */
    fun mapper() : br.com.lanvevo.adamainternational.common.model.domain.vo.City? {
        return br.com.lanvevo.adamainternational.common.model.domain.vo.City(
            id.toInt(),
            nome,
            estadoId.toInt(),
            estado
        )
    }
}
