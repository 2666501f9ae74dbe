/*
 * Mutable holder of one day's weather. The empty constructor leaves valid false and every field at
 * its default, while the full constructor marks the object valid.
 */
package com.zalrano.hydrocoach.util.weather.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * The weather of a day for the daily target: the place it is for, its temperature (°C) and condition, when it was
 * fetched, whether it was fetched automatically, and what it adds to the target.
 */
public class WeatherData {

    public boolean valid;
    public int temperature;
    public String description;
    public boolean isAuto;
    public long timestamp;
    public LatLng location;
    public LatLng latLng;
    public String placeName;
    public String country;
    public String icon;
    public int amount;

    public WeatherData() {
    }

    public WeatherData(int temperature, String description, boolean isAuto, long timestamp, LatLng location, String country, String icon) {
        this.valid = true;
        this.temperature = temperature;
        this.description = description;
        this.isAuto = isAuto;
        this.timestamp = timestamp;
        this.location = location;
        // location and latLng get the same reference, so both read the same place; the constructor
        // sets neither placeName nor amount.
        this.latLng = location;
        this.country = country;
        this.icon = icon;
    }
}
