/*
 * Fetches site pages and comment feeds over OkHttp, posts the fetched text to a remote parsing API
 * through Retrofit, and hands the API's string reply to a callback; it also logs in to sites and
 * checks login state using per-site rules from LocalCache. getHtml and getComments queue tasks on
 * a two-thread pool: each task fetches with fetchHtml or fetchComments, passes null when the body
 * is empty, and otherwise calls PostService and passes the body, or null on failure, to the
 * callback on the pool thread. login fetches an optional token, sends the login request and then
 * calls checkLoggedIn, which checkLogin also uses. All methods share the lazily built clients and
 * write into the lastResult record.
 */
package com.norravik.vollago.net;

import android.content.Context;
import android.util.Log;

import com.norravik.vollago.VollagoApplication;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Group;
import com.norravik.vollago.model.PostDetail;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.Rule;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.model.Version;
import com.norravik.vollago.model.Vollago;
import com.norravik.vollago.store.LocalCache;
import com.norravik.vollago.store.SiteCookieStore;
import com.norravik.vollago.util.Callback;
import com.norravik.vollago.util.HtmlXPath;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class HtmlFetcher {

    /**
     * Built lazily by the first call that needs it.
     */
    private static OkHttpClient httpClient;
    /**
     * Client for the parsing API only, built by createApi with HttpClientBuilder(context, true);
     * page, comment and login requests use httpClient.
     */
    private static OkHttpClient apiClient;
    /**
     * Pool for every background task; null until the first task, and replaced by runOnExecutor
     * after shutdownExecutor.
     */
    private static ExecutorService executor;
    /**
     * Holds the record from the most recent getHtml call (an empty one before the first). Tasks
     * fill its fields later, from pool threads.
     */
    private static FetchResult lastResult = new FetchResult();

    /**
     * Synchronized so concurrent callers share one pool. A shut-down or terminated pool is
     * replaced by a new two-thread pool, so shutdownExecutor only stops work until the next task
     * arrives.
     */
    private static synchronized void runOnExecutor(Runnable runnable) {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newFixedThreadPool(2);
        }
        executor.execute(runnable);
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones, whose callbacks then never run;
     * a later getHtml, getComments, login or checkLogin starts a fresh pool.
     */
    public static synchronized void shutdownExecutor() {
        if (executor != null) {
            if (!executor.isShutdown() && !executor.isTerminated()) {
                executor.shutdownNow();
            }
        }
    }

    /**
     * isSearch picks PostService.search, sending isSearch 1, over parsePage, which gets postId,
     * page 0, boardID and an empty post_board_id. The callback runs on a pool thread and receives
     * null when the page is empty, the API call throws or the API answers with a non-success
     * status.
     */
    public static void getHtml(final Context context, final String category, final String siteID, final String rule,
                               final String url, final String postId, final boolean isMobile, final boolean isSearch
            , final String charset, final String boardID, final Callback<String> callback) {
        // The client is built from the first caller's context and kept for every later call,
        // including login and getComments.
        if (httpClient == null) {
            httpClient = new HttpClientBuilder(context, false).build();
        }

        // Replaced before the task is queued. Tasks look up lastResult when they write, so a task
        // still running from an earlier call fills this new record too.
        lastResult = new FetchResult();

        runOnExecutor(() -> {

            Log.e("ROOEX", "getHtml -> " + url + " / category : " + category + " / siteID : " + siteID + " / rule : " + rule + " / url : " + url + " / postId : " + postId + " / isMobile : " + isMobile + " / isSearch : " + isSearch + " / charset : " + charset + " / boardId : " + boardID);
            PageContent pageContent = fetchHtml(url, isMobile, charset);
            String apiResult = null;
            // PageContent trims the body, so a whitespace-only page counts as empty here and the
            // API is never called.
            if (pageContent == null || pageContent.isBodyEmpty()) {
                callback.onResult(null);
                return;
            } else {
                try {
                    retrofit2.Response<String> apiResponse;
                    if (isSearch) {
                        apiResponse = createApi(context, PostService.class)
                                .search(((VollagoApplication) context.getApplicationContext()).getApiToken(),
                                        siteID, category, rule, pageContent.url, pageContent.body, 1).execute();
                    } else {
                        apiResponse = createApi(context, PostService.class)
                                .parsePage(((VollagoApplication) context.getApplicationContext()).getApiToken()
                                        , siteID, category, rule, pageContent.url, pageContent.body, postId, 0, boardID, "").execute();
                    }

                    Log.w("ROOEX", "API : " + apiResponse.code());

                    // The error body is read before success is checked; for a successful reply it
                    // is null and nothing is logged.
                    if (apiResponse.errorBody() != null) {
                        Log.e("ROOEX", apiResponse.errorBody().string());
                    }

                    if (apiResponse.isSuccessful()) {
                        apiResult = apiResponse.body();
                    }
                    // Set even when the status was not successful, so getApiResult then returns an
                    // empty string; after an exception this line is skipped and the previous value
                    // stays.
                    lastResult.apiResult = apiResult;

                } catch (Exception apiError) {
                    Log.e("ROOEX", apiError.getLocalizedMessage(), apiError);
                }

                // Reached after the catch too, so every task that got a non-empty page calls back
                // once, with null if the API step failed.
                callback.onResult(apiResult);
                return;
            }
        });
    }

    /**
     * Sends the comments feed to parsePage under the category comments, with the board's rule as
     * the type, commentsPage as the page and the post's own board id; the reply goes to the
     * callback and to lastResult.comments. Unlike getHtml it does not reset lastResult.
     */
    public static void getComments(boolean isMobile, int commentsPage, final Context context, final Site realSite, final Board realBoard
            , final PostList.Item postItem, PostDetail.CommentsRule commentsRule, final Callback<String> callback) {
        if (httpClient == null) {
            httpClient = new HttpClientBuilder(context, false).build();
        }

        runOnExecutor(() -> {

            Log.e("ROOEX", "getComments -> commentsPage : " + commentsPage + " / isMobile : " + isMobile + " / site : " + realSite.getId() + " / board : " + realBoard.getId() + " / postItem : " + postItem.getId() + " / commentsRule : " + commentsRule.toString());
            PageContent commentsContent = fetchComments(commentsRule, isMobile, realSite.getCharset());
            String apiResult = null;
            if (commentsContent == null || commentsContent.isBodyEmpty()) {
                callback.onResult(null);
                return;
            } else {
                try {
                    retrofit2.Response<String> apiResponse = createApi(context, PostService.class)
                            .parsePage(((VollagoApplication) context.getApplicationContext()).getApiToken(),
                                    realSite.getId(), "comments", realBoard.getRule(), commentsContent.url, commentsContent.body,
                                    postItem.getId(), commentsPage, realBoard.getId(), postItem.getPostBoardId()).execute();

                    Log.w("ROOEX", "" + apiResponse.code());

                    if (apiResponse.errorBody() != null) {
                        Log.e("ROOEX", apiResponse.errorBody().string());
                    }

                    if (apiResponse.isSuccessful()) {
                        apiResult = apiResponse.body();
                    }
                    // Stored in whichever record lastResult holds at this moment, usually the one
                    // made by the latest getHtml call.
                    lastResult.comments = apiResult;

                } catch (Exception apiError) {
                    Log.e("ROOEX", apiError.getLocalizedMessage(), apiError);
                }
                callback.onResult(apiResult);
                return;
            }
        });
    }

    /**
     * Fetches url and returns only the part from the first <body to the end of the last </body>.
     * Example: for <html><head/><body>x</body></html>, st is 13 and end is 20 + 7 = 27, giving
     * <body>x</body>. Without <body the cut starts at 0, and without </body> it runs to the end.
     */
    private static PageContent fetchHtml(String url, boolean isMobile, String charset) {

        // A malformed url throws while building the request, outside the try, so the exception
        // leaves this method and the calling task ends without running its callback.
        Request htmlRequest = new Request.Builder()
                .url(url)
                .get()
                .addHeader("Referer", HttpUrl.parse(url).toString())
                .addHeader("Accept-Encoding", "identity")
                .addHeader("User-Agent", isMobile
                        ? "Mozilla/5.0 (iPhone; CPU iPhone OS 8_0_2 like Mac OS X) AppleWebKit/600.1.4 (KHTML, like Gecko) Version/8.0 Mobile/12A366 Safari/600.1.4"
                        : "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.186 Safari/537.36")
                .addHeader("Content-Encoding", "application/json; charset=" + charset)
                .build();

        String html = "";
        try {
            Response htmlResponse = httpClient.newCall(htmlRequest).execute();

            Log.w("ROOEX", "html body st : " + htmlResponse.code() + " / " + url);
            // Decoded with the given charset name; an unknown name throws into the outer catch,
            // leaving html empty.
            String body = new String(htmlResponse.body().bytes(), charset);

            try {
                int st = Math.max(body.indexOf("<body"), 0);
                int end = body.lastIndexOf("</body>");
                if (end == -1) {
                    end = body.length();
                } else {
                    end += "</body>".length();
                }

                // If the last </body> comes before the first <body, end is below st and substring
                // throws; the catch below then keeps the whole page.
                html = body.substring(st, end);
                Log.w("ROOEX", "html body end : " + htmlResponse.code() + " / " + url);
            } catch (Exception parseError) {
                // Fall back to the whole page when the body cannot be cut out
                html = body;
                Log.e("ROOEX", parseError.getLocalizedMessage(), parseError);
            }

        } catch (Exception requestError) {
            Log.e("ROOEX", requestError.getLocalizedMessage(), requestError);
        }

        // Written on every call, including the token fetch made by login, so lastResult.html holds
        // whichever page was fetched last.
        lastResult.html = html;
        // A failed request yields an empty body here, which callers treat as nothing to parse.
        return new PageContent(url, html);
    }

    /**
     * Builds the comments request from the rule: its params become query parameters, its headers
     * are added after the default ones, and a Content-Type header among them also sets the form
     * body type. Method post sends the encoded query as a form body to the bare rule url; any
     * other method keeps the query on the url and either posts the payload or does a GET.
     */
    private static PageContent fetchComments(PostDetail.CommentsRule commentsRule, boolean isMobile, String charset) {

        Log.i("ROOEX", commentsRule.toString());

        HttpUrl.Builder commentsUrlBuilder = HttpUrl.parse(commentsRule.getUrl()).newBuilder();
        if (commentsRule.getParams() != null) {
            for (String paramsKey : commentsRule.getParams().keySet()) {
                commentsUrlBuilder.addQueryParameter(paramsKey, commentsRule.getParams().get(paramsKey));
            }
        }
        HttpUrl commentsHttpURL = commentsUrlBuilder.build();

        Request.Builder commentsBuilder = new Request.Builder()
                .addHeader("Referer", HttpUrl.parse(commentsRule.getUrl()).toString())
                .addHeader("Accept-Encoding", "identity")
                .addHeader("User-Agent", isMobile
                        ? "Mozilla/5.0 (iPhone; CPU iPhone OS 8_0_2 like Mac OS X) AppleWebKit/600.1.4 (KHTML, like Gecko) Version/8.0 Mobile/12A366 Safari/600.1.4"
                        : "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.186 Safari/537.36")
                .addHeader("Content-Encoding", "identity; application/json; charset=" + charset);

        String formType = "application/x-www-form-urlencoded";
        if (commentsRule.getHeaders() != null) {
            for (String headerKey : commentsRule.getHeaders().keySet()) {
                commentsBuilder.addHeader(headerKey, commentsRule.getHeaders().get(headerKey));
                if (headerKey.equalsIgnoreCase("Content-Type")) {
                    formType = commentsRule.getHeaders().get(headerKey);
                }
            }
        }

        // Example for the form case: a params map iterating a=1 then b=2 gives the body a=1&b=2
        // with the default form type, posted to the url without that query.
        if (commentsRule.getMethod().equals("post")) {
            RequestBody formBody = RequestBody.create(MediaType.parse(formType), commentsHttpURL.encodedQuery());
            commentsBuilder.post(formBody);
            commentsBuilder.url(commentsRule.getUrl());
        } else {
            commentsBuilder.url(commentsHttpURL);
            if (commentsRule.getPayload() != null) {
                // The media type comes from the method name with post_ removed, so post_json sends
                // the payload as application/json; any method other than post that has a payload
                // is sent as POST.
                RequestBody body = RequestBody.create(MediaType.parse("application/" + commentsRule.getMethod().replace("post_", "")), commentsRule.getPayload());
                commentsBuilder.post(body);
            } else {
                commentsBuilder.get();
            }
        }

        Request commentsRequest = commentsBuilder.build();

        String commentsJson = null;
        try {
            Response commentsResponse = httpClient.newCall(commentsRequest).execute();

            commentsJson = new String(commentsResponse.body().bytes(), charset);

            Log.w("ROOEX", "html comments : " + commentsResponse.code() + " / " + commentsRequest.url().toString());
        } catch (Exception requestError) {
            Log.e("ROOEX", "getCommentsHtml exception :  ", requestError);
        }

        // Text that parses as a JSON object is re-serialized by JSONObject; anything else,
        // including a null left by a failed request, is kept as it was.
        try {
            JSONObject json = new JSONObject(commentsJson);
            commentsJson = json.toString();
        } catch (Exception jsonError) {

        }

        lastResult.commentsJson = commentsJson;

        // The url reported to the API includes the query parameters even when they were sent as a
        // form body.
        return new PageContent(commentsHttpURL.toString(), commentsJson);
    }

    /**
     * Runs on the pool and answers false when the site has no rule or no login section, or when
     * the login request throws or returns a non-success status; otherwise the answer comes from
     * checkLoggedIn.
     */
    public static void login(final Context context, final Site site, final String id, final String password, final Callback<Boolean> callback) {
        if (httpClient == null) {
            httpClient = new HttpClientBuilder(context, false).build();
        }
        runOnExecutor(() -> {


            final Rule rule = LocalCache.getRule(context, site);
            if (rule == null || !rule.hasLogin()) {
                callback.onResult(false);
                return;
            }

            Rule.Login siteLogin = rule.getLogin();
            String token = null;
            if (siteLogin.getToken() != null) {
                try {
                    // The token page goes through fetchHtml, so only its body section is searched.
                    PageContent tokenContent = fetchHtml(siteLogin.getToken().getUrl(), siteLogin.isMobile(), site.getCharset());
                    if (siteLogin.getToken().getRegex() != null) {
                        Pattern pattern = Pattern.compile(siteLogin.getToken().getRegex());
                        Matcher matcher = pattern.matcher(tokenContent.body);
                        // Uses capture group 1 of the first match; with no match group throws, the
                        // catch below swallows it and token stays null.
                        matcher.find();
                        token = matcher.group(1);
                    } else if (siteLogin.getToken().getProps() != null) {

                        String[][] tokenProps = siteLogin.getToken().getProps().getToken();
                        String propsToken = null;
                        // Every props path is evaluated, but only the text from the last one is
                        // kept as the token.
                        for (String[] tokenProp : tokenProps) {
                            propsToken = HtmlXPath.extractText(tokenContent.body, tokenProp);
                        }
                        token = propsToken;
                    }
                } catch (Exception tokenError) {
                    // Ignore
                }
            }

            HttpUrl.Builder urlBuilder = HttpUrl.parse(siteLogin.getUrl()).newBuilder();
            if (siteLogin.getParams() != null) {
                for (String key : siteLogin.getParams().keySet()) {
                    String value = siteLogin.getParams().get(key);
                    // Rule values {id}, {password} and {token} are replaced by the caller's id and
                    // password and the fetched token; other values are sent as written.
                    if (value.equals("{id}")) {
                        urlBuilder.addQueryParameter(key, id);
                    } else if (value.equals("{password}")) {
                        urlBuilder.addQueryParameter(key, password);
                    } else if (value.equals("{token}")) {
                        urlBuilder.addQueryParameter(key, token);
                    } else {
                        urlBuilder.addQueryParameter(key, value);
                    }
                }
            }
            HttpUrl loginUrl = urlBuilder.build();

            Request.Builder loginBuilder = new Request.Builder()
                    .addHeader("Referer", HttpUrl.parse(siteLogin.getUrl()).toString())
                    .addHeader("Accept-Encoding", "identity")
                    .addHeader("User-Agent", siteLogin.isMobile()
                            ? "Mozilla/5.0 (iPhone; CPU iPhone OS 8_0_2 like Mac OS X) AppleWebKit/600.1.4 (KHTML, like Gecko) Version/8.0 Mobile/12A366 Safari/600.1.4"
                            : "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.186 Safari/537.36")
                    .addHeader("Content-Encoding", "identity; application/json; charset=" + site.getCharset());

            String formType = "application/x-www-form-urlencoded";
            if (siteLogin.getHeaders() != null) {
                for (String headerKey : siteLogin.getHeaders().keySet()) {
                    loginBuilder.addHeader(headerKey, siteLogin.getHeaders().get(headerKey));
                    if (headerKey.equalsIgnoreCase("Content-Type")) {
                        formType = siteLogin.getHeaders().get(headerKey);
                    }
                }
            }

            // Same request shape as fetchComments: post sends the encoded query as a form body,
            // other methods keep it on the url and post the payload or do a GET.
            if (siteLogin.getMethod().equals("post")) {
                RequestBody formBody = RequestBody.create(MediaType.parse(formType), loginUrl.encodedQuery());
                loginBuilder.post(formBody);
                loginBuilder.url(siteLogin.getUrl());
            } else {
                loginBuilder.url(loginUrl);
                if (siteLogin.getPayload() != null) {
                    RequestBody body = RequestBody.create(MediaType.parse("application/" + siteLogin.getMethod().replace("post_", "")), siteLogin.getPayload());
                    loginBuilder.post(body);
                } else {
                    loginBuilder.get();
                }
            }

            Request loginRequest = loginBuilder.build();

            try {
                Response loginResponse = httpClient.newCall(loginRequest).execute();
                // Only the status is read, so the body is released at once.
                loginResponse.close();
                if (loginResponse.isSuccessful()) {
                    checkLoggedIn(context, rule, site, callback);
                } else {
                    callback.onResult(false);
                }
            } catch (Exception requestError) {
                Log.e("ROOEX", "login exception :  ", requestError);
                callback.onResult(false);
            }
        });
    }

    /**
     * Uses the cached rule only and sends no login request; gives false at once when the site has
     * no rule or no login section.
     */
    public static void checkLogin(final Context context, final Site site, final Callback<Boolean> callback) {
        runOnExecutor(() -> {
            Rule rule = LocalCache.getRule(context, site);
            if (rule == null || !rule.hasLogin()) {
                Log.d("COOKIE", "false 1");
                callback.onResult(false);
                return;
            }

            checkLoggedIn(context, rule, site, callback);
        });
    }

    /**
     * Runs on the calling thread, which is a pool thread for both callers. Fetches the rule's
     * logged page, with the login's mobile flag choosing the User-Agent, and lets Logged.check
     * decide from the decoded page; any request or decoding failure gives false.
     */
    private static void checkLoggedIn(Context context, Rule rule, Site site, Callback<Boolean> callback) {
        Log.i("COOKIE", "logged ");
        if (httpClient == null) {
            httpClient = new HttpClientBuilder(context, false).build();
        }

        Rule.Logged logged = rule.getLogged();
        Request request = new Request.Builder()
                .url(logged.getUrl())
                .get()
                .addHeader("Referer", HttpUrl.parse(logged.getUrl()).toString())
                .addHeader("Accept-Encoding", "identity")
                .addHeader("User-Agent", rule.getLogin().isMobile()
                        ? "Mozilla/5.0 (iPhone; CPU iPhone OS 8_0_2 like Mac OS X) AppleWebKit/600.1.4 (KHTML, like Gecko) Version/8.0 Mobile/12A366 Safari/600.1.4"
                        : "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.186 Safari/537.36")
                .addHeader("Content-Encoding", "application/json; charset=" + site.getCharset())
                .build();

        try {
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                boolean isLoggedIn = logged.check(new String(response.body().bytes(), site.getCharset()));
                if (!isLoggedIn) {
                    // A failed check deletes stored cookies for the site's registrable domain, so
                    // a domain of m.example.com clears cookies for example.com.
                    SiteCookieStore.getInstance().delete(context, HttpUrl.parse("http://" + site.getDomain()).topPrivateDomain(), null);
                }
                Log.d("COOKIE", isLoggedIn + " 2");
                callback.onResult(isLoggedIn);
            } else {
                // Only this branch closes explicitly; the success branch consumes the body through
                // bytes().
                response.close();
                Log.d("COOKIE", "else false 2");
                callback.onResult(false);
            }
        } catch (Exception requestError) {
            Log.e("COOKIE", requestError.getLocalizedMessage());
            Log.d("COOKIE", "false 3");
            callback.onResult(false);
        }
    }

    /**
     * Empty until the first getHtml call. Its fields may still be filling while tasks run.
     */
    public static FetchResult getLastResult() {
        return lastResult;
    }

    /**
     * Builds a new Retrofit instance on every call, reading the base URL from LocalCache each
     * time, so a changed API address applies to the next call. Scalars is registered before Gson
     * so String replies such as PostService's come back as raw text rather than parsed JSON.
     */
    public static <T> T createApi(Context context, Class<T> type) {

        if (apiClient == null) {
            apiClient = new HttpClientBuilder(context, true).build();
        }
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(LocalCache.getAPI(context))
                .client(apiClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());

        return retrofitBuilder.build().create(type);
    }

    /**
     * Rule endpoints on the same API base; every call except getVersion sends the token in the
     * voltok header.
     */
    public interface RuleService {
        @GET("android/vollago/all")
        Call<Vollago> getVollago(@Header("voltok") String voltok);

        @GET("android/group/{id}")
        Call<Group[]> getGroup(@Header("voltok") String voltok,
                              @Path("id") String group);

        @GET("android/rulesum/all")
        Call<Map<String, Rule>> getAllRules(@Header("voltok") String voltok);

        @GET("android/rulesum/{site}")
        Call<Rule> getRule(@Header("voltok") String voltok,
                          @Path("site") String site);

        @GET("android/rulesum/version")
        Call<Version> getVersion();
    }

    /**
     * Both calls post form fields to {site}/{category}/{type}; they differ only in which fields
     * are sent.
     */
    public interface PostService {
        @POST("{site}/{category}/{type}")
        @FormUrlEncoded
        Call<String> search(@Header("voltok") String voltok,
                           @Path("site") String siteId,
                           @Path("category") String category,
                           @Path("type") String type,
                           @Field("curl") String url,
                           @Field("html") String html,
                           @Field("isSearch") int isSearch);

        @POST("{site}/{category}/{type}")
        @FormUrlEncoded
        Call<String> parsePage(@Header("voltok") String voltok,
                                      @Path("site") String siteId,
                                      @Path("category") String category,
                                      @Path("type") String type,
                                      @Field("curl") String url,
                                      @Field("html") String html,
                                      @Field("post_id") String postId,
                                      @Field("page") long page,
                                      @Field("board_id") String boardId,
                                      @Field("post_board_id") String postBoardId);
    }

    /**
     * Holds the fetched page body, the getHtml API reply, the raw comments feed and the
     * getComments API reply; getters turn unset fields into empty strings, so a reader cannot tell
     * a missing value from an empty one.
     */
    public static class FetchResult {
        private String html;
        private String apiResult;
        private String commentsJson;
        private String comments;

        public String getHtml() {
            return html == null ? "" : html;
        }

        public String getApiResult() {
            return apiResult == null ? "" : apiResult;
        }

        public String getCommentsJson() {
            return commentsJson == null ? "" : commentsJson;
        }

        public String getComments() {
            return comments == null ? "" : comments;
        }
    }

    /**
     * Pairs the url sent to the API with the fetched body; the body is trimmed on construction, so
     * whitespace-only text counts as empty.
     */
    private static class PageContent {
        private final String url;
        private final String body;

        PageContent(String url, String body) {
            this.url = url;
            this.body = body == null ? null : body.trim();
        }

        public boolean isBodyEmpty() {
            return body == null || body.length() == 0;
        }
    }
}
