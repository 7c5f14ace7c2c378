/*
 * Runs OfflineDownloader end to end, after StandIn.start has prepared the site data, and downloads
 * one post item of the first site. The test then checks that the saved post holds both the item
 * and the detail, and that two photo urls were cached as files. The database is reset after the
 * test.
 */
package com.norravik.vollago.util;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.norravik.vollago.StandIn;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.SavePost;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.store.SavePostStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static com.norravik.vollago.StandIn.BASE;
import static com.norravik.vollago.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class OfflineDownloaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Each test opens local_db afresh. */
    @After
    public void closeDatabase() {
        StandIn.resetDatabase();
    }

    @Test
    public void savedPostIsStoredWithItsImages() throws Exception {
        // start must run before load, which reads the site list right after it.
        StandIn.start(context);
        Site alpha = StandIn.load(context).getSites()[0];
        // Only an id and a rule are set, through Gson; the downloader gets nothing else about the
        // board.
        Board board = new Gson().fromJson("{\"id\":\"free\",\"rule\":\"default\"}", Board.class);
        PostList.Item item = new PostList.Item("101", BASE + "site/alpha/post/101", "Weekend hike photos", "free");
        Activity activity = Robolectric.setupActivity(Activity.class);

        // The completion Runnable is wrapped in a callback so that await has something to wait
        // for; the value true itself is never checked.
        await(done -> new OfflineDownloader(activity, alpha, board)
                .download(Collections.singletonList(item), () -> done.onResult(true)));

        // The post is looked up by the item's url, so the downloader must have saved it under
        // exactly that url.
        SavePost saved = await(callback -> SavePostStore.getInstance().get(context, item.getUrl(), callback));
        assertEquals("101", saved.getPostItemObject().getId());
        assertEquals("Weekend hike photos", saved.getPostDetailObject().getBody().getTitle());
        // Cached files for both photo urls show that the downloader fetched the post's images as
        // well as its text.
        assertNotNull(FileCache.getCachedFile(context, BASE + "img/photo/ridge.png"));
        assertNotNull(FileCache.getCachedFile(context, BASE + "img/photo/lake.png"));
    }
}
