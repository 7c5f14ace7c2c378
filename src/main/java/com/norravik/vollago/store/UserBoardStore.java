/*
 * Singleton front for the user board DAO from LocalDB. getAll runs on the calling thread and
 * returns the list directly, while add and delete are passed to executor and report no result
 * back.
 */
package com.norravik.vollago.store;

import android.content.Context;

import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.model.UserBoard;

import java.util.List;

public class UserBoardStore extends BaseStore {

    private static final UserBoardStore ourInstance = new UserBoardStore();

    public static UserBoardStore getInstance() {
        return ourInstance;
    }

    private UserBoardStore() {
    }

    public List<UserBoard> getAll(Context context, final String siteId) {
        return LocalDB.getInstance(context).getUserBoardDB().getAll(siteId);
    }

    public void add(Context context, final UserBoard board) {
        executor(() -> LocalDB.getInstance(context).getUserBoardDB().add(board));
    }

    public void delete(Context context, final Site site, final Board board) {
        // site.getId() and board.getId() are read inside the lambda when it runs, so a null site
        // or board fails there and not in this call.
        executor(() -> LocalDB.getInstance(context).getUserBoardDB().delete(site.getId(), board.getId()));
    }
}
