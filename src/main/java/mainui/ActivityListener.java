/*
 * Gathers the main screen's callbacks for one MainActivity. Drawer entry clicks are matched to
 * sections by event code, and both profile-area taps go to openSignInOrIntro. The sign-in result
 * needs no work here. The completion callback from a shortcut's drink log sends the screen on to
 * its start section. Each callback only calls into the activity, so the state they act on is all
 * in MainActivity.
 */
package mainui;

import android.view.View;

import androidx.activity.result.ActivityResultCallback;

import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.zalrano.hydrocoach.ui.MainActivity;

import app.drink.DrinkTypes;
import app.widget.intent.CompletionCallback;
import g6.EnumMappers;

/**
 * The main screen's callbacks: a drawer entry opens its section (the entry's identifier is the
 * section's event code), the account header's selection view opens the account or the intro, and
 * the intro's result (the intro goes on in a task of its own, so nothing is left to do here), the
 * drink logged from a cup shortcut (then the screen shows its section), and the ads SDK start the
 * screen waits on (AdManager.initCallback).
 */
public final class ActivityListener implements Drawer.OnDrawerItemClickListener,
        AccountHeader.OnAccountHeaderSelectionViewClickListener, ActivityResultCallback<FirebaseAuthUIAuthenticationResult>,
        CompletionCallback {
    public final MainActivity activity;

    public ActivityListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
        long identifier = drawerItem.getIdentifier();
        // Each section's event code is compared with the entry's identifier. The first match opens
        // that section, and an unknown identifier changes nothing.
        for (int section : DrinkTypes.values(15)) {
            if (EnumMappers.toEventCode(section) == identifier) {
                activity.selectNavItem(section);
                break;
            }
        }
        // false lets the drawer close after the click.
        return false;
    }

    @Override
    public boolean onClick(View view, IProfile profile) {
        activity.openSignInOrIntro();
        // true reports the header's selection click as consumed by this listener.
        return true;
    }

    @Override
    public void onActivityResult(FirebaseAuthUIAuthenticationResult result) {
    }

    @Override
    public void onComplete() {
        // The shortcut's drink is logged (on the drink log's thread): the launch goes on to the
        // saved section on the main thread (its one-shot cup size is used up).
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.navigateOnStart();
                }
            });
        }
    }
}
