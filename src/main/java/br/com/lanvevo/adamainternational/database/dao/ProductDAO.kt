/*
 * Reads, inserts and deletes rows of the product table.
 */
package br.com.lanvevo.adamainternational.database.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import br.com.lanvevo.adamainternational.common.model.domain.database.Product

@Dao
interface ProductDAO {

    @Query("SELECT * FROM product")
    fun getAll(): List<Product>

    /**
     * Takes a List<Int>, unlike the IntArray parameters of the other DAOs' loadAllByIds; Room
     * expands either one into the IN list.
     */
    @Query("SELECT * FROM product WHERE id IN (:ids)")
    fun loadAllByIds(ids: List<Int>): List<Product>

    @Query("SELECT * FROM product WHERE name LIKE :name")
    fun findByName(name: String): List<Product>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(products: List<Product>)

    @Delete
    fun delete(product: Product)

    /**
     * Deletes only product rows; link rows can be removed through
     * ProductTargetDAO.deleteByProductIds and ProductCultureDAO.deleteByIdProduct with the same
     * ids.
     */
    @Query("DELETE FROM product WHERE id in (:productIds)")
    fun deleteByIds(productIds: List<Int>)
}
