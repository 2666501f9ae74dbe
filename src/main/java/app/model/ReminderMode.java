/*
 * Reminder modes with codes 1 to 3; INTERVAL is the default.
 */
package app.model;

public enum ReminderMode {
    SMART(1),
    INTERVAL(2),
    CUSTOM(3);

    public final int value;

    public static final  ReminderMode defaultReminderMode = INTERVAL;

    ReminderMode(int value) {
        this.value = value;
    }
}
