/*
 * Groups data points with a summary and icon for the block.
 */
package com.zalrano.hydrocoach.weatherforecast.darksky.retrofit.models;

public class DarkSkyDataBlock {
    public DarkSkyDataPoint[] data;
    public String icon;
    public String summary;
}
