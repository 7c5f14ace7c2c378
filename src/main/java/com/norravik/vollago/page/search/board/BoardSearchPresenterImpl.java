/*
 * Passes requests between the board search fragment and the model. Loading boards ends in
 * showContent, non-empty queries go to the model, empty ones clear the list, and favorite checks
 * pass straight through. Its item listener turns a row click into a board selection with the
 * board's site from LocalCache, and a tap on the favorite icon into onFavoriteClick.
 */
package com.norravik.vollago.page.search.board;

import android.content.Context;
import android.view.View;

import com.norravik.vollago.R;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.search.board.row.BoardItem;
import com.norravik.vollago.store.LocalCache;
import com.norravik.vollago.util.Callback;
import com.scglab.common.listadapter.RendererListener;

public class BoardSearchPresenterImpl implements BoardSearchContract.BoardSearchPresenter {

    private final BoardSearchContract.BoardSearchView view;
    private final BoardSearchContract.BoardSearchModel model;

    public BoardSearchPresenterImpl(Context context, BoardSearchContract.BoardSearchView view) {
        this.view = view;
        this.model = new BoardSearchModelImpl();
    }

    @Override
    public void loadBoards(Context context) {
        // The Boolean result is ignored; showContent runs whenever fetching finishes.
        model.fetchBoards(context, result -> view.showContent());
    }

    @Override
    public void search(Context context, String query) {
        // A null or empty query sends null to the view, which then shows an empty list.
        if (query != null && !query.isEmpty()) {
            model.searchBoards(context, query, result -> view.showBoards(result));
        } else {
            view.showBoards(null);
        }
    }

    @Override
    public void checkFavorite(Context context, BoardItem boardItem, Callback<Boolean> callback) {
        model.isFavorite(context, boardItem, callback);
    }

    private final RendererListener itemListener = new RendererListener() {
        @Override
        public void onItemClick(Object item, View view) {
            Board board = ((BoardItem) item).getBoard();
            // Finds the Site object by the board's site id. When no site matches, the click does
            // nothing.
            for (Site site : LocalCache.getVollago(view.getContext()).getSites()) {
                if (board.getSiteId().equals(site.getId())) {
                    BoardSearchPresenterImpl.this.view.onBoardSelected(site, board);
                    return;
                }
            }
        }

        @Override
        public void onChildClick(Object item, View view, int viewId) {
            // Among child views, only the favorite icon reacts.
            if (viewId == R.id.imgFav) {
                BoardItem boardItem = (BoardItem) item;
                BoardSearchPresenterImpl.this.view.onFavoriteClick(boardItem);
            }
        }

        @Override
        public void onItemLongClick(Object item, View view) {

        }

        @Override
        public void onChildLongClick(Object item, View view, int viewId) {

        }
    };

    @Override
    public RendererListener getItemListener() {
        return itemListener;
    }
}
