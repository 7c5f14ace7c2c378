/*
 * Reads and writes the user_board table for LocalDAO.UserBoardDAO, converting UserBoard objects to
 * and from rows. The constructor compiles an insert and a delete on the shared RoomDatabase, and
 * getAll takes a pooled RoomSQLiteQuery on each call. Both writes run in their own transaction,
 * and every filter uses LIKE, so string arguments act as patterns.
 */
package com.norravik.vollago.store;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.norravik.vollago.model.UserBoard;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class UserBoardDAO_Impl implements LocalDAO.UserBoardDAO {

    private final RoomDatabase __db;

    /**
     * Compiled once and reused by each add; it binds one UserBoard's six fields in the column
     * order given in createQuery.
     */
    private final EntityInsertionAdapter __insertionAdapterOfUserBoard;

    private final SharedSQLiteStatement __preparedStmtOfDelete;

    public UserBoardDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUserBoard = new EntityInsertionAdapter<UserBoard>(__db) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, leaving the id for the database to fill; OR
                // ABORT makes a constraint clash throw out of add, and the transaction then rolls
                // back.
                return "INSERT OR ABORT INTO `user_board`(`id`,`siteId`,`boardId`,`name`,`url`,`rule`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserBoard value) {
                stmt.bindLong(1, value.getId());
                // Unset strings are bound as NULL, because bindString does not accept a null
                // value.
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
                if (value.getName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getName());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getUrl());
                }
                if (value.getRule() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getRule());
                }
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // In both conditions % and _ act as wildcards. A null argument matches no row, so
                // boards whose boardId is NULL are never removed through this statement.
                return "DELETE FROM user_board WHERE siteId LIKE ? AND boardId LIKE ?";
            }
        };
    }

    /**
     * Inserts one board in a transaction; if the insert throws, the exception passes up and
     * nothing is kept.
     */
    @Override
    public void add(UserBoard board) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfUserBoard.insert(board);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(String siteId, String boardId) {
        // Released in finally after the transaction ends, so the shared statement is given back
        // even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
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
            __preparedStmtOfDelete.release(_stmt);
        }
    }

    /**
     * Returns boards whose siteId matches the LIKE pattern, leaving out rows with a NULL boardId.
     * No match, or a null siteId, gives an empty list.
     */
    @Override
    public List<UserBoard> getAll(String siteId) {
        final String _sql = "SELECT * FROM user_board WHERE siteId LIKE ? AND boardId NOT NULL";
        // Pooled query with one argument slot; the finally block closes the cursor and then
        // returns the query to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (siteId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, siteId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            // Indexes are resolved by name once, so a missing column throws here before any row is
            // read.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfSiteId = _cursor.getColumnIndexOrThrow("siteId");
            final int _cursorIndexOfBoardId = _cursor.getColumnIndexOrThrow("boardId");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfRule = _cursor.getColumnIndexOrThrow("rule");
            final List<UserBoard> _result = new ArrayList<UserBoard>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final UserBoard _item;
                _item = new UserBoard();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpSiteId;
                _tmpSiteId = _cursor.getString(_cursorIndexOfSiteId);
                _item.setSiteId(_tmpSiteId);
                final String _tmpBoardId;
                _tmpBoardId = _cursor.getString(_cursorIndexOfBoardId);
                _item.setBoardId(_tmpBoardId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                _item.setUrl(_tmpUrl);
                final String _tmpRule;
                _tmpRule = _cursor.getString(_cursorIndexOfRule);
                _item.setRule(_tmpRule);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
