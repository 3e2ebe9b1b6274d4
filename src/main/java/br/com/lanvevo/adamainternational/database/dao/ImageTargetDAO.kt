/*
 * Reads and writes image_target rows, which belong to a target through idtarget and carry a
 * culture name and a text column.
 */
package br.com.lanvevo.adamainternational.database.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import br.com.lanvevo.adamainternational.common.model.domain.database.ImageTarget

@Dao
interface ImageTargetDAO {

    @Query("SELECT * FROM image_target")
    fun getAll(): List<ImageTarget>

    @Query("SELECT * FROM image_target WHERE id IN (:ids)")
    fun loadAllByIds(ids: IntArray): List<ImageTarget>

    @Query("SELECT * FROM image_target WHERE text LIKE :name")
    fun findByName(name: String): List<ImageTarget>

    /**
     * Narrows images to one target and one culture; the culture pattern matches without regard to
     * ASCII case when no % is given.
     */
    @Query("SELECT * FROM image_target WHERE idtarget = :idtarget and culture LIKE :culture")
    fun findByIdTarget(idtarget: String, culture: String): List<ImageTarget>

    /**
     * Fetches images for many targets in one query; an empty id list yields no rows.
     */
    @Query("SELECT * FROM image_target WHERE idtarget in (:targetIds)")
    fun loadAllByTargetIds(targetIds: List<Int>): List<ImageTarget>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(products: List<ImageTarget>)

    @Delete
    fun delete(product: ImageTarget)

    @Query("DELETE FROM image_target WHERE idtarget in (:targetIds)")
    fun deleteByTargetIds(targetIds: List<Int>)
}
