/*
 * Declares the roles of the board reordering screen: the view shows boards, the presenter loads
 * them, listens for reload broadcasts through the given LocalBroadcastManager and supplies the
 * drag listener, and the repository reads and stores a site's board order.
 */
package com.norravik.vollago.page.setting.board.swap;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.norravik.vollago.util.Callback;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.BoardSet;
import com.norravik.vollago.model.Site;
import com.scglab.common.listadapter.RendererAdapter;

import java.util.List;

public interface BoardSwapContract {
    interface Repository {
        void fetchBoards(Context context, Site site, Callback<Board[]> cb);
        /**
         * Takes the site id plus one callback for boards and a second one for board sets.
         */
        void fetchBoardsForUser(Context context, String siteId, Callback<Board[]> boardsCb, Callback<List<BoardSet>> setsCb);
        void saveBoardSets(Context context, String siteId, List<BoardSet> sets);
    }

    interface Presenter {
        void register(LocalBroadcastManager broadcastManager);
        void unregister(LocalBroadcastManager broadcastManager);

        void loadBoards(Context context);
        RendererAdapter.OnItemMoveListener getDragListener();
    }

    interface View {
        void showBoards(Board[] boards);

        // the view's context, supplied by the fragment's own inherited getter
        Context getContext();
    }
}
