/*
 * Builds the whole dialog in code: a vertical layout with an optional description, a number picker
 * bounded by the preference's min and max and preset to its remote value, and an optional unit
 * label. The preference is looked up by key on the target fragment each time the dialog is
 * created. So a target fragment must be set and the key argument must be present. The chosen value
 * leaves the dialog only through preference.save.
 */
package app.prefwidgets;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;

import com.zalrano.hydrocoach.ui.uicomponents.preference.FirebaseNumberPickerPreference;

/**
 * The picker dialog of a FirebaseNumberPickerPreference: argument "key" names the preference on the
 * target fragment's page; OK writes the picked value through the preference.
 */
public class NumberPickerDialogFragment extends DialogFragment {

    public FirebaseNumberPickerPreference findPreference() {
        String key = requireArguments().getString("key");
        // Throws if there is no target fragment or if it is not a PreferenceFragmentCompat.
        return ((PreferenceFragmentCompat) getTargetFragment()).findPreference(key);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FirebaseNumberPickerPreference preference = findPreference();
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 24 dp converted to pixels; at density 2.0 this gives 48 px on the sides and 24 px at the
        // top.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding / 2, padding, 0);
        if (preference.description != null) {
            TextView description = new TextView(requireContext());
            description.setText(preference.description);
            layout.addView(description);
        }
        final NumberPicker picker = new NumberPicker(requireContext());
        picker.setMinValue(preference.minValue);
        picker.setMaxValue(preference.maxValue);
        // Without wrapping, scrolling stops at the minimum and maximum instead of cycling round.
        picker.setWrapSelectorWheel(false);
        // Blocks the picker's inner text field from taking focus, so the value is changed by
        // scrolling rather than by typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // With no remote value, the picker keeps the value it had after its bounds were set.
        if (preference.remoteValue != null) {
            picker.setValue(preference.remoteValue);
        }
        layout.addView(picker);
        if (preference.unit != null) {
            TextView unit = new TextView(requireContext());
            unit.setText("[" + preference.unit + "]");
            layout.addView(unit);
        }
        // The title falls back to the preference title when no dialog title is set; only OK saves,
        // and cancel simply dismisses.
        return new AlertDialog.Builder(requireContext())
                .setTitle(preference.getDialogTitle() != null ? preference.getDialogTitle() : preference.getTitle())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> preference.save(picker.getValue()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
