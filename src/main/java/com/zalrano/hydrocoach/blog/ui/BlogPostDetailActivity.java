/*
 * Shows one blog post, passed in the intent as a Parcelable RssItem, and marks it read through
 * BlogUtils.
 */
package com.zalrano.hydrocoach.blog.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.blog.model.RssItem;
import com.zalrano.hydrocoach.blog.util.BlogConsts;
import com.zalrano.hydrocoach.blog.util.BlogUtils;

/**
 * One blog post (BlogUtils.startBlogPostDetailActivity): its title and text; opening it marks the
 * post read.
 */
public class BlogPostDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RssItem rssItem = getIntent().getParcelableExtra(BlogConsts.EXTRA_RSS_ITEM);
        // Without the extra there is nothing to show, so the activity closes before any layout is
        // set.
        if (rssItem == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_blog_post_detail);
        ((TextView) findViewById(R.id.blog_post_title)).setText(rssItem.title);
        ((TextView) findViewById(R.id.blog_post_content)).setText(rssItem.content);
        // Runs on every onCreate, so recreating the activity, for example on rotation, saves the
        // post as read again.
        BlogUtils.markAsReadAndSaveInDb(this, rssItem);
    }
}
