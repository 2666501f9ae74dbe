/*
 * Bound to one fragment, this receiver handles each finish broadcast by hiding the fragment's
 * loading view. It then reads the parcelled item list and the page number from the intent extras
 * and hands both to the fragment's posts adapter.
 */
package com.zalrano.hydrocoach.blog.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrano.hydrocoach.blog.model.RssItem;
import com.zalrano.hydrocoach.blog.util.BlogConsts;

import java.util.ArrayList;

/**
 * Takes the finish broadcast of the BlogPostsService into a BlogPostsListFragment: the loading
 * view goes, and the new posts join the list (below it for a page after the first).
 */
public class RssReaderFinishReceiver extends BroadcastReceiver {
    private final BlogPostsListFragment fragment;

    public RssReaderFinishReceiver(BlogPostsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Loading is hidden before any extra is read, so the indicator goes whatever the broadcast
        // carries.
        BlogPostsListFragment.hideLoading(fragment);
        ArrayList<RssItem> items = intent.getParcelableArrayListExtra(BlogConsts.EXTRA_RSSREADER_FINISH_ITEMS);
        // A broadcast without a page extra counts as page 1, so its items are not treated as a
        // later page.
        int page = intent.getIntExtra(BlogConsts.EXTRA_RSSREADER_FINISH_PAGE, 1);
        // The last argument is true only from page 2 on; for example, page 1 gives false and page
        // 3 gives true.
        fragment.postsAdapter.addItems(items, true, page > 1);
    }
}
