package com.valletro.mwinner.database;

import app.accesslog.AccessLogDao;
import app.accesslog.AccessLogDaoImpl;
import app.coroutine.a0_2;

import i2.n_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UBADatabase_Impl extends UBADatabase {
  // volatile so the unlocked null check in getLogDao sees a fully built DAO published by another
  // thread.
  private volatile AccessLogDao logDao;

  @Override
  protected a0_2 n() {
    // The first string must equal the hash written into room_master_table below; the schema
    // version is 1.
    final a0_2 _openDelegate = new a0_2(1, "86b75304845efc2c854df577bdb0f82b", "7c282ebbefcadd1932e48f7cec6bbba5") {
      @Override
      public void a(l2.b_2 db) {
        // Every CREATE uses IF NOT EXISTS, so running this against an existing file keeps its
        // rows.
        l2.a_2.a(db, "CREATE TABLE IF NOT EXISTS `UBA_securities_access_log` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `access_time` INTEGER, `sec_type` TEXT, `sec_ID` TEXT, `sec_market` TEXT)");
        l2.a_2.a(db, "CREATE INDEX IF NOT EXISTS `index_UBA_securities_access_log_sec_type` ON `UBA_securities_access_log` (`sec_type`)");
        l2.a_2.a(db, "CREATE INDEX IF NOT EXISTS `index_UBA_securities_access_log_sec_market` ON `UBA_securities_access_log` (`sec_market`)");
        l2.a_2.a(db, "CREATE TABLE IF NOT EXISTS `UBA_video_access_log` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `video_group` TEXT, `access_time` INTEGER, `duration` INTEGER NOT NULL)");
        l2.a_2.a(db, "CREATE INDEX IF NOT EXISTS `index_UBA_video_access_log_video_group` ON `UBA_video_access_log` (`video_group`)");
        // room_master_table holds a single row with id 42; INSERT OR REPLACE keeps it at that one
        // row carrying the current hash.
        l2.a_2.a(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        l2.a_2.a(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '86b75304845efc2c854df577bdb0f82b')");
      }

      @Override
      public void b(l2.b_2 db) {
        // Drops both log tables with all their rows; room_master_table is not touched.
        l2.a_2.a(db, "DROP TABLE IF EXISTS `UBA_securities_access_log`");
        l2.a_2.a(db, "DROP TABLE IF EXISTS `UBA_video_access_log`");
      }

      @Override
      public void f(l2.b_2 db) {
      }

      @Override
      public void g(l2.b_2 db) {
        UBADatabase_Impl.this.K(db);
      }

      @Override
      public void h(l2.b_2 db) {
      }

      @Override
      public void i(l2.b_2 db) {
        i2.a_2.a(db);
      }

      @Override
      public a0_2.a_2 j(l2.b_2 db) {
        // Expected layout of the securities table. It must mirror the CREATE statement exactly,
        // with no foreign keys and two ascending indices; any drift fails the check below.
        final Map<String, n_2.a_2> _columnsUBASecuritiesAccessLog = new HashMap<String, n_2.a_2>(5);
        _columnsUBASecuritiesAccessLog.put("uid", new n_2.a_2("uid", "INTEGER", true, 1, null, 1));
        _columnsUBASecuritiesAccessLog.put("access_time", new n_2.a_2("access_time", "INTEGER", false, 0, null, 1));
        _columnsUBASecuritiesAccessLog.put("sec_type", new n_2.a_2("sec_type", "TEXT", false, 0, null, 1));
        _columnsUBASecuritiesAccessLog.put("sec_ID", new n_2.a_2("sec_ID", "TEXT", false, 0, null, 1));
        _columnsUBASecuritiesAccessLog.put("sec_market", new n_2.a_2("sec_market", "TEXT", false, 0, null, 1));
        final Set<n_2.c_2> _foreignKeysUBASecuritiesAccessLog = new HashSet<n_2.c_2>(0);
        final Set<n_2.d_2> _indicesUBASecuritiesAccessLog = new HashSet<n_2.d_2>(2);
        _indicesUBASecuritiesAccessLog.add(new n_2.d_2("index_UBA_securities_access_log_sec_type", false, Arrays.asList("sec_type"), Arrays.asList("ASC")));
        _indicesUBASecuritiesAccessLog.add(new n_2.d_2("index_UBA_securities_access_log_sec_market", false, Arrays.asList("sec_market"), Arrays.asList("ASC")));
        final n_2 _infoUBASecuritiesAccessLog = new n_2("UBA_securities_access_log", _columnsUBASecuritiesAccessLog, _foreignKeysUBASecuritiesAccessLog, _indicesUBASecuritiesAccessLog);
        final n_2 _existingUBASecuritiesAccessLog = n_2.a(db, "UBA_securities_access_log");
        // On the first mismatch this returns invalid, with the expected and found layouts in the
        // message, and the video table is never checked.
        if (!_infoUBASecuritiesAccessLog.equals(_existingUBASecuritiesAccessLog)) {
          return new a0_2.a_2(false, "UBA_securities_access_log(com.valletro.mwinner.database.entity.UBASecuritiesAccessLog).\n"
                  + " Expected:\n" + _infoUBASecuritiesAccessLog + "\n"
                  + " Found:\n" + _existingUBASecuritiesAccessLog);
        }
        final Map<String, n_2.a_2> _columnsUBAVideoAccessLog = new HashMap<String, n_2.a_2>(4);
        _columnsUBAVideoAccessLog.put("uid", new n_2.a_2("uid", "INTEGER", true, 1, null, 1));
        _columnsUBAVideoAccessLog.put("video_group", new n_2.a_2("video_group", "TEXT", false, 0, null, 1));
        _columnsUBAVideoAccessLog.put("access_time", new n_2.a_2("access_time", "INTEGER", false, 0, null, 1));
        // duration is the only non-key column flagged true, matching its NOT NULL in the CREATE
        // statement.
        _columnsUBAVideoAccessLog.put("duration", new n_2.a_2("duration", "INTEGER", true, 0, null, 1));
        final Set<n_2.c_2> _foreignKeysUBAVideoAccessLog = new HashSet<n_2.c_2>(0);
        final Set<n_2.d_2> _indicesUBAVideoAccessLog = new HashSet<n_2.d_2>(1);
        _indicesUBAVideoAccessLog.add(new n_2.d_2("index_UBA_video_access_log_video_group", false, Arrays.asList("video_group"), Arrays.asList("ASC")));
        final n_2 _infoUBAVideoAccessLog = new n_2("UBA_video_access_log", _columnsUBAVideoAccessLog, _foreignKeysUBAVideoAccessLog, _indicesUBAVideoAccessLog);
        final n_2 _existingUBAVideoAccessLog = n_2.a(db, "UBA_video_access_log");
        if (!_infoUBAVideoAccessLog.equals(_existingUBAVideoAccessLog)) {
          return new a0_2.a_2(false, "UBA_video_access_log(com.valletro.mwinner.database.entity.UBAVideoAccessLog).\n"
                  + " Expected:\n" + _infoUBAVideoAccessLog + "\n"
                  + " Found:\n" + _existingUBAVideoAccessLog);
        }
        // Valid only when both tables matched their expected layouts.
        return new a0_2.a_2(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  protected androidx.room.c_2 m() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both table names must be listed here for changes to either to be observed; there are no
    // shadow tables or views.
    return new androidx.room.c_2(this, _shadowTablesMap, _viewTables, "UBA_securities_access_log","UBA_video_access_log");
  }

  @Override
  public List<g2.b_2> q(
      Map<Class<? extends g2.a_2>, g2.a_2> autoMigrationSpecs) {
    // No automatic migrations are registered for this version 1 schema.
    return new ArrayList<g2.b_2>();
  }

  @Override
  public Set<Class<? extends g2.a_2>> x() {
    return new HashSet<Class<? extends g2.a_2>>();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> A() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AccessLogDao.class, AccessLogDaoImpl.emptyClassList());
    return _typeConvertersMap;
  }

  @Override
  public AccessLogDao getLogDao() {
    // Lazily created with double-checked locking, so at most one AccessLogDaoImpl exists per
    // database instance.
    if (logDao != null) {
      return logDao;
    } else {
      synchronized(this) {
        if(logDao == null) {
          logDao = new AccessLogDaoImpl(this);
        }
        return logDao;
      }
    }
  }
}
