/*
 * Holds response metadata. The request excludes flags, so this stays null.
 */
package com.zalrano.hydrocoach.weatherforecast.darksky.retrofit.models;

public class DarkSkyFlags {
    public String darkskyunavailable;
    public String sources;
    public String units;
}
