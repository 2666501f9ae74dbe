/*
 * Reads the blog's tunable settings through GtmUtils, and every getter passes a key from Keys
 * together with its fallback from Defaults. The two URL getters fill a language, and for the feed
 * a page number, into format templates. getNextPlannedPostTime parses a weekly schedule of day and
 * time slots and returns the soonest upcoming slot plus a random offset. Each getter queries
 * GtmUtils again on every call and caches nothing here.
 */
package com.zalrano.hydrocoach.blog.util;

import com.zalrano.hydrocoach.util.DateUtils;
import com.zalrano.hydrocoach.util.GtmUtils;
import com.zalrano.hydrocoach.util.MathUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BlogGtmConsts {
    /**
     * Each key string equals its constant's name, and each one pairs with a same-named entry in
     * Defaults. Adding a setting needs both entries plus a getter.
     */
    interface Keys {
        String BLOG_URL_BASE_WITH_LANGUAGE_PLACEHOLDER = "BLOG_URL_BASE_WITH_LANGUAGE_PLACEHOLDER";
        String BLOG_URL_FEED_WITH_LANGUAGE_AND_PAGE_PLACEHOLDER = "BLOG_URL_FEED_WITH_LANGUAGE_AND_PAGE_PLACEHOLDER";

        String BLOG_MAX_UPDATE_FREQUENCY_MILLIS = "BLOG_MAX_UPDATE_FREQUENCY_MILLIS";
        String BLOG_RSS_PAGE_ITEM_SIZE = "BLOG_RSS_PAGE_ITEM_SIZE";
        String BLOG_RSS_PARSER_CATEGORY_SEPARATOR = "BLOG_RSS_PARSER_CATEGORY_SEPARATOR";

        String BLOG_COLOR_DO_GET_FROM_PHOTO = "BLOG_COLOR_DO_GET_FROM_PHOTO";
        String BLOG_COLOR_PRIMARY = "BLOG_COLOR_PRIMARY";
        String BLOG_COLOR_PRIMARY_IS_LIGHT = "BLOG_COLOR_PRIMARY_IS_LIGHT";

        String BLOG_POST_MAX_VISIBLE_COMMENTS = "BLOG_POST_MAX_VISIBLE_COMMENTS";
        String BLOG_POST_PHOTO_DEFAULT_ASPECT_RATIO = "BLOG_POST_PHOTO_DEFAULT_ASPECT_RATIO";

        String BLOG_POST_LIST_INITIAL_LOAD_COUNT_FROM_DB = "BLOG_POST_LIST_INITIAL_LOAD_COUNT_FROM_DB";
        String BLOG_POST_LIST_MORE_LOAD_COUNT_FROM_DB = "BLOG_POST_LIST_MORE_LOAD_COUNT_FROM_DB";
        String BLOG_POST_LIST_VISIBLE_THRESHOLD = "BLOG_POST_LIST_VISIBLE_THRESHOLD";
        String BLOG_POST_LIST_SOCIAL_CALL_POSITION = "BLOG_POST_LIST_SOCIAL_CALL_POSITION";

        String BLOG_PLANNED_POST_DAYS_AND_TIMES_OF_WEEK = "BLOG_PLANNED_POST_DAYS_AND_TIMES_OF_WEEK";

        String BLOG_RECOMMENDATIONS_ENABLED = "BLOG_RECOMMENDATIONS_ENABLED";
    }

    interface Defaults {
        String BLOG_URL_BASE_WITH_LANGUAGE_PLACEHOLDER = "http://blog.app.example/%1$s";
        /**
         * The feed template takes the language as %1$s and the page number as %2$s.
         */
        String BLOG_URL_FEED_WITH_LANGUAGE_AND_PAGE_PLACEHOLDER = "http://feedpress.me/examplefeed-%1$s-%2$s";

        /**
         * 3600000 ms is one hour.
         */
        long BLOG_MAX_UPDATE_FREQUENCY_MILLIS = 3600000L;
        int BLOG_RSS_PAGE_ITEM_SIZE = 10;
        String BLOG_RSS_PARSER_CATEGORY_SEPARATOR = ";";

        boolean BLOG_COLOR_DO_GET_FROM_PHOTO = false;
        String BLOG_COLOR_PRIMARY = "#2095F2";
        boolean BLOG_COLOR_PRIMARY_IS_LIGHT = false;

        int BLOG_POST_MAX_VISIBLE_COMMENTS = 10;
        float BLOG_POST_PHOTO_DEFAULT_ASPECT_RATIO = 1.7777f; // 16 / 9

        int BLOG_POST_LIST_INITIAL_LOAD_COUNT_FROM_DB = 10;
        int BLOG_POST_LIST_MORE_LOAD_COUNT_FROM_DB = 10;
        int BLOG_POST_LIST_VISIBLE_THRESHOLD = 3;
        int BLOG_POST_LIST_SOCIAL_CALL_POSITION = 3;

        /**
         * Every entry must match the parser's "E HH:mm" pattern with English day abbreviations.
         * This default gives two slots a day, 11:00 and 17:00, on all seven days.
         */
        String BLOG_PLANNED_POST_DAYS_AND_TIMES_OF_WEEK = "Mon 11:00;Mon 17:00;Tue 11:00;Tue 17:00;Wed 11:00;Wed 17:00;Thu 11:00;Thu 17:00;Fri 11:00;Fri 17:00;Sat 11:00;Sat 17:00;Sun 11:00;Sun 17:00;";

        /**
         * The partner recommendations row of the blog list is off unless the container turns it on.
         */
        boolean BLOG_RECOMMENDATIONS_ENABLED = false;
    }

    //region [Get Methods]
    public static String getBlogUrl(String language) {
        String baseUrl = GtmUtils.getString(Keys.BLOG_URL_BASE_WITH_LANGUAGE_PLACEHOLDER, Defaults.BLOG_URL_BASE_WITH_LANGUAGE_PLACEHOLDER);
        // The result starts as the raw default template, so if formatting fails the caller gets
        // that default with its placeholder still unfilled, not the fetched template.
        String response = Defaults.BLOG_URL_BASE_WITH_LANGUAGE_PLACEHOLDER;
        try {
            // Extra arguments are ignored by String.format, so a template without %1$s comes back
            // unchanged. With language "en", a template ending in /%1$s ends in /en.
            response = String.format(baseUrl, language);
        } catch (Exception e) {
            // keep the unformatted default
        }
        return response;
    }

    public static String getBlogFeedUrl(String language, int page) {
        // There is no try block here, so a malformed template throws IllegalFormatException to the
        // caller. The int page prints in decimal, so page 2 ends the URL in -2.
        return String.format(GtmUtils.getString(Keys.BLOG_URL_FEED_WITH_LANGUAGE_AND_PAGE_PLACEHOLDER, Defaults.BLOG_URL_FEED_WITH_LANGUAGE_AND_PAGE_PLACEHOLDER), language, page);
    }

    public static long getMaxUpdateFrequency() {
        return GtmUtils.getLong(Keys.BLOG_MAX_UPDATE_FREQUENCY_MILLIS, Defaults.BLOG_MAX_UPDATE_FREQUENCY_MILLIS);
    }

    public static long getNextPlannedPostTime() {
        String plannedDaysAndTime = GtmUtils.getString(Keys.BLOG_PLANNED_POST_DAYS_AND_TIMES_OF_WEEK, Defaults.BLOG_PLANNED_POST_DAYS_AND_TIMES_OF_WEEK);
        // The overload takes the current time as a parameter, which lets it be run against a fixed
        // clock.
        return getNextPlannedPostTime(plannedDaysAndTime, System.currentTimeMillis());
    }

    static long getNextPlannedPostTime(String plannedDaysAndTime, long timeNow) {
        long nextPlannedPostTime;
        if (plannedDaysAndTime == null || plannedDaysAndTime.trim().isEmpty()) {
            // This fixed negative value is the same one returned at the later fallback, so callers
            // cannot tell an empty schedule from an unparseable one.
            nextPlannedPostTime = -5364666000000L; // fallback when no planned time is available
        } else {
            // split drops trailing empty strings, so the default's final ";" adds no entry. Empty
            // entries in the middle are skipped below.
            String[] plannedPostsDaysAndTimesToParse = plannedDaysAndTime.trim().split(";");
            SimpleDateFormat plannedPostFormat = new SimpleDateFormat("E HH:mm", Locale.US);
            List<Long> plannedTimes = new ArrayList<>();
            for (String plannedDayAndTime : plannedPostsDaysAndTimesToParse) {
                if (plannedDayAndTime == null || plannedDayAndTime.trim().isEmpty()) {
                    continue;
                }
                Calendar plannedPostTime;
                try {
                    plannedPostTime = Calendar.getInstance(Locale.US);
                    // The parsed Date falls in the epoch week, and only its day of week, hour and
                    // minute are read. An entry that fails to parse throws ParseException and is
                    // skipped.
                    plannedPostTime.setTime(plannedPostFormat.parse(plannedDayAndTime.trim()));
                } catch (Exception e) {
                    continue;
                }
                // Calendar.getInstance(Locale.US) uses Sunday as the first day of the week, so
                // setting DAY_OF_WEEK moves within the current Sunday-to-Saturday week and can
                // land in the past.
                Calendar nextPostTime = Calendar.getInstance(Locale.US);
                nextPostTime.setTimeInMillis(timeNow);
                nextPostTime.set(Calendar.DAY_OF_WEEK, plannedPostTime.get(Calendar.DAY_OF_WEEK));
                nextPostTime.set(Calendar.HOUR_OF_DAY, plannedPostTime.get(Calendar.HOUR_OF_DAY));
                nextPostTime.set(Calendar.MINUTE, plannedPostTime.get(Calendar.MINUTE));
                nextPostTime.set(Calendar.SECOND, 0);
                nextPostTime.set(Calendar.MILLISECOND, 0);
                // Only strictly earlier slots move forward one week; a slot equal to now counts as
                // upcoming. With now at Wed 12:00, "Wed 11:00" becomes next Wednesday, while "Wed
                // 17:00" stays today.
                if (nextPostTime.getTimeInMillis() < timeNow) {
                    nextPostTime.add(Calendar.WEEK_OF_YEAR, 1);
                }
                plannedTimes.add(nextPostTime.getTimeInMillis());
            }
            if (plannedTimes.size() > 0) {
                // The earliest slot wins. A random offset up to DateUtils.MILLIS_30_MINUTES is
                // then added, so with the default schedule at Wed 12:00 the result falls from Wed
                // 17:00 to half an hour after it.
                nextPlannedPostTime = Collections.min(plannedTimes) + MathUtils.generateRandomLong(0L, DateUtils.MILLIS_30_MINUTES);
            } else {
                // This fallback is reached only when every entry was blank or failed to parse.
                nextPlannedPostTime = -5364666000000L; // fallback when no planned time could be parsed
            }
        }
        return nextPlannedPostTime;
    }

    public static int getRssPageSize() {
        return GtmUtils.getInteger(Keys.BLOG_RSS_PAGE_ITEM_SIZE, Defaults.BLOG_RSS_PAGE_ITEM_SIZE);
    }

    public static String getRssCategorySeparator() {
        return GtmUtils.getString(Keys.BLOG_RSS_PARSER_CATEGORY_SEPARATOR, Defaults.BLOG_RSS_PARSER_CATEGORY_SEPARATOR);
    }

    public static boolean doGetColorFromPhoto() {
        return GtmUtils.getBoolean(Keys.BLOG_COLOR_DO_GET_FROM_PHOTO, Defaults.BLOG_COLOR_DO_GET_FROM_PHOTO);
    }

    public static String getPrimaryColor() {
        return GtmUtils.getString(Keys.BLOG_COLOR_PRIMARY, Defaults.BLOG_COLOR_PRIMARY);
    }

    public static boolean isPrimaryColorLight() {
        return GtmUtils.getBoolean(Keys.BLOG_COLOR_PRIMARY_IS_LIGHT, Defaults.BLOG_COLOR_PRIMARY_IS_LIGHT);
    }

    public static int getMaxVisibleComments() {
        return GtmUtils.getInteger(Keys.BLOG_POST_MAX_VISIBLE_COMMENTS, Defaults.BLOG_POST_MAX_VISIBLE_COMMENTS);
    }

    public static float getDefaultPhotoAspectRatio() {
        // The ratio is returned as a float. The default approximates 16/9 but is slightly below
        // it.
        return GtmUtils.getFloat(Keys.BLOG_POST_PHOTO_DEFAULT_ASPECT_RATIO, Defaults.BLOG_POST_PHOTO_DEFAULT_ASPECT_RATIO);
    }

    public static int getInitialLoadCountFromDb() {
        return GtmUtils.getInteger(Keys.BLOG_POST_LIST_INITIAL_LOAD_COUNT_FROM_DB, Defaults.BLOG_POST_LIST_INITIAL_LOAD_COUNT_FROM_DB);
    }

    public static int getMoreLoadCountFromDb() {
        return GtmUtils.getInteger(Keys.BLOG_POST_LIST_MORE_LOAD_COUNT_FROM_DB, Defaults.BLOG_POST_LIST_MORE_LOAD_COUNT_FROM_DB);
    }

    public static int getVisibleThreshold() {
        return GtmUtils.getInteger(Keys.BLOG_POST_LIST_VISIBLE_THRESHOLD, Defaults.BLOG_POST_LIST_VISIBLE_THRESHOLD);
    }

    public static int getSocialCallListPosition() {
        return GtmUtils.getInteger(Keys.BLOG_POST_LIST_SOCIAL_CALL_POSITION, Defaults.BLOG_POST_LIST_SOCIAL_CALL_POSITION);
    }

    public static boolean isRecommendationsEnabled() {
        return GtmUtils.getBoolean(Keys.BLOG_RECOMMENDATIONS_ENABLED, Defaults.BLOG_RECOMMENDATIONS_ENABLED);
    }
    //endregion
}
