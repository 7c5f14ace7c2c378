/*
 * Singleton front for the site cookie DAO that LocalDB supplies for a Context. Reads, adds and
 * updates run on the calling thread and return or throw directly, while delete is passed to
 * executor and reports back through a callback.
 */
package com.norravik.vollago.store;

import android.content.Context;

import com.norravik.vollago.model.SiteCookie;
import com.norravik.vollago.util.Callback;

import java.util.List;

public class SiteCookieStore extends BaseStore {

    private static final SiteCookieStore ourInstance = new SiteCookieStore();

    public static SiteCookieStore getInstance() {
        return ourInstance;
    }

    private SiteCookieStore() {
    }

    public List<SiteCookie> getAll(Context context, final String topPrivateDomain) {
        return LocalDB.getInstance(context).getSiteCookieDB().getAll(topPrivateDomain);
    }

    public SiteCookie get(Context context, final String topPrivateDomain, final String name) {
        return LocalDB.getInstance(context).getSiteCookieDB().get(topPrivateDomain, name);
    }

    public void add(Context context, List<SiteCookie> cookie) {
        LocalDB.getInstance(context).getSiteCookieDB().add(cookie);
    }

    public void update(Context context, List<SiteCookie> cookie) {
        LocalDB.getInstance(context).getSiteCookieDB().update(cookie);
    }

    /**
     * The callback receives true once the delete returns, whether or not any row matched; if the
     * delete throws, sendResult is not reached.
     */
    public void delete(Context context, String topPrivateDomain, final Callback<Boolean> callback) {
        executor(() -> {
            LocalDB.getInstance(context).getSiteCookieDB().delete(topPrivateDomain);
            sendResult(context, callback, true);
        });
    }
}
