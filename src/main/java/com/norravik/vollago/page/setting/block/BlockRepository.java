package com.norravik.vollago.page.setting.block;

import android.content.Context;
import android.os.Handler;

import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.store.BlockStore;
import com.norravik.vollago.util.Callback;

import java.util.List;

/**
 * Wraps BlockStore for one type value, which is passed to every call.
 */
public class BlockRepository implements BlockContract.Repository {
    private final int type;

    public BlockRepository(int type) {
        this.type = type;
    }

    @Override
    public void fetchBlocks(final Context context,
                            final Site site,
                            final Board board,
                            final Callback<List[]> callback) {
        // The read runs on a new thread, and the callback is posted back to the main thread, which
        // fills the list.
        new Thread() {
            @Override
            public void run() {
                List[] result = BlockStore.getInstance()
                        .getAll(context, site.getId(), board.getId(), type);
                new Handler(context.getMainLooper()).post(() -> callback.onResult(result));
            }
        }.start();
    }

    @Override
    public void deleteBlock(final Context context,
                            final Site site,
                            final Board board,
                            final String word,
                            final boolean siteWide) {
        // A null board id targets the site-wide entry. Otherwise the entry is scoped to this
        // board. Runs on the calling thread.
        BlockStore.getInstance().delete(context, site.getId(), siteWide ? null : board.getId(), word, type);
    }

    @Override
    public void deleteAllBlocks(final Context context,
                                final Site site,
                                final Board board,
                                final boolean siteWide) {
        // Same scoping as deleteBlock, applied to the whole group.
        BlockStore.getInstance().deleteAll(context, site.getId(), siteWide ? null : board.getId(), type);
    }
}
