/*
 * Answers whether the device has a network connection by handing the context to
 * NetworkUtil.isOnline, with no logic of its own.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;

import com.zalrano.hydrocoach.sync.NetworkUtil;

/**
 * Whether the device is online (the blog and partner screens ask before loading).
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isOnline(context);
    }
}
