package com.norravik.vollago.page.search.board;

import android.content.Context;

import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.search.board.row.BoardItem;
import com.norravik.vollago.util.Callback;
import com.scglab.common.listadapter.RendererListener;

import java.util.List;

/**
 * presenter / view / model for board search
 */
public class BoardSearchContract {
    /**
     * In BoardSearchFragment, showContent may arrive before the view exists and is then deferred.
     */
    interface BoardSearchView {

        /**
         * show contents in this state
         */
        void showContent();

        /**
         * show lists with the boards found
         * @param list found board items
         */
        void showBoards(List<BoardItem> list);

        /**
         * something done when a board is selected
         * @param site site of the selected board
         * @param board selected board
         */
        void onBoardSelected(Site site, Board board);

        /**
         * something done by favorite clicked
         * @param boardItem boardItem on list
         */
        void onFavoriteClick(BoardItem boardItem);
    }

    /**
     * search should be called only after loadBoards has shown the content. Until then the model
     * has no boards or favorites.
     */
    interface BoardSearchPresenter {
        /**
         * load all boards of sites and store to local cache
         * @param context Context
         */
        void loadBoards(Context context);

        /**
         * search the boards by query string
         * @param context Context
         * @param query query string
         */
        void search(Context context, String query);

        /**
         * check if the boardItem is favorite
         * @param context Context
         * @param boardItem boardItem to be checked
         * @param favCallback callback to be run after finished checking
         */
        void checkFavorite(Context context, BoardItem boardItem, Callback<Boolean> favCallback);

        /**
         * get listener of itemview
         * @return itemListener
         */
        RendererListener getItemListener();
    }

    /**
     * In BoardSearchModelImpl, searchBoards and isFavorite use the favorite index that fetchBoards
     * builds, so fetchBoards must run first. searchBoards answers synchronously, while the other
     * two answer later.
     */
    interface BoardSearchModel {
        /**
         * fetch the boards of all sites and the favorite boards
         * @param context Context
         * @param callback callback to be run after finishing fetching
         */
        void fetchBoards(Context context, Callback<Boolean> callback);

        /**
         * search boards by query text
         * @param context Context
         * @param query query string
         * @param callback callback to be run after finishing search
         */
        void searchBoards(Context context, String query, Callback<List<BoardItem>> callback);

        /**
         * check if the boardItem is favorite
         * @param context Context
         * @param boardItem boardItem to be checked
         * @param callback callback to be run after finishing checking
         */
        void isFavorite(Context context, BoardItem boardItem, Callback<Boolean> callback);
    }
}
