package com.lanrinex.videoglancer.persistence;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete database for Mark and MarkGroup. The helper built below creates, drops, opens and
 * checks both tables.
 */
public class AppDatabase_Impl extends AppDatabase {
  private volatile MarkDao markDao;

  private volatile MarkGroupDao markGroupDao;

  @Override
  protected android.arch.b.a.c_2 b(android.arch.b.b.a_2 configuration) {
    final android.arch.b.b.h _openHelper = new android.arch.b.b.h(configuration, new android.arch.b.b.h.a_2(1) {
      @Override
      public void b(android.arch.b.a.b_2 _db) {
        // Mark.groupId is a plain INTEGER with no foreign key, so the schema neither ties a mark
        // to an existing group nor removes marks along with their group.
        _db.c("CREATE TABLE IF NOT EXISTS `Mark` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` INTEGER NOT NULL, `time` INTEGER NOT NULL, `note` TEXT NOT NULL)");
        _db.c("CREATE TABLE IF NOT EXISTS `MarkGroup` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `count` INTEGER NOT NULL, `name` TEXT NOT NULL, `location` TEXT NOT NULL, `url` TEXT NOT NULL, `site` TEXT NOT NULL, `webId` TEXT NOT NULL, `playUrl` TEXT NOT NULL, `ext` TEXT NOT NULL)");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This identity string must stay identical to the one passed to the helper constructor at
        // the end of this block.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"608b132a9bd24ab543dbb90106eb8692\")");
      }

      @Override
      public void a(android.arch.b.a.b_2 _db) {
        // Removes both tables, and every stored mark and group with them.
        _db.c("DROP TABLE IF EXISTS `Mark`");
        _db.c("DROP TABLE IF EXISTS `MarkGroup`");
      }

      @Override
      protected void d(android.arch.b.a.b_2 _db) {
        // The callback list is null when none were registered; otherwise the entries run in list
        // order.
        if (AppDatabase_Impl.this.b_4 != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.b_4.size(); _i < _size; _i++) {
            ((android.arch.b.b.f_2.b_2) AppDatabase_Impl.this.b_4.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void c(android.arch.b.a.b_2 _db) {
        // Field a is set before a(_db) and the callbacks run, so all of them see the open handle.
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.a(_db);
        if (AppDatabase_Impl.this.b_4 != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.b_4.size(); _i < _size; _i++) {
            ((android.arch.b.b.f_2.b_2) AppDatabase_Impl.this.b_4.get(_i)).b(_db);
          }
        }
      }

      @Override
      protected void e(android.arch.b.a.b_2 _db) {
        // Expected shape of Mark: four columns, no foreign keys and no indices. If the table on
        // disk differs in any way, opening fails with IllegalStateException. Any edit to the
        // CREATE statement above needs the same edit here.
        final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsMark = new HashMap<String, android.arch.b.b.b.a_2.a_3>(4);
        _columnsMark.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
        _columnsMark.put("groupId", new android.arch.b.b.b.a_2.a_3("groupId", "INTEGER", true, 0));
        _columnsMark.put("time", new android.arch.b.b.b.a_2.a_3("time", "INTEGER", true, 0));
        _columnsMark.put("note", new android.arch.b.b.b.a_2.a_3("note", "TEXT", true, 0));
        final HashSet<android.arch.b.b.b.a_2.b_2> _foreignKeysMark = new HashSet<android.arch.b.b.b.a_2.b_2>(0);
        final HashSet<android.arch.b.b.b.a_2.d_2> _indicesMark = new HashSet<android.arch.b.b.b.a_2.d_2>(0);
        final android.arch.b.b.b.a_2 _infoMark = new android.arch.b.b.b.a_2("Mark", _columnsMark, _foreignKeysMark, _indicesMark);
        final android.arch.b.b.b.a_2 _existingMark = android.arch.b.b.b.a_2.a(_db, "Mark");
        if (! _infoMark.equals(_existingMark)) {
          throw new IllegalStateException("Migration didn't properly handle Mark(com.lanrinex.videoglancer.persistence.Mark).\n"
                  + " Expected:\n" + _infoMark + "\n"
                  + " Found:\n" + _existingMark);
        }
        // The same check for MarkGroup and its nine columns; each map's capacity matches its
        // column count.
        final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsMarkGroup = new HashMap<String, android.arch.b.b.b.a_2.a_3>(9);
        _columnsMarkGroup.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
        _columnsMarkGroup.put("count", new android.arch.b.b.b.a_2.a_3("count", "INTEGER", true, 0));
        _columnsMarkGroup.put("name", new android.arch.b.b.b.a_2.a_3("name", "TEXT", true, 0));
        _columnsMarkGroup.put("location", new android.arch.b.b.b.a_2.a_3("location", "TEXT", true, 0));
        _columnsMarkGroup.put("url", new android.arch.b.b.b.a_2.a_3("url", "TEXT", true, 0));
        _columnsMarkGroup.put("site", new android.arch.b.b.b.a_2.a_3("site", "TEXT", true, 0));
        _columnsMarkGroup.put("webId", new android.arch.b.b.b.a_2.a_3("webId", "TEXT", true, 0));
        _columnsMarkGroup.put("playUrl", new android.arch.b.b.b.a_2.a_3("playUrl", "TEXT", true, 0));
        _columnsMarkGroup.put("ext", new android.arch.b.b.b.a_2.a_3("ext", "TEXT", true, 0));
        final HashSet<android.arch.b.b.b.a_2.b_2> _foreignKeysMarkGroup = new HashSet<android.arch.b.b.b.a_2.b_2>(0);
        final HashSet<android.arch.b.b.b.a_2.d_2> _indicesMarkGroup = new HashSet<android.arch.b.b.b.a_2.d_2>(0);
        final android.arch.b.b.b.a_2 _infoMarkGroup = new android.arch.b.b.b.a_2("MarkGroup", _columnsMarkGroup, _foreignKeysMarkGroup, _indicesMarkGroup);
        final android.arch.b.b.b.a_2 _existingMarkGroup = android.arch.b.b.b.a_2.a(_db, "MarkGroup");
        if (! _infoMarkGroup.equals(_existingMarkGroup)) {
          throw new IllegalStateException("Migration didn't properly handle MarkGroup(com.lanrinex.videoglancer.persistence.MarkGroup).\n"
                  + " Expected:\n" + _infoMarkGroup + "\n"
                  + " Found:\n" + _existingMarkGroup);
        }
      }
    }, "608b132a9bd24ab543dbb90106eb8692");
    final android.arch.b.a.c_2.b_2 _sqliteConfig = android.arch.b.a.c_2.b_2.a(configuration.b)
        .a(configuration.c)
        .a(_openHelper)
        .a();
    final android.arch.b.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected android.arch.b.b.d_2 c() {
    return new android.arch.b.b.d_2(this, "Mark","MarkGroup");
  }

  @Override
  public MarkDao getMarkDao() {
    // The DAO is built lazily and at most once. The volatile field gives a lock-free fast path,
    // and the second null test under the lock stops two threads from each making a DAO.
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
    // Same pattern as getMarkDao.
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
