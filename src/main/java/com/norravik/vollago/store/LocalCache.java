/*
 * Keeps app-wide values in the private SharedPreferences file "VOLLAGO": the API address, a
 * version number, a clock offset, a JSON Vollago object, per-site groups, rules and ids, and the
 * EULA flag. Objects are stored as JSON through a single Gson instance, and per-site entries use a
 * key prefix followed by the site id. getGroup also reads UserBoardStore and BoardSettingStore, so
 * the groups it returns put the user's own boards first and carry user-defined board names.
 */
package com.norravik.vollago.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Group;
import com.norravik.vollago.model.Rule;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.model.UserBoard;
import com.norravik.vollago.model.Vollago;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LocalCache {

    /**
     * Name of the SharedPreferences file that holds every key below.
     */
    private static final String STORE_NAME = "VOLLAGO";
    private static final String KEY_VOLLAGO = "KEY_VOLLAGO";
    private static final String KEY_VERSION = "KEY_VERSION";
    private static final String KEY_TIMESTAMP_GAP = "KEY_TIMESTAMP_GAP";
    /**
     * Prefixes: the site id is appended, giving one entry per site.
     */
    private static final String KEY_GROUP = "KEY_GROUP_";
    private static final String KEY_RULE = "KEY_RULE_";
    private static final String KEY_EULA = "KEY_EULA";
    private static final String KEY_ID = "KEY_ID_";

    private static final String KEY_API = "KEY_API";
    private static String API = "http://backend.example:8099/app/";
    /**
     * Set by setAPI and getAPI; the shown methods never read it.
     */
    private static String apiCache;

    /**
     * Filled on the first getTimestampGap call and kept for the life of the process.
     */
    private static Integer timestampGap;
    private static final Gson GSON = new Gson();

    private LocalCache() {
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public static void setAPI(Context context, String api) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(KEY_API, api);
        // commit writes synchronously, unlike the apply calls elsewhere in this class, so the
        // address is on disk when setAPI returns; the boolean result is dropped.
        editor.commit();
        apiCache = api;
    }

    public static String getAPI(Context context) {
        // Re-reads the preference on every call, falling back to the built-in address when none
        // was saved.
        apiCache = getSharedPreferences(context).getString(KEY_API, API);
        return apiCache;
    }

    public static void resetAPI(Context context) {
        // Stores the built-in address explicitly rather than removing the key.
        setAPI(context, API);
    }

    public static void setVersion(Context context, long version) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong(KEY_VERSION, version);
        editor.apply();
    }

    public static void setTimestampGap(Context context, long timestamp) {
        long currentTimestamp = System.currentTimeMillis() / 1000L;
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // Stores the stored timestamp minus the local clock in seconds, narrowed to int. For
        // example, 1000 passed against a local 990 stores 10.
        editor.putInt(KEY_TIMESTAMP_GAP, (int) (timestamp - currentTimestamp));
        editor.apply();
    }

    public static int getTimestampGap(Context context) {
        // Only the first call reads the preference; a later setTimestampGap does not refresh this
        // field.
        if (timestampGap == null) {
            timestampGap = getSharedPreferences(context).getInt(KEY_TIMESTAMP_GAP, 0);
        }
        return timestampGap;
    }

    public static long getVersion(Context context) {
        // -1 means no version has been stored yet.
        return getSharedPreferences(context).getLong(KEY_VERSION, -1);
    }

    public static void setVollago(Context context, Vollago vollago, boolean override) {
        // A value that Vollago.isNull rejects is never written, leaving the stored copy unchanged.
        if (Vollago.isNull(vollago)) {
            return;
        }
        if (!override) {
            // Without override, the stored value and the new one are combined by Vollago.apply
            // before saving.
            vollago = Vollago.apply(getVollago(context), vollago);
        }
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(KEY_VOLLAGO, GSON.toJson(vollago));
        editor.apply();
    }

    public static Vollago getVollago(Context context) {
        String vollago = getSharedPreferences(context).getString(KEY_VOLLAGO, null);
        try {
            // Gson returns null for a missing entry, and a parse failure also returns null.
            return GSON.fromJson(vollago, Vollago.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setGroup(Context context, Site site, Group[] groups) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(KEY_GROUP + site.getId(), GSON.toJson(groups));
        editor.apply();
    }

    public static Group[] getGroup(Context context, Site site) {
        Group[] groups;
        try {
            // A parse failure becomes an empty array, while a missing key gives null; either one
            // is returned unchanged below, without user boards or names applied.
            groups = GSON.fromJson(getSharedPreferences(context).getString(KEY_GROUP + site.getId(), null), Group[].class);
        } catch (Exception e) {
            groups = new Group[0];
        }
        if (groups == null || groups.length == 0) {
            return groups;
        }
        List<UserBoard> userBoards = UserBoardStore.getInstance().getAll(context, site.getId());
        if (userBoards != null && !userBoards.isEmpty()) {
            // Put the user's own boards in front as the first group
            Group group = new Group(context, userBoards);
            // Grows the array by one and shifts every group right. For example, [A, B] becomes [A,
            // B, null], then [A, A, B], then [U, A, B] once slot 0 is set.
            groups = Arrays.copyOf(groups, groups.length + 1);
            System.arraycopy(groups, 0, groups, 1, groups.length - 1);
            groups[0] = group;
        }
        Map<String, String> boardSetting = BoardSettingStore.getInstance().getAll(context, site.getId());
        if (boardSetting != null && !boardSetting.isEmpty()) {
            // Renames apply to every board in every group, including the user-board group; the
            // groups are parsed fresh on each call, so the renamed names never reach the stored
            // JSON.
            for (Group group : groups) {
                for (Board board : group.getBoards()) {
                    if (boardSetting.containsKey(board.getId())) {
                        board.setName(boardSetting.get(board.getId()));
                    }
                }
            }
        }
        return groups;
    }

    public static void setRule(Context context, Map<String, Rule> ruleMap) {
        // Each site's rule is written with its own apply through the single-rule overload.
        for (String key : ruleMap.keySet()) {
            setRule(context, key, ruleMap.get(key));
        }
    }

    public static void setRule(Context context, String siteId, Rule rule) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(KEY_RULE + siteId, GSON.toJson(rule));
        editor.apply();
    }

    public static Rule getRule(Context context, Site site) {
        String rule = getSharedPreferences(context).getString(KEY_RULE + site.getId(), null);
        try {
            // A missing entry or a parse failure returns null.
            return GSON.fromJson(rule, Rule.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean getEula(Context context) {
        // false until setEula has been called once; nothing here sets it back to false.
        return getSharedPreferences(context).getBoolean(KEY_EULA, false);
    }

    public static void setEula(Context context) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(KEY_EULA, true);
        editor.apply();
    }

    public static void setId(Context context, Site site, String id) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(KEY_ID + site.getId(), id);
        editor.apply();
    }

    public static String getId(Context context, Site site) {
        // null when no id was saved for this site.
        return getSharedPreferences(context).getString(KEY_ID + site.getId(), null);
    }

}
