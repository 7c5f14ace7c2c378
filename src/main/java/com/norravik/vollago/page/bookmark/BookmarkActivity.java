/*
 * Shows the saved bookmarks in a searchable list and lets the user open or delete them. The
 * activity is the view of a presenter it creates in onCreate; the presenter loads bookmarks and
 * answers row clicks by calling back into openPost and confirmDelete. The list adapter is built
 * lazily on the first non-empty load, so filtering does nothing until bookmarks exist. Typing
 * schedules a filter after a 500 ms pause, while the keyboard action applies it at once; both use
 * the same handler message, so only the latest request runs.
 */
package com.norravik.vollago.page.bookmark;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norravik.vollago.R;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Bookmark;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.BaseActivity;
import com.norravik.vollago.page.bookmark.list.BookmarkHolder;
import com.norravik.vollago.page.post.PostActivity;
import com.norravik.vollago.util.Dialogs;
import com.norravik.vollago.util.ListDecorations;
import com.scglab.common.listadapter.RendererAdapter;
import com.scglab.common.listadapter.RendererFactory;

import java.util.List;

public class BookmarkActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, BookmarkContract.BookmarkView {

    /**
     * Null until the first non-empty bookmark load; the search code checks it before filtering.
     */
    private RendererAdapter adapter;
    private BookmarkContract.BookmarkPresenter presenter;
    private EditText searchInput;
    private View clearButton;

    // Applies the current input as list filter once it differs from the last one applied
    @SuppressLint("HandlerLeak")
    private final Handler searchHandler = new Handler() {

        // Last query handed to the filter; it starts null, so the first message always filters.
        private String lastQuery;

        @Override
        public void handleMessage(Message msg) {
            String query = searchInput.getText().toString();
            // Skipping an unchanged query avoids filtering twice when both the debounce and the
            // keyboard action fire for the same text. Without bookmarks there is no list to filter.
            if (adapter == null || query == null || query.equals(lastQuery)) {
                return;
            }

            adapter.getFilter().filter(query);

            if (query.isEmpty()) {
                clearButton.setAlpha(0.25f);
            } else {
                clearButton.setAlpha(1.0f);
            }

            lastQuery = query;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_recycler);
        // The presenter must exist before setupList, which takes its item listener.
        presenter = new BookmarkPresenterImpl(this);
        // Starts the bookmark read; the result comes back through showBookmarks, which builds the
        // list on first use.
        presenter.loadBookmarks(this);

        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchInput = (EditText) findView(R.id.txtInput);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);

        clearButton = findView(R.id.imgClear);
        clearButton.setOnClickListener(this);

        // Tints the screen with the fixed bookmark colour rather than a site colour.
        applyThemeColor(ContextCompat.getColor(this, R.color.bookmark));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bookmark, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back and then also reaches the superclass through the break, while delete_all
        // consumes the event itself.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }

            case R.id.delete_all: {
                confirmDeleteAll();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showBookmarks(List<Bookmark> bookmarks) {
        // An empty or missing result leaves the list unbuilt, so the screen stays blank and the
        // adapter stays null.
        if (bookmarks == null || bookmarks.isEmpty()) {
            return;
        }

        if (adapter == null) {
            setupList();
        }

        adapter.setItems(bookmarks);
    }

    private void setupList() {
        RendererFactory factory = new RendererFactory();
        factory.register(BookmarkHolder.class, R.layout.renderer_bookmark);

        adapter = new RendererAdapter(factory);
        // Row clicks go straight to the presenter's listener; the activity only receives the view
        // calls that result from them.
        adapter.setListener(presenter.getListener());

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        ListDecorations.addDivider(recyclerView, R.drawable.list_divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void confirmDeleteAll() {
        Dialogs.showAlert(this, R.string.bookmark, R.string.bookmark_delete_all, true, new Dialogs.ButtonSpec[] {
                new Dialogs.ButtonSpec(getString(R.string.delete), (dialog, which) -> {
                    // Clears the store, then finishes the screen because no bookmark is left to
                    // show.
                    presenter.clearAll(this);
                    Dialogs.showToast(this, R.string.bookmark_delete_all_result);
                    finish();
                }),
                new Dialogs.ButtonSpec(getString(R.string.close), null)});
    }

    @Override
    public void openPost(Site site, Board board, PostList.Item item) {
        // fetchTarget delivers its result on a worker thread, so starting the post screen is
        // posted back to the UI thread.
        runOnUiThread(() -> startActivity(PostActivity.createIntent(this, site, board, item)));
    }

    @Override
    public void confirmDelete(Bookmark bookmark) {
        Dialogs.showAlert(this, R.string.bookmark, R.string.bookmark_delete, true, new Dialogs.ButtonSpec[] {
                new Dialogs.ButtonSpec(getString(R.string.delete), (dialog, which) -> {
                    // The store delete runs on its own background thread, so the row is removed
                    // from the adapter right away instead of after a reload.
                    presenter.deleteBookmark(this, bookmark);
                    Dialogs.showToast(this, R.string.bookmark_off);
                    adapter.remove(bookmark);
                }),
                new Dialogs.ButtonSpec(getString(R.string.close), null)});
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgClear) {
            // Clearing the text goes through afterTextChanged, which schedules a filter with the
            // empty query.
            searchInput.setText("");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Drops any pending debounced filter and posts one with no delay, so the keyboard action
        // applies the query at once; returning true consumes the action.
        searchHandler.removeMessages(0);
        searchHandler.sendEmptyMessageDelayed(0, 0);

        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Before the adapter exists there is nothing to filter, so neither the debounce nor the
        // clear-button dimming runs.
        if (adapter == null) {
            return;
        }

        // Each edit cancels the pending message and restarts the 500 ms wait; typing three letters
        // 200 ms apart filters once, 500 ms after the third.
        searchHandler.removeMessages(0);
        searchHandler.sendEmptyMessageDelayed(0, 500);

        // The clear button is dimmed to 25% opacity while the field is empty and fully shown
        // otherwise, updated immediately rather than after the debounce.
        if (searchInput.getText().toString().isEmpty()) {
            clearButton.setAlpha(0.25f);
        } else {
            clearButton.setAlpha(1.0f);
        }
    }
}
