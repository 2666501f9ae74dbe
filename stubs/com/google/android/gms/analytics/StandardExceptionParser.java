// Stand-in for Google Analytics v4's exception parser (com.google.android.gms.analytics, not served): describes a
// throwable by its class, message and first stack frame.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    /**
     * The packages are ignored; GA v4 picks the reported frame from them.
     */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable t) {
        StackTraceElement[] trace = t.getStackTrace();
        return t.getClass().getSimpleName() + " (@" + (trace.length > 0 ? trace[0] : "?") + ") {" + threadName + "}";
    }
}
