/*
 * Robolectric tests of the history export dialog, run against the in-memory Firebase database with
 * a signed-in test user that each test set-up creates and tear-down removes. The first test seeds
 * day totals around a four-day range, opens the dialog with that range as arguments, waits for its
 * export task and checks the CSV rows. The second builds week statistics for a Monday-to-Sunday
 * span. The third drives the date pickers so that the end falls before the start and checks that
 * pressing OK starts nothing.
 */
package app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.numberinput.DatePickedListener;
import app.numberinput.PickerClickListener;
import app.stats.HistoryReports;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalrano.hydrocoach.R;

import dates.DateKeys;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import units.UnitConverter;
import units.UnitType;

/**
 * The history export (StatisticFragment on the interval picker): the day totals
 * (users/&lt;uid&gt;/drnk-i) and targets (trgt-i) of a range go into a CSV file in the app's files,
 * one row per day; a range that ends before it starts is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticExportTest {
    private DatabaseReference user;

    @Before
    public void setUp() {
        // Clearing the database before signing in keeps values written by an earlier test out of
        // this test's reads.
        FirebaseDatabase.getInstance().resetForTests();
        FirebaseAuth.signInForTests("stats-user", "Stats", "stats@example.invalid");
        // the session of the signed-in user, loaded as on any screen before the export dialog opens
        app.reminder.AnalyticsLogger.log(null);
        user = FirebaseDatabase.getInstance().getReference("users").child("stats-user");
    }

    @After
    public void tearDown() {
        // Signing out and clearing again leaves no user or data behind for the next test class.
        FirebaseAuth.resetForTests();
        FirebaseDatabase.getInstance().resetForTests();
    }

    @Test
    public void exportWritesOneRowPerDayOfTheRange() throws Exception {
        // Midnight-based dates keep the day keys and start.plusDays(day) aligned; the range runs
        // from four days ago to yesterday, four days in all.
        DateTime today = new DateTime().withTimeAtStartOfDay();
        DateTime start = today.minusDays(4);
        DateTime end = today.minusDays(1);
        // drinks before, inside and after the range
        user.child("drnk-i").child(DateKeys.dayKey(today.minusDays(6))).setValue(9_000_000_000L);
        user.child("drnk-i").child(DateKeys.dayKey(today.minusDays(4))).setValue(1_500_000_000L);
        user.child("drnk-i").child(DateKeys.dayKey(today.minusDays(2))).setValue(2_250_000_000L);
        user.child("drnk-i").child(DateKeys.dayKey(today)).setValue(7_000_000_000L);
        // The only target is ten days back, before the range starts.
        user.child("trgt-i").child(DateKeys.dayKey(today.minusDays(10))).setValue(2_000_000_000L);
        // the daily goal the app's gate reads (users/<uid>/trgt)
        java.util.Map<String, Object> goal = new java.util.HashMap<>();
        goal.put("sm", 2_000_000_000L);
        user.child("trgt").child(DateKeys.dayKey(today.minusDays(10))).setValue(goal);
        // the settings node every user with a goal has (users/<uid>/prf)
        java.util.Map<String, Object> profile = new java.util.HashMap<>();
        profile.put("gndr", 1);
        user.child("prf").child("prof").setValue(profile);
        // Idling the main looper lets the queued writes finish before the dialog reads them.
        ShadowLooper.idleMainLooper();

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StatisticFragment dialog = new StatisticFragment();
        Bundle args = new Bundle();
        // Both range ends are passed as epoch milliseconds under "interval.from" and
        // "interval.top".
        args.putLong("interval.from", start.getMillis());
        args.putLong("interval.top", end.getMillis());
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), "statistic_export_dialog");
        activity.getFragmentManager().executePendingTransactions();

        File file = new File(activity.getFilesDir(), HistoryReports.exportFileName(start, end));
        // Polls at most 500 rounds of about 10 ms, roughly five seconds, until the task exists and
        // reports FINISHED; on timeout the loop just ends and the file check below fails.
        for (int i = 0; i < 500 && (dialog.exportTask == null || dialog.exportTask.getStatus() != AsyncTask.Status.FINISHED); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // A last idle runs anything the finished task posted back to the main thread.
        ShadowLooper.idleMainLooper();
        assertTrue("export file " + file, file.exists());

        List<String> rows = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        // the header and the four days of the range, oldest first
        assertEquals(5, rows.size());
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(activity);
        // Expected totals for days -4, -3, -2 and -1, in that order.
        long[] amounts = {1_500_000_000L, 0L, 2_250_000_000L, 0L};
        for (int day = 0; day < 4; day++) {
            String row = rows.get(day + 1);
            String date = dateFormat.format(start.plusDays(day).toDate());
            assertTrue(row, row.startsWith("\"" + date + "\","));
            // The expected cell passes the stored value through the same unit conversion, rounds
            // it to no decimals and quotes it.
            String amount = String.format("\"%.0f\"", UnitConverter.toMetric(UnitConverter.convert(UnitType.METRIC, amounts[day])));
            assertEquals(row, amount, row.split(",")[1]);
        }
    }

    @Test
    public void eachDayIsCountedOnceInItsMonth() {
        // 4 to 10 March 2024 is Monday to Sunday, all in one month, so one week with seven slots,
        // each counted.
        DateTime start = new DateTime(2024, 3, 4, 0, 0);
        DateTime end = new DateTime(2024, 3, 10, 0, 0);
        app.stats.WeekStats history = HistoryReports.buildHistory(start, end, null, start, null, null, 2_000_000_000L, false, null);

        assertEquals(1, history.weeks.length);
        assertEquals(7, history.weeks[0].slotCount);
        assertEquals(7, history.weeks[0].includedCount);
    }

    @Test
    public void rangeEndingBeforeItsStartIsRefused() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StatisticFragment dialog = new StatisticFragment();
        dialog.show(activity.getFragmentManager(), "statistic_export_dialog");
        activity.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();

        // a custom range whose end is picked three days before its start
        dialog.rangeSpinner.setSelection(0);
        ShadowLooper.idleMainLooper();
        DateTime start = new DateTime().minusDays(1);
        DateTime end = start.minusDays(3);
        DatePicker startPicker = new DatePicker(activity);
        startPicker.updateDate(start.getYear(), start.getMonthOfYear() - 1, start.getDayOfMonth());
        // Listener index 0 sets the start and index 1 the end; months are passed zero-based, so
        // Joda's 1 to 12 is shifted down by one.
        new DatePickedListener(new PickerClickListener(dialog, 0), 0).onDateSet(startPicker, start.getYear(), start.getMonthOfYear() - 1, start.getDayOfMonth());
        DatePicker endPicker = new DatePicker(activity);
        endPicker.updateDate(end.getYear(), end.getMonthOfYear() - 1, end.getDayOfMonth());
        new DatePickedListener(new PickerClickListener(dialog, 1), 1).onDateSet(endPicker, end.getYear(), end.getMonthOfYear() - 1, end.getDayOfMonth());

        Dialog shown = dialog.getDialog();
        Button ok = ((AlertDialog) shown).getButton(Dialog.BUTTON_POSITIVE);
        ok.performClick();
        ShadowLooper.idleMainLooper();

        // A refused range keeps the dialog open, shows the error text, starts no export and leaves
        // the stored start not after the stored end.
        assertTrue(shown.isShowing());
        assertEquals(View.VISIBLE, dialog.messageView.getVisibility());
        assertEquals(activity.getString(R.string.error_end_before_start), dialog.messageView.getText().toString());
        assertFalse(dialog.busy);
        assertNull(dialog.exportTask);
        assertFalse(dialog.startTime.isAfter(dialog.endTime));
    }
}
