/*
 * Top-level Gson target for the forecast JSON. The mapping reads only latitude, longitude and
 * daily, and the request excludes the other blocks.
 */
package com.zalrano.hydrocoach.weatherforecast.darksky.retrofit.models;

public class DarkSkyResponse {
    public DarkSkyAlert[] alerts;
    public DarkSkyDataPoint currently;
    public DarkSkyDataBlock daily;
    public DarkSkyFlags flags;
    public DarkSkyDataBlock hourly;
    public Double latitude;
    public Double longitude;
    public DarkSkyDataBlock minutely;
    public String timezone;
}
