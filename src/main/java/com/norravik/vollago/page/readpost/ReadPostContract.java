/*
 * Declares the three roles of the read-posts screen. A model reads, deletes and locates stored
 * read posts. A view shows and opens them and asks before deleting. A presenter sits between them
 * and also supplies the list row listener.
 */
package com.norravik.vollago.page.readpost;

import android.content.Context;

import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.ReadPost;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.util.Callback;
import com.scglab.common.listadapter.RendererListener;

import java.util.List;

public interface ReadPostContract {

    interface ReadPostModel {

        void fetchPosts(Context context, Callback<List<ReadPost>> callback);

        void deletePost(Context context, ReadPost post);

        /**
         * The site, board and item needed to open the post arrive through the callback, not a
         * return value.
         */
        void fetchLocation(Context context, ReadPost post, Callback<ReadPostRepository.PostLocation> callback);

    }

    interface ReadPostView {

        void showPosts(List<ReadPost> items);

        void openPost(Site site, Board board, PostList.Item item);

        void confirmDelete(ReadPost item);

    }

    interface ReadPostPresenter {

        void loadPosts(Context context);

        void deletePost(Context context, ReadPost post);

        RendererListener getItemListener();
    }
}
