/*
 * Reads and writes the site_cookie table for LocalDAO.SiteCookieDAO, turning SiteCookie objects
 * into rows and rows back into new SiteCookie objects. The constructor compiles three reusable
 * statements on the one RoomDatabase: an insert, an update keyed on id, and a delete by
 * topPrivateDomain. The two query methods instead take a pooled RoomSQLiteQuery on each call and
 * return it when done. Each write method runs inside its own transaction, so an exception part way
 * through a list leaves nothing committed. Domain and name filters use LIKE rather than =, and the
 * four flag fields are stored as 1 or 0.
 */
package com.norravik.vollago.store;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.norravik.vollago.model.SiteCookie;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class SiteCookieDAO_Impl implements LocalDAO.SiteCookieDAO {

  /**
   * The database every statement and query here runs against; it also owns the transactions begun
   * in each write method.
   */
  private final RoomDatabase __db;

  /**
   * Compiled once in the constructor and reused by each add call; it binds the eleven columns of
   * one SiteCookie per row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSiteCookie;

  /**
   * Reused by each update call; it matches rows by id, so a cookie whose id is not in the table
   * changes nothing and raises no error.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSiteCookie;

  /**
   * Delete statement shared across calls; the acquire and release in delete let repeated calls
   * reuse the compiled statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public SiteCookieDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSiteCookie = new EntityInsertionAdapter<SiteCookie>(__db) {
          @Override
          public String createQuery() {
            // nullif(?, 0) turns an id of 0 into NULL, so a cookie still at id 0 is inserted with
            // a NULL id and the database fills it, while any other id is written as given. OR
            // ABORT makes a constraint clash throw, which in add rolls back the whole list.
            return "INSERT OR ABORT INTO `site_cookie`(`id`,`topPrivateDomain`,`name`,`value`,`expiresAt`,`domain`,`path`,`secure`,`httpOnly`,`persistent`,`hostOnly`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
          }

          @Override
          public void bind(SupportSQLiteStatement stmt, SiteCookie value) {
            // Parameter positions follow the column list in createQuery exactly; changing the
            // order in one place and not the other would write values into the wrong columns.
            stmt.bindLong(1, value.getId());
            // Unset strings are bound as NULL, because bindString does not accept a null value.
            if (value.getTopPrivateDomain() == null) {
              stmt.bindNull(2);
            } else {
              stmt.bindString(2, value.getTopPrivateDomain());
            }
            if (value.getName() == null) {
              stmt.bindNull(3);
            } else {
              stmt.bindString(3, value.getName());
            }
            if (value.getValue() == null) {
              stmt.bindNull(4);
            } else {
              stmt.bindString(4, value.getValue());
            }
            stmt.bindLong(5, value.getExpiresAt());
            if (value.getDomain() == null) {
              stmt.bindNull(6);
            } else {
              stmt.bindString(6, value.getDomain());
            }
            if (value.getPath() == null) {
              stmt.bindNull(7);
            } else {
              stmt.bindString(7, value.getPath());
            }
            // Flags go in as integers, 1 for true and 0 for false, which matches the != 0 test
            // used when rows are read back.
            final int _tmp;
            _tmp = value.isSecure() ? 1 : 0;
            stmt.bindLong(8, _tmp);
            final int _tmp_1;
            _tmp_1 = value.isHttpOnly() ? 1 : 0;
            stmt.bindLong(9, _tmp_1);
            final int _tmp_2;
            _tmp_2 = value.isPersistent() ? 1 : 0;
            stmt.bindLong(10, _tmp_2);
            final int _tmp_3;
            _tmp_3 = value.isHostOnly() ? 1 : 0;
            stmt.bindLong(11, _tmp_3);
          }
        };
    this.__updateAdapterOfSiteCookie = new EntityDeletionOrUpdateAdapter<SiteCookie>(__db) {
          @Override
          public String createQuery() {
            // Every column is rewritten, id included, so the object as a whole replaces the stored
            // row.
            return "UPDATE OR ABORT `site_cookie` SET `id` = ?,`topPrivateDomain` = ?,`name` = ?,`value` = ?,`expiresAt` = ?,`domain` = ?,`path` = ?,`secure` = ?,`httpOnly` = ?,`persistent` = ?,`hostOnly` = ? WHERE `id` = ?";
          }

          @Override
          public void bind(SupportSQLiteStatement stmt, SiteCookie value) {
            stmt.bindLong(1, value.getId());
            if (value.getTopPrivateDomain() == null) {
              stmt.bindNull(2);
            } else {
              stmt.bindString(2, value.getTopPrivateDomain());
            }
            if (value.getName() == null) {
              stmt.bindNull(3);
            } else {
              stmt.bindString(3, value.getName());
            }
            if (value.getValue() == null) {
              stmt.bindNull(4);
            } else {
              stmt.bindString(4, value.getValue());
            }
            stmt.bindLong(5, value.getExpiresAt());
            if (value.getDomain() == null) {
              stmt.bindNull(6);
            } else {
              stmt.bindString(6, value.getDomain());
            }
            if (value.getPath() == null) {
              stmt.bindNull(7);
            } else {
              stmt.bindString(7, value.getPath());
            }
            final int _tmp;
            _tmp = value.isSecure() ? 1 : 0;
            stmt.bindLong(8, _tmp);
            final int _tmp_1;
            _tmp_1 = value.isHttpOnly() ? 1 : 0;
            stmt.bindLong(9, _tmp_1);
            final int _tmp_2;
            _tmp_2 = value.isPersistent() ? 1 : 0;
            stmt.bindLong(10, _tmp_2);
            final int _tmp_3;
            _tmp_3 = value.isHostOnly() ? 1 : 0;
            stmt.bindLong(11, _tmp_3);
            // Parameter 12 fills the WHERE clause with the same id bound at position 1, so the row
            // keeps its key: a cookie with id 7 runs SET id = 7, and so on, WHERE id = 7.
            stmt.bindLong(12, value.getId());
          }
        };
    // The argument is a LIKE pattern, so % and _ act as wildcards, and under SQLite's default
    // LIKE, ASCII letters match regardless of case.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
          @Override
          public String createQuery() {
            return "DELETE FROM site_cookie WHERE topPrivateDomain LIKE ?";
          }
        };
  }

  /**
   * Inserts every cookie in one transaction. If any row fails, the exception skips
   * setTransactionSuccessful and endTransaction rolls back the rows already inserted. An empty
   * list commits with no change.
   */
  @Override
  public void add(List<SiteCookie> cookies) {
    __db.beginTransaction();
    try {
      // Binds and runs the insert once for each element, in list order.
      __insertionAdapterOfSiteCookie.insert(cookies);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites each cookie's row by id in one transaction, with the same all-or-nothing rule as add.
   */
  @Override
  public void update(List<SiteCookie> cookies) {
    __db.beginTransaction();
    try {
      // The count of changed rows that handleMultiple returns is dropped, so callers cannot tell
      // whether any id matched.
      __updateAdapterOfSiteCookie.handleMultiple(cookies);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes every cookie whose topPrivateDomain matches the pattern. A null argument binds NULL,
   * and LIKE NULL is never true, so nothing is deleted.
   */
  @Override
  public void delete(String topPrivateDomain) {
    // Taken before the transaction begins and given back in finally after it ends, so the shared
    // statement is freed even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      if (topPrivateDomain == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, topPrivateDomain);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Returns each cookie whose topPrivateDomain matches the LIKE pattern as a new SiteCookie. The
   * order is whatever the cursor yields, since the query has no ORDER BY. No match, or a null
   * argument, gives an empty list.
   */
  @Override
  public List<SiteCookie> getAll(String topPrivateDomain) {
    final String _sql = "SELECT * FROM site_cookie WHERE topPrivateDomain LIKE ?";
    // Pooled query with one argument slot; the finally block closes the cursor first and then
    // returns the query to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (topPrivateDomain == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, topPrivateDomain);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once, before the loop; getColumnIndexOrThrow throws
      // if a column is absent rather than reading the wrong one.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTopPrivateDomain = _cursor.getColumnIndexOrThrow("topPrivateDomain");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final int _cursorIndexOfExpiresAt = _cursor.getColumnIndexOrThrow("expiresAt");
      final int _cursorIndexOfDomain = _cursor.getColumnIndexOrThrow("domain");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfSecure = _cursor.getColumnIndexOrThrow("secure");
      final int _cursorIndexOfHttpOnly = _cursor.getColumnIndexOrThrow("httpOnly");
      final int _cursorIndexOfPersistent = _cursor.getColumnIndexOrThrow("persistent");
      final int _cursorIndexOfHostOnly = _cursor.getColumnIndexOrThrow("hostOnly");
      // The row count only presizes the list; the loop still adds one item per row.
      final List<SiteCookie> _result = new ArrayList<SiteCookie>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SiteCookie _item;
        _item = new SiteCookie();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpTopPrivateDomain;
        _tmpTopPrivateDomain = _cursor.getString(_cursorIndexOfTopPrivateDomain);
        _item.setTopPrivateDomain(_tmpTopPrivateDomain);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _item.setValue(_tmpValue);
        final long _tmpExpiresAt;
        _tmpExpiresAt = _cursor.getLong(_cursorIndexOfExpiresAt);
        _item.setExpiresAt(_tmpExpiresAt);
        final String _tmpDomain;
        _tmpDomain = _cursor.getString(_cursorIndexOfDomain);
        _item.setDomain(_tmpDomain);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final boolean _tmpSecure;
        // A stored 0 reads as false and any other integer as true, which mirrors the 1 or 0
        // written by bind.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSecure);
        _tmpSecure = _tmp != 0;
        _item.setSecure(_tmpSecure);
        final boolean _tmpHttpOnly;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHttpOnly);
        _tmpHttpOnly = _tmp_1 != 0;
        _item.setHttpOnly(_tmpHttpOnly);
        final boolean _tmpPersistent;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfPersistent);
        _tmpPersistent = _tmp_2 != 0;
        _item.setPersistent(_tmpPersistent);
        final boolean _tmpHostOnly;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfHostOnly);
        _tmpHostOnly = _tmp_3 != 0;
        _item.setHostOnly(_tmpHostOnly);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row that matches both LIKE patterns, or null when none does. Further matches
   * are ignored, and without ORDER BY the query does not fix which row comes first. A null for
   * either argument matches no row and so gives null.
   */
  @Override
  public SiteCookie get(String topPrivateDomain, String name) {
    final String _sql = "SELECT * FROM site_cookie WHERE topPrivateDomain LIKE ? AND name LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (topPrivateDomain == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, topPrivateDomain);
    }
    if (name == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, name);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTopPrivateDomain = _cursor.getColumnIndexOrThrow("topPrivateDomain");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final int _cursorIndexOfExpiresAt = _cursor.getColumnIndexOrThrow("expiresAt");
      final int _cursorIndexOfDomain = _cursor.getColumnIndexOrThrow("domain");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfSecure = _cursor.getColumnIndexOrThrow("secure");
      final int _cursorIndexOfHttpOnly = _cursor.getColumnIndexOrThrow("httpOnly");
      final int _cursorIndexOfPersistent = _cursor.getColumnIndexOrThrow("persistent");
      final int _cursorIndexOfHostOnly = _cursor.getColumnIndexOrThrow("hostOnly");
      final SiteCookie _result;
      if(_cursor.moveToFirst()) {
        _result = new SiteCookie();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpTopPrivateDomain;
        _tmpTopPrivateDomain = _cursor.getString(_cursorIndexOfTopPrivateDomain);
        _result.setTopPrivateDomain(_tmpTopPrivateDomain);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _result.setValue(_tmpValue);
        final long _tmpExpiresAt;
        _tmpExpiresAt = _cursor.getLong(_cursorIndexOfExpiresAt);
        _result.setExpiresAt(_tmpExpiresAt);
        final String _tmpDomain;
        _tmpDomain = _cursor.getString(_cursorIndexOfDomain);
        _result.setDomain(_tmpDomain);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.setPath(_tmpPath);
        final boolean _tmpSecure;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSecure);
        _tmpSecure = _tmp != 0;
        _result.setSecure(_tmpSecure);
        final boolean _tmpHttpOnly;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHttpOnly);
        _tmpHttpOnly = _tmp_1 != 0;
        _result.setHttpOnly(_tmpHttpOnly);
        final boolean _tmpPersistent;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfPersistent);
        _tmpPersistent = _tmp_2 != 0;
        _result.setPersistent(_tmpPersistent);
        final boolean _tmpHostOnly;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfHostOnly);
        _tmpHostOnly = _tmp_3 != 0;
        _result.setHostOnly(_tmpHostOnly);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
