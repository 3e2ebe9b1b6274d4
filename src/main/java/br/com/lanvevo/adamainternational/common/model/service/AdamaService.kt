/*
 * Builds the lists that report screens use, each pairing a stored target with three fixed
 * threshold texts, plus one fixed option list. Most list methods query database.targetDao() by
 * scientific name, or, in getTargetsMex, by type label and culture. Each returned target is
 * wrapped in a ReportVO carrying that pest's or disease's texts, and the list keeps query order.
 * Some methods also read images through imageTargetDao() and copy the first image's URL onto the
 * target, and some read labels through AndroidUtils.getContext(), so both the database and the
 * context must be ready before those calls. The companion holds no fields, so every call builds a
 * new list.
 */
package br.com.lanvevo.adamainternational.common.model.service

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.database.database
import br.com.lanvevo.adamainternational.features.map.model.OptionVO
import br.com.lanvevo.adamainternational.features.map.model.ReportVO
import br.lanvevo.utils.AndroidUtils

/**
 * All members sit in the companion object, so callers use AdamaService.method() directly and never
 * need an instance.
 */
class AdamaService {

    companion object {

        /**
         * When AppConfig.isBra() is false, every culture id returns true; when it is true, only
         * ids 1, 2 and 3 do, so 2 gives true and 4 gives false.
         */
        fun hasTipoSemente(idculture: Int): Boolean {
            var bra = AppConfig.isBra()
            if (bra) return idculture == 1 || idculture == 2 || idculture == 3

            return true
        }

        /**
         * Queries eight scientific names in fixed order and appends one ReportVO per matching
         * target, so a name with no stored target adds nothing and a name with two matches adds
         * two entries. The first text comes from a string resource, and the other two are literal
         * count bands.
         */
        fun getPragasSoja(): MutableList<ReportVO> {
            val list = ArrayList<ReportVO>()
            val targets = database.targetDao().findByScientificName("Chrysodeixis includens")
            for (t in targets) {
                // Within this method each resource goes with one band: texto_praga_baixo_5_indiv
                // with 6 to 15, _2_ with 3 to 5, and _1_ with 1 to 3. Keep each resource paired
                // with its band when editing. The string is fetched again on every iteration.
                val texto = AndroidUtils.getContext().getString(R.string.texto_praga_baixo_5_indiv)
                list.add(ReportVO(t, texto, "de 6 a 15 indivíduos / pano de batida", "acima de 15 indivíduos / pano de batida"))
            }
            val targets1 = database.targetDao().findByScientificName("Spodoptera eridania")
            for (t in targets1) {
                val texto = AndroidUtils.getContext().getString(R.string.texto_praga_baixo_5_indiv)
                list.add(ReportVO(t, texto, "de 6 a 15 indivíduos / pano de batida", "acima de 15 indivíduos / pano de batida"))
            }
            val targets2 = database.targetDao().findByScientificName("Spodoptera cosmioides")
            for (t in targets2) {
                val texto = AndroidUtils.getContext().getString(R.string.texto_praga_baixo_5_indiv)
                list.add(ReportVO(t, texto, "de 6 a 15 indivíduos / pano de batida", "acima de 15 indivíduos / pano de batida"))
            }
            val targets3 = database.targetDao().findByScientificName("Spodoptera frugiperda")
            for (t in targets3) {
                val texto = AndroidUtils.getContext().getString(R.string.texto_praga_baixo_5_indiv)
                list.add(ReportVO(t, texto, "de 6 a 15 indivíduos / pano de batida", "acima de 15 indivíduos / pano de batida"))
            }
            val targets4 = database.targetDao().findByScientificName("Helicoverpa armigera")
            for (t in targets4) {
                // Helicoverpa armigera is the only name here using the _2_ resource, with the
                // narrower band of 3 to 5 and above 5.
                val texto = AndroidUtils.getContext().getString(R.string.texto_praga_baixo_2_indiv)
                list.add(ReportVO(t, texto, "de 3 a 5 indivíduos / pano de batida", "acima de 5 indivíduos / pano de batida"))
            }
            val targets5 = database.targetDao().findByScientificName("Anticarsia gemmatalis")
            for (t in targets5) {
                val texto = AndroidUtils.getContext().getString(R.string.texto_praga_baixo_5_indiv)
                list.add(ReportVO(t, texto, "de 6 a 15 indivíduos / pano de batida", "acima de 15 indivíduos / pano de batida"))
            }
            val targets6 = database.targetDao().findByScientificName("Euschistus heros")
            for (t in targets6) {
                // Both Euschistus heros and Piezodorus guildinii use the _1_ resource with the
                // lowest band, 1 to 3 and above 3.
                val texto = AndroidUtils.getContext().getString(R.string.texto_praga_baixo_1_indiv)
                list.add(ReportVO(t, texto, "de 1 a 3 indivíduos / pano de batida", "acima de 3 indivíduos / pano de batida"))
            }
            val targets7 = database.targetDao().findByScientificName("Piezodorus guildinii")
            for (t in targets7) {
                val texto = AndroidUtils.getContext().getString(R.string.texto_praga_baixo_1_indiv)
                list.add(ReportVO(t, texto, "de 1 a 3 indivíduos / pano de batida", "acima de 3 indivíduos / pano de batida"))
            }
            return list
        }

        /**
         * All three texts are literals here, with no resource lookup. Chrysodeixis includens is
         * counted per metre (5 to 10), while the other four names share one per-100-plants band of
         * 3 to 5.
         */
        fun getPragasAlgodao(): MutableList<ReportVO> {
            val list = ArrayList<ReportVO>()
            val targets = database.targetDao().findByScientificName("Chrysodeixis includens")
            for (t in targets) {
                list.add(ReportVO(t, "< 5 lagartas/m", "5 a 10 lagartas/m", "> 10 lagartas/m"))
            }
            val targets1 = database.targetDao().findByScientificName("Spodoptera eridania")
            for (t in targets1) {
                list.add(ReportVO(t, "< 3 lagartas/100 plantas", "3 a 5 lagartas/100 plantas", "> 5 lagartas/100 plantas"))
            }
            val targets2 = database.targetDao().findByScientificName("Spodoptera cosmioides")
            for (t in targets2) {
                list.add(ReportVO(t, "< 3 lagartas/100 plantas", "3 a 5 lagartas/100 plantas", "> 5 lagartas/100 plantas"))
            }
            val targets3 = database.targetDao().findByScientificName("Spodoptera frugiperda")
            for (t in targets3) {
                list.add(ReportVO(t, "< 3 lagartas/100 plantas", "3 a 5 lagartas/100 plantas", "> 5 lagartas/100 plantas"))
            }
            val targets4 = database.targetDao().findByScientificName("Helicoverpa armigera")
            for (t in targets4) {
                list.add(ReportVO(t, "< 3 lagartas/100 plantas", "3 a 5 lagartas/100 plantas", "> 5 lagartas/100 plantas"))
            }
            return list
        }

        /**
         * Two names, each with percentage texts: fruit for Hypothenemus hampei and leaves in the
         * upper third for Leucoptera coffeella.
         */
        fun getPragasCafe(): MutableList<ReportVO> {
            val list = ArrayList<ReportVO>()
            val targets = database.targetDao().findByScientificName("Hypothenemus hampei")
            for (t in targets) {
                list.add(ReportVO(t, "≤ 1% de frutos brocados", "≥ 2 e ≤ 5 % de frutos brocados", "≥ 6% de frutos brocados"))
            }
            val targets1 = database.targetDao().findByScientificName("Leucoptera coffeella")
            for (t in targets1) {
                list.add(ReportVO(t, "≤ 5 % de folhas minadas no terço superior", "≥ 5 e ≤ 10 % de folhas minadas no terço superior", "≥ 11 % de folhas minadas no terço superior"))
            }
            return list
        }

        /**
         * Queries four names in fixed order, each with its own unit: leaf infestation percent,
         * nymphs per metre, percent of attacked stumps, and larvae per clump.
         */
        fun getPragasCana(): MutableList<ReportVO> {
            val list = ArrayList<ReportVO>()
            val targets = database.targetDao().findByScientificName("Diatraea saccharalis")
            for (t in targets) {
                list.add(ReportVO(t, "< 1 % infestação na folha", "1 a 3 % infestação na folha", "> 3 % infestação na folha"))
            }
            val targets1 = database.targetDao().findByScientificName("Mahanarva fimbriolata")
            for (t in targets1) {
                list.add(ReportVO(t, "< 1 ninfa/m", "1 a 3 ninfas/m", "> 3 ninfas /m"))
            }
            val targets2 = database.targetDao().findByScientificName("Sphenophorus levis")
            for (t in targets2) {
                list.add(ReportVO(t, "< 3 % toco atacado", "3 a 5 % toco atacado", "> 5 % toco atacado"))
            }
            val targets3 = database.targetDao().findByScientificName("Migdolus fryanus")
            for (t in targets3) {
                list.add(ReportVO(t, "< 1 larvas/touceira", "1 a 2 larvas/touceira", "> 2 larvas/touceira"))
            }
            return list
        }

        /**
         * Only Spodoptera frugiperda is listed. For each match, images are requested by the target
         * id, converted to a string, under the literal "MILHO". A non-empty result sets
         * defaultImage before the target is wrapped. With no images, the target's existing
         * defaultImage stays as it was.
         */
        fun getPragasMilho(): MutableList<ReportVO> {
            val list = ArrayList<ReportVO>()
            val targets = database.targetDao().findByScientificName("Spodoptera frugiperda")
            for (t in targets) {
                val imageTargets = database.imageTargetDao().findByIdTarget(t.id.toString(), "MILHO")
                if (!imageTargets.isEmpty()) {
                    // Only index 0 is used, so the image shown depends on the order findByIdTarget
                    // returns.
                    t.defaultImage = imageTargets[0].urlImage
                }
                list.add(ReportVO(t, "< 1 % infestação na folha", "1 a 3 % infestação na folha", "> 3 % infestação na folha"))
            }
            return list
        }

        /**
         * Unlike the other lists, this returns OptionVO entries rather than per-target reports.
         * Ids run 1 to 4 in fixed order, each entry is labelled from a string resource, and each
         * is passed true.
         */
        fun getPragasTrigo(): List<OptionVO> {
            val list: MutableList<OptionVO> = ArrayList()

            var label = AndroidUtils.getContext().getString(R.string.complexo_lagartas)
            // Entries are added in id order, so a list index equals the id minus one; index 0
            // holds id 1.
            list.add(OptionVO(1, label, true))

            label = AndroidUtils.getContext().getString(R.string.complexo_pulgoes)
            list.add(OptionVO(2, label, true))

            label = AndroidUtils.getContext().getString(R.string.complexo_percevejos_veg)
            list.add(OptionVO(3, label, true))

            label = AndroidUtils.getContext().getString(R.string.complexo_percevejos_rep)
            list.add(OptionVO(4, label, true))

            return list
        }

        /**
         * These texts are single values that rise from first to third, such as 5%, 10% and 20%,
         * rather than the ranges used in the lists above. Three names are queried in fixed order.
         */
        fun getPragasMilhoArg(): MutableList<ReportVO> {
            val list = ArrayList<ReportVO>()
            val targets = database.targetDao().findByScientificName("Spodoptera frugiperda")
            for (t in targets) {
                list.add(ReportVO(t, "5% plantas con hojas raspadas", "10% plantas con hojas raspadas", "20% plantas con hojas raspadas"))
            }
            val targets1 = database.targetDao().findByScientificName("Agrotis malefida")
            for (t in targets1) {
                list.add(ReportVO(t, "1,5% hojas dañadas", "3% hojas dañadas", "5% hojas dañadas"))
            }
            val targets2 = database.targetDao().findByScientificName("Dichelops furcatus")
            for (t in targets2) {
                list.add(ReportVO(t, "0,2 chinche /m2", "0,5 chinche /m2", "1 chinche /m2"))
            }
            return list
        }

        /**
         * Five names are queried. Spodoptera frugiperda also appears in several other lists, so
         * the same stored target can be wrapped in different ReportVOs with different texts
         * depending on which method is called. Here it gets 5, 10 and 15 per m2.
         */
        fun getPragasTrigoArg(): MutableList<ReportVO> {
            val list = ArrayList<ReportVO>()
            val targets = database.targetDao().findByScientificName("Schizaphis graminum")
            for (t in targets) {
                list.add(ReportVO(t, "5 pulgones/planta", "10 pulgones/planta", "15 pulgones/planta"))
            }
            val targets1 = database.targetDao().findByScientificName("Metopolophium dirhodum")
            for (t in targets1) {
                list.add(ReportVO(t, "5 pulgones/planta", "10 pulgones/planta", "15 pulgones/planta"))
            }
            val targets2 = database.targetDao().findByScientificName("Macrosiphum avenae")
            for (t in targets2) {
                list.add(ReportVO(t, "1 pulgones/ espiga", "2 pulgones/ espiga", "5 pulgones/ espiga"))
            }
            val targets3 = database.targetDao().findByScientificName("Spodoptera frugiperda")
            for (t in targets3) {
                list.add(ReportVO(t, "5 orugas/m2", "10 orugas/m2", "15 orugas/m2"))
            }
            val targets4 = database.targetDao().findByScientificName("Faronta albilinea")
            for (t in targets4) {
                list.add(ReportVO(t, "0,5 espigas dañadas/m2", "1,5 espigas dañadas/m2", "5 espigas dañadas/m2"))
            }
            return list
        }

        /**
         * Queries ten names in fixed order. The five caterpillar entries share the second and
         * third values, 3 and 5 per m2. Only Spodoptera frugiperda starts at 1,5 instead of 1. The
         * bug and weevil entries each have their own values.
         */
        fun getPragasSojaArg(): MutableList<ReportVO> {
            val list = ArrayList<ReportVO>()
            val targets = database.targetDao().findByScientificName("Spodoptera frugiperda")
            for (t in targets) {
                list.add(ReportVO(t, "1,5 orugas de mas 1,5cm/m2", "3 orugas de mas 1,5cm/m2", "5 orugas de mas 1,5cm/m2"))
            }
            val targets1 = database.targetDao().findByScientificName("Anticarsia gemmatalis")
            for (t in targets1) {
                list.add(ReportVO(t, "1 orugas de mas 1,5cm/m2", "3 orugas de mas 1,5cm/m2", "5 orugas de mas 1,5cm/m2"))
            }
            val targets2 = database.targetDao().findByScientificName("Rachiplusia nu")
            for (t in targets2) {
                list.add(ReportVO(t, "1 orugas de mas 1,5cm/m2", "3 orugas de mas 1,5cm/m2", "5 orugas de mas 1,5cm/m2"))
            }
            val targets3 = database.targetDao().findByScientificName("Helicoverpa gelotopoeon")
            for (t in targets3) {
                list.add(ReportVO(t, "1 orugas de mas 1,5cm/m2", "3 orugas de mas 1,5cm/m2", "5 orugas de mas 1,5cm/m2"))
            }
            val targets4 = database.targetDao().findByScientificName("Heliothis sp")
            for (t in targets4) {
                list.add(ReportVO(t, "1 orugas de mas 1,5cm/m2", "3 orugas de mas 1,5cm/m2", "5 orugas de mas 1,5cm/m2"))
            }
            val targets5 = database.targetDao().findByScientificName("Piezodorus guildinii")
            for (t in targets5) {
                list.add(ReportVO(t, "0,5 chinches/m2", "0,7 chinches/m2", "2 chinches/m2"))
            }
            val targets6 = database.targetDao().findByScientificName("Nezara viridula")
            for (t in targets6) {
                list.add(ReportVO(t, "0,7 chinches/m2", "1,5 chinches/m2", "3 chinches/m2"))
            }
            val targets7 = database.targetDao().findByScientificName("Edessa meditabunda")
            for (t in targets7) {
                list.add(ReportVO(t, "1 chinches/m2", "2 chinches/m2", "5 chinches/m2"))
            }
            val targets8 = database.targetDao().findByScientificName("Dichelops furcatus")
            for (t in targets8) {
                list.add(ReportVO(t, "2 chinches/m2", "6 chinches/m2", "9 chinches/m2"))
            }
            val targets9 = database.targetDao().findByScientificName("Sternechus subsignatus")
            for (t in targets9) {
                list.add(ReportVO(t, "0,5 picudo/m2", "1 picudo/m2", "2 picudo/m2"))
            }
            return list
        }

        /**
         * Both disease names get an image lookup and the same three texts. The lookup follows the
         * same first-image rule as getPragasMilho.
         */
        fun getDoencasMilhoArg(): MutableList<ReportVO> {
            val list = ArrayList<ReportVO>()
            val targets = database.targetDao().findByScientificName("Helminthosporium turcicum")
            for (t in targets) {
                // The culture key here is the literal "Maíz", not the "MILHO" used in
                // getPragasMilho, so the two methods read images filed under different keys.
                val imageTargets = database.imageTargetDao().findByIdTarget(t.id.toString(), "Maíz")
                if (!imageTargets.isEmpty()) {
                    t.defaultImage = imageTargets[0].urlImage
                }
                list.add(ReportVO(t, "hoja de la espiga 0 lesiones", "espiga 0,2mm", "lesion 1 cm"))
            }
            val targets1 = database.targetDao().findByScientificName("Puccinia sorghi")
            for (t in targets1) {
                val imageTargets = database.imageTargetDao().findByIdTarget(t.id.toString(), "Maíz")
                if (!imageTargets.isEmpty()) {
                    t.defaultImage = imageTargets[0].urlImage
                }
                list.add(ReportVO(t, "hoja de la espiga 0 lesiones", "espiga 0,2mm", "lesion 1 cm"))
            }
            return list
        }

        /**
         * The two Puccinia rusts share 2, 5 and 10 percent, while the other two names share 5, 10
         * and 15 percent.
         */
        fun getDoencasTrigoArg(): MutableList<ReportVO> {
            val list = ArrayList<ReportVO>()
            val targets = database.targetDao().findByScientificName("Puccinia striiformis f. sp. tritici")
            for (t in targets) {
                list.add(ReportVO(t, "2% incidencia", "5% incidencia", "10% incidencia"))
            }
            val targets1 = database.targetDao().findByScientificName("Puccinia recondita f. sp. triticina")
            for (t in targets1) {
                list.add(ReportVO(t, "2% incidencia", "5% incidencia", "10% incidencia"))
            }
            // The scientific name goes to findByScientificName exactly as written, ampersand
            // included, so a stored name written any other way does not match this entry.
            val targets2 = database.targetDao().findByScientificName("Drechslera & Pyrenophora tritici-repentis")
            for (t in targets2) {
                list.add(ReportVO(t, "5% incidencia", "10% incidencia", "15% incidencia"))
            }
            val targets3 = database.targetDao().findByScientificName("Septoria tritici")
            for (t in targets3) {
                list.add(ReportVO(t, "5% incidencia", "10% incidencia", "15% incidencia"))
            }
            return list
        }

        /**
         * All three names get identical texts. "Cercospora Kikuchi" is passed with its capital K
         * as written.
         */
        fun getDoencasSojaArg(): MutableList<ReportVO> {
            val list = ArrayList<ReportVO>()
            val targets = database.targetDao().findByScientificName("Septoria glycines")
            for (t in targets) {
                list.add(ReportVO(t, "5% incidencia", "10% incidencia", "15% incidencia"))
            }
            val targets1 = database.targetDao().findByScientificName("Cercospora sojina")
            for (t in targets1) {
                list.add(ReportVO(t, "5% incidencia", "10% incidencia", "15% incidencia"))
            }
            val targets2 = database.targetDao().findByScientificName("Cercospora Kikuchi")
            for (t in targets2) {
                list.add(ReportVO(t, "5% incidencia", "10% incidencia", "15% incidencia"))
            }
            return list
        }

        /**
         * Unlike the other list methods, targets come from findTargetsFromTargetType using a type
         * label and culture, and every target found gets the same three texts.
         */
        fun getTargetsMex(type: String, culture: String): MutableList<ReportVO> {
            var targetType = ""
            var nivelBaixo = ""
            var nivelMedio = ""
            var nivelAlto = ""
            // The match is exact and case-sensitive with no else branch. Any type other than
            // "praga", "doenca" or "erva" leaves targetType and all three texts as empty strings,
            // and passes that targetType to the query unchanged.
            when (type) {
                "praga" -> {
                    nivelBaixo = "cuando se observe una infestación de la plaga del 5% al 15%."
                    nivelMedio = "cuando se observe una infestación de la plaga del 16% al 30%."
                    nivelAlto = "cuando se observe una infestación de la plaga mayor al 31%."
                    // The query receives the mapped label, not the input, so "praga" becomes
                    // "Plagas", "doenca" becomes "Enfermedades", and "erva" becomes "Malezas".
                    targetType = "Plagas"
                }
                "doenca" -> {
                    nivelBaixo = "incidencia de la enfermedad del 5% al 15%."
                    nivelMedio = "incidencia de la enfermedad 16% al 30%."
                    nivelAlto = "incidencia de la enfermedad mayor al 31%."
                    targetType = "Enfermedades"
                }
                "erva" -> {
                    nivelBaixo = "población de malezas del 5% al 15% respecto del cultivo."
                    nivelMedio = "población de malezas del 16% al 30% respecto del cultivo."
                    nivelAlto = "población de malezas del 31% o más respecto del cultivo."
                    targetType = "Malezas"
                }
            }
            val list = ArrayList<ReportVO>()
            // culture is passed through unchanged. Unlike the fixed-name methods above, which text
            // applies is decided by type, not per target.
            val targets = database.targetDao().findTargetsFromTargetType(targetType, culture)
            for (t in targets) {
                list.add(ReportVO(t, nivelBaixo, nivelMedio, nivelAlto))
            }
            // Sorted alphabetically by the target's common name
            if (list.size > 1) {
                // Kotlin's sortBy is stable, so targets with equal commonName keep their query
                // order. The size check only skips the call for zero or one entry, where order
                // cannot change.
                list.sortBy { reportVO -> reportVO.target.commonName }
            }

            return list
        }
    }
}
