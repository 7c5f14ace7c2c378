/*
 * Keeps the ordered board array of one site, loads it through BoardSwapRepository and writes the
 * order back after each drag. The view draws what loadBoards delivers; the adapter reports moves
 * to onItemMoved, which reorders the array and saves it at once. A local broadcast sent by
 * sendInvalidate makes any registered presenter reload.
 */
package com.norravik.vollago.page.setting.board.swap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.norravik.vollago.util.ArrayUtils;
import com.norravik.vollago.util.Callback;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.BoardSet;
import com.norravik.vollago.model.Site;
import com.scglab.common.listadapter.RendererAdapter;

import java.util.ArrayList;
import java.util.List;

public class BoardSwapPresenter implements BoardSwapContract.Presenter, RendererAdapter.OnItemMoveListener {
    private final BoardSwapContract.View view;
    private final BoardSwapContract.Repository repository;
    private final Site site;
    private Board[] boards;
    /**
     * Set by onItemMoved and cleared by loads and saves.
     */
    private boolean dirty;

    private final BroadcastReceiver invalidateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadBoards(context);
        }
    };

    public static void sendInvalidate(Context context) {
        // This action string must equal the one in the filter built in register, or no receiver
        // fires.
        Intent intent = new Intent("BoardSwapPresenter.invalidateList");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    public BoardSwapPresenter(BoardSwapContract.View view, Site site) {
        this.view = view;
        this.repository = new BoardSwapRepository();
        this.site = site;
    }

    @Override
    public void register(LocalBroadcastManager broadcastManager) {
        broadcastManager.registerReceiver(invalidateReceiver, new IntentFilter("BoardSwapPresenter.invalidateList"));
    }

    @Override
    public void unregister(LocalBroadcastManager broadcastManager) {
        broadcastManager.unregisterReceiver(invalidateReceiver);
    }


    @Override
    public void loadBoards(Context context) {
        Callback<Board[]> cb = result -> {
            dirty = false;

            boards = result;
            view.showBoards(boards);
        };

        // User-custom sites are fetched by id, other sites by the Site object; both paths end in
        // the same callback.
        if (site.isUserCustom()) {
            repository.fetchBoardsForUser(context, site.getId(), cb, null);
        } else {
            repository.fetchBoards(context, site, cb);
        }
    }

    @Override
    public void onItemMoved(int from, int to) {
        dirty = true;
        boards = ArrayUtils.moveElement(boards, from, to);

        saveChanges();
    }

    private void saveChanges() {
        // Nothing is saved without a pending move or with no boards; dirty is cleared first, so a
        // repeated call writes nothing.
        if (!dirty || boards == null || boards.length == 0) return;
        dirty = false;

        List<BoardSet> sets = new ArrayList<>();
        for (Board board : boards) {
            // One BoardSet per board in the current order: user-custom sites record each board's
            // own site id with first argument 1, other sites record their own id twice with 0.
            sets.add(site.isUserCustom()
                    ? new BoardSet(1, site.getId(), board.getSiteId(), board.getId())
                    : new BoardSet(0, site.getId(), site.getId(), board.getId())
            );
        }
        repository.saveBoardSets(view.getContext(), site.getId(), sets);
    }

    @Override
    public RendererAdapter.OnItemMoveListener getDragListener() {
        return this;
    }
}
