/*
 * Shows the saved posts of one site and board as a list, built for a pager page by newInstance
 * from the site, the board and a reverse flag. When its view is created, it either starts a
 * presenter that loads the posts or, if it already has an adapter, reattaches that adapter to the
 * new recycler. showPosts keeps the latest list, which deleteSaved reads to remove all posts or
 * only read ones. showOptions offers removing, bookmarking, read toggling and writer blocking for
 * one post.
 */
package com.norravik.vollago.page.savepost;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norravik.vollago.R;
import com.norravik.vollago.model.Block;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Bookmark;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.ReadPost;
import com.norravik.vollago.model.SavePost;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.post.PostActivity;
import com.norravik.vollago.page.readpost.renderer.EmptyViewHolder;
import com.norravik.vollago.page.savepost.row.SavePostViewHolder;
import com.norravik.vollago.util.Dialogs;
import com.norravik.vollago.util.ListDecorations;
import com.scglab.common.listadapter.RendererAdapter;
import com.scglab.common.listadapter.RendererFactory;

import java.util.ArrayList;
import java.util.List;

public class SavePostFragment extends Fragment implements SavePostContract.SavePostView {

    private Site site;

    private Board board;

    private RendererAdapter adapter;

    private SavePostContract.SavePostPresenter presenter;

    private List<SavePost> savedPosts;

    /**
     * reverse is stored under the "reverse" key and read back in initPosts.
     */
    static SavePostFragment newInstance(Site site, Board board, boolean reverse) {
        Bundle args = new Bundle();
        args.putParcelable("site", site);
        args.putParcelable("board", board);
        args.putBoolean("reverse", reverse);
        SavePostFragment fragment = new SavePostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Site and board are read back from the arguments, so a recreated fragment gets them
        // again.
        site = getArguments().getParcelable("site");
        board = getArguments().getParcelable("board");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_recycler, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPosts();
    }

    public void deleteSaved(boolean read) {
        if (read) {
            final List<SavePost> posts = new ArrayList<>();
            // Nothing is loaded yet, or the load gave no list: no posts to look at.
            if (savedPosts != null) {
                for (SavePost post : savedPosts) {
                    if (post.getPostItemObject().isRead()) {
                        posts.add(post);
                    }
                }
            }
            if (posts.isEmpty()) {
                Dialogs.showToast(getContext(), R.string.offline_no_data);
            } else {
                // The progress dialog stays open until showPosts hides it.
                Dialogs.showProgress(getContext(), null);
                presenter.deletePosts(getActivity(), posts);
            }
        } else {
            if (savedPosts == null || savedPosts.isEmpty()) {
                Dialogs.showToast(getContext(), R.string.offline_no_data);
            } else {
                Dialogs.showProgress(getContext(), null);
                presenter.deletePosts(getActivity(), savedPosts);
            }
        }
    }

    private void initPosts() {
        // The adapter outlives view recreation, so a non-null adapter means posts were already
        // shown and only the new RecyclerView needs it.
        if (adapter == null) {
            presenter = new SavePostPresenterImpl(this, site.getId(), board.getId());
            // Passes the reverse argument stored by newInstance on to the load.
            presenter.loadPosts(getActivity(), getArguments().getBoolean("reverse"));
        } else {
            setupRecycler();
        }
    }

    @Override
    public void showPosts(List<SavePost> items) {
        // Any progress dialog opened by deleteSaved is closed before the list is redrawn.
        Dialogs.hideProgress();
        if (adapter == null) {
            createAdapter();
        }
        // The list is stored as given, possibly null; deleteSaved treats null as no posts.
        savedPosts = items;
        if (items == null || items.isEmpty()) {
            // An empty result becomes a single EmptyItem row, drawn by EmptyViewHolder.
            adapter.clear();
            adapter.add(new EmptyViewHolder.EmptyItem());
        } else {
            adapter.setItems(items);
        }
    }

    private void createAdapter() {
        RendererFactory factory = new RendererFactory();
        factory.register(EmptyViewHolder.class, R.layout.renderer_save_post_empty);
        factory.register(SavePostViewHolder.class, R.layout.renderer_board_post);

        adapter = new RendererAdapter(factory);
        // The presenter must exist before the adapter is built, since its listener is attached
        // here; initPosts creates it before loading.
        adapter.setListener(presenter.getItemListener());

        setupRecycler();
    }

    private void setupRecycler() {
        RecyclerView recycler = (RecyclerView) getView().findViewById(R.id.recyclerView);
        // Runs again for each new view, so each RecyclerView gets its own divider and layout
        // manager.
        ListDecorations.addDivider(recycler, R.drawable.list_divider);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
    }

    @Override
    public void openPost(SavePost savePost) {
        adapter.update(savePost);
        startActivity(PostActivity.createIntent(getContext(), site, board, savePost.getPostItemObject()));
    }

    @Override
    public void showOptions(SavePost savePost, Bookmark bookmark) {
        final PostList.Item post = savePost.getPostItemObject();
        final boolean isBookmarked = bookmark != null;
        // The fourth option, blocking the writer, is offered only when the post has a user id.
        final boolean isWriterSet = post.getUserId() != null;

        // An existing bookmark is reused so that removal targets it; otherwise one is built from
        // the post, site and board for adding.
        final Bookmark newBookmark = (bookmark != null) ? bookmark
                : new Bookmark(post.getId(), site.getId(), board.getId(), site.getName(), board.getName(), post.getUrl(), post.getTitle());

        Dialogs.showListPicker(getContext(), getString(R.string.list_mgt_title), isWriterSet ? new String[]{
                        getString(R.string.offline_remove),
                        isBookmarked ? getString(R.string.list_mgt_no_bookmark) : getString(R.string.list_mgt_bookmark),
                        !post.isRead() ? getString(R.string.list_mgt_read) : getString(R.string.list_mgt_not_read),
                        getString(R.string.list_mgt_block)
                } : new String[]{
                        getString(R.string.offline_remove),
                        isBookmarked ? getString(R.string.list_mgt_no_bookmark) : getString(R.string.list_mgt_bookmark),
                        !post.isRead() ? getString(R.string.list_mgt_read) : getString(R.string.list_mgt_not_read)
                },
                (position) -> {
                    // Positions follow the option array: 0 remove, 1 bookmark toggle, 2 read
                    // toggle, 3 block; position 3 exists only in the four-item array.
                    switch ((Integer) position) {
                        case 0: {
                            // Removal goes through the same batch call as deleteSaved, with a
                            // one-item list.
                            List<SavePost> items = new ArrayList<>(1);
                            items.add(savePost);
                            presenter.deletePosts(getActivity(), items);
                            break;
                        }
                        case 1: {
                            // add is the opposite of the current state, so a bookmarked post is
                            // unbookmarked.
                            presenter.saveBookmark(getContext(), newBookmark, !isBookmarked);
                            Dialogs.showToast(getContext(), isBookmarked ? R.string.bookmark_off : R.string.bookmark_on);
                            break;
                        }
                        case 2: {
                            // Java evaluates arguments left to right, so the ReadPost is built
                            // before toggleRead flips the item, and the value toggleRead returns
                            // is sent as the read state.
                            presenter.setReadState(getContext(), new ReadPost(site, board, post), post.toggleRead());
                            adapter.update(savePost);
                            break;
                        }
                        case 3: {
                            // Type 1 asks the dialog to block by the writer's user id; the created
                            // block is applied to the current list by removeBlocked.
                            Dialogs.showBlockDialog(getContext(), site, board, post.getUserId(), 1, item -> removeBlocked(item));
                            break;
                        }
                    }
                });
    }

    private void removeBlocked(Block item) {
        // Matches are collected first and removed afterwards, so removals don't shift the indexes
        // the loop is reading.
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (!(adapter.getItem(i) instanceof SavePost)) {
                continue;
            }
            final PostList.Item each = ((SavePost) adapter.getItem(i)).getPostItemObject();
            // type 0 blocks by title word, type 1 by user id
            if (item.getType() == 0) {
                // The title is lower-cased before the check, and the block word is used as stored;
                // for example, word "sale" matches title "Big SALE".
                if (each.getTitle() != null && each.getTitle().toLowerCase().contains(item.getWord())) {
                    items.add(adapter.getItem(i));
                }
            } else if (item.getType() == 1) {
                // The whole user id, lower-cased, must equal the word; a block of any other type
                // removes nothing.
                if (each.getUserId() != null && item.getWord().equals(each.getUserId().toLowerCase())) {
                    items.add(adapter.getItem(i));
                }
            }
        }
        for (Object each : items) {
            adapter.remove(each);
        }
    }
}
