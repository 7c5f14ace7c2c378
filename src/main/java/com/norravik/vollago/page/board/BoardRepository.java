/*
 * Loads what a board list page needs: the site's rule, the posts already read, and the list or
 * search HTML. loadRule must finish before loadList or loadSearchList, which read the rule field
 * for the mobile flag and the search parameters. The rule comes from LocalCache when possible and
 * from the rule service otherwise. A static list of site ids, shared by every instance, keeps the
 * service from being asked twice for the same site. markItemStates then flags parsed posts as read
 * or offline, and reset clears the per-load state except the rule.
 */
package com.norravik.vollago.page.board;

import android.content.Context;
import android.util.Log;

import com.norravik.vollago.VollagoApplication;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.ReadPost;
import com.norravik.vollago.model.Rule;
import com.norravik.vollago.model.SavePost;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.net.HtmlFetcher;
import com.norravik.vollago.store.LocalCache;
import com.norravik.vollago.store.ReadPostStore;
import com.norravik.vollago.util.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class BoardRepository implements BoardContract.PostLoader {

    /**
     * Set by loadRule and kept for the life of the instance; reset does not clear it.
     */
    private Rule rule = null;
    /**
     * Static, so shared by every repository: a site id here means a rule fetch for that site has
     * already been started in this process.
     */
    private static List<String> requestedSiteIds = new ArrayList<>();
    /**
     * Null until loaded; loadRule loads it before anything else.
     */
    private List<ReadPost> readPosts;
    /**
     * The last alt list applied in loadList; calling again with an equal item leaves the URL
     * untouched.
     */
    private Rule.AltLists.Item lastAltItem;

    @Override
    public void loadRule(Context context, Site site, Callback<Rule> onResult) {

        Log.v("BOARDLOG", "prepareConfig: " + site.getName() + " / " + site.getId());

        // Read posts are loaded first, and loadRule calls itself again once they arrive, this time
        // past this branch.
        if (readPosts == null) {
            ReadPostStore.getInstance().getAll(context, site.getId(), result -> {
                readPosts = result;
                loadRule(context, site, onResult);
            });
            return;
        }

        if (rule == null) {
            rule = LocalCache.getRule(context, site);
            // A cached rule is handed over at once, and if this site's fetch has already started
            // nothing more happens.
            if (rule != null) { /* use local : reduce waiting */
                onResult.onResult(rule);
                if (requestedSiteIds.contains(site.getId())) {
                    // prevent duplicated request
                    return;
                }
            }
            // Otherwise the fetch is recorded and started, even when a cached rule was just
            // delivered; in that case the fetched rule only updates the cache.
            requestedSiteIds.add(site.getId());

            HtmlFetcher.createApi(context, HtmlFetcher.RuleService.class)
                    .getRule(((VollagoApplication)context.getApplicationContext()).getApiToken(), site.getId()).enqueue(new retrofit2.Callback<Rule>() {
                @Override
                public void onResponse(Call<Rule> call, Response<Rule> response) {
                    Log.v("BOARDLOG", "getRule: " + response.code());
                    if (response.isSuccessful()) {
                        Log.v("BOARDLOG", "getRule: " + response.body().toString());
                        LocalCache.setRule(context, site.getId(), response.body());
                    }
                    useCachedRule();
                }

                @Override
                public void onFailure(Call<Rule> call, Throwable t) {
                    Log.v("BOARDLOG", "getRule: onFailure : " + t.getLocalizedMessage());
                    useCachedRule();
                }

                // Delivers only if no rule was handed over yet, so onResult runs once. With no
                // cache, a successful fetch stores the rule and this reads it back; after a
                // failure it reads whatever the cache holds.
                private void useCachedRule() {
                    if (rule == null) {
                        rule = LocalCache.getRule(context, site);
                        onResult.onResult(rule);
                    }
                }
            });
        } else {
            onResult.onResult(rule);
        }
    }

    /**
     * Answers from LocalCache only and leaves the rule field alone. A site already requested gets
     * the cached rule without a fetch. A failed or unsuccessful fetch removes the id so a later
     * call tries again, while a successful one keeps it.
     */
    public void refreshRule(Context context, Site site, Callback<Rule> onResult) {
        if (requestedSiteIds.contains(site.getId())) {
            onResult.onResult(LocalCache.getRule(context, site));
            return;
        }
        requestedSiteIds.add(site.getId());

        HtmlFetcher.createApi(context, HtmlFetcher.RuleService.class)
                .getRule(((VollagoApplication)context.getApplicationContext()).getApiToken(), site.getId()).enqueue(new retrofit2.Callback<Rule>() {
            @Override
            public void onResponse(Call<Rule> call, Response<Rule> response) {
                Log.v("BOARDLOG", "getRule: " + response.code());
                if (response.isSuccessful()) {
                    Log.v("BOARDLOG", "getRule: " + response.body().toString());
                    LocalCache.setRule(context, site.getId(), response.body());
                } else
                    requestedSiteIds.remove(site.getId());
                onResult.onResult(LocalCache.getRule(context, site));
            }

            @Override
            public void onFailure(Call<Rule> call, Throwable t) {
                requestedSiteIds.remove(site.getId());
                onResult.onResult(LocalCache.getRule(context, site));
            }
        });
    }

    @Override
    public void loadList(Context context, Site site, Board board, Rule.AltLists.Item item, Callback<String> onResult) {
        // Starts from the board's list URL. An alt item changes it only on the first call with
        // that item; while the same item stays in use, later calls keep the board's URL.
        StringBuilder builder = new StringBuilder(board.getList());

        if (item != null && !item.equals(lastAltItem)) {
            Log.i("BOARDLOG", item.toString());

            if (item.getUrl() != null) {
                builder.setLength(0);
                // {board_id} is replaced by the board id; otherwise {url} is replaced by the
                // board's list URL.
                if (item.getUrl().contains("{board_id}")) {
                    builder.append(item.getUrl().replace("{board_id}", board.getId()));
                } else if (item.getUrl().contains("{url}")) {
                    builder.append(item.getUrl().replace("{url}", board.getList()));
                }
            }

            if (item.getParams() != null) {
                List<String> params = new ArrayList<>(item.getParams().size());
                for (String key : item.getParams().keySet())
                    params.add(key + "=" + item.getParams().get(key));

                // Parameters are joined as key=value in the map's iteration order. With no '?' in
                // the URL yet, the first goes after '?' and the rest after '&', as in
                // list?a=1&b=2; if a '?' is already there, all of them go after '&'.
                if (builder.indexOf("?") == -1)
                    builder.append("?").append(params.remove(0));

                for (int i = 0; i < params.size(); ++i)
                    builder.append("&").append(params.get(i));
            }

            lastAltItem = item;
        }

        // rule must already be loaded. Gallery boards take the mobile flag from the rule's gallery
        // section, and others from its list section.
        if (board.getRule().equals("gallery")) {
            HtmlFetcher.getHtml(context, "list", site.getId(), board.getRule(), builder.toString(), null,
                    rule.getGallery().isMobile(), false, site.getCharset(), board.getId(),
                    html -> onResult.onResult(html));
        } else {
            HtmlFetcher.getHtml(context, "list", site.getId(), board.getRule(), builder.toString(), null,
                    rule.getList().isMobile(), false, site.getCharset(), board.getId(),
                    html -> onResult.onResult(html));
        }
    }

    @Override
    public void reset() {
        // The next loadRule re-reads the read posts and the next loadList applies the alt item
        // again; the rule is kept.
        readPosts = null;
        lastAltItem = null;
    }

    @Override
    public void loadSearchList(Context context, Site site, Board board, String query, String category, Callback<String> onResult) {
        String url = null;
        // With no query or category, as after the first search page, the board's own list URL is
        // fetched.
        if (query == null || category == null) {
            url = board.getList();
        } else {
            List<String> result = new ArrayList<>();
            Map<String, Object> params = rule.getSearch().getParams();
            // Each search parameter becomes key=value: '{keyword}' gets the query, a list value
            // gets the category, a string with '{id}' gets the board id, a string without '{' is
            // kept, and other placeholders are dropped. For example, q='{keyword}' and bo='{id}'
            // with query "foo" and board "free" give q=foo and bo=free.
            for (String key : params.keySet()) {
                if (params.get(key).equals("{keyword}")) {
                    result.add(key + "=" + query);
                } else if (params.get(key) instanceof ArrayList) {
                    result.add(key + "=" + category);
                } else if (params.get(key) instanceof String) {
                    String value = (String) params.get(key);
                    if (value.contains("{id}"))
                        result.add(key + "=" + board.getId());
                    else if (!value.contains("{"))
                        result.add(key + "=" + value);
                }
            }

            StringBuilder builder = new StringBuilder(rule.getSearch().getUrl(board));
            // Joined the same way as the alt-list parameters in loadList.
            if (builder.indexOf("?") == -1)
                builder.append("?").append(result.remove(0));

            for (int i = 0; i < result.size(); ++i)
                builder.append("&").append(result.get(i));

            url = builder.toString();
        }

        Log.w("BOARDLOG", url);

        HtmlFetcher.getHtml(context, "list", site.getId(), board.getRule(), url, null,
                rule.getSearch().isMobile(), true, site.getCharset(), board.getId(), html -> onResult.onResult(html));
    }

    @Override
    public void markItemStates(List<PostList.Item> list, List<SavePost> offlines) {
        // Flags are only set here, never cleared; a missing read list or offline list just skips
        // that flag.
        if (list == null || list.size() == 0)
            return;

        for (PostList.Item item : list) {
            if (readPosts != null && readPosts.contains(item))
                item.setRead();
            if (offlines != null && offlines.contains(item)) {
                item.setOffline(true);
            }
        }
    }
}
