/*
 * Sets up the process-wide application: it answers the Livecom base class's hooks with fixed
 * values, opens the Room database and builds two Retrofit clients. Android calls attachBaseContext
 * first, installing MultiDex, then onCreate, which publishes instance and assigns db; reading
 * either earlier throws or yields null. Both clients are built on first access and reused
 * afterwards.
 */
package br.com.lanvevo.adamainternational.application

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.Room
import android.arch.persistence.room.migration.Migration
import android.content.Context
import android.support.multidex.MultiDex

import br.com.lanvevo.adamainternational.common.model.constants.Constants
import br.com.lanvevo.adamainternational.common.model.service.ApiRetrofit
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.database.AppDatabase
import br.com.lanvevo.adamainternational.database.livecom.LTDatabaseHelper
import br.com.lanvevo.adamainternational.features.map.model.FilterVO
import br.lanvevo.db.DatabaseHelper
import br.lanvevo.livecom.Config
import br.lanvevo.livecom.LivecomApplication
import br.lanvevo.push.PushNotificationVO

import com.google.android.gms.analytics.Tracker
import com.google.gson.GsonBuilder

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class AdamaApplication : LivecomApplication() {

    /**
     * Stays null until onCreate assigns the database from buildDatabase.
     */
    var db: AppDatabase? = null

    override fun getTag(): String {
        return "adama_internacional"
    }

    override fun getDatabaseHelper(): DatabaseHelper {
        return LTDatabaseHelper()
    }

    override fun getGoogleAnalyticsTracker(): Tracker? {
        return null
    }

    override fun getCrashlyticsKey(): String {
        return ""
    }

    override fun getBuildFlavor(): String {
        return "bra"
    }

    override fun getBuildType(): String {
        return "release"
    }

    override fun getBuildConfig_VERSION_CODE(): Int {
        return 50
    }

    override fun getBuildConfig_VERSION_NAME(): String {
        return "2.1.10"
    }

    override fun getBuildConfig_HASH_COMMIT(): String {
        return ""
    }

    override fun getGCMProjectNumber(): String {
        return ""
    }

    override fun getPushProject(): String {
        return ""
    }

    override fun getConfig(): Config {
        return LivecomConfig()
    }

    override fun getLogoAlert(): Int {
        return 0
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installed right after super so classes in secondary dex files load before onCreate runs.
        MultiDex.install(this@AdamaApplication)
    }

    override fun onCreate() {
        super.onCreate()
        // Reading the lateinit instance before this line throws
        // UninitializedPropertyAccessException.
        instance = this
        db = buildDatabase()
    }

    companion object {
        lateinit var instance: AdamaApplication
            private set
    }


    /**
     * The lazy delegate builds this on first read, synchronized by default, and returns the same
     * client afterwards.
     */
    val retrofitApi: ApiRetrofit by lazy {
        buildServiceApi()
    }

    /**
     * Same ApiRetrofit interface as retrofitApi, but its calls resolve against the geocoding base
     * URL.
     */
    val retrofitGoogleApi: ApiRetrofit by lazy {
        buildLocationServiceApi()
    }

    /**
     * The RxJava2 adapter lets interface methods return Rx types, and Gson maps JSON bodies to the
     * declared types.
     */
    private fun buildServiceApi(): ApiRetrofit {
        return Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
                .baseUrl(Constants.BASE_URL)
                .build()
                .create<ApiRetrofit>(ApiRetrofit::class.java)
    }

    /**
     * Setting: the system property adama.geocodeUrl replaces the default base URL; it must end
     * with a slash or Retrofit's builder throws.
     */
    private fun buildLocationServiceApi(): ApiRetrofit {
        return Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
                .baseUrl(System.getProperty("adama.geocodeUrl") ?: "https://maps.googleapis.com/maps/")
                .build()
                .create<ApiRetrofit>(ApiRetrofit::class.java)
    }

    /**
     * Room runs the registered steps in sequence on an older file, so a version 2 file reaching
     * version 5 goes through 2→3, 3→4 and 4→5. The chain must be unbroken, which is why every
     * build registers a 4→5 step.
     */
    private fun buildDatabase(): AppDatabase {

        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing rows get NULL in each new column.
                database.execSQL("ALTER TABLE `cultures` ADD COLUMN imgNormal TEXT");
                database.execSQL("ALTER TABLE `cultures` ADD COLUMN imgSelected TEXT");
                database.execSQL("ALTER TABLE `cultures` ADD COLUMN dateUpdate TEXT");
            }
        }

        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The table starts empty; descricao is NOT NULL, so every insert must supply it.
                database.execSQL("CREATE TABLE `product_culture`" +
                        "(`id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "`idProduct` INTEGER," +
                        "`culture` TEXT," +
                        "`descricao`TEXT NOT NULL)")
            }
        }

        // Only the Argentina build recreates the cultures table in version 5
        val MIGRATION_4_5 = if (AppConfig.isArg()) {
            object : Migration(4, 5) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // All stored cultures are lost here; the table comes back empty.
                    database.execSQL("DROP TABLE `cultures`;")

                    // The new layout adds idUSA, makes id the primary key and keeps the columns
                    // added in 2→3.
                    database.execSQL("CREATE TABLE `cultures` (" +
                            "`id` INTEGER, " +
                            "`idUSA` INTEGER, " +
                            "`name` TEXT NOT NULL, " +
                            "`code` TEXT NOT NULL, " +
                            "`imgNormal` TEXT, " +
                            "`imgSelected` TEXT, " +
                            "`dateUpdate` TEXT, " +
                            "PRIMARY KEY(`id`));")
                }
            }
        } else {
            // Other builds only advance the version number; the schema stays as 3→4 left it.
            object : Migration(4, 5) {
                override fun migrate(database: SupportSQLiteDatabase) {

                }
            }
        }

        return Room.databaseBuilder(applicationContext, AppDatabase::class.java, "adama-international-2")
                .addMigrations(MIGRATION_2_3)
                .addMigrations(MIGRATION_3_4)
                .addMigrations(MIGRATION_4_5)
                .build()
    }

    override fun onPushMessage(pushNotificationVO: PushNotificationVO?) {

    }

    /**
     * Map filter held on the application object; starts null and lasts only as long as the
     * process.
     */
    var filtroMapa: FilterVO? = null

}
