/*
 * Holds the search screen's state: the loaded history list, the rule's category map and the
 * selected category key. It connects the screen with the repository. load shows categories from
 * the cached rule, then splits stored entries into favorites and plain history for the screen. The
 * item listener resubmits a clicked query, opens a favorite/delete dialog on long click, and
 * clears a whole section from its header's button; each change updates the in-memory list, the
 * screen and the repository. addHistory and the listeners depend on load's callback having set
 * histories.
 */
package com.norravik.vollago.page.search.post;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.norravik.vollago.R;
import com.norravik.vollago.util.Dialogs;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Rule;
import com.norravik.vollago.model.SearchHistory;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.search.post.history.SearchHeader;
import com.norravik.vollago.store.LocalCache;
import com.scglab.common.listadapter.RendererListener;
import com.scglab.common.listadapter.TypeCaster;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchPresenterImpl implements SearchContract.SearchPresenter {
    private final SearchContract.SearchScreen screen;
    private final SearchContract.SearchHistoryRepository repository;
    /**
     * onTabSelected records the selected tab's category key (its tag; the tab shows the label);
     * the other two do nothing.
     */
    private final TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The tag is the category key that showCategories stored on each tab.
            selectedCategory = (String) tab.getTag();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };
    private final RendererListener itemListener = new RendererListener() {
        @Override
        public void onItemClick(Object original, View itemView) {
            SearchHistory history = TypeCaster.getInstance().cast(SearchHistory.class, original);
            if (history == null) return;

            // Submitting through the screen saves the query again, where addHistory skips the
            // duplicate, and opens the results.
            screen.onQueryTextSubmit(history.getQuery()); // 검색
        }

        @Override
        public void onItemLongClick(Object original, View itemView) {
            SearchHistory history = TypeCaster.getInstance().cast(SearchHistory.class, original);
            if (history == null) return;

            showControlDialog(itemView.getContext(), history);
        }

        @Override
        public void onChildClick(Object original, View child, int viewId) {
            if (viewId == R.id.btnDeleteAll) {
                // The header's favorite flag picks which section is cleared.
                SearchHeader header = TypeCaster.getInstance().cast(SearchHeader.class, original);
                List<SearchHistory> deletes = new ArrayList<>();

                for (SearchHistory h : histories) {
                    if (header.isFavorite() == h.isFavorite()) deletes.add(h);
                }

                // Removal runs in a second loop because removing inside the for-each over
                // histories would throw ConcurrentModificationException.
                for (SearchHistory del : deletes) {
                    histories.remove(del);
                }

                screen.removeHistories(deletes);
                repository.delete(child.getContext(), deletes.toArray(new SearchHistory[deletes.size()]));
            }
        }

        @Override
        public void onChildLongClick(Object original, View child, int viewId) {
        }

        private void showControlDialog(Context context, final SearchHistory history) {
            // In both label arrays, index 0 toggles favorite and index 1 deletes, as the switch
            // below expects.
            int labelsId = R.array.search_history_control;
            if (history.isFavorite()) {
                labelsId = R.array.search_favorite_control;
            }

            String[] labels = context.getResources().getStringArray(labelsId);
            Dialogs.showListPicker(context, history.getQuery(), labels, obj -> {
                // Runs before the switch, so both choices start with the row gone, and it reads
                // the old favorite flag before case 0 flips it.
                screen.removeHistory(history);

                switch ((int) obj) {
                    case 0:
                        // After the toggle the entry is shown again in the other section; a plain
                        // entry made favorite lands right under the favorites header, which is
                        // created if absent.
                        history.setFavorite(!history.isFavorite());
                        repository.update(context, history);

                        List<SearchHistory> his = new ArrayList<>(1);
                        his.add(history);

                        if (history.isFavorite()) {
                            screen.showFavorites(his);
                        } else {
                            screen.showHistory(his);
                        }
                        break;
                    case 1:
                        // The row was already removed from the screen above, so only memory and
                        // storage are left to update.
                        histories.remove(history);
                        repository.delete(context, history);
                        break;
                }
            });
        }
    };

    /**
     * Null until load's callback runs.
     */
    private List<SearchHistory> histories;
    private Map<String, String> categories;
    private String selectedCategory;

    public SearchPresenterImpl(SearchContract.SearchScreen screen) {
        this.screen = screen;
        this.repository = new SearchHistoryRepositoryImpl();
    }

    @Override
    public void load(Activity activity, Site site, Board board) {
        Rule rule = LocalCache.getRule(activity, site);

        // A null category map means the rule has no categories and no tabs are shown.
        categories = rule.getSearch().getCategory();
        if (categories != null) {
            screen.showCategories(categories);
        }

        repository.loadAll(activity, site, board, data -> {
            // Keeps the very list passed to the callback, so later adds and removes change that
            // list.
            histories = data;
            List<SearchHistory> favorites = new ArrayList<>();
            List<SearchHistory> history = new ArrayList<>();

            for (SearchHistory h : data) {
                if (h.isFavorite()) {
                    favorites.add(h);
                } else {
                    history.add(h);
                }
            }

            // An empty section gets no call, so no header is created for it.
            if (!favorites.isEmpty()) screen.showFavorites(favorites);
            if (!history.isEmpty()) screen.showHistory(history);
        });
    }

    @Override
    public void addHistory(Activity activity, Site site, Board board, String query) {
        SearchHistory h = new SearchHistory(site.getId(), board.getId(), query);
        // The duplicate check uses SearchHistory's equals, so a repeated query is neither added
        // nor stored again.
        if (!histories.contains(h)) {
            histories.add(h);
            repository.add(activity, h);
        }
    }

    @Override
    public TabLayout.OnTabSelectedListener getTabListener() {
        return tabListener;
    }

    @Override
    public String getSelectedCategory() {
        return selectedCategory;
    }

    @Override
    public RendererListener getItemListener() {
        return itemListener;
    }
}
