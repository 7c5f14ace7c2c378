/*
 * Supplies the board-add page with the site's groups and chosen board sets, and stores a new
 * choice. Group loading and saving each run on a new thread and report through the callback on
 * that thread, so callers must move to the UI thread before touching views. Groups come from the
 * local cache when present and otherwise from the network, and a network result is written back to
 * the cache.
 */
package com.norravik.vollago.page.setting.board.add;

import retrofit2.Response;

import android.content.Context;

import com.norravik.vollago.VollagoApplication;
import com.norravik.vollago.model.BoardSet;
import com.norravik.vollago.model.Group;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.net.HtmlFetcher;
import com.norravik.vollago.store.BoardSetStore;
import com.norravik.vollago.store.LocalCache;
import com.norravik.vollago.util.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BoardAddDataSource implements BoardSelectContract.Repository {

    /**
     * Groups last read from the cache; once set, later fetches return them without reading the
     * cache or the network again.
     */
    private Group[] groups;

    /**
     * 캐시로부터 그룹을 읽어온다.
     * 캐시로부터 읽어오지 못한 경우에는 네트워킹을 통해서 가져온다.
     */
    @Override
    public void fetchGroups(Context context, Site site, Callback<Group[]> callback) {
        new Thread() {

            @Override
            public void run() {
                if (groups == null) {
                    groups = LocalCache.getGroup(context, site);
                }

                if (groups != null) {
                    callback.onResult(groups);
                    return;
                }

                // API 에서 가져온다.
                Response<Group[]> response = null;
                try {
                    // execute is Retrofit's blocking call, which is why this work runs on its own
                    // thread; an IOException leaves response null and is handled like a failed
                    // reply.
                    response = HtmlFetcher.createApi(context, HtmlFetcher.RuleService.class)
                            .getGroup(((VollagoApplication) context.getApplicationContext()).getApiToken(), site.getId())
                            .execute();
                } catch (IOException e) {
                }

                // On a failed or missing reply the callback gets null, which the presenter treats
                // as nothing to show.
                if (response == null || !response.isSuccessful()) {
                    if (groups == null) {
                        callback.onResult(null);
                    }
                    return;
                }

                if (groups == null) {
                    callback.onResult(response.body());
                }

                // The body is cached after the callback has run, so the next fetch can read it
                // from LocalCache.
                LocalCache.setGroup(context, site, response.body());
            }
        }.start();
    }


    @Override
    public void fetchBoardSets(Context context, Site site, Callback<List<BoardSet>> callback) {
        BoardSetStore.getInstance().getAll(context, site.getId(), 0, callback);
    }

    @Override
    public void saveBoardSets(Context context, Site site, List<BoardSet> boardSets, Callback<Boolean> callback) {
        // 게시판 선택 정보 창고에 정보 저장하기
        new Thread() {
            @Override
            public void run() {
                // Boards still chosen keep the order the order page stored; newly chosen ones
                // follow in the given order.
                List<BoardSet> ordered = new ArrayList<>();
                // Example: stored ids [B, A] and a chosen list [A, C, B] give [B, A, C], because B
                // and A follow stored order and C, which has no stored match, is appended by the
                // second loop.
                for (BoardSet stored : BoardSetStore.getInstance().getAll(context, site.getId(), 0)) {
                    for (BoardSet boardSet : boardSets) {
                        if (boardSet.getBoardId().equals(stored.getBoardId()) && !ordered.contains(boardSet)) {
                            ordered.add(boardSet);
                        }
                    }
                }
                for (BoardSet boardSet : boardSets) {
                    if (!ordered.contains(boardSet)) {
                        ordered.add(boardSet);
                    }
                }

                BoardSetStore.getInstance().replace(context, site.getId(), ordered);
                // Reports true once replace returns, with the callback running on this worker
                // thread.
                callback.onResult(true);
            }
        }.start();

    }

}
