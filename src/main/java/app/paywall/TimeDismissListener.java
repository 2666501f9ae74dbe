/*
 * Plain holder of the values the picker's neutral button needs, with no behaviour. The argument
 * field holds the day of the week passed in as dayOfWeek.
 */
package app.paywall;

import android.content.Context;

/**
 * What the diary pie's reminder window picker (ReminderTimePickerDialog) needs for its neutral
 * button, which opens the reminding times screen at the shown day: the context, the day of the
 * week and the picker's mode (0 start, 1 end).
 */
public final class TimeDismissListener {
    public final Context context;
    public final int argument;
    public final int mode;

    public TimeDismissListener(Context context, int dayOfWeek, int mode) {
        this.context = context;
        this.argument = dayOfWeek;
        this.mode = mode;
    }
}
