package com.zalrano.hydrocoach.provider;

/**
 * Table names; all but BLOG_POSTS are also used as sync kind keys.
 */
public interface HydrocoachDatabase$Tables {
        String DRINK_LOGS = "drink_logs";
        String CUP_SIZES = "cup_sizes";
        String TARGET_AMOUNTS = "target_amounts";
        String WEIGHTS = "weights";
        String LIFESTYLES = "lifestyles";
        String WEATHER = "weather";
        String BLOG_POSTS = "blog_posts";
}
