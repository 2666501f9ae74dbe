/*
 * Carries one blog post between parsing, the database and the screens, and as a Parcelable through
 * intents such as BlogPostDetailActivity's extra. The Parcel constructor reads the fields in the
 * very order writeToParcel writes them, so a new field must be added at the same place in both.
 */
package com.zalrano.hydrocoach.blog.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One blog post of the RSS feed, as parsed and as stored in the blog posts table. An id of -1
 * marks a post not stored yet, -5364666000000L a time not known, -1 an image size not known.
 */
public class RssItem implements Parcelable {
    public int id = -1;
    public String link;
    public String title;
    public String content;
    public String imageLink;
    public String imagePathLocal;
    public String categories;
    public String author;
    public long postedAt = -5364666000000L;
    public boolean isRead;
    public boolean isFavorit;
    public String commentsUrl;
    /**
     * A separate stamp from postedAt that starts at the same unknown-time sentinel.
     */
    public long createdAt = -5364666000000L;
    public int imageWidth = -1;
    public int imageHeight = -1;

    public RssItem() {
    }

    protected RssItem(Parcel in) {
        id = in.readInt();
        link = in.readString();
        title = in.readString();
        content = in.readString();
        imageLink = in.readString();
        imagePathLocal = in.readString();
        categories = in.readString();
        author = in.readString();
        postedAt = in.readLong();
        // Booleans travel as ints: 1 reads back as true, and every other value, 0 included, as
        // false.
        isRead = in.readInt() == 1;
        isFavorit = in.readInt() == 1;
        commentsUrl = in.readString();
        createdAt = in.readLong();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(link);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(imageLink);
        dest.writeString(imagePathLocal);
        dest.writeString(categories);
        dest.writeString(author);
        dest.writeLong(postedAt);
        // Written as 1 or 0 to match the int reads in the Parcel constructor.
        dest.writeInt(isRead ? 1 : 0);
        dest.writeInt(isFavorit ? 1 : 0);
        dest.writeString(commentsUrl);
        dest.writeLong(createdAt);
        dest.writeInt(imageWidth);
        dest.writeInt(imageHeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RssItem> CREATOR = new Creator<RssItem>() {
        @Override
        public RssItem createFromParcel(Parcel in) {
            return new RssItem(in);
        }

        @Override
        public RssItem[] newArray(int size) {
            return new RssItem[size];
        }
    };
}
