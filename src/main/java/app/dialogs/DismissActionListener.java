/*
 * Reacts to a dialog being dismissed by sending a cancel result back to whatever opened it, with
 * the kind choosing which dialog type target is. The choosers send result code 0 only while they
 * still hold a target. So a choice that already delivered its result and cleared the target is not
 * followed by a cancel.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.firebase.ui.auth.ui.HelperActivityBase;
import app.prefs.SettingsHost;

import com.firebase.ui.auth.ui.email.RecoverPasswordActivity;

public final class DismissActionListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    /**
     * Kind 0 expects a LifestyleChooserDialog, 1 a WeatherChooserFragment, and any other value a
     * RecoverPasswordActivity.
     */
    public DismissActionListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                LifestyleChooserDialog lifestyleChooser = (LifestyleChooserDialog) target;
                if (lifestyleChooser.getTargetFragment() == null || lifestyleChooser.getActivity() == null) {
                    return;
                }
                Intent data = new Intent();
                int requestCode = lifestyleChooser.getTargetRequestCode();
                lifestyleChooser.getTargetFragment().onActivityResult(requestCode, 0, data);
                lifestyleChooser.setTargetFragment(null, 0);
                return;
            case 1:
                int i = WeatherChooserFragment.INITIAL_FLAGS;
                WeatherChooserFragment weatherChooserFragment = (WeatherChooserFragment) target;
                // Nothing is sent once the fragment is detached; a target fragment gets code 0 and
                // the target is then cleared, otherwise a SettingsHost activity gets code 0 with
                // no data.
                if (weatherChooserFragment.getActivity() != null) {
                    Fragment targetFragment = weatherChooserFragment.getTargetFragment();
                    if (targetFragment != null) {
                        Intent intent = new Intent();
                        int targetRequestCode = weatherChooserFragment.getTargetRequestCode();
                        targetFragment.onActivityResult(targetRequestCode, 0, intent);
                        weatherChooserFragment.setTargetFragment(null, 0);
                        return;
                    }
                    FragmentActivity activity = weatherChooserFragment.getActivity();
                    if (activity instanceof SettingsHost) {
                        ((SettingsHost) activity).onActivityResult2(0, null);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            default:
                // Finishes the activity with result code -1 and an empty intent, so dismissing its
                // dialog also closes the screen.
                HelperActivityBase helperActivity = (RecoverPasswordActivity) target;
                helperActivity.getClass();
                helperActivity.finish(-1, new Intent());
                return;
        }
    }
}
