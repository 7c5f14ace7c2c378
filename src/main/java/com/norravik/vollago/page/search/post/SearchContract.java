/*
 * Defines the roles of the post search screen. The presenter loads categories and history and
 * handles list and tab events. The screen draws and removes history entries and takes query
 * submissions. The repository loads and writes stored search history.
 */
package com.norravik.vollago.page.search.post;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.SearchView;

import com.norravik.vollago.util.Callback;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.SearchHistory;
import com.norravik.vollago.model.Site;
import com.scglab.common.listadapter.RendererListener;

import java.util.List;
import java.util.Map;

public interface SearchContract {
    interface SearchPresenter {
        void load(Activity activity, Site site, Board board);
        void addHistory(Activity activity, Site site, Board board, String query);
        TabLayout.OnTabSelectedListener getTabListener();
        /**
         * Returns the category key of the selected tab, or null when no tab has been selected.
         */
        String getSelectedCategory();
        RendererListener getItemListener();
    }

    /**
     * Extending OnQueryTextListener lets the presenter submit a query through the screen, which is
     * what a click on a history row does.
     */
    interface SearchScreen extends SearchView.OnQueryTextListener {
        void showFavorites(List<SearchHistory> favorites);
        void showCategories(Map<String, String> categories);
        void showHistory(List<SearchHistory> history);
        void removeHistory(SearchHistory history);
        void removeHistories(List<SearchHistory> histories);
    }

    interface SearchHistoryRepository {
        /**
         * Results arrive through the callback, not as a return value.
         */
        void loadAll(Context context, Site site, Board board, Callback<List<SearchHistory>> callback);
        void add(Context context, SearchHistory history);
        void update(Context context, SearchHistory history);
        void delete(Context context, SearchHistory... histories);
    }
}
