/*
 * Exercises app launch twice against one shared database. The first splash run must import the
 * bundled catalogue and set the INITIAL_DATA preference before opening login. The second run must
 * open login without importing again: a target row deleted in between stays missing.
 */
package br.com.lanvevo.adamainternational;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import br.com.lanvevo.adamainternational.application.AdamaApplication;
import br.com.lanvevo.adamainternational.database.AppDatabase;
import br.com.lanvevo.adamainternational.database.AppDatabaseKt;
import br.com.lanvevo.adamainternational.features.SplashActivity;
import br.com.lanvevo.adamainternational.features.login.view.LoginActivity;
import br.lanvevo.utils.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A1: the launcher imports the bundled catalogue on first run, then opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartImportsCatalogueThenOpensLoginAndSecondStartOnlyChecks() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AdamaApplication);

        Robolectric.buildActivity(SplashActivity.class).setup();
        // Await keeps running the main looper until some activity start is recorded, which gives
        // the asynchronous import time to finish.
        Intent next = Await.nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Pref.getBoolean("INITIAL_DATA", false));

        AppDatabase db = AppDatabaseKt.getDatabase();
        // Room refuses queries on the main thread, so each read runs on an executor thread. This
        // count is kept as the baseline for the second start.
        int targets = Await.background(() -> db.targetDao().getAll().size());
        assertTrue(targets > 3);
        assertFalse(Await.background(() -> db.cultureDao().getAll().isEmpty()));
        assertFalse(Await.background(() -> db.detailTargetDao().getAll().isEmpty()));
        assertFalse(Await.background(() -> db.productDao().getAll().isEmpty()));

        // the second start only checks that the database holds cultures: a removed target stays removed
        db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM target WHERE id = (SELECT MAX(id) FROM target)");
        Robolectric.buildActivity(SplashActivity.class).setup();
        next = Await.nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Exactly one fewer than the baseline. A fresh import would have restored the deleted row,
        // so this equality is what shows the second start skipped importing.
        assertEquals(targets - 1, (int) Await.background(() -> db.targetDao().getAll().size()));
    }
}
