/*
 * Routes a text field's keyboard action to one of three targets chosen by kind. Kind 0 checks a
 * WeightChooserDialogFragment's volume, kind 1 applies a PromoCodeFragment's code, and any other
 * value submits a PublicNameActivity's name. The return value tells the platform whether the
 * action was consumed.
 */
package app.dialogs;

import android.view.KeyEvent;
import android.widget.TextView;

import com.zalrano.hydrocoach.ui.team.PublicNameActivity;

import app.prefs.PromoCodeFragment;

public final class SwitchEditorActionListener implements TextView.OnEditorActionListener {
    public final int kind;
    public final Object target;

    public SwitchEditorActionListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        switch (this.kind) {
            case 0:
                // Action id 6 is EditorInfo.IME_ACTION_DONE. The method returns false even after
                // the check, so the default Done handling still runs.
                if (i == 6) {
                    WeightChooserDialogFragment.applyVolumeInput((WeightChooserDialogFragment) this.target);
                    return false;
                }
                return false;
            case 1:
                if (i == 6) {
                    PromoCodeFragment.applyPromoCode((PromoCodeFragment) this.target);
                    return true;
                }
                return false;
            default:
                PublicNameActivity publicNameActivity = (PublicNameActivity) this.target;
                // When there is no enter-key event (key code 66, KEYCODE_ENTER), only the Done
                // action submits the name.
                if (keyEvent == null || keyEvent.getKeyCode() != 66) {
                    if (i == 6) {
                        publicNameActivity.submitName();
                        return true;
                    }
                    return false;
                } else {
                    // The enter key is consumed on both press and release, but only the release submits.
                    if (keyEvent.getAction() == 1) {
                        publicNameActivity.submitName();
                    }
                    return true;
                }
        }
    }
}
