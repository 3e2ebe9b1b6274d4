/*
 * Builds a database file by hand with the version 2 tables and one culture row, marks it as
 * version 2, and then lets the program's own database accessor open it, so that the upgrade path
 * to the current schema runs on real data. The assertions then check three things: the stored
 * culture is still readable, a column the old table lacked comes back empty, and a table that did
 * not exist at version 2 can be queried.
 */
package br.com.lanvevo.adamainternational;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import br.com.lanvevo.adamainternational.common.model.domain.database.Culture;
import br.com.lanvevo.adamainternational.database.AppDatabaseKt;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A version 2 database (an install that started on 2) migrates 2→3→4→5 and opens with its rows. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseMigrationTest {

    @Test
    public void version2DatabaseMigratesToTheCurrentSchema() throws Exception {
        // The test depends on this file name matching the one getDatabase() opens. With any other
        // name the accessor would create a fresh database, and the size check on cultures would
        // fail.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("adama-international-2"), null);
        // These CREATE statements give the tables exactly as the migrations expect to find them at
        // version 2, column for column.
        old.execSQL("CREATE TABLE `product` (`id` INTEGER, `link` TEXT NOT NULL, `file` TEXT NOT NULL, `name` TEXT NOT NULL, `disable` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        old.execSQL("CREATE TABLE `target` (`isDisable` INTEGER NOT NULL, `id` INTEGER, `commonName` TEXT NOT NULL, `scientificName` TEXT NOT NULL, `type` TEXT NOT NULL, `targetType` TEXT NOT NULL, `defaultImage` TEXT NOT NULL, PRIMARY KEY(`id`))");
        old.execSQL("CREATE TABLE `detail_target` (`id` INTEGER, `idtarget` INTEGER, `culture` TEXT NOT NULL, `identification` TEXT NOT NULL, `symptoms` TEXT NOT NULL, `lifecycle` TEXT NOT NULL, `importance` TEXT NOT NULL, `levelControl` TEXT NOT NULL, PRIMARY KEY(`id`))");
        old.execSQL("CREATE TABLE `product_target` (`id` INTEGER, `idproduct` INTEGER, `idtarget` INTEGER, `text` TEXT NOT NULL, `culture` TEXT NOT NULL, PRIMARY KEY(`id`))");
        old.execSQL("CREATE TABLE `image_target` (`id` INTEGER, `idtarget` INTEGER, `urlImage` TEXT NOT NULL, `text` TEXT NOT NULL, `culture` TEXT NOT NULL, `author` TEXT NOT NULL, `capa` TEXT NOT NULL, PRIMARY KEY(`id`))");
        old.execSQL("CREATE TABLE `cultures` (`id` INTEGER, `idUSA` INTEGER, `name` TEXT NOT NULL, `code` TEXT NOT NULL, PRIMARY KEY(`id`))");
        old.execSQL("CREATE TABLE `culture_target` (`id` INTEGER, `idCulture` INTEGER, `idTarget` INTEGER, PRIMARY KEY(`id`))");
        old.execSQL("INSERT INTO cultures (id, idUSA, name, code) VALUES (?, ?, ?, ?)", new Object[] {1, 0, "Soja", "SOJA"});
        // setVersion writes SQLite's user_version, which is how the opener later sees an old
        // schema and upgrades it. The connection is closed so the accessor can open the file
        // itself.
        old.setVersion(2);
        old.close();

        List<Culture> cultures = Await.background(() -> AppDatabaseKt.getDatabase().cultureDao().getAll());
        assertEquals(1, cultures.size());
        assertEquals("Soja", cultures.get(0).getName());
        // dateUpdate has no counterpart in the version 2 cultures table, so the migrated row has
        // no value for it.
        assertNull(cultures.get(0).getDateUpdate());
        // At version 2 there is no product-culture table, so an empty result rather than an error
        // shows that the migrations created it.
        assertEquals(0, (int) Await.background(
                () -> AppDatabaseKt.getDatabase().productCultureDao().findByIdProductCulture(1, "SOJA").size()));
    }
}
