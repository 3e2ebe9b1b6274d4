/*
 * Reads and writes rows of the cultures table through Room; getAll and findAll run the same query
 * and return the same rows.
 */
package br.com.lanvevo.adamainternational.database.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import br.com.lanvevo.adamainternational.common.model.domain.database.Culture

@Dao
interface CultureDAO {
    @Query("SELECT * FROM cultures")
    fun getAll(): List<Culture>

    @Query("SELECT * FROM cultures")
    fun findAll(): List<Culture>

    /**
     * Matches either column, so one number can return two different rows when it is one culture's
     * id and another culture's idUSA.
     */
    @Query("SELECT * FROM cultures WHERE id == :id OR idUSA == :id")
    fun findById(id: Int): List<Culture>

    @Query("SELECT * FROM cultures WHERE id IN (:ids)")
    fun loadAllByIds(ids: IntArray): List<Culture>

    /**
     * The argument is the whole LIKE pattern: without % it matches the full name, ignoring ASCII
     * case.
     */
    @Query("SELECT * FROM cultures WHERE name LIKE :name")
    fun findByName(name: String): List<Culture>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCulture(culture: Culture)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(cultures: List<Culture>)

    @Delete
    fun delete(culture: Culture)
}
