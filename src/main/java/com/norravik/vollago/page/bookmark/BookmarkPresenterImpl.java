/*
 * Connects the bookmark screen to its model: it loads bookmarks into the view, forwards deletes
 * and handles row clicks. A click resolves the bookmark's site and board in the model and then
 * asks the view to open the post; a long click asks the view to confirm deletion.
 */
package com.norravik.vollago.page.bookmark;

import android.content.Context;
import android.view.View;

import com.norravik.vollago.model.Bookmark;
import com.scglab.common.listadapter.RendererListener;
import com.scglab.common.listadapter.TypeCaster;

public class BookmarkPresenterImpl implements BookmarkContract.BookmarkPresenter {

    /**
     * The listener is initialised before the constructor sets model and view, but it reads them
     * only at click time, after both are set.
     */
    private final RendererListener listener = new RendererListener() {
        @Override
        public void onItemClick(Object o, View v) {
            // A null cast result is ignored, so clicks on anything that is not a bookmark do
            // nothing.
            Bookmark bookmark = TypeCaster.getInstance().cast(Bookmark.class, o);
            if (bookmark != null) {
                model.fetchTarget(v.getContext(), bookmark, (target) -> {
                    // This callback runs on the model's worker thread, so the view has to switch
                    // to the UI thread itself.
                    view.openPost(target.getSite(), target.getBoard(), target.getItem());
                });
            }
        }

        @Override
        public void onItemLongClick(Object o, View v) {
            Bookmark bookmark = TypeCaster.getInstance().cast(Bookmark.class, o);
            if (bookmark != null) {
                view.confirmDelete(bookmark);
            }
        }

        // Child-view clicks are not used.
        @Override
        public void onChildClick(Object o, View v, int viewId) {

        }

        @Override
        public void onChildLongClick(Object o, View v, int viewId) {

        }
    };

    private BookmarkContract.BookmarkModel model;
    private BookmarkContract.BookmarkView view;

    public BookmarkPresenterImpl(BookmarkContract.BookmarkView view) {
        this.view = view;
        this.model = new BookmarkModelImpl();
    }

    @Override
    public void loadBookmarks(Context context) {
        model.fetchAll(context, (bookmarks) -> {
            view.showBookmarks(bookmarks);
        });
    }

    @Override
    public void deleteBookmark(Context context, Bookmark bookmark) {
        model.deleteBookmark(context, bookmark);
    }

    @Override
    public void clearAll(Context context) {
        model.clearAll(context);
    }

    @Override
    public RendererListener getListener() {
        return listener;
    }
}
