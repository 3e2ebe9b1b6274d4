/*
 * Logs each query's SQL when the application's log flag is on, then returns an ordinary
 * SQLiteCursor; DatabaseHelper hands it to SQLiteOpenHelper, so queries on its databases come
 * through here.
 */
package br.lanvevo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import br.lanvevo.BaseApplication;

public class SqlCursorFactory implements SQLiteDatabase.CursorFactory {

	@Override
	public Cursor newCursor(SQLiteDatabase sqLiteDatabase, SQLiteCursorDriver sqLiteCursorDriver, String editTable, SQLiteQuery sqLiteQuery) {
		// The flag is read again for every new cursor rather than cached.
		boolean debugOn = BaseApplication.getInstance().isLogOn();
		if(debugOn) {
			SqlUtils.log(sqLiteQuery.toString());
		}
		return new SQLiteCursor(sqLiteDatabase, sqLiteCursorDriver, editTable, sqLiteQuery);
	}
}
