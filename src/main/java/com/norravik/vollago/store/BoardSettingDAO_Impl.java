/*
 * Persists per-board user-defined names in the board_setting table of a Room database, keyed by
 * the pair siteId and boardId. The constructor builds an insert adapter, an update adapter and a
 * shared delete statement once, and the public methods reuse them. add and update bind a
 * BoardSetting's four fields, delete binds the two keys, and getAll and get turn cursor rows back
 * into BoardSetting objects. Each write runs as begin, execute, mark successful, end, so an
 * exception thrown before the mark leaves the transaction unmarked and its change rolled back.
 */
package com.norravik.vollago.store;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.norravik.vollago.model.BoardSetting;

import java.util.ArrayList;
import java.util.List;

public class BoardSettingDAO_Impl implements LocalDAO.BoardSettingDAO {
    private final RoomDatabase __db;
    /**
     * Binds a BoardSetting to the INSERT statement built in the constructor; used only by add.
     */
    private final EntityInsertionAdapter __insertionAdapterOfBoardSetting;
    /**
     * Binds a BoardSetting to the UPDATE statement built in the constructor; used only by update.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfBoardSetting;
    /**
     * One compiled DELETE statement shared across calls; delete must acquire it and give it back
     * with release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    public BoardSettingDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBoardSetting = new EntityInsertionAdapter<BoardSetting>(__db) {
            @Override
            public String createQuery() {
                // nullif turns a bound id of 0 into NULL, so an entity that has not been saved yet
                // is not stored under key 0 and the database supplies the key instead. OR ABORT
                // makes a constraint conflict throw, which skips setTransactionSuccessful in add.
                return "INSERT OR ABORT INTO `board_setting`(`id`,`siteId`,`boardId`,`userDefineName`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BoardSetting value) {
                // Android's bindString rejects a null value, so each nullable string below is
                // bound with bindNull instead when it is null.
                stmt.bindLong(1, value.getId());
                if (value.getSiteId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getSiteId());
                }
                if (value.getBoardId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getBoardId());
                }
                if (value.getUserDefineName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUserDefineName());
                }
            }
        };
        this.__updateAdapterOfBoardSetting = new EntityDeletionOrUpdateAdapter<BoardSetting>(__db) {
            @Override
            public String createQuery() {
                // The id is bound both as the new value and in the WHERE clause, both from getId,
                // so an update never moves a row to a new key; if no row has that id, nothing
                // changes.
                return "UPDATE OR ABORT `board_setting` SET `id` = ?,`siteId` = ?,`boardId` = ?,`userDefineName` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BoardSetting value) {
                stmt.bindLong(1, value.getId());
                if (value.getSiteId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getSiteId());
                }
                if (value.getBoardId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getBoardId());
                }
                if (value.getUserDefineName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUserDefineName());
                }
                // Parameter 5 is the WHERE key and must equal parameter 1.
                stmt.bindLong(5, value.getId());
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // LIKE treats % and _ in a bound value as wildcards and ignores ASCII case in
                // SQLite, so a key such as "ab_c" also matches "abXc".
                return "DELETE FROM board_setting WHERE siteId LIKE ? AND boardId LIKE ?";
            }
        };
    }

    @Override
    public void add(BoardSetting setting) {
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfBoardSetting.insert(setting);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void update(BoardSetting setting) {
        this.__db.beginTransaction();
        try {
            // handle returns the number of rows updated, which this method drops, so updating a
            // missing id passes without any sign.
            this.__updateAdapterOfBoardSetting.handle(setting);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void delete(String site_id, String board_id) {
        // The statement is taken before the transaction starts and given back in the finally
        // block, so it can be reused even when the delete throws.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDelete.acquire();
        this.__db.beginTransaction();
        try {
            // A null key binds NULL, and "LIKE NULL" evaluates to NULL, so that call deletes no
            // rows.
            if (site_id == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, site_id);
            }
            if (board_id == null) {
                _stmt.bindNull(2);
            } else {
                _stmt.bindString(2, board_id);
            }
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDelete.release(_stmt);
        }
    }

    @Override
    public List<BoardSetting> getAll(String siteId) {
        // The query object comes from a shared pool with one parameter slot and must go back
        // through release, which the finally block does.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM board_setting WHERE siteId LIKE ?", 1);
        if (siteId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, siteId);
        }
        Cursor _cursor = this.__db.query(_statement);
        try {
            // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow
            // throws if the table lacks a column.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfSiteId = _cursor.getColumnIndexOrThrow("siteId");
            int _cursorIndexOfBoardId = _cursor.getColumnIndexOrThrow("boardId");
            int _cursorIndexOfUserDefineName = _cursor.getColumnIndexOrThrow("userDefineName");
            // getCount sizes the list up front; no matching rows gives an empty list, never null.
            List<BoardSetting> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                BoardSetting _item = new BoardSetting(_cursor.getString(_cursorIndexOfSiteId), _cursor.getString(_cursorIndexOfBoardId), _cursor.getString(_cursorIndexOfUserDefineName));
                // The constructor takes only the three strings, so the key is set afterwards from
                // the id column.
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public BoardSetting get(String site_id, String board_id) {
        BoardSetting _result;
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM board_setting WHERE siteId LIKE ? AND boardId LIKE ?", 2);
        if (site_id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, site_id);
        }
        if (board_id == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, board_id);
        }
        Cursor _cursor = this.__db.query(_statement);
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfSiteId = _cursor.getColumnIndexOrThrow("siteId");
            int _cursorIndexOfBoardId = _cursor.getColumnIndexOrThrow("boardId");
            int _cursorIndexOfUserDefineName = _cursor.getColumnIndexOrThrow("userDefineName");
            // Only the first matching row is read; with several LIKE matches the others are
            // ignored, and with none the result is null.
            if (_cursor.moveToFirst()) {
                _result = new BoardSetting(_cursor.getString(_cursorIndexOfSiteId), _cursor.getString(_cursorIndexOfBoardId), _cursor.getString(_cursorIndexOfUserDefineName));
                _result.setId(_cursor.getInt(_cursorIndexOfId));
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
