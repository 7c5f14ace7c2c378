/*
 * Displays one post and its comments in a pull-to-refresh list. The site, board and list item
 * arrive as Intent extras from createIntent. onCreate builds the presenter, then the list, then
 * starts a load, and the presenter answers through the View methods with the body and with batches
 * of comments. The menu reflects two flags, bookmarked and offline. finish returns the item with
 * read and offline flags to the caller, releases the presenter and empties the list, so late
 * results change nothing.
 */
package com.norravik.vollago.page.post;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norravik.vollago.R;
import com.norravik.vollago.upgrade.Navigator;
import com.norravik.vollago.upgrade.UpgradeScreen;
import com.norravik.vollago.model.Block;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.CommentItem;
import com.norravik.vollago.model.PostDetail;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.BaseActivity;
import com.norravik.vollago.page.LogActivity;
import com.norravik.vollago.page.post.render.CommentHeaderRenderer;
import com.norravik.vollago.page.post.render.CommentRenderer;
import com.norravik.vollago.page.post.render.CommentsHeaderItem;
import com.norravik.vollago.page.post.render.PostBodyRenderer;
import com.norravik.vollago.util.Dialogs;
import com.norravik.vollago.util.AdUtils;
import com.norravik.vollago.util.ListDecorations;
import com.norravik.vollago.util.OfflineDownloader;
import com.scglab.common.listadapter.RendererAdapter;
import com.scglab.common.listadapter.RendererFactory;

import java.util.ArrayList;
import java.util.List;

public class PostActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, PostContract.View {

    /**
     * IS_READ_KEY and IS_OFFLINE_KEY are written only into the result Intent in finish.
     */
    private static final String POST_ITEM_KEY = "POST_ITEM";
    private static final String IS_READ_KEY = "IS_READ";
    private static final String IS_OFFLINE_KEY = "IS_OFFLINE";
    private static final String SITE_KEY = "SITE";
    private static final String BOARD_KEY = "BOARD";

    private PostContract.Presenter presenter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RendererAdapter adapter;
    private Site site;
    private Board board;
    private PostList.Item post;
    /**
     * Row that counts comments; null until the first batch arrives, and null again after a refresh
     * clears the list.
     */
    private CommentsHeaderItem commentsHeader;
    private boolean bookmarked;
    private boolean offline;
    private AdView adView;
    /**
     * Last body shown; kept so finish can flag it destroyed and refresh its row before the list is
     * cleared.
     */
    private PostDetail.Body body;

    static public Intent createIntent(Context context, Site currentSite, Board currentBoard, PostList.Item postItem) {
        Intent intent = new Intent(context, PostActivity.class);

        intent.putExtra(SITE_KEY, currentSite);
        intent.putExtra(BOARD_KEY, currentBoard);
        intent.putExtra(POST_ITEM_KEY, postItem);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);

        // With any extra missing the screen closes at once; finish copes with the null post,
        // presenter and adapter that this early return leaves.
        if (!getIntent().hasExtra(SITE_KEY) || !getIntent().hasExtra(BOARD_KEY) || !getIntent().hasExtra(POST_ITEM_KEY)) {
            finish();
            return;
        }

        this.site = getIntent().getParcelableExtra(SITE_KEY);
        this.board = getIntent().getParcelableExtra(BOARD_KEY);
        this.post = getIntent().getParcelableExtra(POST_ITEM_KEY);

        // The presenter must exist before setupList, which takes its adapter callback and
        // scroll listener.
        this.presenter = new PostPresenter(this);

        // setupList must run before onRefresh. It creates the adapter, and showPost and
        // showComments do nothing while the adapter is null.
        setupList();
        onRefresh();

        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        applyThemeColor(site.getConfig(this).getColor());

        // The banner loads only when both ad checks pass and the upgrade check reports no grant;
        // otherwise adView stays null and showPost leaves it alone.
        if (AdUtils.isEnabled(this) && AdUtils.isEnabled(R.string.admob_banner)) {
            Navigator.getInstance().checkUpgrade(this, new UpgradeScreen(), granted -> { if (!granted) { onTeardownHook(); }});
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.post, menu);

        // Menu entries are addressed by position, so the item order in the post menu resource must
        // match: 0 is the bookmark, 1 shows only online, 2 only offline.
        if (bookmarked) {
            menu.getItem(0).setIcon(R.drawable.ic_bookmark_fill);
        }

        menu.getItem(1).setVisible(!offline);
        menu.getItem(2).setVisible(offline);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, including after invalidateOptionsMenu, and sets the
        // title from the list item.
        setTitle(post.getTitle());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);

                shareIntent.putExtra(Intent.EXTRA_TEXT, post.getUrl());
                shareIntent.setType("text/plain");

                startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.url_share)));
                return true;
            case R.id.clipboard:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", post.getUrl());
                clipboard.setPrimaryClip(clip);
                Dialogs.showToast(this, R.string.url_copy_done);
                return true;
            case R.id.webbrowser:
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                customTabsIntent.launchUrl(this, Uri.parse(post.getUrl()));
                return true;
            case R.id.offline:
                Dialogs.showAlert(this, R.string.offline, R.string.offline_refresh, true,
                        new Dialogs.ButtonSpec[]{new Dialogs.ButtonSpec(getString(R.string.enter), null)});
                break;
            case R.id.download:
                // The downloader takes a list; here it holds just this post. On completion the
                // offline flag is set and the menu rebuilt, which swaps the visibility of items 1
                // and 2.
                List items = new ArrayList<>(1);
                items.add(post);

                new OfflineDownloader(this, site, board).download(items, () -> {
                    offline = true;
                    invalidateOptionsMenu();
                });
                break;
            case R.id.bookmark:
                // The toast reads the state before the toggle, so a bookmarked post shows
                // bookmark_off.
                Dialogs.showToast(this, bookmarked? R.string.bookmark_off : R.string.bookmark_on);
                presenter.toggleBookmark(this, site, board, post);
                return true;
        }

        // offline and download break instead of returning, so they also reach the superclass
        // handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Navigator.getInstance().resume();
    }

    @Override
    public void onDestroy() {
        Navigator.getInstance().release();
        super.onDestroy();
    }

    @Override
    public void finish() {
        if (post != null) {
            post.setRead();
        }
        Intent intent = new Intent();
        intent.putExtra(POST_ITEM_KEY, post);
        // True whenever the list was set up, so a screen closed for missing extras reports false;
        // it must be read before the adapter is nulled below.
        intent.putExtra(IS_READ_KEY, adapter != null);

        intent.putExtra(IS_OFFLINE_KEY, offline);

        setResult(RESULT_OK, intent);

        if (presenter != null) {
            // After release the presenter drops fetch results that arrive later.
            presenter.release();
            ((RecyclerView)findView(R.id.recyclerView)).removeOnScrollListener(presenter.scrollListener());
        }

        if (adapter != null) {
            if (body != null) {
                // The destroy flag reaches the body's row through update before every row is
                // removed; with the adapter nulled, showPost, showComments and loadMoreComments
                // return early from then on.
                body.setDestroy(true);

                adapter.update(body);
                body = null;
            }
            adapter.clear();
            adapter = null;
        }

        super.finish();
    }

    public void setTitle(CharSequence title) {
        // A null or empty title keeps the current text, so a body without a title cannot blank the
        // header.
        if (title == null || title.length() == 0) {
            return;
        }

        ((TextView)findView(R.id.txtTitle)).setText(title);
    }

    @Override
    public void setBookmarked(boolean bookmarked) {
        // Unchanged state returns early, so the menu is not rebuilt for nothing.
        if (this.bookmarked == bookmarked) {
            return;
        }

        this.bookmarked = bookmarked;
        invalidateOptionsMenu();
    }

    @Override
    public void showPost(PostDetail.Body body) {
        if (refreshLayout.isRefreshing()) {
            // On a failed refresh the old rows stay; only a real body replaces them.
            if (adapter != null && body != null) {
                adapter.clear();
                // The header row went with the rest, so the next comments add a new one.
                commentsHeader = null;
            }

            refreshLayout.setRefreshing(false);
        }

        // The spinner is stopped before this check, so a failure still ends the refresh.
        if (body == null) {
            Dialogs.showToast(this, R.string.message_error_load_fail);
            return;
        }

        if (adapter == null) {
            return;
        }

        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }

        // The body's own title wins; the list item's title is the fallback.
        if (body.getTitle() != null && !body.getTitle().isEmpty()) {
            setTitle(body.getTitle());
        } else {
            setTitle(post.getTitle());
        }

        this.body = body;
        adapter.add(body);

        // The body tells whether it came from the offline store; the menu is rebuilt only when
        // that differs from the current flag.
        if (offline != body.isOffline()) {
            offline = body.isOffline();
            invalidateOptionsMenu();
        }
    }

    @Override
    public void showComments(List<PostDetail.Comment> comments) {
        if (adapter == null) {
            return;
        }

        if (comments.size() == 0) {
            return;
        }

        // One row means only the body is present, so the divider is added when the first comment
        // batch arrives.
        if (adapter.getItemCount() == 1) {
            ListDecorations.addDivider((RecyclerView)findView(R.id.recyclerView), R.drawable.list_divider);
        }

        // The header is created once and counts every comment row the screen holds.
        if (commentsHeader == null) {
            commentsHeader = new CommentsHeaderItem(site.getConfig(this).getColor(), 0);
            adapter.add(commentsHeader);
        }

        Site.Config config = site.getConfig(this);

        for (PostDetail.Comment comment : comments) {
            // Comments already in the list are skipped, so a page fetched twice adds no rows and
            // no count. Example: count 10 and a batch of 5 with 2 already shown gives 13.
            if (indexOfComment(comment) == -1) {
                adapter.add(new CommentItem(comment, config));
                commentsHeader.setCount(commentsHeader.getCount() + 1);
            }
        }
        // One update per batch redraws the header with its new count.
        adapter.update(commentsHeader);
    }

    @Override
    public void showBlockDialog(String userId) {
        // Without a user id there is nothing to block, so only a toast is shown.
        if (userId == null) {
            Dialogs.showToast(PostActivity.this, R.string.setting_block_no_userid);
            return;
        }

        Dialogs.showListPicker(PostActivity.this, getString(R.string.block),
                new String[]{getString(R.string.list_mgt_block)}, selected -> {
                    // The picker has one entry, so index 0 is the only case; applyBlock runs when
                    // the block dialog completes.
                    switch ((Integer)selected) {
                        case 0: // block
                            Dialogs.showBlockDialog(PostActivity.this, PostActivity.this.site,
                                    PostActivity.this.board, userId, 1, this::applyBlock);
                            break;
                    }
                });
    }

    @Override
    public void loadMoreComments() {
        // After finish the adapter is null, so scroll events that still arrive load nothing.
        if (adapter == null) {
            return;
        }

        presenter.loadMoreComments(this, site, board, post);
    }

    @Override
    public void openLog() {
        startActivity(new Intent(this, LogActivity.class));
    }

    @Override
    public void onRefresh() {
        presenter.load(this, site, board, post);
    }

    private void setupList() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.layoutSwipe);
        refreshLayout.setOnRefreshListener(this);
        // Refreshing starts true, so the spinner shows during the first load and the first
        // showPost runs its clear branch on the empty list.
        refreshLayout.setRefreshing(true);

        RendererFactory factory = new RendererFactory();
        factory.register(PostBodyRenderer.class, R.layout.renderer_post_detail);
        factory.register(CommentHeaderRenderer.class, R.layout.renderer_post_comments_header);
        factory.register(CommentRenderer.class, R.layout.renderer_post_comment);
        // One renderer per row kind: the post body, the comments header and each comment.
        adapter = new RendererAdapter(factory);

        adapter.setListener(presenter.adapterCallback());

        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(presenter.scrollListener());
        recyclerView.setAdapter(adapter);
    }

    private void onTeardownHook() {
        // The ad view is looked up only here, so it stays null unless this runs.
        adView = (AdView) findView(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * The rows hold each comment in a CommentItem, so they are searched by the comment inside.
     */
    private int indexOfComment(PostDetail.Comment comment) {
        // Scans every row for each comment, so a batch costs rows times comments comparisons; the
        // index of the first match is returned.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof CommentItem && ((CommentItem) adapter.getItem(i)).getComment().equals(comment)) {
                return i;
            }
        }
        return -1;
    }

    private void applyBlock(Block block) {
        // Dropping the cached lists makes the next comment batch reload them from BlockStore with
        // the new entry.
        presenter.clearBlockCache();

        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof CommentItem) {
                CommentItem commentItem = (CommentItem) adapter.getItem(i);
                // Only user-id blocks are applied to rows already shown, matched against the
                // lowercased id: a writer "Alice" matches the word "alice". notifyItemChanged
                // redraws just that row.
                if (commentItem.getComment().getUserId() != null &&
                        block.getWord().equals(commentItem.getComment().getUserId().toLowerCase())) {
                    commentItem.getComment().setBlock(true);
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }
}
