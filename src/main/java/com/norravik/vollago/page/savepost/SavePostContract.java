/*
 * Declares the roles of one saved-posts page. A data source loads a board's saved posts and
 * removes a batch of them. A view shows and opens a post and offers options on it. A presenter
 * also handles bookmarks and read state.
 */
package com.norravik.vollago.page.savepost;

import android.app.Activity;
import android.content.Context;

import com.norravik.vollago.model.Bookmark;
import com.norravik.vollago.model.ReadPost;
import com.norravik.vollago.model.SavePost;
import com.norravik.vollago.util.Callback;
import com.scglab.common.listadapter.RendererListener;

import java.util.List;

public interface SavePostContract {

    interface SavePostDataSource {

        void loadPosts(Context context, String siteId, String boardId, boolean reverse, Callback<List<SavePost>> listener);

        /**
         * Completion comes back through the listener, which carries no value.
         */
        void removePosts(Context context, List<SavePost> items, Callback<Void> listener);
    }

    interface SavePostView {

        void showPosts(List<SavePost> savedPosts);

        void openPost(SavePost savePost);

        void showOptions(SavePost savePost, Bookmark bookmark);
    }

    interface SavePostPresenter {

        void loadPosts(Activity activity, boolean reverse);

        void deletePosts(Activity activity, List<SavePost> items);

        RendererListener getItemListener();

        void saveBookmark(Context context, Bookmark bookmark, boolean add);

        void setReadState(Context context, ReadPost readPost, boolean read);
    }
}
