/*
 * Wraps the board_setting DAO behind a single shared instance so callers can read, upsert and
 * remove the name a user gives a board. getAll runs on the caller's thread and returns a
 * boardId-to-name map, which LocalCache.getGroup uses to rename boards. get, add and delete pass
 * their work to executor from BaseStore, and get and delete report back through sendResult with
 * the callback.
 */
package com.norravik.vollago.store;

import android.content.Context;

import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.BoardSetting;
import com.norravik.vollago.model.Group;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.util.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoardSettingStore extends BaseStore {
    private static final BoardSettingStore ourInstance = new BoardSettingStore();

    public static BoardSettingStore getInstance() {
        return ourInstance;
    }

    private BoardSettingStore() {
    }

    /**
     * Always returns a map, empty when nothing is stored; if two rows share a boardId, the later
     * row's name replaces the earlier one.
     */
    public Map<String, String> getAll(Context context, String siteId) {
        List<BoardSetting> list = LocalDB.getInstance(context).getBoardSettingDB().getAll(siteId);
        Map<String, String> map = new HashMap<>();
        if (list != null) {
            for (BoardSetting setting : list) {
                map.put(setting.getBoardId(), setting.getUserDefineName());
            }
        }
        return map;
    }

    public void get(Context context, String siteId, String boardId, final Callback<BoardSetting> callback) {
        executor(() -> sendResult(context, callback, LocalDB.getInstance(context).getBoardSettingDB().get(siteId, boardId)));
    }

    public void add(final Context context, final Site site, final Board board, final String userDefineName) {
        executor(() -> {
            // Acts as an upsert: an existing row keeps its id and only its name changes, otherwise
            // a new row is inserted with id 0 so the database assigns the key.
            BoardSetting setting = LocalDB.getInstance(context).getBoardSettingDB().get(site.getId(), board.getId());
            if (setting != null) {
                setting.setUserDefineName(userDefineName);
                LocalDB.getInstance(context).getBoardSettingDB().update(setting);
            } else {
                LocalDB.getInstance(context).getBoardSettingDB().add(new BoardSetting(site.getId(), board.getId(), userDefineName));
            }
        });
    }

    public void delete(final Context context, final Site site, final Board board, final Callback<String> callback) {
        executor(() -> {
            // The row is removed before the groups are read, so getGroup no longer applies this
            // board's user-defined name and the name found below is the cached one.
            LocalDB.getInstance(context).getBoardSettingDB().delete(site.getId(), board.getId());
            try {
                // Any exception while reading the cache, such as getGroup returning null, ends the
                // search and the callback gets "" instead.
                for (Group group : LocalCache.getGroup(context, site)) {
                    for (Board group_board : group.getBoards()) {
                        if (group_board.getId().equals(board.getId())) {
                            // The first group holding a board with the same id wins. For example,
                            // if board "b1" sits in the second group, that board's name is sent
                            // and return skips the final "".
                            sendResult(context, callback, group_board.getName());
                            return;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            sendResult(context, callback, "");
        });
    }
}
