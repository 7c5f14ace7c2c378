/*
 * Builds a version 1 database file by hand under the name LocalDB opens, then reads and writes
 * through the stores, so the first open runs the migrations from version 1 onward. The old rows
 * must survive, and the tables the migrations added must accept rows.
 */
package com.norravik.vollago.store;

import android.database.sqlite.SQLiteDatabase;

import com.norravik.vollago.model.Bookmark;
import com.norravik.vollago.model.BoardSet;
import com.norravik.vollago.model.ReadPost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A database of version 1 opens through LocalDB's migrations. */
@RunWith(RobolectricTestRunner.class)
public class LocalDBMigrationTest extends StoreTestBase {

    @Test
    public void aVersion1DatabaseKeepsItsRowsAfterTheMigrations() throws Exception {
        // The file name must be the one LocalDB opens; otherwise the stores would start a fresh
        // database and no migration would run.
        File path = context.getDatabasePath("local_db");
        // The databases directory may not exist yet in a new test context.
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // the tables that no migration creates
        old.execSQL("CREATE TABLE `read_post` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `siteID` TEXT, `url` TEXT)");
        old.execSQL("CREATE UNIQUE INDEX `index_read_post_url` ON `read_post` (`url`)");
        old.execSQL("CREATE TABLE `board_set` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userCustom` INTEGER NOT NULL, `selector` TEXT, `siteId` TEXT, `boardId` TEXT)");
        old.execSQL("CREATE  INDEX `index_board_set_selector` ON `board_set` (`selector`)");
        old.execSQL("CREATE TABLE `search_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `favorite` INTEGER NOT NULL, `siteId` TEXT, `boardId` TEXT, `query` TEXT)");
        old.execSQL("CREATE  INDEX `index_search_history_siteId_boardId` ON `search_history` (`siteId`, `boardId`)");
        old.execSQL("INSERT INTO read_post (siteID, url) VALUES ('s1', 'http://s1.example/old')");
        old.execSQL("INSERT INTO board_set (userCustom, selector, siteId, boardId) VALUES (0, 's1', 's1', 'b1')");
        // The stored version is what makes the next open run the migrations from 1.
        old.setVersion(1);
        // Closed before the stores open the same file.
        old.close();

        // the old read post has no date: the board still marks it read, the history leaves it out
        List<ReadPost> ofSite = await(callback -> ReadPostStore.getInstance().getAll(context, "s1", callback));
        assertEquals("http://s1.example/old", ofSite.get(0).getUrl());
        List<ReadPost> history = await(callback -> ReadPostStore.getInstance().getAll(context, callback));
        assertTrue(history.isEmpty());

        // The version 1 board set row is still read as the site's set.
        List<BoardSet> sets = await(callback -> BoardSetStore.getInstance().getAll(context, "s1", 0, callback));
        assertEquals("b1", sets.get(0).getBoardId());

        // the tables the migrations added are in use
        onWorker(() -> {
            BookmarkStore.getInstance().add(context, new Bookmark("1", "s1", "b1", "Site", "Board", "http://s1.example/1", "One"));
            return null;
        });
        List<Bookmark> bookmarks = await(callback -> BookmarkStore.getInstance().getAll(context, callback));
        assertEquals(1, bookmarks.size());
    }
}
