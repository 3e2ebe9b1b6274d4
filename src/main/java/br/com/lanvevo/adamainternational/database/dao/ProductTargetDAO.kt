/*
 * Reads and writes product_target rows, which link a product id to a target id and carry a text
 * column.
 */
package br.com.lanvevo.adamainternational.database.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import br.com.lanvevo.adamainternational.common.model.domain.database.ProductTarget

@Dao
interface ProductTargetDAO {

    @Query("SELECT * FROM product_target")
    fun getAll(): List<ProductTarget>

    @Query("SELECT * FROM product_target WHERE id IN (:ids)")
    fun loadAllByIds(ids: IntArray): List<ProductTarget>

    @Query("SELECT * FROM product_target WHERE text LIKE :name")
    fun findByName(name: String): List<ProductTarget>

    /**
     * LIKE compares the text form of idtarget with the Int, which acts as an exact match: 5 finds
     * 5 but not 15.
     */
    @Query("SELECT * FROM product_target WHERE idtarget LIKE :idT")
    fun find(idT: Int): List<ProductTarget>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(products: List<ProductTarget>)

    @Delete
    fun delete(product: ProductTarget)

    /**
     * Rows can be cleared by either end of the link: by target here, by product with
     * deleteByProductIds below.
     */
    @Query("DELETE FROM product_target WHERE idtarget in (:targetIds)")
    fun deleteByTargetIds(targetIds: List<Int>)

    @Query("DELETE FROM product_target WHERE idproduct in (:productIds)")
    fun deleteByProductIds(productIds: List<Int>)

}
