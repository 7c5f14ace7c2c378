/*
 * Builds the single Room database named local_db and exposes one DAO per table through abstract
 * getters. getInstance creates it lazily with double-checked locking. It registers seven
 * migrations that step the schema one version at a time from 1 to 8, and Room runs whichever
 * consecutive ones lie between the installed version and the current one. Each migration only adds
 * tables, columns or indexes, so existing rows survive an upgrade.
 */
package com.norravik.vollago.store;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;

abstract class LocalDB extends RoomDatabase {
    /**
     * Name of the file Room opens; changing it would open a different, empty database and leave
     * the old file behind.
     */
    private static final String DB_NAME = "local_db";
    /**
     * volatile lets a thread that sees a non-null value in the first, unlocked check also see the
     * fully built database.
     */
    private volatile static LocalDB localDB;

    static LocalDB getInstance(Context context) {
        // The outer check skips locking once the instance exists; the inner check under the class
        // lock stops two threads that both passed the outer check from building two databases.
        if (localDB == null) {
            synchronized (LocalDB.class) {
                // Only the first caller's context reaches the builder; later calls ignore their
                // argument.
                if (localDB == null)
                    localDB = Room.databaseBuilder(context, LocalDB.class, DB_NAME)
                            .addMigrations(ADD_BOOKMARK)
                            .addMigrations(ADD_SITE_COOKIE)
                            .addMigrations(ADD_READ_POST_COLUMN)
                            .addMigrations(ADD_BOARD_SETTING)
                            .addMigrations(ADD_BLOCK)
                            .addMigrations(ADD_USER_BOARD)
                            .addMigrations(ADD_SAVE_POST)
                            .build();
            }
        }

        return localDB;
    }

    /**
     * Each getter returns the implementation of one LocalDAO contract, for example getReadPostDB
     * for the read_post queries.
     */
    abstract LocalDAO.BookmarkDAO getBookmarkDB();
    abstract LocalDAO.SiteCookieDAO getSiteCookieDB();
    abstract LocalDAO.BoardSettingDAO getBoardSettingDB();
    abstract LocalDAO.ReadPostDAO getReadPostDB();
    abstract LocalDAO.UserBoardDAO getUserBoardDB();
    abstract LocalDAO.BlockDAO getBlockDB();
    abstract LocalDAO.BoardSetDAO getBoardSetDAO();
    abstract LocalDAO.SavePostDAO getSavePostDB();
    abstract LocalDAO.SearchHistoryDAO getSearchHistoryDB();

    // migrate db from version 1 to 2
    static final Migration ADD_BOOKMARK = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // IF NOT EXISTS makes the step harmless when the bookmark table is already present;
            // date is NOT NULL while every text column may hold NULL.
            database.execSQL("CREATE TABLE IF NOT EXISTS `bookmark` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`postId` TEXT, `siteId` TEXT, `boardId` TEXT, `siteName` TEXT, " +
                    "`boardName` TEXT, `url` TEXT, `title` TEXT, `date` INTEGER NOT NULL)");
        }
    };

    // migrate db from version 2 to 3
    static final Migration ADD_SITE_COOKIE = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // secure, httpOnly, persistent, hostOnly and expiresAt are NOT NULL integers, while
            // the name, value, domain and path texts may be NULL.
            database.execSQL("CREATE TABLE IF NOT EXISTS `site_cookie` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `topPrivateDomain` TEXT" +
                    ", `name` TEXT, `value` TEXT, `expiresAt` INTEGER NOT NULL" +
                    ", `domain` TEXT, `path` TEXT, `secure` INTEGER NOT NULL" +
                    ", `httpOnly` INTEGER NOT NULL, `persistent` INTEGER NOT NULL, `hostOnly` INTEGER NOT NULL)");
            // This index serves SiteCookieDAO's lookups and delete, which all filter on
            // topPrivateDomain.
            database.execSQL("CREATE  INDEX `index_site_cookie_topPrivateDomain` ON `site_cookie` (`topPrivateDomain`)");
        }
    };

    // migrate db from version 3 to 4
    static final Migration ADD_READ_POST_COLUMN = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // read_post already exists at version 3, so this step only widens it. It adds one
            // column per statement because SQLite's ALTER TABLE adds a single column at a time.
            database.execSQL("ALTER TABLE 'read_post' ADD COLUMN `postId` TEXT");
            database.execSQL("ALTER TABLE 'read_post' ADD COLUMN `boardId` TEXT");
            database.execSQL("ALTER TABLE 'read_post' ADD COLUMN `siteName` TEXT");
            database.execSQL("ALTER TABLE 'read_post' ADD COLUMN `boardName` TEXT");
            database.execSQL("ALTER TABLE 'read_post' ADD COLUMN `title` TEXT");
            database.execSQL("ALTER TABLE 'read_post' ADD COLUMN `avatar` TEXT");
            database.execSQL("ALTER TABLE 'read_post' ADD COLUMN `writer` TEXT");
            // SQLite needs a default to add a NOT NULL column, so rows stored before version 4 get
            // date 0. ReadPostDAO_Impl's no-argument getAll leaves those rows out through its date
            // NOT LIKE 0 filter.
            database.execSQL("ALTER TABLE 'read_post' ADD COLUMN `date` INTEGER NOT NULL DEFAULT 0");
        }
    };

    // migrate db from version 4 to 5
    static final Migration ADD_BOARD_SETTING = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // No index or constraint makes the siteId and boardId pair unique here.
            database.execSQL("CREATE TABLE IF NOT EXISTS `board_setting` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `siteId` TEXT" +
                    ", `boardId` TEXT, `userDefineName` TEXT)");
        }
    };

    // migrate db from version 5 to 6
    static final Migration ADD_BLOCK = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // type is NOT NULL, so every block row carries an integer type, while siteId, boardId
            // and word may be NULL.
            database.execSQL("CREATE TABLE IF NOT EXISTS `block` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `siteId` TEXT" +
                    ", `boardId` TEXT, `word` TEXT, `type` INTEGER NOT NULL)");
        }
    };

    // migrate db from version 6 to 7
    static final Migration ADD_USER_BOARD = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `user_board` " +
                    "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `siteId` TEXT, " +
                    " `boardId` TEXT, `name` TEXT, `url` TEXT," +
                    "`rule` TEXT)");
        }
    };

    // migrate db from version 7 to 8
    static final Migration ADD_SAVE_POST = new Migration(7, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `save_post` " +
                    "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`siteId` TEXT, `boardId` TEXT, `url` TEXT, " +
                    "`postItem` TEXT, `postDetail` TEXT)");
            // The unique index allows at most one saved post per url; an insert with a duplicate
            // url fails unless it uses a replace or ignore conflict strategy.
            database.execSQL("CREATE UNIQUE INDEX " +
                    "`index_save_post_url` ON `save_post` (`url`)");
        }
    };
}
