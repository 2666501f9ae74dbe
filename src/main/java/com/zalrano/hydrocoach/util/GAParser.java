/*
 * Turns a Throwable into a short exception description for Google Analytics and logs it as a
 * warning before returning it. When the exception has a cause, the text is the cause's class name
 * plus the first frame of its stack trace, with the package prefix removed. Otherwise the stock
 * StandardExceptionParser builds the text. The result is capped at 120 characters.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;

import com.google.android.gms.analytics.StandardExceptionParser;

public class GAParser extends StandardExceptionParser {

    private static final String TAG = LogUtils.makeLogTag(GAParser.class);
    private Context mContext;

    public GAParser(Context context) {
        super(context, null);
        mContext = context;
    }

    @Override
    public String getDescription(String threadName, Throwable t) {
        String exceptionString = null;
        if (t.getCause() != null) {
            exceptionString =
                    t.getCause().getClass().getSimpleName() + " - " + t.getCause().getStackTrace()[0].toString().replace("com.zalrano.hydrocoach", "");
        } else {
            StandardExceptionParser exceptionParser
                    = new StandardExceptionParser(mContext, null);
            exceptionString = exceptionParser.getDescription(Thread.currentThread().getName(), t);
        }
        // A 150-character description keeps its first 120 characters; shorter ones pass through
        // unchanged.
        if (exceptionString.length() > 120) {
            exceptionString = exceptionString.substring(0, 120);
        }
        LogUtils.LOGW(TAG, exceptionString);
        return exceptionString;
    }
}
