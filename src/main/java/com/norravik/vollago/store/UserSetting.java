/*
 * Stores the app's display and behaviour preferences in one private SharedPreferences store and
 * exposes them as static getters and setters keyed by string constants. Most settings are a read
 * with a default and a write through an editor; the theme setters commit synchronously while the
 * other setters apply asynchronously. Font choice ties parallel lists together by one shared
 * index: the stored index picks a key, a display name and a Typeface, and setFontFamily also
 * registers matching asset fonts with Typekit. Two values live in static fields for the life of
 * the process: the lazily built Typeface array and the read-post alpha flag.
 */
package com.norravik.vollago.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;

import com.norravik.vollago.util.FontUtils;
import com.tsengvn.typekit.Typekit;

public class UserSetting {

    /**
     * Every accessor opens this same file name, so all keys below share one store.
     */
    private static final String STORE_NAME = "USER_SETTING";

    private static final String KEY_THEME_DAY = "KEY_THEME_DAY";
    private static final String KEY_THEME_NIGHT = "KEY_THEME_NIGHT";
    private static final String KEY_IS_NIGHT_THEME = "KEY_IS_NIGHT_THEME";
    private static final String KEY_FONT_FAMILY = "KEY_FONT_FAMILY";
    private static final String KEY_FONT_SCALE = "KEY_FONT_SCALE";
    private static final String KEY_DATA_SAVE = "KEY_DATA_SAVE";
    private static final String KEY_SITE_COL_COUNT = "KEY_SITE_COL_COUNT";
    private static final String KEY_SITE_ROW_COUNT = "KEY_SITE_ROW_COUNT";
    private static final String KEY_FULLSCREEN = "KEY_FULLSCREEN";
    private static final String KEY_SWIPE_BACK_BUTTON = "KEY_SWIPE_BACK_BUTTON";
    private static final String KEY_SWIPE_SENSITIVITY = "KEY_SWIPE_SENSITIVITY";
    private static final String KEY_SIDE_MENU_AUTO_OPEN = "KEY_SIDE_MENU_AUTO_OPEN";
    private static final String KEY_READ_POST_ALPHA = "KEY_READ_POST_ALPHA";


    /**
     * Built once on first use by getFontFamilyList and then reused, so later calls ignore the
     * Context they pass.
     */
    private static Typeface[] fontFamilyList;
    /**
     * Null means not yet read; once loaded, reads come from here, not from the store.
     */
    private static Boolean isReadPostAlpha;

    /**
     * Only static members exist, so instances are never created.
     */
    private UserSetting() {
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The position of each name is the index stored under KEY_THEME_DAY; a new array is built on
     * every call.
     */
    public static String[] getDayThemeName() {
        return new String[] {
                "기본",
                "오래된 종이",
                "순정마초",
                "밝은 테마 (by tidepool)"
        };
    }

    /**
     * Defaults to 0, the first entry of getDayThemeName, when nothing was saved.
     */
    public static int getDayTheme(Context context) {
        return getSharedPreferences(context).getInt(KEY_THEME_DAY, 0);
    }

    public static void setDayTheme(Context context, int themeIndex) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(KEY_THEME_DAY, themeIndex);
        // commit writes synchronously, so a following getDayTheme already sees the new index.
        editor.commit();
    }

    /**
     * The position of each name is the index stored under KEY_THEME_NIGHT.
     */
    public static String[] getNightThemeName() {
        return new String[] {
                "기본",
                "번인하지마",
                "나잇 테마 (by tidepool)",
                "Solarized Dark (by tidepool)",
                "twitterrific"
        };
    }

    public static int getNightTheme(Context context) {
        return getSharedPreferences(context).getInt(KEY_THEME_NIGHT, 0);
    }

    public static void setNightTheme(Context context, int themeIndex) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(KEY_THEME_NIGHT, themeIndex);
        editor.commit();
    }

    public static boolean isNightTheme(Context context) {
        // Migrate the legacy key to KEY_IS_NIGHT_THEME
        if (UserSetting.getSharedPreferences(context).contains("KEY_NIGHT_THEME")) {
            // Copies the old boolean into the new key before the old key is removed, so the user's
            // choice survives the rename.
            setIsNightTheme(context, UserSetting.getSharedPreferences(context).getBoolean("KEY_NIGHT_THEME", false));
            SharedPreferences.Editor editor = UserSetting.getSharedPreferences(context).edit();
            // Removing the old key makes the contains check fail on later calls, so the migration
            // runs at most once.
            editor.remove("KEY_NIGHT_THEME");
            editor.commit();
        }
        return getSharedPreferences(context).getBoolean(KEY_IS_NIGHT_THEME, false);
    }

    public static void setIsNightTheme(Context context, boolean isNightTheme) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(KEY_IS_NIGHT_THEME, isNightTheme);
        editor.commit();
    }

    public static void setFontFamily(Context context, int fontIndex) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(KEY_FONT_FAMILY, fontIndex);
        // apply writes asynchronously, unlike the commit used by the theme setters.
        editor.apply();

        // Indexes 0 to 3 register both a normal and a bold asset face; an index outside 0 to 4 is
        // still stored but changes no Typekit face.
        switch (fontIndex) {
            case 0:
                Typekit.getInstance()
                        .addNormal(Typekit.createFromAsset(context, "font/nanum_barun_gothic_r.ttf"))
                        .addBold(Typekit.createFromAsset(context, "font/nanum_barun_gothic_b.ttf"));
                break;
            case 1:
                Typekit.getInstance()
                        .addNormal(Typekit.createFromAsset(context, "font/nanum_square_round_r.ttf"))
                        .addBold(Typekit.createFromAsset(context, "font/nanum_square_round_b.ttf"));
                break;
            case 2:
                Typekit.getInstance()
                        .addNormal(Typekit.createFromAsset(context, "font/iropke_batang_m.ttf"))
                        .addBold(Typekit.createFromAsset(context, "font/iropke_batang_m.ttf"));
                break;
            case 3:
                Typekit.getInstance()
                        .addNormal(Typekit.createFromAsset(context, "font/spoqa_han_sans_r.ttf"))
                        .addBold(Typekit.createFromAsset(context, "font/spoqa_han_sans_b.ttf"));
                break;
            case 4:
                // Only the normal face is replaced, so the bold face stays whatever Typekit held
                // before.
                Typekit.getInstance()
                        .addNormal(FontUtils.loadFont(context));
                break;
        }
    }

    public static int getFontFamilyIndex(Context context) {
        return getSharedPreferences(context).getInt(KEY_FONT_FAMILY, 0);
    }

    public static Typeface getFontFamily(Context context) {
        // The stored index must lie in 0 to 4, the length of the cached array; for example an
        // index of 2 returns the third asset typeface.
        return getFontFamilyList(context)[getFontFamilyIndex(context)];
    }

    public static String getFontFamilyName(Context context) {
        // Shares the index order of getFontFamilyNameList and getFontFamilyList, so index 4 always
        // means the downloaded font.
        return getFontFamilyKeyList()[getFontFamilyIndex(context)];
    }

    public static String[] getFontFamilyKeyList() {
        return new String[] {
                "NanumBarunGothic",
                "NanumSquareRound",
                "IropkeBatang",
                "SpoqaHanSans",
                "DownloadedFont"
        };
    }

    public static String[] getFontFamilyNameList() {
        return new String[] {
                "나눔 바른 고딕",
                "나눔 스퀘어 라운드",
                "이롭게 바탕",
                "스포카 한 산스",
                "다운로드 폰트"
        };
    }

    public static Typeface[] getFontFamilyList(Context context) {
        if (fontFamilyList == null) {
            // The order must match the switch in setFontFamily; slot 4 holds the system
            // sans-serif, not the font FontUtils loads.
            fontFamilyList = new Typeface[] {
                    Typekit.createFromAsset(context, "font/nanum_barun_gothic_r.ttf"),
                    Typekit.createFromAsset(context, "font/nanum_square_round_r.ttf"),
                    Typekit.createFromAsset(context, "font/iropke_batang_m.ttf"),
                    Typekit.createFromAsset(context, "font/spoqa_han_sans_r.ttf"),
                    Typeface.SANS_SERIF
            };
        }
        return fontFamilyList;
    }

    public static void setFontScale(Context context, float size) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putFloat(KEY_FONT_SCALE, size);
        editor.apply();
    }

    public static float getFontScale(Context context) {
        // Defaults to 1f, meaning unscaled text when the user never chose a size.
        return getSharedPreferences(context).getFloat(KEY_FONT_SCALE, 1f);
    }

    public static void setDataSave(Context context, boolean isEnable) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(KEY_DATA_SAVE, isEnable);
        editor.apply();
    }

    public static boolean getDataSave(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_DATA_SAVE, false);
    }

    /**
     * Saving is active only when the user enabled it and Wi-Fi is not connected; for example,
     * enabled while on Wi-Fi returns false.
     */
    public static boolean isDataSave(Context context) {
        if (getDataSave(context)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return !connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        } else {
            return false;
        }
    }

    public static int getSiteColCount(Context context) {
        // Defaults to 6 columns when no value was saved.
        return getSharedPreferences(context).getInt(KEY_SITE_COL_COUNT, 6);
    }

    public static void setSiteColCount(Context context, int sizeInt) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(KEY_SITE_COL_COUNT, sizeInt);
        editor.apply();
    }

    public static int getSiteRowCount(Context context) {
        // Defaults to 0 rows when no value was saved.
        return getSharedPreferences(context).getInt(KEY_SITE_ROW_COUNT, 0);
    }

    public static void setSiteRowCount(Context context, int sizeInt) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(KEY_SITE_ROW_COUNT, sizeInt);
        editor.apply();
    }

    public static boolean isFullscreen(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_FULLSCREEN, false);
    }

    public static void setFullscreen(Context context, boolean isFullscreen) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(KEY_FULLSCREEN, isFullscreen);
        editor.apply();
    }

    public static boolean isSwipeBackButton(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_SWIPE_BACK_BUTTON, false);
    }

    public static void setSwipeBackButton(Context context, boolean isSwipeBackButton) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(KEY_SWIPE_BACK_BUTTON, isSwipeBackButton);
        editor.apply();
    }

    public static float getSwipeSensitivity(Context context) {
        // Defaults to 1f, the top of the range the setter allows.
        return getSharedPreferences(context).getFloat(KEY_SWIPE_SENSITIVITY, 1f);
    }

    public static void setSwipeSensitivity(Context context, float swipeSensitivity) {
        // Clamps into 0 to 1 before storing; for example 1.5 becomes 1 and -0.2 becomes 0.
        swipeSensitivity = Math.max(Math.min(swipeSensitivity, 1f), 0f);

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putFloat(KEY_SWIPE_SENSITIVITY, swipeSensitivity);
        editor.apply();
    }

    public static boolean isSideMenuAutoOpen(Context context) {
        // Defaults to true, so the side menu opens automatically until the user turns it off.
        return getSharedPreferences(context).getBoolean(KEY_SIDE_MENU_AUTO_OPEN, true);
    }

    public static void setSideMenuAutoOpen(Context context, boolean isSideMenuAutoOpen) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(KEY_SIDE_MENU_AUTO_OPEN, isSideMenuAutoOpen);
        editor.apply();
    }

    public static boolean isReadPostAlpha(Context context) {
        // Reads the store only the first time; later calls return the cached value, so a change to
        // this key made outside setReadPostAlpha is not seen.
        if (isReadPostAlpha == null) {
            isReadPostAlpha = getSharedPreferences(context).getBoolean(KEY_READ_POST_ALPHA, true);
        }
        return isReadPostAlpha;
    }

    public static void setReadPostAlpha(Context context, boolean isReadPostAlpha) {
        // Updating the cache first lets isReadPostAlpha return the new value at once, even before
        // the asynchronous apply finishes.
        UserSetting.isReadPostAlpha = isReadPostAlpha;
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(KEY_READ_POST_ALPHA, isReadPostAlpha);
        editor.apply();
    }

}
