/*
 * Replaces the product links of each synced target, and removes products together with their
 * product-target links.
 */
package br.com.lanvevo.adamainternational.database.service

import br.com.lanvevo.adamainternational.common.model.domain.database.ProductTarget
import br.com.lanvevo.adamainternational.common.model.domain.database.Target
import br.com.lanvevo.adamainternational.database.getDatabase

class ProductTargetDBService {
  companion object {
    /**
     * Deletes each target's existing links, taking a null id as 0, before inserting all collected
     * links in one batch.
     */
    fun saveProductTarget(targets: List<Target>) {
      val productTargets = mutableListOf<ProductTarget>()
      targets.forEach { target ->
        getDatabase().productTargetDao().deleteByTargetIds(arrayOf(target.id ?: 0).toMutableList())
        productTargets.addAll(target.productTargets)
      }
      getDatabase().productTargetDao().insertAll(productTargets)
    }

    /**
     * Uses the same id list for both the product table and the product-target links.
     */
    fun deleteProducts(productsIds: List<Int>) {
      getDatabase().productDao().deleteByIds(productsIds)
      getDatabase().productTargetDao().deleteByProductIds(productsIds)
    }
  }
}
