/*
 * Keeps boolean flags in one ConcurrentHashMap shared by every thread of the process, and they are
 * lost when the process ends. setBooleanProperty overwrites the earlier value of a key, and a null
 * key throws NullPointerException.
 */
package app.work.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The boolean user properties that CommonUtils records besides the analytics user property
 * (subscribed_pro, reminders_on), kept for the running process under their property names.
 */
public final class RetryStrategy {
    static final Map<String, Boolean> BOOLEAN_PROPERTIES = new ConcurrentHashMap<>();

    private RetryStrategy() {
    }

    public static void setBooleanProperty(String key, boolean value) {
        BOOLEAN_PROPERTIES.put(key, value);
    }
}
