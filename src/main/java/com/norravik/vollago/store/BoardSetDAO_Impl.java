/*
 * Reads and writes rows of the board_set table, each with an id, an integer userCustom flag, a
 * selector, a siteId and a boardId. Rows are grouped two ways: by selector, and, for rows whose
 * userCustom is 1, by siteId and boardId; the deletes and selects follow those groupings. Writes
 * run in transactions that commit only if the statement completes. The four select methods map
 * rows to BoardSet in the same way. Filters use LIKE, so a NULL argument matches no row.
 */
package com.norravik.vollago.store;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.norravik.vollago.model.BoardSet;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class BoardSetDAO_Impl implements LocalDAO.BoardSetDAO {
    private final RoomDatabase __db;

    /**
     * Inserts BoardSet rows. nullif stores an id of 0 as NULL, and OR ABORT turns a constraint
     * conflict into an exception.
     */
    private final EntityInsertionAdapter __insertionAdapterOfBoardSet;

    private final SharedSQLiteStatement __preparedStmtOfDelete;

    private final SharedSQLiteStatement __preparedStmtOfDeleteUserCustom;

    public BoardSetDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBoardSet = new EntityInsertionAdapter<BoardSet>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `board_set`(`id`,`userCustom`,`selector`,`siteId`,`boardId`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BoardSet value) {
                // userCustom is bound as a number, and the queries compare it with LIKE 1, so only
                // a stored 1 counts as a user-custom row; 0, 2 or any other value does not.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getUserCustom());
                if (value.getSelector() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getSelector());
                }
                if (value.getSiteId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSiteId());
                }
                if (value.getBoardId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getBoardId());
                }
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Deletes every row with this selector whatever its userCustom value, user-custom
                // rows included.
                return "DELETE FROM board_set WHERE selector LIKE ?";
            }
        };
        this.__preparedStmtOfDeleteUserCustom = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Deletes only the user-custom rows of the board; rows with another userCustom
                // value under the same site and board remain.
                return "DELETE FROM board_set WHERE siteId LIKE ? AND boardId LIKE ? AND userCustom LIKE 1";
            }
        };
    }

    @Override
    public void add(List<BoardSet> boardSets) {
        // The whole list is inserted in one transaction, so if any row aborts, rows inserted
        // earlier in the same call are rolled back too. An empty list commits with no change.
        __db.beginTransaction();
        try {
            __insertionAdapterOfBoardSet.insert(boardSets);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(String selector) {
        SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        __db.beginTransaction();
        try {
            // A null selector binds NULL and deletes nothing, since NULL LIKE anything is never
            // true.
            if (selector == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, selector);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Returned after endTransaction, in finally, so the shared statement is freed even
            // when the delete throws.
            __preparedStmtOfDelete.release(_stmt);
        }
    }

    @Override
    public void deleteUserCustom(String siteId, String boardId) {
        SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUserCustom.acquire();
        __db.beginTransaction();
        try {
            if (siteId == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, siteId);
            }
            if (boardId == null) {
                _stmt.bindNull(2);
            } else {
                _stmt.bindString(2, boardId);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteUserCustom.release(_stmt);
        }
    }

    @Override
    public List<BoardSet> getAll() {
        final String _sql = "SELECT * FROM board_set";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
            // throws if the result lacks any of these columns.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfUserCustom = _cursor.getColumnIndexOrThrow("userCustom");
            final int _cursorIndexOfSelector = _cursor.getColumnIndexOrThrow("selector");
            final int _cursorIndexOfSiteId = _cursor.getColumnIndexOrThrow("siteId");
            final int _cursorIndexOfBoardId = _cursor.getColumnIndexOrThrow("boardId");
            // An empty table yields an empty list, not null.
            final List<BoardSet> _result = new ArrayList<BoardSet>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BoardSet _item;
                final int _tmpUserCustom;
                _tmpUserCustom = _cursor.getInt(_cursorIndexOfUserCustom);
                final String _tmpSelector;
                _tmpSelector = _cursor.getString(_cursorIndexOfSelector);
                final String _tmpSiteId;
                _tmpSiteId = _cursor.getString(_cursorIndexOfSiteId);
                final String _tmpBoardId;
                _tmpBoardId = _cursor.getString(_cursorIndexOfBoardId);
                // BoardSet is built from four columns, and the id is set afterwards with setId,
                // read from the cursor as an int.
                _item = new BoardSet(_tmpUserCustom, _tmpSelector, _tmpSiteId, _tmpBoardId);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<BoardSet> getAll(String selector, int userCustom) {
        // boardId NOT NULL drops rows with no board, so rows keyed only by site never appear here
        // even when selector and userCustom match.
        final String _sql = "SELECT * FROM board_set WHERE selector LIKE ? AND userCustom LIKE ? AND boardId NOT NULL";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (selector == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, selector);
        }
        _argIndex = 2;
        // userCustom is compared through LIKE in its text form, so 0 matches a stored 0 and 1
        // matches a stored 1.
        _statement.bindLong(_argIndex, userCustom);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfUserCustom = _cursor.getColumnIndexOrThrow("userCustom");
            final int _cursorIndexOfSelector = _cursor.getColumnIndexOrThrow("selector");
            final int _cursorIndexOfSiteId = _cursor.getColumnIndexOrThrow("siteId");
            final int _cursorIndexOfBoardId = _cursor.getColumnIndexOrThrow("boardId");
            final List<BoardSet> _result = new ArrayList<BoardSet>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BoardSet _item;
                final int _tmpUserCustom;
                _tmpUserCustom = _cursor.getInt(_cursorIndexOfUserCustom);
                final String _tmpSelector;
                _tmpSelector = _cursor.getString(_cursorIndexOfSelector);
                final String _tmpSiteId;
                _tmpSiteId = _cursor.getString(_cursorIndexOfSiteId);
                final String _tmpBoardId;
                _tmpBoardId = _cursor.getString(_cursorIndexOfBoardId);
                _item = new BoardSet(_tmpUserCustom, _tmpSelector, _tmpSiteId, _tmpBoardId);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<BoardSet> getAll(String siteId, String boardId) {
        // Uses the same filter as deleteUserCustom, so it returns exactly the rows that call would
        // remove.
        final String _sql = "SELECT * FROM board_set WHERE siteId LIKE ? AND boardId LIKE ? AND userCustom LIKE 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (siteId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, siteId);
        }
        _argIndex = 2;
        if (boardId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, boardId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfUserCustom = _cursor.getColumnIndexOrThrow("userCustom");
            final int _cursorIndexOfSelector = _cursor.getColumnIndexOrThrow("selector");
            final int _cursorIndexOfSiteId = _cursor.getColumnIndexOrThrow("siteId");
            final int _cursorIndexOfBoardId = _cursor.getColumnIndexOrThrow("boardId");
            final List<BoardSet> _result = new ArrayList<BoardSet>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BoardSet _item;
                final int _tmpUserCustom;
                _tmpUserCustom = _cursor.getInt(_cursorIndexOfUserCustom);
                final String _tmpSelector;
                _tmpSelector = _cursor.getString(_cursorIndexOfSelector);
                final String _tmpSiteId;
                _tmpSiteId = _cursor.getString(_cursorIndexOfSiteId);
                final String _tmpBoardId;
                _tmpBoardId = _cursor.getString(_cursorIndexOfBoardId);
                _item = new BoardSet(_tmpUserCustom, _tmpSelector, _tmpSiteId, _tmpBoardId);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<BoardSet> getAllUserCustom() {
        // Returns user-custom rows for every site and board, with no ORDER BY, so their order is
        // not fixed.
        final String _sql = "SELECT * FROM board_set WHERE userCustom LIKE 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfUserCustom = _cursor.getColumnIndexOrThrow("userCustom");
            final int _cursorIndexOfSelector = _cursor.getColumnIndexOrThrow("selector");
            final int _cursorIndexOfSiteId = _cursor.getColumnIndexOrThrow("siteId");
            final int _cursorIndexOfBoardId = _cursor.getColumnIndexOrThrow("boardId");
            final List<BoardSet> _result = new ArrayList<BoardSet>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BoardSet _item;
                final int _tmpUserCustom;
                _tmpUserCustom = _cursor.getInt(_cursorIndexOfUserCustom);
                final String _tmpSelector;
                _tmpSelector = _cursor.getString(_cursorIndexOfSelector);
                final String _tmpSiteId;
                _tmpSiteId = _cursor.getString(_cursorIndexOfSiteId);
                final String _tmpBoardId;
                _tmpBoardId = _cursor.getString(_cursorIndexOfBoardId);
                _item = new BoardSet(_tmpUserCustom, _tmpSelector, _tmpSiteId, _tmpBoardId);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
