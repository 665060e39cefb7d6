/*
 * Defines the concrete schema behind UBADatabase. It covers two access-log tables, one for
 * securities and one for video, at schema version 1, plus the DAO that reads and writes them. Room
 * asks the open delegate to create the tables, their indexes and the master hash row on first
 * open. On later opens it compares the expected TableInfo of each table with what TableInfo.read
 * finds in the file. onOpen starts the invalidation tracker, which watches the same two tables
 * that clearAllTables empties. getLogDao creates one AccessLogDaoImpl lazily and shares it
 * afterwards.
 */
package com.valletro.mwinner.database;

import app.accesslog.AccessLogDao;
import app.accesslog.AccessLogDaoImpl;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UBADatabase_Impl extends UBADatabase {
  // Volatile because getLogDao reads it outside the lock before falling back to the synchronized
  // check.
  private volatile AccessLogDao logDao;

  @Override
  protected RoomOpenDelegate createOpenDelegate() {
    // Version 1. The first hash is the same value createAllTables writes into room_master_table,
    // so the stored row and this delegate must stay in step.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(1, "86b75304845efc2c854df577bdb0f82b", "7c781b2a97443bfe0bf5fcb5c1a3e1fd") {
      @Override
      public void createAllTables(SQLiteConnection db) {
        // Only uid is NOT NULL here. access_time and the three sec_ columns accept nulls, matching
        // the notNull=false entries in onValidateSchema.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `UBA_securities_access_log` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `access_time` INTEGER, `sec_type` TEXT, `sec_ID` TEXT, `sec_market` TEXT)");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_UBA_securities_access_log_sec_type` ON `UBA_securities_access_log` (`sec_type`)");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_UBA_securities_access_log_sec_market` ON `UBA_securities_access_log` (`sec_market`)");
        // duration is the only non-key NOT NULL column in either table. Any change here must be
        // mirrored in the duration Column at validation, or the equality check fails.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `UBA_video_access_log` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `video_group` TEXT, `access_time` INTEGER, `duration` INTEGER NOT NULL)");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_UBA_video_access_log_video_group` ON `UBA_video_access_log` (`video_group`)");
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 holds the identity hash. INSERT OR REPLACE keeps it a single row even if this
        // runs again.
        SQLite.execSQL(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '86b75304845efc2c854df577bdb0f82b')");
      }

      @Override
      public void dropAllTables(SQLiteConnection db) {
        // Only the two entity tables are dropped. room_master_table is left for createAllTables to
        // overwrite.
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `UBA_securities_access_log`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `UBA_video_access_log`");
      }

      @Override
      public void onCreate(SQLiteConnection db) {
      }

      @Override
      public void onOpen(SQLiteConnection db) {
        // Registers the invalidation tracker on each opened connection, so change notifications
        // for both tables work from the first query.
        UBADatabase_Impl.this.internalInitInvalidationTracker(db);
      }

      @Override
      public void onPostMigrate(SQLiteConnection db) {
      }

      @Override
      public void onPreMigrate(SQLiteConnection db) {
        // Runs before any migration step on this connection.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection db) {
        final Map<String, TableInfo.Column> _columnsUBASecuritiesAccessLog = new HashMap<String, TableInfo.Column>(5);
        // Column arguments are name, type, notNull, primary-key position, default value and
        // created-from. uid is the only column with a key position (1) and notNull true.
        _columnsUBASecuritiesAccessLog.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        _columnsUBASecuritiesAccessLog.put("access_time", new TableInfo.Column("access_time", "INTEGER", false, 0, null, 1));
        _columnsUBASecuritiesAccessLog.put("sec_type", new TableInfo.Column("sec_type", "TEXT", false, 0, null, 1));
        _columnsUBASecuritiesAccessLog.put("sec_ID", new TableInfo.Column("sec_ID", "TEXT", false, 0, null, 1));
        _columnsUBASecuritiesAccessLog.put("sec_market", new TableInfo.Column("sec_market", "TEXT", false, 0, null, 1));
        final Set<TableInfo.ForeignKey> _foreignKeysUBASecuritiesAccessLog = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesUBASecuritiesAccessLog = new HashSet<TableInfo.Index>(2);
        _indicesUBASecuritiesAccessLog.add(new TableInfo.Index("index_UBA_securities_access_log_sec_type", false, Arrays.asList("sec_type"), Arrays.asList("ASC")));
        _indicesUBASecuritiesAccessLog.add(new TableInfo.Index("index_UBA_securities_access_log_sec_market", false, Arrays.asList("sec_market"), Arrays.asList("ASC")));
        final TableInfo _infoUBASecuritiesAccessLog = new TableInfo("UBA_securities_access_log", _columnsUBASecuritiesAccessLog, _foreignKeysUBASecuritiesAccessLog, _indicesUBASecuritiesAccessLog);
        // Reads the live schema from the file. Equality covers columns, foreign keys and indexes,
        // so a missing index such as the sec_market one also fails validation.
        final TableInfo _existingUBASecuritiesAccessLog = TableInfo.read(db, "UBA_securities_access_log");
        if (!_infoUBASecuritiesAccessLog.equals(_existingUBASecuritiesAccessLog)) {
          // Returns at the first mismatching table, so the video table is not checked when the
          // securities table already differs.
          return new RoomOpenDelegate.ValidationResult(false, "UBA_securities_access_log(com.valletro.mwinner.database.entity.UBASecuritiesAccessLog).\n"
                  + " Expected:\n" + _infoUBASecuritiesAccessLog + "\n"
                  + " Found:\n" + _existingUBASecuritiesAccessLog);
        }
        final Map<String, TableInfo.Column> _columnsUBAVideoAccessLog = new HashMap<String, TableInfo.Column>(4);
        _columnsUBAVideoAccessLog.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        _columnsUBAVideoAccessLog.put("video_group", new TableInfo.Column("video_group", "TEXT", false, 0, null, 1));
        _columnsUBAVideoAccessLog.put("access_time", new TableInfo.Column("access_time", "INTEGER", false, 0, null, 1));
        _columnsUBAVideoAccessLog.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        final Set<TableInfo.ForeignKey> _foreignKeysUBAVideoAccessLog = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesUBAVideoAccessLog = new HashSet<TableInfo.Index>(1);
        _indicesUBAVideoAccessLog.add(new TableInfo.Index("index_UBA_video_access_log_video_group", false, Arrays.asList("video_group"), Arrays.asList("ASC")));
        final TableInfo _infoUBAVideoAccessLog = new TableInfo("UBA_video_access_log", _columnsUBAVideoAccessLog, _foreignKeysUBAVideoAccessLog, _indicesUBAVideoAccessLog);
        final TableInfo _existingUBAVideoAccessLog = TableInfo.read(db, "UBA_video_access_log");
        // Any difference here, for example duration created as nullable, yields a failed result
        // that carries both the expected and the found description.
        if (!_infoUBAVideoAccessLog.equals(_existingUBAVideoAccessLog)) {
          return new RoomOpenDelegate.ValidationResult(false, "UBA_video_access_log(com.valletro.mwinner.database.entity.UBAVideoAccessLog).\n"
                  + " Expected:\n" + _infoUBAVideoAccessLog + "\n"
                  + " Found:\n" + _existingUBAVideoAccessLog);
        }
        // Both tables matched, so the stored schema is accepted with no message.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  public void clearAllTables() {
    // false because neither table declares foreign keys.
    super.performClear(false, "UBA_securities_access_log", "UBA_video_access_log");
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views, so only these two table names are observed.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "UBA_securities_access_log","UBA_video_access_log");
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations exist at version 1, so both migration lookups return empty collections.
    return new ArrayList<Migration>();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Registers the converter list that AccessLogDaoImpl supplies for the DAO class.
    _typeConvertersMap.put(AccessLogDao.class, AccessLogDaoImpl.emptyClassList());
    return _typeConvertersMap;
  }

  @Override
  public AccessLogDao getLogDao() {
    // Fast path without locking once the DAO exists. The synchronized block below checks again, so
    // two racing threads still end up with one instance.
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
