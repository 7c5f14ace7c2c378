/*
 * Wraps a Board with a changeable favorite flag so it can be shown as a list row. Equality and
 * hash use only the board, so two items for the same board match even when their favorite flags
 * differ.
 */
package com.norravik.vollago.page.search.board.row;

import com.norravik.vollago.model.Board;
import com.scglab.common.listadapter.RendererAdapter;

import java.util.Objects;

@RendererAdapter.Item
public class BoardItem {
    private Board board;
    private boolean favorite;

    public BoardItem(Board board, boolean fav) {
        this.board = board;
        this.favorite = fav;
    }

    public Board getBoard() {
        return board;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BoardItem)) {
            return false;
        }

        BoardItem that = (BoardItem) obj;
        return Objects.equals(this.board, that.board);
    }

    @Override
    public int hashCode() {
        return Objects.hash(board);
    }
}
