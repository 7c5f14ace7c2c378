/*
 * Models one page of a post listing parsed from JSON: a list of items and a pagination link, taken
 * from search_pagination when pagination is absent. Each Item carries the post's parsed fields
 * plus transient display state (blocked, read, offline, a cached info line) and renders a title
 * with a download icon for offline posts and a colored vote, time and views line. Items are passed
 * between components as Parcelables, and compare equal to other Items by id and to ReadPost and
 * SavePost entries by url.
 */
package com.norravik.vollago.model;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.google.gson.annotations.Expose;
import com.norravik.vollago.R;
import com.norravik.vollago.util.ThemeUtils;
import com.norravik.vollago.widget.BaselineImageSpan;
import com.scglab.common.listadapter.RendererAdapter;

import java.util.ArrayList;
import java.util.List;

public class PostList {

    private List<Item> list;

    private Pagination pagination;

    private Pagination search_pagination;

    public List<Item> getList() {
        return list;
    }

    /**
     * Prepends, so the most recently added item comes first; the list is created on first use.
     */
    public void add(Item item) {
        if (list == null) list = new ArrayList<>();
        list.add(0, item);
    }

    /**
     * Prefers pagination and falls back to search_pagination; returns null when neither was
     * present.
     */
    public Pagination getPagination() {
        return pagination != null ? pagination : search_pagination;
    }

    public static class Pagination {

        private String url;

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "Pagination{" +
                    "url='" + url + '\'' +
                    '}';
        }
    }

    @RendererAdapter.Item
    public static class Item implements Parcelable {

        private String id;

        private String userid;
        private String url;

        private String title;

        private String name;

        private String avatar;

        private String time;

        private String thumbnail;

        private int comments;

        private int views;

        private int ups;

        /**
         * Transient fields hold display state set after parsing; of these only boardId is written
         * to a Parcel, so isBlock, read, isOffline and info are reset after unparceling.
         */
        @Expose
        private transient boolean isBlock;

        @Expose
        private transient String boardId;

        @Expose
        private transient CharSequence info;

        @Expose
        private transient boolean read;

        @Expose
        private transient boolean isOffline;


        /**
         * Shared by all items and loaded once from the first context that needs it; each offline
         * title call resets its bounds and tint.
         */
        @Expose
        private static transient Drawable imgDownload;

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };

        /**
         * Reads fields in exactly the order writeToParcel writes them, nine strings then comments,
         * views and ups; changing one side alone misreads every later field.
         */
        protected Item(Parcel in) {
            id = in.readString();
            userid = in.readString();
            url = in.readString();
            title = in.readString();
            name = in.readString();
            avatar = in.readString();
            time = in.readString();
            thumbnail = in.readString();
            boardId = in.readString();
            comments = in.readInt();
            views = in.readInt();
            ups = in.readInt();
        }

        /**
         * Sets only id, url, title and board id; counts stay 0 and the other strings null, so
         * getInfo returns null for such an item.
         */
        public Item(String id, String url, String title, String boardId) {
            this.id = id;
            this.url = url;
            this.title = title;
            this.boardId = boardId;
        }

        public String getId() {
            return id;
        }

        public String getUserId() {
            return userid;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        /**
         * For offline items returns a Spannable whose first character is drawn as the download
         * icon; other items get the plain title.
         */
        public CharSequence getTitle(Context context) {
            if (isOffline) {

                if (imgDownload == null) {
                    imgDownload = ContextCompat.getDrawable(context, R.drawable.ic_download_done);
                }
                // Bounds are 70% of the intrinsic size scaled by the font scale; e.g. a 24 px icon
                // at font scale 1.0 gets 16 px bounds, 16.8 truncated by the int cast.
                imgDownload.setBounds(
                        0,
                        0,
                        (int) (imgDownload.getIntrinsicWidth() * context.getResources().getConfiguration().fontScale * 0.7f),
                        (int) (imgDownload.getIntrinsicHeight() * context.getResources().getConfiguration().fontScale * 0.7f)
                );
                int textColor = ThemeUtils.resolveAttributes(context, new int[]{R.attr.paperText})[0];
                // mutate() gives this drawable its own state before tinting, so the color filter
                // is not shared with other drawables from the same resource.
                imgDownload.mutate().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

                // the first character is replaced by the download icon
                Spannable f = new SpannableString("c " + title);
                // The span covers index 0 only; the following space keeps a gap between icon and
                // title.
                f.setSpan(new BaselineImageSpan(imgDownload), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                return f;
            }
            return getTitle();
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getTime() {
            return time;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getPostBoardId() {
            return boardId;
        }

        public void setPostBoardId(String boardId) {
            this.boardId = boardId;
        }

        public int getComments() {
            return comments;
        }

        public int getViews() {
            return views;
        }

        public int getUps() {
            return ups;
        }

        public boolean isBlock() {
            return isBlock;
        }

        public void setBlock(boolean block) {
            isBlock = block;
        }

        public boolean isRead() {
            return read;
        }

        public void setRead() {
            read = true;
        }

        /**
         * Flips read and returns the new value; e.g. false becomes true and true is returned.
         */
        public boolean toggleRead() {
            return read ^= true;
        }

        public boolean isOffline() {
            return isOffline;
        }

        public void setOffline(boolean offline) {
            isOffline = offline;
        }

        /**
         * Builds and caches up to three parts joined by a middle dot: the vote count with an up or
         * down triangle in the vote color, the time, then views. ups already carries its sign, so
         * -3 shows as a down triangle followed by -3; zero ups and zero views are left out. With
         * nothing to show, info stays null and is rebuilt on the next call.
         */
        public CharSequence getInfo(Context context) {
            if (info != null)
                return info;

            SpannableStringBuilder sb = new SpannableStringBuilder();


            if (this.ups > 0) {
                Spannable f = new SpannableString("\u25B2" + ups);
                f.setSpan(new ForegroundColorSpan(ThemeUtils.getVoteColor(context, ups)), 0, f.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(f);
            } else if (this.ups < 0) {
                Spannable f = new SpannableString("\u25BC" + ups);
                f.setSpan(new ForegroundColorSpan(ThemeUtils.getVoteColor(context, ups)), 0, f.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(f);
            }

            if (this.time != null && this.time.length() > 0) {
                if (sb.length() != 0) {
                    sb.append(" \u00B7 ");
                }
                sb.append(this.time);
            }

            if (this.views != 0) {
                if (sb.length() != 0) {
                    sb.append(" \u00B7 ");
                }
                sb.append(String.valueOf(this.views));
            }

            if (sb.length() != 0) {
                info = sb.subSequence(0, sb.length());
            }

            return info;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "id='" + id + '\'' +
                    ", userid='" + userid + '\'' +
                    ", url='" + url + '\'' +
                    ", title='" + title + '\'' +
                    ", name='" + name + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", time='" + time + '\'' +
                    ", thumbnail='" + thumbnail + '\'' +
                    ", boardId='" + boardId + '\'' +
                    ", comments=" + comments +
                    ", views=" + views +
                    ", ups=" + ups +
                    ", isBlock=" + isBlock +
                    ", info=" + info +
                    ", read=" + read +
                    ", isOffline=" + isOffline +
                    '}';
        }

        /**
         * No file descriptors are written, so 0.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(userid);
            dest.writeString(url);
            dest.writeString(title);
            dest.writeString(name);
            dest.writeString(avatar);
            dest.writeString(time);
            dest.writeString(thumbnail);
            dest.writeString(boardId);
            dest.writeInt(comments);
            dest.writeInt(views);
            dest.writeInt(ups);
        }


        /**
         * Items are equal by id alone; against a ReadPost the urls must match, both null counting
         * as a match, and against a SavePost the url must be non-null and equal. Any other type is
         * unequal.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null)
                return false;
            if (this == o)
                return true;

            if (getClass() == o.getClass()) {
                Item item = (Item) o;
                return id.equals(item.id);
            }

            if (o instanceof ReadPost) {
                ReadPost post = (ReadPost) o;

                return url != null ? url.equals(post.getUrl()) : post.getUrl() == null;
            }

            if (o instanceof SavePost) {
                SavePost post = (SavePost) o;

                return url != null && url.equals(post.getUrl());
            }

            return false;
        }

        /**
         * Hashes id only, matching the Item-to-Item branch of equals.
         */
        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    @Override
    public String toString() {
        return "Post{" +
                "list=" + list +
                ", pagination=" + pagination +
                ", search_pagination=" + search_pagination +
                '}';
    }
}
