package com.zalrano.hydrocoach.provider;

/**
 * Queries use the values, not the constant names; for example, CATEGORIES is "category".
 */
interface HydrocoachContract$BlogPostColumns {
    String TITLE = "title";
    String POSTED_AT = "posted_at";
    String LINK_TO_POST = "link_to_post";
    String LINK_TO_RSS_COMMENTS = "link_to_rss_comments";
    String AUTHOR = "author";
    String CATEGORIES = "category";
    String CONTENT = "content";
    String IMAGE_WIDTH = "image_width";
    String IMAGE_HEIGHT = "image_height";
    String IMG_URL = "img_url";
    String IMG_LOCAL_PATH = "img_path";
    String IS_READ = "is_read";
    String IS_FAVORITE = "is_favorite";
}
