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

import java.util.List;

/**
 * Groups the interfaces shared by the board screen: its view, its data model, and post-list
 * events.
 */
public interface BoardContract {

    /**
     * Operations the board list view exposes, including its adapter and read and bookmark state
     * updates.
     */
    interface BoardView {

        com.scglab.common.listadapter.RecyclerAdapter getAdapter();

        RecyclerView.n getLayoutManager();

        void openPostList(Activity activity, Site site, Board board, String query, String category, Rule.AltLists.Item list);

        void refresh();

        void clear();

        void setBookmarkState(Context context, Bookmark item, boolean isBookmarked);

        void setReadState(Context context, ReadPost item, boolean isRead);

    }

    /**
     * Loading of titles and rules, and merging of saved posts into list items.
     */
    interface BoardModel {

        void loadListTitle(Context context, Site site, Board board, Rule.AltLists.Item altList, Callback<String> callback);

        void loadSearchTitle(Context context, Site site, Board board, String query, String mode, Callback<String> callback);

        void loadRule(Context context, Site site, Callback<Rule> callback);

        void mergeSavedPosts(List<PostList.Item> items, List<SavePost> saves);

        void refreshAll();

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
