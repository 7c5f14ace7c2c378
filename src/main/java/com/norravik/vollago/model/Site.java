/*
 * Describes one site as a Parcelable value holding its flags, names, domain, terms text, charset
 * and a nested Config with a color and an avatar URL pattern. Parcel writing and reading go field
 * by field in a fixed order that both sides must keep identical, and Config is nested through
 * writeParcelable/readParcelable. Two sites are equal when their ids are equal. getConfig builds a
 * Config from the theme's primaryBackground when none exists, and replaces its color with that
 * attribute whenever a day or night theme is selected.
 */
package com.norravik.vollago.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.norravik.vollago.R;
import com.norravik.vollago.store.UserSetting;
import com.norravik.vollago.util.ThemeUtils;
import com.scglab.common.listadapter.RendererAdapter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RendererAdapter.Item
public class Site implements Parcelable {

    public static final Parcelable.Creator<Site> CREATOR = new Parcelable.Creator<Site>() {
        @Override
        public Site createFromParcel(Parcel source) {
            return new Site(source);
        }

        @Override
        public Site[] newArray(int size) {
            return new Site[size];
        }
    };

    /**
     * Vollago.getSites() leaves out sites whose flag is false; Vollago.getAllSites() still
     * includes them.
     */
    private boolean enabled = true;

    /**
     * Vollago.apply keeps this local value when a site with the same id arrives from remote.
     */
    private boolean hide = false;

    private String id;

    private String name;

    private String abbr;

    private String domain;

    private String eula;

    private String charset = "UTF-8";

    private Config config;

    public Site(){
    }

    /**
     * For user-defined entries, id, name and abbr all take the given name and domain stays null,
     * so isUserCustom() returns true.
     */
    public Site(String name){
        this.id = name;
        this.name = name;
        this.abbr = name;
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one side without the other would
     * shift every later field.
     */
    protected Site(Parcel in) {
        this.enabled = in.readByte() != 0;
        this.hide = in.readByte() != 0;
        this.id = in.readString();
        this.name = in.readString();
        this.abbr = in.readString();
        this.domain = in.readString();
        this.eula = in.readString();
        this.charset = in.readString();
        this.config = in.readParcelable(Config.class.getClassLoader());
    }

    public boolean isUserCustom(){
        return domain == null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide){
        this.hide = hide;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAbbr() {
        return abbr;
    }

    public String getDomain() {
        return domain;
    }

    public String getEula() {
        return eula;
    }

    public String getCharset() {
        return charset;
    }

    /**
     * Creates a Config when there is none, seeded with the primaryBackground color resolved from
     * the given context. Then, if the current day or night theme id from UserSetting is nonzero,
     * that color is resolved again and overwrites the stored one on every call. So a color that
     * came with the Config survives only while the theme id is 0.
     */
    public Config getConfig(Context activity){
        if(config == null){
            config = new Config(ThemeUtils.resolveAttributes(activity, new int[]{R.attr.primaryBackground})[0]);
        }

        boolean night_theme = UserSetting.isNightTheme(activity);

        int theme = night_theme ? UserSetting.getNightTheme(activity) : UserSetting.getDayTheme(activity);

        if(theme != 0){
            config.setColor(ThemeUtils.resolveAttributes(activity, new int[]{R.attr.primaryBackground})[0]);
        }

        return config;
    }

    @Override
    public String toString() {
        return "Site{" +
                "enabled=" + enabled +
                ", hide=" + hide +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", abbr='" + abbr + '\'' +
                ", domain='" + domain + '\'' +
                ", eula='" + eula + '\'' +
                ", charset='" + charset + '\'' +
                ", Config='" + (config == null ? "null" : config.toString()) + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Site site = (Site) o;

        // Two null ids count as equal, which matches hashCode returning 0 for a null id.
        // Vollago.apply finds the same site across updates through this, so the id alone
        // identifies a site.
        return id != null ? id.equals(site.id) : site.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hide ? (byte) 1 : (byte) 0);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.abbr);
        dest.writeString(this.domain);
        dest.writeString(this.eula);
        dest.writeString(this.charset);
        // Config goes last, after the strings, to match the read order in Site(Parcel).
        dest.writeParcelable(this.config, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static class Config implements Parcelable {

        private String color;

        /**
         * Zero means the color has not been resolved yet, and getColor() then falls back to
         * parsing color.
         */
        private int colorCode = 0;

        private String avatar_url_pattern;

        /**
         * Compiled from avatar_url_pattern on first use; it is transient and not parcelled, so it
         * is rebuilt after unparcelling.
         */
        private transient Pattern avatarPattern = null;

        Config(int color){
            this.colorCode = color;
        }

        public void setColor(int color) {
            this.colorCode = color;
        }

        /**
         * Parses the color string only while colorCode is 0, then caches the result; for example,
         * "#FF0000" becomes 0xFFFF0000 and later calls return the cached value.
         */
        public int getColor() {
            if(colorCode == 0){
                colorCode = Color.parseColor(color);
            }
            return colorCode;
        }

        /**
         * Returns false when no pattern is configured. Otherwise it uses find(), so the pattern
         * may match anywhere in the url rather than the whole string.
         */
        public boolean isAvatar(String url){
            if(avatar_url_pattern == null){
                return false;
            }

            if(avatarPattern == null){
                avatarPattern = Pattern.compile(this.avatar_url_pattern);
            }

            Matcher matcher = avatarPattern.matcher(url);
            return matcher.find();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes color, then the avatar pattern, then colorCode, which is the order
            // Config(Parcel) reads back.
            dest.writeString(this.color);
            dest.writeString(this.avatar_url_pattern);
            dest.writeInt(this.colorCode);
        }

        protected Config(Parcel in) {
            this.color = in.readString();
            this.avatar_url_pattern = in.readString();
            this.colorCode = in.readInt();
        }

        public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {
            @Override
            public Config createFromParcel(Parcel source) {
                return new Config(source);
            }

            @Override
            public Config[] newArray(int size) {
                return new Config[size];
            }
        };
    }
}
