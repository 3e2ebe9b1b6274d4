@file:JvmName("Database")

package br.com.lanvevo.adamainternational.database

/**
 * The application's Room database, the same as getDatabase() (throws while it is not built yet).
 * Kept in its own file: a property getter beside fun getDatabase() would clash on the JVM.
 */
val database: AppDatabase
    get() = getDatabase()
