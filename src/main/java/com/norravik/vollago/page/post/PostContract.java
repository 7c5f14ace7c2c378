/*
 * Declares the three roles of the post screen. The View shows results and reacts to block and
 * paging requests. The Presenter takes the screen's requests and supplies the list's callbacks.
 * The DataSource fetches posts, comments and bookmarks and hands results back through callbacks.
 */
package com.norravik.vollago.page.post;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Bookmark;
import com.norravik.vollago.model.PostDetail;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.util.Callback;
import com.scglab.common.listadapter.RendererListener;

import java.util.List;

public interface PostContract {
    /**
     * Implemented by PostActivity; calls made from fetch callbacks reach it through runOnUiThread.
     */
    interface View {
        void showPost(PostDetail.Body body);
        void showComments(List<PostDetail.Comment> comments);
        void showBlockDialog(String userId);
        void loadMoreComments();

        void setBookmarked(boolean bookmarked);

        void openLog();
    }

    interface Presenter {
        RendererListener adapterCallback();
        RecyclerView.OnScrollListener scrollListener();

        void load(Activity owner, Site currentSite, Board board, PostList.Item item);
        void loadMoreComments(Activity owner, Site site, Board board, PostList.Item item);

        void clearBlockCache();

        void release();

        void toggleBookmark(Context context, Site site, Board board, PostList.Item item);
    }

    /**
     * Results arrive on callbacks that may run on a background thread; fetchPost has to run before
     * fetchComments.
     */
    interface DataSource {
        void fetchPost(Context context, Site currentSite, Board board, PostList.Item item, Callback<PostDetail> callback);
        void fetchComments(Context context, Site site, Board board, PostList.Item item, PostDetail.CommentsRule rule, Callback<String> callback);

        void findBookmark(Context context, String url, Callback<Bookmark> callback);
        void saveBookmark(Context context, Bookmark bookmark, boolean save);

        void shutdown();
    }
}
