/*
 * Serves board lists for the reordering screen by delegating to BoardRepository, and stores a new
 * board order through BoardSetStore.
 */
package com.norravik.vollago.page.setting.board.swap;

import android.content.Context;

import com.norravik.vollago.util.Callback;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.BoardSet;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.board.list.BoardRepository;
import com.norravik.vollago.store.BoardSetStore;

import java.util.List;

public class BoardSwapRepository implements BoardSwapContract.Repository {
    private BoardRepository boardFetcher;

    public BoardSwapRepository() {
        this.boardFetcher = new BoardRepository();
    }

    @Override
    public void fetchBoards(Context context, Site site, Callback<Board[]> cb) {
        boardFetcher.loadBoards(context, site, cb);
    }

    @Override
    public void fetchBoardsForUser(Context context, String siteId, Callback<Board[]> boardsCb, Callback<List<BoardSet>> setsCb) {
        // Both callbacks go straight to loadBoardsAndSets.
        boardFetcher.loadBoardsAndSets(context, siteId, boardsCb, setsCb);
    }

    @Override
    public void saveBoardSets(final Context context, final String siteId, final List<BoardSet> sets) {
        // replace runs on a new background thread, so this call returns before the store is
        // written, and the caller gets no result or error back.
        new Thread() {
            @Override
            public void run() {

                BoardSetStore.getInstance().replace(context, siteId, sets);
            }
        }.start();
    }
}
