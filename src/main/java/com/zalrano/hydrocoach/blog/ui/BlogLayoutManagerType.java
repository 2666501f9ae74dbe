/*
 * Names the layout of the blog post list; the linear layout is its only value.
 */
package com.zalrano.hydrocoach.blog.ui;

/**
 * The layout of the blog post list, kept across recreation of the BlogPostsListFragment.
 */
public enum BlogLayoutManagerType {
    LINEAR_LAYOUT_MANAGER
}
