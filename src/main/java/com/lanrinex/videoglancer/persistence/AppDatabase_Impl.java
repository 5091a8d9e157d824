/*
 * Room's concrete database for schema version 1, with tables Mark and MarkGroup. createOpenHelper
 * wires a RoomOpenHelper delegate that creates, drops and validates those tables and fires
 * registered callbacks, then hands it to the configured SQLite helper factory. The invalidation
 * tracker watches the same two tables. Each DAO getter builds its implementation lazily, once per
 * database object, and reuses it afterwards.
 */
package com.lanrinex.videoglancer.persistence;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * Cached DAO, created on the first getMarkDao call; volatile so that the unlocked null check
   * reads a fully constructed object.
   */
  private volatile MarkDao markDao;

  private volatile MarkGroupDao markGroupDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to Delegate is the schema version. The string passed after the delegate must
    // match the identity hash written into room_master_table, or Room refuses to open a file whose
    // schema differs.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL, and AUTOINCREMENT on id keeps SQLite from reusing the ids of
        // deleted rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Mark` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` INTEGER NOT NULL, `time` INTEGER NOT NULL, `note` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MarkGroup` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `count` INTEGER NOT NULL, `name` TEXT NOT NULL, `location` TEXT NOT NULL, `url` TEXT NOT NULL, `site` TEXT NOT NULL, `webId` TEXT NOT NULL, `playUrl` TEXT NOT NULL, `ext` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single row, so recreating the tables overwrites
        // the stored hash instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"608b132a9bd24ab543dbb90106eb8692\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; room_master_table stays, and its row is
        // overwritten by createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `Mark`");
        _db.execSQL("DROP TABLE IF EXISTS `MarkGroup`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // These callbacks run only when the database file is first created, after createAllTables
        // has made the tables.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before internalInitInvalidationTracker(_db) and the callbacks run, so all of them see the open handle.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Called after migrations run. Builds the expected shape of each table and compares it with
      // what TableInfo.read finds in the file. On the first mismatch it throws
      // IllegalStateException showing both shapes, so a faulty migration fails at open time rather
      // than leaving columns the DAOs do not expect.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsMark = new HashMap<String, TableInfo.Column>(4);
        // The last argument is the column's position in the primary key: 1 for id, 0 for columns
        // outside it. True marks the column NOT NULL.
        _columnsMark.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMark.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0));
        _columnsMark.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsMark.put("note", new TableInfo.Column("note", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMark = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMark = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMark = new TableInfo("Mark", _columnsMark, _foreignKeysMark, _indicesMark);
        final TableInfo _existingMark = TableInfo.read(_db, "Mark");
        if (! _infoMark.equals(_existingMark)) {
          throw new IllegalStateException("Migration didn't properly handle Mark(com.lanrinex.videoglancer.persistence.Mark).\n"
                  + " Expected:\n" + _infoMark + "\n"
                  + " Found:\n" + _existingMark);
        }
        final HashMap<String, TableInfo.Column> _columnsMarkGroup = new HashMap<String, TableInfo.Column>(9);
        _columnsMarkGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMarkGroup.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
        _columnsMarkGroup.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsMarkGroup.put("location", new TableInfo.Column("location", "TEXT", true, 0));
        _columnsMarkGroup.put("url", new TableInfo.Column("url", "TEXT", true, 0));
        _columnsMarkGroup.put("site", new TableInfo.Column("site", "TEXT", true, 0));
        _columnsMarkGroup.put("webId", new TableInfo.Column("webId", "TEXT", true, 0));
        _columnsMarkGroup.put("playUrl", new TableInfo.Column("playUrl", "TEXT", true, 0));
        _columnsMarkGroup.put("ext", new TableInfo.Column("ext", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMarkGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMarkGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMarkGroup = new TableInfo("MarkGroup", _columnsMarkGroup, _foreignKeysMarkGroup, _indicesMarkGroup);
        final TableInfo _existingMarkGroup = TableInfo.read(_db, "MarkGroup");
        if (! _infoMarkGroup.equals(_existingMarkGroup)) {
          throw new IllegalStateException("Migration didn't properly handle MarkGroup(com.lanrinex.videoglancer.persistence.MarkGroup).\n"
                  + " Expected:\n" + _infoMarkGroup + "\n"
                  + " Found:\n" + _existingMarkGroup);
        }
      }
    }, "608b132a9bd24ab543dbb90106eb8692");
    // The open helper is registered as the SQLite callback, so create, upgrade and open events all
    // pass through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The factory comes from the builder's configuration, so the SQLite implementation can be
    // swapped without changing this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both entity tables are tracked, so queries that observe them are notified after writes.
    return new InvalidationTracker(this, "Mark","MarkGroup");
  }

  @Override
  public void clearAllTables() {
    // Required by RoomDatabase 1.1; empties both tables.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Plain DELETE removes the rows but leaves the AUTOINCREMENT counters in place, so new ids
    // continue past the old maximum.
    _db.execSQL("DELETE FROM `Mark`");
    _db.execSQL("DELETE FROM `MarkGroup`");
  }

  @Override
  public MarkDao getMarkDao() {
    // Double-checked locking on this database object. The fast path returns the cached DAO, and
    // the locked re-check stops two threads from each building one.
    if (markDao != null) {
      return markDao;
    } else {
      synchronized (this) {
        if(markDao == null) {
          markDao = new MarkDaoImpl(this);
        }
        return markDao;
      }
    }
  }

  @Override
  public MarkGroupDao getMarkGroupDao() {
    // Uses the same lazy, single-creation pattern as getMarkDao and the same lock on this object.
    if (markGroupDao != null) {
      return markGroupDao;
    } else {
      synchronized (this) {
        if(markGroupDao == null) {
          markGroupDao = new MarkGroupDaoImpl(this);
        }
        return markGroupDao;
      }
    }
  }
}
