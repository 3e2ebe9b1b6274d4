/*
 * Stores and looks up product_culture rows that link a product id to a culture name.
 */
package br.com.lanvevo.adamainternational.database.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import br.com.lanvevo.adamainternational.common.model.domain.database.ProductCulture

@Dao
interface ProductCultureDAO {

    /**
     * Filters by exact product id and a culture pattern; with no % the name match ignores ASCII
     * case only.
     */
    @Query("SELECT * FROM product_culture WHERE idProduct = :idProduct AND culture LIKE :culture")
    fun findByIdProductCulture(idProduct: Int, culture: String): List<ProductCulture>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertProductCulture(cultures: List<ProductCulture>)

    @Query("DELETE FROM product_culture WHERE idProduct in (:ids)")
    fun deleteByIdProduct(ids: List<Int>)

}
