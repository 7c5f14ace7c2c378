/*
 * Declares the contract for the board list screen. A View shows sites, boards and login state. A
 * Repository loads sites and boards and hands results to callbacks. A Presenter reacts to screen
 * start, opening a site and login refresh, and supplies the list adapter's listener.
 */
package com.norravik.vollago.page.board.list;

import android.content.Context;

import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.BoardSet;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.util.Callback;
import com.scglab.common.listadapter.RendererListener;

import java.util.List;

public interface BoardContract {
    interface View {
        void showSites(Site[] sites);
        void showBoards(Board[] boards);
        void showBoard(Board board, Site site);
        void showSite(Site site);
        /**
         * Whether the site supports login, and whether the user is logged in.
         */
        void setLoginState(boolean loginSupported, boolean loggedIn);
    }

    interface Repository {
        void loadSites(Context context, Callback<Site[]> callback);
        void loadBoards(Context context, Site site, Callback<Board[]> callback);
        /**
         * Boards and board sets arrive through two separate callbacks for the same site id.
         */
        void loadBoardsAndSets(Context context, String siteId, Callback<Board[]> boardsCallback, Callback<List<BoardSet>> setsCallback);
        /**
         * Unlike the loaders above, this returns its answer directly instead of through a
         * callback.
         */
        Site findSite(Context context, BoardSet set);
    }

    interface Presenter {
        void onStart(Context context);
        void openSite(Context context, Site site);
        void refreshLoginState(Context context, Site site);
        RendererListener getAdapterListener();
    }
}
