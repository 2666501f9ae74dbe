/*
 * Drives the cup editor the way a user reaches it. An intake screen is built, the cup's menu item
 * is fired through CupMenuItemListener, and the activity it would start is built from the captured
 * intent. Each test then works on the editor's fields directly (amount, primaryButton,
 * colorPicker) and checks the stored data through read. The shared sign-in from IntakeTestData
 * must therefore run before edit. The main looper is idled after every step that posts work,
 * because writes and dialogs only appear once the queued callbacks have run.
 */
package com.zalrano.hydrocoach.ui.intake;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.intake.listeners.CupMenuItemListener;
import app.numberinput.ColorPickerFragment;
import app.reminder.AnalyticsLogger;

import static com.zalrano.hydrocoach.ui.intake.IntakeTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing a cup (CupActivity mode 3, from the cup's menu in the intake grid). Under smart
 * reminders a new size of the default cup is saved only after the new reminder count is confirmed;
 * for an unpaid user the pro colours stay locked, in the colour row and in the colour picker, and
 * open the paywall.
 */
@RunWith(RobolectricTestRunner.class)
public class CupEditTest {

    /**
     * Builds the editor exactly as the grid's preview menu item starts it, so the intent's extras
     * are the real ones and not hand-made; the assertion fails if the listener does not consume
     * the click.
     */
    private static CupActivity edit(String cupId) {
        IntakeActivity intake = Robolectric.buildActivity(IntakeActivity.class,
                new Intent(context(), IntakeActivity.class).putExtra("intake.mode", 1)).setup().get();
        // Lets the intake screen load its cups before the listener reads the cup's entry.
        ShadowLooper.idleMainLooper();
        assertTrue(new CupMenuItemListener(intake, AnalyticsLogger.getState().getEntry(cupId))
                .onMenuItemClick(new RoboMenuItem(R.id.layout_preview)));
        // The listener starts the editor rather than showing it; getNextStartedActivity takes that
        // intent off the shadow's queue.
        Intent editor = shadowOf(intake).getNextStartedActivity();
        // visible() attaches the window, so clicks and findViewById on the colour row work as they
        // do on a device.
        CupActivity activity = Robolectric.buildActivity(CupActivity.class, editor).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void defaultCupUnderSmartRemindersAsksForTheNewCount() {
        signIn(false);
        // Sets the reminder type before the editor opens, so the save takes the path that asks for
        // confirmation.
        user().child("prf").child("rmdr").child("typ").setValue(1);
        ShadowLooper.idleMainLooper();
        CupActivity activity = edit("c1");
        // Sets the amount on the field directly, not through the input UI; the save uses this
        // value.
        activity.amount = 400_000_000L;
        activity.primaryButton.performClick();
        ShadowLooper.idleMainLooper();

        // 2 l a day with 400 ml cups: 5 reminders; nothing is saved before the answer
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // android.R.id.message is the AlertDialog's standard message view; the assertion echoes
        // the whole text if it fails.
        String message = ((TextView) confirm.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("5 times"));
        // Still the fixture's CUP: the new size waits for the dialog's answer.
        assertEquals(CUP, ((Number) read("cps/c1/amt")).longValue());

        // Confirming writes the new size, makes c1 the reminder cup and fills the result intent
        // with its id.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(400_000_000L, ((Number) read("cps/c1/amt")).longValue());
        assertEquals("c1", read("prf/rmdr/cup"));
        assertEquals("c1", shadowOf(activity).getResultIntent().getStringExtra("com.zalrano.hydrocoach.result.cupsizeid"));
    }

    @Test
    public void proColoursStayLockedForAnUnpaidUser() {
        signIn(false);
        CupActivity activity = edit("c2");
        // The colour before any click. It is compared after each paywall to prove that a locked
        // colour is never applied.
        int color = activity.colorPicker.getSelectedColor();

        // a locked swatch in the colour row opens the paywall and keeps the colour
        View locked = null;
        // Takes the first swatch whose lock icon is visible and stops there. A child without a
        // cup_lock view gives null from findViewById and is skipped.
        for (int i = 0; i < activity.colorPicker.getChildCount() && locked == null; i++) {
            View lock = activity.colorPicker.getChildAt(i).findViewById(R.id.cup_lock);
            if (lock != null && lock.getVisibility() == View.VISIBLE) locked = activity.colorPicker.getChildAt(i);
        }
        assertNotNull(locked);
        locked.performClick();
        // The paywall opens as a started activity, which is matched by its class name.
        assertEquals(SubscribeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(color, activity.colorPicker.getSelectedColor());

        // the row's last button opens the picker of all colours; a pro colour there opens the paywall too
        activity.colorPicker.getChildAt(activity.colorPicker.getChildCount() - 1).performClick();
        // The full picker is a dialog fragment added under a tag, so the looper must run before
        // the fragment manager can find it.
        ShadowLooper.idleMainLooper();
        ColorPickerFragment picker = (ColorPickerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("color_picker_dialog_tag");
        GridView grid = picker.gridView;
        // Uses index 0 unless the first colour equals that one fixed value, in which case index 1
        // is used.
        int position = picker.colors[0] == -16746753 ? 1 : 0;
        // performItemClick needs a real row view, so the adapter builds one for the chosen
        // position; the position is passed as the id too.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        ShadowLooper.idleMainLooper();
        assertEquals(SubscribeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(color, activity.colorPicker.getSelectedColor());
    }

    @Test
    public void recreatedEditorStillEditsTheSameCup() {
        signIn(false);
        // Reuses the intent of an editor opened from the menu and recreates the activity, which
        // runs the save-and-restore cycle of a configuration change.
        CupActivity activity = Robolectric.buildActivity(CupActivity.class, edit("c2").getIntent())
                .setup().recreate().get();
        ShadowLooper.idleMainLooper();

        // After recreation the editor must still be in edit mode for c2, holding c2's stored size
        // and not a blank cup.
        assertEquals(3, activity.mode);
        assertEquals("c2", activity.cupSizeId);
        assertEquals(CUP2, activity.amount);
    }
}
