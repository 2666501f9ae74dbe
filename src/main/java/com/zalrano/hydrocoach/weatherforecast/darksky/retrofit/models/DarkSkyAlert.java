/*
 * Holds one alert parsed by Gson. The request excludes alerts, so none arrive.
 */
package com.zalrano.hydrocoach.weatherforecast.darksky.retrofit.models;

public class DarkSkyAlert {
    public String description;
    public Long expires;
    public String[] regions;
    public String severity;
    public Long time;
    public String title;
    public String uri;
}
