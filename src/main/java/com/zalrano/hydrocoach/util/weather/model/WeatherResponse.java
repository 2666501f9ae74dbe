/*
 * Immutable pair of a whole-degree temperature and a condition code, built by WeatherRequest from
 * the first forecast day's maximum and its first weather icon.
 */
package com.zalrano.hydrocoach.util.weather.model;

/**
 * The day's weather the weather service answered: the highest temperature (°C) and its condition (icon code).
 */
public class WeatherResponse {

    public final int temperature;
    public final String condition;

    public WeatherResponse(int temperature, String condition) {
        this.temperature = temperature;
        this.condition = condition;
    }
}
