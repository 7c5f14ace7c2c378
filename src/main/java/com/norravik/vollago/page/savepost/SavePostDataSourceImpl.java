/*
 * Loads a board's saved posts on a background thread and marks each one read if its item object is
 * in the site's read-post list. It also deletes saved posts together with their cached image
 * files. The read-post list is fetched once through ReadPostStore and then reused. Both operations
 * call back on their worker thread.
 */
package com.norravik.vollago.page.savepost;

import android.content.Context;

import com.norravik.vollago.model.ReadPost;
import com.norravik.vollago.model.SavePost;
import com.norravik.vollago.store.ReadPostStore;
import com.norravik.vollago.store.SavePostStore;
import com.norravik.vollago.util.Callback;
import com.norravik.vollago.util.FileCache;

import java.io.File;
import java.util.List;

public class SavePostDataSourceImpl implements SavePostContract.SavePostDataSource {
    /**
     * Read posts of the site. The first loadPosts call fills this, and later calls reuse it; null
     * means it is not loaded yet.
     */
    private List<ReadPost> readPosts;

    @Override
    public void loadPosts(Context context, String siteId, String boardId, boolean reverse, Callback<List<SavePost>> callback) {
        // On the first call, fetch the read posts, keep them, then call loadPosts again so the
        // else branch runs with the list in place.
        if(readPosts == null) {
            ReadPostStore.getInstance().getAll(context, siteId, posts -> {
                readPosts = posts;
                loadPosts(context, siteId, boardId, reverse, callback);
            });
        } else {
            new Thread() {
                @Override
                public void run() {
                    List<SavePost> list = SavePostStore.getInstance().getAll(context, siteId, boardId, reverse);
                    for (SavePost savePost : list) {
                        // The match uses the item object's equals against each ReadPost entry.
                        if(readPosts.contains(savePost.getPostItemObject())) {
                            savePost.getPostItemObject().setRead();
                        }
                    }
                    callback.onResult(list);
                }
            }.start();
        }
    }

    @Override
    public void removePosts(Context context, List<SavePost> posts, Callback<Void> callback) {
        new Thread() {
            @Override
            public void run() {
                // delete the cached images of the removed posts
                for (SavePost savePost : posts) {
                    for (String url : savePost.getPostDetailObject().getBody().getImgList()) {
                        File file = FileCache.getFile(context, url);
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    }
                }
                // Store rows are deleted only after the image files; the callback then gets null.
                SavePostStore.getInstance().delete(context, posts);
                callback.onResult(null);
            }
        }.start();
    }
}
