/*
 * Holds a post page parsed from JSON by Gson: the post body, its comments, a sort key and a
 * description of the comments request, plus helpers that turn them into display text. Body joins
 * its prefix and body HTML once, then derives and caches from that join an image URL list and a
 * display HTML body whose img tags are rewritten; it also caches a short time and views line.
 * Comment builds and caches a Spannable with clickable links. Reading a comment's parent id
 * rewrites a parent of "0" to the comment's own id, which the sorting and threading code relies
 * on. getComments can reorder the stored list by parent id or into a threaded order before
 * returning it.
 */
package com.norravik.vollago.model;

import android.content.Context;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norravik.vollago.util.ThemeUtils;
import com.norravik.vollago.store.UserSetting;
import com.scglab.common.listadapter.RendererAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostDetail {

    @SerializedName("detail")
    private Body body;

    @SerializedName("sort")
    private String commentsSort;

    @SerializedName("comments_ajax")
    private CommentsRule commentsRule;

    /**
     * Filled from the JSON key of the same name, as it carries no annotation; getComments may
     * replace it with a reordered copy.
     */
    private List<Comment> comments;

    public Body getBody() {
        return body;
    }

    public String getCommentsSort() {
        return commentsSort;
    }

    public boolean hasComments() {
        return comments != null && !comments.isEmpty();
    }

    /**
     * Matches sort case-insensitively: "parentID" sorts the stored list in place by numeric parent
     * id, "parentID+commentID" replaces the field with the threaded order from
     * parentIDWithCommentId, and null or any other value returns the list as it is. Either
     * reordering persists for later calls.
     */
    public List<Comment> getComments(String sort) {
        if (sort != null) {
            if (sort.equalsIgnoreCase("parentID"))
                Collections.sort(comments, new ParentIDComparator());
            else if (sort.equalsIgnoreCase("parentID+commentID")) {
                comments = parentIDWithCommentId(comments);
            }
        }
        return comments;
    }

    public CommentsRule getCommentsRule() {
        return commentsRule;
    }


    @Override
    public String toString() {
        return "PostDetail{" +
                "body=" + body +
                ", commentsSort='" + commentsSort + '\'' +
                ", commentsRule=" + commentsRule +
                ", comments=" + comments +
                '}';
    }

    @RendererAdapter.Item
    public static class Body {

        private String title;

        private String userid;

        private String name;

        private String avatar;

        private int views;

        private String time;

        private String boardid;

        private String body_prefix;

        private String body;

        /**
         * These transient fields are not part of the JSON mapping; they hold caller-set flags and
         * values cached by the getters below.
         */
        @Expose
        private transient String baseUrl;

        /**
         * Cached join of body_prefix and body; imgList and processedBody are both derived from it.
         */
        @Expose
        private transient String mergedBody;

        @Expose
        private transient String processedBody;

        @Expose
        private transient List<String> imgList;

        /**
         * Cached info line; it stays null when there is no time and no views, so getInfo rebuilds
         * it on each call.
         */
        @Expose
        private transient CharSequence info;

        @Expose
        private transient boolean isOffline;

        @Expose
        private transient boolean destroy = false;

        /**
         * Matches a whole img tag and captures its src value in group 1, lazily up to the next
         * delimiter character from the class.
         */
        private static final Pattern IMG_PATTERN = Pattern.compile("<img[^>]*src=[\\\"|\\'](.*?)[\\\"|\\'][^>]*\\/*>");

        public String getUserId() {
            return userid;
        }

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getViews() {
            return views;
        }

        public String getTime() {
            return time;
        }

        public String getBoardId() {
            return boardid;
        }

        public String getBodyPrefix() {
            return body_prefix;
        }

        public boolean isOffline() {
            return isOffline;
        }

        public void setOffline(boolean offline) {
            isOffline = offline;
        }

        /**
         * Skips null or empty parts and caches the result; with neither part present it caches the
         * empty string, so the tag scans below find nothing.
         */
        private String getMergedBody() {
            if (mergedBody != null)
                return mergedBody;

            StringBuilder sb = new StringBuilder();
            if (body_prefix != null && body_prefix.length() > 0)
                sb.append(body_prefix);

            if (body != null && body.length() > 0)
                sb.append(body);


            mergedBody = sb.toString();

            return mergedBody;
        }


        /**
         * Lists each img src in document order, built on first call and cached.
         */
        public List<String> getImgList() {
            if (imgList == null) {
                imgList = new ArrayList<>();
                String s = getMergedBody();

                Matcher m = IMG_PATTERN.matcher(s);

                // Html.fromHtml decodes entities, so a src of "a&amp;amp;b" becomes "a&amp;b"
                // after one pass and "a&b" after the second.
                while (m.find()) {
                    // src is unescaped twice
                    imgList.add(Html.fromHtml(Html.fromHtml(m.group(1)).toString()).toString());

                    // Replacing the matched tag with a marker and rematching from the start makes
                    // the next find land on the following tag; two tags give two passes and a
                    // third find that fails.
                    s = m.replaceFirst("CHANGED");
                    m = IMG_PATTERN.matcher(s);

                }

            }
            return imgList;
        }

        /**
         * Builds the display HTML once and caches it, so the first call's context and
         * ignoreDataSaver decide the result for every later call. With data saving on and not
         * ignored, each img becomes a placeholder div carrying its src and a running index;
         * otherwise every img is rewritten to a wzimage tag whose click passes its src to
         * window.observe.onImage.
         */
        public String getBody(Context context, boolean ignoreDataSaver) {
            if (processedBody != null)
                return processedBody;

            // Starts from the merged prefix and body; with no img tags the merged text is returned
            // unchanged.
            processedBody = getMergedBody();

            Matcher m = IMG_PATTERN.matcher(processedBody);
            int i = 0;
            while (m.find()) {
                // The setting is read again on each pass; every placeholder swap rematches from
                // the start, so tags get indexes 0, 1, 2 in document order.
                if (UserSetting.isDataSave(context) && !ignoreDataSaver) {
                    String src = quoteAttribute(m.group(1));
                    // quoteReplacement keeps a $ or backslash in the src from being read as a
                    // group reference by replaceFirst.
                    processedBody = m.replaceFirst(Matcher.quoteReplacement(String.format("<div data-src=\"%s\" data-index=\"%d\" class=\"wzplaceholder\"></div>", src, i)));

                    m = IMG_PATTERN.matcher(processedBody);
                    i++;
                } else {
                    // Rewrites the current tag and all later ones in a single appendReplacement
                    // pass, then breaks, since the matcher has no more matches.
                    StringBuffer out = new StringBuffer();
                    do {
                        String src = quoteAttribute(m.group(1));
                        m.appendReplacement(out, Matcher.quoteReplacement(String.format("<img onclick=\"window.observe.onImage(this.getAttribute('src'))\" class=\"wzimage\" src=\"%s\"/>", src)));
                    } while (m.find());
                    m.appendTail(out);
                    processedBody = out.toString();
                    break;
                }
            }

            return processedBody;
        }

        /**
         * Escapes double quotes so the value cannot end a double-quoted attribute early; e.g. a"b
         * becomes a&quot;b, and null becomes the empty string.
         */
        private static String quoteAttribute(String value) {
            return value == null ? "" : value.replace("\"", "&quot;");
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        /**
         * Returns this so the call can be chained after parsing.
         */
        public Body setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }


        /**
         * Joins time and views with a middle dot, e.g. time T with 120 views gives "T · 120"; a
         * zero view count and a null or empty time are left out.
         */
        public CharSequence getInfo() {
            if (info != null)
                return info;

            SpannableStringBuilder sb = new SpannableStringBuilder();

            if (this.time != null && this.time.length() > 0) {
                if (sb.length() != 0) {
                    sb.append(" \u00B7 ");
                }
                sb.append(this.time);
            }

            if (this.views != 0) {
                if (sb.length() != 0) {
                    sb.append(" \u00B7 ");
                }
                sb.append(String.valueOf(this.views));
            }

            if (sb.length() != 0) {
                info = sb.subSequence(0, sb.length());
            }

            return info;
        }

        public boolean isDestroy() {
            return destroy;
        }

        public void setDestroy(boolean destroy) {
            this.destroy = destroy;
        }

        @Override
        public String toString() {
            return "Detail{" +
                    "title='" + title + '\'' +
                    ", name='" + name + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", views=" + views +
                    ", time='" + time + '\'' +
                    ", boardid='" + boardid + '\'' +
                    ", body_prefix='" + body_prefix + '\'' +
                    ", body='" + body + '\'' +
                    ", baseUrl='" + baseUrl + '\'' +
                    '}';
        }
    }

    /**
     * Ids are numeric strings; parent_id may be rewritten in place by getParentId.
     */
    public static class Comment {

        private String id;

        private String name;

        private String userid;

        private String avatar;

        private String body;

        private String body_prefix;

        private String time;

        private String parent_id;

        private float depth;

        private int seq;

        /**
         * Cache for getBody; once set, later calls return it whatever context or image getter they
         * pass.
         */
        @Expose
        private CharSequence source;

        @Expose
        private boolean isBlock;

        public String getName() {
            return name;
        }

        public String getUserId() {
            return userid;
        }

        public String getAvatar() {
            return avatar;
        }

        public boolean isBlock() {
            return isBlock;
        }

        public void setBlock(boolean block) {
            isBlock = block;
        }


        /**
         * Returns a fresh builder on each call, prefix first, with null parts skipped.
         */
        public StringBuilder getBodyWithPrefix() {
            StringBuilder sb = new StringBuilder();
            if (body_prefix != null)
                sb.append(body_prefix);
            if (body != null)
                sb.append(body);
            return sb;
        }

        private static final Pattern INNER_LINK_PATTERN = Pattern.compile("(https?)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");

        /**
         * Renders the prefix and body HTML through Html.fromHtml with the given image getter, adds
         * link spans, trims surrounding whitespace and caches the result. An empty prefix and body
         * cache and return "" without the trim.
         */
        public CharSequence getBody(final Context context, Html.ImageGetter imgGetter) {

            if (source != null)
                return source;


            StringBuilder sb = getBodyWithPrefix();
            if (sb.length() == 0) {
                source = "";
                return source;
            } else {

                // Wrapping the parsed HTML in a SpannableString makes it mutable for the link
                // spans; links are searched in the rendered text, so span offsets refer to visible
                // characters.
                source = new SpannableString(Html.fromHtml(sb.toString(), imgGetter, null));


                final Matcher matcher = INNER_LINK_PATTERN.matcher(source);
                // Each match gets three spans over the same range: a click handler, an underline
                // and the theme link color.
                while (matcher.find()) {
                    final String link = matcher.group();
                    ((Spannable) source).setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            // Builds a default Custom Tabs intent per click and opens the captured
                            // link from the clicked view's context.
                            CustomTabsIntent ci = new CustomTabsIntent.Builder().build();
                            ci.launchUrl(view.getContext(), Uri.parse(link));
                        }
                    }, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    ((Spannable) source).setSpan(new UnderlineSpan(), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    ((Spannable) source).setSpan(
                            new ForegroundColorSpan(ThemeUtils.getLinkColor(context)),
                            matcher.start(),
                            matcher.end(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    );

                }


            }

            // trim leading and trailing whitespace
            try {
                int startIndex = 0;

                // Trailing whitespace is cut first; all-whitespace text then becomes empty, the
                // leading scan reads past its end, and the caught exception leaves that empty
                // sequence as the result.
                int endIndex = source.length() - 1;
                while (endIndex >= 0 && Character.isWhitespace(source.charAt(endIndex))) {
                    endIndex--;
                }

                endIndex = endIndex + 1; // exclusive end index
                source = source.subSequence(startIndex, endIndex);

                startIndex = 0;
                while (Character.isWhitespace(source.charAt(startIndex))) {
                    startIndex++;
                }

                source = source.subSequence(startIndex, source.length());
            } catch (Exception e) {

            }

            return source;
        }

        public String getTime() {
            return time;
        }

        public int getSeq() {
            return seq;
        }

        /**
         * Rewrites a parent_id that parses to 0 to the comment's own id and returns it; a null or
         * non-numeric parent_id is returned unchanged. The rewrite persists, so later checks see
         * the comment as its own parent.
         */
        private String getParentId() {
            try {
                if (parent_id != null && Integer.parseInt(parent_id) == 0) {
                    parent_id = id;
                }
            } catch (Exception e) {

            }
            return parent_id;
        }

        /**
         * Returns 0 for a top-level comment (parent "0", or its own id), the parsed depth when it
         * is nonzero, and 1 otherwise. E.g. id "5" with parent "5" or "0" gives 0; parent "3" with
         * depth 0 gives 1. Without both ids the parsed depth is returned.
         */
        public float getDepth() {
            if (parent_id == null || id == null)
                return depth;

            // getParentId normalizes a "0" parent first, so both forms of top-level comment return
            // 0 here.
            if (id.equals(getParentId()))
                return 0;

            if (depth != 0)
                return depth;

            return 1;
        }

        /**
         * Equality and hashCode both use id, name and time together, so two comments match only
         * when all three match.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Comment comment = (Comment) o;

            if (id != null ? !id.equals(comment.id) : comment.id != null) return false;
            if (name != null ? !name.equals(comment.name) : comment.name != null) return false;
            return time != null ? time.equals(comment.time) : comment.time == null;

        }

        @Override
        public int hashCode() {
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (time != null ? time.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Comment{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", seq=" + seq +
                    ", avatar='" + avatar + '\'' +
                    ", body='" + body + '\'' +
                    ", time='" + time + '\'' +
                    ", depth=" + depth +
                    '}';
        }
    }

    /**
     * Orders by numeric parent id after normalization, so top-level comments sort by their own id
     * among replies. A parent id that fails to parse, null included, is logged and the pair is
     * treated as equal.
     */
    private static class ParentIDComparator implements Comparator<Comment> {
        @Override
        public int compare(Comment left, Comment right) {

            long p1;
            long p2;
            try {
                p1 = Long.valueOf(left.getParentId());
                p2 = Long.valueOf(right.getParentId());
            } catch (Exception e) {
                Log.e("ROOEX", e.getLocalizedMessage());
                return 0;
            }
            if (p1 == p2)
                return 0;
            return p1 > p2 ? 1 : -1;
        }
    }

    /**
     * Builds a threaded order: top-level comments keep their order, then each reply, taken in
     * parent-id order, is inserted after its parent and after entries already placed for that
     * parent. Returns a new list; the input list itself is only read, though parent_id values may
     * be normalized.
     */
    private static List<Comment> parentIDWithCommentId(List<Comment> commentList) {

        final List<Comment> commentsOut = new ArrayList<>();

        final List<Comment> replies = new ArrayList<>();

        // A top-level comment has no parent, parent "0", or itself as parent once normalized by an
        // earlier call.
        for (Comment currentComment : commentList) {
            if (currentComment.parent_id == null ||
                    Integer.parseInt(currentComment.parent_id) == 0 ||
                    currentComment.parent_id.equals(currentComment.id))
                commentsOut.add(currentComment);
            else replies.add(currentComment);
        }

        // Collections.sort is stable, so replies to the same parent keep their input order and,
        // being inserted after earlier siblings, stay in that order in the output.
        Collections.sort(replies, new ParentIDComparator());

        for (Comment reply : replies) {

            // index is the parent's position; addIfParent becomes 1 when the parent is found and
            // grows with each later entry sharing the reply's parent.
            int index = -1;
            int addIfParent = 0;
            for (int i = 0; i < commentsOut.size(); i++) {
                reply.getParentId();
                if (commentsOut.get(i).id.equals(reply.parent_id)) {
                    addIfParent++;
                    if (index == -1) {
                        index = i;
                    }
                }
                // From the parent on, each other entry with the same parent_id is counted, so the
                // reply lands after them. E.g. out [A(1), B(2)] with replies r1 and r2 of 1: r1
                // goes to index 1, giving [A, r1, B]; r2 counts A and r1 and goes to 2.
                else if (index != -1 && reply.parent_id.equals(commentsOut.get(i).parent_id))
                    addIfParent++;
            }

            // A reply whose parent is not in the list goes to the end.
            commentsOut.add(index == -1 ? commentsOut.size() : index + addIfParent, reply);
        }

        // normalizes parent_id of top-level comments
        for (Comment comment : commentsOut) {
            // The parent itself is counted once above, even when its parent_id already equals its
            // own id, as on a second call.
            comment.getParentId();
        }

        return commentsOut;
    }


    /**
     * Holds the comments_ajax description as parsed: five strings and two string maps, with
     * getters only; any key absent from the JSON leaves its field null.
     */
    public static class CommentsRule {

        private String method;

        private String response;

        private String sort;

        private String url;

        private String payload;

        private Map<String, String> headers;

        private Map<String, String> params;

        public String getMethod() {
            return method;
        }

        public String getResponse() {
            return response;
        }

        public String getUrl() {
            return url;
        }

        public String getPayload() {
            return payload;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public String getSort() {
            return sort;
        }


        @Override
        public String toString() {
            return "CommentsRule{" +
                    "method='" + method + '\'' +
                    ", response=" + response +
                    ", sort=" + sort +
                    ", url='" + url + '\'' +
                    ", payload='" + payload + '\'' +
                    ", headers=" + headers +
                    ", params=" + params +
                    '}';
        }
    }
}
