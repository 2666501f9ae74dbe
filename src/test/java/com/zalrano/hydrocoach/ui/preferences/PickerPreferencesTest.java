/*
 * Checks two picker preferences of the settings screens by binding their dialog layouts to views
 * inflated by hand. The height test attaches the preference to a screen so it can persist, sets
 * both pickers, closes the dialog as confirmed, and binds a second view to read the kept value
 * back. The range test builds a preference from an attribute set and reads the limits its single
 * picker was given.
 */
package com.zalrano.hydrocoach.ui.preferences;

import android.app.Activity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.zalrano.hydrocoach.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The settings screens' picker dialogs: what a user picks is kept, and a plain picker offers its declared range. */
@RunWith(RobolectricTestRunner.class)
public class PickerPreferencesTest {

    /** A settings page to hold the preference, so that it reads and writes its settings file. */
    public static class Page extends PreferenceFragment {
    }

    @Test
    public void pickedHeightIsKeptAndShownOnTheNextOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceFragment fragment = new Page();
        // commitNow attaches the fragment at once, so its preference manager exists when the
        // screen is created on the next line.
        activity.getFragmentManager().beginTransaction().add(fragment, "prefs").commitNow();
        PreferenceScreen screen = fragment.getPreferenceManager().createPreferenceScreen(activity);
        HeightPickerPreference height = new HeightPickerPreference(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, "height").build());
        // Adding to the screen ties the preference to the manager's settings file, which is what
        // lets it write and read a value.
        screen.addPreference(height);

        View dialog = LayoutInflater.from(activity).inflate(height.getDialogLayoutResource(), null);
        height.onBindDialogView(dialog);
        ((NumberPicker) dialog.findViewById(R.id.bigPicker)).setValue(1);
        ((NumberPicker) dialog.findViewById(R.id.smallPicker)).setValue(82);
        // true is the confirmed result, the only case in which the picked value is saved.
        height.onDialogClosed(true);

        View reopened = LayoutInflater.from(activity).inflate(height.getDialogLayoutResource(), null);
        // A newly inflated view is bound, so the 82 can only come from the saved setting, not from
        // the first view's state.
        height.onBindDialogView(reopened);
        assertEquals(82, ((NumberPicker) reopened.findViewById(R.id.smallPicker)).getValue());
    }

    @Test
    public void plainNumberPickerOffersItsDeclaredRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The min is read from numberPicker1Min and the max from numberPicker2Max, and the single
        // picker is expected to use 5 to 20.
        NumberPickerSupportPreference pref = new NumberPickerSupportPreference(activity,
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.numberPicker1Min, "5")
                        .addAttribute(R.attr.numberPicker2Max, "20")
                        .build());

        View dialog = LayoutInflater.from(activity).inflate(pref.getDialogLayoutResource(), null);
        pref.onBindDialogView(dialog);
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numberPicker);
        assertEquals(5, picker.getMinValue());
        assertEquals(20, picker.getMaxValue());
    }
}
