/*
 * Builds and runs the local SQLite store behind eight tables of products, targets, cultures and
 * the links between them. The base database class calls createOpenHelper once; the RoomOpenHelper
 * callback made there creates the tables on a fresh file, checks them with validateMigration after
 * an upgrade, and on every open records the database and starts the invalidation tracker.
 * createInvalidationTracker names the same eight tables, so observers hear about writes to any of
 * them. clearAllTables empties them in one transaction, and the DAO getters build each DAO lazily,
 * once per instance, all sharing this database object and its lock.
 */
package br.com.lanvevo.adamainternational.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import br.com.lanvevo.adamainternational.database.dao.CultureDAO;
import br.com.lanvevo.adamainternational.database.dao.CultureDAO_Impl;
import br.com.lanvevo.adamainternational.database.dao.CultureTargetDAO;
import br.com.lanvevo.adamainternational.database.dao.CultureTargetDAO_Impl;
import br.com.lanvevo.adamainternational.database.dao.DetailTargetDAO;
import br.com.lanvevo.adamainternational.database.dao.DetailTargetDAO_Impl;
import br.com.lanvevo.adamainternational.database.dao.ImageTargetDAO;
import br.com.lanvevo.adamainternational.database.dao.ImageTargetDAO_Impl;
import br.com.lanvevo.adamainternational.database.dao.ProductCultureDAO;
import br.com.lanvevo.adamainternational.database.dao.ProductCultureDAO_Impl;
import br.com.lanvevo.adamainternational.database.dao.ProductDAO;
import br.com.lanvevo.adamainternational.database.dao.ProductDAO_Impl;
import br.com.lanvevo.adamainternational.database.dao.ProductTargetDAO;
import br.com.lanvevo.adamainternational.database.dao.ProductTargetDAO_Impl;
import br.com.lanvevo.adamainternational.database.dao.TargetDAO;
import br.com.lanvevo.adamainternational.database.dao.TargetDAO_Impl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete database whose abstract DAO getters and schema hooks are filled in below; the unchecked
 * and deprecation warnings are silenced for the whole class.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class AppDatabase_Impl extends AppDatabase {
  // Each DAO field starts null and is set at most once by its getter; volatile lets the unlocked
  // first read in the getter see an instance fully built by another thread.
  private volatile ProductDAO _productDAO;

  private volatile CultureDAO _cultureDAO;

  private volatile CultureTargetDAO _cultureTargetDAO;

  private volatile ProductCultureDAO _productCultureDAO;

  private volatile ProductTargetDAO _productTargetDAO;

  private volatile TargetDAO _targetDAO;

  private volatile DetailTargetDAO _detailTargetDAO;

  private volatile ImageTargetDAO _imageTargetDAO;

  // Wraps the schema delegate in a RoomOpenHelper, binds it to the configured database name, and
  // lets the configured factory produce the actual helper.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 5 is compared with the version stored in the file to choose between create,
    // upgrade or plain open. The first hash string after the delegate must equal the value
    // createAllTables writes into room_master_table, otherwise opening fails the identity check;
    // the second string is accepted as an alternative match.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS keeps this a no-op for tables already present. An INTEGER column named in
        // PRIMARY KEY(...) aliases the rowid, so inserting a null id makes SQLite assign one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `product` (`id` INTEGER, `link` TEXT NOT NULL, `file` TEXT NOT NULL, `name` TEXT NOT NULL, `disable` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `target` (`id` INTEGER, `isDisable` INTEGER NOT NULL, `targetType` TEXT NOT NULL, `type` TEXT NOT NULL, `commonName` TEXT NOT NULL, `scientificName` TEXT NOT NULL, `defaultImage` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `detail_target` (`id` INTEGER, `idtarget` INTEGER, `culture` TEXT NOT NULL, `identification` TEXT NOT NULL, `symptoms` TEXT NOT NULL, `lifecycle` TEXT NOT NULL, `importance` TEXT NOT NULL, `levelControl` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `product_target` (`id` INTEGER, `idtarget` INTEGER, `idproduct` INTEGER, `text` TEXT NOT NULL, `culture` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `image_target` (`id` INTEGER, `idtarget` INTEGER, `urlImage` TEXT NOT NULL, `text` TEXT NOT NULL, `culture` TEXT NOT NULL, `author` TEXT NOT NULL, `capa` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Unlike the other tables, imgNormal, imgSelected and dateUpdate may be null here, and
        // validateMigration expects exactly that.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cultures` (`id` INTEGER, `idUSA` INTEGER, `name` TEXT NOT NULL, `code` TEXT NOT NULL, `imgNormal` TEXT, `imgSelected` TEXT, `dateUpdate` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `culture_target` (`id` INTEGER, `idCulture` INTEGER, `idTarget` INTEGER, PRIMARY KEY(`id`))");
        // Only table using AUTOINCREMENT, so deleted ids are not reused; idProduct and culture are
        // nullable, descricao is not.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `product_culture` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `idProduct` INTEGER, `culture` TEXT, `descricao` TEXT NOT NULL)");
        // The master table stores the schema identity hash in a single row with fixed id 42;
        // INSERT OR REPLACE overwrites it instead of adding a second row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8094ba117fa3be8ec57d014bed5a99bf\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `product`");
        _db.execSQL("DROP TABLE IF EXISTS `target`");
        _db.execSQL("DROP TABLE IF EXISTS `detail_target`");
        _db.execSQL("DROP TABLE IF EXISTS `product_target`");
        _db.execSQL("DROP TABLE IF EXISTS `image_target`");
        _db.execSQL("DROP TABLE IF EXISTS `cultures`");
        _db.execSQL("DROP TABLE IF EXISTS `culture_target`");
        _db.execSQL("DROP TABLE IF EXISTS `product_culture`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsProduct = new HashMap<String, TableInfo.Column>(5);
        _columnsProduct.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsProduct.put("link", new TableInfo.Column("link", "TEXT", true, 0));
        _columnsProduct.put("file", new TableInfo.Column("file", "TEXT", true, 0));
        _columnsProduct.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsProduct.put("disable", new TableInfo.Column("disable", "INTEGER", true, 0));
        // Expected foreign-key and index sets are empty, so the comparison also expects the table
        // to have none.
        final HashSet<TableInfo.ForeignKey> _foreignKeysProduct = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProduct = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProduct = new TableInfo("product", _columnsProduct, _foreignKeysProduct, _indicesProduct);
        final TableInfo _existingProduct = TableInfo.read(_db, "product");
        if (! _infoProduct.equals(_existingProduct)) {
          throw new IllegalStateException("Migration didn't properly handle product(br.com.lanvevo.adamainternational.common.model.domain.database.Product).\n"
                  + " Expected:\n" + _infoProduct + "\n"
                  + " Found:\n" + _existingProduct);
        }
        // Every column of target except id is NOT NULL, matching the CREATE statement; the two
        // must change together.
        final HashMap<String, TableInfo.Column> _columnsTarget = new HashMap<String, TableInfo.Column>(7);
        _columnsTarget.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsTarget.put("isDisable", new TableInfo.Column("isDisable", "INTEGER", true, 0));
        _columnsTarget.put("targetType", new TableInfo.Column("targetType", "TEXT", true, 0));
        _columnsTarget.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsTarget.put("commonName", new TableInfo.Column("commonName", "TEXT", true, 0));
        _columnsTarget.put("scientificName", new TableInfo.Column("scientificName", "TEXT", true, 0));
        _columnsTarget.put("defaultImage", new TableInfo.Column("defaultImage", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTarget = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTarget = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTarget = new TableInfo("target", _columnsTarget, _foreignKeysTarget, _indicesTarget);
        final TableInfo _existingTarget = TableInfo.read(_db, "target");
        if (! _infoTarget.equals(_existingTarget)) {
          throw new IllegalStateException("Migration didn't properly handle target(br.com.lanvevo.adamainternational.common.model.domain.database.Target).\n"
                  + " Expected:\n" + _infoTarget + "\n"
                  + " Found:\n" + _existingTarget);
        }
        // idtarget is the only nullable non-key column in detail_target; the other six text
        // columns must be non-null.
        final HashMap<String, TableInfo.Column> _columnsDetailTarget = new HashMap<String, TableInfo.Column>(8);
        _columnsDetailTarget.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsDetailTarget.put("idtarget", new TableInfo.Column("idtarget", "INTEGER", false, 0));
        _columnsDetailTarget.put("culture", new TableInfo.Column("culture", "TEXT", true, 0));
        _columnsDetailTarget.put("identification", new TableInfo.Column("identification", "TEXT", true, 0));
        _columnsDetailTarget.put("symptoms", new TableInfo.Column("symptoms", "TEXT", true, 0));
        _columnsDetailTarget.put("lifecycle", new TableInfo.Column("lifecycle", "TEXT", true, 0));
        _columnsDetailTarget.put("importance", new TableInfo.Column("importance", "TEXT", true, 0));
        _columnsDetailTarget.put("levelControl", new TableInfo.Column("levelControl", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDetailTarget = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDetailTarget = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDetailTarget = new TableInfo("detail_target", _columnsDetailTarget, _foreignKeysDetailTarget, _indicesDetailTarget);
        final TableInfo _existingDetailTarget = TableInfo.read(_db, "detail_target");
        if (! _infoDetailTarget.equals(_existingDetailTarget)) {
          throw new IllegalStateException("Migration didn't properly handle detail_target(br.com.lanvevo.adamainternational.common.model.domain.database.DetailTarget).\n"
                  + " Expected:\n" + _infoDetailTarget + "\n"
                  + " Found:\n" + _existingDetailTarget);
        }
        // Both link columns idtarget and idproduct are nullable, while text and culture are
        // required.
        final HashMap<String, TableInfo.Column> _columnsProductTarget = new HashMap<String, TableInfo.Column>(5);
        _columnsProductTarget.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsProductTarget.put("idtarget", new TableInfo.Column("idtarget", "INTEGER", false, 0));
        _columnsProductTarget.put("idproduct", new TableInfo.Column("idproduct", "INTEGER", false, 0));
        _columnsProductTarget.put("text", new TableInfo.Column("text", "TEXT", true, 0));
        _columnsProductTarget.put("culture", new TableInfo.Column("culture", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProductTarget = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProductTarget = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProductTarget = new TableInfo("product_target", _columnsProductTarget, _foreignKeysProductTarget, _indicesProductTarget);
        final TableInfo _existingProductTarget = TableInfo.read(_db, "product_target");
        if (! _infoProductTarget.equals(_existingProductTarget)) {
          throw new IllegalStateException("Migration didn't properly handle product_target(br.com.lanvevo.adamainternational.common.model.domain.database.ProductTarget).\n"
                  + " Expected:\n" + _infoProductTarget + "\n"
                  + " Found:\n" + _existingProductTarget);
        }
        final HashMap<String, TableInfo.Column> _columnsImageTarget = new HashMap<String, TableInfo.Column>(7);
        _columnsImageTarget.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsImageTarget.put("idtarget", new TableInfo.Column("idtarget", "INTEGER", false, 0));
        _columnsImageTarget.put("urlImage", new TableInfo.Column("urlImage", "TEXT", true, 0));
        _columnsImageTarget.put("text", new TableInfo.Column("text", "TEXT", true, 0));
        _columnsImageTarget.put("culture", new TableInfo.Column("culture", "TEXT", true, 0));
        _columnsImageTarget.put("author", new TableInfo.Column("author", "TEXT", true, 0));
        _columnsImageTarget.put("capa", new TableInfo.Column("capa", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImageTarget = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImageTarget = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImageTarget = new TableInfo("image_target", _columnsImageTarget, _foreignKeysImageTarget, _indicesImageTarget);
        final TableInfo _existingImageTarget = TableInfo.read(_db, "image_target");
        if (! _infoImageTarget.equals(_existingImageTarget)) {
          throw new IllegalStateException("Migration didn't properly handle image_target(br.com.lanvevo.adamainternational.common.model.domain.database.ImageTarget).\n"
                  + " Expected:\n" + _infoImageTarget + "\n"
                  + " Found:\n" + _existingImageTarget);
        }
        // The three nullable columns carry false here to match the CREATE statement; flipping
        // either side alone makes validation throw.
        final HashMap<String, TableInfo.Column> _columnsCultures = new HashMap<String, TableInfo.Column>(7);
        _columnsCultures.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsCultures.put("idUSA", new TableInfo.Column("idUSA", "INTEGER", false, 0));
        _columnsCultures.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsCultures.put("code", new TableInfo.Column("code", "TEXT", true, 0));
        _columnsCultures.put("imgNormal", new TableInfo.Column("imgNormal", "TEXT", false, 0));
        _columnsCultures.put("imgSelected", new TableInfo.Column("imgSelected", "TEXT", false, 0));
        _columnsCultures.put("dateUpdate", new TableInfo.Column("dateUpdate", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCultures = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCultures = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCultures = new TableInfo("cultures", _columnsCultures, _foreignKeysCultures, _indicesCultures);
        final TableInfo _existingCultures = TableInfo.read(_db, "cultures");
        if (! _infoCultures.equals(_existingCultures)) {
          throw new IllegalStateException("Migration didn't properly handle cultures(br.com.lanvevo.adamainternational.common.model.domain.database.Culture).\n"
                  + " Expected:\n" + _infoCultures + "\n"
                  + " Found:\n" + _existingCultures);
        }
        // A link table of three nullable integers, with id as the only key column.
        final HashMap<String, TableInfo.Column> _columnsCultureTarget = new HashMap<String, TableInfo.Column>(3);
        _columnsCultureTarget.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsCultureTarget.put("idCulture", new TableInfo.Column("idCulture", "INTEGER", false, 0));
        _columnsCultureTarget.put("idTarget", new TableInfo.Column("idTarget", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCultureTarget = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCultureTarget = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCultureTarget = new TableInfo("culture_target", _columnsCultureTarget, _foreignKeysCultureTarget, _indicesCultureTarget);
        final TableInfo _existingCultureTarget = TableInfo.read(_db, "culture_target");
        if (! _infoCultureTarget.equals(_existingCultureTarget)) {
          throw new IllegalStateException("Migration didn't properly handle culture_target(br.com.lanvevo.adamainternational.common.model.domain.database.CultureTarget).\n"
                  + " Expected:\n" + _infoCultureTarget + "\n"
                  + " Found:\n" + _existingCultureTarget);
        }
        // culture is nullable here, unlike the culture column in product_target and detail_target,
        // so those definitions are not interchangeable.
        final HashMap<String, TableInfo.Column> _columnsProductCulture = new HashMap<String, TableInfo.Column>(4);
        _columnsProductCulture.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsProductCulture.put("idProduct", new TableInfo.Column("idProduct", "INTEGER", false, 0));
        _columnsProductCulture.put("culture", new TableInfo.Column("culture", "TEXT", false, 0));
        _columnsProductCulture.put("descricao", new TableInfo.Column("descricao", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProductCulture = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProductCulture = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProductCulture = new TableInfo("product_culture", _columnsProductCulture, _foreignKeysProductCulture, _indicesProductCulture);
        final TableInfo _existingProductCulture = TableInfo.read(_db, "product_culture");
        if (! _infoProductCulture.equals(_existingProductCulture)) {
          throw new IllegalStateException("Migration didn't properly handle product_culture(br.com.lanvevo.adamainternational.common.model.domain.database.ProductCulture).\n"
                  + " Expected:\n" + _infoProductCulture + "\n"
                  + " Found:\n" + _existingProductCulture);
        }
      }
    }, "8094ba117fa3be8ec57d014bed5a99bf", "b342a800446628a7334251009835af1e");
    // The name comes straight from the configuration; a null name makes the helper open an
    // in-memory database instead of a file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory carried in the configuration decides which helper implementation backs the
    // database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "product","target","detail_target","product_target","image_target","cultures","culture_target","product_culture");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All eight deletes share one transaction, so either every table is emptied or, on an
    // exception, none is.
    try {
      super.beginTransaction();
      // Delete order does not matter because the schema declares no foreign keys between these
      // tables.
      _db.execSQL("DELETE FROM `product`");
      _db.execSQL("DELETE FROM `target`");
      _db.execSQL("DELETE FROM `detail_target`");
      _db.execSQL("DELETE FROM `product_target`");
      _db.execSQL("DELETE FROM `image_target`");
      _db.execSQL("DELETE FROM `cultures`");
      _db.execSQL("DELETE FROM `culture_target`");
      _db.execSQL("DELETE FROM `product_culture`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached; otherwise it rolls
      // back. It runs in finally so the transaction is closed even after an exception.
      super.endTransaction();
      // A full WAL checkpoint copies pending log pages into the main file; the returned cursor is
      // closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when the caller still holds
      // an outer one; otherwise it shrinks the file after the mass delete.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ProductDAO productDao() {
    if (_productDAO != null) {
      return _productDAO;
    } else {
      synchronized(this) {
        if(_productDAO == null) {
          _productDAO = new ProductDAO_Impl(this);
        }
        return _productDAO;
      }
    }
  }

  @Override
  public ProductCultureDAO productCultureDao() {
    if (_productCultureDAO != null) {
      return _productCultureDAO;
    } else {
      synchronized(this) {
        if(_productCultureDAO == null) {
          _productCultureDAO = new ProductCultureDAO_Impl(this);
        }
        return _productCultureDAO;
      }
    }
  }

  @Override
  public TargetDAO targetDao() {
    if (_targetDAO != null) {
      return _targetDAO;
    } else {
      synchronized(this) {
        if(_targetDAO == null) {
          _targetDAO = new TargetDAO_Impl(this);
        }
        return _targetDAO;
      }
    }
  }

  @Override
  public ProductTargetDAO productTargetDao() {
    if (_productTargetDAO != null) {
      return _productTargetDAO;
    } else {
      synchronized(this) {
        if(_productTargetDAO == null) {
          _productTargetDAO = new ProductTargetDAO_Impl(this);
        }
        return _productTargetDAO;
      }
    }
  }

  @Override
  public DetailTargetDAO detailTargetDao() {
    if (_detailTargetDAO != null) {
      return _detailTargetDAO;
    } else {
      synchronized(this) {
        if(_detailTargetDAO == null) {
          _detailTargetDAO = new DetailTargetDAO_Impl(this);
        }
        return _detailTargetDAO;
      }
    }
  }

  @Override
  public ImageTargetDAO imageTargetDao() {
    if (_imageTargetDAO != null) {
      return _imageTargetDAO;
    } else {
      synchronized(this) {
        if(_imageTargetDAO == null) {
          _imageTargetDAO = new ImageTargetDAO_Impl(this);
        }
        return _imageTargetDAO;
      }
    }
  }

  @Override
  public CultureDAO cultureDao() {
    if (_cultureDAO != null) {
      return _cultureDAO;
    } else {
      synchronized(this) {
        if(_cultureDAO == null) {
          _cultureDAO = new CultureDAO_Impl(this);
        }
        return _cultureDAO;
      }
    }
  }

  @Override
  public CultureTargetDAO cultureTargetDao() {
    if (_cultureTargetDAO != null) {
      return _cultureTargetDAO;
    } else {
      synchronized(this) {
        if(_cultureTargetDAO == null) {
          _cultureTargetDAO = new CultureTargetDAO_Impl(this);
        }
        return _cultureTargetDAO;
      }
    }
  }
}
