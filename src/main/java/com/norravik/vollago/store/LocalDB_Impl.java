/*
 * Creates the SQLite schema for nine local tables through Room, checks that schema after a
 * migration, and hands out one shared data-access object per table group. createOpenHelper wraps a
 * RoomOpenHelper delegate in the SupportSQLiteOpenHelper made by the configured factory. Room then
 * calls createAllTables on a fresh database, validateMigration after migrations, and onOpen each
 * time the database opens. onOpen stores the connection in mDatabase and starts change tracking
 * for the tables listed in createInvalidationTracker. Each DAO getter builds its implementation on
 * first use, passing this database, and caches it in a volatile field under a lock on this
 * instance.
 */
package com.norravik.vollago.store;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class LocalDB_Impl extends LocalDB {
    /**
     * Each cached DAO field starts null and is set at most once by its getter. The field is
     * volatile so that a thread taking the unlocked fast path in a getter sees a fully built
     * object, never a half-built one.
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

    /**
     * Builds the helper that opens the database file and routes its create, upgrade and open
     * events to the Room delegate defined inline below.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 8 passed to the delegate is the schema version. The hash string passed after the
        // delegate must equal the one written to room_master_table in createAllTables. On open,
        // Room compares the stored hash with this one, so a schema change made without updating
        // both is caught rather than silently used.
        final RoomOpenHelper openHelper = new RoomOpenHelper(configuration,
                new RoomOpenHelper.Delegate(8) {
            // Runs when the database has no schema yet, and again after dropAllTables during a
            // destructive rebuild. Each index is created right after its table because CREATE
            // INDEX needs the table to exist. The index statements lack IF NOT EXISTS, so this
            // method relies on starting from a schema where those indexes are absent.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // This table spells its site column siteID, while the other tables use siteId.
                // validateMigration expects the same spelling, so renaming it here means changing
                // the matching column entry there and in any queries.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `read_post` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `postId` TEXT, `siteID` TEXT, `boardId` TEXT, `siteName` TEXT, `boardName` TEXT, `url` TEXT, `title` TEXT, `writer` TEXT, `avatar` TEXT, `date` INTEGER NOT NULL)");
                // The unique index makes SQLite reject a second read_post row with the same
                // non-null url. SQLite treats NULLs as distinct, so several rows with a null url
                // are still allowed.
                _db.execSQL("CREATE UNIQUE INDEX `index_read_post_url` ON `read_post` (`url`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `board_set` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userCustom` INTEGER NOT NULL, `selector` TEXT, `siteId` TEXT, `boardId` TEXT)");
                // This index is not unique, so many board_set rows may share a selector value; it
                // only speeds lookups by selector.
                _db.execSQL("CREATE  INDEX `index_board_set_selector` ON `board_set` (`selector`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `search_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `favorite` INTEGER NOT NULL, `siteId` TEXT, `boardId` TEXT, `query` TEXT)");
                // The composite index is ordered siteId then boardId. It serves lookups by siteId
                // alone or by both columns, but not by boardId alone.
                _db.execSQL("CREATE  INDEX `index_search_history_siteId_boardId` ON `search_history` (`siteId`, `boardId`)");
                // Unlike read_post and save_post, bookmark has no unique index on url, so the
                // database itself does not prevent duplicate urls here.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `bookmark` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `postId` TEXT, `siteId` TEXT, `boardId` TEXT, `siteName` TEXT, `boardName` TEXT, `url` TEXT, `title` TEXT, `date` INTEGER NOT NULL)");
                // The four flag columns and expiresAt are declared NOT NULL, so an insert without
                // a value for any of them fails at the SQLite level.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `site_cookie` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `topPrivateDomain` TEXT, `name` TEXT, `value` TEXT, `expiresAt` INTEGER NOT NULL, `domain` TEXT, `path` TEXT, `secure` INTEGER NOT NULL, `httpOnly` INTEGER NOT NULL, `persistent` INTEGER NOT NULL, `hostOnly` INTEGER NOT NULL)");
                _db.execSQL("CREATE  INDEX `index_site_cookie_topPrivateDomain` ON `site_cookie` (`topPrivateDomain`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `board_setting` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `siteId` TEXT, `boardId` TEXT, `userDefineName` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `block` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `siteId` TEXT, `boardId` TEXT, `word` TEXT, `type` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `user_board` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `siteId` TEXT, `boardId` TEXT, `name` TEXT, `url` TEXT, `rule` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `save_post` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `siteId` TEXT, `boardId` TEXT, `url` TEXT, `postItem` TEXT, `postDetail` TEXT)");
                _db.execSQL("CREATE UNIQUE INDEX `index_save_post_url` ON `save_post` (`url`)");
                // The master table holds one row at a fixed id. INSERT OR REPLACE overwrites that
                // row instead of adding a second, so it always carries the hash for the current
                // schema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"09ca763dbc831f1f0d3c2741d76440ce\")");
            }

            // Drops the nine entity tables but leaves room_master_table in place. Dropping a table
            // in SQLite also drops its indexes, so a later createAllTables can recreate the
            // indexes without a name clash.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `read_post`");
                _db.execSQL("DROP TABLE IF EXISTS `board_set`");
                _db.execSQL("DROP TABLE IF EXISTS `search_history`");
                _db.execSQL("DROP TABLE IF EXISTS `bookmark`");
                _db.execSQL("DROP TABLE IF EXISTS `site_cookie`");
                _db.execSQL("DROP TABLE IF EXISTS `board_setting`");
                _db.execSQL("DROP TABLE IF EXISTS `block`");
                _db.execSQL("DROP TABLE IF EXISTS `user_board`");
                _db.execSQL("DROP TABLE IF EXISTS `save_post`");
            }

            // Runs once, after the tables are first created. mCallbacks is null when no callbacks
            // were supplied, which is why it is checked before the loop.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    // The size is read once before the loop, and callbacks are called in list
                    // order with the same connection.
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // Runs on every open, after any create or migration step.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is assigned before the tracker is set up and before callbacks run, so
                // both work against this open connection.
                mDatabase = _db;
                // Prepares change tracking on this connection for the tables named in
                // createInvalidationTracker; this has to happen on each open because it is tied to
                // the connection.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Runs after migrations have been applied. For each of the nine tables it builds the
            // expected description (columns, foreign keys, indexes), reads the actual one from the
            // database with TableInfo.read, and compares them. The first mismatch throws
            // IllegalStateException showing both descriptions, which stops the open. The expected
            // values must mirror the DDL in createAllTables exactly.
            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // The map's initial capacity equals the column count. Each Column takes a name,
                // declared type, not-null flag and primary-key position. For example, id is
                // INTEGER, not null, at key position 1, while postId is TEXT, nullable, at
                // position 0, meaning it is not part of the key.
                final HashMap<String, TableInfo.Column> _columnsReadPost = new HashMap<String, TableInfo.Column>(11);
                _columnsReadPost.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsReadPost.put("postId", new TableInfo.Column("postId", "TEXT", false, 0));
                // The key and column name must match the siteID spelling used in the read_post
                // DDL; siteId here would fail the comparison.
                _columnsReadPost.put("siteID", new TableInfo.Column("siteID", "TEXT", false, 0));
                _columnsReadPost.put("boardId", new TableInfo.Column("boardId", "TEXT", false, 0));
                _columnsReadPost.put("siteName", new TableInfo.Column("siteName", "TEXT", false, 0));
                _columnsReadPost.put("boardName", new TableInfo.Column("boardName", "TEXT", false, 0));
                _columnsReadPost.put("url", new TableInfo.Column("url", "TEXT", false, 0));
                _columnsReadPost.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsReadPost.put("writer", new TableInfo.Column("writer", "TEXT", false, 0));
                _columnsReadPost.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0));
                // The not-null flag is true because date is declared INTEGER NOT NULL in the DDL.
                _columnsReadPost.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
                // No table in this schema declares foreign keys, but an empty set is still passed
                // so the comparison checks that none exist.
                final HashSet<TableInfo.ForeignKey> _foreignKeysReadPost = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesReadPost = new HashSet<TableInfo.Index>(1);
                // The true flag marks the index as unique, matching CREATE UNIQUE INDEX. The index
                // name and column list must also match the DDL.
                _indicesReadPost.add(new TableInfo.Index("index_read_post_url", true, Arrays.asList("url")));
                final TableInfo _infoReadPost = new TableInfo("read_post", _columnsReadPost, _foreignKeysReadPost, _indicesReadPost);
                final TableInfo _existingReadPost = TableInfo.read(_db, "read_post");
                // A mismatch means a migration left read_post different from what createAllTables
                // would build.
                if (!_infoReadPost.equals(_existingReadPost)) {
                    // The message names the table and its model class, followed by the expected
                    // and found descriptions, so the differing column or index can be spotted.
                    throw new IllegalStateException("Migration didn't properly handle read_post(com.norravik.vollago.model.ReadPost).\n"
                            + " Expected:\n" + _infoReadPost + "\n"
                            + " Found:\n" + _existingReadPost);
                }
                final HashMap<String, TableInfo.Column> _columnsBoardSet = new HashMap<String, TableInfo.Column>(5);
                _columnsBoardSet.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                // userCustom is the only not-null column besides id, matching its INTEGER NOT NULL
                // declaration.
                _columnsBoardSet.put("userCustom", new TableInfo.Column("userCustom", "INTEGER", true, 0));
                _columnsBoardSet.put("selector", new TableInfo.Column("selector", "TEXT", false, 0));
                _columnsBoardSet.put("siteId", new TableInfo.Column("siteId", "TEXT", false, 0));
                _columnsBoardSet.put("boardId", new TableInfo.Column("boardId", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBoardSet = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBoardSet = new HashSet<TableInfo.Index>(1);
                // The false flag matches the plain, non-unique CREATE INDEX used for board_set.
                _indicesBoardSet.add(new TableInfo.Index("index_board_set_selector", false, Arrays.asList("selector")));
                final TableInfo _infoBoardSet = new TableInfo("board_set", _columnsBoardSet, _foreignKeysBoardSet, _indicesBoardSet);
                final TableInfo _existingBoardSet = TableInfo.read(_db, "board_set");
                if (!_infoBoardSet.equals(_existingBoardSet)) {
                    throw new IllegalStateException("Migration didn't properly handle board_set(com.norravik.vollago.model.BoardSet).\n"
                            + " Expected:\n" + _infoBoardSet + "\n"
                            + " Found:\n" + _existingBoardSet);
                }
                final HashMap<String, TableInfo.Column> _columnsSearchHistory = new HashMap<String, TableInfo.Column>(5);
                _columnsSearchHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                // favorite is declared INTEGER NOT NULL, so its not-null flag is true here.
                _columnsSearchHistory.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0));
                _columnsSearchHistory.put("siteId", new TableInfo.Column("siteId", "TEXT", false, 0));
                _columnsSearchHistory.put("boardId", new TableInfo.Column("boardId", "TEXT", false, 0));
                _columnsSearchHistory.put("query", new TableInfo.Column("query", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSearchHistory = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSearchHistory = new HashSet<TableInfo.Index>(1);
                // The column order siteId then boardId must match the composite index in the DDL;
                // the reversed order would not compare equal.
                _indicesSearchHistory.add(new TableInfo.Index("index_search_history_siteId_boardId", false, Arrays.asList("siteId","boardId")));
                final TableInfo _infoSearchHistory = new TableInfo("search_history", _columnsSearchHistory, _foreignKeysSearchHistory, _indicesSearchHistory);
                final TableInfo _existingSearchHistory = TableInfo.read(_db, "search_history");
                if (!_infoSearchHistory.equals(_existingSearchHistory)) {
                    throw new IllegalStateException("Migration didn't properly handle search_history(com.norravik.vollago.model.SearchHistory).\n"
                            + " Expected:\n" + _infoSearchHistory + "\n"
                            + " Found:\n" + _existingSearchHistory);
                }
                final HashMap<String, TableInfo.Column> _columnsBookmark = new HashMap<String, TableInfo.Column>(9);
                _columnsBookmark.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsBookmark.put("postId", new TableInfo.Column("postId", "TEXT", false, 0));
                _columnsBookmark.put("siteId", new TableInfo.Column("siteId", "TEXT", false, 0));
                _columnsBookmark.put("boardId", new TableInfo.Column("boardId", "TEXT", false, 0));
                _columnsBookmark.put("siteName", new TableInfo.Column("siteName", "TEXT", false, 0));
                _columnsBookmark.put("boardName", new TableInfo.Column("boardName", "TEXT", false, 0));
                _columnsBookmark.put("url", new TableInfo.Column("url", "TEXT", false, 0));
                _columnsBookmark.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsBookmark.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBookmark = new HashSet<TableInfo.ForeignKey>(0);
                // The empty index set asserts that bookmark has no indexes; adding one in the DDL
                // would require adding it here too.
                final HashSet<TableInfo.Index> _indicesBookmark = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBookmark = new TableInfo("bookmark", _columnsBookmark, _foreignKeysBookmark, _indicesBookmark);
                final TableInfo _existingBookmark = TableInfo.read(_db, "bookmark");
                if (!_infoBookmark.equals(_existingBookmark)) {
                    throw new IllegalStateException("Migration didn't properly handle bookmark(com.norravik.vollago.model.Bookmark).\n"
                            + " Expected:\n" + _infoBookmark + "\n"
                            + " Found:\n" + _existingBookmark);
                }
                // Eleven columns: the five not-null integers expiresAt, secure, httpOnly,
                // persistent and hostOnly carry true flags, and the text columns are nullable.
                final HashMap<String, TableInfo.Column> _columnsSiteCookie = new HashMap<String, TableInfo.Column>(11);
                _columnsSiteCookie.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsSiteCookie.put("topPrivateDomain", new TableInfo.Column("topPrivateDomain", "TEXT", false, 0));
                _columnsSiteCookie.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsSiteCookie.put("value", new TableInfo.Column("value", "TEXT", false, 0));
                _columnsSiteCookie.put("expiresAt", new TableInfo.Column("expiresAt", "INTEGER", true, 0));
                _columnsSiteCookie.put("domain", new TableInfo.Column("domain", "TEXT", false, 0));
                _columnsSiteCookie.put("path", new TableInfo.Column("path", "TEXT", false, 0));
                _columnsSiteCookie.put("secure", new TableInfo.Column("secure", "INTEGER", true, 0));
                _columnsSiteCookie.put("httpOnly", new TableInfo.Column("httpOnly", "INTEGER", true, 0));
                _columnsSiteCookie.put("persistent", new TableInfo.Column("persistent", "INTEGER", true, 0));
                _columnsSiteCookie.put("hostOnly", new TableInfo.Column("hostOnly", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSiteCookie = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSiteCookie = new HashSet<TableInfo.Index>(1);
                // This must match the non-unique topPrivateDomain index created for site_cookie.
                _indicesSiteCookie.add(new TableInfo.Index("index_site_cookie_topPrivateDomain", false, Arrays.asList("topPrivateDomain")));
                final TableInfo _infoSiteCookie = new TableInfo("site_cookie", _columnsSiteCookie, _foreignKeysSiteCookie, _indicesSiteCookie);
                final TableInfo _existingSiteCookie = TableInfo.read(_db, "site_cookie");
                if (!_infoSiteCookie.equals(_existingSiteCookie)) {
                    throw new IllegalStateException("Migration didn't properly handle site_cookie(com.norravik.vollago.model.SiteCookie).\n"
                            + " Expected:\n" + _infoSiteCookie + "\n"
                            + " Found:\n" + _existingSiteCookie);
                }
                // board_setting has four columns and, shown by the empty set below, no indexes.
                final HashMap<String, TableInfo.Column> _columnsBoardSetting = new HashMap<String, TableInfo.Column>(4);
                _columnsBoardSetting.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsBoardSetting.put("siteId", new TableInfo.Column("siteId", "TEXT", false, 0));
                _columnsBoardSetting.put("boardId", new TableInfo.Column("boardId", "TEXT", false, 0));
                _columnsBoardSetting.put("userDefineName", new TableInfo.Column("userDefineName", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBoardSetting = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBoardSetting = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBoardSetting = new TableInfo("board_setting", _columnsBoardSetting, _foreignKeysBoardSetting, _indicesBoardSetting);
                final TableInfo _existingBoardSetting = TableInfo.read(_db, "board_setting");
                if (!_infoBoardSetting.equals(_existingBoardSetting)) {
                    throw new IllegalStateException("Migration didn't properly handle board_setting(com.norravik.vollago.model.BoardSetting).\n"
                            + " Expected:\n" + _infoBoardSetting + "\n"
                            + " Found:\n" + _existingBoardSetting);
                }
                final HashMap<String, TableInfo.Column> _columnsBlock = new HashMap<String, TableInfo.Column>(5);
                _columnsBlock.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsBlock.put("siteId", new TableInfo.Column("siteId", "TEXT", false, 0));
                _columnsBlock.put("boardId", new TableInfo.Column("boardId", "TEXT", false, 0));
                _columnsBlock.put("word", new TableInfo.Column("word", "TEXT", false, 0));
                // type is the only not-null column besides id in block.
                _columnsBlock.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBlock = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBlock = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBlock = new TableInfo("block", _columnsBlock, _foreignKeysBlock, _indicesBlock);
                final TableInfo _existingBlock = TableInfo.read(_db, "block");
                if (!_infoBlock.equals(_existingBlock)) {
                    throw new IllegalStateException("Migration didn't properly handle block(com.norravik.vollago.model.Block).\n"
                            + " Expected:\n" + _infoBlock + "\n"
                            + " Found:\n" + _existingBlock);
                }
                // Every user_board column other than id is nullable TEXT, and the table has no
                // indexes.
                final HashMap<String, TableInfo.Column> _columnsUserBoard = new HashMap<String, TableInfo.Column>(6);
                _columnsUserBoard.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsUserBoard.put("siteId", new TableInfo.Column("siteId", "TEXT", false, 0));
                _columnsUserBoard.put("boardId", new TableInfo.Column("boardId", "TEXT", false, 0));
                _columnsUserBoard.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsUserBoard.put("url", new TableInfo.Column("url", "TEXT", false, 0));
                _columnsUserBoard.put("rule", new TableInfo.Column("rule", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUserBoard = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUserBoard = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUserBoard = new TableInfo("user_board", _columnsUserBoard, _foreignKeysUserBoard, _indicesUserBoard);
                final TableInfo _existingUserBoard = TableInfo.read(_db, "user_board");
                if (!_infoUserBoard.equals(_existingUserBoard)) {
                    throw new IllegalStateException("Migration didn't properly handle user_board(com.norravik.vollago.model.UserBoard).\n"
                            + " Expected:\n" + _infoUserBoard + "\n"
                            + " Found:\n" + _existingUserBoard);
                }
                final HashMap<String, TableInfo.Column> _columnsSavePost = new HashMap<String, TableInfo.Column>(6);
                _columnsSavePost.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsSavePost.put("siteId", new TableInfo.Column("siteId", "TEXT", false, 0));
                _columnsSavePost.put("boardId", new TableInfo.Column("boardId", "TEXT", false, 0));
                _columnsSavePost.put("url", new TableInfo.Column("url", "TEXT", false, 0));
                _columnsSavePost.put("postItem", new TableInfo.Column("postItem", "TEXT", false, 0));
                _columnsSavePost.put("postDetail", new TableInfo.Column("postDetail", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSavePost = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSavePost = new HashSet<TableInfo.Index>(1);
                // As with read_post, the true flag requires the url index to be unique, matching
                // CREATE UNIQUE INDEX in the DDL.
                _indicesSavePost.add(new TableInfo.Index("index_save_post_url", true, Arrays.asList("url")));
                final TableInfo _infoSavePost = new TableInfo("save_post", _columnsSavePost, _foreignKeysSavePost, _indicesSavePost);
                final TableInfo _existingSavePost = TableInfo.read(_db, "save_post");
                // This is the last check; reaching the end without throwing means all nine tables
                // matched.
                if (!_infoSavePost.equals(_existingSavePost)) {
                    throw new IllegalStateException("Migration didn't properly handle save_post(com.norravik.vollago.model.SavePost).\n"
                            + " Expected:\n" + _infoSavePost + "\n"
                            + " Found:\n" + _existingSavePost);
                }
            }
        }, "09ca763dbc831f1f0d3c2741d76440ce");
        // The context and database name come from the Room configuration. Setting openHelper as
        // the callback is what routes create, upgrade and open events to the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(openHelper)
                .build();
        // The factory from the configuration chooses the helper implementation. The helper is
        // returned unopened; the file is created or opened when a database is first requested from
        // it.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Observers can watch only the tables named here, and each name must match a table that
     * createAllTables creates.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "read_post","board_set","search_history","bookmark","site_cookie","board_setting","block","user_board","save_post");
    }

    /**
     * Double-checked locking: the first read happens without the lock for speed. Inside the lock
     * the field is checked again, so two threads racing on first use build only one instance.
     * Example: threads A and B both see null; A takes the lock and builds; B then takes the lock,
     * finds it set, and returns A's instance.
     */
    @Override
    LocalDAO.BoardSetDAO getBoardSetDAO() {
        if (_boardSetDAO != null) {
            return _boardSetDAO;
        } else {
            // All nine getters lock on this same instance, so their first-time creations run one
            // at a time.
            synchronized(this) {
                if(_boardSetDAO == null) {
                    _boardSetDAO = new BoardSetDAO_Impl(this);
                }
                return _boardSetDAO;
            }
        }
    }

    /**
     * Same lazy, locked creation as getBoardSetDAO; every caller shares one ReadPostDAO_Impl bound
     * to this database.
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
     * Built once on first call and shared afterwards, using the same two null checks as the other
     * getters.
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
     * Follows the same pattern; the bookmark DAO is created with this database and reused for its
     * lifetime.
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
     * The cookie DAO is created at most once; later calls return the cached field without taking
     * the lock.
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
     * Same double-checked creation; the returned instance is shared by all callers of this
     * database.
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
     * Same pattern for the block DAO; the second null check inside the lock prevents a duplicate
     * instance.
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
     * The user-board DAO is built on first request and cached in its volatile field.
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
     * The last getter follows the same pattern. Its lock is the same one the other getters use, so
     * creating it waits if another DAO is being built at the same moment.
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
