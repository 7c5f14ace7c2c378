/*
 * Loads the site list, a site's boards and a user-custom site's board sets. LocalCache is tried
 * first and the network, through HtmlFetcher's Retrofit RuleService, second. Cached data is
 * answered at once; a group refresh then updates the cache and calls back only when nothing was
 * cached. Board lists are built by matching stored board sets against groups by board id.
 * loadBoards and loadBoardsAndSets do their work on new threads, and loadBoardsAndSets posts its
 * results to the main looper.
 */
package com.norravik.vollago.page.board.list;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norravik.vollago.VollagoApplication;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.BoardSet;
import com.norravik.vollago.model.Group;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.model.Vollago;
import com.norravik.vollago.net.HtmlFetcher;
import com.norravik.vollago.store.BoardSetStore;
import com.norravik.vollago.store.LocalCache;
import com.norravik.vollago.util.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class BoardRepository implements BoardContract.Repository {

    /**
     * Static, so shared by every instance. An id is added when a group fetch starts and is not
     * removed here, so later calls for that site with cached groups skip the network.
     */
    private static List<String> fetchingSiteIds = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void loadSites(Context context, Callback<Site[]> callback) {
        // A cache hit answers without any network call.
        Vollago vollago = LocalCache.getVollago(context);
        if (vollago != null) {
            callback.onResult(vollago.getSites());
            return;
        }

        HtmlFetcher.RuleService service = HtmlFetcher.createApi(context, HtmlFetcher.RuleService.class);
        service.getVollago(((VollagoApplication)context.getApplicationContext()).getApiToken()).enqueue(new retrofit2.Callback<Vollago>() {
            @Override
            public void onResponse(Call<Vollago> call, Response<Vollago> response) {
                // A successful body is cached; non-success responses go to onFailure, which
                // reports null.
                if (response.isSuccessful()) {
                    if (vollago == null) {
                        callback.onResult(response.body().getSites());
                    }
                    LocalCache.setVollago(context, response.body(), false);
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<Vollago> call, Throwable t) {
                if (vollago == null) {
                    callback.onResult(null);
                }
            }
        });
    }

    @Override
    public void loadBoards(Context context, Site site, Callback<Board[]> callback) {
        new Thread() {
            @Override
            public void run() {
                // For Custom site
                if (site.isUserCustom()) {
                    // A user-custom site passes null groups, so matchBoardGroups reports null.
                    matchBoardGroups(context, site, null, callback);
                    return;
                }

                // Cached groups are answered first; the network fetch is skipped if this site id
                // was already fetched.
                Group[] local = LocalCache.getGroup(context, site);
                if (local != null) {
                    matchBoardGroups(context, site, local, callback);
                    if (fetchingSiteIds.contains(site.getId())) {
                        return;
                    }
                }

                fetchingSiteIds.add(site.getId());

                HtmlFetcher.RuleService service = HtmlFetcher.createApi(context, HtmlFetcher.RuleService.class);
                Response<Group[]> remote;
                try {
                    remote = service
                            .getGroup(
                                    ((VollagoApplication)context.getApplicationContext()).getApiToken(),
                                    site.getId()).execute();
                } catch (IOException e) {
                    remote = null;
                }

                // The cache is updated on success, but the callback runs only if no cached answer
                // was given, so it fires once. Example: no cache and an IOException make remote
                // null, and the callback gets null.
                if (remote != null && remote.isSuccessful()) {
                    LocalCache.setGroup(context, site, remote.body());
                    if (local == null) {
                        matchBoardGroups(context, site, remote.body(), callback);
                    }
                } else if (local == null) {
                    callback.onResult(null);
                }
            }
        }.start();
    }

    @Override
    public void loadBoardsAndSets(Context context, String siteId, Callback<Board[]> boardsCallback, Callback<List<BoardSet>> listCallback) {
        new Thread() {
            @Override
            public void run() {
                List<BoardSet> list = BoardSetStore.getInstance().getAll(context, siteId, 1);
                if (list == null || list.size() == 0) {
                    // Results are posted to the main looper, so the view receives them on the UI
                    // thread.
                    new Handler(context.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            boardsCallback.onResult(null);
                            if (listCallback != null) {
                                listCallback.onResult(list);
                            }
                        }
                    }.sendEmptyMessage(0);
                    return;
                }

                Map<String, Group[]> groupMap = new HashMap<>();
                Map<String, String> abbrMap = new HashMap<>();
                // Builds per-site lookups from the cached site list: site id to cached groups and
                // site id to abbreviation.
                for (Site site : LocalCache.getVollago(context).getSites()) {
                    groupMap.put(site.getId(), LocalCache.getGroup(context, site));
                    abbrMap.put(site.getId(), site.getAbbr());
                }

                // Each set resolves to the first board with its id in that site's cached groups.
                // Sets with no match, or whose site has no cached groups, are skipped, so the
                // result can be shorter than the list.
                // Boards are tagged with their site id and abbreviation.
                List<Board> boards = new ArrayList<>(list.size());
                for (BoardSet set : list) {
                    Group[] groups = groupMap.get(set.getSiteId());
                    if (groups == null) {
                        continue;
                    }
                    boolean found = false;
                    for (Group group : groups) {
                        Board[] boardList = group.getBoards();
                        for (Board board : boardList) {
                            if (!board.getId().equals(set.getBoardId())) continue;
                            board.setSiteId(set.getSiteId());
                            board.setSiteAbbr(abbrMap.get(set.getSiteId()));
                            boards.add(board);
                            found = true;
                            break;
                        }
                        if (found) {
                            break;
                        }
                    }
                }

                new Handler(context.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        boardsCallback.onResult(boards.toArray(new Board[boards.size()]));
                        if (listCallback != null) {
                            listCallback.onResult(list);
                        }
                    }
                }.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Maps each stored set, in stored order, to the first board with the same id across the
     * groups, tagged with its group name; unmatched sets are dropped.
     */
    private void matchBoardGroups(Context context,
                                  Site site,
                                  Group[] groups,
                                  Callback<Board[]> callback) {

        Log.w("IAP", "groups : " + Arrays.toString(groups));
        BoardSetStore.getInstance().getAll(context, site.getId(), 0, (list->{
            // Example: sets for b2 and b9 with only b2 in the groups give [b2]. No sets, or no
            // groups, give null.
            if (list == null || list.size() == 0 || groups == null || groups.length == 0) {
                callback.onResult(null);
                return;
            }

            Log.e("IAP!", "list : " + list.toString());
            List<Board> matched = new ArrayList<Board>();
            for (BoardSet set : list) {
                boolean found = false;
                for (Group group : groups) {
                    for (Board board : group.getBoards()) {
                        if (!set.getBoardId().equals(board.getId())) continue;
                        board.setGroupName(group.getName());
                        matched.add(board);
                        found = true;
                        break;
                    }
                    if (found) {
                        break;
                    }
                }
            }
            callback.onResult(matched.toArray(new Board[matched.size()]));
        }));
    }


    @Override
    public Site findSite(Context context, BoardSet set) {
        // Returns the cached site whose id equals the set's site id, or null if the set is null or
        // no site matches.
        if (set == null) return null;
        Site[] sites = LocalCache.getVollago(context).getSites();
        for (Site site : sites) {
            if (!site.getId().equals(set.getSiteId())) continue;
            return site;
        }
        return null;
    }


}
