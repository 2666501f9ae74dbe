/*
 * Fetches one blog post's comment feed on the IntentService worker thread and reports the outcome
 * by local broadcast. The intent supplies the feed URL and a comment limit. RssCommentParseHandler
 * turns the SAX-parsed feed into RssComment objects. The finish broadcast always carries a list,
 * which is empty on any failure, and an error message that is null only on success.
 */
package com.zalrano.hydrocoach.blog.service;

import android.app.IntentService;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.blog.parser.RssCommentParseHandler;
import com.zalrano.hydrocoach.blog.util.BlogGtmConsts;
import com.zalrano.hydrocoach.blog.model.RssComment;
import com.zalrano.hydrocoach.util.LogTags;
import com.google.firebase.crash.FirebaseCrash;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class BlogPostCommentsService extends IntentService {

    private static final String logTag = LogTags.tagFor(BlogPostCommentsService.class);

    /**
     * The system creates the service through this no-argument constructor, and the name given to
     * the superclass labels the worker thread.
     */
    public BlogPostCommentsService() {
        super("RssreaderComments");
    }

    public BlogPostCommentsService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long startTime = System.currentTimeMillis();
        // A missing extra falls back to the blog's default visible comment count, which the handler uses
        // as its limit.
        int maxCommentsCount = intent.getIntExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_MAX_COMMENTS_COUNT", BlogGtmConsts.getMaxVisibleComments());
        String commentsUrl = intent.getStringExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_COMMENTS_URL");

        String errorMessage = null;
        ArrayList<RssComment> commentList = new ArrayList<>();

        final StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("[COMMENT-RSS-LIFECYCLE]").append(" ");
        logBuilder.append("service start - maxComments: ");
        logBuilder.append(maxCommentsCount).append("\n");
        logBuilder.append("url: ").append(commentsUrl);

        // TextUtils.isEmpty is true for both null and an empty string, so a missing URL extra
        // reaches the else branch and reports the comments error without any network access.
        if (!TextUtils.isEmpty(commentsUrl)) {
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // the feed comes from the network, so external entities are not resolved
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser sp = spf.newSAXParser();
                // The handler receives the limit, and its comments are read only after parse has
                // consumed the whole feed.
                RssCommentParseHandler handler = new RssCommentParseHandler(maxCommentsCount);
                // With a String argument, SAXParser.parse treats it as a URI, so this call opens
                // the connection and blocks the worker thread until the feed has been read.
                sp.parse(commentsUrl, handler);
                commentList = handler.getComments();
            } catch (IOException ex) {
                commentList = new ArrayList<>();
                errorMessage = "timeout";
                FirebaseCrash.log("CommentUri= " + commentsUrl);
                FirebaseCrash.log("RssCommentReader timeout");
                FirebaseCrash.report(ex);
            } catch (Exception ex) {
                commentList = new ArrayList<>();
                errorMessage = getResources().getString(R.string.blog_error_fetching_comments);
                FirebaseCrash.log("CommentUri= " + commentsUrl);
                FirebaseCrash.log("RssCommentReader: " + errorMessage);
                FirebaseCrash.report(ex);
            }
        } else {
            errorMessage = getResources().getString(R.string.blog_error_fetching_comments);
        }

        // putParcelableArrayListExtra requires the elements to be Parcelable. A receiver tells
        // success from failure by whether the error message is null.
        Intent response = new Intent("com.zalrano.hydrocoach.BROADCAST_ACTION_RSS_COMMENTS_FINISH");
        response.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_FINISH_ERROR_MESSAGE", errorMessage);
        response.putParcelableArrayListExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_FINISH_ITEMS", commentList);

        LocalBroadcastManager.getInstance(this).sendBroadcast(response);

        final StringBuilder finishLogBuilder = new StringBuilder();
        finishLogBuilder.append("[COMMENT-RSS-LIFECYCLE]").append(" ");
        finishLogBuilder.append("service finish - maxComments: ");
        finishLogBuilder.append(maxCommentsCount).append("\n");
        finishLogBuilder.append("url: ").append(commentsUrl).append("\n");
        // The milliseconds are divided by 1000.0 to give seconds, so 2350 ms becomes 2.35.
        finishLogBuilder.append("duration: ").append((System.currentTimeMillis() - startTime) / 1000.0).append(" sec").append("\n");
        finishLogBuilder.append("new items: ").append(commentList.size());
    }
}
