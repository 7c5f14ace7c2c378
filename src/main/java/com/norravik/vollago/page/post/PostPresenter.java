/*
 * Connects the post screen to its data. load asks the data source for the post and the bookmark at
 * the same time, records the post as read, hands the body to the view, marks blocked comments,
 * then pages through further comments while a comments rule is held. Fetch callbacks may run off
 * the UI thread, so their view updates go through runOnUiThread, and results that arrive after
 * release or after the activity ends are dropped. Block lists are cached until clearBlockCache,
 * and the bookmark field mirrors what is stored for this post.
 */
package com.norravik.vollago.page.post;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.norravik.vollago.R;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Bookmark;
import com.norravik.vollago.model.CommentItem;
import com.norravik.vollago.model.PostDetail;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.ReadPost;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.store.BlockStore;
import com.norravik.vollago.store.ReadPostStore;
import com.norravik.vollago.util.ListDecorations;
import com.scglab.common.listadapter.RendererListener;
import com.scglab.common.listadapter.TypeCaster;

import java.util.List;

public class PostPresenter implements PostContract.Presenter {
    private final PostContract.View view;
    private final PostContract.DataSource dataSource;
    /**
     * Blocked words at index 0 and user ids at index 1 for this site and board; null until first
     * needed or after clearBlockCache.
     */
    private List<String>[] blockLists;
    /**
     * Rule for the next comment page; null means no more pages, which makes loadMoreComments do
     * nothing.
     */
    private PostDetail.CommentsRule commentsRule;
    private boolean released;
    /**
     * Stored bookmark for this post, or null; toggleBookmark uses it to choose between add and
     * delete.
     */
    private Bookmark bookmark;

    public PostPresenter(PostContract.View view) {
        this.released = false;
        this.view = view;
        // Each presenter gets its own data source, so the cache flag and page counter belong to
        // this post alone.
        this.dataSource = new BookmarkManager();
    }

    @Override
    public void load(Activity owner, Site currentSite, Board board, PostList.Item item) {
        dataSource.fetchPost(owner, currentSite, board, item, postDetail -> {
            if (released || owner.isFinishing() || owner.isDestroyed()) {
                return;
            }

            if (postDetail == null) {
                // A null detail reaches the view as a null body, which shows the load-failure
                // toast.
                owner.runOnUiThread(() -> view.showPost(null));
            } else {
                ReadPostStore.getInstance().add(owner, new ReadPost(currentSite, board, item));

                // setBaseUrl returns the body, so the base URL is attached in the same expression.
                owner.runOnUiThread(() -> view.showPost(postDetail.getBody().setBaseUrl(item.getUrl())));

                if (postDetail.hasComments()) {
                    markBlocked(owner, currentSite, board, postDetail.getComments(postDetail.getCommentsSort()));
                }

                // Comment paging runs only for online posts that carry a comments rule. The board
                // id is set on the item before the first comment request, which starts after the
                // body and the first comments are posted, so the next page comes after them.
                if (!postDetail.getBody().isOffline() && postDetail.getCommentsRule() != null) {
                    commentsRule = postDetail.getCommentsRule();
                    item.setPostBoardId(postDetail.getBody().getBoardId());
                    loadMoreComments(owner, currentSite, board, item);
                }
            }
        });

        // Runs alongside the post fetch; only a found bookmark changes the view, which starts out
        // unmarked.
        dataSource.findBookmark(owner, item.getUrl(), bookmark -> {
            this.bookmark = bookmark;

            if (this.bookmark != null) {
                owner.runOnUiThread(() -> view.setBookmarked(true));
            }
        });
    }

    @Override
    public void loadMoreComments(Activity owner, Site site, Board board, PostList.Item item) {
        if (commentsRule == null) {
            return;
        }

        dataSource.fetchComments(owner, site, board, item, commentsRule, html -> {
            if (released || owner.isFinishing() || owner.isDestroyed()) {
                return;
            }

            // An empty response, or a rule cleared in the meantime, ends paging for this post.
            if (html == null || html.isEmpty() || commentsRule == null) {
                commentsRule = null;
                return;
            }

            // The sort comes from the rule that requested this page and is read before the rule is
            // replaced by the one in the response; a response without a rule stops further paging.
            String currentSort = commentsRule.getSort();

            Gson gson = new Gson();
            PostDetail postDetail = gson.fromJson(html, PostDetail.class);
            commentsRule = postDetail.getCommentsRule();
            List<PostDetail.Comment> comments = postDetail.getComments(currentSort);

            if (comments != null) {
                markBlocked(owner, site, board, comments);
            }
        });
    }

    @Override
    public void clearBlockCache() {
        this.blockLists = null;
    }

    private void markBlocked(Activity owner, Site currentSite, Board board, List<PostDetail.Comment> comments) {
        if (blockLists == null) {
            blockLists = BlockStore.getInstance().getAll(owner, currentSite.getId(), board.getId());
        }

        // Index 1 holds blocked user ids, index 0 blocked words.
        for (PostDetail.Comment item : comments) {
            // User ids are matched lowercased, so "Alice" is blocked by a stored "alice". Words
            // are matched as case-sensitive substrings of the body with its prefix, and the first
            // hit ends the word loop.
            if (blockLists[1] != null && item.getUserId() != null &&
                    blockLists[1].contains(item.getUserId().toLowerCase())) {
                item.setBlock(true);
            } else if (blockLists[0] != null){
                for (String content : blockLists[0]) {
                    if (item.getBodyWithPrefix().indexOf(content) != -1) {
                        item.setBlock(true);
                        break;
                    }
                }
            }
        }

        // The whole batch goes to the view, blocked comments included, each carrying its flag.
        owner.runOnUiThread(() -> view.showComments(comments));
    }

    @Override
    public RendererListener adapterCallback() {
        return itemListener;
    }

    @Override
    public RecyclerView.OnScrollListener scrollListener() {
        // A new listener is built on each call; at the end of the list it asks the view, which
        // checks its adapter before calling back into loadMoreComments.
        return ListDecorations.endlessScrollListener(() -> {
            view.loadMoreComments();
        });
    }

    @Override
    public void toggleBookmark(Context context, Site site, Board board, PostList.Item item) {
        if (bookmark == null) {
            bookmark = new Bookmark(item.getId(), site.getId(), board.getId(), site.getName(), board.getName(),
                    item.getUrl(), item.getTitle());
            dataSource.saveBookmark(context, bookmark, true);
        } else {
            dataSource.saveBookmark(context, bookmark, false);
            bookmark = null;
        }

        // The view is updated at once, without waiting for the store thread.
        view.setBookmarked(bookmark != null);
    }

    private final RendererListener itemListener = new RendererListener() {
        int clicks = 0;

        @Override
        public void onChildClick(Object data, View itemView, int viewId) {
            if (viewId == R.id.txtInfo) {
                // Hidden log screen after repeated taps; disabled in release builds.
                if (++clicks > 5 && !"release".equals("release")) {
                    clicks = 0;
                    view.openLog();
                }
            } else if (viewId == R.id.layoutWriter) {
                // Both casts are tried and each result is checked for null, so a tap on the writer
                // area of a comment row or of the post body opens the block dialog for that
                // writer's id.
                CommentItem commentItem = TypeCaster.getInstance().cast(CommentItem.class, data);
                if (commentItem != null) {
                    view.showBlockDialog(commentItem.getComment().getUserId());
                }

                PostDetail.Body body = TypeCaster.getInstance().cast(PostDetail.Body.class, data);
                if (body != null) {
                    view.showBlockDialog(body.getUserId());
                }
            }
        }

        @Override
        public void onItemClick(Object data, View itemView) {

        }

        @Override
        public void onChildLongClick(Object data, View itemView, int viewId) {

        }

        @Override
        public void onItemLongClick(Object data, View itemView) {

        }
    };

    @Override
    public void release() {
        // Both fetch callbacks check this flag, so results that arrive later are dropped.
        released = true;
        dataSource.shutdown();
    }
}
