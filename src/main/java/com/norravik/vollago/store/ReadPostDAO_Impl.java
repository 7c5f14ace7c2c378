/*
 * Carries out the read-post contract against the read_post table using Room's statement helpers.
 * Writes go through a reusable insertion adapter, a delete-by-id adapter and one shared DELETE ...
 * LIKE statement, each wrapped in a transaction on the shared RoomDatabase. Reads acquire a pooled
 * query, map every cursor row into a new ReadPost, and release both the cursor and the query in
 * finally. The SQL column lists, bind positions and cursor column names must all agree with the
 * read_post schema, including the siteID spelling.
 */
package com.norravik.vollago.store;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.norravik.vollago.model.ReadPost;

import java.util.ArrayList;
import java.util.List;

public class ReadPostDAO_Impl implements LocalDAO.ReadPostDAO {
  private final RoomDatabase __db;

  /**
   * Compiled once here; each insert() call binds one ReadPost to the INSERT OR REPLACE statement.
   */
  private final EntityInsertionAdapter __insertionAdapterOfReadPost;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfReadPost;

  /**
   * Keeps one compiled statement for reuse; acquire and release must pair, as delete(String) does
   * in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public ReadPostDAO_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReadPost = new EntityInsertionAdapter<ReadPost>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a post that was never stored doesn't claim
        // key 0. With OR REPLACE, a row that conflicts on a key or unique column is replaced
        // rather than rejected.
        return "INSERT OR REPLACE INTO `read_post`(`id`,`postId`,`siteID`,`boardId`,`siteName`,`boardName`,`url`,`title`,`writer`,`avatar`,`date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadPost value) {
        // Bind positions follow the column list: id 1, postId 2, through writer 9, avatar 10 and
        // date 11. Swapping writer and avatar here would store each in the other's column.
        stmt.bindLong(1, value.getId());
        // Each string field takes bindNull when it is null, because bindString does not accept
        // null.
        if (value.getPostId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPostId());
        }
        if (value.getSiteID() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSiteID());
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
        if (value.getWriter() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getWriter());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAvatar());
        }
        // A post saved with date 0 is stored, but the no-argument getAll skips it.
        stmt.bindLong(11, value.getDate());
      }
    };
    this.__deletionAdapterOfReadPost = new EntityDeletionOrUpdateAdapter<ReadPost>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone, so a ReadPost removes a row only if it carries that row's id; one
        // built with id 0 deletes nothing unless a row has id 0.
        return "DELETE FROM `read_post` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadPost value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // LIKE makes url a pattern: % and _ in it act as wildcards, so a_b also deletes a row with
        // url axb, and SQLite's LIKE ignores ASCII case by default.
        final String _query = "DELETE FROM read_post WHERE url LIKE ?";
        return _query;
      }
    };
  }

  @Override
  public void add(final ReadPost readPost) {
    // setTransactionSuccessful marks the commit only after insert returns, and endTransaction in
    // finally closes the transaction, rolling back if insert threw.
    __db.beginTransaction();
    try {
      __insertionAdapterOfReadPost.insert(readPost);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ReadPost... posts) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per post inside this one transaction, so an exception
      // on any post rolls back the deletes before it; an empty array deletes nothing.
      __deletionAdapterOfReadPost.handleMultiple(posts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String url) {
    // The statement is acquired before the transaction and released last, after endTransaction, so
    // it is returned even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null url binds NULL, and url LIKE NULL is never true, so nothing is deleted.
      if (url == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, url);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<ReadPost> getAll() {
    // date NOT LIKE 0 drops rows whose date is 0, such as those carried over by the version 3 to 4
    // migration. Newest dates come first, and at most 2000 rows are returned.
    final String _sql = "SELECT * FROM read_post WHERE date NOT LIKE 0 ORDER BY date DESC LIMIT 2000";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once, before the loop; getColumnIndexOrThrow throws if the
      // result lacks a name such as siteID.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPostId = _cursor.getColumnIndexOrThrow("postId");
      final int _cursorIndexOfSiteID = _cursor.getColumnIndexOrThrow("siteID");
      final int _cursorIndexOfBoardId = _cursor.getColumnIndexOrThrow("boardId");
      final int _cursorIndexOfSiteName = _cursor.getColumnIndexOrThrow("siteName");
      final int _cursorIndexOfBoardName = _cursor.getColumnIndexOrThrow("boardName");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfWriter = _cursor.getColumnIndexOrThrow("writer");
      final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      // getCount sizes the list up front; with no matching rows the loop never runs and an empty
      // list, not null, is returned.
      final List<ReadPost> _result = new ArrayList<ReadPost>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReadPost _item;
        _item = new ReadPost();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpPostId;
        _tmpPostId = _cursor.getString(_cursorIndexOfPostId);
        _item.setPostId(_tmpPostId);
        final String _tmpSiteID;
        _tmpSiteID = _cursor.getString(_cursorIndexOfSiteID);
        _item.setSiteID(_tmpSiteID);
        final String _tmpBoardId;
        _tmpBoardId = _cursor.getString(_cursorIndexOfBoardId);
        _item.setBoardId(_tmpBoardId);
        final String _tmpSiteName;
        _tmpSiteName = _cursor.getString(_cursorIndexOfSiteName);
        _item.setSiteName(_tmpSiteName);
        final String _tmpBoardName;
        _tmpBoardName = _cursor.getString(_cursorIndexOfBoardName);
        _item.setBoardName(_tmpBoardName);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpWriter;
        _tmpWriter = _cursor.getString(_cursorIndexOfWriter);
        _item.setWriter(_tmpWriter);
        final String _tmpAvatar;
        _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        _item.setAvatar(_tmpAvatar);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor and the pooled query are both given back here, even when mapping a row throws.
      _statement.release();
    }
  }

  @Override
  public List<ReadPost> getAll(final String siteId) {
    // siteID is matched with LIKE, so wildcard characters in siteId widen the match and ASCII case
    // is ignored. Rows with date 0 are kept here, newest first, up to 1000 rows.
    final String _sql = "SELECT * FROM read_post WHERE siteID LIKE ? ORDER BY date DESC LIMIT 1000";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null siteId binds NULL and yields an empty list, since LIKE NULL matches no row.
    if (siteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, siteId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPostId = _cursor.getColumnIndexOrThrow("postId");
      final int _cursorIndexOfSiteID = _cursor.getColumnIndexOrThrow("siteID");
      final int _cursorIndexOfBoardId = _cursor.getColumnIndexOrThrow("boardId");
      final int _cursorIndexOfSiteName = _cursor.getColumnIndexOrThrow("siteName");
      final int _cursorIndexOfBoardName = _cursor.getColumnIndexOrThrow("boardName");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfWriter = _cursor.getColumnIndexOrThrow("writer");
      final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final List<ReadPost> _result = new ArrayList<ReadPost>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReadPost _item;
        _item = new ReadPost();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpPostId;
        _tmpPostId = _cursor.getString(_cursorIndexOfPostId);
        _item.setPostId(_tmpPostId);
        final String _tmpSiteID;
        _tmpSiteID = _cursor.getString(_cursorIndexOfSiteID);
        _item.setSiteID(_tmpSiteID);
        final String _tmpBoardId;
        _tmpBoardId = _cursor.getString(_cursorIndexOfBoardId);
        _item.setBoardId(_tmpBoardId);
        final String _tmpSiteName;
        _tmpSiteName = _cursor.getString(_cursorIndexOfSiteName);
        _item.setSiteName(_tmpSiteName);
        final String _tmpBoardName;
        _tmpBoardName = _cursor.getString(_cursorIndexOfBoardName);
        _item.setBoardName(_tmpBoardName);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpWriter;
        _tmpWriter = _cursor.getString(_cursorIndexOfWriter);
        _item.setWriter(_tmpWriter);
        final String _tmpAvatar;
        _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        _item.setAvatar(_tmpAvatar);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
