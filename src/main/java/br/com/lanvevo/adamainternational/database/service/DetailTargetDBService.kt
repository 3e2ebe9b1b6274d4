/*
 * Stores the detail rows nested in each target and reads them back by target and culture.
 */
package br.com.lanvevo.adamainternational.database.service

import br.com.lanvevo.adamainternational.common.model.domain.database.DetailTarget
import br.com.lanvevo.adamainternational.common.model.domain.database.Target
import br.com.lanvevo.adamainternational.database.getDatabase

class DetailTargetDBService {

  companion object {

    /**
     * Collects the details of every target into one list and writes it with a single insertAll
     * call. Nothing is deleted here first.
     */
    fun saveDetailTarget(targets: List<Target>) {
      val details = mutableListOf<DetailTarget>()
      targets.forEach { target ->
        details.addAll(target.detailTargets)
      }
      getDatabase().detailTargetDao().insertAll(details)
    }

    /**
     * The id is sent as a string, so a null idtarget becomes the text "null".
     */
    fun getDeatilFromTarget(idtarget: Int?, culture: String): List<DetailTarget> {
      return getDatabase().detailTargetDao()
          .findByIdTarget(idtarget.toString(), culture)
    }

  }
}
