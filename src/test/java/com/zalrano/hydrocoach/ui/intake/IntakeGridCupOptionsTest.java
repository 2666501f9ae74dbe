/*
 * Drives the cup grid of IntakeActivity and checks each cup option both in the stored data and
 * through the app's own getters. open builds the activity and idles the looper, and row builds a
 * cup's grid cell from the adapter. openFactorChooserOfCupC2 signs in, opens the grid in mode 1
 * and clicks c2's factor badge to reach the chooser dialog. The default cup test instead reaches
 * the grid from ReminderTypeActivity, so the grid opens in mode 2. Values are read back with read
 * and AnalyticsLogger's state after the looper has been idled.
 */
package com.zalrano.hydrocoach.ui.intake;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;
import com.zalrano.hydrocoach.ui.reminder.ReminderTypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import app.intake.listeners.CupMenuItemListener;
import app.intake.listeners.FactorChooserDialog;
import app.reminder.AnalyticsLogger;

import static com.zalrano.hydrocoach.ui.intake.IntakeTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The intake grid's cup options: a cup's hydration factor, favouring a cup, and choosing
 * the default cup (mode 2, from the reminder type screen); each is read back as the app reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class IntakeGridCupOptionsTest {

    private static IntakeActivity open(Intent intent) {
        IntakeActivity activity = Robolectric.buildActivity(IntakeActivity.class, intent).setup().get();
        // Idles after setup so the cup list is loaded into the grid before a test looks up cup
        // positions.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Signs in, opens the cup grid and taps cup c2's "80 %" badge, which opens the factor chooser. */
    private static FactorChooserDialog openFactorChooserOfCupC2() {
        signIn(false);
        IntakeActivity activity = open(new Intent(context(), IntakeActivity.class).putExtra("intake.mode", 1));
        // performClick returns true only when the badge has a click listener, so this fails if the
        // badge is not tappable.
        assertTrue(row(activity, "c2").findViewById(R.id.drink_coefficient).performClick());
        ShadowLooper.idleMainLooper();
        // Looked up by the tag the activity shows the chooser under; the cast passes null through,
        // so a dialog that never opened fails at its first use.
        return (FactorChooserDialog) activity.getSupportFragmentManager().findFragmentByTag("intake.dialog.factor");
    }

    private static View row(IntakeActivity activity, String cupId) {
        GridView grid = activity.cupGrid;
        // Passes null as convertView, so a fresh cell is bound for the cup rather than a recycled
        // on-screen child.
        return grid.getAdapter().getView(cupPosition(activity, cupId), null, grid);
    }

    @Test
    public void factorChosenForACupIsStored() {
        FactorChooserDialog chooser = openFactorChooserOfCupC2();
        // The factor is typed as text and applied only by the positive button, which mirrors how a
        // user confirms it.
        chooser.amountInput.setText("60");
        ((AlertDialog) chooser.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The typed 60 is stored as the number 60 under c2's fct field, and the getter in the next
        // check reads that same value back.
        assertEquals(60L, ((Number) read("cps/c2/fct")).longValue());
        assertEquals(60, DrinkEntry.getHydrationFactorSafely(AnalyticsLogger.getState().getEntry("c2")));
    }

    @Test
    public void factorOf100IsPreviewedAsTyped() {
        FactorChooserDialog chooser = openFactorChooserOfCupC2();
        chooser.amountInput.setText("100");
        // With a factor of 100 the adjusted amount equals the sample amount, so both amount
        // placeholders of the string get the same formatted text.
        String amount = chooser.formatter.format(chooser.sampleAmount);
        assertEquals(chooser.getString(R.string.amount_adjusted_by_factor, amount, "100", amount),
                chooser.totalText.getText().toString());
    }

    @Test
    public void favouriteAndUnfavourite() {
        signIn(false);
        IntakeActivity activity = open(new Intent(context(), IntakeActivity.class).putExtra("intake.mode", 1));
        // Calls the cup menu's listener directly with a fake item carrying the favourite id; a
        // true return means the item was handled.
        assertTrue(new CupMenuItemListener(activity, AnalyticsLogger.getState().getEntry("c2"))
                .onMenuItemClick(new RoboMenuItem(R.id.layout_favorite)));
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.TRUE, read("cps/c2/fav"));
        assertTrue(DrinkEntry.getIsFavoriteSafely(AnalyticsLogger.getState().getEntry("c2")));

        // the grid marks it; a tap on the mark takes the favourite away
        View mark = row(activity, "c2").findViewById(R.id.cup_default);
        // The cup_default view serves as the favourite mark and must be shown once c2 is a
        // favourite.
        assertEquals(View.VISIBLE, mark.getVisibility());
        mark.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(DrinkEntry.getIsFavoriteSafely(AnalyticsLogger.getState().getEntry("c2")));
        // Unfavouriting changes only the flag; c2's stored amount is still CUP2.
        assertEquals(CUP2, ((Number) read("cps/c2/amt")).longValue());

        // the default cup is written together with the reminder's cup
        assertTrue(new CupMenuItemListener(activity, AnalyticsLogger.getState().getEntry("c1"))
                .onMenuItemClick(new RoboMenuItem(R.id.layout_favorite)));
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.TRUE, read("cps/c1/fav"));
        // Favouriting c1 also sets the reminder's cup, so the favourite and the reminder's default
        // cup are kept as the same cup.
        assertEquals("c1", read("prf/rmdr/cup"));
    }

    @Test
    public void defaultCupChosenFromTheReminderTypeScreen() {
        signIn(false);
        ReminderTypeActivity reminders = Robolectric.buildActivity(ReminderTypeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        reminders.findViewById(R.id.settings__reminder_detail_smart_amount).performClick();
        // The intent the reminder screen started is reused as is, so the grid gets the extras that
        // the screen itself sets.
        Intent chooser = shadowOf(reminders).getNextStartedActivity();
        IntakeActivity activity = open(chooser);
        // Mode 2 makes a cup tap choose the default cup instead of logging a drink.
        assertEquals(2, activity.mode);

        tapCup(activity, "c2");
        ShadowLooper.idleMainLooper();

        assertEquals("c2", read("prf/rmdr/cup"));
        assertEquals("c2", ReminderSettings.getDefaultCupSizeIdOrNull(AnalyticsLogger.getInstance().getReminderSettings()));
        // Choosing a cup in mode 2 finishes the grid and returns to the reminder screen.
        assertTrue(activity.isFinishing());
    }
}
