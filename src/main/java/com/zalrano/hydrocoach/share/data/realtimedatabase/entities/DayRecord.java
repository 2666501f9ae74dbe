/*
 * Maps the notification settings node to and from Firebase, each value kept under a short key and
 * null until stored. The static *Safely methods accept a null record and put a fixed default in
 * place of each missing value, so readers never handle null. getLedColorSafely reuses the clamped
 * position to index LED_COLORS. The ten-argument constructor carries legacy reminder settings
 * over, filling only four fields and leaving the others null.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import android.graphics.Color;

import androidx.annotation.Nullable;

import com.google.firebase.database.PropertyName;

/**
 * The notification settings under users/&lt;uid&gt;/prf/noti: reminder on/off, popup, tips,
 * actions, mute, vibration, LED colour, repeat count and repeat delay. Every getter has a
 * *Safely form with the default for a missing value.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class DayRecord {
    // These short strings are the child names written to the database; changing one stops existing
    // data from being read back.
    public static final String USE_REMINDER_KEY = "use";
    public static final String SHOW_POPUP_KEY = "pop";
    public static final String SHOW_TIPS_KEY = "tips";
    public static final String SHOW_ACTIONS_KEY = "acts";
    public static final String MUTE_REMINDER_KEY = "mute";
    public static final String DO_VIBRATE_KEY = "vib";
    public static final String LED_COLOR_SELECTED_POSITION_KEY = "led";
    public static final String REMINDER_REPEAT_COUNT_KEY = "rpt";
    public static final String REMIND_DELAY_KEY = "dly";

    /** Same defaults as DEFAULT_REMIND_REPEAT_COUNT and DEFAULT_REMIND_DELAY_MILLIS. */
    public static final int DEFAULT_REMIND_REPEAT_COUNT = 3;
    // 5 * 60 * 1000 = 300000 ms, five minutes, in the same unit as the stored delay.
    public static final int DEFAULT_REMIND_DELAY_MILLIS = 5 * 60 * 1000;

    /** LED colours by their position in the settings list. */
    public static final int[] LED_COLORS = {Color.BLUE, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.WHITE, Color.YELLOW};

    // Each field and its accessor pair carry the same @PropertyName, so Firebase reads and writes
    // the short key, not the Java name.
    @PropertyName(USE_REMINDER_KEY)
    private Boolean useReminder = null;
    @PropertyName(SHOW_POPUP_KEY)
    private Boolean showPopup = null;
    @PropertyName(SHOW_TIPS_KEY)
    private Boolean showTips = null;
    @PropertyName(SHOW_ACTIONS_KEY)
    private Boolean showActions = null;
    @PropertyName(MUTE_REMINDER_KEY)
    private Boolean muteReminder = null;
    @PropertyName(DO_VIBRATE_KEY)
    private Boolean doVibrate = null;
    @PropertyName(LED_COLOR_SELECTED_POSITION_KEY)
    private Integer ledColorSelectedPosition = null;
    @PropertyName(REMINDER_REPEAT_COUNT_KEY)
    private Integer reminderRepeatCount = null;
    @PropertyName(REMIND_DELAY_KEY)
    private Integer remindDelay = null;

    // Firebase's snapshot mapping needs a public no-argument constructor.
    public DayRecord() {
    }

    // A null record or an unset value gives true; only a stored false turns reminders off.
    public static boolean getUseReminderSafely(@Nullable DayRecord record) {
        return record == null || record.getUseReminder() == null || record.getUseReminder();
    }

    // Defaults the other way: only a stored true shows the popup.
    public static boolean getShowPopupSafely(@Nullable DayRecord record) {
        return record != null && record.getShowPopup() != null && record.getShowPopup();
    }

    // An unset value means shown; only a stored false hides tips.
    public static boolean getShowTipsSafely(@Nullable DayRecord record) {
        return record == null || record.getShowTips() == null || record.getShowTips();
    }

    // Same rule as tips: an unset value reads as true.
    public static boolean getShowActionsSafely(@Nullable DayRecord record) {
        return record == null || record.getShowActions() == null || record.getShowActions();
    }

    // Only a stored true mutes; a null record or an unset value reads false.
    public static boolean getMuteReminderSafely(@Nullable DayRecord record) {
        return record != null && record.getMuteReminder() != null && record.getMuteReminder();
    }

    // Vibration defaults to on, like the reminder itself.
    public static boolean getDoVibrateSafely(@Nullable DayRecord record) {
        return record == null || record.getDoVibrate() == null || record.getDoVibrate();
    }

    // LED_COLORS has seven entries, so the valid positions are 0 to 6; null, -1 or 7 all give 0
    // (BLUE), while 3 stays 3 (MAGENTA).
    public static int getLedColorSelectedPositionSafely(@Nullable DayRecord record) {
        Integer position = record == null ? null : record.getLedColorSelectedPosition();
        return position == null || position < 0 || position >= LED_COLORS.length ? 0 : position;
    }

    // The index cannot go out of bounds because the position is clamped first.
    public static int getLedColorSafely(@Nullable DayRecord record) {
        return LED_COLORS[getLedColorSelectedPositionSafely(record)];
    }

    // A stored value is returned as is, with no range check, so 0 or a negative count comes back
    // unchanged.
    public static int getReminderRepeatCountSafely(@Nullable DayRecord record) {
        return record == null || record.getReminderRepeatCount() == null ? DEFAULT_REMIND_REPEAT_COUNT : record.getReminderRepeatCount();
    }

    /** The delay between repeated reminders in milliseconds. */
    public static int getRemindDelaySafely(@Nullable DayRecord record) {
        // In milliseconds: an unset value gives 300000, while a stored one is returned untouched.
        return record == null || record.getRemindDelay() == null ? DEFAULT_REMIND_DELAY_MILLIS : record.getRemindDelay();
    }

    @PropertyName(USE_REMINDER_KEY)
    public Boolean getUseReminder() { return useReminder; }
    @PropertyName(USE_REMINDER_KEY)
    public void setUseReminder(Boolean useReminder) { this.useReminder = useReminder; }

    @PropertyName(SHOW_POPUP_KEY)
    public Boolean getShowPopup() { return showPopup; }
    @PropertyName(SHOW_POPUP_KEY)
    public void setShowPopup(Boolean showPopup) { this.showPopup = showPopup; }

    @PropertyName(SHOW_TIPS_KEY)
    public Boolean getShowTips() { return showTips; }
    @PropertyName(SHOW_TIPS_KEY)
    public void setShowTips(Boolean showTips) { this.showTips = showTips; }

    @PropertyName(SHOW_ACTIONS_KEY)
    public Boolean getShowActions() { return showActions; }
    @PropertyName(SHOW_ACTIONS_KEY)
    public void setShowActions(Boolean showActions) { this.showActions = showActions; }

    @PropertyName(MUTE_REMINDER_KEY)
    public Boolean getMuteReminder() { return muteReminder; }
    @PropertyName(MUTE_REMINDER_KEY)
    public void setMuteReminder(Boolean muteReminder) { this.muteReminder = muteReminder; }

    @PropertyName(DO_VIBRATE_KEY)
    public Boolean getDoVibrate() { return doVibrate; }
    @PropertyName(DO_VIBRATE_KEY)
    public void setDoVibrate(Boolean doVibrate) { this.doVibrate = doVibrate; }

    @PropertyName(LED_COLOR_SELECTED_POSITION_KEY)
    public Integer getLedColorSelectedPosition() { return ledColorSelectedPosition; }
    @PropertyName(LED_COLOR_SELECTED_POSITION_KEY)
    public void setLedColorSelectedPosition(Integer ledColorSelectedPosition) { this.ledColorSelectedPosition = ledColorSelectedPosition; }

    @PropertyName(REMINDER_REPEAT_COUNT_KEY)
    public Integer getReminderRepeatCount() { return reminderRepeatCount; }
    @PropertyName(REMINDER_REPEAT_COUNT_KEY)
    public void setReminderRepeatCount(Integer reminderRepeatCount) { this.reminderRepeatCount = reminderRepeatCount; }

    @PropertyName(REMIND_DELAY_KEY)
    public Integer getRemindDelay() { return remindDelay; }
    @PropertyName(REMIND_DELAY_KEY)
    public void setRemindDelay(Integer remindDelay) { this.remindDelay = remindDelay; }

    /**
     * The legacy (v1-v3) notification settings as these settings keep them (the V4 migration): on,
     * muted without the water sound, vibration, and the minutes between reminders as the delay. The
     * legacy all-day flag and hours, light, frequency and weight sound have no place here (the
     * reminding hours are the reminder times).
     */
    public DayRecord(Boolean enabled, Boolean isTwentyFourHour, Integer startHour, Integer endHour, Boolean waterSound,
                     Boolean waterVibrate, Boolean waterFlash, Boolean frequent, Boolean weightSound, Integer intervalMinutes) {
        // A null enabled stays null, which getUseReminderSafely reads as on.
        this.useReminder = enabled;
        // Sound on means not muted, so the flag is inverted; null stays null instead of taking a
        // default.
        this.muteReminder = waterSound == null ? null : !waterSound;
        this.doVibrate = waterVibrate;
        // Minutes times 60000, so 30 minutes gives 1800000 ms. The multiply is int arithmetic, so
        // values above 35791 minutes wrap around.
        this.remindDelay = intervalMinutes == null ? null : intervalMinutes * 60 * 1000;
    }
}
