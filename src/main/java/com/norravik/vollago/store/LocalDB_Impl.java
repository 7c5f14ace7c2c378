package com.norravik.vollago.store;

import android.arch.b.a.c;
import android.arch.b.b.d;
import android.arch.b.b.h;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete database with nine tables. It creates them, drops them, checks an opened database
 * against the expected schema, and hands out one lazily built DAO of each kind.
 */
public class LocalDB_Impl extends LocalDB {
    /**
     * Each DAO field is volatile so that the unlocked null check in its getter never sees a
     * reference published before construction finished.
     */
    private volatile LocalDAO.BlockDAO _blockDAO;

    private volatile LocalDAO.BookmarkDAO _bookmarkDAO;

    private volatile LocalDAO.BoardSetDAO _boardSetDAO;

    private volatile LocalDAO.BoardSettingDAO _boardSettingDAO;

    private volatile LocalDAO.ReadPostDAO _readPostDAO;

    private volatile LocalDAO.SavePostDAO _savePostDAO;

    private volatile LocalDAO.SearchHistoryDAO _searchHistoryDAO;

    private volatile LocalDAO.SiteCookieDAO _siteCookieDAO;

    private volatile LocalDAO.UserBoardDAO _userBoardDAO;

    @Override
    protected c createOpenHelper(android.arch.b.b.a_2 configuration) {
        final h openHelper = new h(configuration,
                new h.a_2(8) {
            @Override
            public void createAllTables(android.arch.b.a.b _db) {
                // Every `id` is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite never reuses an id,
                // even after the row that held it is deleted. The integer columns marked NOT NULL
                // must be given a value on every insert.
                _db.c("CREATE TABLE IF NOT EXISTS `read_post` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `postId` TEXT, `siteID` TEXT, `boardId` TEXT, `siteName` TEXT, `boardName` TEXT, `url` TEXT, `title` TEXT, `writer` TEXT, `avatar` TEXT, `date` INTEGER NOT NULL)");
                // The unique index lets a url appear only once in read_post, so inserting a second
                // row with an existing url fails the constraint unless the insert resolves the
                // conflict. SQLite treats NULLs as distinct in a unique index, so any number of
                // rows may have a NULL url.
                _db.c("CREATE UNIQUE INDEX `index_read_post_url` ON `read_post` (`url`)");
                // A plain index on selector speeds up lookups but allows duplicate selectors.
                _db.c("CREATE TABLE IF NOT EXISTS `board_set` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userCustom` INTEGER NOT NULL, `selector` TEXT, `siteId` TEXT, `boardId` TEXT)");
                _db.c("CREATE  INDEX `index_board_set_selector` ON `board_set` (`selector`)");
                _db.c("CREATE TABLE IF NOT EXISTS `search_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `favorite` INTEGER NOT NULL, `siteId` TEXT, `boardId` TEXT, `query` TEXT)");
                // This composite index covers lookups by siteId alone or by siteId plus boardId. A
                // lookup by boardId alone cannot use it.
                _db.c("CREATE  INDEX `index_search_history_siteId_boardId` ON `search_history` (`siteId`, `boardId`)");
                // Unlike read_post and save_post, bookmark has no index on url. Nothing here stops
                // the same url from being stored in several rows.
                _db.c("CREATE TABLE IF NOT EXISTS `bookmark` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `postId` TEXT, `siteId` TEXT, `boardId` TEXT, `siteName` TEXT, `boardName` TEXT, `url` TEXT, `title` TEXT, `date` INTEGER NOT NULL)");
                _db.c("CREATE TABLE IF NOT EXISTS `site_cookie` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `topPrivateDomain` TEXT, `name` TEXT, `value` TEXT, `expiresAt` INTEGER NOT NULL, `domain` TEXT, `path` TEXT, `secure` INTEGER NOT NULL, `httpOnly` INTEGER NOT NULL, `persistent` INTEGER NOT NULL, `hostOnly` INTEGER NOT NULL)");
                // A non-unique index, so any number of cookie rows may share a topPrivateDomain.
                _db.c("CREATE  INDEX `index_site_cookie_topPrivateDomain` ON `site_cookie` (`topPrivateDomain`)");
                _db.c("CREATE TABLE IF NOT EXISTS `board_setting` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `siteId` TEXT, `boardId` TEXT, `userDefineName` TEXT)");
                _db.c("CREATE TABLE IF NOT EXISTS `block` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `siteId` TEXT, `boardId` TEXT, `word` TEXT, `type` INTEGER NOT NULL)");
                _db.c("CREATE TABLE IF NOT EXISTS `user_board` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `siteId` TEXT, `boardId` TEXT, `name` TEXT, `url` TEXT, `rule` TEXT)");
                _db.c("CREATE TABLE IF NOT EXISTS `save_post` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `siteId` TEXT, `boardId` TEXT, `url` TEXT, `postItem` TEXT, `postDetail` TEXT)");
                // Same rule as read_post: one save_post row per non-NULL url.
                _db.c("CREATE UNIQUE INDEX `index_save_post_url` ON `save_post` (`url`)");
                _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This literal is the same one passed to the helper at the end of
                // createOpenHelper. Keep the two identical whenever the table definitions change.
                // INSERT OR REPLACE on id 42 leaves exactly one row in room_master_table, however
                // often this runs.
                _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"09ca763dbc831f1f0d3c2741d76440ce\")");
            }

            @Override
            public void dropAllTables(android.arch.b.a.b _db) {
                // Drops the nine entity tables; each table's indexes go with it. room_master_table
                // is left alone. No table declares foreign keys (every foreign-key set below is
                // empty), so the drop order does not matter.
                _db.c("DROP TABLE IF EXISTS `read_post`");
                _db.c("DROP TABLE IF EXISTS `board_set`");
                _db.c("DROP TABLE IF EXISTS `search_history`");
                _db.c("DROP TABLE IF EXISTS `bookmark`");
                _db.c("DROP TABLE IF EXISTS `site_cookie`");
                _db.c("DROP TABLE IF EXISTS `board_setting`");
                _db.c("DROP TABLE IF EXISTS `block`");
                _db.c("DROP TABLE IF EXISTS `user_board`");
                _db.c("DROP TABLE IF EXISTS `save_post`");
            }

            @Override
            protected void onCreate(android.arch.b.a.b _db) {
                // mCallbacks is null when no callbacks were registered. Otherwise each one is
                // called with the new database, in list order, and only after all tables exist.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void onOpen(android.arch.b.a.b _db) {
                // mDatabase is assigned and the invalidation tracker initialised before any
                // callback runs. A callback therefore already finds both in place when it touches
                // the database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                // The list size is read once, before the loop starts.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).b(_db);
                    }
                }
            }

            // Builds the expected shape of each of the nine tables and compares it with what the
            // opened database reports. The first table that differs throws IllegalStateException,
            // with both descriptions in the message, and no later table is checked. The entries
            // here have to mirror createAllTables exactly: every column marked true is a NOT NULL
            // column in the DDL, and 1 appears only on the `id` primary key.
            @Override
            protected void validateMigration(android.arch.b.a.b _db) {
                // The capacity passed to the map is only a sizing hint. The comparison depends
                // only on the entries put below.
                final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsReadPost = new HashMap<String, android.arch.b.b.b.a_2.a_3>(11);
                _columnsReadPost.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
                _columnsReadPost.put("postId", new android.arch.b.b.b.a_2.a_3("postId", "TEXT", false, 0));
                // read_post spells this column `siteID`, while every other table uses `siteId`.
                // The DDL and this entry use the same spelling; renaming only one of them makes
                // this table's comparison fail.
                _columnsReadPost.put("siteID", new android.arch.b.b.b.a_2.a_3("siteID", "TEXT", false, 0));
                _columnsReadPost.put("boardId", new android.arch.b.b.b.a_2.a_3("boardId", "TEXT", false, 0));
                _columnsReadPost.put("siteName", new android.arch.b.b.b.a_2.a_3("siteName", "TEXT", false, 0));
                _columnsReadPost.put("boardName", new android.arch.b.b.b.a_2.a_3("boardName", "TEXT", false, 0));
                _columnsReadPost.put("url", new android.arch.b.b.b.a_2.a_3("url", "TEXT", false, 0));
                _columnsReadPost.put("title", new android.arch.b.b.b.a_2.a_3("title", "TEXT", false, 0));
                _columnsReadPost.put("writer", new android.arch.b.b.b.a_2.a_3("writer", "TEXT", false, 0));
                _columnsReadPost.put("avatar", new android.arch.b.b.b.a_2.a_3("avatar", "TEXT", false, 0));
                _columnsReadPost.put("date", new android.arch.b.b.b.a_2.a_3("date", "INTEGER", true, 0));
                final HashSet<android.arch.b.b.b.a_2.b> _foreignKeysReadPost = new HashSet<android.arch.b.b.b.a_2.b>(0);
                final HashSet<android.arch.b.b.b.a_2.d> _indicesReadPost = new HashSet<android.arch.b.b.b.a_2.d>(1);
                // The unique flag has to match the DDL as well: this index was created UNIQUE,
                // while board_set's selector index below was not.
                _indicesReadPost.add(new android.arch.b.b.b.a_2.d("index_read_post_url", true, Arrays.asList("url")));
                final android.arch.b.b.b.a_2 _infoReadPost = new android.arch.b.b.b.a_2("read_post", _columnsReadPost, _foreignKeysReadPost, _indicesReadPost);
                final android.arch.b.b.b.a_2 _existingReadPost = android.arch.b.b.b.a_2.a(_db, "read_post");
                // equals compares the whole description: columns, foreign keys and indexes. An
                // index present in the file but absent from the expected set, or the reverse,
                // fails as well.
                if (!_infoReadPost.equals(_existingReadPost)) {
                    throw new IllegalStateException("Migration didn't properly handle read_post(com.norravik.vollago.model.ReadPost).\n"
                            + " Expected:\n" + _infoReadPost + "\n"
                            + " Found:\n" + _existingReadPost);
                }
                final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsBoardSet = new HashMap<String, android.arch.b.b.b.a_2.a_3>(5);
                _columnsBoardSet.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
                _columnsBoardSet.put("userCustom", new android.arch.b.b.b.a_2.a_3("userCustom", "INTEGER", true, 0));
                _columnsBoardSet.put("selector", new android.arch.b.b.b.a_2.a_3("selector", "TEXT", false, 0));
                _columnsBoardSet.put("siteId", new android.arch.b.b.b.a_2.a_3("siteId", "TEXT", false, 0));
                _columnsBoardSet.put("boardId", new android.arch.b.b.b.a_2.a_3("boardId", "TEXT", false, 0));
                final HashSet<android.arch.b.b.b.a_2.b> _foreignKeysBoardSet = new HashSet<android.arch.b.b.b.a_2.b>(0);
                final HashSet<android.arch.b.b.b.a_2.d> _indicesBoardSet = new HashSet<android.arch.b.b.b.a_2.d>(1);
                _indicesBoardSet.add(new android.arch.b.b.b.a_2.d("index_board_set_selector", false, Arrays.asList("selector")));
                final android.arch.b.b.b.a_2 _infoBoardSet = new android.arch.b.b.b.a_2("board_set", _columnsBoardSet, _foreignKeysBoardSet, _indicesBoardSet);
                final android.arch.b.b.b.a_2 _existingBoardSet = android.arch.b.b.b.a_2.a(_db, "board_set");
                if (!_infoBoardSet.equals(_existingBoardSet)) {
                    throw new IllegalStateException("Migration didn't properly handle board_set(com.norravik.vollago.model.BoardSet).\n"
                            + " Expected:\n" + _infoBoardSet + "\n"
                            + " Found:\n" + _existingBoardSet);
                }
                final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsSearchHistory = new HashMap<String, android.arch.b.b.b.a_2.a_3>(5);
                _columnsSearchHistory.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
                _columnsSearchHistory.put("favorite", new android.arch.b.b.b.a_2.a_3("favorite", "INTEGER", true, 0));
                _columnsSearchHistory.put("siteId", new android.arch.b.b.b.a_2.a_3("siteId", "TEXT", false, 0));
                _columnsSearchHistory.put("boardId", new android.arch.b.b.b.a_2.a_3("boardId", "TEXT", false, 0));
                _columnsSearchHistory.put("query", new android.arch.b.b.b.a_2.a_3("query", "TEXT", false, 0));
                final HashSet<android.arch.b.b.b.a_2.b> _foreignKeysSearchHistory = new HashSet<android.arch.b.b.b.a_2.b>(0);
                final HashSet<android.arch.b.b.b.a_2.d> _indicesSearchHistory = new HashSet<android.arch.b.b.b.a_2.d>(1);
                _indicesSearchHistory.add(new android.arch.b.b.b.a_2.d("index_search_history_siteId_boardId", false, Arrays.asList("siteId","boardId")));
                final android.arch.b.b.b.a_2 _infoSearchHistory = new android.arch.b.b.b.a_2("search_history", _columnsSearchHistory, _foreignKeysSearchHistory, _indicesSearchHistory);
                final android.arch.b.b.b.a_2 _existingSearchHistory = android.arch.b.b.b.a_2.a(_db, "search_history");
                if (!_infoSearchHistory.equals(_existingSearchHistory)) {
                    throw new IllegalStateException("Migration didn't properly handle search_history(com.norravik.vollago.model.SearchHistory).\n"
                            + " Expected:\n" + _infoSearchHistory + "\n"
                            + " Found:\n" + _existingSearchHistory);
                }
                final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsBookmark = new HashMap<String, android.arch.b.b.b.a_2.a_3>(9);
                _columnsBookmark.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
                _columnsBookmark.put("postId", new android.arch.b.b.b.a_2.a_3("postId", "TEXT", false, 0));
                _columnsBookmark.put("siteId", new android.arch.b.b.b.a_2.a_3("siteId", "TEXT", false, 0));
                _columnsBookmark.put("boardId", new android.arch.b.b.b.a_2.a_3("boardId", "TEXT", false, 0));
                _columnsBookmark.put("siteName", new android.arch.b.b.b.a_2.a_3("siteName", "TEXT", false, 0));
                _columnsBookmark.put("boardName", new android.arch.b.b.b.a_2.a_3("boardName", "TEXT", false, 0));
                _columnsBookmark.put("url", new android.arch.b.b.b.a_2.a_3("url", "TEXT", false, 0));
                _columnsBookmark.put("title", new android.arch.b.b.b.a_2.a_3("title", "TEXT", false, 0));
                _columnsBookmark.put("date", new android.arch.b.b.b.a_2.a_3("date", "INTEGER", true, 0));
                final HashSet<android.arch.b.b.b.a_2.b> _foreignKeysBookmark = new HashSet<android.arch.b.b.b.a_2.b>(0);
                // An empty index set here means the bookmark table in the file must have no
                // indexes at all.
                final HashSet<android.arch.b.b.b.a_2.d> _indicesBookmark = new HashSet<android.arch.b.b.b.a_2.d>(0);
                final android.arch.b.b.b.a_2 _infoBookmark = new android.arch.b.b.b.a_2("bookmark", _columnsBookmark, _foreignKeysBookmark, _indicesBookmark);
                final android.arch.b.b.b.a_2 _existingBookmark = android.arch.b.b.b.a_2.a(_db, "bookmark");
                if (!_infoBookmark.equals(_existingBookmark)) {
                    throw new IllegalStateException("Migration didn't properly handle bookmark(com.norravik.vollago.model.Bookmark).\n"
                            + " Expected:\n" + _infoBookmark + "\n"
                            + " Found:\n" + _existingBookmark);
                }
                final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsSiteCookie = new HashMap<String, android.arch.b.b.b.a_2.a_3>(11);
                _columnsSiteCookie.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
                _columnsSiteCookie.put("topPrivateDomain", new android.arch.b.b.b.a_2.a_3("topPrivateDomain", "TEXT", false, 0));
                _columnsSiteCookie.put("name", new android.arch.b.b.b.a_2.a_3("name", "TEXT", false, 0));
                _columnsSiteCookie.put("value", new android.arch.b.b.b.a_2.a_3("value", "TEXT", false, 0));
                _columnsSiteCookie.put("expiresAt", new android.arch.b.b.b.a_2.a_3("expiresAt", "INTEGER", true, 0));
                _columnsSiteCookie.put("domain", new android.arch.b.b.b.a_2.a_3("domain", "TEXT", false, 0));
                _columnsSiteCookie.put("path", new android.arch.b.b.b.a_2.a_3("path", "TEXT", false, 0));
                _columnsSiteCookie.put("secure", new android.arch.b.b.b.a_2.a_3("secure", "INTEGER", true, 0));
                _columnsSiteCookie.put("httpOnly", new android.arch.b.b.b.a_2.a_3("httpOnly", "INTEGER", true, 0));
                _columnsSiteCookie.put("persistent", new android.arch.b.b.b.a_2.a_3("persistent", "INTEGER", true, 0));
                _columnsSiteCookie.put("hostOnly", new android.arch.b.b.b.a_2.a_3("hostOnly", "INTEGER", true, 0));
                final HashSet<android.arch.b.b.b.a_2.b> _foreignKeysSiteCookie = new HashSet<android.arch.b.b.b.a_2.b>(0);
                final HashSet<android.arch.b.b.b.a_2.d> _indicesSiteCookie = new HashSet<android.arch.b.b.b.a_2.d>(1);
                _indicesSiteCookie.add(new android.arch.b.b.b.a_2.d("index_site_cookie_topPrivateDomain", false, Arrays.asList("topPrivateDomain")));
                final android.arch.b.b.b.a_2 _infoSiteCookie = new android.arch.b.b.b.a_2("site_cookie", _columnsSiteCookie, _foreignKeysSiteCookie, _indicesSiteCookie);
                final android.arch.b.b.b.a_2 _existingSiteCookie = android.arch.b.b.b.a_2.a(_db, "site_cookie");
                if (!_infoSiteCookie.equals(_existingSiteCookie)) {
                    throw new IllegalStateException("Migration didn't properly handle site_cookie(com.norravik.vollago.model.SiteCookie).\n"
                            + " Expected:\n" + _infoSiteCookie + "\n"
                            + " Found:\n" + _existingSiteCookie);
                }
                final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsBoardSetting = new HashMap<String, android.arch.b.b.b.a_2.a_3>(4);
                _columnsBoardSetting.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
                _columnsBoardSetting.put("siteId", new android.arch.b.b.b.a_2.a_3("siteId", "TEXT", false, 0));
                _columnsBoardSetting.put("boardId", new android.arch.b.b.b.a_2.a_3("boardId", "TEXT", false, 0));
                _columnsBoardSetting.put("userDefineName", new android.arch.b.b.b.a_2.a_3("userDefineName", "TEXT", false, 0));
                final HashSet<android.arch.b.b.b.a_2.b> _foreignKeysBoardSetting = new HashSet<android.arch.b.b.b.a_2.b>(0);
                final HashSet<android.arch.b.b.b.a_2.d> _indicesBoardSetting = new HashSet<android.arch.b.b.b.a_2.d>(0);
                final android.arch.b.b.b.a_2 _infoBoardSetting = new android.arch.b.b.b.a_2("board_setting", _columnsBoardSetting, _foreignKeysBoardSetting, _indicesBoardSetting);
                final android.arch.b.b.b.a_2 _existingBoardSetting = android.arch.b.b.b.a_2.a(_db, "board_setting");
                if (!_infoBoardSetting.equals(_existingBoardSetting)) {
                    throw new IllegalStateException("Migration didn't properly handle board_setting(com.norravik.vollago.model.BoardSetting).\n"
                            + " Expected:\n" + _infoBoardSetting + "\n"
                            + " Found:\n" + _existingBoardSetting);
                }
                final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsBlock = new HashMap<String, android.arch.b.b.b.a_2.a_3>(5);
                _columnsBlock.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
                _columnsBlock.put("siteId", new android.arch.b.b.b.a_2.a_3("siteId", "TEXT", false, 0));
                _columnsBlock.put("boardId", new android.arch.b.b.b.a_2.a_3("boardId", "TEXT", false, 0));
                _columnsBlock.put("word", new android.arch.b.b.b.a_2.a_3("word", "TEXT", false, 0));
                _columnsBlock.put("type", new android.arch.b.b.b.a_2.a_3("type", "INTEGER", true, 0));
                final HashSet<android.arch.b.b.b.a_2.b> _foreignKeysBlock = new HashSet<android.arch.b.b.b.a_2.b>(0);
                final HashSet<android.arch.b.b.b.a_2.d> _indicesBlock = new HashSet<android.arch.b.b.b.a_2.d>(0);
                final android.arch.b.b.b.a_2 _infoBlock = new android.arch.b.b.b.a_2("block", _columnsBlock, _foreignKeysBlock, _indicesBlock);
                final android.arch.b.b.b.a_2 _existingBlock = android.arch.b.b.b.a_2.a(_db, "block");
                if (!_infoBlock.equals(_existingBlock)) {
                    throw new IllegalStateException("Migration didn't properly handle block(com.norravik.vollago.model.Block).\n"
                            + " Expected:\n" + _infoBlock + "\n"
                            + " Found:\n" + _existingBlock);
                }
                final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsUserBoard = new HashMap<String, android.arch.b.b.b.a_2.a_3>(6);
                _columnsUserBoard.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
                _columnsUserBoard.put("siteId", new android.arch.b.b.b.a_2.a_3("siteId", "TEXT", false, 0));
                _columnsUserBoard.put("boardId", new android.arch.b.b.b.a_2.a_3("boardId", "TEXT", false, 0));
                _columnsUserBoard.put("name", new android.arch.b.b.b.a_2.a_3("name", "TEXT", false, 0));
                _columnsUserBoard.put("url", new android.arch.b.b.b.a_2.a_3("url", "TEXT", false, 0));
                _columnsUserBoard.put("rule", new android.arch.b.b.b.a_2.a_3("rule", "TEXT", false, 0));
                final HashSet<android.arch.b.b.b.a_2.b> _foreignKeysUserBoard = new HashSet<android.arch.b.b.b.a_2.b>(0);
                final HashSet<android.arch.b.b.b.a_2.d> _indicesUserBoard = new HashSet<android.arch.b.b.b.a_2.d>(0);
                final android.arch.b.b.b.a_2 _infoUserBoard = new android.arch.b.b.b.a_2("user_board", _columnsUserBoard, _foreignKeysUserBoard, _indicesUserBoard);
                final android.arch.b.b.b.a_2 _existingUserBoard = android.arch.b.b.b.a_2.a(_db, "user_board");
                if (!_infoUserBoard.equals(_existingUserBoard)) {
                    throw new IllegalStateException("Migration didn't properly handle user_board(com.norravik.vollago.model.UserBoard).\n"
                            + " Expected:\n" + _infoUserBoard + "\n"
                            + " Found:\n" + _existingUserBoard);
                }
                final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsSavePost = new HashMap<String, android.arch.b.b.b.a_2.a_3>(6);
                _columnsSavePost.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
                _columnsSavePost.put("siteId", new android.arch.b.b.b.a_2.a_3("siteId", "TEXT", false, 0));
                _columnsSavePost.put("boardId", new android.arch.b.b.b.a_2.a_3("boardId", "TEXT", false, 0));
                _columnsSavePost.put("url", new android.arch.b.b.b.a_2.a_3("url", "TEXT", false, 0));
                _columnsSavePost.put("postItem", new android.arch.b.b.b.a_2.a_3("postItem", "TEXT", false, 0));
                _columnsSavePost.put("postDetail", new android.arch.b.b.b.a_2.a_3("postDetail", "TEXT", false, 0));
                final HashSet<android.arch.b.b.b.a_2.b> _foreignKeysSavePost = new HashSet<android.arch.b.b.b.a_2.b>(0);
                final HashSet<android.arch.b.b.b.a_2.d> _indicesSavePost = new HashSet<android.arch.b.b.b.a_2.d>(1);
                _indicesSavePost.add(new android.arch.b.b.b.a_2.d("index_save_post_url", true, Arrays.asList("url")));
                final android.arch.b.b.b.a_2 _infoSavePost = new android.arch.b.b.b.a_2("save_post", _columnsSavePost, _foreignKeysSavePost, _indicesSavePost);
                final android.arch.b.b.b.a_2 _existingSavePost = android.arch.b.b.b.a_2.a(_db, "save_post");
                if (!_infoSavePost.equals(_existingSavePost)) {
                    throw new IllegalStateException("Migration didn't properly handle save_post(com.norravik.vollago.model.SavePost).\n"
                            + " Expected:\n" + _infoSavePost + "\n"
                            + " Found:\n" + _existingSavePost);
                }
            }
        }, "09ca763dbc831f1f0d3c2741d76440ce");
        // openHelper goes into this configuration, and the helper built from it is what
        // createOpenHelper returns.
        final c.b _sqliteConfig = c.b.a(configuration.b)
                .a(configuration.c)
                .a(openHelper)
                .a();
        final c _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    protected d createInvalidationTracker() {
        // The invalidation tracker watches exactly these nine tables. A table added to
        // createAllTables also has to be listed here, in dropAllTables and in validateMigration,
        // or the four lists fall out of step.
        return new d(this, "read_post","board_set","search_history","bookmark","site_cookie","board_setting","block","user_board","save_post");
    }

    /**
     * Double-checked lazy creation. The fast path skips the lock once the DAO exists. The second
     * check inside synchronized(this) makes sure two threads racing on first use end up sharing a
     * single instance. Each DAO receives this database object.
     */
    @Override
    LocalDAO.BoardSetDAO getBoardSetDAO() {
        if (_boardSetDAO != null) {
            return _boardSetDAO;
        } else {
            synchronized(this) {
                // Re-check under the lock, since another thread may have created the DAO between
                // the first check and acquiring the monitor.
                if(_boardSetDAO == null) {
                    _boardSetDAO = new BoardSetDAO_Impl(this);
                }
                return _boardSetDAO;
            }
        }
    }

    /**
     * Same lazy, locked creation as getBoardSetDAO; at most one ReadPostDAO_Impl exists per
     * database object.
     */
    @Override
    LocalDAO.ReadPostDAO getReadPostDB() {
        if (_readPostDAO != null) {
            return _readPostDAO;
        } else {
            synchronized(this) {
                if(_readPostDAO == null) {
                    _readPostDAO = new ReadPostDAO_Impl(this);
                }
                return _readPostDAO;
            }
        }
    }

    /**
     * Same pattern; one SearchHistoryDAO_Impl per database object.
     */
    @Override
    LocalDAO.SearchHistoryDAO getSearchHistoryDB() {
        if (_searchHistoryDAO != null) {
            return _searchHistoryDAO;
        } else {
            synchronized(this) {
                if(_searchHistoryDAO == null) {
                    _searchHistoryDAO = new SearchHistoryDAO_Impl(this);
                }
                return _searchHistoryDAO;
            }
        }
    }

    /**
     * Same pattern; one BookmarkDAO_Impl per database object.
     */
    @Override
    LocalDAO.BookmarkDAO getBookmarkDB() {
        if (_bookmarkDAO != null) {
            return _bookmarkDAO;
        } else {
            synchronized(this) {
                if(_bookmarkDAO == null) {
                    _bookmarkDAO = new BookmarkDAO_Impl(this);
                }
                return _bookmarkDAO;
            }
        }
    }

    /**
     * Same pattern; one SiteCookieDAO_Impl per database object.
     */
    @Override
    LocalDAO.SiteCookieDAO getSiteCookieDB() {
        if (_siteCookieDAO != null) {
            return _siteCookieDAO;
        } else {
            synchronized(this) {
                if(_siteCookieDAO == null) {
                    _siteCookieDAO = new SiteCookieDAO_Impl(this);
                }
                return _siteCookieDAO;
            }
        }
    }

    /**
     * Same pattern; one BoardSettingDAO_Impl per database object.
     */
    @Override
    LocalDAO.BoardSettingDAO getBoardSettingDB() {
        if (_boardSettingDAO != null) {
            return _boardSettingDAO;
        } else {
            synchronized(this) {
                if(_boardSettingDAO == null) {
                    _boardSettingDAO = new BoardSettingDAO_Impl(this);
                }
                return _boardSettingDAO;
            }
        }
    }

    /**
     * Same pattern; one BlockDAO_Impl per database object.
     */
    @Override
    LocalDAO.BlockDAO getBlockDB() {
        if (_blockDAO != null) {
            return _blockDAO;
        } else {
            synchronized(this) {
                if(_blockDAO == null) {
                    _blockDAO = new BlockDAO_Impl(this);
                }
                return _blockDAO;
            }
        }
    }

    /**
     * Same pattern; one UserBoardDAO_Impl per database object.
     */
    @Override
    LocalDAO.UserBoardDAO getUserBoardDB() {
        if (_userBoardDAO != null) {
            return _userBoardDAO;
        } else {
            synchronized(this) {
                if(_userBoardDAO == null) {
                    _userBoardDAO = new UserBoardDAO_Impl(this);
                }
                return _userBoardDAO;
            }
        }
    }

    /**
     * Same pattern; one SavePostDAO_Impl per database object.
     */
    @Override
    LocalDAO.SavePostDAO getSavePostDB() {
        if (_savePostDAO != null) {
            return _savePostDAO;
        } else {
            synchronized(this) {
                if(_savePostDAO == null) {
                    _savePostDAO = new SavePostDAO_Impl(this);
                }
                return _savePostDAO;
            }
        }
    }
}
