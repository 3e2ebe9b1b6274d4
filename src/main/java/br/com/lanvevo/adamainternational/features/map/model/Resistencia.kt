/*
 * Holds one map report of a pest, weed or disease target and turns it into map resources. The
 * image getter dispatches on tipoAlvo and the AppConfig.isMex() flag to helpers that take the
 * highest nivelInfestacao from targets (and, for pest and disease, also complexoTargets), then
 * pick a drawable by that level and by fromAdama. imagemNivelInfestacao picks an alert colour in a
 * similar way, and getSemente builds the seed label from the lists, tipoSemente and biotecnologia.
 * Every result is recomputed on each read from the constructor fields; only like, dislike and
 * tipoLikeUsuario can be reassigned.
 */
package br.com.lanvevo.adamainternational.features.map.model

import android.content.Context

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.vo.UserVO
import br.com.lanvevo.adamainternational.config.AppConfig
import br.lanvevo.utils.ListUtils

import java.io.Serializable
import java.util.Collections
import kotlin.math.max

/**
 * tipoAlvo is compared against the companion codes PRAGA, ERVA and DOENCA, and nivelInfestacao
 * values 1 to 3 in the target lists drive every level-based image.
 */
class Resistencia(
    val id: Int?,
    val usuario: UserVO,
    val idUsuario: Int?,
    val tipoAlvo: Int,
    val targets: List<Targets>?,
    val complexoTargets: List<ComplexoTargetsVO>?,
    val cultura: Cultura,
    val latitude: Double,
    val longitude: Double,
    val comentario: String,
    val data: String,
    val ingredienteAtivo: Ingredienteativo?,
    val safra: String?,
    val fromAdama: Boolean,
    var like: Int?,
    var dislike: Int,
    var tipoLikeUsuario: Int,
    val tipoSemente: Int?,
    val biotecnologia: String?,
    val estado: String?,
    val cidade: String?
) : Serializable {
    val image: Int
        get() {
            // Weed reports branch on origin first; any tipoAlvo other than weed or pest, not only
            // DOENCA, falls through to the disease images.
            return if (isErva && fromAdama) {
                if (AppConfig.isMex()) {
                    getImageErvaFromAdamaMex()
                } else {
                    R.drawable.reportar_erva_adma_mapa
                }
            } else if (isErva && !fromAdama) {
                if (AppConfig.isMex()) {
                    getImageErvaMex()
                } else {
                    R.drawable.reportar_erva_mapa
                }
            } else if (isPraga) {
                mostImportantLevel
            } else {
                mostImportantLevelDoenca
            }
        }

    /**
     * Reads only targets, not complexoTargets. Levels outside 1 to 3, including the -1 left by a
     * null or empty list, keep the low drawable; e.g. levels [1, 3] give the high one.
     */
    private fun getImageErvaFromAdamaMex(): Int {
        var level = -1
        if (targets != null) {
            for (t in targets) {
                level = max(t.nivelInfestacao, level)
            }
        }
        var drawable = R.drawable.reportar_erva_nivel_baixo_adama_mapa
        when (level) {
            1 -> drawable = R.drawable.reportar_erva_nivel_baixo_adama_mapa
            2 -> drawable = R.drawable.reportar_erva_nivel_moderado_adama_mapa
            3 -> drawable = R.drawable.reportar_erva_nivel_alto_adama_mapa
        }
        return drawable
    }

    /**
     * Same level rule as the Adama variant, but with the non-Adama drawables.
     */
    private fun getImageErvaMex(): Int {
        var level = -1
        if (targets != null) {
            for (t in targets) {
                level = max(t.nivelInfestacao, level)
            }
        }
        var drawable = R.drawable.reportar_erva_nivel_baixo_mapa
        when (level) {
            1 -> drawable = R.drawable.reportar_erva_nivel_baixo_mapa
            2 -> drawable = R.drawable.reportar_erva_nivel_moderado_mapa
            3 -> drawable = R.drawable.reportar_erva_nivel_alto_mapa
        }
        return drawable
    }

    val isErva: Boolean
        get() = tipoAlvo == ERVA

    val isPraga: Boolean
        get() = tipoAlvo == PRAGA

    val isDoenca: Boolean
        get() = tipoAlvo == DOENCA

    /**
     * Takes the maximum over both lists; e.g. targets [1, 2] and complexoTargets [3] give 3.
     * Unlike the weed helpers, the else branch maps 3, any other value and the -1 of two empty
     * lists to the high drawable.
     */
    private val mostImportantLevel: Int
        get() {
            var level = -1
            if (complexoTargets != null) {
                for (t in complexoTargets) {
                    level = max(t.nivelInfestacao, level)
                }
            }

            if (targets != null) {
                for (t in targets) {
                    level = max(t.nivelInfestacao, level)
                }
            }

            return when (level) {
                1 -> if (fromAdama) R.drawable.reportar_praga_nivel_baixo_adma_mapa else R.drawable.reportar_praga_nivel_baixo_mapa
                2 -> if (fromAdama) R.drawable.reportar_praga_nivel_moderado_adma_mapa else R.drawable.reportar_praga_nivel_moderado_mapa
                else -> if (fromAdama) R.drawable.reportar_praga_nivel_alto_adma_mapa else R.drawable.reportar_praga_nivel_alto_mapa
            }
        }

    /**
     * Same level rule as mostImportantLevel, with the disease drawables.
     */
    private val mostImportantLevelDoenca: Int
        get() {
            var level = -1
            if (complexoTargets != null) {
                for (t in complexoTargets) {
                    level = max(t.nivelInfestacao, level)
                }
            }

            if (targets != null) {
                for (t in targets) {
                    level = max(t.nivelInfestacao, level)
                }
            }

            val res = when (level) {
                1 -> if (fromAdama) R.drawable.reportar_doenca_nivel_baixo_adma_mapa else R.drawable.reportar_doenca_nivel_baixo_mapa
                2 -> if (fromAdama) R.drawable.reportar_doenca_nivel_moderado_adma_mapa else R.drawable.reportar_doenca_nivel_moderado_mapa
                else -> if (fromAdama) R.drawable.reportar_doenca_nivel_alto_adma_mapa else R.drawable.reportar_doenca_nivel_alto_mapa
            }

            return res
        }

    /**
     * Returns an empty string wherever context is null and a label is looked up. Any
     * complexoTargets entry forces the conventional label before tipoAlvo is checked; weeds show
     * the active ingredient name when present.
     */
    fun getSemente(context: Context?): String {
        var str: String
        if (complexoTargets != null && complexoTargets.isNotEmpty()) {
            str = context?.getString(R.string.semente_convencional) ?: ""
        } else {
            if (tipoAlvo == ERVA) {
                str = ingredienteAtivo?.nome ?: context?.getString(R.string.semente_convencional) ?: ""
            } else {
                if (tipoSemente == null) {
                    str = context?.getString(R.string.semente_convencional) ?: ""
                } else {
                    // tipoSemente is compared with the PRAGA code, so a value of 1 means
                    // conventional seed; any other non-null value appends biotecnologia.
                    if (tipoSemente == PRAGA) {
                        str = context?.getString(R.string.semente_convencional) ?: ""
                    } else {
                        str = "${context?.getString(R.string.semente)} $biotecnologia"
                    }
                }
            }
        }
        return str
    }

    /**
     * targets wins whenever ListUtils reports it non-empty, so complexoTargets is read only
     * otherwise. Sorting descending puts the highest level first, e.g. [2, 1, 3] becomes [3, 2, 1]
     * and gives red.
     */
    private val imagemAlertMaior: Int
        get() {
            if (ListUtils.isNotEmpty(targets)) {
                val listLevels = ArrayList<Int>()

                for (target in targets!!) {
                    listLevels.add(target.nivelInfestacao)
                }
                if (ListUtils.isNotEmpty(listLevels)) {
                    Collections.sort(listLevels, Collections.reverseOrder())
                    when (listLevels[0]) {
                        1 -> return R.drawable.alert_yellow
                        2 -> return R.drawable.alert_orange
                        3 -> return R.drawable.alert_red
                    }
                }
            } else if (ListUtils.isNotEmpty(complexoTargets)) {
                val listLevels = ArrayList<Int>()

                for (target in complexoTargets!!) {
                    listLevels.add(target.nivelInfestacao)
                }
                if (ListUtils.isNotEmpty(listLevels)) {
                    Collections.sort(listLevels, Collections.reverseOrder())
                    when (listLevels[0]) {
                        1 -> return R.drawable.alert_yellow
                        2 -> return R.drawable.alert_orange
                        3 -> return R.drawable.alert_red
                    }
                }
            }

            // Reached when both lists are empty or the top level is not 1, 2 or 3, so those cases
            // show red.
            return R.drawable.alert_red
        }

    val imagemNivelInfestacao: Int
        get() {
            // Weeds outside the AppConfig.isMex() case ignore infestation levels and always get
            // the green alert.
            return if (isErva && !AppConfig.isMex()) {
                R.drawable.alert_green
            } else imagemAlertMaior
        }


    /**
     * Codes used by the tipoAlvo checks and, for PRAGA, by the tipoSemente check in getSemente.
     */
    companion object {
        val PRAGA = 1
        val ERVA = 2
        val DOENCA = 3
    }
}
