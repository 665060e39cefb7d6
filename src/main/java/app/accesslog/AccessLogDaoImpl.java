/*
 * Stores and queries app access logs in SQLite through a RoomDatabase. Every public method hands
 * one lambda to DBUtil.performBlocking, which supplies the connection; the lambda prepares a
 * statement, binds its arguments, steps it and closes it in a finally block. Dates reach SQL as
 * epoch milliseconds via DateConverter, and a null Date or null string is bound as SQL NULL. Reads
 * run read-only outside a transaction, while the insert and the two deletes run writable inside
 * one. The ranking queries group security rows by sec_id and return the ids ordered by how many
 * rows each has, most first.
 */
package app.accesslog;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import logrecord.StockLogRecord;
import logrecord.VideoLogRecord;

public final class AccessLogDaoImpl implements AccessLogDao {
    /**
     * Database whose connections every method borrows through performBlocking; no method here
     * opens a connection itself.
     */
    private final RoomDatabase database;

    /**
     * Writes StockLogRecord rows. Its SQL placeholders 1 to 5 must stay in the column order that
     * the bind method below follows, or values land in the wrong columns.
     */
    private final EntityInsertAdapter<StockLogRecord> securityAccessInsertAdapter;
    private final EntityInsertAdapter<VideoLogRecord> videoAccessInsertAdapter;

    public static List<Class<?>> emptyClassList() {
        return Collections.emptyList();
    }

    public AccessLogDaoImpl(RoomDatabase database) {
        this.database = database;

        this.securityAccessInsertAdapter = new EntityInsertAdapter<StockLogRecord>() {
            @Override
            protected String createQuery() {
                // nullif(?, 0) turns a uid of 0 into NULL and keeps any other value: uid 0 is
                // stored as NULL, while uid 42 is stored as 42. With OR REPLACE, a new row that
                // clashes with an existing one on a unique or primary key replaces it instead of
                // failing.
                return "INSERT OR REPLACE INTO `UBA_securities_access_log` (`uid`,`access_time`,`sec_type`,`sec_ID`,`sec_market`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, StockLogRecord entity) {
                // Bound unconditionally; the nullif in the query, not this code, decides whether
                // the uid reaches the table as NULL.
                statement.bindLong(1, entity.getUid());
                // A null access time is stored as NULL, and such a row can never satisfy the
                // access_time comparisons in the queries and deletes below.
                final Long _tmp = DateConverter.toEpochMillis(entity.getAccessTime());
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, _tmp);
                }
                // Each text column takes the NULL branch for a null field, so bindText is only
                // ever called with a value.
                if (entity.getSecType() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.getSecType());
                }
                if (entity.getSecId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, entity.getSecId());
                }
                if (entity.getSecMarket() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, entity.getSecMarket());
                }
            }
        };
        this.videoAccessInsertAdapter = new EntityInsertAdapter<VideoLogRecord>() {
            @Override
            protected String createQuery() {
                // Same nullif uid rule as the security insert. Here parameter 2 is video_group and
                // 3 is access_time, a different order from the security table, so the bind indices
                // below differ too.
                return "INSERT OR REPLACE INTO `UBA_video_access_log` (`uid`,`video_group`,`access_time`,`duration`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, VideoLogRecord entity) {
                statement.bindLong(1, entity.getUid());
                if (entity.getVideoGroup() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.getVideoGroup());
                }
                final Long _tmp = DateConverter.toEpochMillis(entity.getAccessTime());
                if (_tmp == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, _tmp);
                }
                // Duration has no null branch and is bound as a long as it is.
                statement.bindLong(4, entity.getDuration());
            }
        };
    }

    /**
     * Runs the batch on the connection that performBlocking lends; the null return only fills the
     * result the lambda must produce.
     */
    private Object insertSecurityAccessRecords(final StockLogRecord[] stockLogRecords,
            SQLiteConnection _connection) {
        // Binds and executes the adapter's statement for each record in array order; an empty
        // array writes nothing.
        securityAccessInsertAdapter.insert(_connection, stockLogRecords);
        return null;
    }

    @Override
    public List<String> topSecurityIdsSince(final String type, final Date date) {
        // Read-only and outside a transaction, as are the other two ranking queries and the count.
        return DBUtil.performBlocking(database, true, false, _connection -> {
            // Only HKEX rows are counted and at most 10 ids come back; ids with equal counts have
            // no defined order among themselves.
            final String _sql = "SELECT sec_id FROM UBA_securities_access_log WHERE access_time >= ? AND sec_type = ? AND sec_market = 'HKEX' GROUP BY sec_id ORDER BY COUNT(*) DESC LIMIT 10";
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // Parameter 1 is the cut-off time and parameter 2 the type. A null date or type
                // binds NULL, and a comparison with NULL is never true, so the method then returns
                // an empty list.
                int _argIndex = 1;
                final Long _tmp = DateConverter.toEpochMillis(date);
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindLong(_argIndex, _tmp);
                }
                _argIndex = 2;
                if (type == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, type);
                }
                final List<String> _result = new ArrayList<String>();
                while (_stmt.step()) {
                    final String _item;
                    // GROUP BY puts all rows with a NULL sec_id into one group, which comes back
                    // as a single null element.
                    if (_stmt.isNull(0)) {
                        _item = null;
                    } else {
                        _item = _stmt.getText(0);
                    }
                    _result.add(_item);
                }
                return _result;
            } finally {
                // Closing in finally releases the statement even if binding or stepping throws.
                _stmt.close();
            }
        });
    }

    @Override
    public void insertSecurityAccess(final StockLogRecord... stockLogRecords) {
        // Writable and inside a transaction, so all records of one call commit together; if one
        // insert throws, the earlier ones in the same call are rolled back.
        DBUtil.performBlocking(database, false, true, _connection -> {
            return AccessLogDaoImpl.this.insertSecurityAccessRecords(stockLogRecords, _connection);
        });
    }

    @Override
    public List<String> topSecurityIdsByTypes(final String type1, final String type2,
            final Date date) {
        return DBUtil.performBlocking(database, true, false, _connection -> {
            // sec_type IN (?, ?) matches either type, so passing types A and B counts rows of
            // both. One null argument just drops that alternative, and two nulls match no rows.
            // The result is capped at 30 ids, HKEX only.
            final String _sql = "SELECT sec_id FROM UBA_securities_access_log WHERE access_time >= ? AND sec_type IN (?, ?) AND sec_market = 'HKEX' GROUP BY sec_id ORDER BY COUNT(*) DESC LIMIT 30";
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                final Long _tmp = DateConverter.toEpochMillis(date);
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindLong(_argIndex, _tmp);
                }
                _argIndex = 2;
                if (type1 == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, type1);
                }
                _argIndex = 3;
                if (type2 == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, type2);
                }
                final List<String> _result = new ArrayList<String>();
                while (_stmt.step()) {
                    final String _item;
                    if (_stmt.isNull(0)) {
                        _item = null;
                    } else {
                        _item = _stmt.getText(0);
                    }
                    _result.add(_item);
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public int countSecurityAccess() {
        return (int) DBUtil.performBlocking(database, true, false, _connection -> {
            final String _sql = "SELECT COUNT(*) FROM UBA_securities_access_log";
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                final int _result;
                // COUNT(*) yields one row even for an empty table, giving 0, so the else branch is
                // only a guard. The (int) cast would wrap a count above Integer.MAX_VALUE.
                if (_stmt.step()) {
                    _result = (int) _stmt.getLong(0);
                } else {
                    _result = 0;
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public void deleteSecurityAccessBefore(final Date date) {
        DBUtil.performBlocking(database, false, true, _connection -> {
            // Strict < keeps a row stamped exactly at the cut-off, which the ranking queries' >=
            // still counts. A null date matches nothing and so deletes nothing; rows with a NULL
            // access_time are never deleted.
            final String _sql = "DELETE FROM UBA_securities_access_log WHERE access_time < ?";
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                final Long _tmp = DateConverter.toEpochMillis(date);
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindLong(_argIndex, _tmp);
                }
                // A DELETE returns no rows, so one step runs it to completion.
                _stmt.step();
            } finally {
                _stmt.close();
            }
            return null;
        });
    }

    @Override
    public List<String> topSecurityIdsByMarket(final String type1, final String type2,
            final String market, final Date date, final int i) {
        return DBUtil.performBlocking(database, true, false, _connection -> {
            final String _sql = "SELECT sec_id FROM UBA_securities_access_log WHERE access_time >= ? AND sec_type IN (?, ?) AND sec_market = ? GROUP BY sec_id ORDER BY COUNT(*) DESC LIMIT ?";
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                final Long _tmp = DateConverter.toEpochMillis(date);
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindLong(_argIndex, _tmp);
                }
                _argIndex = 2;
                if (type1 == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, type1);
                }
                _argIndex = 3;
                if (type2 == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, type2);
                }
                _argIndex = 4;
                if (market == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, market);
                }
                _argIndex = 5;
                // i binds the LIMIT: 0 returns an empty list, and because SQLite treats a negative
                // limit as no cap, -1 returns every matching id.
                _stmt.bindLong(_argIndex, i);
                final List<String> _result = new ArrayList<String>();
                while (_stmt.step()) {
                    final String _item;
                    if (_stmt.isNull(0)) {
                        _item = null;
                    } else {
                        _item = _stmt.getText(0);
                    }
                    _result.add(_item);
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public void deleteVideoAccessBefore(final Date date) {
        // Same cut-off rule as the security delete, applied to the video table.
        DBUtil.performBlocking(database, false, true, _connection -> {
            final String _sql = "DELETE FROM UBA_video_access_log WHERE access_time < ?";
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                final Long _tmp = DateConverter.toEpochMillis(date);
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindLong(_argIndex, _tmp);
                }
                _stmt.step();
            } finally {
                _stmt.close();
            }
            return null;
        });
    }
}
