/*
 * One static lookup: the recommendations row index is whatever BlogGtmConsts reports for the
 * social call row, so the two always share a position.
 */
package com.zalrano.hydrocoach.blog.util;

/**
 * Rows of the blog list that stand at a set place: the partner recommendations take the social call row.
 */
public class BlogItemPositions {

    public static int getRecommendationsPosition() {
        return BlogGtmConsts.getSocialCallListPosition();
    }
}
