/*
 * Saves, deletes and queries targets through DAO calls, and keeps the target-to-culture link table
 * and the culture table in step with the targets. saveTargets flattens each target's nested
 * cultures into link rows and a list of distinct cultures before writing. deleteTargets clears
 * each table keyed by target id. The find methods normalise input, such as culture names or
 * accented search text, before passing it to the DAO.
 */
package br.com.lanvevo.adamainternational.database.service

import android.content.Context

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.application.AdamaApplication
import br.com.lanvevo.adamainternational.common.model.domain.database.Culture
import br.com.lanvevo.adamainternational.common.model.domain.database.CultureTarget
import br.com.lanvevo.adamainternational.common.model.domain.database.Target
import br.com.lanvevo.adamainternational.common.model.service.UserService
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.database.database

class TargetDBService {
    companion object {

        fun saveTargets(targets: List<Target>, fromInitial: Boolean) {
            val listTargetCultures: MutableList<CultureTarget> = mutableListOf()
            val listCulture: MutableList<Culture> = mutableListOf()

            for (target in targets) {
                // The database id is copied from idtarget, so both fields match the value used in
                // the link rows below.
                target.id = target.idtarget

                for (culture in target.cultures) {
                    val targetCulture = CultureTarget()
                    // Falls back to idUSA when id is null, so a culture known only by that field
                    // still gets a link row.
                    targetCulture.idCulture = culture.id ?: culture.idUSA
                    targetCulture.idTarget = target.idtarget
                    listTargetCultures.add(targetCulture)

                    // Keeps each culture once, by equality, even when several targets share it,
                    // while link rows are still added per target.
                    if(listCulture.contains(culture).not()){
                        listCulture.add(culture)
                    }
                }
            }

            // Cultures are written on the initial load. Later they are written only when none are
            // stored yet or the sync_culturas setting is off.
            if(fromInitial){
                CultureDBService.saveCultures(AdamaApplication.instance.context, listCulture)
            }else if(CultureDBService.findAll().isEmpty() || !AppConfig.bool(R.bool.sync_culturas)) {
                CultureDBService.saveCultures(AdamaApplication.instance.context, listCulture)
            }

            database.targetDao().insertAll(targets)
            //Save culture target
            CultureTargetDBService.saveCultureTarget(listTargetCultures)
        }

        fun deleteTargets(context: Context, targetIds: List<Int>) {
            // Removes the targets and the rows keyed to them in the detail, product, culture-link
            // and image tables.
            database.targetDao().deleteByIds(targetIds)
            database.detailTargetDao().deleteByTargetIds(targetIds)
            database.productTargetDao().deleteByTargetIds(targetIds)
            database.cultureTargetDao().deleteByTargetIds(targetIds)

            // Image files on the device are removed while the image rows for these ids still
            // exist.
            ImageTargetDBService.deleteImageFromDevice(context, targetIds)
            database.imageTargetDao().deleteByTargetIds(targetIds)
        }

        fun findAllOrderByCommom(): List<Target> {

            // A null user or a null interest list falls back to the default culture ids. An empty
            // list gives an empty id list, not the defaults.
            val culturasInteresse = UserService.user?.culturasInteresse

            val listCultureIds = mutableListOf<Int>()


            when (culturasInteresse) {
                null -> {
                    AppConfig.defaultCultureIds().forEach { listCultureIds.add(it) }
                }
                else -> {
                    culturasInteresse.forEach { listCultureIds.add(it.idCultura) }
                }
            }

            return database.targetDao().findAllOrderByCommom(listCultureIds)
        }

        fun findAllByQuery(query: String): List<Target> {
            // Accented letters become single-character wildcards for the LIKE query
            val sb = StringBuilder()
            for (c in query) {
                val toUpperCase = c.toUpperCase()
                when (toUpperCase) {
                    'Á', 'Â', 'Ã', 'Ç', 'É', 'Ê', 'Í', 'Ó', 'Ô', 'Õ', 'Ú' -> sb.append('_')
                    else -> {
                        sb.append(c)
                    }
                }
            }
            // The pattern is wrapped in % for a contains match, so "Açúcar" becomes "%A__car%".
            val array = database.targetDao().findByQuery("%$sb%")

            return array
        }

        fun findSubtypesFromType(type: String, cultureName: String): List<String> {
            // Normalises the culture name before matching, so "SOJA" or "soja" becomes "Soja".
            return database.targetDao().findSubtypesFromType(type, cultureName.toLowerCase().capitalize())
        }

        fun findTargetsFromType(type: String, subtype: String, cultureName: String): List<Target> {
            // The DAO takes subtype before type, the reverse of this method's parameter order.
            return database.targetDao().findTargetsFromType(subtype, type, cultureName.toLowerCase().capitalize())
        }

        fun  findTargetsFromTargetType(targetType: String, cultureName: String): List<Target> {
            // The DAO result is cast to ArrayList so it can be sorted in place by commonName.
            // Lists of zero or one entry are returned unchanged.
            val list = database.targetDao().findTargetsFromTargetType(targetType, cultureName.toLowerCase().capitalize()) as ArrayList<Target>
            if (list.size > 1) {
                list.sortBy { it.commonName }
                return list
            }
            return list
        }
    }
}
