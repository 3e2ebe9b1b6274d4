/*
 * Thin pass-through to the culture-target DAO: it bulk-inserts links, looks them up by target id
 * (a nullable id goes through unchanged) and fetches every row.
 */
package br.com.lanvevo.adamainternational.database.service

import br.com.lanvevo.adamainternational.common.model.domain.database.CultureTarget
import br.com.lanvevo.adamainternational.database.getDatabase

class CultureTargetDBService {
  companion object {
    fun saveCultureTarget(cultureTarget: List<CultureTarget>) {
      getDatabase().cultureTargetDao().insertAll(cultureTarget)
    }

    fun findAllByTarget(id: Int?): List<CultureTarget> {
      return getDatabase().cultureTargetDao().findAllByTarget(id)
    }

    fun findAll(): List<CultureTarget> {
      return getDatabase().cultureTargetDao().getAll()
    }
  }
}
