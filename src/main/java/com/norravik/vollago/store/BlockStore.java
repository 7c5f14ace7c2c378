/*
 * Singleton front for block rows. Writes are queued on the worker thread that BaseStore shares,
 * while both getAll methods query directly on the caller's thread and so are not ordered after
 * writes still waiting in that queue.
 */
package com.norravik.vollago.store;

import android.content.Context;

import com.norravik.vollago.model.Block;

import java.util.List;

public class BlockStore extends BaseStore {
    private static final BlockStore ourInstance = new BlockStore();

    public static BlockStore getInstance() {
        return ourInstance;
    }

    private BlockStore() {
    }

    // Site-wide entries first, followed by board entries not already listed
    public List<String>[] getAll(Context context, String siteId, String boardId) {
        // Index 0 of the result holds type 0 entries and index 1 holds type 1 entries. Each list
        // starts with the site-wide entries and then appends board entries not yet present: site
        // [a, b] and board [b, c] give [a, b, c]. contains checks the growing list, so repeats
        // among the board entries are dropped as well.
        List<String> allSiteWord = LocalDB.getInstance(context).getBlockDB().getSiteAll(siteId, 0);
        for (String word : LocalDB.getInstance(context).getBlockDB().getBoardAll(siteId, boardId, 0)) {
            if (!allSiteWord.contains(word)) {
                allSiteWord.add(word);
            }
        }

        List<String> allSiteUser = LocalDB.getInstance(context).getBlockDB().getSiteAll(siteId, 1);
        for (String user : LocalDB.getInstance(context).getBlockDB().getBoardAll(siteId, boardId, 1)) {
            if (!allSiteUser.contains(user)) {
                allSiteUser.add(user);
            }
        }

        return new List[]{allSiteWord, allSiteUser};
    }

    /**
     * Returns the site-wide list and the board list for one type separately, at index 0 and 1,
     * without merging or removing duplicates.
     */
    public List[] getAll(Context context, String siteId, String boardId, int type) {
        return new List[]{
                LocalDB.getInstance(context).getBlockDB().getSiteAll(siteId, type),
                LocalDB.getInstance(context).getBlockDB().getBoardAll(siteId, boardId, type),
        };
    }

    public void add(Context context, Block data) {
        executor(() -> LocalDB.getInstance(context).getBlockDB().add(data));
    }

    public void deleteAll(Context context, String siteId, String boardId, int type) {
        executor(() -> {
            // A null boardId deletes only the site's site-wide rows; otherwise only that board's
            // rows are deleted, never both.
            if (boardId == null) {
                LocalDB.getInstance(context).getBlockDB().deleteSiteAll(siteId, type);
            } else {
                LocalDB.getInstance(context).getBlockDB().deleteBoardAll(siteId, boardId, type);
            }
        });
    }

    public void delete(Context context, String siteId, String boardId, String word, int type) {
        executor(() -> {
            if (boardId == null) {
                LocalDB.getInstance(context).getBlockDB().deleteSite(siteId, word, type);
            } else {
                LocalDB.getInstance(context).getBlockDB().deleteBoard(siteId, boardId, word, type);
            }
        });
    }
}
