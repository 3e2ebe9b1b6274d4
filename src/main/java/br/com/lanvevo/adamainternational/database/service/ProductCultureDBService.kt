/*
 * Replaces product-culture rows product by product and reads the dose rows for one product in one
 * culture.
 */
package br.com.lanvevo.adamainternational.database.service

import br.com.lanvevo.adamainternational.common.model.domain.database.ProductCulture
import br.com.lanvevo.adamainternational.database.getDatabase

class ProductCultureDBService {
  companion object {
    /**
     * Clears every product id found in the list before inserting, so saving replaces all rows of
     * those products. A null idProduct is sent as 0.
     */
    fun saveProductCultures(list: List<ProductCulture>) {
      val products = mutableListOf<Int>()
      list.forEach { item ->
        products.add(item.idProduct ?: 0)
      }
      getDatabase().productCultureDao().deleteByIdProduct(products)
      getDatabase().productCultureDao().insertProductCulture(list)
    }

    fun getDoseByProductCulture(id: Int, culture: String): List<ProductCulture> {
      return getDatabase().productCultureDao().findByIdProductCulture(id, culture)
    }

  }
}
