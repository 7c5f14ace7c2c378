/*
 * Passes search history reads and writes to the SearchHistoryStore singleton. loadAll hands the
 * caller's callback straight through. add, update and delete each start their own thread and
 * return at once, so a write finishes in the background with no completion signal and no set order
 * against other writes.
 */
package com.norravik.vollago.page.search.post;

import android.content.Context;

import com.norravik.vollago.util.Callback;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.SearchHistory;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.store.SearchHistoryStore;

import java.util.List;

public class SearchHistoryRepositoryImpl implements SearchContract.SearchHistoryRepository {
    @Override
    public void loadAll(Context context, Site site, Board board, Callback<List<SearchHistory>> callback) {
        // Looked up by site id and board id, so each board keeps its own history.
        SearchHistoryStore.getInstance().getAll(context, site.getId(), board.getId(), callback);
    }

    @Override
    public void add(Context context, SearchHistory history) {
        new Thread() {
            @Override
            public void run() {
                SearchHistoryStore.getInstance().add(context, history);
            }
        }.start();
    }

    @Override
    public void update(Context context, SearchHistory history) {
        new Thread() {
            @Override
            public void run() {
                SearchHistoryStore.getInstance().update(context, history);
            }
        }.start();
    }

    @Override
    public void delete(Context context, SearchHistory... histories) {
        new Thread() {
            @Override
            public void run() {
                SearchHistoryStore.getInstance().delete(context, histories);
            }
        }.start();
    }
}
