/*
 * Gathers the blog feature's helpers: choosing the feed language from the device locale, starting
 * the background services that fetch posts and comments, scheduling their next run with
 * AlarmManager, posting a new-post notification, and opening, sharing and storing posts through
 * the app's content provider. State is shared through AccountPreferences timestamps for the last
 * visit and the last request, both compared against the same -5364666000000L sentinel. The
 * client_created_at value written on first insert is what isNew and getNewItemsCountFromDb compare
 * with the last visit. The private query interfaces at the end fix each projection and the index
 * used to read each column, so a projection and its indices must change together.
 */
package com.zalrano.hydrocoach.blog.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.net.Uri;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.blog.model.RssItem;
import com.zalrano.hydrocoach.blog.service.BlogPostCommentsService;
import com.zalrano.hydrocoach.blog.service.BlogPostsService;
import com.zalrano.hydrocoach.blog.ui.BlogPostDetailActivity;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.util.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BlogUtils {

    private static final String TAG = LogUtils.makeLogTag(BlogUtils.class);

    /**
     * Builds the blog's base URL for the language chosen by getBlogsLanguageShortcut;
     * shareBlogPost uses it as the share text when a post has no link.
     */
    public static String getBlogsBaseUrlByLanguage() {
        return BlogGtmConsts.getBlogUrl(
                BlogUtils.getBlogsLanguageShortcut()
        );
    }

    /**
     * Feed URL for the given page in the device's blog language; the two-argument overload below
     * lets a caller pass the language instead.
     */
    public static String getBlogsFeedUrlByLanguage(int page) {
        return BlogGtmConsts.getBlogFeedUrl(
                BlogUtils.getBlogsLanguageShortcut(),
                page
        );
    }

    public static String getBlogsFeedUrlByLanguage(int page, String languageShortcut) {
        return BlogGtmConsts.getBlogFeedUrl(
                languageShortcut,
                page
        );
    }

    /**
     * Maps the default locale to one of only two blog languages: a German device gets "de" and
     * every other language falls back to "en". For example de_AT yields "de" and fr_FR yields
     * "en", because only getLanguage() is compared and the region is ignored.
     */
    public static String getBlogsLanguageShortcut() {
        Locale locale = Locale.getDefault();

        if(locale.getLanguage().equals("de")) {
            return "de";
        } else {
            return "en";
        }
    }

    /**
     * A post counts as new when the user has never opened the blog list, or when its createdAt is
     * strictly later than the last visit; a post created in the same millisecond as the visit is
     * not new. createdAt is the client insert time stamped by insertOrUpdateBlogPost, not the
     * publish time. A null context or item yields false.
     */
    public static boolean isNew(Context context, RssItem rssItem) {
        boolean isNew = false;

        if(context != null && rssItem != null) {
            long lastTimeUserVisitedBlogPosts = AccountPreferences
                    .getInstance(context)
                    .getRssReaderLastTimeUserVisitedBlogPosts();

            // -5364666000000L marks that the user has never visited the blog posts
            if(lastTimeUserVisitedBlogPosts == -5364666000000L ||
                    rssItem.createdAt > lastTimeUserVisitedBlogPosts) {
                isNew = true;
            }
        }

        return isNew;
    }

    /**
     * Returns width divided by height, falling back to the configured default when there is no
     * item, no image link, or either dimension is the -1 marker. Example: 1200 by 800 gives 1.5.
     */
    public static float getPhotoAspectRatio(RssItem rssItem) {
        if(rssItem == null)
            return BlogGtmConsts.getDefaultPhotoAspectRatio();

        if(TextUtils.isEmpty(rssItem.imageLink))
            return BlogGtmConsts.getDefaultPhotoAspectRatio();

        if(rssItem.imageWidth == -1 || rssItem.imageHeight == -1)
            return BlogGtmConsts.getDefaultPhotoAspectRatio();

        return (float) rssItem.imageWidth / (float) rssItem.imageHeight;
    }

    /**
     * Loads the post image with Glide before posting, so the notification appears only once the
     * load has finished. Both the success and failure callbacks call the four-argument overload;
     * the failure callback passes a null bitmap, which selects the text style. The image is
     * requested at the post's stored width and height.
     */
    public static void showNewPostNotification(final Context context,
                                               final RssItem rssItem) {

        // FLAG_CANCEL_CURRENT with a fixed request code discards any earlier pending intent for
        // MainActivity, so a tap delivers this post's extras rather than an older post's.
        final PendingIntent pendingOpenBlogPostIntent = PendingIntent.getActivity(
                context,
                935620591,
                new Intent(context, MainActivity.class)
                        .putExtra("no_sync", true)
                        .putExtra("from_notification", true)
                        .putExtra("nav_section", 3)
                        .putExtra("start_blog_post_activity", true)
                        .putExtra("rss_item", rssItem),
                PendingIntent.FLAG_CANCEL_CURRENT);

        Glide
                .with(context)
                .asBitmap()
                .load(rssItem.imageLink)
                .listener(new RequestListener<Bitmap>() {
                    // Returning false lets Glide continue its normal failure handling after the
                    // fallback notification has been posted.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        showNewPostNotification(context, rssItem, null, pendingOpenBlogPostIntent);
                        return false;
                    }

                    // Returning false leaves Glide's default delivery of the bitmap to its target
                    // in place.
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        showNewPostNotification(context, rssItem, resource, pendingOpenBlogPostIntent);
                        return false;
                    }
                })
                .submit(rssItem.imageWidth, rssItem.imageHeight);
    }

    /**
     * Builds and posts the notification at high priority with auto-cancel, so it is dismissed when
     * tapped. Context and rssItem must be non-null because both are dereferenced; a null bitmap is
     * allowed and picks the text style.
     */
    public static void showNewPostNotification(final Context context,
                                               final RssItem rssItem,
                                               final Bitmap bitmap,
                                               final PendingIntent pendingOpenBlogPostIntent) {
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context);
        // setLights takes the LED color, then on and off durations of 2000 ms each.
        nBuilder = nBuilder
                .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentTitle(rssItem.title)
                .setContentText(rssItem.content)
                .setSmallIcon(R.drawable.ic_stat_hydrocoach)
                .setContentIntent(pendingOpenBlogPostIntent)
                .setAutoCancel(true)
                .setLights(52480, 2000, 2000);

        // Without a picture, the expanded view shows the full content text; with one, the picture
        // is shown and the content becomes the summary line.
        if(bitmap == null) {
            nBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(rssItem.content)
                    .setBigContentTitle(rssItem.title)
                    .setSummaryText("Hydro Coach Blog")
            );
        } else {
            nBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .setBigContentTitle(rssItem.title)
                    .setSummaryText(rssItem.content));
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the notification id is fixed, each new-post notification replaces the previous
        // one instead of stacking.
        notificationManager.notify(95281622, nBuilder.build());
    }

    /**
     * Opens the detail screen with request code 1005, so its result comes back to the calling
     * activity. The shared-element animation is used only on Lollipop and later, and only when a
     * source view is given and the post has an image; otherwise the screen starts without options.
     * A null item or activity makes this a no-op.
     */
    @SuppressLint("NewApi")
    public static void startBlogPostDetailActivity(final Activity context,
                                                   final RssItem rssItem,
                                                   final View sharedImageView,
                                                   final boolean doEnterTransition) {
        if (rssItem == null || context == null)
            return;

        final Intent intent = new Intent(context, BlogPostDetailActivity.class);
        intent.putExtra("com.zalrano.hydrocoach.EXTRA_RSS_ITEM", rssItem);
        // The detail screen is told to run its enter transition only when the platform supports it
        // and the caller asked for it. This flag can still be true when the plain start below is
        // taken because the view or the image link is missing.
        intent.putExtra("com.zalrano.hydrocoach.EXTRA_DO_ENTER_TRANSITION", UIUtils.hasLollipop() && doEnterTransition);

        if (!UIUtils.hasLollipop() || sharedImageView == null || TextUtils.isEmpty(rssItem.imageLink)) {
            context.startActivityForResult(intent, 1005);
        } else {
            // The transition name carries the post id so that it is unique per post; for id 42 it
            // is the resource string followed by "_42". Shared elements are matched by this name.
            String imageTransitionName = context.getResources().getString(R.string.blog_detail_post_photo_transition_name)
                    + "_" + rssItem.id;

            ActivityOptionsCompat options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(context, sharedImageView, imageTransitionName);

            context.startActivityForResult(intent, 1005, options.toBundle());
        }
    }

    /**
     * Schedules a fetch of feed page 1 after a delay of RETRY_MILLIS[retryIndex] milliseconds and
     * passes retryIndex along in the intent. Once retryIndex reaches the table length, the regular
     * schedule from startTimer(Context) is used instead; with a three-entry table, indices 0 to 2
     * schedule retries and 3 falls back.
     */
    public static void startTimer(Context context, int retryIndex) {
        if(retryIndex >= BlogConsts.RETRY_MILLIS.length) {
            startTimer(context);
        } else {
            final Intent serviceIntent = new Intent(context, BlogPostsService.class);
            serviceIntent.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_PAGE", 1);
            serviceIntent.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_REQUEST_FROM_TIMER", true);
            serviceIntent.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_SHOW_NOTIFICATION",
                    AccountPreferences.getInstance(context).getDoShowNotificationForNewBlogPost());
            serviceIntent.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_RETRY_INDEX", retryIndex);

            // Both timer methods build the same service intent with the same request code, so
            // FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras. Setting an
            // alarm with that PendingIntent replaces any alarm already pending for it, so at most
            // one timed fetch from these methods is waiting at a time.
            final PendingIntent pIntent = PendingIntent.getService(
                    context,
                    722154736,
                    serviceIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm fires.
            alarm.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + BlogConsts.RETRY_MILLIS[retryIndex],
                    pIntent);
        }
    }

    /**
     * Schedules the regular fetch at the next planned post time, which is passed as an absolute
     * wall-clock trigger rather than a delay added to now. Because this replaces the extras of the
     * shared PendingIntent, any retry index set earlier is dropped.
     */
    public static void startTimer(Context context) {
        final Intent serviceIntent = new Intent(context, BlogPostsService.class);
        serviceIntent.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_PAGE", 1);
        serviceIntent.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_REQUEST_FROM_TIMER", true);
        serviceIntent.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_SHOW_NOTIFICATION",
                AccountPreferences.getInstance(context).getDoShowNotificationForNewBlogPost());

        PendingIntent pIntent = PendingIntent.getService(
                context,
                722154736,
                serviceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP,
                BlogGtmConsts.getNextPlannedPostTime(),
                pIntent);
    }

    /**
     * Always fetches page 1. doRequest forces the fetch; otherwise the fetch runs only when
     * shouldRequestNewPostsAgain reports that no request is stored or that the last one is old
     * enough.
     */
    public static void startRequestingNewBlogPostsFromWeb(Activity activity, boolean doRequest) {
        if(doRequest) {
            startRequestingBlogPostsFromWeb(activity, 1);
        } else if(BlogUtils.shouldRequestNewPostsAgain(activity)) {
            startRequestingBlogPostsFromWeb(activity, 1);
        }
    }

    /**
     * Unlike the timer intents, this intent carries only the page number, with no timer,
     * notification or retry extras.
     */
    public static void startRequestingBlogPostsFromWeb(Activity activity,
                                                       int nextPage) {
        Intent blogPostsServiceIntent = new Intent(activity, BlogPostsService.class);
        blogPostsServiceIntent.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_PAGE", nextPage);

        activity.startService(blogPostsServiceIntent);
    }

    /**
     * True when no request time is stored yet, or when more than getMaxUpdateFrequency
     * milliseconds have passed since the last request. Example: with a limit of 3600000, a request
     * made 3600001 ms ago allows a new fetch, but one made exactly 3600000 ms ago does not.
     */
    public static boolean shouldRequestNewPostsAgain(Context context) {
        long lastTimeRequested = AccountPreferences
                .getInstance(context)
                .getRssReaderLastTimeRequested();
        return lastTimeRequested == -5364666000000L ||
                System.currentTimeMillis() - lastTimeRequested > BlogGtmConsts.getMaxUpdateFrequency();
    }

    /**
     * Asks the comments service to load comments from the given feed URL, capped at the configured
     * maximum number of visible comments.
     */
    public static void startRequestingCommentsFromWeb(Activity activity,
                                                      String commentsUrl) {
        Intent blogPostCommentsServiceIntent = new Intent(activity, BlogPostCommentsService.class);
        blogPostCommentsServiceIntent.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_MAX_COMMENTS_COUNT",
                BlogGtmConsts.getMaxVisibleComments());
        blogPostCommentsServiceIntent.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_COMMENTS_URL",
                commentsUrl);

        activity.startService(blogPostCommentsServiceIntent);
    }

    /**
     * Writes only when the flag actually changes, so a post that is already read costs no database
     * write. The item is modified in place, and an item whose id is -1 is inserted rather than
     * updated.
     */
    public static void markAsReadAndSaveInDb(Context context, RssItem rssItem) {
        if(!rssItem.isRead) {
            rssItem.isRead = true;
            BlogUtils.insertOrUpdateBlogPost(context, rssItem);
        }
    }

    /**
     * Writes every stored field of the item. An id of -1 means the post is not yet in the
     * database; any other id updates that row. The insert path stamps createdAt on the passed item
     * as well as on the row, and that is the time isNew and the new-post count compare against.
     * Returns the row id, or -1 when the insert throws or its id cannot be parsed.
     */
    public static int insertOrUpdateBlogPost(Context context,
                                             RssItem rssItem) {
        ContentValues values = new ContentValues();
        values.put("link_to_post", rssItem.link);
        values.put("title", rssItem.title);
        values.put("content", rssItem.content);
        values.put("img_url", rssItem.imageLink);
        values.put("img_path", rssItem.imagePathLocal);
        values.put("category", rssItem.categories);
        values.put("author", rssItem.author);
        values.put("posted_at", rssItem.postedAt);
        values.put("is_read", rssItem.isRead);
        values.put("is_favorite", rssItem.isFavorit);
        values.put("link_to_rss_comments", rssItem.commentsUrl);
        values.put("image_width", rssItem.imageWidth);
        values.put("image_height", rssItem.imageHeight);

        if(rssItem.id == -1) {
            rssItem.createdAt = System.currentTimeMillis();
            values.put("client_created_at", rssItem.createdAt);

            Uri uri;

            try {
                uri = context.getContentResolver().insert(
                        HydrocoachContract.BlogPosts.CONTENT_URI, values);
            } catch (SQLException e) {
                LogUtils.LOGE(context, TAG, "insert blog post failed", e.getMessage(), e);
                return -1;
            }

            // The new id is read from the URI the provider returns. It is returned but not copied
            // into rssItem.id, so a caller that needs it must keep the return value.
            String idStr = HydrocoachContract.BlogPosts.getBlogPostId(uri);
            int id;

            // Any parse failure yields -1, the same value a failed insert returns.
            try {
                id = Integer.parseInt(idStr);
            } catch (Exception ex) {
                id = -1;
            }

            return id;
        } else {
            // client_created_at is not part of these values, so an update keeps the original
            // creation time. A failed update is only logged, and the existing id is still
            // returned.
            values.put("client_updated_at", System.currentTimeMillis());

            try {
                context.getContentResolver().update(
                        HydrocoachContract.BlogPosts.CONTENT_URI,
                        values,
                        BlogPostsQuery.SELECTION_ID,
                        new String[]{String.valueOf(rssItem.id)});
            } catch (SQLException e) {
                LogUtils.LOGE(context, TAG, "update blog post failed", e.getMessage(), e);
            }

            return rssItem.id;
        }
    }

    /**
     * Looks up a post's row id by its link and returns -1 when the cursor is null or empty. If
     * several rows share the link, the first row returned wins.
     */
    public static int getBlogPostIdByUrlFromDb(Context context, String url) {
        Cursor cursor = context
                .getContentResolver()
                .query(
                        HydrocoachContract.BlogPosts.CONTENT_URI,
                        BlogPostIdQuery.PROJECTION,
                        BlogPostIdQuery.SELECTION,
                        new String[] {String.valueOf(url) },
                        null
                );

        int id = -1;

        if(cursor == null) {
            return id;
        }

        if(cursor.getCount() <= 0) {
            cursor.close();
            return id;
        }

        cursor.moveToFirst();

        id = cursor.getInt(BlogPostIdQuery.ID);

        cursor.close();

        return id;
    }

    /**
     * Loads one post by row id, or returns null when no row matches or the query returns no
     * cursor.
     */
    public static RssItem getBlogPostFromDb(Context context, int blogPostId) {
        RssItem rssItem = null;

        Cursor cursor = context
                .getContentResolver()
                .query(
                        HydrocoachContract.BlogPosts.CONTENT_URI,
                        BlogPostsQuery.PROJECTION,
                        BlogPostsQuery.SELECTION_ID,
                        new String[] {String.valueOf(blogPostId) },
                        BlogPostsQuery.SORT
                );

        if(cursor == null)
            return rssItem;

        if(cursor.getCount() <= 0) {
            cursor.close();
            return rssItem;
        }

        cursor.moveToFirst();

        rssItem = getCursorItemFromBlogPostCursor(cursor);

        cursor.close();

        return rssItem;
    }

    /**
     * Copies the current cursor row into a new item. The caller must position the cursor first,
     * and the index constants must follow the order of BlogPostsQuery.PROJECTION. A stored flag
     * becomes true only when its value is exactly 1.
     */
    private static RssItem getCursorItemFromBlogPostCursor(Cursor cursor) {
        RssItem rssItem = new RssItem();
        rssItem.id = cursor.getInt(BlogPostsQuery.ID);
        rssItem.link = cursor.getString(BlogPostsQuery.LINK_TO_POST);
        rssItem.title = cursor.getString(BlogPostsQuery.TITLE);
        rssItem.content = cursor.getString(BlogPostsQuery.CONTENT);
        rssItem.imageLink = cursor.getString(BlogPostsQuery.IMG_URL);
        rssItem.imagePathLocal = cursor.getString(BlogPostsQuery.IMG_LOCAL_PATH);
        rssItem.categories = cursor.getString(BlogPostsQuery.CATEGORIES);
        rssItem.author = cursor.getString(BlogPostsQuery.AUTHOR);
        rssItem.postedAt = cursor.getLong(BlogPostsQuery.POSTED_AT);
        rssItem.isRead = cursor.getInt(BlogPostsQuery.IS_READ) == 1;
        rssItem.isFavorit = cursor.getInt(BlogPostsQuery.IS_FAVORITE) == 1;
        rssItem.commentsUrl = cursor.getString(BlogPostsQuery.LINK_TO_RSS_COMMENTS);
        rssItem.createdAt = cursor.getLong(BlogPostsQuery.CLIENT_CREATED_AT);
        rssItem.imageWidth = cursor.getInt(BlogPostsQuery.IMG_WIDTH);
        rssItem.imageHeight = cursor.getInt(BlogPostsQuery.IMG_HEIGHT);

        return rssItem;
    }

    /**
     * Returns one page of posts, newest publish time first, with paging handled by the provider
     * URI. It returns null, not an empty list, when nothing matches, so callers must check for
     * null.
     */
    public static List<RssItem> getBlogPostsFromDb(Context context,
                                                   int page,
                                                   int pageSize) {
        List<RssItem> rssItems = null;

        Cursor cursor = context
                .getContentResolver()
                .query(
                        HydrocoachContract.BlogPosts.buildBlogPostPaginatorUri(page, pageSize),
                        BlogPostsQuery.PROJECTION,
                        null,
                        null,
                        BlogPostsQuery.SORT
                );

        if(cursor == null)
            return rssItems;

        if(cursor.getCount() <= 0) {
            cursor.close();
            return rssItems;
        }

        rssItems = new ArrayList<>();

        // A fresh cursor sits before the first row, so moveToNext visits every row starting with
        // the first.
        while (cursor.moveToNext()) {
            RssItem rssItem = getCursorItemFromBlogPostCursor(cursor);

            rssItems.add(rssItem);
        }

        cursor.close();

        return rssItems;
    }

    /**
     * The count(_id) projection makes the query return a single aggregate row. 0 is returned when
     * there is no cursor or no row.
     */
    public static int getTotalBlogPostCountFromDb(Context context) {
        int totalCount = 0;

        Cursor cursor = context
                .getContentResolver()
                .query(
                        HydrocoachContract.BlogPosts.CONTENT_URI,
                        TotalBlogPostCountQuery.PROJECTION,
                        null,
                        null,
                        null
                );

        if(cursor == null)
            return totalCount;

        if(cursor.moveToFirst()) {
            totalCount = cursor.getInt(TotalBlogPostCountQuery.COUNT);
        }

        cursor.close();

        return totalCount;
    }

    /**
     * Reads the largest posted_at among stored posts. The result starts at the same sentinel the
     * preferences use, and that sentinel is returned when there is no cursor or no row.
     */
    public static long getLatestBlogPostPublishTimeFromDb(Context context) {
        long latestPublishTime = -5364666000000L;

        Cursor cursor = context
                .getContentResolver()
                .query(
                        HydrocoachContract.BlogPosts.CONTENT_URI,
                        LatestBlogPostPublishTimeQuery.PROJECTION,
                        null,
                        null,
                        null
                );

        if(cursor == null)
            return latestPublishTime;

        if(cursor.moveToFirst()) {
            latestPublishTime = cursor.getLong(LatestBlogPostPublishTimeQuery.LATEST_PUBLISH_TIME);
        }

        cursor.close();

        return latestPublishTime;
    }

    /**
     * If the user has never visited the blog list, every stored post counts as new. Otherwise this
     * counts the rows whose client_created_at is at or after the last visit time.
     */
    public static int getNewItemsCountFromDb(Context context) {
        int newBlogPostsCount = 0;

        long lastTimeUserVisitedBlogPosts = AccountPreferences.getInstance(
                context
        ).getRssReaderLastTimeUserVisitedBlogPosts();

        if(lastTimeUserVisitedBlogPosts == -5364666000000L) {
            newBlogPostsCount = getTotalBlogPostCountFromDb(context);

            return newBlogPostsCount;
        }

        Cursor cursor = context
                .getContentResolver()
                .query(
                        HydrocoachContract.BlogPosts.CONTENT_URI,
                        NewBlogPostCountQuery.PROJECTION,
                        NewBlogPostCountQuery.SELECTION,
                        new String[]{String.valueOf(lastTimeUserVisitedBlogPosts)},
                        null
                );

        if(cursor == null)
            return newBlogPostsCount;

        if(cursor.moveToFirst()) {
            newBlogPostsCount = cursor.getInt(NewBlogPostCountQuery.COUNT);
        }

        cursor.close();

        return newBlogPostsCount;
    }

    /**
     * Shares a post as plain text through the system chooser, using the post's link and title when
     * present. A null item or empty fields fall back to the language-specific blog URL and the
     * blog name.
     */
    public static void shareBlogPost(final Activity activity,
                                     final RssItem rssItem) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        if(rssItem != null && !TextUtils.isEmpty(rssItem.title))
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, rssItem.title);
        else
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Hydro Coach Blog");

        if(rssItem != null && !TextUtils.isEmpty(rssItem.link))
            shareIntent.putExtra(Intent.EXTRA_TEXT, rssItem.link);
        else
            shareIntent.putExtra(Intent.EXTRA_TEXT, BlogUtils.getBlogsBaseUrlByLanguage());

        activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getText(R.string.blog_detail_share_post_title)));
    }

    /**
     * Counts rows inserted at or after a given time; the single aggregate column is read at index
     * 0.
     */
    private interface NewBlogPostCountQuery {
        int _TOKEN = 897;
        String[] PROJECTION = {
                "count(_id)"
        };
        String SELECTION =
                "client_created_at>=?"
                ;

        int COUNT = 0;
    }

    /**
     * Counts every stored post as a single aggregate column at index 0.
     */
    private interface TotalBlogPostCountQuery {
        int _TOKEN = 897;
        String[] PROJECTION = {
                "count(_id)"
        };

        int COUNT = 0;
    }

    /**
     * A single aggregate column holding the newest publish time.
     */
    private interface LatestBlogPostPublishTimeQuery {
        int _TOKEN = 915;
        String[] PROJECTION = {
                "MAX(posted_at)"
        };

        int LATEST_PUBLISH_TIME = 0;
    }

    /**
     * The full row projection. The index constants below must match the array positions, and SORT
     * orders rows by publish time, newest first.
     */
    private interface BlogPostsQuery {
        int _TOKEN = 899;
        String[] PROJECTION = {
                "_id",
                "link_to_post", // 1
                "title", // 2
                "content", // 3
                "img_url", // 4
                "img_path", // 5
                "category", // 6
                "author", // 7
                "posted_at", // 8
                "is_read", // 9
                "is_favorite", // 10
                "link_to_rss_comments", // 11
                "client_created_at", // 12
                "image_width", // 13
                "image_height" // 14
        };
        String SELECTION_ID =
                "_id=?"
                ;

        String SORT = "posted_at DESC";

        int ID = 0;
        int LINK_TO_POST = 1;
        int TITLE = 2;
        int CONTENT = 3;
        int IMG_URL = 4;
        int IMG_LOCAL_PATH = 5;
        int CATEGORIES = 6;
        int AUTHOR = 7;
        int POSTED_AT = 8;
        int IS_READ = 9;
        int IS_FAVORITE = 10;
        int LINK_TO_RSS_COMMENTS = 11;
        int CLIENT_CREATED_AT = 12;
        int IMG_WIDTH = 13;
        int IMG_HEIGHT = 14;
    }

    /**
     * Finds row ids by exact match on the post link.
     */
    private interface BlogPostIdQuery {
        int _TOKEN = 898;
        String[] PROJECTION = {
                "_id"
        };
        String SELECTION =
                "link_to_post=?"
                ;

        int ID = 0;
    }

}
