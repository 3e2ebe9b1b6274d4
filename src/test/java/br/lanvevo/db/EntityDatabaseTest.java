package br.lanvevo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import br.lanvevo.BaseApplication;
import br.lanvevo.push.PushNotificationVO;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An Entity saved and read back through the base library's ORM (DatabaseHelper + SqlUtils). */
@RunWith(RobolectricTestRunner.class)
@Config(application = EntityDatabaseTest.App.class)
public class EntityDatabaseTest {

    public static class Helper extends DatabaseHelper {
        public Helper() {
            super("base_test.db", 1);
        }

        @Override
        public List<Class<? extends Entity>> getDomainClasses() {
            return Collections.<Class<? extends Entity>>singletonList(HttpResponseEntity.class);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SqlUtils.getSqlCreateTable(HttpResponseEntity.class));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public static class App extends BaseApplication {
        private Helper helper;

        @Override public DatabaseHelper getDatabaseHelper() {
            if (helper == null) helper = new Helper();
            return helper;
        }
        @Override public String getBuildType() { return "release"; }
        @Override public String getBuildFlavor() { return "bra"; }
        @Override public String getTag() { return "base_test"; }
        @Override public int getLogoAlert() { return 0; }
        @Override public void onPushMessage(PushNotificationVO notification) { }
        @Override public int getProgressId() { return 0; }
        @Override public String getCrashlyticsKey() { return ""; }
        @Override public String getGoogleAnalyticsTrackingId() { return null; }
    }

    @Test
    public void entitySavedIsReadBackUpdatedAndDeleted() {
        HttpResponseEntity e = new HttpResponseEntity();
        e.setMethod("POST");
        e.setUrl("http://127.0.0.1/ws/login.htm");
        e.setResponse("{\"status\":\"OK\"}");
        long id = e.save();

        HttpResponseEntity read = SqlUtils.findById(HttpResponseEntity.class, id);
        assertEquals("http://127.0.0.1/ws/login.htm", read.getUrl());
        assertEquals("{\"status\":\"OK\"}", read.getResponse());
        assertNull(read.getParams());

        read.setResponse("{}");
        assertEquals(id, read.save());
        assertEquals("{}", SqlUtils.findBy(HttpResponseEntity.class, "method", "POST").getResponse());
        assertEquals(1, SqlUtils.findAll(HttpResponseEntity.class).size());

        read.delete();
        assertNull(SqlUtils.findById(HttpResponseEntity.class, id));
    }
}
