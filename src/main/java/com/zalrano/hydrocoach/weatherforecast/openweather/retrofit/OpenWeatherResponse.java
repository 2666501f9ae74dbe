/*
 * Gson target for the daily forecast answer; fields the answer lacks stay null.
 */
package com.zalrano.hydrocoach.weatherforecast.openweather.retrofit;

/**
 * The fields of the daily forecast answer that are read: list[0].temp.max (Celsius with
 * units=metric), list[0].humidity (percent) and list[0].weather[0].icon.
 */
public class OpenWeatherResponse {
    public Day[] list;

    public static class Day {
        public Temp temp;
        /**
         * Boxed types let map tell a missing value from zero.
         */
        public Integer humidity;
        public Condition[] weather;
    }

    public static class Temp {
        public Double max;
    }

    public static class Condition {
        public String icon;
    }
}
