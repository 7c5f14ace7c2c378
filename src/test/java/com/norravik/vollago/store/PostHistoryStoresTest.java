/*
 * Checks bookmarks and the read-post history kept through BookmarkStore, ReadPostStore and the
 * read-post DAO, using StoreTestBase's context and its onWorker and await helpers. All items share
 * the site s1 and board b1 and differ by id, which sets their url and title. The history test
 * fills the table directly in one transaction, then checks the cap each query applies: the newest
 * 2000 dated rows overall and the newest 1000 of a site.
 */
package com.norravik.vollago.store;

import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Bookmark;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.ReadPost;
import com.norravik.vollago.model.Site;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Bookmarks and the read-post history. */
@RunWith(RobolectricTestRunner.class)
public class PostHistoryStoresTest extends StoreTestBase {
    private final Site site = site("s1");
    private final Board board = board("b1", "Board 1");

    private static PostList.Item item(String id) {
        // Id 7 gives a url ending in post/7 and the title Post 7; the read-post checks match items
        // by that url.
        return new PostList.Item(id, "http://s1.example/post/" + id, "Post " + id, "b1");
    }

    @Test
    public void bookmarksAreListedNewestFirstFoundByUrlAndDeleted() throws Exception {
        BookmarkStore store = BookmarkStore.getInstance();
        // Post 1 is added before Post 2, and the test gives no date. A date above 0 is still set,
        // and Post 2 comes first.
        for (String id : new String[]{"1", "2"}) {
            PostList.Item item = item(id);
            Bookmark bookmark = new Bookmark(item.getId(), site.getId(), board.getId(), site.getName(), board.getName(), item.getUrl(), item.getTitle());
            onWorker(() -> { store.add(context, bookmark); return null; });
        }

        List<Bookmark> all = await(callback -> store.getAll(context, callback));
        assertEquals("Post 2", all.get(0).getTitle());
        assertEquals("Post 1", all.get(1).getTitle());
        assertTrue(all.get(0).getDate() > 0);

        // Found by url, with the stored board name intact.
        Bookmark found = await(callback -> store.get(context, "http://s1.example/post/1", callback));
        assertEquals("Board 1", found.getBoardName());
        onWorker(() -> { store.delete(context, found); return null; });
        Bookmark deleted = await(callback -> store.get(context, "http://s1.example/post/1", callback));
        assertNull(deleted);

        // truncate empties the table; the following read sees it empty.
        store.truncate(context);
        all = await(callback -> store.getAll(context, callback));
        assertTrue(all.isEmpty());
    }

    @Test
    public void readPostsAreNewestFirstWithOneRowPerUrl() throws Exception {
        ReadPostStore store = ReadPostStore.getInstance();
        // Dates 1000, 3000 and 2000 order the posts 1, 2, 0, newest first, before post 0 is read
        // again.
        long[] dates = {1000, 3000, 2000};
        for (int i = 0; i < dates.length; i++) {
            ReadPost post = new ReadPost(site, board, item(String.valueOf(i)));
            post.setDate(dates[i]);
            store.add(context, post);
        }
        // reading post 0 again, now: it moves to the top and stays one row
        store.add(context, new ReadPost(site, board, item("0")));

        // Post 0's new read is the newest, so the order becomes 0, 1, 2, still with three rows.
        List<ReadPost> all = await(callback -> store.getAll(context, callback));
        assertEquals(3, all.size());
        assertEquals("Post 0", all.get(0).getTitle());
        assertEquals("Site s1", all.get(0).getSiteName());
        assertEquals("Post 1", all.get(1).getTitle());
        assertEquals("Post 2", all.get(2).getTitle());
        // the board marks its items read by url
        assertTrue(all.contains(item("1")));

        // Removed by url; the site's query then holds the other two.
        store.delete(context, item("1").getUrl());
        List<ReadPost> left = await(callback -> store.getAll(context, "s1", callback));
        assertEquals(2, left.size());
        assertFalse(left.contains(item("1")));
    }

    @Test
    public void historyKeepsTheNewest2000DatedRowsAndASiteItsNewest1000() throws Exception {
        LocalDAO.ReadPostDAO dao = LocalDB.getInstance(context).getReadPostDB();
        // Adds straight through the DAO in one transaction: dates 1 to 2001 for s1, plus one
        // undated row for s2.
        onWorker(() -> {
            LocalDB.getInstance(context).runInTransaction(() -> {
                for (int i = 1; i <= 2001; i++) {
                    ReadPost post = new ReadPost(site, board, item(String.valueOf(i)));
                    post.setDate(i);
                    dao.add(post);
                }
                // a row from before the date column (migration 3 to 4)
                ReadPost undated = new ReadPost(site("s2"), board, item("old"));
                undated.setDate(0);
                dao.add(undated);
            });
            return null;
        });

        List<ReadPost> all = await(callback -> ReadPostStore.getInstance().getAll(context, callback));
        // The dated rows kept run from 2001 down to 2; the oldest one, date 1, and the undated row
        // fall outside the 2000.
        assertEquals(2000, all.size());
        assertEquals(2001, all.get(0).getDate());
        assertEquals(2, all.get(1999).getDate());

        List<ReadPost> ofSite = await(callback -> ReadPostStore.getInstance().getAll(context, "s1", callback));
        // A site's query keeps its newest 1000, dates 2001 down to 1002.
        assertEquals(1000, ofSite.size());
        assertEquals(2001, ofSite.get(0).getDate());

        // The undated row still appears in its own site's query.
        List<ReadPost> undated = await(callback -> ReadPostStore.getInstance().getAll(context, "s2", callback));
        assertEquals(1, undated.size());
        assertEquals(0, undated.get(0).getDate());
    }
}
