/*
 * Queries and maintains the culture_target link rows that tie target ids to culture ids.
 */
package br.com.lanvevo.adamainternational.database.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import br.com.lanvevo.adamainternational.common.model.domain.database.CultureTarget

@Dao
interface CultureTargetDAO {

    /**
     * A null id binds SQL NULL, and = NULL matches nothing, so null returns an empty list;
     * findAllByCulture behaves the same way.
     */
    @Query("SELECT * FROM culture_target where idTarget = :id")
    fun findAllByTarget(id:Int?): List<CultureTarget>

    @Query("SELECT * FROM culture_target where idCulture = :id")
    fun findAllByCulture(id:Int?): List<CultureTarget>

    @Query("SELECT * FROM culture_target")
    fun getAll(): List<CultureTarget>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(cultures: List<CultureTarget>)

    @Delete
    fun delete(cultureTarget: CultureTarget)

    /**
     * Removes every link for the given targets; an empty list deletes nothing.
     */
    @Query("DELETE FROM culture_target where idTarget in (:targetIds)")
    fun deleteByTargetIds(targetIds: List<Int>)
}
