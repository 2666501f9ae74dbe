/*
 * Fetches one page of the blog's RSS feed, stores its posts in the database and announces the
 * result by local broadcast. The method returns at once when LanguageUtils.isAppInstalled reports
 * the pro package or when the intent is null. Every item with a valid link is inserted or updated
 * by URL. Only items with no existing row count as new, and only those drive analytics, the
 * new-item counter, the notification and the broadcast list. Timer requests keep the timer going:
 * a failed parse schedules a retry and stops, while a completed run restarts the regular timer.
 */
package com.zalrano.hydrocoach.blog.service;

import android.app.IntentService;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.blog.parser.RssParseHandler;
import com.zalrano.hydrocoach.blog.util.BlogUtils;
import com.zalrano.hydrocoach.blog.model.RssItem;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.util.AnalyticsTracker;
import com.zalrano.hydrocoach.util.LogTags;
import com.zalrano.hydrocoach.util.DeviceUtils;
import com.zalrano.hydrocoach.util.LanguageUtils;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class BlogPostsService extends IntentService {

    private static final String logTag = LogTags.tagFor(BlogPostsService.class);

    public BlogPostsService() {
        super("Rssreader");
    }

    public BlogPostsService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final boolean isHydroCoachProInstalled = LanguageUtils.isAppInstalled(
                getApplicationContext(), "com.zalrano.hydrocoach.pro");
        if (isHydroCoachProInstalled) {
            return;
        }
        if (intent == null) {
            return;
        }
        long startTime = System.currentTimeMillis();
        // Missing extras default to page 1, a user request, no notification and retry index -1, so
        // the first retry after a timer failure gets index 0.
        int page = intent.getIntExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_PAGE", 1);
        boolean isRequestFromTimer = intent.getBooleanExtra(
                "com.zalrano.hydrocoach.EXTRA_RSSREADER_REQUEST_FROM_TIMER", false);
        boolean isShowNotification = intent.getBooleanExtra(
                "com.zalrano.hydrocoach.EXTRA_RSSREADER_SHOW_NOTIFICATION", false);
        int retryIndex = intent.getIntExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_RETRY_INDEX", -1);

        String baseUrl = BlogUtils.getBlogsLanguageShortcut();
        String feedUrl = BlogUtils.getBlogsFeedUrlByLanguage(page, baseUrl);

        AnalyticsTracker.getInstance(this).trackEvent(
                "Blog", String.format("request %1$s-posts from %2$s for page %3$s",
                        baseUrl, isRequestFromTimer ? "timer" : "user", page), feedUrl);

        List<RssItem> rssItemList;
        String errorMessage = null;
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // the feed comes from the network, so external entities are not resolved
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser sp = spf.newSAXParser();
            RssParseHandler handler = new RssParseHandler();
            sp.parse(feedUrl, handler);
            rssItemList = handler.getItems();
        } catch (Exception ex) {
            rssItemList = new ArrayList<>();
            errorMessage = getResources().getString(R.string.blog_error_fetching_posts);
            LogTags.log(logTag, "rss reader request failed", ex);
            FirebaseCrash.log("FeedUri= " + feedUrl);
            FirebaseCrash.log("RssReader: rss reader request failed - retryIndex: "
                    + (retryIndex + 1));
            FirebaseCrash.report(ex);
            boolean shouldScheduleRetry = isRequestFromTimer;
            if (shouldScheduleRetry) {
                /*-- schedule retry --*/
                BlogUtils.startTimer(this, retryIndex + 1);
                return;
            }
        }
        // An exception anywhere in this block ends the method. Items already stored stay in the
        // database, and no finish broadcast is sent.
        try {
            ArrayList<RssItem> newItemList = new ArrayList<>();
            for (RssItem rssItem : rssItemList) {
                // Items with an empty or invalid link are skipped, because the link is the key
                // used to find an existing row.
                boolean hasValidLink = !TextUtils.isEmpty(rssItem.link)
                        && DeviceUtils.isValidUrl(rssItem.link);
                boolean isNewItem = false;
                if (hasValidLink) {
                    // The lookup must run before insertOrUpdateBlogPost, since its -1 result is
                    // the only signal that the link had no row, which makes the item new. An id of
                    // -1 returned by the insert or update drops the item.
                    rssItem.id = BlogUtils.getBlogPostIdByUrlFromDb(this, rssItem.link);
                    isNewItem = rssItem.id == -1;
                    rssItem.id = BlogUtils.insertOrUpdateBlogPost(this, rssItem);
                    if (rssItem.id != -1) {
                        // A postedAt equal to this fixed value is replaced with the current time.
                        // This happens after the item was stored, so only the in-memory copy used
                        // by the broadcast and the notification changes.
                        if (rssItem.postedAt == -5364666000000L) {
                            rssItem.postedAt = System.currentTimeMillis();
                        }
                        if (isNewItem) {
                            newItemList.add(rssItem);
                            final StringBuilder logBuilder = new StringBuilder();
                            logBuilder.append("[RSS-LIFECYCLE]").append(" ");
                            logBuilder.append("service");
                            logBuilder.append(" - ");
                            logBuilder.append("insert new rss-item");
                            logBuilder.append(" \n");
                            logBuilder.append("id").append(": ").append(rssItem.id).append("\n");
                            logBuilder.append("link").append(": ").append(rssItem.link).append("\n");
                            logBuilder.append("imageLink").append(": ").append(rssItem.imageLink).append("\n");
                            logBuilder.append("title").append(": ").append(rssItem.title).append("\n");
                            logBuilder.append("author").append(": ").append(rssItem.author).append("\n");
                            logBuilder.append("commentLink").append(": ").append(rssItem.commentsUrl);
                        }
                    }
                }
            }

            // Analytics records only the first new item. Timer requests also record the retry
            // index plus one, so retryIndex 2 shows as "Retry: 3".
            if (newItemList.size() > 0) {
                if (isRequestFromTimer) {
                    AnalyticsTracker.getInstance(this).trackEvent(
                            "Blog", String.format("New post from timer %1$s", newItemList.get(0).title),
                            String.format("Retry: %1$s - %2$s", (retryIndex + 1), newItemList.get(0).link));

                } else {
                    AnalyticsTracker.getInstance(this).trackEvent(
                            "Blog", String.format("New post from user %1$s", newItemList.get(0).title),
                            newItemList.get(0).link);
                }
            }
            /*-- store last request time --*/
            AppSettings appSettings = AppSettings.getInstance(this);
            // The start time, not the finish time, is kept on the AppSettings instance and
            // persisted under the same meaning. A user request whose parse failed also updates it.
            appSettings.lastRssRequestTime = startTime;
            appSettings.preferences.edit().putLong("RssReaderLastTimeRequested", startTime).apply();

            /*-- store first request time with results --*/
            if (newItemList.size() > 0) {
                appSettings = AppSettings.getInstance(this);
                // Every run that finds new items overwrites this with its own start time. Nothing
                // here checks for an earlier stored value.
                appSettings.firstRssRequestTimeWithResults = startTime;
                appSettings.preferences.edit().putLong("RssReaderFirstTimeRequestedWithResults", startTime).apply();
            }

            /*-- show notification if necessary --*/
            if (isShowNotification && isRequestFromTimer && newItemList.size() > 0) {
                BlogUtils.showNewPostNotification(this, newItemList.get(0));
            }

            /*-- schedule next timer --*/
            if (isRequestFromTimer) {
                // A timer request reaching this point parsed successfully, because failed timer
                // runs returned after scheduling a retry. The regular timer therefore restarts
                // whether or not any item was new.
                BlogUtils.startTimer(this);
            }

            if (newItemList.size() > 0 && isRequestFromTimer) {
                // The stored counter accumulates across timer runs, so 3 stored plus 2 new gives
                // 5, and the broadcast carries the total read back after the update.
                AppSettings.getInstance(this).setNewItemCount(AppSettings.getInstance(this).getNewItemCount() + newItemList.size());
                Intent response = new Intent("com.zalrano.hydrocoach.BROADCAST_ACTION_RSS_NEW_ITEMS_COUNT");
                response.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_FINISH_NEW_ITEM_COUNT", AppSettings.getInstance(this).getNewItemCount());
                LocalBroadcastManager.getInstance(this).sendBroadcast(response);
            }

            // The finish broadcast carries the error message, which is null on success, the
            // request flags, the newest publish time from the database and only the new items
            // rather than every parsed one.
            Intent response = new Intent("com.zalrano.hydrocoach.BROADCAST_ACTION_RSSREADER_FINISH");
            response.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_FINISH_ERROR_MESSAGE", errorMessage);
            response.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_FINISH_PAGE", page);
            response.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_REQUEST_FROM_TIMER", isRequestFromTimer);
            response.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_SHOW_NOTIFICATION", isShowNotification);
            response.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_FINISH_LATEST_PUBLISH_TIME", BlogUtils.getLatestBlogPostPublishTimeFromDb(this));
            response.putParcelableArrayListExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_FINISH_ITEMS", newItemList);
            LocalBroadcastManager.getInstance(this).sendBroadcast(response);

            long duration = (System.currentTimeMillis() - startTime);

            final StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("[RSS-LIFECYCLE]").append(" ");
            logBuilder.append("service");
            logBuilder.append(" ");
            logBuilder.append("finish");
            logBuilder.append(" - ");
            logBuilder.append("page").append(": ").append(page).append("\n");
            logBuilder.append("duration").append(": ").append(duration / 1000.0).append(" ").append("sec").append("\n");
            logBuilder.append("new items").append(": ").append(newItemList.size());
        } catch (Exception ex) {
            // errors while storing or broadcasting the items are ignored
        }
    }
}
