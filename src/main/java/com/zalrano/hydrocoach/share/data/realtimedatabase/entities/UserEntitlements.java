/*
 * Read-only view of a user's entitlement node, where each entitlement is a string mapped by
 * @PropertyName to a readable key. The only state the code changes is requestCount, through
 * increaseRequestCount. Its getter and the increment method are @Exclude, so they are left out of
 * property mapping.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

/**
 * Exposes getters but no setters for the entitlement strings, so code changes none of them after
 * the object is built.
 */
public class UserEntitlements {
    // region constants

    public static final String VALID_UNTIL_KEY = "validUntil";

    public static final String PRO_KEY = "pro";
    public static final String ADS_KEY = "ads";

    /**
     * The all-themes key is separate from the three per-theme keys, so each theme has its own
     * entitlement value.
     */
    public static final String ALL_THEMES_KEY = "allThemes";
    public static final String THEME_BUBBLE_KEY = "themeBubble";
    public static final String THEME_CRUNCH_KEY = "themeCrunch";
    public static final String THEME_PINKI_KEY = "themePinki";

    public static final String REQUEST_COUNT_KEY = "requestCount";

    // endregion constants

    // region members & their accessors

    @PropertyName(VALID_UNTIL_KEY)
    private String validUntil = null;
    @PropertyName(VALID_UNTIL_KEY)
    public String getValidUntil() {
        return validUntil;
    }

    @PropertyName(PRO_KEY)
    private String pro = null;
    @PropertyName(PRO_KEY)
    public String getPro() {
        return pro;
    }

    @PropertyName(ADS_KEY)
    private String ads = null;
    @PropertyName(ADS_KEY)
    public String getAds() {
        return ads;
    }

    @PropertyName(ALL_THEMES_KEY)
    private String allThemes = null;
    @PropertyName(ALL_THEMES_KEY)
    public String getAllThemes() {
        return allThemes;
    }

    @PropertyName(THEME_BUBBLE_KEY)
    private String themeBubble = null;
    @PropertyName(THEME_BUBBLE_KEY)
    public String getThemeBubble() {
        return themeBubble;
    }

    @PropertyName(THEME_CRUNCH_KEY)
    private String themeCrunch = null;
    @PropertyName(THEME_CRUNCH_KEY)
    public String getThemeCrunch() {
        return themeCrunch;
    }

    @PropertyName(THEME_PINKI_KEY)
    private String themePinki = null;
    @PropertyName(THEME_PINKI_KEY)
    public String getThemePinki() {
        return themePinki;
    }

    /**
     * Counter of requests, changed only through increaseRequestCount.
     */
    @PropertyName(REQUEST_COUNT_KEY)
    private Long requestCount = null;
    @Exclude
    public Long getRequestCount() {
        return requestCount;
    }
    /**
     * Increments in place on this object; no value is written to the database here.
     */
    @Exclude
    public void increaseRequestCount() {
        if(requestCount == null) {
            requestCount = 0L;
        }
        else {
            ++requestCount;
        }
    }

    // endregion members & their accessors
}
