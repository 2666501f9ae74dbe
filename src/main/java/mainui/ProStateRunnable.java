/*
 * A posted Runnable that rebuilds MainActivity's section unless the screen is finishing.
 */
package mainui;

import com.zalrano.hydrocoach.ui.MainActivity;

/**
 * Posted when the pro or ads state changed: the section and the drawer are rebuilt, keeping the
 * diary's state.
 */
public final class ProStateRunnable implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public ProStateRunnable(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Posted work can run after the screen started finishing, and is skipped then.
        if (!activity.isFinishing()) {
            activity.refreshSection(true);
        }
    }
}
