/*
 * Loads a board's post list for the view and handles taps on its rows. loadPosts first fetches the
 * site rule, then asks the loader for either a normal list page or a search page. Both go through
 * one callback that parses the JSON, falls back to saved posts when nothing came back, marks item
 * states, flags blocked posts and hands the list to the view on the UI thread. Block lists are
 * read once and kept until resetBlockList clears them. The adapter listener opens posts, shows
 * menus or blocks writers, and the lazily made scroll listener asks the view for the next page.
 */
package com.norravik.vollago.page.board;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.norravik.vollago.R;
import com.norravik.vollago.page.post.BookmarkManager;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Bookmark;
import com.norravik.vollago.model.GalleryItem;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.ReadPost;
import com.norravik.vollago.model.Rule;
import com.norravik.vollago.model.SavePost;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.store.BlockStore;
import com.norravik.vollago.store.ReadPostStore;
import com.norravik.vollago.store.SavePostStore;
import com.norravik.vollago.util.Callback;
import com.norravik.vollago.util.Dialogs;
import com.norravik.vollago.util.ListDecorations;
import com.scglab.common.listadapter.RendererListener;

import java.util.List;

public class BoardPresenterImpl implements BoardContract.BoardPresenter {
    /**
     * One shared instance, used only to turn list JSON into a PostList.
     */
    private static final Gson gson = new Gson();

    /**
     * Always a BoardRepository, created in the constructor; it does the loading, marks item states
     * and is reset in onDestroy.
     */
    private final BoardContract.PostLoader loader;
    private final BoardContract.BoardView view;

    /**
     * Index 0 holds title words and index 1 holds user ids, as applyBlockFilter reads them. Null
     * means the lists have not been loaded yet, so the next filter run reads them from BlockStore
     * again.
     */
    private List<String>[] blockLists;

    /**
     * Becomes true the first time the search branch runs. After that every load goes through
     * loadSearchList, even with a null search text, and saved posts are no longer read.
     */
    private boolean searchStarted = false;

    public BoardPresenterImpl(BoardContract.BoardView view) {
        this.view = view;
        this.loader = new BoardRepository();
    }

    /**
     * Stays null until getScrollListener creates it; the empty-result branch of the post callback
     * resets it.
     */
    private ListDecorations.EndlessScrollListener scrollListener;

    /**
     * 게시글 불러오기
     */
    @Override
    public void loadPosts(final Activity activity, final Site site, final Board board
            , String searchText, String searchCategory, Rule.AltLists.Item altItem) {
        // Posts are requested only after the rule loads; a null rule ends the call without telling
        // the view.
        loader.loadRule(activity, site, new Callback<Rule>() {
            @Override
            public void onResult(Rule result) {
                if (result != null) {
                    // For example, a first call with a null searchText uses loadList with altItem.
                    // A call with "abc" sets searchStarted, and from then on even null-text calls
                    // take loadSearchList, which ignores altItem.
                    if (!searchStarted && searchText == null) {
                        loader.loadList(activity, site, board, altItem, createPostCallback(activity, site, board));
                    }
                    else {
                        searchStarted = true;
                        loader.loadSearchList(activity, site, board, searchText, searchCategory, createPostCallback(activity, site, board));
                    }
                }
            }
        });
    }

    @Override
    public void setBookmark(Context context, Bookmark bookmark, boolean favorite) {
        new BookmarkManager().saveBookmark(context, bookmark, favorite);
    }

    @Override
    public void setReadPost(Context context, ReadPost post, boolean read) {
        // Marking read stores the whole post, but unmarking removes it by URL only.
        if (read) {
            ReadPostStore.getInstance().add(context, post);
        }
        else {
            ReadPostStore.getInstance().delete(context, post.getUrl());
        }
    }

    /**
     * The same callback serves both list and search loads; it reads searchStarted when the result
     * arrives, not when the load was started.
     */
    private Callback<String> createPostCallback(final Activity activity, final Site site, final Board board) {
        return new Callback<String>() {
            @Override
            public void onResult(String listJson) {
                // Stays null once a search has started, so both the fallback and markItemStates see
                // no saved posts.
                List<SavePost> savePosts = null;
                if (!searchStarted) {
                    savePosts = SavePostStore.getInstance().getAll(activity, site.getId(), board.getId(), true);
                }

                PostList postList;
                // Null and empty JSON are both treated as "nothing loaded".
                if (listJson != null && !listJson.isEmpty()) {
                    postList = gson.fromJson(listJson, PostList.class);
                } else {
                    // This relies on getScrollListener having already created the listener.
                    scrollListener.reset();
                    // Fallback: each saved post becomes a list item through getPostItemObject.
                    // This is only possible before a search starts.
                    if (savePosts != null && !savePosts.isEmpty()) {
                        postList = new PostList();
                        for (SavePost savePost : savePosts) {
                            postList.add(savePost.getPostItemObject());
                        }
                    }
                    else {
                        // With neither JSON nor saved posts, the only result is a toast on the UI
                        // thread; the view gets no list.
                        activity.runOnUiThread(() -> Dialogs.showToast(activity, R.string.message_error_load_fail));
                        return;
                    }
                }

                if (postList.getPagination() != null) {
                    // Stores the pagination URL on the same Board object that is passed to later
                    // loader calls.
                    board.setList(postList.getPagination().getUrl());
                }

                // savePosts may be null here, after a search or when nothing is saved.
                loader.markItemStates(postList.getList(), savePosts);

                // 차단된 글 확인하기
                applyBlockFilter(activity, site, board, postList);
            }
        };
    }

    @Override
    public void resetBlockList() {
        blockLists = null;
    }

    // 차단된 글 확인하기 (제목, 커뮤니티ID로만)
    private void applyBlockFilter(Activity activity, Site site, Board board, final PostList postList) {
        if (blockLists == null) {
            // Loaded once and reused for every later page until resetBlockList.
            blockLists = BlockStore.getInstance().getAll(activity, site.getId(), board.getId());
        }
        for (PostList.Item item : postList.getList()) {
            // The item side is lowercased, as the stored ids and words are (Block). A blocked
            // user wins, and the title check runs only when the user is not blocked.
            if (blockLists[1] != null && item.getUserId() != null && blockLists[1].contains(item.getUserId().toLowerCase())) {
                item.setBlock(true);
            }
            else if (blockLists[0] != null && item.getTitle() != null) {
                // Example: the title "Hello World" is checked as "hello world", so the word
                // "world" blocks it; the first match is enough.
                for (String word : blockLists[0]) {
                    if (item.getTitle().toLowerCase().contains(word)) {
                        item.setBlock(true);
                        break;
                    }
                }
            }
        }

        // 게시글 보여주기
        activity.runOnUiThread(() -> view.onPostLoaded(postList));
    }

    /**
     * Each click handler casts the object to PostList.Item and then to GalleryItem, acting on
     * whichever cast is non-null. A gallery item acts through the PostList.Item it wraps.
     */
    private final RendererListener adapterListener = new RendererListener() {
        @Override
        public void onItemClick(Object o, View view) {
            PostList.Item item = com.scglab.common.listadapter.TypeCaster.getInstance().cast(PostList.Item.class, o);
            if (item != null) {
                BoardPresenterImpl.this.view.openPost(item);
            }
            GalleryItem galleryItem = com.scglab.common.listadapter.TypeCaster.getInstance().cast(GalleryItem.class, o);
            if (galleryItem != null) {
                BoardPresenterImpl.this.view.openPost(galleryItem.getItem());
            }
        }

        @Override
        public void onItemLongClick(Object o, View view) {
            PostList.Item item = com.scglab.common.listadapter.TypeCaster.getInstance().cast(PostList.Item.class, o);
            if (item != null) {
                showPostMenu(view.getContext(), item);
            }
            GalleryItem galleryItem = com.scglab.common.listadapter.TypeCaster.getInstance().cast(GalleryItem.class, o);
            if (galleryItem != null) {
                showPostMenu(view.getContext(), galleryItem.getItem());
            }
        }

        @Override
        public void onChildClick(Object o, View view, int childViewId) {
            // Only the writer area is handled: a click opens the post, and a long click blocks the
            // writer's user id.
            if (childViewId == R.id.layoutWriter) {
                PostList.Item item = com.scglab.common.listadapter.TypeCaster.getInstance().cast(PostList.Item.class, o);
                if (item != null) {
                    BoardPresenterImpl.this.view.openPost(item);
                }
            }
        }

        @Override
        public void onChildLongClick(final Object o, View view, int childViewId) {
            if (childViewId == R.id.layoutWriter) {
                PostList.Item item = com.scglab.common.listadapter.TypeCaster.getInstance().cast(PostList.Item.class, o);
                if (item != null) {
                    BoardPresenterImpl.this.view.blockUser(item.getUserId());
                }
            }
        }

        // The menu is shown from the findBookmark callback, so it gets whatever bookmark the
        // lookup returns for the post URL.
        private void showPostMenu(Context context, final PostList.Item item) {
            new BookmarkManager().findBookmark(context, item.getUrl(),
                    bookmark -> BoardPresenterImpl.this.view.showItemMenu(item, bookmark));
        }
    };

    @Override
    public RendererListener getAdapterListener() {
        return adapterListener;
    }

    @Override
    public RecyclerView.OnScrollListener getScrollListener() {
        // Created once; later calls return the same instance, whose callback asks the view for the
        // next page.
        if (scrollListener == null) {
            scrollListener = ListDecorations.endlessScrollListener(() -> view.loadNextPage());
        }
        return scrollListener;
    }

    @Override
    public void onDestroy() {
        loader.reset();
        if (scrollListener != null) {
            scrollListener.release();
        }
    }
}
