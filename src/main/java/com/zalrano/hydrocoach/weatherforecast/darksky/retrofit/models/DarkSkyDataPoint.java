/*
 * Holds one forecast data point as parsed by Gson. Every number is boxed, so a field missing from
 * the JSON stays null rather than zero. The mapping code relies on this when it null-checks
 * humidity and temperatureMax before it unboxes them.
 */
package com.zalrano.hydrocoach.weatherforecast.darksky.retrofit.models;

public class DarkSkyDataPoint {
    public Double apparentTemperature;
    public Double apparentTemperatureHigh;
    public Long apparentTemperatureHighTime;
    public Double apparentTemperatureLow;
    public Long apparentTemperatureLowTime;
    public Double apparentTemperatureMax;
    public Long apparentTemperatureMaxTime;
    public Double apparentTemperatureMin;
    public Long apparentTemperatureMinTime;
    public Double cloudCover;
    public Double dewPoint;
    /**
     * A fraction that the mapping code multiplies by 100 into a whole percent.
     */
    public Double humidity;
    /**
     * Passed through DataUtils.mapIconName before it is stored.
     */
    public String icon;
    public Double moonPhase;
    public Double nearestStormBearing;
    public Double nearestStormDistance;
    public Double ozone;
    public Double precipAccumulation;
    public Double precipIntensity;
    public Double precipIntensityMax;
    public Double precipIntensityMaxTime;
    public Double precipProbability;
    public String precipType;
    public Double pressure;
    public String summary;
    public Long sunriseTime;
    public Long sunsetTime;
    public Double temperature;
    public Double temperatureHigh;
    public Long temperatureHighTime;
    public Double temperatureLow;
    public Long temperatureLowTime;
    /**
     * Read as Celsius, because the request asks for SI units.
     */
    public Double temperatureMax;
    public Long temperatureMaxTime;
    public Double temperatureMin;
    public Long temperatureMinTime;
    public Long time;
    public Integer uvIndex;
    public Long uvIndexTime;
    public Double visibility;
    public Double windBearing;
    public Double windGust;
    public Double windSpeed;
}
