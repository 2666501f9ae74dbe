/*
 * Holds one day's weather, mapped from the Realtime Database by short keys, with static helpers
 * that read it when it may be null and fall back to DEFAULT_CELSIUS. The day is kept as epoch
 * milliseconds but excluded from mapping, so only the constructors and withDay set it.
 * getTemperatureCategorySafely turns the stored Celsius, or the default, into a TemperatureRange.
 * isSame compares two records field by field and leaves out the day.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.zalrano.hydrocoach.share.data.stores.WeatherStoreData;

import org.joda.time.DateTime;

import app.model.TemperatureRange;

/**
 * The weather of one day under users/&lt;uid&gt;/wtr/&lt;day key&gt;: temperature in Celsius,
 * humidity, icon, place and its coordinates, whether it is fetched automatically, and whether the
 * user has seen the automatic weather. The day is the node key and is not stored in the value.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class WeatherData {
    public static final String CELSIUS_KEY = "c";
    public static final String HUMIDITY_KEY = "h";
    public static final String ICON_NAME_KEY = "icn";
    public static final String PLACE_NAME_KEY = "plc";
    public static final String LATITUDE_KEY = "lat";
    public static final String LONGITUDE_KEY = "lng";
    public static final String IS_AUTO_KEY = "auto";
    public static final String NEW_AUTO_WEATHER_SHOWN_TO_USER_KEY = "shwn";

    /** Celsius used when no weather is stored. */
    public static final int DEFAULT_CELSIUS = 20;

    // Excluded from mapping and has no setter, so only the constructors and withDay write it.
    @Exclude
    private Long day = null;
    @PropertyName(CELSIUS_KEY)
    private Integer celsius = null;
    @PropertyName(HUMIDITY_KEY)
    private Integer humidity = null;
    @PropertyName(ICON_NAME_KEY)
    private String iconName = null;
    @PropertyName(PLACE_NAME_KEY)
    private String placeName = null;
    @PropertyName(LATITUDE_KEY)
    private Double latitude = null;
    @PropertyName(LONGITUDE_KEY)
    private Double longitude = null;
    // Boxed; getIsAutoSafely reads null as false.
    @PropertyName(IS_AUTO_KEY)
    private Boolean isAuto = null;
    @PropertyName(NEW_AUTO_WEATHER_SHOWN_TO_USER_KEY)
    private Boolean newAutoWeatherShownToUser = null;

    // The no-argument constructor the database mapper uses.
    public WeatherData() {
    }

    /** A temperature set by hand for the day (the goal calculator's default weather). */
    public WeatherData(DateTime day, Integer celsius) {
        // Every other field is null, so hasLocation and getIsAutoSafely are both false for this
        // record.
        this(day, celsius, null, null, null, null, null, null, null);
    }

    public WeatherData(DateTime day, Integer celsius, Integer humidity, String iconName, String placeName,
                       Double latitude, Double longitude, Boolean isAuto, Boolean newAutoWeatherShownToUser) {
        // A null DateTime leaves day null. Otherwise the instant's epoch milliseconds are kept,
        // not a day key.
        this.day = day == null ? null : day.getMillis();
        this.celsius = celsius;
        this.humidity = humidity;
        this.iconName = iconName;
        this.placeName = placeName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.isAuto = isAuto;
        this.newAutoWeatherShownToUser = newAutoWeatherShownToUser;
    }

    // region helpers

    public static boolean getIsAutoSafely(@Nullable WeatherData weather) {
        // A null record or an absent flag reads as false.
        return weather != null && weather.getIsAuto() != null && weather.getIsAuto();
    }

    public static int getCelsiusSafely(@Nullable WeatherData weather) {
        // Example: a null weather or a null celsius gives 20, while a stored 0 stays 0 and is not
        // replaced.
        return weather == null || weather.getCelsius() == null ? DEFAULT_CELSIUS : weather.getCelsius();
    }

    public static boolean getNewAutoWeatherShownToUserSafely(@Nullable WeatherData weather) {
        return weather != null && weather.getNewAutoWeatherShownToUser() != null && weather.getNewAutoWeatherShownToUser();
    }

    /** The temperature range of the stored Celsius (COLD up to 0, NORMAL to 25, WARM to 35, HOT above). */
    @NonNull
    public static TemperatureRange getTemperatureCategorySafely(@Nullable WeatherData weather) {
        int celsius = getCelsiusSafely(weather);
        // The bounds are inclusive: 0 is COLD, 25 is NORMAL, 26 and 35 are WARM, and 36 is HOT.
        if (celsius <= 0) {
            return TemperatureRange.COLD;
        } else if (celsius <= 25) {
            return TemperatureRange.NORMAL;
        } else if (celsius <= 35) {
            return TemperatureRange.WARM;
        }
        return TemperatureRange.HOT;
    }

    // endregion helpers

    @Exclude
    public WeatherData withDay(DateTime day) {
        // Changes this object and returns it for chaining.
        this.day = day == null ? null : day.getMillis();
        return this;
    }

    @Exclude
    public boolean hasLocation() {
        // Both coordinates must be present; a stored 0.0 counts as present.
        return latitude != null && longitude != null;
    }

    /** Same weather values, place and mode; the day is not compared. */
    @Exclude
    public boolean isSame(@Nullable WeatherData other) {
        // Icon and place compare with TextUtils.equals, so two nulls match. isAuto is compared
        // after null is read as false, so null matches false. newAutoWeatherShownToUser is not
        // compared at all.
        return other != null
                && eq(celsius, other.celsius)
                && eq(humidity, other.humidity)
                && TextUtils.equals(iconName, other.iconName)
                && TextUtils.equals(placeName, other.placeName)
                && eq(latitude, other.latitude)
                && eq(longitude, other.longitude)
                && getIsAutoSafely(this) == getIsAutoSafely(other);
    }

    private static boolean eq(Object a, Object b) {
        // Equality that treats two nulls as equal and a single null as unequal, using equals
        // otherwise so boxed values compare by value.
        return a == null ? b == null : a.equals(b);
    }

    @Exclude
    public Long getDay() { return day; }

    @PropertyName(CELSIUS_KEY)
    public Integer getCelsius() { return celsius; }
    @PropertyName(CELSIUS_KEY)
    public void setCelsius(Integer celsius) { this.celsius = celsius; }

    @PropertyName(HUMIDITY_KEY)
    public Integer getHumidity() { return humidity; }
    @PropertyName(HUMIDITY_KEY)
    public void setHumidity(Integer humidity) { this.humidity = humidity; }

    @PropertyName(ICON_NAME_KEY)
    public String getIconName() { return iconName; }
    @PropertyName(ICON_NAME_KEY)
    public void setIconName(String iconName) { this.iconName = iconName; }

    @PropertyName(PLACE_NAME_KEY)
    public String getPlaceName() { return placeName; }
    @PropertyName(PLACE_NAME_KEY)
    public void setPlaceName(String placeName) { this.placeName = placeName; }

    @PropertyName(LATITUDE_KEY)
    public Double getLatitude() { return latitude; }
    @PropertyName(LATITUDE_KEY)
    public void setLatitude(Double latitude) { this.latitude = latitude; }

    @PropertyName(LONGITUDE_KEY)
    public Double getLongitude() { return longitude; }
    @PropertyName(LONGITUDE_KEY)
    public void setLongitude(Double longitude) { this.longitude = longitude; }

    @PropertyName(IS_AUTO_KEY)
    public Boolean getIsAuto() { return isAuto; }
    @PropertyName(IS_AUTO_KEY)
    public void setIsAuto(Boolean isAuto) { this.isAuto = isAuto; }

    @PropertyName(NEW_AUTO_WEATHER_SHOWN_TO_USER_KEY)
    public Boolean getNewAutoWeatherShownToUser() { return newAutoWeatherShownToUser; }
    @PropertyName(NEW_AUTO_WEATHER_SHOWN_TO_USER_KEY)
    public void setNewAutoWeatherShownToUser(Boolean newAutoWeatherShownToUser) { this.newAutoWeatherShownToUser = newAutoWeatherShownToUser; }

    /** A day's weather of the beta layout (V4BetaPerfOptiActivity's conversion). */
    public WeatherData(WeatherStoreData weather) {
        // The stored Long day becomes a DateTime and is turned back into the same milliseconds by
        // the main constructor; a null day stays null.
        this(weather.day == null ? null : new DateTime(weather.day), weather.celsius, weather.humidity, weather.iconName,
                weather.placeName, weather.latitude, weather.longitude, weather.isAuto, weather.newAutoWeatherShownToUser);
    }
}
