/*
 * Public fields mirror the beta weather node for the mapper. day is a Long that the converting
 * constructor turns into a DateTime.
 */
package com.zalrano.hydrocoach.share.data.stores;

/**
 * A day's weather as the beta layout stored it (users/&lt;uid&gt;/weathers/&lt;day&gt;, full-word
 * keys); entities.WeatherData(WeatherStoreData) converts it.
 */
public class WeatherStoreData {
    public Long day;
    public Integer celsius;
    public Integer humidity;
    public String iconName;
    public String placeName;
    public Double latitude;
    public Double longitude;
    public Boolean isAuto;
    public Boolean newAutoWeatherShownToUser;

    public WeatherStoreData() {
    }
}
