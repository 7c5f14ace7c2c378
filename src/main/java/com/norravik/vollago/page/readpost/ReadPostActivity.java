/*
 * Shows the locally stored read posts with a search box that filters the list, and lets the user
 * open or delete a post. The presenter starts loading in onCreate and calls back showPosts, which
 * builds the adapter on the first non-empty list; until then typing does not filter. Each text
 * change schedules a filter message 500 ms later on searchHandler, and the keyboard action sends
 * one at once. The clear button empties the field, which runs through the same text-change path.
 */
package com.norravik.vollago.page.readpost;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norravik.vollago.R;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.ReadPost;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.BaseActivity;
import com.norravik.vollago.page.post.PostActivity;
import com.norravik.vollago.page.readpost.renderer.ReadPostViewHolder;
import com.norravik.vollago.util.Dialogs;
import com.norravik.vollago.util.ListDecorations;
import com.scglab.common.listadapter.RendererAdapter;
import com.scglab.common.listadapter.RendererFactory;

import java.util.List;

public class ReadPostActivity extends BaseActivity implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, ReadPostContract.ReadPostView {

    private ReadPostContract.ReadPostPresenter presenter;

    private RendererAdapter adapter;

    private EditText searchInput;

    private View clearButton;

    /**
     * Every message uses what 0, and each sender removes pending 0 messages first, so at most one
     * filter run is queued.
     */
    @SuppressLint("HandlerLeak")
    private final Handler searchHandler = new Handler() {

        // Skips refiltering when the text is unchanged, e.g. an editor action right after the 500
        // ms timer already ran for the same query, and before posts have been shown.
        private String lastQuery;

        @Override
        public void handleMessage(Message msg) {
            String query = searchInput.getText().toString();
            if (adapter != null && query != null && !query.equals(lastQuery)) {
                adapter.getFilter().filter(query);
                if(query.isEmpty()) {
                    clearButton.setAlpha(0.25f);
                } else {
                    clearButton.setAlpha(1.0f);
                }
                lastQuery = query;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_recycler);

        presenter = new DefaultReadPostPresenter(this);
        // Loading starts after setContentView, so setupList can find the RecyclerView whenever
        // showPosts arrives.
        presenter.loadPosts(this);

        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchInput = (EditText) findView(R.id.txtInput);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);

        clearButton = findView(R.id.imgClear);
        clearButton.setOnClickListener(this);

        applyThemeColor(new Site().getConfig(this).getColor());
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void showPosts(List<ReadPost> items) {
        // An empty or missing list leaves the adapter null, so no list is set up and
        // afterTextChanged returns early without filtering.
        if (items == null || items.isEmpty()) {
            return;
        }
        // The adapter and recycler are built once, on the first non-empty list; later calls only
        // replace the items.
        if (adapter == null) {
            setupList();
        }
        adapter.setItems(items);
    }

    private void setupList() {
        RendererFactory factory = new RendererFactory();
        factory.register(ReadPostViewHolder.class, R.layout.renderer_readpost);

        adapter = new RendererAdapter(factory);
        // Row taps and long presses go to the presenter's listener, which calls back openPost or
        // confirmDelete.
        adapter.setListener(presenter.getItemListener());

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        ListDecorations.addDivider(recyclerView, R.drawable.list_divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void openPost(Site site, Board board, PostList.Item item) {
        // openPost is called from the repository's worker thread, so the activity start is posted
        // to the UI thread.
        runOnUiThread(() -> startActivity(PostActivity.createIntent(this, site, board, item)));
    }

    @Override
    public void confirmDelete(ReadPost item) {
        // Only the enter button deletes; the close button has no listener.
        Dialogs.showAlert(this, R.string.read_post, R.string.read_post_delete, true, new Dialogs.ButtonSpec[]{new Dialogs.ButtonSpec(getString(R.string.enter), (dialog, which) -> {
            presenter.deletePost(this, item);
            // The row is removed right away; the store delete runs on its own thread and is not
            // waited for.
            adapter.remove(item);
        }), new Dialogs.ButtonSpec(getString(R.string.close), null)});
    }

    /* clear click */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgClear) {
            // Clearing the text fires afterTextChanged, so the empty query is filtered after the
            // usual 500 ms delay.
            searchInput.setText("");
        }
    }

    /* ime button click */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Replaces any pending debounced run with one that fires on the next handler turn.
        searchHandler.removeMessages(0);
        searchHandler.sendEmptyMessageDelayed(0, 0);
        // Returning true marks the editor action as handled.
        return true;
    }

    /* filter with debounce */
    @Override
    public void afterTextChanged(Editable s) {
        // Before the first list is shown there is nothing to filter, and no message is scheduled.
        if (adapter == null) {
            return;
        }
        searchHandler.removeMessages(0);
        // Each keystroke pushes the pending run back, so filtering happens 500 ms after the last
        // change.
        searchHandler.sendEmptyMessageDelayed(0, 500);

        // The clear button is dimmed to 0.25 alpha at once when the field is empty and set to full
        // alpha otherwise, without waiting for the debounce.
        if(searchInput.getText().toString().isEmpty()) {
            clearButton.setAlpha(0.25f);
        } else {
            clearButton.setAlpha(1.0f);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
