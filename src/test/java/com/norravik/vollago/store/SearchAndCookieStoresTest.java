/*
 * Exercises the search history store, the cookie store and a cookie jar with OkHttp's
 * saveFromResponse and loadForRequest, each test on a fresh database from StoreTestBase. Writes
 * and the synchronous reads go through onWorker, and reads that take a callback go through await.
 */
package com.norravik.vollago.store;

import com.norravik.vollago.model.SearchHistory;
import com.norravik.vollago.model.SiteCookie;
import com.norravik.vollago.net.SiteCookieJar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Search history of a board and the cookies of a site. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndCookieStoresTest extends StoreTestBase {

    @Test
    public void searchHistoryOfABoardIsFavoredAndDeleted() throws Exception {
        SearchHistoryStore store = SearchHistoryStore.getInstance();
        onWorker(() -> {
            store.add(context, new SearchHistory("s1", "b1", "cats"));
            store.add(context, new SearchHistory("s1", "b1", "dogs"));
            // A query on another board, b2, must stay out of b1's history, hence the size of two
            // below.
            store.add(context, new SearchHistory("s1", "b2", "fish"));
            return null;
        });

        List<SearchHistory> histories = await(callback -> store.getAll(context, "s1", "b1", callback));
        assertEquals(2, histories.size());
        // the screen does not add a query it already has
        assertTrue(histories.contains(new SearchHistory("s1", "b1", "dogs")));

        // indexOf and contains match a newly built SearchHistory, so finding the stored rows
        // relies on equality by site, board and query rather than by stored id or favorite flag.
        SearchHistory cats = histories.get(histories.indexOf(new SearchHistory("s1", "b1", "cats")));
        cats.setFavorite(true);
        // update and delete run on the test thread with no callback; the later getAll await must
        // already see both the favorite and the deletion.
        store.update(context, cats);
        store.delete(context, histories.get(histories.indexOf(new SearchHistory("s1", "b1", "dogs"))));

        histories = await(callback -> store.getAll(context, "s1", "b1", callback));
        assertEquals(1, histories.size());
        assertEquals("cats", histories.get(0).getQuery());
        assertTrue(histories.get(0).isFavorite());
    }

    @Test
    public void cookiesAreKeptPerDomainAndComeBackAsSent() throws Exception {
        SiteCookieStore store = SiteCookieStore.getInstance();
        HttpUrl url = HttpUrl.parse("https://www.site.example/login");
        Cookie session = Cookie.parse(url, "SID=abc; Path=/; HttpOnly");
        Cookie kept = Cookie.parse(url, "pref=dark; Domain=site.example; Path=/; Max-Age=3600; Secure");
        Cookie other = Cookie.parse(HttpUrl.parse("https://other.example/"), "x=1");
        onWorker(() -> {
            store.add(context, Arrays.asList(new SiteCookie("site.example", session), new SiteCookie("site.example", kept)));
            store.add(context, Arrays.asList(new SiteCookie("other.example", other)));
            SiteCookie renewed = new SiteCookie("site.example", Cookie.parse(url, "SID=def; Path=/; HttpOnly"));
            // The renewed SID takes the id of the stored SID row, looked up by domain and name, so
            // update rewrites that row instead of a second SID being added; the size of two below
            // depends on this.
            renewed.setId(store.get(context, "site.example", "SID").getId());
            store.update(context, Arrays.asList(renewed));
            return null;
        });

        List<SiteCookie> cookies = onWorker(() -> store.getAll(context, "site.example"));
        assertEquals(2, cookies.size());
        // OkHttp's Cookie equality covers name, value, expiry, domain, path and flags, so each
        // cookie must come back exactly as parsed; SID, the first row added, is expected ahead of
        // pref.
        assertEquals(Cookie.parse(url, "SID=def; Path=/; HttpOnly"), cookies.get(0).toCookie());
        // pref has an expiry worked out from Max-Age when it was parsed, so this also checks that
        // the expiry is stored to the millisecond.
        assertEquals(kept, cookies.get(1).toCookie());

        // logging out of the site deletes its cookies only
        Boolean deleted = await(callback -> store.delete(context, "site.example", callback));
        assertTrue(deleted);
        assertTrue(onWorker(() -> store.getAll(context, "site.example")).isEmpty());
        // The other.example cookie outlives the deletion of site.example.
        assertEquals(other, onWorker(() -> store.getAll(context, "other.example")).get(0).toCookie());
    }

    @Test
    public void theJarSendsNoExpiredCookieAndNoSecureOneOverPlainHttp() throws Exception {
        SiteCookieJar jar = new SiteCookieJar(context);
        HttpUrl url = HttpUrl.parse("https://www.site.example/login");
        onWorker(() -> {
            jar.saveFromResponse(url, Arrays.asList(Cookie.parse(url, "SID=abc; Path=/"), Cookie.parse(url, "pref=dark; Path=/; Secure")));
            return null;
        });
        assertEquals(2, onWorker(() -> jar.loadForRequest(url)).size());
        // The same host over plain http gets SID only, because pref carries Secure.
        assertEquals(Arrays.asList(Cookie.parse(url, "SID=abc; Path=/")), onWorker(() -> jar.loadForRequest(HttpUrl.parse("http://www.site.example/"))));

        // the site logs out by expiring its session cookie
        onWorker(() -> {
            // A cookie with Max-Age=0 parses as already expired, so saving it must make the stored
            // SID disappear rather than keep it with an empty value.
            jar.saveFromResponse(url, Arrays.asList(Cookie.parse(url, "SID=; Path=/; Max-Age=0")));
            return null;
        });
        // Only pref is left for the https url, matching how it was parsed.
        assertEquals(Arrays.asList(Cookie.parse(url, "pref=dark; Path=/; Secure")), onWorker(() -> jar.loadForRequest(url)));
    }
}
