/*
 * Supplies post data for the post screen. A post's detail is first looked up in the offline save
 * store and otherwise fetched as JSON text and parsed with Gson. Comments are requested page by
 * page, and bookmarks are read, added and deleted through BookmarkStore. fetchPost must run before
 * fetchComments, because it loads the site rule into a field that fetchComments reads. The cache
 * flag and page counter are per instance, so one instance serves one post.
 */
package com.norravik.vollago.page.post;

import android.content.Context;

import com.google.gson.Gson;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Bookmark;
import com.norravik.vollago.model.PostDetail;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.Rule;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.net.HtmlFetcher;
import com.norravik.vollago.store.BookmarkStore;
import com.norravik.vollago.store.LocalCache;
import com.norravik.vollago.store.SavePostStore;
import com.norravik.vollago.util.Callback;

public class BookmarkManager implements PostContract.DataSource {
    /**
     * Site rule, loaded lazily from LocalCache on the first fetchPost and kept for later calls;
     * its detail part decides whether the mobile page is requested.
     */
    private Rule rule;
    /**
     * True only until the first fetchPost; after that every call, such as a pull-to-refresh, goes
     * to the network.
     */
    private boolean cacheFirst;
    /**
     * Next comment page to request; starts at 1 and rises by one per fetchComments call, never
     * reset.
     */
    private int commentPage;

    public BookmarkManager() {
        this.rule = null;
        this.cacheFirst = true;
        this.commentPage = 1;
    }

    @Override
    public void fetchPost(Context context, Site currentSite, Board board, PostList.Item item, Callback<PostDetail> callback) {
        if (rule == null) {
            rule = LocalCache.getRule(context, currentSite);
        }

        // The first request looks for a saved offline copy before fetching from the site.
        if (cacheFirst) {
            // Cleared before the store lookup, so the retry below on a miss takes the network
            // branch instead of looping.
            cacheFirst = false;
            SavePostStore.getInstance().get(context, item.getUrl(), savePost -> {
                if (savePost == null) {
                    fetchPost(context, currentSite, board, item, callback);
                } else {
                    // The saved post is handed over on a new thread, so the callback cannot assume
                    // the UI thread.
                    new Thread() {
                        @Override
                        public void run() {
                            callback.onResult(savePost.getPostDetailObject());
                        }
                    }.start();
                }
            });
        } else {
            HtmlFetcher.getHtml(context, "detail", currentSite.getId(), board.getRule(), item.getUrl(), item.getId(),
                    rule.getDetail().isMobile(), false, currentSite.getCharset(), board.getId(), html -> {
                        // A missing or empty response is reported as null, which the presenter
                        // shows as a load failure.
                        if (html == null || html.isEmpty()) {
                            callback.onResult(null);
                        } else {
                            PostDetail postDetail = new Gson().fromJson(html, PostDetail.class);
                            callback.onResult(postDetail);
                        }
                    });
        }
    }

    @Override
    public void fetchComments(Context context, Site site, Board board, PostList.Item item, PostDetail.CommentsRule rule, Callback<String> callback) {
        // this.rule is the site rule set by fetchPost; the parameter rule is the comments rule.
        // Post-increment means the first call asks for page 1 and the second for page 2.
        HtmlFetcher.getComments(this.rule.getDetail().isMobile(), commentPage++, context, site, board, item, rule, callback);
    }

    @Override
    public void findBookmark(Context context, String url, Callback<Bookmark> callback) {
        BookmarkStore.getInstance().get(context, url, callback);
    }

    @Override
    public void saveBookmark(Context context, Bookmark bookmark, boolean save) {
        // Store work runs off the caller's thread, and the caller does not wait for it.
        new Thread() {
            @Override
            public void run() {
                if (save) {
                    BookmarkStore.getInstance().add(context, bookmark);
                    // The insert gives no id back, and a delete goes by id: the stored row's id is
                    // taken over, so the same bookmark can be removed again.
                    BookmarkStore.getInstance().get(context, bookmark.getUrl(), stored -> bookmark.setId(stored.getId()));
                } else {
                    BookmarkStore.getInstance().delete(context, bookmark);
                }
            }
        }.start();
    }

    @Override
    public void shutdown() {
        // HtmlFetcher's pool is shared with the other screens, so it keeps running; the presenter
        // drops the results that come after its release.
    }


}
