/*
 * Exercises the offline post store through the helpers of StoreTestBase: posts are built in
 * memory, added with a callback, then read back as a url list, as one post by url, as an ordered
 * list and as per-board categories, and deleted. Every test starts on an empty database, because
 * the base resets it before and after each test. Calls that take a callback are awaited on the
 * main looper, while the synchronous getAll and delete run through onWorker.
 */
package com.norravik.vollago.store;

import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.PostDetail;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.SavePost;
import com.norravik.vollago.model.Site;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Posts saved offline. */
@RunWith(RobolectricTestRunner.class)
public class SavePostStoreTest extends StoreTestBase {

    private static SavePost post(String siteId, String boardId, String id) {
        SavePost post = new SavePost();
        post.setSiteId(siteId);
        post.setBoardId(boardId);
        post.setUrl("http://" + siteId + ".example/" + boardId + "/" + id);
        // setUrl must come first, since the item is built from post.getUrl() and would otherwise
        // get a null url.
        post.setPostItem(GSON.toJson(new PostList.Item(id, post.getUrl(), "Post " + id, boardId)));
        post.setPostDetail("{\"detail\":{\"title\":\"Post " + id + "\",\"body\":\"<p>text</p>\"}}");
        return post;
    }

    @Test
    public void savedPostsAreListedOpenedOfflineAndDeleted() throws Exception {
        SavePostStore store = SavePostStore.getInstance();
        SavePost first = post("s1", "b1", "1");
        SavePost second = post("s1", "b1", "2");
        // add reports success through the callback as a Boolean.
        Boolean saved = await(callback -> store.add(context, Arrays.asList(first, second), callback));
        assertTrue(saved);

        List<String> urls = await(callback -> store.getAllUrl(context, "s1", "b1", callback));
        // The expected list follows the order in which the two posts were added.
        assertEquals(Arrays.asList(first.getUrl(), second.getUrl()), urls);

        SavePost found = await(callback -> store.get(context, first.getUrl(), callback));
        PostDetail detail = found.getPostDetailObject();
        assertEquals("Post 1", detail.getBody().getTitle());
        // The detail JSON written by post() holds no offline flag, so this checks that a post read
        // back from the store reports itself offline.
        assertTrue(detail.getBody().isOffline());
        // the list marks the item read and shows it later from the same object
        found.getPostItemObject().setRead();
        assertSame(found.getPostItemObject(), found.getPostItemObject());
        // If getPostItemObject parsed the JSON again on each call, the read mark set above would
        // be lost and this assertion would fail.
        assertTrue(found.getPostItemObject().isRead());

        // true asks for the newest first, so post 2, added last, leads; false below puts post 1
        // first.
        List<SavePost> newestFirst = onWorker(() -> store.getAll(context, "s1", "b1", true));
        assertEquals("Post 2", newestFirst.get(0).getPostItemObject().getTitle());
        List<SavePost> oldestFirst = onWorker(() -> store.getAll(context, "s1", "b1", false));
        assertEquals("Post 1", oldestFirst.get(0).getPostItemObject().getTitle());

        // Deletes the object read back from the store, post 1; the null return is there only
        // because onWorker takes a Callable.
        onWorker(() -> { store.delete(context, Collections.singletonList(oldestFirst.get(0))); return null; });
        urls = await(callback -> store.getAllUrl(context, "s1", "b1", callback));
        assertEquals(Collections.singletonList(second.getUrl()), urls);
    }

    @Test
    public void aUrlIsSavedOnce() throws Exception {
        SavePostStore store = SavePostStore.getInstance();
        Boolean saved = await(callback -> store.add(context, Collections.singletonList(post("s1", "b1", "1")), callback));
        assertTrue(saved);
        // the second save of the url is refused by the table's unique url
        store.add(context, Collections.singletonList(post("s1", "b1", "1")), null);

        List<String> urls = await(callback -> store.getAllUrl(context, "s1", "b1", callback));
        assertEquals(1, urls.size());
    }

    @Test
    public void categoriesAreTheSavedSitesAndBoards() throws Exception {
        Site s1 = site("s1");
        Site s2 = site("s2");
        cacheSites(new Site[]{s1, s2}, new Board[]{board("b1", "Board 1")},
                new Board[]{board("b2", "Board 2")});
        SavePostStore store = SavePostStore.getInstance();
        // The s2 post is saved first, and two posts share s1/b1, so the expected two categories
        // show that posts of one board merge into one category and that the order is not the order
        // of saving.
        store.add(context, Arrays.asList(post("s2", "b2", "1"), post("s1", "b1", "2"), post("s1", "b1", "3")), null);

        List<SavePost.Category> categories = await(callback -> store.getCategory(context, callback));
        assertEquals(2, categories.size());
        // The names come from the cached site list and groups; the saved posts hold only ids.
        assertEquals("Site s1", categories.get(0).getSite().getName());
        assertEquals("Board 1", categories.get(0).getBoard().getName());
        assertEquals("Site s2", categories.get(1).getSite().getName());
        assertEquals("Board 2", categories.get(1).getBoard().getName());
    }

    @Test
    public void postsOfASiteNoLongerListedLeaveTheOtherCategoriesShown() throws Exception {
        cacheSites(new Site[]{site("s1")}, new Board[]{board("b1", "Board 1")});
        SavePostStore store = SavePostStore.getInstance();
        store.add(context, Arrays.asList(post("s1", "b1", "1"), post("s9", "b9", "2")), null);

        // The s9 post has no cached site or board, so it yields no category, yet the s1 category
        // is still returned.
        List<SavePost.Category> categories = await(callback -> store.getCategory(context, callback));
        assertEquals(1, categories.size());
        assertEquals("Board 1", categories.get(0).getBoard().getName());
    }
}
