/*
 * Gives the rest of the app one shared instance for saved posts, forwarding each call to the
 * save_post DAO obtained from LocalDB. Most calls hand the work to executor from BaseStore and
 * pass the result through sendResult to a Callback, while getAll and delete call the DAO directly
 * on the caller's thread. getCategory also pairs each stored site and board id with the Site and
 * Board objects from LocalCache, and keeps only the pairs for which both are found.
 */
package com.norravik.vollago.store;

import android.content.Context;

import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Group;
import com.norravik.vollago.model.SavePost;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.util.Callback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SavePostStore extends BaseStore {

    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static final SavePostStore ourInstance = new SavePostStore();

    public static SavePostStore getInstance() {
        return ourInstance;
    }

    private SavePostStore() {}

    public void getCategory(Context context, Callback<List<SavePost.Category>> callback) {
        executor(() -> {
            List<SavePost.Category> categories = LocalDB.getInstance(context).getSavePostDB().getCategory();
            Map<String,Group[]> groups = new HashMap<>();
            // Holds the site matched for the previous category. Categories arrive sorted by
            // siteId, so a run of the same site reuses it instead of scanning the site list again,
            // and its groups are loaded only once. Example: pairs (a,b1), (a,b2), (c,b3) scan the
            // site list twice, once for a and once for c.
            Site site = null;
            for (SavePost.Category category : categories) {
                if (site != null && site.getId().equals(category.getSiteId())) {
                    category.setSite(site);
                } else {
                    // If no site has a matching id, the category gets no site and no entry in
                    // groups, so the second pass skips it and the filter below drops it.
                    for (Site tempSite : LocalCache.getVollago(context).getSites()) {
                        if (tempSite.getId().equals(category.getSiteId())) {
                            groups.put(category.getSiteId(), LocalCache.getGroup(context, tempSite));
                            site = tempSite;
                            category.setSite(tempSite);
                            break;
                        }
                    }
                }
            }
            // Second pass: search the site's groups for the board id, stopping at the first match.
            // If no board matches, or the site or its groups are unknown, the category's board
            // stays null, and the category is left out: its screen needs both.
            for (SavePost.Category category : categories) {
                if (groups.get(category.getSiteId()) == null) {
                    continue;
                }
                for (Group group : groups.get(category.getSiteId())) {
                    for (Board board: group.getBoards()) {
                        if (board.getId().equals(category.getBoardId())) {
                            category.setBoard(board);
                            break;
                        }
                    }
                    if (category.getBoard() != null) {
                        break;
                    }
                }
            }
            // Removing through the iterator avoids the ConcurrentModificationException that
            // removing inside a for-each loop would throw.
            for (Iterator<SavePost.Category> each = categories.iterator(); each.hasNext(); ) {
                if (each.next().getBoard() == null) {
                    each.remove();
                }
            }
            sendResult(context, callback, categories);
        });
    }

    /**
     * Queries directly instead of going through executor and returns the list on the calling
     * thread. When reverse is true, the largest id comes first; otherwise the order is not fixed.
     */
    public List<SavePost> getAll(Context context, String siteId, String boardId, boolean reverse){
        if (reverse) {
            return LocalDB.getInstance(context).getSavePostDB().getAllReverse(siteId, boardId);
        } else {
            return LocalDB.getInstance(context).getSavePostDB().getAll(siteId, boardId);
        }
    }

    public void getAllUrl(Context context, String siteId, String boardId, Callback<List<String>> callback){
        executor(() -> sendResult (context, callback, LocalDB.getInstance(context).getSavePostDB().getAllUrl(siteId, boardId)));
    }

    public void get(Context context, String url, Callback<SavePost> callback){
        executor(() -> sendResult (context, callback, LocalDB.getInstance(context).getSavePostDB().get(url)));
    }

    public void add(Context context, List<SavePost> savePosts, Callback<Boolean> callback){
        executor(() -> {
            LocalDB.getInstance(context).getSavePostDB().add(savePosts);
            // Sends true only after the insert returns; if the insert throws, this method never
            // reaches sendResult.
            sendResult (context, callback, true);
        });
    }

    public void delete(Context context, List<SavePost> savePosts){
        // Runs on the caller's thread and reports nothing back.
        LocalDB.getInstance(context).getSavePostDB().delete(savePosts);
    }
}
