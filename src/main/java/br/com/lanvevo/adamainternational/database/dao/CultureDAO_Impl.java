/*
 * Implements CultureDAO on Room, storing Culture objects as rows of the `cultures` table and
 * reading them back. The constructor builds two adapters on the shared RoomDatabase. One does
 * INSERT OR REPLACE and binds all seven columns; the other deletes by `id` alone. Each write
 * method wraps its adapter call in its own transaction. Each read acquires a RoomSQLiteQuery,
 * binds its arguments, runs it on the database and copies every cursor row into a new Culture,
 * then closes the cursor and releases the statement in a finally block.
 */
package br.com.lanvevo.adamainternational.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import br.com.lanvevo.adamainternational.common.model.domain.database.Culture;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields are declared with raw types, so their generic calls would otherwise raise
 * unchecked warnings.
 */
@SuppressWarnings("unchecked")
public class CultureDAO_Impl implements CultureDAO {
  /**
   * This database is shared by every method: it runs the queries and the transactions, and both
   * adapters are built on it.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused by insertAll and insertCulture, so the insert SQL is prepared from the
   * same query text each time.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCulture;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCulture;

  /**
   * Both adapters are created here, so writes can be called as soon as the object exists and need
   * no extra setup.
   */
  public CultureDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCulture = new EntityInsertionAdapter<Culture>(__db) {
      @Override
      public String createQuery() {
        // On a uniqueness conflict the existing row is replaced instead of the insert failing, so
        // saving a Culture whose key is already stored overwrites it.
        return "INSERT OR REPLACE INTO `cultures`(`id`,`idUSA`,`name`,`code`,`imgNormal`,`imgSelected`,`dateUpdate`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Culture value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getIdUSA() == null) {
          stmt.bindNull(2);
        } else {
          // The Integer is widened to long, which is the only integer bind the statement offers.
          stmt.bindLong(2, value.getIdUSA());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getCode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCode());
        }
        if (value.getImgNormal() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImgNormal());
        }
        if (value.getImgSelected() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImgSelected());
        }
        if (value.getDateUpdate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDateUpdate());
        }
      }
    };
    this.__deletionAdapterOfCulture = new EntityDeletionOrUpdateAdapter<Culture>(__db) {
      @Override
      public String createQuery() {
        // Only `id` identifies the row to delete, so the other fields of the passed Culture do not
        // matter.
        return "DELETE FROM `cultures` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Culture value) {
        // If the id is null, the clause becomes `id = NULL`, which is never true in SQL, so
        // nothing is deleted.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
  }

  @Override
  public void insertAll(final List<? extends Culture> cultures) {
    // The whole list is written in one transaction. If any insert throws, setTransactionSuccessful
    // is skipped and endTransaction rolls back every row of this call. An empty list commits a
    // transaction that changed nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCulture.insert(cultures);
      // This must come after the work and before endTransaction; otherwise endTransaction discards
      // the changes.
      __db.setTransactionSuccessful();
    } finally {
      // Placing this in finally closes the transaction on both success and exception, so the
      // database is never left inside an open transaction.
      __db.endTransaction();
    }
  }

  @Override
  public void insertCulture(final Culture culture) {
    __db.beginTransaction();
    try {
      // A single row still gets its own transaction, so the replace either lands fully or not at
      // all.
      __insertionAdapterOfCulture.insert(culture);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Culture culture) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, but this method is void, so the caller cannot
      // tell whether a row matched.
      __deletionAdapterOfCulture.handle(culture);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Culture> getAll() {
    final String _sql = "SELECT * FROM cultures";
    // Zero arguments are requested because the SQL has no placeholders. The acquired statement
    // must be released after use, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cursor is opened before the try block, so if query itself throws, there is nothing to
    // close.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name once, before the loop. If the table lacks a column,
      // getColumnIndexOrThrow throws IllegalArgumentException instead of returning -1.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfIdUSA = _cursor.getColumnIndexOrThrow("idUSA");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfImgNormal = _cursor.getColumnIndexOrThrow("imgNormal");
      final int _cursorIndexOfImgSelected = _cursor.getColumnIndexOrThrow("imgSelected");
      final int _cursorIndexOfDateUpdate = _cursor.getColumnIndexOrThrow("dateUpdate");
      // The row count only sizes the list up front; an empty table returns an empty list, not
      // null.
      final List<Culture> _result = new ArrayList<Culture>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Culture _item;
        _item = new Culture();
        final Integer _tmpId;
        // getInt cannot report SQL NULL, so this check keeps a NULL id as a null Integer instead
        // of turning it into a number.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final Integer _tmpIdUSA;
        if (_cursor.isNull(_cursorIndexOfIdUSA)) {
          _tmpIdUSA = null;
        } else {
          _tmpIdUSA = _cursor.getInt(_cursorIndexOfIdUSA);
        }
        _item.setIdUSA(_tmpIdUSA);
        final String _tmpName;
        // Text columns need no null check: getString already returns null for a NULL value.
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        _item.setCode(_tmpCode);
        final String _tmpImgNormal;
        _tmpImgNormal = _cursor.getString(_cursorIndexOfImgNormal);
        _item.setImgNormal(_tmpImgNormal);
        final String _tmpImgSelected;
        _tmpImgSelected = _cursor.getString(_cursorIndexOfImgSelected);
        _item.setImgSelected(_tmpImgSelected);
        final String _tmpDateUpdate;
        _tmpDateUpdate = _cursor.getString(_cursorIndexOfDateUpdate);
        _item.setDateUpdate(_tmpDateUpdate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, and both happen even when mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Culture> loadAllByIds(final int[] ids) {
    // The SQL text depends on the number of ids, so it is assembled at run time. For example, ids
    // {3, 7} give "SELECT * FROM cultures WHERE id IN (?,?)", with 3 bound at index 1 and 7 at
    // index 2.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM cultures WHERE id IN (");
    // ids must not be null, because its length is read before anything else.
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One argument per id; the leading 0 counts the fixed placeholders, of which this query has
    // none.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binding follows array order. Repeated ids only repeat a value in the IN list, so each
    // matching row still comes back once.
    for (int _item : ids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // The result order is whatever SQLite returns; it does not follow the order of ids, because
    // the query has no ORDER BY.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfIdUSA = _cursor.getColumnIndexOrThrow("idUSA");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfImgNormal = _cursor.getColumnIndexOrThrow("imgNormal");
      final int _cursorIndexOfImgSelected = _cursor.getColumnIndexOrThrow("imgSelected");
      final int _cursorIndexOfDateUpdate = _cursor.getColumnIndexOrThrow("dateUpdate");
      final List<Culture> _result = new ArrayList<Culture>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Culture _item_1;
        _item_1 = new Culture();
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item_1.setId(_tmpId);
        final Integer _tmpIdUSA;
        if (_cursor.isNull(_cursorIndexOfIdUSA)) {
          _tmpIdUSA = null;
        } else {
          _tmpIdUSA = _cursor.getInt(_cursorIndexOfIdUSA);
        }
        _item_1.setIdUSA(_tmpIdUSA);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item_1.setName(_tmpName);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        _item_1.setCode(_tmpCode);
        final String _tmpImgNormal;
        _tmpImgNormal = _cursor.getString(_cursorIndexOfImgNormal);
        _item_1.setImgNormal(_tmpImgNormal);
        final String _tmpImgSelected;
        _tmpImgSelected = _cursor.getString(_cursorIndexOfImgSelected);
        _item_1.setImgSelected(_tmpImgSelected);
        final String _tmpDateUpdate;
        _tmpDateUpdate = _cursor.getString(_cursorIndexOfDateUpdate);
        _item_1.setDateUpdate(_tmpDateUpdate);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Culture> findByName(final String name) {
    // The argument is passed to LIKE unchanged, so the caller supplies any % or _ wildcards.
    // Without them, SQLite's LIKE is an exact match that ignores ASCII case, so "brazil" also
    // finds "Brazil".
    final String _sql = "SELECT * FROM cultures WHERE name LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds SQL NULL, and `name LIKE NULL` is never true, so the result is an empty
    // list.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfIdUSA = _cursor.getColumnIndexOrThrow("idUSA");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfImgNormal = _cursor.getColumnIndexOrThrow("imgNormal");
      final int _cursorIndexOfImgSelected = _cursor.getColumnIndexOrThrow("imgSelected");
      final int _cursorIndexOfDateUpdate = _cursor.getColumnIndexOrThrow("dateUpdate");
      final List<Culture> _result = new ArrayList<Culture>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Culture _item;
        _item = new Culture();
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final Integer _tmpIdUSA;
        if (_cursor.isNull(_cursorIndexOfIdUSA)) {
          _tmpIdUSA = null;
        } else {
          _tmpIdUSA = _cursor.getInt(_cursorIndexOfIdUSA);
        }
        _item.setIdUSA(_tmpIdUSA);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        _item.setCode(_tmpCode);
        final String _tmpImgNormal;
        _tmpImgNormal = _cursor.getString(_cursorIndexOfImgNormal);
        _item.setImgNormal(_tmpImgNormal);
        final String _tmpImgSelected;
        _tmpImgSelected = _cursor.getString(_cursorIndexOfImgSelected);
        _item.setImgSelected(_tmpImgSelected);
        final String _tmpDateUpdate;
        _tmpDateUpdate = _cursor.getString(_cursorIndexOfDateUpdate);
        _item.setDateUpdate(_tmpDateUpdate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Culture> findAll() {
    // Runs the same SQL and mapping as getAll, so the two methods return the same rows.
    final String _sql = "SELECT * FROM cultures";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfIdUSA = _cursor.getColumnIndexOrThrow("idUSA");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfImgNormal = _cursor.getColumnIndexOrThrow("imgNormal");
      final int _cursorIndexOfImgSelected = _cursor.getColumnIndexOrThrow("imgSelected");
      final int _cursorIndexOfDateUpdate = _cursor.getColumnIndexOrThrow("dateUpdate");
      final List<Culture> _result = new ArrayList<Culture>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Culture _item;
        _item = new Culture();
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final Integer _tmpIdUSA;
        if (_cursor.isNull(_cursorIndexOfIdUSA)) {
          _tmpIdUSA = null;
        } else {
          _tmpIdUSA = _cursor.getInt(_cursorIndexOfIdUSA);
        }
        _item.setIdUSA(_tmpIdUSA);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        _item.setCode(_tmpCode);
        final String _tmpImgNormal;
        _tmpImgNormal = _cursor.getString(_cursorIndexOfImgNormal);
        _item.setImgNormal(_tmpImgNormal);
        final String _tmpImgSelected;
        _tmpImgSelected = _cursor.getString(_cursorIndexOfImgSelected);
        _item.setImgSelected(_tmpImgSelected);
        final String _tmpDateUpdate;
        _tmpDateUpdate = _cursor.getString(_cursorIndexOfDateUpdate);
        _item.setDateUpdate(_tmpDateUpdate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Culture> findById(final int id) {
    // One value is tested against both id columns. For example, id 5 returns a row whose id is 5
    // and also any row whose idUSA is 5, so the list may hold more than one Culture, or none.
    final String _sql = "SELECT * FROM cultures WHERE id == ? OR idUSA == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The same value is bound at positions 1 and 2, one for each placeholder; leaving one unbound
    // would make it compare as NULL and match nothing.
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfIdUSA = _cursor.getColumnIndexOrThrow("idUSA");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfImgNormal = _cursor.getColumnIndexOrThrow("imgNormal");
      final int _cursorIndexOfImgSelected = _cursor.getColumnIndexOrThrow("imgSelected");
      final int _cursorIndexOfDateUpdate = _cursor.getColumnIndexOrThrow("dateUpdate");
      // An id that matches neither column gives an empty list, not null, so callers check isEmpty
      // instead of checking for null.
      final List<Culture> _result = new ArrayList<Culture>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Culture _item;
        _item = new Culture();
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final Integer _tmpIdUSA;
        if (_cursor.isNull(_cursorIndexOfIdUSA)) {
          _tmpIdUSA = null;
        } else {
          // A row matched through idUSA may still have a NULL id, which stays null in the returned
          // Culture.
          _tmpIdUSA = _cursor.getInt(_cursorIndexOfIdUSA);
        }
        _item.setIdUSA(_tmpIdUSA);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        _item.setCode(_tmpCode);
        final String _tmpImgNormal;
        _tmpImgNormal = _cursor.getString(_cursorIndexOfImgNormal);
        _item.setImgNormal(_tmpImgNormal);
        final String _tmpImgSelected;
        _tmpImgSelected = _cursor.getString(_cursorIndexOfImgSelected);
        _item.setImgSelected(_tmpImgSelected);
        final String _tmpDateUpdate;
        _tmpDateUpdate = _cursor.getString(_cursorIndexOfDateUpdate);
        _item.setDateUpdate(_tmpDateUpdate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // As in the other reads, both resources are freed here whether the loop completes or throws.
      _cursor.close();
      _statement.release();
    }
  }
}
