/*
 * Handles the chooser dialog's buttons, chosen by kind, and delivers the result to whoever opened
 * the chooser. That is its target fragment through onActivityResult, or else a SettingsHost
 * activity through onActivityResult2. Kind 0 confirms with RESULT_OK (-1) and the current weather
 * values, or reports a cancel (0) when isAuto has no place yet. Kind 1 cancels and dismisses, and
 * kind 2 opens the subscription screen. Any other value reports a cancel without dismissing. A
 * report to the target fragment clears the target, so later reports skip it.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;

import app.prefs.SettingsHost;

public final class WeatherSetupDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final WeatherChooserFragment fragment;

    public WeatherSetupDialogListener(WeatherChooserFragment chooser, int i) {
        this.kind = i;
        this.fragment = chooser;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        WeatherChooserFragment chooser = this.fragment;
        switch (this.kind) {
            case 0:
                // With isAuto set but no place picked yet (placeName null), confirming is reported
                // as a cancel. In every other case the current values are sent.
                if (chooser.isAuto && chooser.placeName == null) {
                    Fragment targetFragment = chooser.getTargetFragment();
                    if (targetFragment != null) {
                        targetFragment.onActivityResult(chooser.getTargetRequestCode(), 0, new Intent());
                        chooser.setTargetFragment(null, 0);
                    } else {
                        FragmentActivity activity = chooser.getActivity();
                        if (activity instanceof SettingsHost) {
                            ((SettingsHost) activity).onActivityResult2(0, null);
                        }
                    }
                } else {
                    Intent intent = new Intent();
                    // The extras carry the chooser's fields as they stand, so placeName can be
                    // null here when isAuto is false. The receiver must read them under these
                    // exact key strings.
                    intent.putExtra("extra_key_daily_target_setup_weather_temp", chooser.temperature);
                    intent.putExtra("extra_key_daily_target_setup_weather_humidity", chooser.humidity);
                    intent.putExtra("extra_key_daily_target_setup_weather_is_auto", chooser.isAuto);
                    intent.putExtra("extra_key_daily_target_setup_weather_place_name", chooser.placeName);
                    intent.putExtra("extra_key_daily_target_setup_weather_coords", chooser.coords);
                    intent.putExtra("extra_key_daily_target_setup_weather_icon_name", chooser.iconName);
                    Fragment targetFragment = chooser.getTargetFragment();
                    if (targetFragment != null) {
                        targetFragment.onActivityResult(chooser.getTargetRequestCode(), -1, intent);
                        chooser.setTargetFragment(null, 0);
                    } else {
                        FragmentActivity activity = chooser.getActivity();
                        if (activity instanceof SettingsHost) {
                            ((SettingsHost) activity).onActivityResult2(-1, intent);
                        }
                    }
                }

                chooser.dismiss();
                return;
            case 1:
                int i2 = WeatherChooserFragment.INITIAL_FLAGS;
                Fragment targetFragment2 = chooser.getTargetFragment();
                if (targetFragment2 != null) {
                    targetFragment2.onActivityResult(chooser.getTargetRequestCode(), 0, new Intent());
                    chooser.setTargetFragment(null, 0);
                } else {
                    FragmentActivity activity2 = chooser.getActivity();
                    if (activity2 instanceof SettingsHost) {
                        ((SettingsHost) activity2).onActivityResult2(0, null);
                    }
                }

                chooser.dismiss();
                return;
            case 2:
                int i3 = WeatherChooserFragment.INITIAL_FLAGS;
                // Opens the subscription screen without dismissing, so the chooser is still shown
                // when the user returns.
                chooser.startActivityForResult(SubscribeActivity.createIntent(chooser.getActivity(), 5, 21), 1042);
                return;
            default:
                int i4 = WeatherChooserFragment.INITIAL_FLAGS;
                Fragment targetFragment3 = chooser.getTargetFragment();
                if (targetFragment3 != null) {
                    // If there is a target fragment but no attached activity, nothing is reported
                    // and the target stays set.
                    if (chooser.getActivity() != null) {
                        targetFragment3.onActivityResult(chooser.getTargetRequestCode(), 0, new Intent());
                        chooser.setTargetFragment(null, 0);
                        return;
                    }

                    return;
                }

                FragmentActivity activity3 = chooser.getActivity();
                if (activity3 instanceof SettingsHost) {
                    ((SettingsHost) activity3).onActivityResult2(0, null);
                    return;
                }

                return;
        }
    }
}
