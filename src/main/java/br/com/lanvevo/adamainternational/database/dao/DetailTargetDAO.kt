/*
 * Reads and writes detail_target rows, each tied to a target through idtarget and to a culture
 * name.
 */
package br.com.lanvevo.adamainternational.database.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import br.com.lanvevo.adamainternational.common.model.domain.database.DetailTarget

@Dao
interface DetailTargetDAO {

    @Query("SELECT * FROM detail_target")
    fun getAll(): List<DetailTarget>

    @Query("SELECT * FROM detail_target WHERE id IN (:ids)")
    fun loadAllByIds(ids: IntArray): List<DetailTarget>

    /**
     * LIKE compares the text form of idtarget with the number, so with no wildcards 5 matches 5
     * but not 15; it returns the culture column of each matching row, duplicates kept.
     */
    @Query("SELECT culture FROM detail_target WHERE idtarget LIKE :idTarget")
    fun findAllCultures(idTarget: Int): List<String>

    /**
     * The culture pattern lets a name match regardless of ASCII case when no % is given.
     */
    @Query("SELECT * FROM detail_target WHERE idtarget = :idTarget AND culture LIKE :culture")
    fun findByIdTarget(idTarget: String, culture: String): List<DetailTarget>

    @Query("SELECT * FROM detail_target WHERE identification LIKE :name")
    fun findByName(name: String): List<DetailTarget>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(products: List<DetailTarget>)

    @Delete
    fun delete(product: DetailTarget)

    @Query("DELETE FROM detail_target WHERE idtarget in (:targetIds)")
    fun deleteByTargetIds(targetIds: List<Int>)
}
