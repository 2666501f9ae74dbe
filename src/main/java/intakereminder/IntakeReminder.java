/*
 * A plain holder for one Intent. ReminderStore can find it once and launch it later, without
 * building the Intent again.
 */
package intakereminder;

import android.content.Intent;

/**
 * The device's app-protection screen (the maker's "protected apps", autostart or battery manager
 * list) that must allow the app to run in the background, or reminders are not shown on time.
 * ReminderStore.get finds it; ReminderStore.launch opens it.
 */
public final class IntakeReminder {
    /** Opens the maker's settings screen. */
    public final Intent intent;

    public IntakeReminder(Intent intent) {
        this.intent = intent;
    }
}
