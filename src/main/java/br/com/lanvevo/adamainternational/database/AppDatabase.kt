/*
 * Declares the Room database over eight entity tables at schema version 5 and exposes one
 * generated DAO per table, while getDatabase returns the instance kept on AdamaApplication. Data
 * access goes through getDatabase() followed by one of the DAO getters, so the application's db
 * field has to be set before the first such call.
 */
package br.com.lanvevo.adamainternational.database

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase
import br.com.lanvevo.adamainternational.application.AdamaApplication
import br.com.lanvevo.adamainternational.common.model.domain.database.Culture
import br.com.lanvevo.adamainternational.common.model.domain.database.CultureTarget
import br.com.lanvevo.adamainternational.common.model.domain.database.DetailTarget
import br.com.lanvevo.adamainternational.common.model.domain.database.ImageTarget
import br.com.lanvevo.adamainternational.common.model.domain.database.Product
import br.com.lanvevo.adamainternational.common.model.domain.database.ProductCulture
import br.com.lanvevo.adamainternational.common.model.domain.database.ProductTarget
import br.com.lanvevo.adamainternational.common.model.domain.database.Target
import br.com.lanvevo.adamainternational.database.dao.CultureDAO
import br.com.lanvevo.adamainternational.database.dao.CultureTargetDAO
import br.com.lanvevo.adamainternational.database.dao.DetailTargetDAO
import br.com.lanvevo.adamainternational.database.dao.ImageTargetDAO
import br.com.lanvevo.adamainternational.database.dao.ProductCultureDAO
import br.com.lanvevo.adamainternational.database.dao.ProductDAO
import br.com.lanvevo.adamainternational.database.dao.ProductTargetDAO
import br.com.lanvevo.adamainternational.database.dao.TargetDAO

/**
 * Room checks this version against the one stored on the device, so any change to the listed
 * entities needs the number raised along with a migration or fallback, or opening the database
 * fails.
 */
@Database(entities = [Product::class, Target::class, DetailTarget::class, ProductTarget::class,
    ImageTarget::class, Culture::class, CultureTarget::class, ProductCulture::class], version = 5)
abstract class AppDatabase : RoomDatabase() {
    abstract fun productDao(): ProductDAO
    abstract fun targetDao(): TargetDAO
    abstract fun detailTargetDao(): DetailTargetDAO
    abstract fun productTargetDao(): ProductTargetDAO
    abstract fun imageTargetDao(): ImageTargetDAO
    abstract fun cultureDao(): CultureDAO
    abstract fun cultureTargetDao(): CultureTargetDAO
    abstract fun productCultureDao(): ProductCultureDAO
}

/**
 * Throws a plain Exception with no message while db is null, so a call made before the database is
 * built fails instead of returning null.
 */
fun getDatabase(): AppDatabase {
    AdamaApplication.instance.db?.let {
        return it
    }
    throw Exception()
}
