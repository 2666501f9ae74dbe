/*
 * Holds a day and a lifestyle value that may be null for the migration; only the lifestyle can be
 * read from outside.
 */
package com.zalrano.hydrocoach.share.data.model;

/**
 * The lifestyle (10, 20, 30, 40) in force from a day on, as the V4 migration carries it.
 */
public class LifestyleRecord {
    private final long day;
    private final Integer lifestyle;

    public LifestyleRecord(long day, Integer lifestyle) {
        this.day = day;
        this.lifestyle = lifestyle;
    }

    public Integer getLifestyle() {
        return lifestyle;
    }
}
