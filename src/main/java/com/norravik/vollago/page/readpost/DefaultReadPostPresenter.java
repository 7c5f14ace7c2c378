/*
 * Connects the read-posts screen to its repository. The view asks it to load and delete posts, and
 * the list adapter takes its row listener from it. A row tap resolves the post's site, board and
 * item through the model before the view opens it. A long press asks the view to confirm deletion.
 */
package com.norravik.vollago.page.readpost;

import android.content.Context;
import android.view.View;

import com.norravik.vollago.model.ReadPost;
import com.scglab.common.listadapter.RendererListener;
import com.scglab.common.listadapter.TypeCaster;

public class DefaultReadPostPresenter implements ReadPostContract.ReadPostPresenter {

    private ReadPostContract.ReadPostModel model;

    private ReadPostContract.ReadPostView view;

    /**
     * Child clicks and child long clicks do nothing; only whole-row taps and long presses act, and
     * rows that don't cast to ReadPost are skipped.
     */
    private final RendererListener clickListener = new RendererListener() {
        @Override
        public void onChildClick(Object item, View v, int index) {

        }

        @Override
        public void onItemClick(Object item, View v) {
            ReadPost post = TypeCaster.getInstance().cast(ReadPost.class, item);
            if (post != null) {
                // The repository resolves the location on a new thread, so this callback and
                // openPost run off the main thread.
                model.fetchLocation(v.getContext(), post, location -> view.openPost(location.getSite(), location.getBoard(), location.getItem()));
            }
        }

        @Override
        public void onChildLongClick(Object item, View v, int index) {

        }

        @Override
        public void onItemLongClick(Object item, View v) {
            ReadPost post = TypeCaster.getInstance().cast(ReadPost.class, item);
            if (post != null) {
                view.confirmDelete(post);
            }
        }
    };

    public DefaultReadPostPresenter(ReadPostContract.ReadPostView view) {
        this.view = view;
        this.model = new ReadPostRepository();
    }

    @Override
    public void loadPosts(Context context) {
        // The view gets whatever list the store hands back, including an empty one.
        model.fetchPosts(context, records -> view.showPosts(records));
    }

    @Override
    public void deletePost(Context context, ReadPost post) {
        // Deletion is not reported back; the view removes the row itself.
        model.deletePost(context, post);
    }

    @Override
    public RendererListener getItemListener() {
        return clickListener;
    }
}
