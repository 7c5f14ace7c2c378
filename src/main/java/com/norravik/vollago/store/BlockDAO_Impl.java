/*
 * Reads and writes rows of the block table, each holding a siteId, an optional boardId, a word and
 * an integer type. Rows with a NULL boardId apply to a whole site and rows with a boardId apply to
 * one board; the delete and select methods split along that line. Every write runs in its own
 * transaction, which commits only when the statement finishes without throwing. The shared delete
 * statements are taken from their pools before that transaction and returned after it. All filters
 * use LIKE, so a NULL argument matches no row and matching follows SQLite's LIKE rules rather than
 * plain equality.
 */
package com.norravik.vollago.store;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.norravik.vollago.model.Block;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class BlockDAO_Impl implements LocalDAO.BlockDAO {
    private final RoomDatabase __db;

    /**
     * Inserts one Block. nullif turns an id of 0 into NULL, so a literal 0 is never stored as the
     * id, and OR ABORT makes a constraint conflict throw instead of replacing the row.
     */
    private final EntityInsertionAdapter __insertionAdapterOfBlock;

    /**
     * Each SharedSQLiteStatement hands out a reusable compiled statement. Every acquire below is
     * matched by a release in a finally block, so the statement goes back even when the delete
     * throws.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteSiteAll;

    private final SharedSQLiteStatement __preparedStmtOfDeleteBoardAll;

    private final SharedSQLiteStatement __preparedStmtOfDeleteSite;

    private final SharedSQLiteStatement __preparedStmtOfDeleteBoard;

    public BlockDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBlock = new EntityInsertionAdapter<Block>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `block`(`id`,`siteId`,`boardId`,`word`,`type`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Block value) {
                stmt.bindLong(1, value.getId());
                // The three text columns bind NULL explicitly when their getter returns null,
                // instead of passing null to bindString.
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
                if (value.getWord() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getWord());
                }
                // type is bound as an integer, and the LIKE filters below compare its text form,
                // so a type of 0 matches only rows stored with 0.
                stmt.bindLong(5, value.getType());
            }
        };
        this.__preparedStmtOfDeleteSiteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // boardId IS NULL limits this delete to site-wide rows and leaves every
                // board-specific row of the site in place.
                return "DELETE FROM block WHERE siteId LIKE ? AND boardId IS NULL AND type LIKE ?";
            }
        };
        this.__preparedStmtOfDeleteBoardAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes only the rows of one board. A site-wide row's NULL boardId never
                // satisfies LIKE, so this query never deletes site-wide rows.
                return "DELETE FROM block WHERE siteId LIKE ? AND boardId LIKE ? AND type LIKE ?";
            }
        };
        this.__preparedStmtOfDeleteSite = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Every site-wide row with this siteId, word and type is removed, including
                // duplicates.
                return "DELETE FROM block WHERE siteId LIKE ? AND boardId IS NULL AND word LIKE ? AND type LIKE ?";
            }
        };
        this.__preparedStmtOfDeleteBoard = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM block WHERE siteId LIKE ? AND boardId LIKE ? AND word LIKE ? AND type LIKE ?";
            }
        };
    }

    @Override
    public void add(Block block) {
        // If the insert fails, setTransactionSuccessful is skipped, endTransaction rolls back, and
        // the exception reaches the caller.
        __db.beginTransaction();
        try {
            __insertionAdapterOfBlock.insert(block);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteSiteAll(String siteId, int type) {
        SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSiteAll.acquire();
        __db.beginTransaction();
        try {
            // A null siteId binds NULL, and NULL LIKE anything is never true, so the delete then
            // removes no rows.
            if (siteId == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, siteId);
            }
            _stmt.bindLong(2, type);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released after endTransaction, so the statement returns to its pool whether the
            // delete succeeded or threw.
            __preparedStmtOfDeleteSiteAll.release(_stmt);
        }
    }

    @Override
    public void deleteBoardAll(String siteId, String boardId, int type) {
        SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBoardAll.acquire();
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
            _stmt.bindLong(3, type);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteBoardAll.release(_stmt);
        }
    }

    @Override
    public void deleteSite(String siteId, String word, int type) {
        SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSite.acquire();
        __db.beginTransaction();
        try {
            if (siteId == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, siteId);
            }
            if (word == null) {
                _stmt.bindNull(2);
            } else {
                _stmt.bindString(2, word);
            }
            _stmt.bindLong(3, type);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteSite.release(_stmt);
        }
    }

    @Override
    public void deleteBoard(String siteId, String boardId, String word, int type) {
        // All four filters must match. A % or _ in the bound word acts as a wildcard, so a word of
        // a% also removes abc.
        SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBoard.acquire();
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
            if (word == null) {
                _stmt.bindNull(3);
            } else {
                _stmt.bindString(3, word);
            }
            _stmt.bindLong(4, type);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteBoard.release(_stmt);
        }
    }

    @Override
    public List<String> getAll(String siteId, int type) {
        // Has no boardId filter and no ORDER BY, so it returns the site's site-wide and
        // board-specific words together, duplicates kept, in whatever order SQLite scans them.
        final String _sql = "SELECT word FROM block WHERE siteId LIKE ? AND type LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (siteId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, siteId);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, type);
        final Cursor _cursor = __db.query(_statement);
        try {
            // getCount sizes the list up front. An empty result gives an empty list, never null.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                // Column 0 is word, the only selected column. A NULL word becomes a null element.
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released in finally, so both happen even if
            // reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<String> getSiteAll(String siteId, int type) {
        // ORDER BY id DESC puts the largest id first; ids 3, 7 and 5 come back as 7, 5, 3.
        final String _sql = "SELECT word FROM block WHERE siteId LIKE ? AND boardId IS NULL AND type LIKE ? ORDER BY id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (siteId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, siteId);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, type);
        final Cursor _cursor = __db.query(_statement);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<String> getBoardAll(String siteId, String boardId, int type) {
        // Uses the same ordering as getSiteAll but keeps only rows whose boardId matches, which
        // leaves out site-wide rows with a NULL boardId.
        final String _sql = "SELECT word FROM block WHERE siteId LIKE ? AND boardId LIKE ? AND type LIKE ? ORDER BY id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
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
        _argIndex = 3;
        _statement.bindLong(_argIndex, type);
        final Cursor _cursor = __db.query(_statement);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
