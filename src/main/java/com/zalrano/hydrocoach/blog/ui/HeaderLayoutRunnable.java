/*
 * Holds one fragment and, when run, passes it with 0 to the fragment's static updateHeader, so
 * whoever schedules this runnable decides when the header is laid out.
 */
package com.zalrano.hydrocoach.blog.ui;

/**
 * Lays the header of a BlogPostsListFragment out for the top of the list once its views are
 * measured (tablets, where the list is narrower than the screen).
 */
public class HeaderLayoutRunnable implements Runnable {
    private final BlogPostsListFragment fragment;

    public HeaderLayoutRunnable(BlogPostsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        BlogPostsListFragment.updateHeader(fragment, 0);
    }
}
