/*
 * Carries the map filter criteria sent to MapService. Every constructor field is optional except
 * idUsuario.
 */
package br.com.lanvevo.adamainternational.features.map.model

import br.com.lanvevo.adamainternational.common.model.domain.database.Target
import java.io.Serializable

class FilterVO(
        val biotecnologia: String? = null,
        val cultura: Int? = null,
        val especies: List<Especies>? = null,
        val idUsuario: Int,
        val nivelInfestacao: List<Int>? = null,
        val produtos: List<Produtos>? = null,
        val safra: Int? = null,
        val safraName: String? = null,
        val somenteAdama: Boolean? = null,
        val tipoAlvo: Int? = null,
        val tipoSemente: Int? = null
): Serializable {
    /**
     * The transient check and selection fields hold screen state outside the serialized form.
     * After Java deserialization they come back false or null, whatever was set before.
     */
    @Transient
    var checkErva = false

    @Transient
    var checkPraga = false

    @Transient
    var checkDoenca = false

    @Transient
    var selectedErvas: ArrayList<Target>?  = null

    @Transient
    var selectedPragas: ArrayList<Target>?  = null

    @Transient
    var selectedDoencas: ArrayList<Target>?  = null

    @Transient
    var selectedComplexos: ArrayList<OptionVO>?  = null
}
