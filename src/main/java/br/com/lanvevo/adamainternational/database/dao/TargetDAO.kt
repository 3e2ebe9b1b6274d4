/*
 * Looks up targets by name, by culture and by type and subtype, and runs the free-text search
 * across targets, their details and their products. Culture filters go through culture_target,
 * turning a culture id or name into target ids; the USA variants resolve the name to the culture's
 * idUSA instead of its id. The culture-filtered target lists, except findTargetsFromTargetType,
 * are sorted by common name with Room's LOCALIZED collation, which follows the device locale.
 */
package br.com.lanvevo.adamainternational.database.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import br.com.lanvevo.adamainternational.common.model.domain.database.Target

@Dao
interface TargetDAO {

    @Query("SELECT * FROM target")
    fun getAll(): List<Target>

    @Query("SELECT * FROM target WHERE id IN (:ids)")
    fun loadAllByIds(ids: IntArray): List<Target>

    @Query("SELECT * FROM target WHERE commonName LIKE :name")
    fun findByName(name: String): List<Target>

    @Query("SELECT * FROM target WHERE scientificName LIKE :name")
    fun findByScientificName(name: String): List<Target>

    /**
     * JOIN plus the WHERE link acts as an inner join, and DISTINCT keeps a target linked to
     * several listed cultures from repeating: target 7 linked to cultures 1 and 2 with idlist [1,
     * 2] comes back once.
     */
    @Query("SELECT DISTINCT t.* FROM target t JOIN culture_target ct where  t.id == ct.idTarget and ct.idCulture in (:idlist) ORDER BY commonName COLLATE LOCALIZED")
    fun findAllOrderByCommom(idlist: List<Int>): List<Target>

    /**
     * The subquery resolves cultureName to a single culture id; if no culture has that name it
     * yields NULL and the list is empty, and if several share it SQLite uses the first row it
     * finds.
     */
    @Query("SELECT DISTINCT t.id, t.commonName, t.defaultImage, t.scientificName, t.targetType, t.type, t.isDisable  from target t INNER JOIN culture_target ct " +
            "WHERE type = :subtype AND targetType = :type AND t.id == ct.idTarget AND ct.idCulture = (SELECT id FROM cultures WHERE name = :cultureName) ORDER BY t.commonName COLLATE LOCALIZED")
    fun findTargetsFromType(subtype: String, type: String, cultureName: String): List<Target>

    @Query("SELECT DISTINCT t.id, t.commonName, t.defaultImage, t.scientificName, t.targetType, t.type, t.isDisable  from target t INNER JOIN culture_target ct " +
            "WHERE type = :subtype AND targetType = :type AND t.id == ct.idTarget AND ct.idCulture = (SELECT idUSA FROM cultures WHERE name = :cultureName) ORDER BY t.commonName COLLATE LOCALIZED")
    /**
     * Same as findTargetsFromType except culture_target.idCulture is compared with the culture's
     * idUSA, for link rows keyed by that id.
     */
    fun findTargetsFromTypeUSA(subtype: String, type: String, cultureName: String): List<Target>

    @Query("SELECT DISTINCT type FROM target t INNER JOIN culture_target ct " +
            "WHERE targetType = :type AND t.id == ct.idTarget AND ct.idCulture = (SELECT id FROM cultures WHERE name = :cultureName) ORDER BY type COLLATE LOCALIZED")
    /**
     * Returns each distinct value of the type column among targets of the given targetType that
     * are linked to the named culture.
     */
    fun findSubtypesFromType(type: String, cultureName: String): List<String>

    @Query("SELECT DISTINCT type FROM target t INNER JOIN culture_target ct " +
            "WHERE targetType = :type AND t.id == ct.idTarget AND ct.idCulture = (SELECT idUSA FROM cultures WHERE name = :cultureName) ORDER BY type COLLATE LOCALIZED")
    fun findSubtypesFromTypeUSA(type: String, cultureName: String): List<String>

    /**
     * The LEFT JOINs yield one row per detail and product pair. GROUP BY scientificName collapses
     * them, so targets that share a scientific name come back once. Product names must match
     * whole: the query without its % wrappers.
     */
    @Query("SELECT t.* FROM target t LEFT JOIN detail_target dt on t.id = dt.idtarget " +
            "LEFT JOIN product_target pt on t.id = pt.idtarget LEFT JOIN product p on pt.idproduct = p.id " +
            "WHERE t.commonName LIKE :name or dt.symptoms LIKE :name or dt.lifecycle LIKE :name or dt.importance " +
            "LIKE :name or dt.levelControl LIKE :name or p.name LIKE trim(:name, '%') group by t.scientificName ORDER BY t.commonName COLLATE LOCALIZED ASC")
    fun findByQuery(name: String): List<Target>

    /**
     * COLLATE NOCASE makes the culture name match ignore ASCII case, unlike the other name lookups
     * here; there is no ORDER BY, so row order is not defined.
     */
    @Query("SELECT DISTINCT t.id, t.commonName, t.defaultImage, t.scientificName, t.targetType, t.type, t.isDisable  from target t INNER JOIN culture_target ct " +
            "WHERE targetType = :targetType AND t.id == ct.idTarget AND ct.idCulture = (SELECT id FROM cultures WHERE name = :cultureName COLLATE NOCASE)")
    fun findTargetsFromTargetType(targetType: String, cultureName: String): List<Target>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(targets: List<Target>)

    @Delete
    fun delete(target: Target)

    @Query("SELECT DISTINCT t.id, t.commonName, t.defaultImage, t.scientificName, t.targetType, t.type, t.isDisable  from target t INNER JOIN culture_target ct " +
            "WHERE type = :subtype AND targetType = :type AND t.id == ct.idTarget AND ct.idCulture = (SELECT id FROM cultures WHERE name = :cultureName) ORDER BY t.commonName COLLATE LOCALIZED")
    /**
     * Same SQL as findTargetsFromType, so both return the same list for the same arguments.
     */
    fun teste(subtype: String, type: String, cultureName: String): List<Target>

    /**
     * Deletes only target rows; the culture_target, detail_target, image_target and product_target
     * rows for these ids have their own deleteByTargetIds.
     */
    @Query("DELETE FROM target WHERE id in (:targetIds)")
    fun deleteByIds(targetIds: List<Int>)
}
