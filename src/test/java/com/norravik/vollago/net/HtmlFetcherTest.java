/*
 * Calls HtmlFetcher's callback APIs through StandIn.await against the StandIn server and parses
 * the JSON strings they return with Gson. setUp starts the server, which empties the database, and
 * then caches the site list and every rule, because getHtml, getComments and login read a site's
 * cached rule. The sites are taken by position, alpha first and beta second, in the order the
 * backend lists them. Login tests remove alpha's cookies first, so an earlier session cannot make
 * the checks pass.
 */
package com.norravik.vollago.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norravik.vollago.StandIn;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.PostDetail;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.Rule;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.model.Vollago;
import com.norravik.vollago.store.LocalCache;
import com.norravik.vollago.store.SiteCookieStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

import static com.norravik.vollago.StandIn.BASE;
import static com.norravik.vollago.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Site pages through the backend, comment paging, and login, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HtmlFetcherTest {
    private static final Gson GSON = new Gson();

    private final Context context = RuntimeEnvironment.getApplication();
    private Site alpha;
    private Site beta;

    @Before
    public void setUp() throws Exception {
        StandIn.start(context);
        Vollago vollago = StandIn.load(context);
        // Indexes 0 and 1 follow the order of the backend's site list.
        alpha = vollago.getSites()[0];
        beta = vollago.getSites()[1];
    }

    /**
     * Pins site alpha, rule default, charset UTF-8 and board free for every call. The remaining
     * flag stays false, and isSearch switches between board and search pages.
     */
    private String getHtml(String category, String url, String postId, boolean isSearch) throws Exception {
        return await(callback -> HtmlFetcher.getHtml(context, category, "alpha", "default", url, postId,
                false, isSearch, "UTF-8", "free", callback));
    }

    @Test
    public void boardListAndSearchComeBackAsPostLists() throws Exception {
        PostList list = GSON.fromJson(getHtml("list", BASE + "site/alpha/board/free", null, false), PostList.class);
        // Five posts on the first page. The item and pagination URLs come back under the backend's
        // base, not under a site's own host.
        assertEquals(5, list.getList().size());
        assertEquals("107", list.getList().get(0).getId());
        assertEquals(BASE + "site/alpha/post/107", list.getList().get(0).getUrl());
        assertEquals(BASE + "site/alpha/board/free?page=2", list.getPagination().getUrl());

        PostList found = GSON.fromJson(getHtml("list", BASE + "site/alpha/search/free?keyword=ridge", null, true), PostList.class);
        assertEquals(2, found.getList().size());
        assertEquals("Route notes for the ridge trail", found.getList().get(0).getTitle());
        // Two hits and no further page, so the pagination URL is null.
        assertNull(found.getPagination().getUrl());
    }

    @Test
    public void detailThenCommentsPageToTheirEnd() throws Exception {
        PostDetail detail = GSON.fromJson(getHtml("detail", BASE + "site/alpha/post/101", "101", false), PostDetail.class);
        assertEquals("Weekend hike photos", detail.getBody().getTitle());

        Board board = GSON.fromJson("{\"id\":\"free\",\"rule\":\"default\"}", Board.class);
        PostList.Item item = new PostList.Item("101", BASE + "site/alpha/post/101", "Weekend hike photos", "free");
        List<Integer> seqs = new ArrayList<>();
        // The detail's own comments come first in the collected list, ahead of every fetched page.
        for (PostDetail.Comment comment : detail.getComments(null)) seqs.add(comment.getSeq());
        PostDetail.CommentsRule rule = detail.getCommentsRule();
        // Each answer may carry the CommentsRule for the next page, and the loop ends on the first
        // answer without one. Seqs 1 through 7 with no gap or repeat show that no comment was lost
        // or fetched twice across the pages.
        for (int page = 1; rule != null; page++) {
            // Copied into effectively final locals because the lambda cannot capture the loop
            // variables, which change on every pass.
            int commentsPage = page;
            PostDetail.CommentsRule current = rule;
            String json = await(callback -> HtmlFetcher.getComments(false, commentsPage, context, alpha, board, item, current, callback));
            PostDetail more = GSON.fromJson(json, PostDetail.class);
            for (PostDetail.Comment comment : more.getComments(null)) seqs.add(comment.getSeq());
            rule = more.getCommentsRule();
        }
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7), seqs);
    }

    @Test
    public void loginKeepsTheSessionAndAWrongPasswordFails() throws Exception {
        // logging out, as the drawer does, drops the site's cookies (kept under its top private domain)
        StandIn.<Boolean>await(callback -> SiteCookieStore.getInstance().delete(context, HttpUrl.parse("http://" + alpha.getDomain()).topPrivateDomain(), callback));
        // True here means the server accepted the account's credentials. The checkLogin after it
        // then finds the session through the cookies that this login stored.
        assertTrue(await(callback -> HtmlFetcher.login(context, alpha, "kim", "alpha123", callback)));
        assertTrue(await(callback -> HtmlFetcher.checkLogin(context, alpha, callback)));
        // a GET login whose token is read by XPath, on an EUC-KR site
        assertTrue(await(callback -> HtmlFetcher.login(context, beta, "lee", "beta456", callback)));

        // Only alpha's cookies are removed. Beta's are kept under another top private domain, so
        // its session survives and its checkLogin still returns true.
        StandIn.<Boolean>await(callback -> SiteCookieStore.getInstance().delete(context, HttpUrl.parse("http://" + alpha.getDomain()).topPrivateDomain(), callback));
        assertFalse(await(callback -> HtmlFetcher.checkLogin(context, alpha, callback)));
        assertTrue(await(callback -> HtmlFetcher.checkLogin(context, beta, callback)));
        // A rejected password comes back as false through the same callback.
        assertFalse(await(callback -> HtmlFetcher.login(context, alpha, "kim", "wrong", callback)));
    }

    @Test
    public void aContentTypeHeaderInAnyCaseTypesThePostedForm() throws Exception {
        Board board = GSON.fromJson("{\"id\":\"free\",\"rule\":\"default\"}", Board.class);
        PostList.Item item = new PostList.Item("101", BASE + "site/alpha/post/101", "Weekend hike photos", "free");
        // The header name is all lower case. Three comments coming back shows that the form's post
        // and page fields were sent as a urlencoded body anyway.
        PostDetail.CommentsRule rule = GSON.fromJson("{\"method\":\"post\",\"url\":\"" + BASE + "site/alpha/comments\","
                + "\"params\":{\"post\":\"101\",\"page\":\"2\"},\"headers\":{\"content-type\":\"application/x-www-form-urlencoded\"}}",
                PostDetail.CommentsRule.class);
        String json = await(callback -> HtmlFetcher.getComments(false, 2, context, alpha, board, item, rule, callback));
        assertEquals(3, GSON.fromJson(json, PostDetail.class).getComments(null).size());

        // The cached rule is turned into a JsonObject so a lower-case headers map can be added to
        // its login section. It is then stored back under alpha's id, which is where the following
        // login reads it from.
        JsonObject login = GSON.toJsonTree(LocalCache.getRule(context, alpha)).getAsJsonObject();
        login.getAsJsonObject("login").add("headers", GSON.toJsonTree(Map.of("content-type", "application/x-www-form-urlencoded")));
        LocalCache.setRule(context, alpha.getId(), GSON.fromJson(login, Rule.class));
        assertTrue(await(callback -> HtmlFetcher.login(context, alpha, "kim", "alpha123", callback)));
    }
}
