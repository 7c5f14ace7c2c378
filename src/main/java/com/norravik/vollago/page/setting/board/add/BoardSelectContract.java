/*
 * Declares the repository, presenter and view roles of the board selection screen for one site.
 * The repository fetches a site's groups and saved board sets and saves board sets, each answering
 * through a Callback; the presenter supplies the click and renderer listeners and loads or
 * searches boards; the view draws groups, expands or collapses them and shows the selected items.
 */
package com.norravik.vollago.page.setting.board.add;

import android.app.Activity;
import android.content.Context;

import com.norravik.vollago.util.Callback;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.BoardSet;
import com.norravik.vollago.model.Group;
import com.norravik.vollago.model.Site;
import com.scglab.common.listadapter.RendererListener;

import java.util.List;

public interface BoardSelectContract {
    interface Repository {
        void fetchGroups(Context context, Site site, Callback<Group[]> cb);
        void fetchBoardSets(Context context, Site site, Callback<List<BoardSet>> cb);
        void saveBoardSets(Context context, Site site, List<BoardSet> sets, Callback<Boolean> cb);
    }

    interface Presenter {
        android.view.View.OnClickListener getClickListener();
        RendererListener getListener();
        void loadGroups(Context context);
        void searchBoards(Context context, String query);
    }

    interface View {
        void showGroups(Group[] groups);
        void expandGroup(Group group, List<Object> selectedItems, boolean scroll);
        void collapseGroup(Group group);
        void setGroupItems(List<Board> boards, List<Object> list);

        Activity getActivity();

        void showSelection(List<Object> selectedItems);

        void clearSearch();
    }
}
