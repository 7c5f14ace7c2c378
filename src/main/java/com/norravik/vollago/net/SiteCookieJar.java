/*
 * Persists cookies from OkHttp responses and returns them for later requests, grouped under the
 * request host's top private domain. saveFromResponse looks up each cookie by domain and name in
 * SiteCookieStore. When a match exists it reuses the stored id, so a known cookie is updated
 * rather than added a second time. loadForRequest reads every stored cookie for the domain and
 * converts each back to an OkHttp Cookie. Because the key is the top private domain, cookies saved
 * for one subdomain are also returned to its sibling subdomains.
 */
package com.norravik.vollago.net;

import android.content.Context;
import android.util.Log;

import com.norravik.vollago.model.SiteCookie;
import com.norravik.vollago.store.SiteCookieStore;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Stores cookies through SiteCookieStore, keyed by url.topPrivateDomain() and the cookie name.
 */
public class SiteCookieJar implements CookieJar {
    /**
     * Context handed to every SiteCookieStore call.
     */
    private final Context context;

    public SiteCookieJar(Context context) {
        this.context = context;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (cookies == null || cookies.size() <= 0)
            return;

        String topPrivateDomain = url.topPrivateDomain();
        Log.w("COOKIE", "saveFromResponse : " + topPrivateDomain);

        List<SiteCookie> newList = new ArrayList<>();
        List<SiteCookie> updateList = new ArrayList<>();
        for (Cookie c : cookies) {
            Log.v("COOKIE", c.name()+"="+c.value());
            SiteCookie savedCookie = SiteCookieStore.getInstance().get(context, topPrivateDomain, c.name());
            if (savedCookie == null) {
                newList.add(new SiteCookie(topPrivateDomain, c));
            } else {
                // Copying the stored id onto the freshly built SiteCookie makes update overwrite
                // that stored entry with the new value and attributes.
                int id = savedCookie.getId();
                SiteCookie siteCookie = new SiteCookie(topPrivateDomain, c);
                siteCookie.setId(id);
                updateList.add(siteCookie);
            }
        }
        // Updates are written before inserts, and an empty list skips its store call entirely.
        if (updateList.size() > 0)
            SiteCookieStore.getInstance().update(context, updateList);
        if (newList.size() > 0)
            SiteCookieStore.getInstance().add(context, newList);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();

        String topPrivateDomain = url.topPrivateDomain();
        List<SiteCookie> siteCookies = SiteCookieStore.getInstance().getAll(context, topPrivateDomain);
        // A null or empty store result gives an empty list, never null. Expired cookies, and
        // secure ones on a plain http request, are not sent.
        if (siteCookies != null && siteCookies.size() > 0) {
            for (SiteCookie siteCookie : siteCookies) {
                Cookie cookie = siteCookie.toCookie();
                // The test is >=, so a cookie whose expiry equals the current millisecond is still
                // sent.
                if (cookie.expiresAt() >= System.currentTimeMillis() && (!cookie.secure() || url.isHttps())) {
                    cookies.add(cookie);
                }
            }
        }

        Log.w("COOKIE", "loadForRequest : " + topPrivateDomain+" : "+cookies.toString());
        return cookies;
    }
}
