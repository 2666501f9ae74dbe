/*
 * Fixed constants for the blog feature: a display name, retry delays, string identifiers for
 * broadcast actions and their extras, integer identifiers, log tags, the Glide disk-cache setting
 * and preference keys. None of these is looked up at runtime, unlike the values that BlogGtmConsts
 * fetches through GtmUtils.
 */
package com.zalrano.hydrocoach.blog.util;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class BlogConsts {
    public static final String BLOG_NAME_ONLINE = "Hydro Coach Blog";

    /**
     * Delays in milliseconds, in ascending order. Any code that indexes this array must stay
     * within 0 to 2, because any other index throws ArrayIndexOutOfBoundsException.
     */
    public static final long[] RETRY_MILLIS = new long[] {
            120000L, // 2 minutes
            300000L, // 5 minutes
            600000L  // 10 minutes
    };

    /**
     * Each action and extra value is one shared package-style prefix followed by the constant's
     * own name, so every value is distinct. New keys should follow the same pattern so that no two
     * constants hold equal strings.
     */
    public static final String BROADCAST_ACTION_RSSREADER_REQUEST = "com.zalrano.hydrocoach.BROADCAST_ACTION_RSSREADER_REQUEST";
    public static final String BROADCAST_ACTION_RSSREADER_FINISH = "com.zalrano.hydrocoach.BROADCAST_ACTION_RSSREADER_FINISH";
    public static final String BROADCAST_ACTION_RSS_COMMENT_REQUEST = "com.zalrano.hydrocoach.BROADCAST_ACTION_RSS_COMMENT_REQUEST";
    public static final String BROADCAST_ACTION_RSS_COMMENTS_FINISH = "com.zalrano.hydrocoach.BROADCAST_ACTION_RSS_COMMENTS_FINISH";

    public static final String EXTRA_RSSREADER_REQUEST_FROM_TIMER = "com.zalrano.hydrocoach.EXTRA_RSSREADER_REQUEST_FROM_TIMER";
    public static final String EXTRA_RSS_ITEM = "com.zalrano.hydrocoach.EXTRA_RSS_ITEM";
    public static final String EXTRA_RSSREADER_RETRY_INDEX = "com.zalrano.hydrocoach.EXTRA_RSSREADER_RETRY_INDEX";
    public static final String EXTRA_RSSREADER_PAGE = "com.zalrano.hydrocoach.EXTRA_RSSREADER_PAGE";
    public static final String EXTRA_RSSREADER_FINISH_PAGE = "com.zalrano.hydrocoach.EXTRA_RSSREADER_FINISH_PAGE";
    public static final String EXTRA_RSSREADER_FINISH_LATEST_PUBLISH_TIME = "com.zalrano.hydrocoach.EXTRA_RSSREADER_FINISH_LATEST_PUBLISH_TIME";
    public static final String EXTRA_RSSREADER_COMMENTS_URL = "com.zalrano.hydrocoach.EXTRA_RSSREADER_COMMENTS_URL";
    public static final String EXTRA_RSSREADER_MAX_COMMENTS_COUNT = "com.zalrano.hydrocoach.EXTRA_RSSREADER_MAX_COMMENTS_COUNT";

    public static final String EXTRA_DO_ENTER_TRANSITION = "com.zalrano.hydrocoach.EXTRA_DO_ENTER_TRANSITION";

    public static final String EXTRA_RSSREADER_FINISH_ITEMS = "com.zalrano.hydrocoach.EXTRA_RSSREADER_FINISH_ITEMS";
    public static final String EXTRA_RSSREADER_SHOW_NOTIFICATION = "com.zalrano.hydrocoach.EXTRA_RSSREADER_SHOW_NOTIFICATION";
    public static final String BROADCAST_ACTION_START_REQUESTING_NEWEST_BLOG_POST = "com.zalrano.hydrocoach.BROADCAST_ACTION_START_REQUESTING_NEWEST_BLOG_POST";
    public static final String BROADCAST_ACTION_RSS_NEW_ITEMS_COUNT = "com.zalrano.hydrocoach.BROADCAST_ACTION_RSS_NEW_ITEMS_COUNT";
    public static final String EXTRA_RSSREADER_FINISH_NEW_ITEM_COUNT = "com.zalrano.hydrocoach.EXTRA_RSSREADER_FINISH_NEW_ITEM_COUNT";
    public static final String EXTRA_RSSREADER_FINISH_ERROR_MESSAGE = "com.zalrano.hydrocoach.EXTRA_RSSREADER_FINISH_ERROR_MESSAGE";

    /**
     * Three fixed int identifiers that all differ from one another. Because they are literals,
     * they stay the same on every run.
     */
    public static final int NEW_POST_NOTIFICATION_ID = 95281622;
    public static final int REQUEST_CODE_START_REQUESTING_NEWEST_BLOG_POST = 722154736;
    public static final int REQUEST_CODE_OPEN_NEW_BLOG_POST_ACTIVITY_FROM_NOTIFICATION = 935620591;

    /**
     * Bracketed prefixes for log messages, so feed and comment lifecycle lines can be filtered
     * apart in log output.
     */
    public static final String LOG_TAG_RSS_LIFECYCLE = "[RSS-LIFECYCLE]";
    public static final String LOG_TAG_COMMENT_RSS_LIFECYCLE = "[COMMENT-RSS-LIFECYCLE]";
    /**
     * DiskCacheStrategy.ALL makes Glide keep both the original downloaded data and the decoded,
     * transformed result on disk.
     */
    public static final DiskCacheStrategy IMAGE_CACHE_STRATEGY = DiskCacheStrategy.ALL;

    /**
     * Interface fields are implicitly public static final, so these act as constants grouped under
     * a nested name.
     */
    public interface SharedPrefKeys {
        String SOCIAL_CALL_LIKE_FACEBOOK_FANPAGE_PREF_KEY = "LikeFacebookFanpage";
        String SOCIAL_CALL_PLUS_ONE_FOR_HYDRO_COACH_PREF_KEY = "PlusOneForHydroCoach";
    }
}
