/*
 * Connects one block list view to a BlockRepository created with the view's type. loadBlocks
 * fetches both groups and hands the non-empty ones to the view. The click listener turns a tap on
 * an entry into a delete confirmation, and a child action on a header into removal of that whole
 * group. The view edits its own list; the presenter forwards only the store deletions, using the
 * entry's checked flag or the removed group to choose site-wide or board scope.
 */
package com.norravik.vollago.page.setting.block;

import android.content.Context;
import android.view.View;

import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.setting.block.item.BlockEntry;
import com.norravik.vollago.page.setting.block.item.BlockLabel;
import com.scglab.common.listadapter.RendererListener;
import com.scglab.common.listadapter.TypeCaster;

public class BlockPresenter implements BlockContract.Presenter {
    private final BlockContract.Repository repository;
    private final Site site;
    private final Board board;
    private final BlockContract.View view;
    private final RendererListener listener = new RendererListener() {
        @Override
        public void onItemClick(Object item, View view) {
            // Only a non-null BlockEntry leads to the confirmation dialog; the stored entry is
            // deleted later, after the user confirms.
            BlockEntry entry = TypeCaster.getInstance().cast(BlockEntry.class, item);
            if (entry != null) {
                BlockPresenter.this.view.confirmDelete(entry);
            }
        }

        @Override
        public void onChildClick(Object item, View view, int actionId) {
            BlockLabel label = TypeCaster.getInstance().cast(BlockLabel.class, item);
            if (label != null) {
                // The view removes the rows first and reports whether the group was site-wide,
                // which picks a null board id or this board's id for the store deletion. Here view
                // is the tapped Android View, shadowing the field, and its context is what gets
                // passed on.
                boolean siteWide = BlockPresenter.this.view.removeHeader(label);
                repository.deleteAllBlocks(view.getContext(), site, board, siteWide);
            }
        }

        @Override
        public void onItemLongClick(Object item, View view) {

        }

        @Override
        public void onChildLongClick(Object item, View view, int actionId) {

        }
    };

    public BlockPresenter(Site site, Board board, int type, BlockContract.View view) {
        this.site = site;
        this.board = board;
        this.view = view;
        repository = new BlockRepository(type);
    }

    @Override
    public void loadBlocks(Context context) {
        // BlockRepository posts this callback to the main thread, so it can touch the view; a null
        // result shows nothing.
        repository.fetchBlocks(context, site, board, (result) -> {
            if (result == null) {
                return;
            }
            // Null or empty lists are skipped, so an empty group shows no header. Site-wide
            // entries are shown before board entries.
            if (result[0] != null && result[0].size() > 0) {
                view.showSiteEntries(result[0]);
            }
            if (result[1] != null && result[1].size() > 0) {
                view.showBoardEntries(result[1]);
            }
        });
    }

    @Override
    public void deleteItem(Context context, BlockEntry entry) {
        // The entry's checked flag becomes the siteWide argument, so a site-wide entry is deleted
        // with a null board id.
        repository.deleteBlock(context, site, board, entry.getTitle(), entry.isChecked());
    }

    @Override
    public RendererListener getListener() {
        return listener;
    }
}
