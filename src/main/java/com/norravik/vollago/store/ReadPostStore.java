/*
 * Gives the app a single entry point for read-post history. Each method obtains the database
 * through LocalDB.getInstance with the caller's context and runs its DAO call inside a lambda
 * passed to executor. The two getAll variants hand their list to sendResult with the caller's
 * callback, while add and delete report nothing back.
 */
package com.norravik.vollago.store;

import android.content.Context;

import com.norravik.vollago.model.ReadPost;
import com.norravik.vollago.util.Callback;

import java.util.List;

public class ReadPostStore extends BaseStore {

    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static final ReadPostStore ourInstance = new ReadPostStore();

    public static ReadPostStore getInstance() {
        return ourInstance;
    }

    private ReadPostStore() { }

    public void getAll(Context context, Callback<List<ReadPost>> callback) {
        executor(() -> {
            List<ReadPost> posts = LocalDB.getInstance(context)
                    .getReadPostDB()
                    .getAll();

            sendResult(context, callback, posts);
        });
    }
    
    public void getAll(Context context, String siteId, Callback<List<ReadPost>> callback) {
        executor(() -> {
            List<ReadPost> posts = LocalDB.getInstance(context)
                    .getReadPostDB()
                    .getAll(siteId);

            sendResult(context, callback, posts);
        });
    }

    /**
     * add takes no callback, so callers get no result or completion signal from it.
     */
    public void add(Context context, ReadPost readPost) {
        executor(() -> {
            LocalDB.getInstance(context)
                    .getReadPostDB()
                    .add(readPost);
        });
    }

    public void delete(Context context, String url) {
        executor(() -> {
            LocalDB.getInstance(context)
                    .getReadPostDB()
                    .delete(url);
        });
    }

}
