/*
 * Handles taps on the drawer header's profile image. A short tap is passed to
 * MainActivity.openSignInOrIntro, which decides what opens; a long tap is left unhandled.
 */
package header;

import android.view.View;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.zalrano.hydrocoach.ui.MainActivity;

/**
 * A tap on the profile picture of the drawer header opens the account (signed in) or the intro
 * (anonymous).
 */
public final class HeaderClickListener implements AccountHeader.OnAccountHeaderProfileImageListener {
    public final MainActivity activity;
    public final int kind;

    public HeaderClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public boolean onProfileImageClick(View view, IProfile profile, boolean current) {
        activity.openSignInOrIntro();
        // true reports the click as consumed by this listener, while the long-click path below
        // returns false and leaves it unconsumed.
        return true;
    }

    @Override
    public boolean onProfileImageLongClick(View view, IProfile profile, boolean current) {
        return false;
    }
}
