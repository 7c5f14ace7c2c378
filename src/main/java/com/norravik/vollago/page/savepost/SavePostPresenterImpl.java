/*
 * Connects the saved-post screen to its data source for one site and board, both fixed at
 * construction. It loads the list, deletes selected posts and reloads, stores read state and
 * bookmarks, and supplies the row click listener. Data-source results arrive off the UI thread, so
 * loadPosts hands them to the view through runOnUiThread.
 */
package com.norravik.vollago.page.savepost;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.norravik.vollago.model.Bookmark;
import com.norravik.vollago.model.ReadPost;
import com.norravik.vollago.model.SavePost;
import com.norravik.vollago.page.post.BookmarkManager;
import com.norravik.vollago.store.ReadPostStore;
import com.scglab.common.listadapter.RendererListener;
import com.scglab.common.listadapter.TypeCaster;

import java.util.List;

public class SavePostPresenterImpl implements SavePostContract.SavePostPresenter {

    private final SavePostContract.SavePostView view;

    private final SavePostContract.SavePostDataSource dataSource;

    private final String siteId;

    private final String boardId;

    /**
     * Holds the reverse flag of the last loadPosts, so deletePosts reloads the list with the same
     * filter.
     */
    private boolean reverse;

    public SavePostPresenterImpl(SavePostContract.SavePostView view, String siteId, String boardId) {
        this.view = view;
        // Each presenter creates its own data source, so the read-post list that source keeps
        // lasts only as long as this presenter.
        this.dataSource = new SavePostDataSourceImpl();
        this.siteId = siteId;
        this.boardId = boardId;
    }

    @Override
    public void loadPosts(Activity activity, boolean reverse) {
        this.reverse = reverse;
        this.dataSource.loadPosts(activity, siteId, boardId, reverse, posts -> {
            // The data source calls back on a worker thread, so the view is touched only from the
            // UI thread.
            activity.runOnUiThread(() -> view.showPosts(posts));
        });
    }

    @Override
    public void deletePosts(Activity activity, List<SavePost> posts) {
        dataSource.removePosts(activity, posts, nothing -> {
            // Runs on the removal worker thread. loadPosts posts its own result back to the UI
            // thread.
            loadPosts(activity, reverse);
        });
    }

    @Override
    public void saveBookmark(Context context, Bookmark bookmark, boolean add) {
        new BookmarkManager().saveBookmark(context, bookmark, add);
    }

    @Override
    public void setReadState(Context context, ReadPost post, boolean read) {
        // Marking read adds a ReadPost entry to the store; unmarking deletes the entry by the
        // post's URL.
        if(read) {
            ReadPostStore.getInstance().add(context, post);
        } else {
            ReadPostStore.getInstance().delete(context, post.getUrl());
        }
    }

    /**
     * Click listener handed to the list adapter. An item for which the SavePost cast yields null
     * is ignored.
     */
    private final RendererListener itemListener = new RendererListener() {
        @Override
        public void onItemClick(Object item, View view) {
            SavePost savePost = TypeCaster.getInstance().cast(SavePost.class, item);
            if (savePost != null) {
                // Only the in-memory item is marked read before the view opens the post.
                // setReadState is the path that writes to ReadPostStore.
                savePost.getPostItemObject().setRead();
                SavePostPresenterImpl.this.view.openPost(savePost);
            }
        }

        @Override
        public void onChildClick(Object item, View view, int viewId) {
        }

        @Override
        public void onItemLongClick(Object item, View view) {
            SavePost savePost = TypeCaster.getInstance().cast(SavePost.class, item);
            if (savePost != null) {
                // A long press looks up the post's bookmark by URL; the view then shows the
                // post's options with it (null when there is none).
                loadOptions(view.getContext(), savePost);
            }
        }

        @Override
        public void onChildLongClick(Object item, View view, int viewId) {
        }

        private void loadOptions(Context context, SavePost post) {
            // The lookup takes the item object's URL, and showOptions runs inside the lookup's
            // callback.
            new BookmarkManager().findBookmark(context, post.getPostItemObject().getUrl(),
                    bookmark -> SavePostPresenterImpl.this.view.showOptions(post, bookmark));
        }
    };

    @Override
    public RendererListener getItemListener() {
        return itemListener;
    }
}
