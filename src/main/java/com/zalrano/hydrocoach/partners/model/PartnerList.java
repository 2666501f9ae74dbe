/*
 * Plain data holder for the recommendations file, filled from JSON.
 */
package com.zalrano.hydrocoach.partners.model;

/**
 * The recommendations file: its version and the partners.
 */
public class PartnerList {
    public int version;
    public PartnerItem[] partners;
}
