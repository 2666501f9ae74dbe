/*
 * Plain data holder filled from JSON; the adapter shows name and description and opens url on a
 * tap.
 */
package com.zalrano.hydrocoach.partners.model;

/**
 * A recommended partner app: its store page, picture and the days it is shown (dd-MM-yyyy).
 */
public class PartnerItem {
    public String id;
    public String name;
    public String description;
    public String imageName;
    public String url;
    public String startDate;
    public String endDate;
}
