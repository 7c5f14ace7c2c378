/*
 * Hosts one board's post list. startLoad builds a presenter and a RecyclerView once a view exists.
 * Each refresh or page request then goes through loadNextPage to the presenter, which calls back
 * onPostLoaded to clear, merge or append rows. The search query and category travel in the
 * arguments Bundle: they are sent with the first page and then removed, and reloadList copies them
 * back from the activity intent. Row menus and block dialogs change offline, bookmark, read and
 * block state, and posts opened from the list come back through onActivityResult to replace their
 * row.
 */
package com.norravik.vollago.page.board;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norravik.vollago.R;
import com.norravik.vollago.model.Block;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Bookmark;
import com.norravik.vollago.model.GalleryItem;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.ReadPost;
import com.norravik.vollago.model.Rule;
import com.norravik.vollago.model.SavePost;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.board.renderer.GalleryItemViewHolder;
import com.norravik.vollago.page.board.renderer.PostItemViewHolder;
import com.norravik.vollago.page.common.ItemHolder;
import com.norravik.vollago.page.common.ItemModel;
import com.norravik.vollago.page.post.PostActivity;
import com.norravik.vollago.page.savepost.SavePostDataSourceImpl;
import com.norravik.vollago.store.SavePostStore;
import com.norravik.vollago.util.Callback;
import com.norravik.vollago.util.Dialogs;
import com.norravik.vollago.util.ListDecorations;
import com.norravik.vollago.util.OfflineDownloader;
import com.scglab.common.listadapter.RendererAdapter;
import com.scglab.common.listadapter.RendererFactory;
import com.scglab.common.listadapter.TypeCaster;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one board's posts with pull-to-refresh and paging through the presenter. Adapter rows are
 * PostList.Item, or GalleryItem on gallery boards, plus at most one loading row (ItemModel) at the end.
 */
public class BoardFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BoardContract.BoardView {

    private RecyclerView recyclerView;
    private RendererAdapter adapter;
    private BoardContract.BoardPresenter presenter;

    private Site site;
    private Board board;
    /**
     * Placeholder row appended while a later page loads; null whenever no such row is in the
     * adapter.
     */
    private ItemModel loadingItem;
    /**
     * The last page received; its items are used only to skip duplicates in the next page, and a
     * refresh sets it back to null.
     */
    private PostList postList;
    private Rule.AltLists.Item altItem;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Makes startLoad build the presenter and recycler once per view; onDestroyView resets it.
     */
    private boolean loadStarted = false;

    /**
     * A null category is stored as an empty string, so the first search request still has a
     * category; only after the first page, when onPostLoaded removes both keys, does
     * loadSearchList see null and fall back to the plain list URL.
     */
    static BoardFragment newInstance(Site site, Board board, String query, String category, Rule.AltLists.Item altItem) {
        Bundle args = new Bundle();
        args.putParcelable("SITE", site);
        args.putParcelable("BOARD", board);
        args.putString("SEARCH_QUERY", query);
        args.putString("SEARCH_CATEGORY", category == null ? "" : category);
        args.putSerializable("ALT_ITEM", altItem);
        BoardFragment fragment = new BoardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        site = getArguments().getParcelable("SITE");
        board = getArguments().getParcelable("BOARD");
        altItem = (Rule.AltLists.Item) getArguments().getSerializable("ALT_ITEM");
        try {
            // Paging and invalidateList then act on a separate Board object rather than the one
            // held in the arguments Bundle; if cloning fails, the Bundle's instance is used as is.
            board = board.clone();
        } catch (CloneNotSupportedException ex) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_board, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() is non-null by now, so startLoad's view check passes here.
        startLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the next onViewCreated run startLoad again and build a new presenter and recycler
        // for the new view.
        loadStarted = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnData) {
        // 1024 is the request code used in openPost. The returned item (in a GalleryItem on gallery
        // boards) replaces the row equal to it, with its offline flag and read flag taken from the
        // extras. The read flag is only ever set here, never cleared.
        if (requestCode == 1024 && resultCode == Activity.RESULT_OK) {
            PostList.Item newItem = returnData.getParcelableExtra("POST_ITEM");
            newItem.setOffline(returnData.getBooleanExtra("IS_OFFLINE", false));
            if (returnData.getBooleanExtra("IS_READ", false))
                newItem.setRead();
            adapter.replaceItem(newItem, board.isGallery() ? new GalleryItem(newItem, "http://" + site.getDomain()) : newItem);
        }
        super.onActivityResult(requestCode, resultCode, returnData);
    }

    synchronized void startLoad() {

        // Repeated calls do nothing until onDestroyView clears the flag, and a call made before
        // the view exists returns without setting it.
        if (loadStarted)
            return;
        if (getView() == null)
            return;
        loadStarted = true;

        // The presenter must exist before setupRecycler, which takes the presenter's adapter
        // listener and scroll listener.
        presenter = new BoardPresenterImpl(this);
        setupRecycler(getView());

        // The spinner is turned on before onRefresh so that onPostLoaded treats the first page as
        // a refresh and clears the adapter.
        swipeRefresh.setRefreshing(true);
        onRefresh();

    }

    synchronized void reloadList() {
        // A search list reloads its search: the query its first page removed is put back.
        getArguments().putString("SEARCH_QUERY", getActivity().getIntent().getStringExtra("SEARCH_QUERY"));
        getArguments().putString("SEARCH_CATEGORY", getActivity().getIntent().getStringExtra("SEARCH_CATEGORY"));
        swipeRefresh.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Reached from pull-to-refresh, startLoad and reloadList; the swipe spinner is on in each
        // case, which makes onPostLoaded replace the rows instead of appending them.
        board.invalidateList();
        presenter.onDestroy();
        loadNextPage();
    }

    /**
     * Scrolls to position 0 in every case that gets past the checks, and returns true only when
     * the list was not already at the top. With two staggered columns the first visible item is
     * the lowest of the per-span positions: {4, 3} gives 3 and so true.
     */
    boolean scrollToTopIfNeeded() {
        if (recyclerView == null)
            return false;
        if (adapter.getItemCount() == 0)
            return false;
        int firstPos = 0;
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(null);
            int lowest = Integer.MAX_VALUE;
            for (int position : positions)
                lowest = Math.min(lowest, position);
            firstPos = lowest;
        } else {
            firstPos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
        recyclerView.scrollToPosition(0);
        return firstPos != 0;
    }

    /**
     * Fetches the URLs already saved for this site and board, then walks the adapter from the last
     * row backwards. It keeps posts that are not blocked, not saved and, when onlyNewArticle is
     * set, not read, and the result comes out in reverse adapter order.
     */
    synchronized void loadFilteredItems(final boolean onlyNewArticle, final Callback<List<PostList.Item>> callback) {
        SavePostStore.getInstance().getAllUrl(getContext(), site.getId(), board.getId(), new Callback<List<String>>() {
            @Override
            public void onResult(List<String> result) {

                List<PostList.Item> target = new ArrayList<>();
                for (int i = adapter.getItemCount() - 1; i >= 0; --i) {
                    Object itemInfo = adapter.getItem(i);
                    PostList.Item item = TypeCaster.getInstance().cast(PostList.Item.class, itemInfo);
                    // Rows that TypeCaster does not turn into a PostList.Item, such as the loading
                    // row, are skipped.
                    if (item == null) continue;
                    if (onlyNewArticle && item.isRead()) continue;
                    if (item.isBlock()) continue;
                    if (result.contains(item.getUrl())) continue;
                    target.add(item);
                    // Caps the result at 40: with 100 eligible rows, only the 40 nearest the end
                    // of the list are returned.
                    if (target.size() >= 40)
                        break;
                }

                callback.onResult(target);
            }
        });
    }

    @Override
    public synchronized void onPostLoaded(PostList result) {
        Log.i("BOARDLOG", "onPost : " + (postList == null) + " -> " + result.getList().size());

        // remove Loading Item
        if (loadingItem != null) {
            adapter.remove(loadingItem);
            loadingItem = null;
        }

        // refresh swipe and list
        if (swipeRefresh.isRefreshing()) {
            postList = null;
            adapter.clear();
            swipeRefresh.setRefreshing(false);
        }

        // A search result list disables pull-to-refresh. The query is present only while the first
        // search page is handled.
        if (getArguments().getString("SEARCH_QUERY") != null)
            swipeRefresh.setEnabled(false);

        // insert / update list item
        for (PostList.Item item : result.getList()) {

            // Blocked posts never become rows.
            if (item.isBlock())
                continue;

            // An offline post already on screen is updated in place, and only when the shown row
            // is not yet marked offline; it is never appended a second time.
            if (item.isOffline()) {
                int offlineIdx = adapter.indexOf(item);
                if (offlineIdx != RecyclerView.NO_POSITION) {

                    if (board.isGallery()) {
                        if (!((GalleryItem) adapter.getItem(offlineIdx)).getItem().isOffline()) {
                            adapter.setItem(offlineIdx, new GalleryItem(item, "http://" + site.getDomain()));
                        }
                    } else {
                        if (!((PostList.Item) adapter.getItem(offlineIdx)).isOffline()) {
                            adapter.setItem(offlineIdx, item);
                        }
                    }
                    continue;
                }
            }

            // skip items already shown from the previous list
            if (postList != null && postList.getList().contains(item))
                continue;

            if (board.isGallery()) {
                adapter.add(new GalleryItem(item, "http://" + site.getDomain()));
            } else {
                adapter.add(item);
            }
        }

        postList = result; 		// Point new post-list;
        // Removed so that later pages send a null query and category; reloadList puts them back.
        getArguments().remove("SEARCH_QUERY");
        getArguments().remove("SEARCH_CATEGORY");
    }

    @Override
    public void openPost(PostList.Item item) {
        // The 1024 request code is what onActivityResult checks to take the returned post back.
        Intent intent = PostActivity.createIntent(getContext(), site, board, item);
        startActivityForResult(intent, 1024);
    }

    @Override
    public void showItemMenu(PostList.Item item, Bookmark bookmark) {
        final boolean bookmarked = bookmark != null;
        // Decides the menu length: the fourth, block, entry appears only when the post has a user
        // id, so index 3 can only come from that longer list.
        final boolean blockable = item.getUserId() != null;
        // When the post is not bookmarked, a new Bookmark is built from it so case 1 can add it;
        // otherwise the existing one is passed for removal.
        final Bookmark postBookmark = bookmarked ? bookmark : new Bookmark(item.getId(), site.getId(), board.getId(), site.getName(), board.getName(), item.getUrl(), item.getTitle());

        Dialogs.showListPicker(getContext(), getString(R.string.list_mgt_title),
                blockable ? new String[] {
                        getString(item.isOffline() ? R.string.offline_remove : R.string.offline_add),
                        getString(bookmarked ? R.string.list_mgt_no_bookmark : R.string.list_mgt_bookmark),
                        getString(item.isRead() ? R.string.list_mgt_not_read : R.string.list_mgt_read),
                        getString(R.string.list_mgt_block) } :
                        new String[] {
                                getString(item.isOffline() ? R.string.offline_remove : R.string.offline_add),
                                getString(bookmarked ? R.string.list_mgt_no_bookmark : R.string.list_mgt_bookmark),
                                getString(item.isRead() ? R.string.list_mgt_not_read : R.string.list_mgt_read) },
                new Dialogs.ResultCallback<Object>() {
                    @Override
                    public void onResult(Object which) {
                        // The index follows the order of the labels above: 0 offline, 1 bookmark,
                        // 2 read, 3 block.
                        switch (((Integer)which).intValue()) {
                            case 0: {
                                // offline-save
                                if (item.isOffline()) {
                                    // Removal looks up the saved copy by URL and deletes it
                                    // through the data source, then posts the flag change and row
                                    // update to the UI thread.
                                    SavePostStore.getInstance().get(getContext(), item.getUrl(), result -> {
                                        List<SavePost> posts = new ArrayList<>(1);
                                        posts.add(result);
                                        SavePostDataSourceImpl dataSource = new SavePostDataSourceImpl();
                                        dataSource.removePosts(getContext(), posts, done -> {
                                            getActivity().runOnUiThread(() -> {
                                                item.setOffline(false);
                                                Dialogs.showToast(getContext(), R.string.offline_remove_result);
                                                adapter.update(item);
                                            });
                                        });
                                    });
                                } else {
                                    List<PostList.Item> single = new ArrayList<>(1);
                                    single.add(item);
                                    OfflineDownloader saver = new OfflineDownloader(getContext(), site, board);
                                    // After the download finishes, the whole list is reloaded
                                    // rather than this one row being updated.
                                    saver.download(single, () -> reloadList());
                                }
                                break;
                            }
                            case 1: {
                                presenter.setBookmark(getContext(), postBookmark, !bookmarked);
                                Dialogs.showToast(getContext(), bookmarked ? R.string.bookmark_off : R.string.bookmark_on);
                                break;
                            }
                            case 2: {
                                // toggleRead flips the item's own flag and its result is passed on
                                // as the new state, so the row update below shows the flipped
                                // value.
                                presenter.setReadPost(getContext(), new ReadPost(site, board, item), item.toggleRead());
                                adapter.update(item);
                                break;
                            }
                            case 3: {
                                // Once the user confirms a block, matching rows are removed from
                                // the list at once.
                                Dialogs.showBlockDialog(getContext(), site, board, item.getUserId(), 1, block -> hideBlockedPosts(block));
                                break;
                            }
                        }
                    }
                });
    }

    @Override
    public void blockUser(String userId) {
        // Without a user id there is nothing to block, so only a toast is shown.
        if (userId == null) {
            Dialogs.showToast(getContext(), R.string.setting_block_no_userid);
            return;
        }

        Dialogs.showListPicker(getContext(), getString(R.string.block), new String[] {getString(R.string.list_mgt_block)}, new Dialogs.ResultCallback<Object>() {
            @Override
            public void onResult(Object which) {
                if (((Integer)which).intValue() == 0) {
                    Dialogs.showBlockDialog(getContext(), site, board, userId, 1, block -> hideBlockedPosts(block));
                }
            }
        });
    }

    @Override
    public void loadNextPage() {
        // A null list URL on the board means there is no further page, and the user is told so
        // instead of a request being made.
        if (board.getList() != null) {
            // The loading row is added only below existing rows. The first page relies on the
            // swipe spinner, and onPostLoaded removes this row when the page arrives.
            if (adapter.getItemCount() > 0) {
                loadingItem = new ItemModel();
                adapter.add(loadingItem);
            }

            // Query and category are null for every page after the first, because onPostLoaded
            // removes them from the arguments.
            presenter.loadPosts(getActivity(), site, board, getArguments().getString("SEARCH_QUERY"), getArguments().getString("SEARCH_CATEGORY"), (Rule.AltLists.Item) getArguments().getSerializable("ALT_ITEM"));
        } else
            Dialogs.showToast(getContext(), R.string.board_end_of_list);
    }

    private void setupRecycler(View view) {
        // Detaches and empties any previous adapter, since startLoad runs again for each new view.
        if (recyclerView != null)
            recyclerView.setAdapter(null);
        if (adapter != null)
            adapter.clear();

        RendererFactory factory = new RendererFactory();
        factory.register(ItemHolder.class, R.layout.renderer_common_loading);
        factory.register(GalleryItemViewHolder.class, R.layout.renderer_board_post_gallery);
        factory.register(PostItemViewHolder.class, R.layout.renderer_board_post);
        adapter = new RendererAdapter(factory);
        // The presenter's listener receives the adapter's row events.
        adapter.setListener(presenter.getAdapterListener());

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.layoutSwipe);
        swipeRefresh.setOnRefreshListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        if (board.isGallery()) {
            // Gallery boards use two vertical columns. On an upward scroll (dy < 0) the layout
            // manager's invalidateSpanAssignments() is called.
            final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy < 0)
                        layoutManager.invalidateSpanAssignments();
                }
            });
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            ListDecorations.addDivider(recyclerView, R.drawable.list_divider);
        }

        // The presenter's scroll listener is added for both layouts, after the gallery's own
        // listener.
        recyclerView.addOnScrollListener(this.presenter.getScrollListener());  // Scroll-listener
        recyclerView.setAdapter(adapter);
    }

    /**
     * Type 0 matches a word in the lower-cased title, and type 1 matches the lower-cased user id
     * exactly. The block word is kept in lower case (Block).
     * Only PostList.Item rows are checked.
     */
    private void hideBlockedPosts(Block block) {
        // The presenter's block list is reset before rows are checked against the new block.
        presenter.resetBlockList();

        // Matches are collected first and removed after the loop, so removals don't shift the
        // indices being walked.
        final List<Object> delete = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A gallery cell is checked by the post it shows, and found by it again below.
            Object row = adapter.getItem(i);
            if (row instanceof PostList.Item || row instanceof GalleryItem) {
                PostList.Item item = row instanceof GalleryItem ? ((GalleryItem) row).getItem() : (PostList.Item) row;
                if (block.getType() == 0) {
                    // A substring test on the lower-cased title: the word "ad" matches the title
                    // "Bad News". A block type other than 0 or 1 removes nothing.
                    if (item.getTitle() != null && item.getTitle().toLowerCase().contains(block.getWord())) {
                        delete.add(item);
                    }
                } else if (block.getType() == 1) {
                    if (item.getUserId() != null && block.getWord().equals(item.getUserId().toLowerCase())) {
                        delete.add(item);
                    }
                }
            }
        }

        for (Object item : delete) {
            adapter.remove(item);
        }
    }
}
