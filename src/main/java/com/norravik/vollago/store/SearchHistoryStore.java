/*
 * Gives the app one shared entry point for search history, passing each call to the search_history
 * DAO from LocalDB. getAll, delete and update go through executor from BaseStore, but only getAll
 * returns data, through sendResult to its Callback. add runs the insert directly on the caller's
 * thread.
 */
package com.norravik.vollago.store;

import android.content.Context;

import com.norravik.vollago.model.SearchHistory;
import com.norravik.vollago.util.Callback;

import java.util.List;

public class SearchHistoryStore extends BaseStore{

    private static final SearchHistoryStore ourInstance = new SearchHistoryStore();

    public static SearchHistoryStore getInstance() {
        return ourInstance;
    }

    private SearchHistoryStore() {}

    public void getAll(Context context, String siteId, String boardId, Callback<List<SearchHistory>> callback){
        executor(() -> sendResult (context, callback, LocalDB.getInstance(context).getSearchHistoryDB().getAll(siteId, boardId)));
    }

    public void add(Context context, SearchHistory searchHistory){
        LocalDB.getInstance(context).getSearchHistoryDB().add(searchHistory);
    }

    public void delete(Context context, SearchHistory... searchHistories){
        // No callback is given, so callers are not told when the delete has finished.
        executor(() -> LocalDB.getInstance(context).getSearchHistoryDB().delete(searchHistories));
    }

    public void update(Context context, SearchHistory searchHistory){
        executor(() -> LocalDB.getInstance(context).getSearchHistoryDB().update(searchHistory));
    }
}
