package com.norravik.vollago.store;

import android.arch.b.b.b_2;
import android.arch.b.b.c;
import android.arch.b.b.f;
import android.arch.b.b.i;
import android.arch.b.b.j;
import android.database.Cursor;

import com.norravik.vollago.model.SiteCookie;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-style DAO for the site_cookie table. Every read and delete matches topPrivateDomain with
 * LIKE rather than =, so in SQLite it is case-insensitive for ASCII and '%' or '_' in the argument
 * act as wildcards.
 */
@SuppressWarnings("unchecked")
public class SiteCookieDAO_Impl implements LocalDAO.SiteCookieDAO {

  private final f __db;

  private final c __insertionAdapterOfSiteCookie;

  private final b_2 __updateAdapterOfSiteCookie;

  private final j __preparedStmtOfDelete;

  /**
   * The insert, update and delete statements are built once per DAO and reused for every call.
   */
  public SiteCookieDAO_Impl(f __db) {
    this.__db = __db;
    this.__insertionAdapterOfSiteCookie = new c<SiteCookie>(__db) {
          @Override
          public String createQuery() {
            // nullif turns a bound id of 0 into NULL, so a cookie whose id is still 0 is inserted
            // without that literal id; any other id is written as given.
            return "INSERT OR ABORT INTO `site_cookie`(`id`,`topPrivateDomain`,`name`,`value`,`expiresAt`,`domain`,`path`,`secure`,`httpOnly`,`persistent`,`hostOnly`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
          }

          // Binding indexes 1 to 11 must follow the column list in createQuery exactly. Reordering
          // either side silently writes values into the wrong columns.
          @Override
          public void bind(android.arch.b.a.f stmt, SiteCookie value) {
            stmt.a(1, value.getId());
            if (value.getTopPrivateDomain() == null) {
              stmt.a(2);
            } else {
              stmt.a(2, value.getTopPrivateDomain());
            }
            if (value.getName() == null) {
              stmt.a(3);
            } else {
              stmt.a(3, value.getName());
            }
            if (value.getValue() == null) {
              stmt.a(4);
            } else {
              stmt.a(4, value.getValue());
            }
            stmt.a(5, value.getExpiresAt());
            if (value.getDomain() == null) {
              stmt.a(6);
            } else {
              stmt.a(6, value.getDomain());
            }
            if (value.getPath() == null) {
              stmt.a(7);
            } else {
              stmt.a(7, value.getPath());
            }
            final int _tmp;
            // Booleans are stored as 1 or 0. The readers below treat any non-zero value as true.
            _tmp = value.isSecure() ? 1 : 0;
            stmt.a(8, _tmp);
            final int _tmp_1;
            _tmp_1 = value.isHttpOnly() ? 1 : 0;
            stmt.a(9, _tmp_1);
            final int _tmp_2;
            _tmp_2 = value.isPersistent() ? 1 : 0;
            stmt.a(10, _tmp_2);
            final int _tmp_3;
            _tmp_3 = value.isHostOnly() ? 1 : 0;
            stmt.a(11, _tmp_3);
          }
        };
    this.__updateAdapterOfSiteCookie = new b_2<SiteCookie>(__db) {
          @Override
          public String createQuery() {
            // id is set to itself and matched by the WHERE clause, so a row is found only by its
            // id and never gets a new one.
            return "UPDATE OR ABORT `site_cookie` SET `id` = ?,`topPrivateDomain` = ?,`name` = ?,`value` = ?,`expiresAt` = ?,`domain` = ?,`path` = ?,`secure` = ?,`httpOnly` = ?,`persistent` = ?,`hostOnly` = ? WHERE `id` = ?";
          }

          @Override
          public void bind(android.arch.b.a.f stmt, SiteCookie value) {
            stmt.a(1, value.getId());
            if (value.getTopPrivateDomain() == null) {
              stmt.a(2);
            } else {
              stmt.a(2, value.getTopPrivateDomain());
            }
            if (value.getName() == null) {
              stmt.a(3);
            } else {
              stmt.a(3, value.getName());
            }
            if (value.getValue() == null) {
              stmt.a(4);
            } else {
              stmt.a(4, value.getValue());
            }
            stmt.a(5, value.getExpiresAt());
            if (value.getDomain() == null) {
              stmt.a(6);
            } else {
              stmt.a(6, value.getDomain());
            }
            if (value.getPath() == null) {
              stmt.a(7);
            } else {
              stmt.a(7, value.getPath());
            }
            final int _tmp;
            _tmp = value.isSecure() ? 1 : 0;
            stmt.a(8, _tmp);
            final int _tmp_1;
            _tmp_1 = value.isHttpOnly() ? 1 : 0;
            stmt.a(9, _tmp_1);
            final int _tmp_2;
            _tmp_2 = value.isPersistent() ? 1 : 0;
            stmt.a(10, _tmp_2);
            final int _tmp_3;
            _tmp_3 = value.isHostOnly() ? 1 : 0;
            stmt.a(11, _tmp_3);
            // Placeholder 12 is the WHERE id and takes the same getId() as placeholder 1, which is
            // what keeps the id unchanged.
            stmt.a(12, value.getId());
          }
        };
    this.__preparedStmtOfDelete = new j(__db) {
          @Override
          public String createQuery() {
            // A NULL operand to LIKE yields NULL, so no row matches it and nothing is deleted.
            return "DELETE FROM site_cookie WHERE topPrivateDomain LIKE ?";
          }
        };
  }

  @Override
  public void add(List<SiteCookie> cookies) {
    // The whole list is inserted in one transaction. If any insert aborts,
    // setTransactionSuccessful is skipped and endTransaction rolls back the cookies already
    // inserted.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSiteCookie.insert(cookies);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(List<SiteCookie> cookies) {
    __db.beginTransaction();
    try {
      // A cookie whose id has no row updates nothing and is not reported. An aborting constraint
      // rolls back the whole batch.
      __updateAdapterOfSiteCookie.handleMultiple(cookies);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(String topPrivateDomain) {
    // The shared statement is acquired before the transaction starts. The finally block hands it
    // back even when the delete throws.
    final android.arch.b.a.f _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      if (topPrivateDomain == null) {
        _stmt.a(1);
      } else {
        _stmt.a(1, topPrivateDomain);
      }
      _stmt.a();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // release runs after endTransaction, so the statement is returned only once the transaction
      // is closed.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<SiteCookie> getAll(String topPrivateDomain) {
    final String _sql = "SELECT * FROM site_cookie WHERE topPrivateDomain LIKE ?";
    final i _statement = i.a(_sql, 1);
    if (topPrivateDomain == null) {
      _statement.a(1);
    } else {
      _statement.a(1, topPrivateDomain);
    }
    // The query runs on the caller's thread.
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
      // The list is pre-sized from the row count. An empty match returns an empty list, never
      // null.
      final List<SiteCookie> _result = new ArrayList<SiteCookie>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SiteCookie _item;
        _item = new SiteCookie();
        final int _tmpId;
        // id is read with getInt, so it only round-trips values that fit in an int.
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
      // The cursor is closed in finally, so a missing column from getColumnIndexOrThrow or a
      // mapping error does not leak it.
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public SiteCookie get(String topPrivateDomain, String name) {
    // Both parameters match with LIKE, so several rows can qualify. Without ORDER BY, which one is
    // returned is not fixed.
    final String _sql = "SELECT * FROM site_cookie WHERE topPrivateDomain LIKE ? AND name LIKE ?";
    final i _statement = i.a(_sql, 2);
    if (topPrivateDomain == null) {
      _statement.a(1);
    } else {
      _statement.a(1, topPrivateDomain);
    }
    if (name == null) {
      _statement.a(2);
    } else {
      _statement.a(2, name);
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
      // Only the first matching row is mapped; any further rows are ignored.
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
        // No match returns null rather than throwing.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }
}
