/*
 * Maps SavePost objects to and from rows of the save_post table through Room's runtime classes,
 * and implements LocalDAO.SavePostDAO, which SavePostStore reaches through LocalDB. Writes go
 * through two adapters that the constructor builds once and every later call reuses: an insertion
 * adapter that binds all six columns, and a deletion adapter that binds only the id. Each read
 * acquires a RoomSQLiteQuery, binds any filter strings, then walks a Cursor and copies each column
 * into a new object. The string filters use SQL LIKE, so callers pass patterns rather than exact
 * values.
 */
package com.norravik.vollago.store;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.norravik.vollago.model.SavePost;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the save_post table. Every write runs in its own transaction. Every query closes its
 * cursor and then releases its statement, both inside a finally block.
 */
public class SavePostDAO_Impl implements LocalDAO.SavePostDAO {
    /**
     * Database that every adapter and query runs against; add and delete open and close their
     * transactions on it.
     */
    private final RoomDatabase __db;

    /**
     * Holds the INSERT text and the binding for SavePost; add hands it whole lists.
     */
    private final EntityInsertionAdapter __insertionAdapterOfSavePost;

    /**
     * Deletes by primary key only; the other fields of the passed SavePost play no part.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSavePost;

    public SavePostDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSavePost = new EntityInsertionAdapter<SavePost>(__db) {
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so a new SavePost with id 0 is inserted with
                // a NULL id and the database fills in the key, while any nonzero id is written as
                // given; OR ABORT makes a constraint conflict throw and undo that statement.
                return "INSERT OR ABORT INTO `save_post`(`id`,`siteId`,`boardId`,`url`,`postItem`,`postDetail`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            // Placeholder positions 1 to 6 follow the column list in createQuery, so reordering
            // one means reordering the other. Each string field is checked first because SQL NULL
            // has to be bound with bindNull, and Android's bindString rejects a null value.
            public void bind(SupportSQLiteStatement stmt, SavePost value) {
                // The id is a primitive, so it is always bound; the query itself turns 0 into
                // NULL.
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
                if (value.getUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUrl());
                }
                if (value.getPostItem() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPostItem());
                }
                if (value.getPostDetail() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPostDetail());
                }
            }
        };
        this.__deletionAdapterOfSavePost = new EntityDeletionOrUpdateAdapter<SavePost>(__db) {
            public String createQuery() {
                return "DELETE FROM `save_post` WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, SavePost value) {
                // Only the id is bound, so a SavePost whose id matches no row deletes nothing and
                // raises no error.
                stmt.bindLong(1, value.getId());
            }
        };
    }

    @Override
    public void add(List<SavePost> savePosts) {
        __db.beginTransaction();
        try {
            // insert walks the list inside the open transaction. If any row throws,
            // setTransactionSuccessful is skipped, and endTransaction rolls back every row this
            // call already inserted, so the list is stored all or nothing.
            __insertionAdapterOfSavePost.insert(savePosts);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(List<SavePost> savePosts) {
        __db.beginTransaction();
        try {
            // handleMultiple deletes each post by id and returns the number of rows removed, which
            // this method drops; ids with no row are skipped silently.
            __deletionAdapterOfSavePost.handleMultiple(savePosts);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<SavePost.Category> getCategory() {
        // DISTINCT yields one row per siteId and boardId pair, however many posts share it. ORDER
        // BY siteId keeps all pairs of one site next to each other, and SavePostStore.getCategory
        // relies on that to reuse the last site it looked up. The order of boards within a site is
        // not fixed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT DISTINCT siteId, boardId FROM save_post ORDER BY siteId", 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfSiteId = _cursor.getColumnIndexOrThrow("siteId");
            final int _cursorIndexOfBoardId = _cursor.getColumnIndexOrThrow("boardId");
            // getCount sizes the list to the row count; an empty table gives an empty list, never
            // null.
            final List<SavePost.Category> _result = new ArrayList<SavePost.Category>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final SavePost.Category _item;
                _item = new SavePost.Category();
                final String _tmpSiteId;
                _tmpSiteId = _cursor.getString(_cursorIndexOfSiteId);
                _item.setSiteId(_tmpSiteId);
                final String _tmpBoardId;
                _tmpBoardId = _cursor.getString(_cursorIndexOfBoardId);
                _item.setBoardId(_tmpBoardId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<SavePost> getAll() {
        // No filter, so every saved post is returned, in whatever order SQLite yields them.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM save_post", 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks a column,
            // so a schema mismatch fails before any row is read.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfSiteId = _cursor.getColumnIndexOrThrow("siteId");
            final int _cursorIndexOfBoardId = _cursor.getColumnIndexOrThrow("boardId");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfPostItem = _cursor.getColumnIndexOrThrow("postItem");
            final int _cursorIndexOfPostDetail = _cursor.getColumnIndexOrThrow("postDetail");
            final List<SavePost> _result = new ArrayList<SavePost>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final SavePost _item;
                _item = new SavePost();
                final int _tmpId;
                // The id is read with getInt, so it is held as an int.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpSiteId;
                _tmpSiteId = _cursor.getString(_cursorIndexOfSiteId);
                _item.setSiteId(_tmpSiteId);
                final String _tmpBoardId;
                _tmpBoardId = _cursor.getString(_cursorIndexOfBoardId);
                _item.setBoardId(_tmpBoardId);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                _item.setUrl(_tmpUrl);
                final String _tmpPostItem;
                _tmpPostItem = _cursor.getString(_cursorIndexOfPostItem);
                _item.setPostItem(_tmpPostItem);
                final String _tmpPostDetail;
                _tmpPostDetail = _cursor.getString(_cursorIndexOfPostDetail);
                _item.setPostDetail(_tmpPostDetail);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<SavePost> getAllReverse(String siteId, String boardId) {
        // Both parameters are LIKE patterns: % matches any run of characters, _ matches a single
        // one, and ASCII letters match regardless of case. For example, siteId "%" and boardId
        // "b1" return every post on board b1 (or "B1") of any site, largest id first. siteID names
        // the same column as siteId because SQLite column names ignore case.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM save_post WHERE siteID LIKE ? AND boardId LIKE ? ORDER BY id DESC", 2);
        // A null argument binds SQL NULL, and LIKE NULL is never true, so a null siteId or boardId
        // yields an empty list.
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
            final int _cursorIndexOfSiteId = _cursor.getColumnIndexOrThrow("siteId");
            final int _cursorIndexOfBoardId = _cursor.getColumnIndexOrThrow("boardId");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfPostItem = _cursor.getColumnIndexOrThrow("postItem");
            final int _cursorIndexOfPostDetail = _cursor.getColumnIndexOrThrow("postDetail");
            final List<SavePost> _result = new ArrayList<SavePost>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final SavePost _item;
                _item = new SavePost();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpSiteId;
                _tmpSiteId = _cursor.getString(_cursorIndexOfSiteId);
                _item.setSiteId(_tmpSiteId);
                final String _tmpBoardId;
                _tmpBoardId = _cursor.getString(_cursorIndexOfBoardId);
                _item.setBoardId(_tmpBoardId);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                _item.setUrl(_tmpUrl);
                final String _tmpPostItem;
                _tmpPostItem = _cursor.getString(_cursorIndexOfPostItem);
                _item.setPostItem(_tmpPostItem);
                final String _tmpPostDetail;
                _tmpPostDetail = _cursor.getString(_cursorIndexOfPostDetail);
                _item.setPostDetail(_tmpPostDetail);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<SavePost> getAll(String siteId, String boardId) {
        // Same filter as getAllReverse, but without ORDER BY, so row order is not guaranteed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM save_post WHERE siteID LIKE ? AND boardId LIKE ?", 2);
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
            final int _cursorIndexOfSiteId = _cursor.getColumnIndexOrThrow("siteId");
            final int _cursorIndexOfBoardId = _cursor.getColumnIndexOrThrow("boardId");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfPostItem = _cursor.getColumnIndexOrThrow("postItem");
            final int _cursorIndexOfPostDetail = _cursor.getColumnIndexOrThrow("postDetail");
            final List<SavePost> _result = new ArrayList<SavePost>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final SavePost _item;
                _item = new SavePost();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpSiteId;
                _tmpSiteId = _cursor.getString(_cursorIndexOfSiteId);
                _item.setSiteId(_tmpSiteId);
                final String _tmpBoardId;
                _tmpBoardId = _cursor.getString(_cursorIndexOfBoardId);
                _item.setBoardId(_tmpBoardId);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                _item.setUrl(_tmpUrl);
                final String _tmpPostItem;
                _tmpPostItem = _cursor.getString(_cursorIndexOfPostItem);
                _item.setPostItem(_tmpPostItem);
                final String _tmpPostDetail;
                _tmpPostDetail = _cursor.getString(_cursorIndexOfPostDetail);
                _item.setPostDetail(_tmpPostDetail);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<String> getAllUrl(String siteId, String boardId) {
        // Only url is selected, so it sits at cursor index 0 and needs no lookup by name.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT url FROM save_post WHERE siteID LIKE ? AND boardId LIKE ?", 2);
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
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while(_cursor.moveToNext()) {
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
    public SavePost get(String url) {
        // The match uses LIKE, not =, so a url containing % or _ is read as a pattern and ASCII
        // case is ignored; more than one row can therefore match.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM save_post WHERE url LIKE ?", 1);
        if (url == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, url);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfSiteId = _cursor.getColumnIndexOrThrow("siteId");
            final int _cursorIndexOfBoardId = _cursor.getColumnIndexOrThrow("boardId");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfPostItem = _cursor.getColumnIndexOrThrow("postItem");
            final int _cursorIndexOfPostDetail = _cursor.getColumnIndexOrThrow("postDetail");
            final SavePost _result;
            // Only the first matching row is read, and any others are ignored; with no match the
            // method returns null rather than throwing.
            if (_cursor.moveToFirst()) {
                _result = new SavePost();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpSiteId;
                _tmpSiteId = _cursor.getString(_cursorIndexOfSiteId);
                _result.setSiteId(_tmpSiteId);
                final String _tmpBoardId;
                _tmpBoardId = _cursor.getString(_cursorIndexOfBoardId);
                _result.setBoardId(_tmpBoardId);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                _result.setUrl(_tmpUrl);
                final String _tmpPostItem;
                _tmpPostItem = _cursor.getString(_cursorIndexOfPostItem);
                _result.setPostItem(_tmpPostItem);
                final String _tmpPostDetail;
                _tmpPostDetail = _cursor.getString(_cursorIndexOfPostDetail);
                _result.setPostDetail(_tmpPostDetail);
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
