/*
 * Reads and changes the stored read-post records through ReadPostStore, and turns one record into
 * the site, board and list item needed to open it. Deletion and location lookup each run on a new
 * thread, so their work and the location callback happen off the caller's thread. Listing is left
 * to the store's getAll.
 */
package com.norravik.vollago.page.readpost;

import android.content.Context;

import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Group;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.ReadPost;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.store.LocalCache;
import com.norravik.vollago.store.ReadPostStore;
import com.norravik.vollago.util.Callback;

import java.util.List;

public class ReadPostRepository implements ReadPostContract.ReadPostModel {
    @Override
    public void fetchPosts(Context context, Callback<List<ReadPost>> callback) {
        ReadPostStore.getInstance().getAll(context, callback);
    }

    @Override
    public void deletePost(Context context, ReadPost item) {
        // Fire and forget: no callback reports when the record is gone.
        new Thread() {
            @Override
            public void run() {
                ReadPostStore.getInstance().delete(context, item.getUrl());
            }
        }.start();
    }

    @Override
    public void fetchLocation(Context context, ReadPost item, Callback<PostLocation> callback) {
        new Thread() {
            @Override
            public void run() {
                PostLocation postLocation = new PostLocation();
                // The site is matched by id against the cached site list; with no match it stays
                // null.
                for (Site each : LocalCache.getVollago(context).getSites()) {
                    if (each.getId().equals(item.getSiteID())) {
                        postLocation.setSite(each);
                        break;
                    }
                }
                Group[] groups = LocalCache.getGroup(context, postLocation.getSite());
                // Every group of the site is searched; the break below ends only the current
                // group's loop, so a later group with the same board id would replace the match.
                for (Group group : groups) {
                    for (Board each : group.getBoards()) {
                        if (each.getId().equals(item.getBoardId())) {
                            postLocation.setBoard(each);
                            break;
                        }
                    }
                }
                // The item is rebuilt from the stored fields: post id, url, title and board id.
                postLocation.setItem(new PostList.Item(item.getPostId(), item.getUrl(), item.getTitle(), item.getBoardId()));
                callback.onResult(postLocation);
            }
        }.start();
    }

    public static class PostLocation {

        private Site site;

        private Board board;

        private PostList.Item item;

        public Site getSite() {
            return site;
        }

        public PostLocation setSite(Site site) {
            this.site = site;
            return this;
        }

        public Board getBoard() {
            return board;
        }

        public PostLocation setBoard(Board board) {
            this.board = board;
            return this;
        }

        public PostList.Item getItem() {
            return item;
        }

        public PostLocation setItem(PostList.Item item) {
            this.item = item;
            return this;
        }
    }
}
