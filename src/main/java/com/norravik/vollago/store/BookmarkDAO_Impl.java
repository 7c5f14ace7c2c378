/*
 * Stores bookmarks in the bookmark table of a Room database: add inserts a row, delete removes one
 * by id, and truncate empties the table. getAll lists every row with the highest id first, and get
 * looks one up by url. The constructor builds the insert and delete adapters and the shared
 * truncate statement once, and every write runs in a begin, execute, mark successful, end
 * transaction, so an exception before the mark rolls the change back.
 */
package com.norravik.vollago.store;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.norravik.vollago.model.Bookmark;

import java.util.ArrayList;
import java.util.List;

public class BookmarkDAO_Impl implements LocalDAO.BookmarkDAO {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfBookmark;
    /**
     * Deletes by the id column alone; the other fields of the passed Bookmark play no part.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBookmark;
    /**
     * One compiled DELETE statement without a WHERE clause, taken and given back by truncate.
     */
    private final SharedSQLiteStatement __preparedStmtOfTruncate;

    public BookmarkDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBookmark = new EntityInsertionAdapter<Bookmark>(__db) {
            @Override
            public String createQuery() {
                // nullif maps an id of 0 to NULL, so a new Bookmark is not stored under key 0 and
                // the database supplies the key. OR ABORT turns a constraint conflict into an
                // exception, which leaves add's transaction unmarked.
                return "INSERT OR ABORT INTO `bookmark`(`id`,`postId`,`siteId`,`boardId`,`siteName`,`boardName`,`url`,`title`,`date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Bookmark value) {
                // The nine values follow the column order in the INSERT; every nullable string is
                // bound with bindNull when null, because Android's bindString rejects a null
                // value.
                stmt.bindLong(1, value.getId());
                if (value.getPostId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPostId());
                }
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
                if (value.getSiteName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getSiteName());
                }
                if (value.getBoardName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getBoardName());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getUrl());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getTitle());
                }
                // date is a primitive long, so it is always bound and needs no null check.
                stmt.bindLong(9, value.getDate());
            }
        };
        this.__deletionAdapterOfBookmark = new EntityDeletionOrUpdateAdapter<Bookmark>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `bookmark` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Bookmark value) {
                // Only the id is bound; if no row has that id, the delete removes nothing and
                // handle's count is dropped.
                stmt.bindLong(1, value.getId());
            }
        };
        this.__preparedStmtOfTruncate = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM bookmark";
            }
        };
    }

    @Override
    public void add(Bookmark bookmark) {
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfBookmark.insert(bookmark);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void delete(Bookmark bookmark) {
        this.__db.beginTransaction();
        try {
            // handle runs the DELETE bound from this bookmark's id.
            this.__deletionAdapterOfBookmark.handle(bookmark);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void truncate() {
        // The statement is acquired before the transaction and released in the finally block, so a
        // failed truncate still gives it back for reuse.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfTruncate.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfTruncate.release(_stmt);
        }
    }

    @Override
    public List<Bookmark> getAll() {
        // Zero parameters are reserved; ordering by id DESC puts the row with the highest id
        // first.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bookmark ORDER BY id DESC", 0);
        Cursor _cursor = this.__db.query(_statement);
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfPostId = _cursor.getColumnIndexOrThrow("postId");
            int _cursorIndexOfSiteId = _cursor.getColumnIndexOrThrow("siteId");
            int _cursorIndexOfBoardId = _cursor.getColumnIndexOrThrow("boardId");
            int _cursorIndexOfSiteName = _cursor.getColumnIndexOrThrow("siteName");
            int _cursorIndexOfBoardName = _cursor.getColumnIndexOrThrow("boardName");
            int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            // Sized from getCount; an empty table yields an empty list, never null.
            List<Bookmark> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The constructor takes the seven strings; id and date come from their own columns
                // through the setters that follow, so a stored row keeps its saved date.
                Bookmark _item = new Bookmark(_cursor.getString(_cursorIndexOfPostId), _cursor.getString(_cursorIndexOfSiteId), _cursor.getString(_cursorIndexOfBoardId), _cursor.getString(_cursorIndexOfSiteName), _cursor.getString(_cursorIndexOfBoardName), _cursor.getString(_cursorIndexOfUrl), _cursor.getString(_cursorIndexOfTitle));
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setDate(_cursor.getLong(_cursorIndexOfDate));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Bookmark get(String url) {
        Bookmark _result;
        // LIKE makes the match ignore ASCII case, and a % or _ in url acts as a wildcard; a null
        // url binds NULL and matches no row.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bookmark WHERE url LIKE ?", 1);
        if (url == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, url);
        }
        Cursor _cursor = this.__db.query(_statement);
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfPostId = _cursor.getColumnIndexOrThrow("postId");
            int _cursorIndexOfSiteId = _cursor.getColumnIndexOrThrow("siteId");
            int _cursorIndexOfBoardId = _cursor.getColumnIndexOrThrow("boardId");
            int _cursorIndexOfSiteName = _cursor.getColumnIndexOrThrow("siteName");
            int _cursorIndexOfBoardName = _cursor.getColumnIndexOrThrow("boardName");
            int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            // Only the first matching row becomes the result; no match returns null.
            if (_cursor.moveToFirst()) {
                _result = new Bookmark(_cursor.getString(_cursorIndexOfPostId), _cursor.getString(_cursorIndexOfSiteId), _cursor.getString(_cursorIndexOfBoardId), _cursor.getString(_cursorIndexOfSiteName), _cursor.getString(_cursorIndexOfBoardName), _cursor.getString(_cursorIndexOfUrl), _cursor.getString(_cursorIndexOfTitle));
                _result.setId(_cursor.getInt(_cursorIndexOfId));
                _result.setDate(_cursor.getLong(_cursorIndexOfDate));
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
