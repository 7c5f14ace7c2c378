/*
 * Builds an in-memory list of boards from every visible site and matches queries against it,
 * marking favorites from the user's board sets. fetchBoards first indexes favorites by site, then
 * reads cached groups from LocalCache on a worker thread. The remaining sites' groups are fetched
 * over the network one site at a time, and each success is cached. The callback runs once every
 * remaining site has either responded or failed. searchBoards and isFavorite read the boards and
 * favorite index that fetchBoards fills, so they expect it to have run first.
 */
package com.norravik.vollago.page.search.board;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norravik.vollago.VollagoApplication;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.BoardSet;
import com.norravik.vollago.model.Group;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.net.HtmlFetcher;
import com.norravik.vollago.page.search.board.row.BoardItem;
import com.norravik.vollago.store.BoardSetStore;
import com.norravik.vollago.store.LocalCache;
import com.norravik.vollago.util.Callback;
import com.norravik.vollago.util.TextConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BoardSearchModelImpl implements BoardSearchContract.BoardSearchModel {

    /**
     * Maps site id to the board ids in the user's board sets. fetchBoards builds it, and
     * isFavorite rebuilds it.
     */
    private HashMap<String, List<String>> favoritesBySite;
    /**
     * Boards collected from cached and fetched groups, each tagged with site id, site abbreviation
     * and group name.
     */
    private List<Board> boards = new ArrayList<>();

    @Override
    public void fetchBoards(Context context, Callback<Boolean> callback) {
        BoardSetStore.getInstance().getAllUserCustom(context, boardSets -> {
            favoritesBySite = new HashMap<>();
            indexFavorites(boardSets);
            // Favorites are indexed before any board loads. The chain ends in fetchSiteGroups,
            // which calls back with true.
            loadCachedGroups(context, remains -> fetchSiteGroups(context, remains, callback));
        });
    }

    @Override
    public void isFavorite(Context context, BoardItem boardItem, Callback<Boolean> callback) {
        BoardSetStore.getInstance().getAllUserCustom(context, boardSets -> {
            // Re-reads the board sets so a change made through the board-set dialog shows up.
            // Later searches also use this rebuilt index.
            favoritesBySite.clear();
            indexFavorites(boardSets);
            boolean favorite = false;
            if (favoritesBySite.containsKey(boardItem.getBoard().getSiteId())) {
                favorite = favoritesBySite.get(boardItem.getBoard().getSiteId()).contains(boardItem.getBoard().getId());
            }
            callback.onResult(favorite);
        });
    }

    private void indexFavorites(List<BoardSet> boardSets) {
        if (boardSets != null) {
            for (BoardSet boardSet : boardSets) {
                // The first board set of a site creates its list, and later ones append to it.
                if (favoritesBySite.containsKey(boardSet.getSiteId())) {
                    favoritesBySite.get(boardSet.getSiteId()).add(boardSet.getBoardId());
                } else {
                    List<String> boardIds = new ArrayList<>();
                    boardIds.add(boardSet.getBoardId());
                    favoritesBySite.put(boardSet.getSiteId(), boardIds);
                }
            }
        }
    }

    private void loadCachedGroups(Context context, Callback<List<Site>> callback) {
        new Thread() {
            @Override
            public void run() {
                // visible sites without cached groups still have to be fetched
                List<Site> uncachedSites = new ArrayList<>();
                for (Site site : LocalCache.getVollago(context).getSites()) {
                    // Hidden sites are skipped entirely: they are neither read from the cache nor
                    // fetched.
                    if (!site.isHide()) {
                        Group[] boardGroups = LocalCache.getGroup(context, site);
                        if (boardGroups != null) {
                            addBoards(site, boardGroups);
                        } else {
                            uncachedSites.add(site);
                        }
                    }
                }
                // Delivers the uncached sites on the main looper, so fetchSiteGroups starts its
                // requests from the main thread.
                new Handler(context.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if(callback != null) {
                            callback.onResult(uncachedSites);
                        }
                    }
                }.sendEmptyMessage(0);
            }
        }.start();
    }

    private void fetchSiteGroups(Context context, List<Site> remains, Callback<Boolean> callback) {
        // The recursion ends when no sites remain; when every visible site was cached, that
        // happens on the first call.
        if(remains.isEmpty()) {
            callback.onResult(true);
            return;
        }

        // Taking from the front shrinks the shared list, and each response or failure recurses on
        // what is left, so requests run one after another. Example: with sites A, B and C visible
        // and only A cached, B is requested, then C, and then the callback gets true.
        final Site site = remains.remove(0);

        HtmlFetcher.createApi(context, HtmlFetcher.RuleService.class).getGroup(((VollagoApplication) context.getApplicationContext()).getApiToken(), site.getId())
                .enqueue(new retrofit2.Callback<Group[]>() {
                    @Override
                    public void onResponse(Call<Group[]> call, final Response<Group[]> response) {

                        // An unsuccessful or empty response leaves the site without boards and
                        // uncached, so the next fetchBoards tries it again. As with onFailure, the
                        // chain goes on.
                        if (response.isSuccessful()) {
                            Group[] groups = response.body();
                            if (groups != null) {
                                LocalCache.setGroup(context, site, groups);
                                addBoards(site, groups);
                            }
                        }

                        fetchNext();
                    }

                    @Override
                    public void onFailure(Call<Group[]> call, Throwable t) {
                        fetchNext();
                    }

                    private void fetchNext() {
                        fetchSiteGroups(context, remains, callback);
                    }
                });
    }

    private void addBoards(final Site site, Group[] boardGroups) {
        if (boardGroups != null) {
            for (Group group : boardGroups) {
                for (Board board : group.getBoards()) {
                    // The setters return the board, which lets the tagging chain. The board
                    // objects from the groups are changed in place.
                    BoardSearchModelImpl.this.boards.add(
                            board.setSiteId(site.getId())
                                    .setSiteAbbr(site.getAbbr())
                                    .setGroupName(group.getName())
                    );
                }
            }
        }
    }

    @Override
    public void searchBoards(Context context, String query, Callback<List<BoardItem>> callback) {
        List<BoardItem> searchList = new ArrayList<>();
        // With Chinese in the query, both the query and each name are compared as pinyin.
        // Otherwise names are matched as they are, by case-sensitive substring: "ab" matches "Lab"
        // but not "ABC".
        boolean hasChinese = TextConverter.containsChinese(query);
        if (hasChinese) {
            query = TextConverter.toPinyin(query);
        }
        for (Board board : boards) {
            String name = hasChinese ? TextConverter.toPinyin(board.getName()) : board.getName();
            if (name.contains(query)) {
                boolean favorite = false;
                if (favoritesBySite.containsKey(board.getSiteId())) {
                    favorite = favoritesBySite.get(board.getSiteId()).contains(board.getId());
                }
                searchList.add(new BoardItem(board, favorite));
            }
        }

        // Runs on the caller's thread, and an empty list means no board matched.
        callback.onResult(searchList);
    }
}
