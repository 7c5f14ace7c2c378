package com.norravik.vollago.page.board;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Bookmark;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.ReadPost;
import com.norravik.vollago.model.Rule;
import com.norravik.vollago.model.SavePost;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.util.Callback;
import com.scglab.common.listadapter.RendererListener;

import java.util.List;

/**
 * Groups the interfaces shared by the board screen: its view, its data model, and post-list
 * events.
 */
public interface BoardContract {

    /**
     * Operations the board list view exposes: showing a loaded page, opening a post, the item menu,
     * blocking a writer and asking for the next page.
     */
    interface BoardView {

        void onPostLoaded(PostList result);

        void openPost(PostList.Item item);

        void showItemMenu(PostList.Item item, Bookmark bookmark);

        void blockUser(String userId);

        void loadNextPage();

    }

    /**
     * Loads a board's posts for the view, and keeps bookmark, read and block states.
     */
    interface BoardPresenter {

        void loadPosts(Activity activity, Site site, Board board, String searchText, String searchCategory, Rule.AltLists.Item altItem);

        void setBookmark(Context context, Bookmark bookmark, boolean favorite);

        void setReadPost(Context context, ReadPost post, boolean read);

        void resetBlockList();

        RendererListener getAdapterListener();

        RecyclerView.OnScrollListener getScrollListener();

        void onDestroy();

    }

    /**
     * Loading of titles and rules, and merging of saved posts into list items.
     */
    interface PostLoader {

        void loadList(Context context, Site site, Board board, Rule.AltLists.Item altList, Callback<String> callback);

        void loadSearchList(Context context, Site site, Board board, String query, String mode, Callback<String> callback);

        void loadRule(Context context, Site site, Callback<Rule> callback);

        void markItemStates(List<PostList.Item> items, List<SavePost> saves);

        void reset();

    }

    /**
     * Events from the post list for loading more, clicks, bookmarks and errors.
     */
    interface PostListListener {

        void onLoadMore();

        void onListLoaded(PostList list);

        void onItemClick(PostList.Item item);

        void onBookmarkItem(PostList.Item item, Bookmark usergroup);

        void onErrorMessage(String message);

    }

}
