// Stand-in for Google Analytics v4's log setting (com.google.android.gms.analytics, not served).
package com.google.android.gms.analytics;

public interface Logger {

    void setLogLevel(int level);
}
