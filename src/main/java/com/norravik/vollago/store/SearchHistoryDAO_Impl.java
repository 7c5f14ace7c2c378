/*
 * Maps SearchHistory entries to and from the search_history table for SearchHistoryStore, using
 * three adapters built once in the constructor: insert, delete by id, and update by id. Each write
 * runs in its own transaction, so a failure rolls back the whole call. The favorite flag is stored
 * as the integer 1 or 0 and read back as true for any nonzero value. getAll filters by LIKE
 * patterns on site and board and rebuilds each entry through its three-argument constructor before
 * setting id and favorite.
 */
package com.norravik.vollago.store;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.norravik.vollago.model.SearchHistory;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDAO_Impl implements LocalDAO.SearchHistoryDAO {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfSearchHistory;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSearchHistory;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfSearchHistory;

    public SearchHistoryDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSearchHistory = new EntityInsertionAdapter<SearchHistory>(__db) {
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so the database fills in the key for a new
                // entry; OR ABORT makes a constraint conflict throw.
                return "INSERT OR ABORT INTO `search_history`(`id`,`favorite`,`siteId`,`boardId`,`query`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, SearchHistory value) {
                // Positions 1 to 5 follow the column list in createQuery; strings are null-checked
                // because SQL NULL has to be bound with bindNull.
                stmt.bindLong(1, value.getId());
                final int _tmp;
                // The boolean is stored as 1 for true and 0 for false.
                _tmp = value.isFavorite() ? 1 : 0;
                stmt.bindLong(2, _tmp);
                if (value.getSiteId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getSiteId());
                }
                if (value.getBoardId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getBoardId());
                }
                if (value.getQuery() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getQuery());
                }
            }
        };
        this.__deletionAdapterOfSearchHistory = new EntityDeletionOrUpdateAdapter<SearchHistory>(__db) {
            public String createQuery() {
                return "DELETE FROM `search_history` WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, SearchHistory value) {
                // Only the id is bound; an entry with no matching row deletes nothing.
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfSearchHistory = new EntityDeletionOrUpdateAdapter<SearchHistory>(__db) {
            public String createQuery() {
                // Every column is rewritten from the object, so an update replaces the whole row
                // rather than one field. If no row has that id, nothing changes and no error is
                // raised.
                return "UPDATE OR ABORT `search_history` SET `id` = ?,`favorite` = ?,`siteId` = ?,`boardId` = ?,`query` = ? WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, SearchHistory value) {
                // The id goes in both as the new value here and as the WHERE key at position 6, so
                // the row keeps the id it already had.
                stmt.bindLong(1, value.getId());
                final int _tmp;
                _tmp = value.isFavorite() ? 1 : 0;
                stmt.bindLong(2, _tmp);
                if (value.getSiteId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getSiteId());
                }
                if (value.getBoardId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getBoardId());
                }
                if (value.getQuery() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getQuery());
                }
                stmt.bindLong(6, value.getId());
            }
        };
    }

    @Override
    public void add(SearchHistory searchHistory) {
        __db.beginTransaction();
        try {
            // Wrapped in a transaction so a throwing insert is rolled back before the exception
            // leaves this method.
            __insertionAdapterOfSearchHistory.insert(searchHistory);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(SearchHistory... searchHistories) {
        __db.beginTransaction();
        try {
            // handleMultiple takes the varargs array directly; a call with no arguments deletes
            // nothing but still opens and commits a transaction.
            __deletionAdapterOfSearchHistory.handleMultiple(searchHistories);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(SearchHistory searchHistory) {
        __db.beginTransaction();
        try {
            // handle updates the one matching row and returns a count that is discarded here.
            __updateAdapterOfSearchHistory.handle(searchHistory);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<SearchHistory> getAll(String siteId, String boardId) {
        // Same LIKE rules as elsewhere: % and _ are wildcards, ASCII case is ignored, and a null
        // argument matches no row. For instance, siteId "s1" and boardId "%" return every search
        // made on any board of site s1. There is no ORDER BY, so the order is not fixed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM search_history WHERE siteID LIKE ? AND boardId LIKE ?", 2);
        if (siteId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, siteId);
        }
        if (boardId == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, boardId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
            final int _cursorIndexOfSiteId = _cursor.getColumnIndexOrThrow("siteId");
            final int _cursorIndexOfBoardId = _cursor.getColumnIndexOrThrow("boardId");
            final int _cursorIndexOfQuery = _cursor.getColumnIndexOrThrow("query");
            final List<SearchHistory> _result = new ArrayList<SearchHistory>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final SearchHistory _item;
                final String _tmpSiteId;
                _tmpSiteId = _cursor.getString(_cursorIndexOfSiteId);
                final String _tmpBoardId;
                _tmpBoardId = _cursor.getString(_cursorIndexOfBoardId);
                final String _tmpQuery;
                _tmpQuery = _cursor.getString(_cursorIndexOfQuery);
                // siteId, boardId and query go through the constructor used here; id and favorite
                // are set afterwards because that constructor takes only those three.
                _item = new SearchHistory(_tmpSiteId,_tmpBoardId,_tmpQuery);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final boolean _tmpFavorite;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFavorite);
                // Any nonzero stored value reads as true, so 1 gives true and 0 gives false.
                _tmpFavorite = _tmp != 0;
                _item.setFavorite(_tmpFavorite);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
