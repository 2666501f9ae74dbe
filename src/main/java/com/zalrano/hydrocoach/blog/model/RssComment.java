/*
 * Holds one comment's title, content, link, author and posting time, and passes it between
 * components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so the two must change together.
 */
package com.zalrano.hydrocoach.blog.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One comment of a blog post's comment feed. -5364666000000L marks a time not known.
 */
public class RssComment implements Parcelable {
    public String title;
    public String content;
    public String link;
    public String author;
    /**
     * Keeps the sentinel until something sets a real time, so callers compare against that value
     * and not against zero.
     */
    public long postedAt = -5364666000000L;

    public RssComment() {
    }

    protected RssComment(Parcel in) {
        title = in.readString();
        content = in.readString();
        link = in.readString();
        author = in.readString();
        postedAt = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(link);
        dest.writeString(author);
        dest.writeLong(postedAt);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Android looks up this field by name to recreate comments from a Parcel, including arrays of
     * them.
     */
    public static final Creator<RssComment> CREATOR = new Creator<RssComment>() {
        @Override
        public RssComment createFromParcel(Parcel in) {
            return new RssComment(in);
        }

        @Override
        public RssComment[] newArray(int size) {
            return new RssComment[size];
        }
    };
}
