package com.zalrano.hydrocoach.util;

/**
 * Values set remotely for the older screens: the Tag Manager container's, with the given default.
 */
public class RemoteConfig {

    private static final RemoteConfig INSTANCE = new RemoteConfig();

    public static RemoteConfig getInstance() {
        return INSTANCE;
    }

    public int getInt(String key, int defaultValue) {
        return GtmUtils.getInteger(key, defaultValue);
    }
}
