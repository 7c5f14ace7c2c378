/*
 * Declares the data-access contracts for the local SQLite store, one nested interface per table:
 * search history, bookmarks, site cookies, board settings, read posts, board sets, blocked words,
 * user boards and saved posts. LocalDB hands out an implementation of each through its abstract
 * getters, and stores such as ReadPostStore call them. ReadPostDAO_Impl shows how one contract is
 * carried out with SQL.
 */
package com.norravik.vollago.store;

import com.norravik.vollago.model.Block;
import com.norravik.vollago.model.BoardSet;
import com.norravik.vollago.model.BoardSetting;
import com.norravik.vollago.model.Bookmark;
import com.norravik.vollago.model.ReadPost;
import com.norravik.vollago.model.SavePost;
import com.norravik.vollago.model.SearchHistory;
import com.norravik.vollago.model.SiteCookie;
import com.norravik.vollago.model.UserBoard;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
interface LocalDAO {
    /**
     * History entries are read per site and board pair, and delete takes any number of entries, so
     * one call can remove several.
     */
    interface SearchHistoryDAO {
        List<SearchHistory> getAll(String siteId, String boardId);

        void add(SearchHistory history);

        void delete(SearchHistory... histories);

        void update(SearchHistory history);
    }

    interface BookmarkDAO {

        List<Bookmark> getAll();

        Bookmark get(String url);

        void add(Bookmark bookmark);

        void delete(Bookmark item);

        void truncate();

    }

    /**
     * Every query and the delete are keyed by topPrivateDomain, which LocalDB's migration indexes
     * in site_cookie; add and update work on whole lists.
     */
    interface SiteCookieDAO {

        List<SiteCookie> getAll(String topPrivateDomain);

        SiteCookie get(String topPrivateDomain, String name);

        void add(List<SiteCookie> cookies);

        void update(List<SiteCookie> cookies);

        void delete(String topPrivateDomain);

    }

    interface BoardSettingDAO {

        List<BoardSetting> getAll(String siteId);

        BoardSetting get(String siteId, String boardId);

        void add(BoardSetting setting);

        void update(BoardSetting setting);

        void delete(String siteId, String boardId);
    }

    /**
     * In ReadPostDAO_Impl, delete(String) matches url with LIKE, and the no-argument getAll skips
     * rows whose date is 0 and stops at 2000 rows, while the per-site one stops at 1000.
     */
    interface ReadPostDAO {
        List<ReadPost> getAll();

        List<ReadPost> getAll(String siteId);

        void add(ReadPost readPost);

        void delete(String url);

        void delete(ReadPost... posts);
    }

    interface BoardSetDAO {
        List<BoardSet> getAll();

        List<BoardSet> getAll(String selector, int userCustom);

        List<BoardSet> getAll(String siteId, String boardId);

        List<BoardSet> getAllUserCustom();

        void add(List<BoardSet> sets);

        void delete(String siteId);

        void deleteUserCustom(String siteId, String boardId);
    }

    interface BlockDAO {
        List<String> getAll(String siteId, int type);

        List<String> getSiteAll(String siteId, int type);

        List<String> getBoardAll(String siteId, String boardId, int type);

        void add(Block block);

        void deleteSiteAll(String siteId, int type);

        void deleteBoardAll(String siteId, String boardId, int type);

        void deleteSite(String siteId, String word, int type);

        void deleteBoard(String siteId, String boardId, String word, int type);

    }

    interface UserBoardDAO {

        void add(UserBoard userBoard);

        List<UserBoard> getAll(String siteId);

        void delete(String siteId, String boardId);
    }

    /**
     * LocalDB gives save_post a unique index on url, so get(url) can match at most one row.
     */
    interface SavePostDAO {

        void add(List<SavePost> savePost);

        void delete(List<SavePost> savePost);

        List<SavePost> getAll(String siteId, String boardId);

        List<SavePost> getAllReverse(String siteId, String boardId);

        List<String> getAllUrl(String siteId, String boardId);

        List<SavePost.Category> getCategory();

        SavePost get(String url);

        List<SavePost> getAll();
    }
}
