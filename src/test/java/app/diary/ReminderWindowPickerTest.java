/*
 * Seeds the reminder settings for every weekday, launches the main screen and sets the window's
 * start and end through the time picker. It then reads each weekday's stored bounds back. Window
 * times are stored as milliseconds after midnight. Each picker step and each read drains the
 * looper, because dialogs, database writes and listener callbacks only happen there.
 */
package app.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import app.numberinput.ReminderTimePickerDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zalrano.hydrocoach.ui.MainActivity;

import dates.DateKeys;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The pie page's reminder window (every weekday 08:00 to 22:00, reminders on): its start and end
 * open the reminder time picker, and a picked time becomes the start or end of every weekday's
 * window in the reminder settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderWindowPickerTest {
    /**
     * Milliseconds in one hour. Window bounds are multiples of it plus minutes of 60_000 ms.
     */
    private static final int HOUR = 3_600_000;

    @Test
    public void pickedTimesAreWrittenToTheReminderWindow() {
        DiaryFlow.signedInWithGoal();
        Map<String, Object> times = new HashMap<>();
        for (int day = 1; day <= 7; day++) {
            Map<String, Object> window = new HashMap<>();
            // The cast makes the product a long, which matches the type the database read returns.
            // 8 * 3_600_000 = 28_800_000 for 08:00.
            window.put("frm", (long) 8 * HOUR);
            window.put("to", (long) 22 * HOUR);
            // Keys for days 1 to 7, so every weekday has its own window map.
            times.put(DateKeys.dayOfWeekKey(day), window);
        }
        Map<String, Object> noti = new HashMap<>();
        noti.put("use", true);
        DiaryFlow.user().child("prf").child("noti").setValue(noti);
        DiaryFlow.user().child("prf").child("rmdr").child("typ").setValue(1L);
        DiaryFlow.user().child("prf").child("rmdr").child("tms").setValue(times);
        // Draining the looper commits the three settings writes before the activity launches and
        // reads them.
        DiaryFlow.idle();

        MainActivity main = DiaryFlow.launch();
        DiaryDayPieFragment pie = (DiaryDayPieFragment) DiaryFlow.shownDay(main).getPageAt(1);

        // The click opens the picker; pick then drains the looper so the dialog exists.
        pie.reminderStartText.performClick();
        pick(7, 30);
        // the new window reloads the day: its page takes clicks again once loaded
        pie = (DiaryDayPieFragment) DiaryFlow.shownDay(main).getPageAt(1);
        pie.reminderEndText.performClick();
        pick(21, 15);

        for (int day = 1; day <= 7; day++) {
            // 7 * 3_600_000 + 30 * 60_000 = 27_000_000 for 07:30. The same value is expected on
            // all seven days.
            assertEquals(7 * HOUR + 30 * 60_000L, read("tms/" + DateKeys.dayOfWeekKey(day) + "/frm"));
            // 21 * 3_600_000 + 15 * 60_000 = 76_500_000 for 21:15.
            assertEquals(21 * HOUR + 15 * 60_000L, read("tms/" + DateKeys.dayOfWeekKey(day) + "/to"));
        }
    }

    private static void pick(int hour, int minute) {
        DiaryFlow.idle();
        // The type check fails with a clear assertion if another dialog came last, instead of a
        // ClassCastException on the next line.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReminderTimePickerDialog);
        ReminderTimePickerDialog picker = (ReminderTimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is set on the dialog and then confirmed with the positive button, which is what
        // writes it.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DiaryFlow.idle();
    }

    private static long read(String path) {
        // A one-element array, because the anonymous listener can only change captured state
        // through an effectively final reference.
        final Long[] value = {null};
        DiaryFlow.user().child("prf").child("rmdr").child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(Long.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        DiaryFlow.idle();
        // The path is the failure message, so a missing bound names its day. The check also keeps
        // the unboxing on return from throwing.
        assertNotNull(path, value[0]);
        return value[0];
    }
}
