/*
 * Holds one report's Target and its low, medium and high infestation level texts. The levels are
 * either passed in directly or, when built from an OptionVO, looked up by that option's id through
 * three parallel getters that map ids 1 to 4 to fixed threshold texts. KEY is a shared string
 * constant exposed through the companion object.
 */
package br.com.lanvevo.adamainternational.features.map.model

import br.com.lanvevo.adamainternational.common.model.domain.database.Target
import java.io.Serializable

class ReportVO : Serializable {
    /**
     * Neither constructor sets this, so it stays null unless assigned afterwards.
     */
    var nivelInfestacao:NivelInfestacaoVO? = null
    var target = Target()
    var complexoPragaTrigo = OptionVO()
    var nivelBaixo = ""
    var nivelMedio = ""
    var nivelAlto = ""

    /**
     * Ids the three getters compare with complexoPragaTrigo.id; any other id leaves the fallback
     * text in place.
     */
    private val COMPLEXO_LAGARTA = 1
    private val COMPLEXO_PULGOES = 2
    private val COMPLEXO_PERCEVEJO_VEGETATIVO = 3
    private val COMPLEXO_PERCEVEJO_REPRODUTIVO = 4

    constructor(target: Target, nivelBaixo: String, nivelMedio: String, nivelAlto: String) {
        this.target = target
        this.nivelBaixo = nivelBaixo
        this.nivelMedio = nivelMedio
        this.nivelAlto = nivelAlto
    }

    /**
     * The option has to be stored before the three getter calls, since each reads
     * complexoPragaTrigo.id; target keeps its default Target() here.
     */
    constructor(complexoPragaTrigo: OptionVO) {
        this.complexoPragaTrigo = complexoPragaTrigo
        this.nivelBaixo = getNivelBaixoComplexoPragas()
        this.nivelMedio = getNivelModeradoComplexoPragas()
        this.nivelAlto = getNivelAltoComplexoPragas()
    }

    /**
     * Example: an option with id 2 gives "3% de plantas infestadas com pulgões" here, and the 6%
     * and 10% texts from the other two getters, while id 5 gives "nivel não identificado" in all
     * three.
     */
    fun getNivelBaixoComplexoPragas():String{
        var nivelBaixo = "nivel não identificado"
        complexoPragaTrigo?: return nivelBaixo

        when{
            complexoPragaTrigo.id == COMPLEXO_LAGARTA -> nivelBaixo = "3 lagartas maiores 2cm/m²"
            complexoPragaTrigo.id == COMPLEXO_PULGOES -> nivelBaixo = "3% de plantas infestadas com pulgões"
            complexoPragaTrigo.id == COMPLEXO_PERCEVEJO_VEGETATIVO -> nivelBaixo = "1 percevejos/m²"
            complexoPragaTrigo.id == COMPLEXO_PERCEVEJO_REPRODUTIVO -> nivelBaixo = "0,5 percevejos/m²"
        }

        return  nivelBaixo
    }

    fun getNivelModeradoComplexoPragas():String{
        var nivelModerado = "nivel não identificado"
        complexoPragaTrigo?: return nivelModerado

        when{
            complexoPragaTrigo.id == COMPLEXO_LAGARTA -> nivelModerado = "6 lagartas maiores 2cm/m²"
            complexoPragaTrigo.id == COMPLEXO_PULGOES -> nivelModerado = "6% de plantas infestadas com pulgões"
            complexoPragaTrigo.id == COMPLEXO_PERCEVEJO_VEGETATIVO -> nivelModerado = "2 percevejos/m²"
            complexoPragaTrigo.id == COMPLEXO_PERCEVEJO_REPRODUTIVO -> nivelModerado = "1 percevejos/m²"
        }

        return nivelModerado
    }

    fun getNivelAltoComplexoPragas():String{
        var nivelAlto = "nivel não identificado"
        complexoPragaTrigo?: return nivelAlto

        when{
            complexoPragaTrigo.id == COMPLEXO_LAGARTA -> nivelAlto = "10 lagartas maiores 2cm/m²"
            complexoPragaTrigo.id == COMPLEXO_PULGOES -> nivelAlto = "10% de plantas infestadas com pulgões"
            complexoPragaTrigo.id == COMPLEXO_PERCEVEJO_VEGETATIVO -> nivelAlto = "4 percevejos/m²"
            complexoPragaTrigo.id == COMPLEXO_PERCEVEJO_REPRODUTIVO -> nivelAlto = "2 percevejos/m²"
        }

        return nivelAlto
    }

    companion object {
        val KEY = "report"
    }
}
