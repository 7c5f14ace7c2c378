/*
 * Search screen for one site and board. It reads the Site and Board from the intent, sets up a
 * toolbar text input, optional category tabs and a list of past queries split into a favorites
 * section and a plain history section, each under its own header. SearchPresenterImpl loads the
 * data and calls back into showCategories, showFavorites and showHistory, and list clicks go to
 * the presenter's listener. Submitting a query saves it through the presenter, loads the site's
 * rule, opens BoardActivity with a search intent and closes this screen.
 */
package com.norravik.vollago.page.search.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norravik.vollago.R;
import com.norravik.vollago.page.BaseActivity;
import com.norravik.vollago.page.board.BoardActivity;
import com.norravik.vollago.page.board.BoardRepository;
import com.norravik.vollago.page.search.post.history.SearchHeader;
import com.norravik.vollago.page.search.post.history.SearchHeaderRenderer;
import com.norravik.vollago.page.search.post.history.SearchHistoryRenderer;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.SearchHistory;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.util.Dialogs;
import com.norravik.vollago.util.ListDecorations;
import com.scglab.common.listadapter.RendererAdapter;
import com.scglab.common.listadapter.RendererFactory;

import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener, SearchContract.SearchScreen {
    private static final String EXTRA_SITE = "SITE";
    private static final String EXTRA_BOARD = "BOARD";

    /**
     * Both extras are required: onCreate closes the screen at once if either is missing.
     */
    public static Intent createIntent(Context context, Site site, Board board) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(EXTRA_SITE, site);
        intent.putExtra(EXTRA_BOARD, board);
        return intent;
    }

    private SearchContract.SearchPresenter presenter;

    private RendererAdapter adapter;
    private EditText input;

    private Site site;
    private Board board;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Returning here matters, because setupToolbar reads site for the theme color and would
        // fail without it.
        if (!getIntent().hasExtra(EXTRA_SITE) || !getIntent().hasExtra(EXTRA_BOARD)) {
            finish();
            return;
        }
        site = getIntent().getParcelableExtra(EXTRA_SITE);
        board = getIntent().getParcelableExtra(EXTRA_BOARD);

        // Order matters here. The presenter must exist before setupList asks it for the item
        // listener, and load runs last because its callbacks fill the adapter and the tab layout.
        presenter = new SearchPresenterImpl(this);
        setupToolbar();
        setupList();
        presenter.load(this, site, board);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.delete:
                // Only clears the typed text; stored history is untouched.
                input.setText("");
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        input = findView(R.id.txtInput);
        input.setOnEditorActionListener(this);

        applyThemeColor(site.getConfig(this).getColor());
    }

    private void setupList() {
        RendererFactory factory = new RendererFactory();
        factory.register(SearchHistoryRenderer.class, R.layout.renderer_search_history);
        factory.register(SearchHeaderRenderer.class, R.layout.renderer_search_header);
        adapter = new RendererAdapter(factory);
        // The presenter's listener resubmits a clicked query, opens the favorite/delete dialog on
        // long click and handles the header's delete-all button.
        adapter.setListener(presenter.getItemListener());

        RecyclerView recyclerView = findView(R.id.recyclerView);
        ListDecorations.addDivider(recyclerView, R.drawable.list_divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showFavorites(List<SearchHistory> favorites) {
        // A fresh header is built on each call, so the lookup finds the one already in the list
        // only through SearchHeader's equals.
        SearchHeader header = new SearchHeader(getResources(), board, true);
        if (adapter.indexOf(header) == -1) {
            // Position 0 keeps the favorites section above plain history.
            adapter.insert(0, header);
        }

        // Every entry is inserted at the same spot right under the header, so the order flips:
        // favorites [a, b, c] end up shown as c, b, a.
        int pos = adapter.indexOf(header) + 1;
        for (SearchHistory history : favorites) {
            adapter.insert(pos, history);
        }
    }

    @Override
    public void showHistory(List<SearchHistory> history) {
        SearchHeader header = new SearchHeader(getResources(), board, false);
        if (adapter.indexOf(header) == -1) {
            // Appended at the end, so plain history always follows the favorites section.
            adapter.add(header);
        }

        // Same insertion at one fixed spot as in showFavorites, so history entries also appear in
        // reverse order.
        int pos = adapter.indexOf(header) + 1;
        for (SearchHistory his : history) {
            adapter.insert(pos, his);
        }
    }

    @Override
    public void showCategories(Map<String, String> categories) {
        TabLayout tabLayout = findView(R.id.tabLayout);
        // The listener is attached before any tab is added, so the selection TabLayout makes when
        // the first tab is added still reaches the presenter.
        tabLayout.addOnTabSelectedListener(presenter.getTabListener());
        tabLayout.setVisibility(View.VISIBLE);

        for (String categoryKey : categories.keySet()) {
            // The tab shows the label while its tag holds the category key, which the presenter
            // reads back as the selected category; tab order follows the map's key order.
            tabLayout.addTab(tabLayout.newTab().setText(categories.get(categoryKey)).setTag(categoryKey));
        }
    }

    @Override
    public void removeHistory(SearchHistory history) {
        // The flag is read at call time; the presenter's dialog calls this before toggling it, so
        // the section the entry is leaving gets checked.
        boolean favorite = history.isFavorite();

        adapter.remove(history);

        // Any remaining SearchHistory with the same flag keeps the header, so the method returns
        // early.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof SearchHistory) {
                SearchHistory h = (SearchHistory) adapter.getItem(i);
                if (h.isFavorite() == favorite) {
                    return;
                }
            }
        }

        // no entry of this kind is left, so the section header goes too
        adapter.remove(new SearchHeader(getResources(), board, favorite));
    }

    @Override
    public void removeHistories(List<SearchHistory> histories) {
        // All entries but the last are removed directly. The last goes through removeHistory, so
        // the header check runs once, after the rest are gone.
        for (int i = 0; i < histories.size() - 1; i++) {
            adapter.remove(histories.get(i));
        }

        removeHistory(histories.get(histories.size() - 1));
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Empty input shows a toast and returns true, so the key action is consumed without
        // searching.
        if (s == null || s.length() < 1) {
            Dialogs.showToast(SearchActivity.this, R.string.search_head_error_1);
            return true;
        }

        // The query is saved before the rule loads, so it stays in history even if the rule fails.
        presenter.addHistory(this, site, board, s);
        input.setText("");

        new BoardRepository().loadRule(this, site, rule -> {
            // With no rule the screen stays open and only a toast is shown.
            if (rule == null) {
                Dialogs.showToast(SearchActivity.this, R.string.message_error_rule_fail);
                return;
            }

            Intent intent =
                BoardActivity.createSearchIntent(this, site, board, rule, s, presenter.getSelectedCategory());
            startActivity(intent);
            // This screen closes only after the results screen has been started.
            finish();
        });
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Nothing reacts to typing; only submission does anything.
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action submits the current text, whatever actionId or event is.
        return onQueryTextSubmit(v.getText().toString());
    }
}
