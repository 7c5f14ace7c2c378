/*
 * Exposes the bookmark DAO through one shared instance. getAll, get and truncate pass their work
 * to executor from BaseStore, and the two reads send their result through sendResult to the
 * callback, while add and delete call the DAO directly on the caller's thread.
 */
package com.norravik.vollago.store;

import android.content.Context;

import com.norravik.vollago.model.Bookmark;
import com.norravik.vollago.util.Callback;

import java.util.List;

public class BookmarkStore extends BaseStore {
    private static final BookmarkStore ourInstance = new BookmarkStore();

    public static BookmarkStore getInstance() {
        return ourInstance;
    }

    private BookmarkStore() {
    }

    public void getAll(Context context, final Callback<List<Bookmark>> callback) {
        executor(() -> sendResult(context, callback, LocalDB.getInstance(context).getBookmarkDB().getAll()));
    }

    public void get(Context context, String url, final Callback<Bookmark> callback) {
        executor(() -> sendResult(context, callback, LocalDB.getInstance(context).getBookmarkDB().get(url)));
    }

    /**
     * Runs synchronously; the row with this bookmark's id is removed before the method returns.
     */
    public void delete(Context context, Bookmark bookmark) {
        LocalDB.getInstance(context).getBookmarkDB().delete(bookmark);
    }

    /**
     * Runs synchronously; a Bookmark with id 0 gets its key from the database.
     */
    public void add(Context context, Bookmark bookmark) {
        LocalDB.getInstance(context).getBookmarkDB().add(bookmark);
    }

    /**
     * Removes every bookmark and reports nothing back.
     */
    public void truncate(final Context context) {
        executor(() -> LocalDB.getInstance(context).getBookmarkDB().truncate());
    }
}
