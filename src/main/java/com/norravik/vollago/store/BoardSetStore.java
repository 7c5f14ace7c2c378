/*
 * Exposes board_set reads and writes through the singleton, mostly as tasks queued on the worker
 * thread that BaseStore shares across stores. Read tasks hand their list to the callback on the
 * main looper; write tasks return nothing to the caller.
 */
package com.norravik.vollago.store;

import android.content.Context;

import com.norravik.vollago.model.BoardSet;
import com.norravik.vollago.util.Callback;

import java.util.List;

/**
 * Singleton store. Callback-taking methods run on the one worker thread all stores share, in the
 * order they were called, and deliver their result on the main looper.
 */
public class BoardSetStore extends BaseStore {
    private static final BoardSetStore ourInstance = new BoardSetStore();

    public static BoardSetStore getInstance() {
        return ourInstance;
    }

    private BoardSetStore() {
    }

    public void getAll(Context context, Callback<List<BoardSet>> callback) {
        executor(() -> sendResult(context, callback, LocalDB.getInstance(context).getBoardSetDAO().getAll()));
    }

    public void getAll(Context context, String selector, int userCustom, Callback<List<BoardSet>> callback) {
        // Queues the synchronous overload below, so the query itself runs on the worker thread.
        executor(() -> sendResult(context, callback, getAll(context, selector, userCustom)));
    }

    /**
     * Runs on the caller's thread and returns the list directly, so it is not ordered after writes
     * still queued on the worker.
     */
    public List<BoardSet> getAll(Context context, String selector, int userCustom) {
        return LocalDB.getInstance(context).getBoardSetDAO().getAll(selector, userCustom);
    }

    public void getAllUserCustom(Context context, String siteId, String boardId, Callback<List<BoardSet>> callback) {
        // Goes through the DAO's siteId and boardId query, which already keeps only rows whose
        // userCustom is 1.
        executor(() -> sendResult(context, callback, LocalDB.getInstance(context).getBoardSetDAO().getAll(siteId, boardId)));
    }

    public void getAllUserCustom(Context context, Callback<List<BoardSet>> callback) {
        executor(() -> sendResult(context, callback, LocalDB.getInstance(context).getBoardSetDAO().getAllUserCustom()));
    }

    public void delete(Context context, String selector) {
        executor(() -> LocalDB.getInstance(context).getBoardSetDAO().delete(selector));
    }

    public void replace(Context context, String selector, List<BoardSet> sets) {
        // Runs on the caller's thread, not the worker. The delete and the add are separate
        // transactions, so if add throws, the selector's old rows stay deleted.
        LocalDAO.BoardSetDAO boardSetDAO = LocalDB.getInstance(context).getBoardSetDAO();
        boardSetDAO.delete(selector);
        boardSetDAO.add(sets);
    }

    public void deleteUserCustom(Context context, String siteId, String boardId) {
        executor(() -> LocalDB.getInstance(context).getBoardSetDAO().deleteUserCustom(siteId, boardId));
    }

    public void replaceUserCustom(Context context, String siteId, String boardId, List<BoardSet> sets) {
        // The delete and the insert run as one queued task, so no other store task runs between
        // them, though each still commits on its own.
        executor(() -> {
            LocalDAO.BoardSetDAO boardSetDAO = LocalDB.getInstance(context).getBoardSetDAO();
            boardSetDAO.deleteUserCustom(siteId, boardId);
            boardSetDAO.add(sets);
        });
    }
}
