/*
 * Keeps a running total of the list's vertical scroll and has the fragment move its header on
 * every scroll event. When a downward scroll nears the end of the list, it asks the fragment's
 * adapter for more posts.
 */
package com.zalrano.hydrocoach.blog.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrolling of the blog post list of a BlogPostsListFragment: moves its header with the list and
 * loads more posts once no more than visibleThreshold rows are left below the last visible one.
 */
public class BlogScrollListener extends RecyclerView.OnScrollListener {
    private final BlogPostsListFragment fragment;
    private final LinearLayoutManager layoutManager;
    private final int visibleThreshold;
    /**
     * Sum of every dy received since the listener was made; the header position follows this sum.
     */
    private int scrollY;

    public BlogScrollListener(BlogPostsListFragment fragment, LinearLayoutManager layoutManager, int visibleThreshold) {
        this.fragment = fragment;
        this.layoutManager = layoutManager;
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        scrollY += dy;
        BlogPostsListFragment.updateHeader(fragment, scrollY);
        // Only downward scrolls can load. For example, with 30 items and a threshold of 5, a last
        // visible position of 25 gives 25+5 >= 30, so more posts are requested, while 24 gives 29
        // and nothing happens. Every further downward scroll inside the threshold calls the
        // adapter again.
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() + visibleThreshold >= layoutManager.getItemCount()) {
            fragment.postsAdapter.loadMoreDataFromWebOrDb();
        }
    }
}
