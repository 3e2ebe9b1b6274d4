/*
 * Stores and deletes products, and uses the product-target table to resolve which products or text
 * notes belong to a target in a given culture.
 */
package br.com.lanvevo.adamainternational.database.service

import br.com.lanvevo.adamainternational.common.model.domain.database.Product
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.database.getDatabase

class ProductDBService {
  companion object {

    fun saveProducts(products: List<Product>) {
      getDatabase().productDao().insertAll(products)
    }

    fun deleteByIds(productIds: MutableList<Int>) {
      getDatabase().productDao().deleteByIds(productIds)
    }

    /**
     * The culture is normalized to lowercase with a capital first letter before matching, e.g.
     * "CORN" becomes "Corn", so stored culture values must be in that form to match.
     */
    fun getProductByTargetCulture(idTarget: Int, culture: String): List<Product> {
      // Ids dos produtos do alvo na cultura
      val list = getDatabase().productTargetDao().find(idTarget)
          .filter { it.culture == culture.toLowerCase().capitalize() }
          .mapNotNull {
            if (AppConfig.isBra() && it.idproduct == 192) {
              // Produto 192 fica fora da lista no Brasil
              null
            } else {
              // A null product id becomes 0 instead of being dropped.
              it.idproduct ?: 0
            }
          }
          .toMutableList()

      return getDatabase().productDao().loadAllByIds(list)

    }

    /**
     * Uses the same culture normalization and skips links whose text is empty.
     */
    fun getProductTextByTargetCulture(idTarget: Int, culture: String): List<String> {
      return getDatabase().productTargetDao().find(idTarget)
          .filter { it.culture == culture.toLowerCase().capitalize() && it.text != "" }
          .map { it.text }
          .toMutableList()
    }
  }
}
