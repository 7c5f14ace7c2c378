/*
 * Holds the heading for one search list section, built once from a board name and from whether the
 * section lists favorites or history. Equality and hashing use only the formatted title, so two
 * headers with the same title are equal whatever their favorite flag.
 */
package com.norravik.vollago.page.search.post.history;

import android.content.res.Resources;

import com.norravik.vollago.R;
import com.norravik.vollago.model.Board;
import com.scglab.common.listadapter.RendererAdapter;

@RendererAdapter.Item
public class SearchHeader {
    private final String title;
    private final boolean favorite;

    /**
     * Chooses the favorite or history format string and fills its placeholder with the board name.
     */
    public SearchHeader(Resources resources, Board board, boolean favorite) {
        this.title =
                String.format(resources.getString(favorite ? R.string.search_head_favorite : R.string.search_head_history),
                        board.getName());
        this.favorite = favorite;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SearchHeader searchHeader = (SearchHeader) o;
        return title.equals(searchHeader.title);
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }
}
