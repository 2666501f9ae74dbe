package com.zalrano.hydrocoach.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Uses NonSyncColumns, so blog posts have client timestamps but no server or IS_DELETED columns.
 */
public class HydrocoachContract$BlogPosts implements BaseColumns, HydrocoachContract$BlogPostColumns, HydrocoachContract$NonSyncColumns {
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI =
            HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("blog_posts").build();
    /**
     * Resolves to "posted_at DESC", which puts the newest post first.
     */
    public static final String DEFAULT_SORT = POSTED_AT + " DESC";
    /**
     * The mime type of a directory of items.
     */
    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.blog_post";
    /**
     * The mime type of a single item.
     */
    public static final String CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.blog_post";


    public static Uri buildBlogPostUri(String blogPostId) {
        return CONTENT_URI.buildUpon().appendPath(blogPostId).build();
    }

    /**
     * Returns path segment 1. This is the id only for buildBlogPostUri URIs; a paginator URI gives
     * "paginator".
     */
    public static String getBlogPostId(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    public static Uri buildBlogPostPaginatorUri(int pageId, int elementsPerPage) {
        return CONTENT_URI.buildUpon().appendPath("paginator").appendPath(String.valueOf(pageId)).appendPath(String.valueOf(elementsPerPage)).build();
    }

}
