/*
 * Reads and changes stored bookmarks and resolves a bookmark into the site, board and post item
 * needed to open it. Listing and clearing call the bookmark store directly on the caller's thread,
 * while deleting and resolving each start a new thread. Resolution looks up the cached site and
 * board by the ids the bookmark stored and builds the post item from the bookmark's own fields.
 */
package com.norravik.vollago.page.bookmark;

import android.content.Context;

import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Bookmark;
import com.norravik.vollago.model.Group;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.store.BookmarkStore;
import com.norravik.vollago.store.LocalCache;
import com.norravik.vollago.util.Callback;

import java.util.List;

public class BookmarkModelImpl implements BookmarkContract.BookmarkModel {

    @Override
    public void fetchAll(Context context, Callback<List<Bookmark>> callback) {
        // This method starts no thread of its own; the callback runs on whatever thread the store
        // uses.
        BookmarkStore.getInstance().getAll(context, callback);
    }

    @Override
    public void deleteBookmark(final Context context, final Bookmark bookmark) {
        // Fire-and-forget: the caller gets no signal when the delete finishes, so it updates its
        // own UI itself.
        new Thread() {
            @Override
            public void run() {
                BookmarkStore.getInstance().delete(context, bookmark);
            }
        }.start();
    }

    @Override
    public void clearAll(Context context) {
        // Runs on the caller's thread, which for the delete-all dialog is the UI thread.
        BookmarkStore.getInstance().truncate(context);
    }

    @Override
    public void fetchTarget(final Context context, final Bookmark bookmark, final Callback<BookmarkTarget> callback) {
        new Thread() {
            @Override
            public void run() {
                BookmarkTarget target = new BookmarkTarget();

                // search site
                for (Site site : LocalCache.getVollago(context).getSites()) {
                    // When no cached site matches, the target site stays null and that null is
                    // passed on to the group lookup.
                    if (site.getId().equals(bookmark.getSiteId())) {
                        target.setSite(site);
                        break;
                    }
                }

                // search board
                Group[] groups = LocalCache.getGroup(context, target.getSite());
                for (Group group : groups) {
                    for (Board board : group.getBoards()) {
                        // If no board in any group matches, the target board stays null.
                        if (board.getId().equals(bookmark.getBoardId())) {
                            target.setBoard(board);
                            break;
                        }
                    }
                }

                PostList.Item item = new PostList.Item(
                        bookmark.getPostId(), bookmark.getUrl(), bookmark.getTitle(), bookmark.getBoardId());
                target.setItem(item);

                // The callback runs on this worker thread, not on the UI thread.
                callback.onResult(target);
            }
        }.start();
    }

    /**
     * Holds a resolved bookmark; each setter returns this so calls can be chained.
     */
    public static class BookmarkTarget {
        private Site site;
        private Board board;
        private PostList.Item item;

        public Site getSite() {
            return site;
        }

        public BookmarkTarget setSite(Site site) {
            this.site = site;
            return this;
        }

        public Board getBoard() {
            return board;
        }

        public BookmarkTarget setBoard(Board board) {
            this.board = board;
            return this;
        }

        public PostList.Item getItem() {
            return item;
        }

        public BookmarkTarget setItem(PostList.Item item) {
            this.item = item;
            return this;
        }
    }
}
