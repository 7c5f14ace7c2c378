/*
 * Defines the three roles of the bookmark screen: the view shows bookmarks and dialogs, the
 * presenter turns user actions into model calls, and the model reads and changes stored bookmarks.
 * The presenter reaches the view only through BookmarkView, and row clicks enter through the
 * listener returned by getListener.
 */
package com.norravik.vollago.page.bookmark;

import android.content.Context;

import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Bookmark;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.util.Callback;
import com.scglab.common.listadapter.RendererListener;

import java.util.List;

public interface BookmarkContract {

    interface BookmarkView {
        void showBookmarks(List<Bookmark> bookmarks);
        void openPost(Site site, Board board, PostList.Item item);
        void confirmDelete(Bookmark bookmark);
    }

    interface BookmarkPresenter {
        void loadBookmarks(Context context);
        void deleteBookmark(Context context, Bookmark bookmark);
        void clearAll(Context context);
        RendererListener getListener();
    }

    interface BookmarkModel {
        /**
         * The result type is the concrete model's nested class, so any other model must return
         * that class too.
         */
        void fetchTarget(Context context, Bookmark bookmark, Callback<BookmarkModelImpl.BookmarkTarget> callback);
        void fetchAll(Context context, Callback<List<Bookmark>> callback);
        void deleteBookmark(Context context, Bookmark bookmark);
        void clearAll(Context context);
    }
}
