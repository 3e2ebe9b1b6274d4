/*
 * Maps DetailTarget objects to and from the detail_target table of a Room database. Writes go
 * through two adapters built once in the constructor: one inserts or replaces rows, the other
 * deletes by id. The public insertAll and delete methods each wrap their adapter in a transaction
 * on the shared database. Reads build their SQL, bind arguments in placeholder order, run the
 * query and copy each cursor row into a new DetailTarget or String, closing the cursor and
 * releasing the pooled statement in a finally block. deleteByTargetIds builds an IN list sized to
 * its argument and runs it as one statement inside a transaction.
 */
package br.com.lanvevo.adamainternational.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import br.com.lanvevo.adamainternational.common.model.domain.database.DetailTarget;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class DetailTargetDAO_Impl implements DetailTargetDAO {
  /**
   * Shared by both adapters and every query, so all transactions and cursors in this class come
   * from this one database.
   */
  private final RoomDatabase db;

  /**
   * Built once in the constructor and reused for every insertAll call; its statement binds the
   * eight columns in the order listed in createQuery.
   */
  private final EntityInsertionAdapter insertionAdapterOfDetailTarget;

  /**
   * Deletes one row per entity by matching on id alone; the entity's other fields play no part in
   * the match.
   */
  private final EntityDeletionOrUpdateAdapter deletionAdapterOfDetailTarget;

  public DetailTargetDAO_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapterOfDetailTarget = new EntityInsertionAdapter<DetailTarget>(db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes on a unique key such as id is removed and written
        // again instead of raising a constraint error, so insertAll also serves as an update.
        return "INSERT OR REPLACE INTO `detail_target`(`id`,`idtarget`,`culture`,`identification`,`symptoms`,`lifecycle`,`importance`,`levelControl`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DetailTarget value) {
        // Each value goes to the placeholder whose position matches its column in the INSERT list,
        // from id at 1 to levelControl at 8; reordering either side would store data in the wrong
        // column. Null fields are bound as SQL NULL because the boxed getters can return null.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getIdtarget() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getIdtarget());
        }
        if (value.getCulture() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCulture());
        }
        if (value.getIdentification() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIdentification());
        }
        if (value.getSymptoms() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSymptoms());
        }
        if (value.getLifecycle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLifecycle());
        }
        if (value.getImportance() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImportance());
        }
        if (value.getLevelControl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLevelControl());
        }
      }
    };
    this.deletionAdapterOfDetailTarget = new EntityDeletionOrUpdateAdapter<DetailTarget>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `detail_target` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DetailTarget value) {
        // A null id binds NULL, and `id = NULL` is never true in SQL, so such an entity deletes
        // nothing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
  }

  @Override
  public void insertAll(List<? extends DetailTarget> products) {
    // The whole list is written in one transaction. If any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row of this call.
    db.beginTransaction();
    try {
      insertionAdapterOfDetailTarget.insert(products);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delete(DetailTarget product) {
    db.beginTransaction();
    try {
      // handle binds the entity's id and runs the DELETE; no error is raised when no row matches.
      deletionAdapterOfDetailTarget.handle(product);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<DetailTarget> getAll() {
    final String _sql = "SELECT * FROM detail_target";
    // No arguments are bound. The statement comes from a shared pool and must be released once the
    // cursor is done, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if the result lacks a column, which stops the read before any row is built.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfIdtarget = _cursor.getColumnIndexOrThrow("idtarget");
      final int _cursorIndexOfCulture = _cursor.getColumnIndexOrThrow("culture");
      final int _cursorIndexOfIdentification = _cursor.getColumnIndexOrThrow("identification");
      final int _cursorIndexOfSymptoms = _cursor.getColumnIndexOrThrow("symptoms");
      final int _cursorIndexOfLifecycle = _cursor.getColumnIndexOrThrow("lifecycle");
      final int _cursorIndexOfImportance = _cursor.getColumnIndexOrThrow("importance");
      final int _cursorIndexOfLevelControl = _cursor.getColumnIndexOrThrow("levelControl");
      // Presized to the cursor's row count so that adding every row needs no resizing.
      final List<DetailTarget> _result = new ArrayList<DetailTarget>(_cursor.getCount());
      // The cursor starts before the first row, so an empty table skips the loop and returns an
      // empty list rather than null.
      while(_cursor.moveToNext()) {
        final DetailTarget _item;
        final Integer _tmpId;
        // Integer columns are checked with isNull first because getInt gives 0 for NULL, which
        // could not be told apart from a real 0. Text columns need no check, since getString
        // returns null for NULL.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item = new DetailTarget();
        _item.setId(_tmpId);
        final Integer _tmpIdtarget;
        if (_cursor.isNull(_cursorIndexOfIdtarget)) {
          _tmpIdtarget = null;
        } else {
          _tmpIdtarget = _cursor.getInt(_cursorIndexOfIdtarget);
        }
        _item.setIdtarget(_tmpIdtarget);
        final String _tmpCulture;
        _tmpCulture = _cursor.getString(_cursorIndexOfCulture);
        _item.setCulture(_tmpCulture);
        final String _tmpIdentification;
        _tmpIdentification = _cursor.getString(_cursorIndexOfIdentification);
        _item.setIdentification(_tmpIdentification);
        final String _tmpSymptoms;
        _tmpSymptoms = _cursor.getString(_cursorIndexOfSymptoms);
        _item.setSymptoms(_tmpSymptoms);
        final String _tmpLifecycle;
        _tmpLifecycle = _cursor.getString(_cursorIndexOfLifecycle);
        _item.setLifecycle(_tmpLifecycle);
        final String _tmpImportance;
        _tmpImportance = _cursor.getString(_cursorIndexOfImportance);
        _item.setImportance(_tmpImportance);
        final String _tmpLevelControl;
        _tmpLevelControl = _cursor.getString(_cursorIndexOfLevelControl);
        _item.setLevelControl(_tmpLevelControl);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on both the normal return and on exceptions; after release the statement must not be
      // used again.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DetailTarget> loadAllByIds(int[] ids) {
    // The placeholder count follows the array length. For ids {3, 7, 9} the SQL becomes `... WHERE
    // id IN (?,?,?)`, and the loop binds 3, 7 and 9 to positions 1, 2 and 3. A null array throws
    // at ids.length before any query runs.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM detail_target WHERE id IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : ids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfIdtarget = _cursor.getColumnIndexOrThrow("idtarget");
      final int _cursorIndexOfCulture = _cursor.getColumnIndexOrThrow("culture");
      final int _cursorIndexOfIdentification = _cursor.getColumnIndexOrThrow("identification");
      final int _cursorIndexOfSymptoms = _cursor.getColumnIndexOrThrow("symptoms");
      final int _cursorIndexOfLifecycle = _cursor.getColumnIndexOrThrow("lifecycle");
      final int _cursorIndexOfImportance = _cursor.getColumnIndexOrThrow("importance");
      final int _cursorIndexOfLevelControl = _cursor.getColumnIndexOrThrow("levelControl");
      final List<DetailTarget> _result = new ArrayList<DetailTarget>(_cursor.getCount());
      // Rows come back in the database's order, not the order of ids. An id with no row yields no
      // item, and a duplicate id in the array does not duplicate a row.
      while(_cursor.moveToNext()) {
        final DetailTarget _item_1;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item_1 = new DetailTarget();
        _item_1.setId(_tmpId);
        final Integer _tmpIdtarget;
        if (_cursor.isNull(_cursorIndexOfIdtarget)) {
          _tmpIdtarget = null;
        } else {
          _tmpIdtarget = _cursor.getInt(_cursorIndexOfIdtarget);
        }
        _item_1.setIdtarget(_tmpIdtarget);
        final String _tmpCulture;
        _tmpCulture = _cursor.getString(_cursorIndexOfCulture);
        _item_1.setCulture(_tmpCulture);
        final String _tmpIdentification;
        _tmpIdentification = _cursor.getString(_cursorIndexOfIdentification);
        _item_1.setIdentification(_tmpIdentification);
        final String _tmpSymptoms;
        _tmpSymptoms = _cursor.getString(_cursorIndexOfSymptoms);
        _item_1.setSymptoms(_tmpSymptoms);
        final String _tmpLifecycle;
        _tmpLifecycle = _cursor.getString(_cursorIndexOfLifecycle);
        _item_1.setLifecycle(_tmpLifecycle);
        final String _tmpImportance;
        _tmpImportance = _cursor.getString(_cursorIndexOfImportance);
        _item_1.setImportance(_tmpImportance);
        final String _tmpLevelControl;
        _tmpLevelControl = _cursor.getString(_cursorIndexOfLevelControl);
        _item_1.setLevelControl(_tmpLevelControl);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DetailTarget> findByName(String name) {
    // LIKE matches the whole value, so callers must add wildcards such as % themselves to get a
    // partial match. SQLite's default LIKE also ignores case for ASCII letters.
    final String _sql = "SELECT * FROM detail_target WHERE identification LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and LIKE NULL is never true, so the result is an empty list.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfIdtarget = _cursor.getColumnIndexOrThrow("idtarget");
      final int _cursorIndexOfCulture = _cursor.getColumnIndexOrThrow("culture");
      final int _cursorIndexOfIdentification = _cursor.getColumnIndexOrThrow("identification");
      final int _cursorIndexOfSymptoms = _cursor.getColumnIndexOrThrow("symptoms");
      final int _cursorIndexOfLifecycle = _cursor.getColumnIndexOrThrow("lifecycle");
      final int _cursorIndexOfImportance = _cursor.getColumnIndexOrThrow("importance");
      final int _cursorIndexOfLevelControl = _cursor.getColumnIndexOrThrow("levelControl");
      final List<DetailTarget> _result = new ArrayList<DetailTarget>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DetailTarget _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item = new DetailTarget();
        _item.setId(_tmpId);
        final Integer _tmpIdtarget;
        if (_cursor.isNull(_cursorIndexOfIdtarget)) {
          _tmpIdtarget = null;
        } else {
          _tmpIdtarget = _cursor.getInt(_cursorIndexOfIdtarget);
        }
        _item.setIdtarget(_tmpIdtarget);
        final String _tmpCulture;
        _tmpCulture = _cursor.getString(_cursorIndexOfCulture);
        _item.setCulture(_tmpCulture);
        final String _tmpIdentification;
        _tmpIdentification = _cursor.getString(_cursorIndexOfIdentification);
        _item.setIdentification(_tmpIdentification);
        final String _tmpSymptoms;
        _tmpSymptoms = _cursor.getString(_cursorIndexOfSymptoms);
        _item.setSymptoms(_tmpSymptoms);
        final String _tmpLifecycle;
        _tmpLifecycle = _cursor.getString(_cursorIndexOfLifecycle);
        _item.setLifecycle(_tmpLifecycle);
        final String _tmpImportance;
        _tmpImportance = _cursor.getString(_cursorIndexOfImportance);
        _item.setImportance(_tmpImportance);
        final String _tmpLevelControl;
        _tmpLevelControl = _cursor.getString(_cursorIndexOfLevelControl);
        _item.setLevelControl(_tmpLevelControl);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> findAllCultures(int idTarget) {
    // Only the culture column is selected, so each row is read at index 0. Results are not made
    // distinct: two rows with the same culture give two equal strings, and a NULL culture gives a
    // null entry.
    final String _sql = "SELECT culture FROM detail_target WHERE idtarget LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int is bound as a long and compared with LIKE. Since a number carries no wildcards, this
    // acts as an equality test on idtarget: 5 matches 5 but not 15.
    _statement.bindLong(_argIndex, idTarget);
    final Cursor _cursor = db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DetailTarget> findByIdTarget(String idTarget, String culture) {
    // idTarget arrives as a String and is bound as text against idtarget. culture is matched with
    // LIKE, so the wildcard and case rules of findByName apply here too.
    final String _sql = "SELECT * FROM detail_target WHERE idtarget = ? AND culture LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Arguments are bound by position, idTarget to 1 and culture to 2. A null in either binds
    // NULL, which makes the WHERE clause match no row.
    if (idTarget == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, idTarget);
    }
    _argIndex = 2;
    if (culture == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, culture);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfIdtarget = _cursor.getColumnIndexOrThrow("idtarget");
      final int _cursorIndexOfCulture = _cursor.getColumnIndexOrThrow("culture");
      final int _cursorIndexOfIdentification = _cursor.getColumnIndexOrThrow("identification");
      final int _cursorIndexOfSymptoms = _cursor.getColumnIndexOrThrow("symptoms");
      final int _cursorIndexOfLifecycle = _cursor.getColumnIndexOrThrow("lifecycle");
      final int _cursorIndexOfImportance = _cursor.getColumnIndexOrThrow("importance");
      final int _cursorIndexOfLevelControl = _cursor.getColumnIndexOrThrow("levelControl");
      final List<DetailTarget> _result = new ArrayList<DetailTarget>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DetailTarget _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item = new DetailTarget();
        _item.setId(_tmpId);
        final Integer _tmpIdtarget;
        if (_cursor.isNull(_cursorIndexOfIdtarget)) {
          _tmpIdtarget = null;
        } else {
          _tmpIdtarget = _cursor.getInt(_cursorIndexOfIdtarget);
        }
        _item.setIdtarget(_tmpIdtarget);
        final String _tmpCulture;
        _tmpCulture = _cursor.getString(_cursorIndexOfCulture);
        _item.setCulture(_tmpCulture);
        final String _tmpIdentification;
        _tmpIdentification = _cursor.getString(_cursorIndexOfIdentification);
        _item.setIdentification(_tmpIdentification);
        final String _tmpSymptoms;
        _tmpSymptoms = _cursor.getString(_cursorIndexOfSymptoms);
        _item.setSymptoms(_tmpSymptoms);
        final String _tmpLifecycle;
        _tmpLifecycle = _cursor.getString(_cursorIndexOfLifecycle);
        _item.setLifecycle(_tmpLifecycle);
        final String _tmpImportance;
        _tmpImportance = _cursor.getString(_cursorIndexOfImportance);
        _item.setImportance(_tmpImportance);
        final String _tmpLevelControl;
        _tmpLevelControl = _cursor.getString(_cursorIndexOfLevelControl);
        _item.setLevelControl(_tmpLevelControl);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByTargetIds(List<Integer> targetIds) {
    // The IN list is sized to the list. For targetIds [4, 5] the SQL is `... WHERE idtarget in
    // (?,?)`, with 4 at position 1 and 5 at position 2. A null entry binds NULL and removes
    // nothing, since NULL never matches in an IN list. A null list throws at size() before
    // anything is compiled.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM detail_target WHERE idtarget in (");
    final int _inputSize = targetIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled and bound before the transaction begins; only its execution runs
    // inside the transaction.
    final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : targetIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    db.beginTransaction();
    try {
      // The count of deleted rows that executeUpdateDelete returns is discarded, so callers cannot
      // tell whether any row matched.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
