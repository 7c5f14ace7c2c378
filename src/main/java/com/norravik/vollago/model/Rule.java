/*
 * Holds the per-site parsing and navigation rules as a tree of plain holder classes: a top-level
 * Rule with nested sections for search, templates, list, gallery, alternative lists, detail pages,
 * login and logged-in detection. No constructor or setter here assigns the section fields, so
 * their values come in from outside, and the accessors mostly read them. A few accessors create
 * empty defaults or compute a result. Search builds a request URL from a Board and pulls a
 * category map out of its params. Login, with its Token and Props, describes a login request, and
 * Logged decides from a response body whether a session is logged in.
 */
package com.norravik.vollago.model;

import com.scglab.common.listadapter.RendererAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class Rule {

    /**
     * Search section, which getSearch() withholds when its logged flag is set.
     */
    private Search search;

    /**
     * Template definitions, handed back as this very array by getTemplate() and possibly null.
     */
    private Template[] template;

    private List list;

    private Gallery gallery;

    /**
     * Unlike list, gallery and detail, this section gets no default, so getAltLists() can return
     * null.
     */
    private AltLists altLists;

    private Detail detail;

    private Login login;

    private Logged logged;

    /**
     * Creates an empty section on first call so callers never get null; a fresh List has mobile
     * false, so a missing section reads as non-mobile. getGallery() and getDetail() follow the
     * same pattern.
     */
    public List getList(){
        if(list == null){
            list = new List();
        }
        return list;
    }

    public Gallery getGallery(){
        if(gallery == null){
            gallery = new Gallery();
        }
        return gallery;
    }

    public Detail getDetail(){
        if(detail == null){
            detail = new Detail();
        }
        return detail;
    }

    /**
     * Returns null both when there is no search section and when the section has logged set to
     * true, so such a search is withheld entirely.
     */
    public Search getSearch(){
        return search != null && search.logged ? null : search;
    }

    public AltLists getAltLists() {
        return altLists;
    }

    /**
     * True only if a section exists and its enabled flag is true; because Login.enabled starts
     * true, a present section counts as enabled unless it sets the flag to false.
     */
    public boolean hasLogin(){
        return login != null && login.enabled;
    }

    /**
     * Unlike hasLogin(), this returns the section even when it is disabled, and null when it is
     * absent.
     */
    public Login getLogin() {
        return login;
    }

    public Logged getLogged() {
        return logged;
    }

    public Template[] getTemplate() {
        return template;
    }

    @Override
    public String toString() {
        return "Rule{" +
                "search=" + search +
                ", template=" + Arrays.toString(template) +
                ", list=" + list +
                ", gallery=" + gallery +
                ", altLists=" + altLists +
                ", detail=" + detail +
                ", login=" + login +
                ", logged=" + logged +
                '}';
    }

    public static class AltLists {

        private java.util.List<Item> lists;

        public java.util.List<Item> getLists() {
            return lists;
        }

        @Override
        public String toString() {
            return "AltLists{" +
                    "lists=" + lists +
                    '}';
        }

        /**
         * Entry of the alternative lists, Serializable and marked as a renderer-adapter item.
         * Identity is the title alone: equals and hashCode ignore url, params and showAll, so two
         * entries with the same title collapse into one in a set or map.
         */
        @RendererAdapter.Item
        public static class Item implements Serializable {

            private String title;

            private boolean showAll;

            private String url;

            private Map<String, String> params;

            /**
             * Leaves showAll false and every other field null until they are filled from outside.
             */
            public Item(){
                showAll = false;
            }

            /**
             * Marks the entry as a show-all entry that carries only a title, with no url or
             * params.
             */
            public Item(String title){
                showAll = true;

                this.title = title;
            }

            public boolean isShowAll() {
                return showAll;
            }

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }

            public Map<String, String> getParams() {
                return params;
            }

            @Override
            public String toString() {
                return "List{" +
                        "title='" + title + '\'' +
                        ", showAll='" + showAll + '\'' +
                        ", url='" + url + '\'' +
                        ", params=" + params +
                        '}';
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                Item item = (Item) o;

                // Calls equals on this item's own title, so that title must be non-null here; the
                // other item's title may be null.
                return title.equals(item.title);
            }

            @Override
            public int hashCode() {
                return title.hashCode();
            }
        }

    }

    public static class Detail {

        boolean mobile;

        public boolean isMobile() {
            return mobile;
        }

        @Override
        public String toString() {
            return "Detail{" +
                    "mobile=" + mobile +
                    '}';
        }
    }

    public static class Gallery {

        boolean mobile;

        public boolean isMobile() {
            return mobile;
        }

        @Override
        public String toString() {
            return "List{" +
                    "mobile=" + mobile +
                    '}';
        }
    }

    /**
     * Because this nested class is named List, it shadows java.util.List inside Rule, which is why
     * the collection fields spell out java.util.List in full.
     */
    public static class List {

        boolean mobile;

        public boolean isMobile() {
            return mobile;
        }

        @Override
        public String toString() {
            return "List{" +
                    "mobile=" + mobile +
                    '}';
        }
    }

    public static class Template {

        private String group;

        private String type;

        private String sample;

        private java.util.List<String> ids;

        private java.util.List<String> id_patterns;

        public String getGroup() {
            return group;
        }

        public String getType() {
            // Stores "default" into the field the first time type is absent, so later calls, and
            // the field itself, hold that value from then on.
            if(type == null){
                type = "default";
            }
            return type;
        }

        public String getSample() {
            return sample;
        }

        public java.util.List<String> getIds() {
            return ids;
        }

        public java.util.List<String> getIdPatterns() {
            return id_patterns;
        }
    }

    public static class Search {

        private boolean mobile;

        /**
         * Declared as Object because a non-String value can arrive; getUrl(Board) uses it only
         * when it is a String.
         */
        private Object url;

        private Map<String, Object> params;

        private boolean logged;

        public boolean isMobile() {
            return mobile;
        }

        /**
         * Uses the url only when it is a String. If it is empty, absent or of another type,
         * board.getList() is used instead. A url containing {board_id} has every occurrence
         * replaced by board.getId(): for example, "/b/{board_id}/list" with id "7" gives
         * "/b/7/list". Any other string comes back unchanged.
         */
        public String getUrl(Board board) {

            if(url != null && url instanceof String){
                String _url = (String) url;

                if (_url.isEmpty()) {
                    return board.getList();

                } else if (_url.contains("{board_id}")) {
                    return _url.replace("{board_id}", board.getId());

                } else {
                    return _url;
                }
            }else{
                return board.getList();
            }
        }

        public Map<String, Object> getParams() {
            return params;
        }

        /**
         * Takes the first param whose value is an ArrayList, in the map's iteration order, and
         * turns its inner lists into first-element to second-element pairs. For example,
         * [["a","All"],["b","Books"]] becomes {a=All, b=Books}. Later array params are ignored,
         * and null is returned when no param is an ArrayList. params must be non-null, each inner
         * list needs at least two elements, and a repeated key keeps the last pair's value.
         */
        public Map<String, String> getCategory(){

            for (String param : params.keySet()) {
                if (params.get(param) instanceof ArrayList) {
                    ArrayList<ArrayList<String>> option = (ArrayList<ArrayList<String>>) params.get(param);

                    HashMap<String, String> hash = new HashMap<>();
                    for (ArrayList<String> val : option) {
                        hash.put(val.get(0), val.get(1));
                    }
                    return hash;
                }
            }

            return null;
        }

        @Override
        public String toString() {
            return "Search{" +
                    "url='" + url + '\'' +
                    ", params=" + params +
                    '}';
        }
    }

    public static class Login {

        /**
         * Starts true, so a Login that never sets this flag is treated as enabled by
         * Rule.hasLogin().
         */
        private boolean enabled = true;

        private boolean mobile;

        private String method;

        private String payload;

        private String url;

        private Token token;

        private Map<String, String> params;

        private Map<String, String> headers;

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isMobile() {
            return mobile;
        }

        public String getPayload() {
            return payload;
        }

        public String getMethod() {
            return method;
        }

        public String getUrl() {
            return url;
        }

        public Token getToken() {
            return token;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        public String toString() {
            return "Login{" +
                    "enabled=" + enabled +
                    ", method='" + method + '\'' +
                    ", payload='" + payload + '\'' +
                    ", url='" + url + '\'' +
                    ", token=" + (token == null ? "null" : token.toString()) +
                    ", params=" + params +
                    ", headers=" + headers +
                    '}';
        }

        /**
         * Token source for the login: a url, a regex and Props, all returned as stored.
         */
        public static class Token{

            private String url;

            private String regex;

            private Props props;

            public String getUrl() {
                return url;
            }

            public String getRegex() {
                return regex;
            }

            public Props getProps() {
                return props;
            }

            @Override
            public String toString() {
                return "Token{" +
                        "url='" + url + '\'' +
                        ", regex='" + regex + '\'' +
                        ", props=" + (props == null ? "null " : props.toString()) +
                        '}';
            }
        }

        public static class Props{

            /**
             * Two-dimensional string table returned as this very array; toString() shows only the
             * inner array references, not their contents.
             */
            private String[][] token;

            public String[][] getToken() {
                return token;
            }

            @Override
            public String toString() {
                return "Props{" +
                        "token=" + Arrays.toString(token) +
                        '}';
            }
        }
    }

    public static class Logged{

        private String text;

        private String url;

        private String text_not;

        public String getUrl() {
            return url;
        }

        /**
         * A null or empty body is never logged in. If text is set, it decides alone: the body must
         * contain it. Otherwise, if text_not is set, the body must not contain it. With neither
         * set, the result is false. For example, text="Logout" with a body containing "Logout"
         * gives true, whatever text_not holds.
         */
        public boolean check(String body){
            if(body == null || body.length() == 0){
                return false;
            }

            if(text != null){
                return body.contains(text);

            }else if(text_not != null){
                return !body.contains(text_not);

            }else{
                return false;
            }
        }

        @Override
        public String toString() {
            return "Logged{" +
                    "url='" + url + '\'' +
                    ", text='" + text + '\'' +
                    ", text_not='" + text_not + '\'' +
                    '}';
        }
    }
}
