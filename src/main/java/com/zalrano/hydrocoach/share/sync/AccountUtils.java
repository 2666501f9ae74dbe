/*
 * Decides whether an account name from the data layer stands for a signed-in account.
 */
package com.zalrano.hydrocoach.share.sync;

import android.text.TextUtils;

/**
 * The watch knows the phone's account only by the name the phone put into the data layer; "guest" stands for none.
 */
public class AccountUtils {

    public static final String GUEST = "guest";

    public static boolean isLoggedIn(String accountName) {
        // Null, empty and "guest" all count as logged out.
        return !TextUtils.isEmpty(accountName) && !GUEST.equals(accountName);
    }
}
