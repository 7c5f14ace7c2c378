package com.norravik.vollago.page.setting.block;

import android.content.Context;

import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.setting.block.item.BlockEntry;
import com.norravik.vollago.page.setting.block.item.BlockLabel;
import com.norravik.vollago.util.Callback;
import com.scglab.common.listadapter.RendererListener;

import java.util.List;

public interface BlockContract {
    /**
     * checked means a site-wide entry. Unchecked means a board-scoped entry.
     */
    interface View {
        void showSiteEntries(List<String> words);
        void showBoardEntries(List<String> words);
        void addItem(String title, boolean checked);
        /**
         * Removes the header together with every entry in its group.
         */
        boolean removeHeader(BlockLabel header);  // true if the site-wide header was removed, false for the board header.
        void confirmDelete(BlockEntry entry);
    }

    interface Presenter {
        void loadBlocks(Context context);
        void deleteItem(Context context, BlockEntry entry);
        RendererListener getListener();
    }

    interface Repository {
        /**
         * Result: 0: site-wide entries, 1: board entries
         */
        void fetchBlocks(Context context, Site site, Board board, Callback<List[]> callback);
        /**
         * In BlockRepository, checked true ignores the board and deletes the site-wide entry.
         */
        void deleteBlock(Context context, Site site, Board board, String title, boolean checked);
        void deleteAllBlocks(Context context, Site site, Board board, boolean isChecked);
    }
}
