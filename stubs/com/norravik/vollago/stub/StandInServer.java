/*
 * Stand-in for the Vollago backend and for two community sites, which can't be had here: a small HTTP
 * server for tests and local runs, not part of the app. Everything comes from stand-in-data.json beside
 * this file (sites, board groups, rules, users, posts, comments); "{base}" and "{host}" in it become the
 * address the request came in on, "{base:site}" and "{host:site}" the site's own: on a host name such as
 * vollago.test each site has its own, www.{site}-vollago.test (so its registrable domain, {site}-vollago.test,
 * is not its host, as with real sites), on an address (127.0.0.1) the request's.
 *
 * Backend (the app's API base is {base}app/, set with LocalCache.setAPI; every call but version needs
 * a non-empty voltok header):
 *   GET  app/android/vollago/all, app/android/group/{site}, app/android/rulesum/{site|all|version}
 *   POST app/{site}/{list|detail|comments}/{default|gallery}: parses the posted html with jsoup and
 *        answers the JSON of PostList or PostDetail.
 * Sites, at {base:site}site/{site}/ (every host the server is reached on serves every path): board/{board}
 * and list?board= (pages, best=1), search/{board} and search?board= (keyword, category), post/{id},
 * comments?post=&page= (GET or POST), login (form with a token; login by GET or POST sets {site}_session),
 * my (logged page), terms. Images: {base}img/{kind}/{name}.png.
 *
 * Run: java -cp <classes>:<gson>:<jsoup> com.norravik.vollago.stub.StandInServer [port]
 */
package com.norravik.vollago.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

public class StandInServer {

    private static final int LIST_PAGE_SIZE = 5;
    private static final int COMMENT_PAGE_SIZE = 3;
    private static final int BEST_UPS = 10;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Data data;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /** Tokens handed out by login forms, each good for one login request. */
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Session id to "site/userId". */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("Stand-in server at " + server.url() + ", API base " + server.url() + "app/");
    }

    /** Starts on the loopback address; port 0 takes a free port. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    private StandInServer(int port) throws IOException {
        try (Reader reader = new InputStreamReader(
                StandInServer.class.getResourceAsStream("stand-in-data.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, Data.class);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange, url());
            String[] path = request.path;
            if (path[0].equals("app")) {
                backend(request);
            } else if (path[0].equals("site") && path.length >= 3 && data.pages.containsKey(path[1])) {
                site(request, path[1]);
            } else if (path[0].equals("img") && path.length == 3 && path[2].endsWith(".png")) {
                image(request, path[1], path[2]);
            } else {
                request.send(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (exchange.getResponseCode() == -1) {
                exchange.sendResponseHeaders(500, -1);
            }
        } finally {
            exchange.close();
        }
    }

    // region backend

    private void backend(Request request) throws IOException {
        String[] path = request.path;
        boolean get = request.method.equals("GET");
        if (get && path.length == 4 && path[1].equals("android") && path[2].equals("rulesum") && path[3].equals("version")) {
            JsonObject version = new JsonObject();
            version.addProperty("version", data.version);
            version.addProperty("ts", System.currentTimeMillis() / 1000L);
            version.addProperty("android-min-version", data.minVersion);
            request.json(version);
            return;
        }
        String token = request.exchange.getRequestHeaders().getFirst("voltok");
        if (token == null || token.isEmpty()) {
            request.send(401, "text/plain", "voltok required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonElement answer = null;
        if (get && path.length == 4 && path[1].equals("android")) {
            if (path[2].equals("vollago") && path[3].equals("all")) {
                JsonObject vollago = new JsonObject();
                vollago.addProperty("build", data.build);
                vollago.add("sites", data.sites);
                answer = vollago;
            } else if (path[2].equals("group")) {
                answer = data.groups.get(path[3]);
            } else if (path[2].equals("rulesum")) {
                answer = path[3].equals("all") ? data.rules : data.rules.get(path[3]);
            }
        } else if (request.method.equals("POST") && path.length == 4 && data.pages.containsKey(path[1])
                && request.param("html") != null) {
            answer = parse(path[2], path[3], request.param("curl"), request.param("html"), "1".equals(request.param("isSearch")));
        }
        if (answer == null) {
            request.send(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            request.json(answer);
        }
    }

    /** Reads a site page into the JSON of PostList (list) or PostDetail (detail, comments); null when it can't. */
    private static JsonObject parse(String category, String type, String url, String html, boolean search) {
        Document doc = Jsoup.parse(html, url == null ? "" : url);
        JsonObject out = new JsonObject();
        if (category.equals("list") && (type.equals("default") || type.equals("gallery"))) {
            JsonArray list = new JsonArray();
            for (Element row : doc.select(type.equals("gallery") ? "ul.gallery li.cell" : "table.board tr.post")) {
                JsonObject item = new JsonObject();
                item.addProperty("id", row.attr("data-id"));
                item.addProperty("userid", row.attr("data-userid"));
                item.addProperty("url", row.selectFirst("a.subject").absUrl("href"));
                item.addProperty("title", row.selectFirst("a.subject").text());
                item.addProperty("name", text(row, ".name"));
                item.addProperty("avatar", src(row, "img.avatar"));
                item.addProperty("time", text(row, ".time"));
                item.addProperty("thumbnail", src(row, "img.thumb"));
                item.addProperty("comments", number(row, ".cmt"));
                item.addProperty("views", number(row, ".views"));
                item.addProperty("ups", number(row, ".ups"));
                list.add(item);
            }
            out.add("list", list);
            // An empty pagination object (url null) tells the app there is no next page.
            JsonObject pagination = new JsonObject();
            Element next = doc.selectFirst(".pagination a.next");
            if (next != null) {
                pagination.addProperty("url", next.absUrl("href"));
            }
            out.add(search ? "search_pagination" : "pagination", pagination);
            return out;
        } else if (category.equals("detail")) {
            Element post = doc.selectFirst("article.post");
            if (post == null) {
                return null;
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("title", text(post, "h1.title"));
            detail.addProperty("userid", post.selectFirst(".writer").attr("data-userid"));
            detail.addProperty("name", text(post, ".name"));
            detail.addProperty("avatar", src(post, "img.avatar"));
            detail.addProperty("views", number(post, ".views"));
            detail.addProperty("time", text(post, ".time"));
            detail.addProperty("boardid", post.attr("data-board"));
            Element prefix = post.selectFirst(".prefix");
            detail.addProperty("body_prefix", prefix == null ? null : prefix.outerHtml());
            detail.addProperty("body", post.selectFirst("div.content").html());
            out.add("detail", detail);
            out.addProperty("sort", "parentID");
            comments(doc, out);
            return out;
        } else if (category.equals("comments")) {
            comments(doc, out);
            return out;
        }
        return null;
    }

    /** Adds the page's comments, and the request for the next comment page when the page offers one. */
    private static void comments(Document doc, JsonObject out) {
        JsonArray comments = new JsonArray();
        for (Element row : doc.select("ul.comments li.comment")) {
            JsonObject comment = new JsonObject();
            comment.addProperty("id", row.attr("data-id"));
            comment.addProperty("name", text(row, ".name"));
            comment.addProperty("userid", row.attr("data-userid"));
            comment.addProperty("avatar", src(row, "img.avatar"));
            comment.addProperty("body", row.selectFirst("div.text").html());
            comment.addProperty("time", text(row, ".time"));
            comment.addProperty("parent_id", row.attr("data-parent"));
            comment.addProperty("depth", Float.parseFloat(row.attr("data-depth")));
            comment.addProperty("seq", number(row, ".seq"));
            comments.add(comment);
        }
        out.add("comments", comments);
        Element more = doc.selectFirst(".more-comments");
        if (more != null) {
            JsonObject rule = new JsonObject();
            rule.addProperty("sort", "parentID");
            if (more.tagName().equals("form")) {
                rule.addProperty("method", "post");
                rule.addProperty("url", more.absUrl("action"));
                JsonObject params = new JsonObject();
                for (Element input : more.select("input[name]")) {
                    params.addProperty(input.attr("name"), input.val());
                }
                rule.add("params", params);
            } else {
                rule.addProperty("method", "get");
                rule.addProperty("url", more.absUrl("href"));
            }
            out.add("comments_ajax", rule);
        }
    }

    private static String text(Element parent, String query) {
        Element element = parent.selectFirst(query);
        return element == null ? null : element.text();
    }

    private static String src(Element parent, String query) {
        Element element = parent.selectFirst(query);
        return element == null ? null : element.absUrl("src");
    }

    private static int number(Element parent, String query) {
        String digits = text(parent, query) == null ? "" : text(parent, query).replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    // endregion

    // region sites

    private void site(Request request, String site) throws IOException {
        String page = request.path[2];
        String html = null;
        int status = 200;
        if (page.equals("board") || page.equals("list") || page.equals("search")) {
            html = listPage(request, site, page.equals("search"));
        } else if (page.equals("post") && request.path.length == 4) {
            Post post = data.posts.stream().filter(p -> p.site.equals(site) && p.id.equals(request.path[3])).findFirst().orElse(null);
            html = post == null ? null : postPage(request, post);
        } else if (page.equals("comments") && request.param("post") != null) {
            html = commentBlock(request, site, request.param("post"), parseInt(request.param("page"), 1));
        } else if (page.equals("login")) {
            if (request.param("user") == null) {
                html = loginForm(request, site, "");
            } else if (!tokens.remove(String.valueOf(request.param("token")))) {
                status = 403;
                html = "<p>Invalid token</p>";
            } else {
                User user = user(request.param("user"));
                if (user == null || !user.password.equals(request.param("password"))) {
                    html = loginForm(request, site, "<p class=\"error\">Wrong id or password</p>");
                } else {
                    String session = UUID.randomUUID().toString().replace("-", "");
                    sessions.put(session, site + "/" + user.id);
                    request.exchange.getResponseHeaders().add("Set-Cookie", site + "_session=" + session + "; Path=/; HttpOnly");
                    html = "<p>Welcome, " + esc(user.name) + "</p>";
                }
            }
        } else if (page.equals("my")) {
            String session = sessions.get(String.valueOf(request.cookie(site + "_session")));
            User user = session != null && session.startsWith(site + "/") ? user(session.substring(site.length() + 1)) : null;
            html = user != null ? "<p class=\"member\">Logged in as <b>" + esc(user.name) + "</b></p>"
                    : "<p>Please log in</p><a href=\"" + request.base + "site/" + site + "/login\">Log in</a>";
        } else if (page.equals("terms")) {
            html = "<h1>Terms</h1><p>" + esc(data.pages.get(site).terms) + "</p>";
        }
        if (html == null) {
            status = 404;
            html = "<p>Not found</p>";
        }
        String charset = siteInfo(site).get("charset").getAsString();
        String document = "<!DOCTYPE html><html><head><meta charset=\"" + charset + "\"><title>"
                + esc(siteInfo(site).get("name").getAsString()) + "</title></head><body>" + html + "</body></html>";
        request.send(status, "text/html; charset=" + charset, document.getBytes(charset));
    }

    /** A board page, or search results within a board: filtered, newest first, one page with page links. */
    private String listPage(Request request, String site, boolean search) {
        String board = request.path.length > 3 ? request.path[3] : request.param("board");
        String rule = boardRule(site, board);
        if (rule == null) {
            return null;
        }
        String keyword = request.param("keyword");
        String category = request.param("category");
        boolean best = "1".equals(request.param("best"));
        List<Post> posts = data.posts.stream()
                .filter(p -> p.site.equals(site) && p.board.equals(board))
                .filter(p -> keyword == null || (p.title + " " + Jsoup.parse(p.body).text()).toLowerCase().contains(keyword.toLowerCase()))
                .filter(p -> category == null || category.isEmpty() || category.equals("all") || category.equals(p.category))
                .filter(p -> !best || p.ups >= BEST_UPS)
                .sorted(Comparator.comparingInt((Post p) -> Integer.parseInt(p.id)).reversed())
                .collect(Collectors.toList());
        int pages = Math.max(1, (posts.size() + LIST_PAGE_SIZE - 1) / LIST_PAGE_SIZE);
        int page = Math.min(Math.max(parseInt(request.param("page"), 1), 1), pages);

        StringBuilder html = new StringBuilder(search ? "<h2>Search: " + esc(keyword == null ? "" : keyword) + "</h2>" : "<h2>" + esc(board) + "</h2>");
        boolean gallery = rule.equals("gallery");
        html.append(gallery ? "<ul class=\"gallery\">" : "<table class=\"board\">");
        for (Post post : posts.subList((page - 1) * LIST_PAGE_SIZE, Math.min(page * LIST_PAGE_SIZE, posts.size()))) {
            String link = "<a class=\"subject\" href=\"" + request.base + "site/" + site + "/post/" + post.id + "\">" + esc(post.title) + "</a>";
            String info = writer(request, post.user) + "<span class=\"time\">" + esc(post.time) + "</span> <span class=\"cmt\">["
                    + comments(site, post.id).size() + "]</span> <span class=\"views\">" + post.views + "</span> <span class=\"ups\">" + post.ups + "</span>";
            if (gallery) {
                html.append("<li class=\"cell\" data-id=\"").append(post.id).append("\" data-userid=\"").append(post.user).append("\"><img class=\"thumb\" src=\"")
                        .append(request.base).append("img/thumb/").append(site).append(post.id).append(".png\">").append(link).append(info).append("</li>");
            } else {
                html.append("<tr class=\"post\" data-id=\"").append(post.id).append("\" data-userid=\"").append(post.user).append("\"><td>")
                        .append(link).append("</td><td>").append(info).append("</td></tr>");
            }
        }
        html.append(gallery ? "</ul>" : "</table>").append("<div class=\"pagination\">");
        for (int n = 1; n <= pages; n++) {
            html.append(n == page ? "<b>" + n + "</b> " : "<a href=\"" + pageUrl(request, n) + "\">" + n + "</a> ");
        }
        if (page < pages) {
            html.append("<a class=\"next\" href=\"").append(pageUrl(request, page + 1)).append("\">Next</a>");
        }
        return html.append("</div>").toString();
    }

    private String postPage(Request request, Post post) {
        return "<article class=\"post\" data-id=\"" + post.id + "\" data-board=\"" + post.board + "\"><h1 class=\"title\">" + esc(post.title) + "</h1>"
                + writer(request, post.user) + "<span class=\"time\">" + esc(post.time) + "</span> <span class=\"views\">" + post.views + "</span>"
                + "<p class=\"prefix\">[" + esc(post.category) + "]</p><div class=\"content\">" + post.body.replace("{base}", request.base) + "</div></article>"
                + "<div id=\"comments\">" + commentBlock(request, post.site, post.id, 1) + "</div>";
    }

    /** One page of a post's comments, then a link (GET) or form (POST) for the next page when there is one. */
    private String commentBlock(Request request, String site, String postId, int page) {
        List<Comment> comments = comments(site, postId);
        StringBuilder html = new StringBuilder("<ul class=\"comments\">");
        for (int n = (page - 1) * COMMENT_PAGE_SIZE; n >= 0 && n < Math.min(page * COMMENT_PAGE_SIZE, comments.size()); n++) {
            Comment comment = comments.get(n);
            int depth = 0;
            for (String parent = comment.parent; !parent.equals("0") && depth < comments.size(); depth++) {
                String id = parent;
                parent = comments.stream().filter(o -> o.id.equals(id)).map(o -> o.parent).findFirst().orElse("0");
            }
            html.append("<li class=\"comment\" data-id=\"").append(comment.id).append("\" data-parent=\"").append(comment.parent)
                    .append("\" data-depth=\"").append(depth).append("\" data-userid=\"").append(comment.user).append("\"><span class=\"seq\">")
                    .append(n + 1).append("</span>").append(writer(request, comment.user)).append("<span class=\"time\">").append(esc(comment.time))
                    .append("</span><div class=\"text\">").append(comment.body.replace("{base}", request.base)).append("</div></li>");
        }
        html.append("</ul>");
        if (page * COMMENT_PAGE_SIZE < comments.size()) {
            String url = request.base + "site/" + site + "/comments";
            if (data.pages.get(site).moreComments.equals("post")) {
                html.append("<form class=\"more-comments\" method=\"post\" action=\"").append(url).append("\"><input type=\"hidden\" name=\"post\" value=\"")
                        .append(postId).append("\"><input type=\"hidden\" name=\"page\" value=\"").append(page + 1).append("\"><button>More</button></form>");
            } else {
                html.append("<a class=\"more-comments\" href=\"").append(url).append("?post=").append(postId).append("&amp;page=").append(page + 1).append("\">More</a>");
            }
        }
        return html.toString();
    }

    private String loginForm(Request request, String site, String message) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return message + "<form id=\"login\" method=\"post\" action=\"" + request.base + "site/" + site + "/login\">"
                + "<input type=\"hidden\" name=\"token\" value=\"" + token + "\"><input name=\"user\"><input type=\"password\" name=\"password\">"
                + "<button>Log in</button></form>";
    }

    private String writer(Request request, String userId) {
        User user = user(userId);
        return "<span class=\"writer\" data-userid=\"" + userId + "\"><img class=\"avatar\" src=\"" + request.base + "img/avatar/" + userId + ".png\">"
                + "<span class=\"name\">" + esc(user == null ? userId : user.name) + "</span></span> ";
    }

    private List<Comment> comments(String site, String postId) {
        return data.comments.stream().filter(c -> c.site.equals(site) && c.post.equals(postId))
                .sorted(Comparator.comparingInt(c -> Integer.parseInt(c.id))).collect(Collectors.toList());
    }

    private User user(String id) {
        return data.users.stream().filter(u -> u.id.equals(id)).findFirst().orElse(null);
    }

    private JsonObject siteInfo(String site) {
        for (JsonElement info : data.sites) {
            if (info.getAsJsonObject().get("id").getAsString().equals(site)) {
                return info.getAsJsonObject();
            }
        }
        return null;
    }

    /** The rule ("default" or "gallery") of a board in the site's groups, null for an unknown board. */
    private String boardRule(String site, String board) {
        for (JsonElement group : data.groups.getAsJsonArray(site)) {
            for (JsonElement item : group.getAsJsonObject().getAsJsonArray("boards")) {
                if (item.getAsJsonObject().get("id").getAsString().equals(board)) {
                    return item.getAsJsonObject().get("rule").getAsString();
                }
            }
        }
        return null;
    }

    /** The request's own URL with page=n in place of its page parameter. */
    private static String pageUrl(Request request, int n) {
        StringBuilder url = new StringBuilder(request.base).append(String.join("/", request.path)).append('?');
        request.query.forEach((key, value) -> {
            if (!key.equals("page")) {
                url.append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8)).append("&amp;");
            }
        });
        return url.append("page=").append(n).toString();
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // endregion

    /** A PNG drawn on request, its colour taken from the name: avatar 24x24, thumb 96x96, photo 320x200. */
    private static void image(Request request, String kind, String file) throws IOException {
        int width = kind.equals("avatar") ? 24 : kind.equals("thumb") ? 96 : kind.equals("photo") ? 320 : 0;
        if (width == 0) {
            request.send(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int height = kind.equals("photo") ? 200 : width;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        Color color = new Color(file.hashCode() & 0xffffff);
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(color.brighter());
        graphics.fillOval(width / 4, height / 4, width / 2, height / 2);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        request.send(200, "image/png", png.toByteArray());
    }

    /** One exchange: its path, query and form parameters, cookies, and the base URL it came in on. */
    private static class Request {
        final HttpExchange exchange;
        final String method;
        final String[] path;
        final String base;
        final Map<String, String> query;
        final Map<String, String> params;

        Request(HttpExchange exchange, String fallbackBase) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath().replaceFirst("^/", "").split("/");
            String host = exchange.getRequestHeaders().getFirst("Host");
            base = host == null ? fallbackBase : "http://" + host + "/";
            query = decode(exchange.getRequestURI().getRawQuery());
            params = new LinkedHashMap<>(query);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
            if (encoding != null && encoding.contains("gzip")) {
                try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                    body = in.readAllBytes();
                }
            }
            params.putAll(decode(new String(body, StandardCharsets.UTF_8)));
        }

        String param(String name) {
            return params.get(name);
        }

        String cookie(String name) {
            String header = exchange.getRequestHeaders().getFirst("Cookie");
            for (String pair : header == null ? new String[0] : header.split(";\\s*")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
            return null;
        }

        /** Data JSON goes out with {base} and {host} set to the address of this request, {base:site} and {host:site} to the site's. */
        void json(JsonElement json) throws IOException {
            Matcher matcher = Pattern.compile("\\{(base|host)(?::(\\w+))?}").matcher(GSON.toJson(json));
            StringBuffer text = new StringBuffer();
            while (matcher.find()) {
                String url = matcher.group(2) == null ? base : siteBase(matcher.group(2));
                matcher.appendReplacement(text, Matcher.quoteReplacement(matcher.group(1).equals("base") ? url : url.replaceAll("^http://|(:\\d+)?/$", "")));
            }
            send(200, "application/json; charset=UTF-8", matcher.appendTail(text).toString().getBytes(StandardCharsets.UTF_8));
        }

        /** www.{site}-{host} when the request came in on a host name, else (an address) the request's own base. */
        String siteBase(String site) {
            return base.matches("http://[^/:]+\\.[a-z]+(:\\d+)?/") ? base.replace("http://", "http://www." + site + "-") : base;
        }

        void send(int status, String type, byte[] body) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }

        private static Map<String, String> decode(String text) {
            Map<String, String> map = new LinkedHashMap<>();
            if (text != null && !text.isEmpty()) {
                for (String pair : text.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            return map;
        }
    }

    // region data file

    private static class Data {
        long build;
        long version;
        int minVersion;
        JsonArray sites;
        JsonObject groups;
        JsonObject rules;
        Map<String, SitePages> pages;
        List<User> users;
        List<Post> posts;
        List<Comment> comments;
    }

    private static class SitePages {
        String terms;
        /** How a post page asks for its next comment page: "get" (a link) or "post" (a form). */
        String moreComments;
    }

    private static class User {
        String id;
        String name;
        String password;
    }

    private static class Post {
        String site;
        String board;
        String id;
        String user;
        String category;
        String title;
        String time;
        int views;
        int ups;
        String body;
    }

    private static class Comment {
        String site;
        String post;
        String id;
        String parent;
        String user;
        String time;
        String body;
    }

    // endregion
}
