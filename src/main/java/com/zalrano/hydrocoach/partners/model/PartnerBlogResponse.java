/*
 * Plain data holder whose public fields are filled from the blog's JSON file.
 */
package com.zalrano.hydrocoach.partners.model;

/**
 * The blog's recommendations file: its version and the partners shown between the posts.
 */
public class PartnerBlogResponse {
    public int version;
    public PartnerItem[] recommendations;
}
