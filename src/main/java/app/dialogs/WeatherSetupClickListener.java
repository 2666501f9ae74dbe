/*
 * Handles three buttons of the weather chooser, chosen by kind. Kind 0 opens the subscription
 * screen for a result, and kind 1 reports a cancel to whoever opened the chooser and dismisses it.
 * Any other value opens the Places autocomplete picker when the device is online. The cancel goes
 * to the target fragment if there is one, else to a SettingsHost activity, the same route
 * WeatherSetupDialogListener uses.
 */
package app.dialogs;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.Arrays;
import java.util.List;

import app.prefs.SettingsHost;
import util.ValueUtils;

public final class WeatherSetupClickListener implements View.OnClickListener {
    public final int kind;
    public final WeatherChooserFragment fragment;

    public WeatherSetupClickListener(WeatherChooserFragment chooser, int i) {
        this.kind = i;
        this.fragment = chooser;
    }

    @Override
    public final void onClick(View view) {
        WeatherChooserFragment chooser = this.fragment;
        switch (this.kind) {
            case 0:
                int i = WeatherChooserFragment.INITIAL_FLAGS;
                // The subscription result comes back to the chooser under request code 1042, the
                // same code WeatherSetupDialogListener's kind 2 uses.
                chooser.startActivityForResult(SubscribeActivity.createIntent(chooser.getActivity(), 5, 21), 1042);
                return;
            case 1:
                int i2 = WeatherChooserFragment.INITIAL_FLAGS;
                Fragment targetFragment = chooser.getTargetFragment();
                if (targetFragment != null) {
                    targetFragment.onActivityResult(chooser.getTargetRequestCode(), 0, new Intent());
                    // Clearing the target after reporting makes later reports from this chooser
                    // take the SettingsHost path instead of reaching the old target again.
                    chooser.setTargetFragment(null, 0);
                } else {
                    FragmentActivity activity = chooser.getActivity();
                    if (activity instanceof SettingsHost) {
                        ((SettingsHost) activity).onActivityResult2(0, null);
                    }
                }

                chooser.dismiss();
                return;
            default:
                int i3 = WeatherChooserFragment.INITIAL_FLAGS;
                if (ValueUtils.isOnline(chooser.getActivity())) {
                    // Places must be initialized with the API key before an autocomplete intent is
                    // built. The check makes this happen once per process.
                    if (!Places.isInitialized()) {
                        Places.initialize(chooser.requireContext().getApplicationContext(), chooser.getString(R.string.google_places_api_key));
                    }

                    // Only the name and coordinates are requested. These are the two fields
                    // WeatherPlaceCallback reads from the returned Place.
                    List arrayList = Arrays.asList(Place.Field.NAME, Place.Field.LAT_LNG);
                    Intent build = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, arrayList).build(chooser.requireContext());
                    chooser.placePickerLauncher.launch(build);
                    return;
                }

                Toast makeText = Toast.makeText(chooser.getActivity(), chooser.getString(R.string.toast_not_online), 1);
                // Gravity 17 is Gravity.CENTER, and the duration 1 above is LENGTH_LONG.
                makeText.setGravity(17, 0, 0);
                makeText.show();
                return;
        }
    }
}
