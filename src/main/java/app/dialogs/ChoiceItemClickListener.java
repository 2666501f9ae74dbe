/*
 * Turns a tap on a chooser list row into a result for the screen that opened the chooser. Kind 0
 * maps the row to an activity level. Every other kind maps it to a fixed temperature with
 * automatic weather switched off. Either way, the result goes out with result code -1 and the
 * chooser is then dismissed.
 */
package app.dialogs;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.model.ActivityLevel;
import app.prefs.SettingsHost;

public final class ChoiceItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Selects the branch: 0 for the lifestyle chooser, any other value for the weather chooser,
     * and target must be of that type.
     */
    public final int kind;
    public final DialogFragment target;

    public ChoiceItemClickListener(DialogFragment target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        DialogFragment target = this.target;
        switch (this.kind) {
            case 0:
                LifestyleChooserDialog lifestyleChooser = (LifestyleChooserDialog) target;
                lifestyleChooser.getClass();
                // The intent carries only the chosen level's value under the lifestyle extra key.
                Intent data = new Intent();
                // INACTIVE is the fallback, so row 0 and any row past 3 both give INACTIVE; row 2,
                // for example, gives ACTIVE.
                ActivityLevel value = ActivityLevel.INACTIVE;
                switch (position) {
                    case 3:
                        value = ActivityLevel.VERY_ACTIVE;
                        break;
                    case 2:
                        value = ActivityLevel.ACTIVE;
                        break;
                    case 1:
                        value = ActivityLevel.NORMAL;
                        break;
                }
                data.putExtra("extra_key_daily_target_setup_lifestyle", value.value);
                Fragment targetFragment = lifestyleChooser.getTargetFragment();
                if (targetFragment != null) {
                    int requestCode;
                    requestCode = lifestyleChooser.getTargetRequestCode();
                    targetFragment.onActivityResult(requestCode, -1, data);
                    // Clearing the target makes the kind 0 dismiss listener find no target and
                    // return, so the target fragment does not also get a cancel result with code
                    // 0.
                    lifestyleChooser.setTargetFragment(null, 0);
                }
                lifestyleChooser.dismiss();
                return;
            default:
                int i2 = WeatherChooserFragment.INITIAL_FLAGS;
                WeatherChooserFragment weatherChooserFragment = (WeatherChooserFragment) target;
                weatherChooserFragment.getClass();
                Intent data2 = new Intent();
                data2.putExtra("extra_key_daily_target_setup_weather_is_auto", false);
                // Rows map 0 to 40, 1 to 30, 2 to 20 and 3 to 0; any other row keeps the default
                // of 20.
                int temperature = 20;
                switch (position) {
                    case 0:
                        temperature = 40;
                        break;
                    case 1:
                        temperature = 30;
                        break;
                    case 2:
                        temperature = 20;
                        break;
                    case 3:
                        temperature = 0;
                        break;
                }
                data2.putExtra("extra_key_daily_target_setup_weather_temp", temperature);
                Fragment targetFragment2 = weatherChooserFragment.getTargetFragment();
                if (targetFragment2 != null) {
                    int requestCode2;
                    requestCode2 = weatherChooserFragment.getTargetRequestCode();
                    targetFragment2.onActivityResult(requestCode2, -1, data2);
                    weatherChooserFragment.setTargetFragment(null, 0);
                } else {
                    FragmentActivity activity = weatherChooserFragment.getActivity();
                    if (activity instanceof SettingsHost) {
                        ((SettingsHost) activity).onActivityResult2(-1, data2);
                    }
                }
                weatherChooserFragment.dismiss();
                return;
        }
    }
}
