/*
 * Routes a view click to one of two actions chosen by kind. Kind 0 opens the preferences screen on
 * connection settings for a diary day fragment. Kind 1 tries a sequence of system screens until
 * one starts, and any other kind does nothing. The two untyped fields carry the inputs for
 * whichever kind was set, so each branch casts them to the types it expects and the constructor
 * arguments must match the kind.
 */
package app.diary;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import logging.ErrorLogger;
import app.protectapp.ProtectAppHelper;
import app.protectapp.ProtectAppStatus;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.pref.PrefActivity;

import java.util.ArrayList;

public final class DelegatingClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick; it is set once in the constructor and never changes.
     */
    public final int kind;

    /**
     * Kind 0 casts this to DiaryDayFragment, kind 1 to ProtectAppStatus.
     */
    public final Object primary;

    /**
     * Kind 0 casts this to an ArrayList of String, kind 1 to a Context.
     */
    public final Object secondary;

    /**
     * Takes secondary before primary, the reverse of the other constructor's order, so callers
     * must pass each object in the matching position.
     */
    public DelegatingClickListener(Object secondary, Object primary, int kind, boolean flag) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    public DelegatingClickListener(int kind, Object primary, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                final ArrayList arrayList = (ArrayList) this.secondary;
                // Exactly one entry opens the partner connection page for that string; zero or
                // several entries open the general connections list with a null argument. Both use
                // request code 1060, so the fragment gets the result through the same request code
                // either way.
                if (arrayList.size() == 1) {
                    final String str = (String) arrayList.get(0);
                    DiaryDayFragment diaryDayFragment = (DiaryDayFragment) this.primary;
                    diaryDayFragment.startActivityForResult(PrefActivity.newIntent(view.getContext(), 19, "PrefFragmentPartnerConnection", true, str), 1060);
                    return;
                }
                ((DiaryDayFragment) this.primary).startActivityForResult(PrefActivity.newIntent(view.getContext(), 19, "PrefFragmentConnections", true, (String) null), 1060);
                return;
            case 1:
                // Try the given intent, then the known settings screens, then battery optimization and general settings
                ProtectAppStatus intentHolder = (ProtectAppStatus) this.primary;
                Context context = (Context) this.secondary;
                boolean started = false;
                // The cast to Intent and the launch share one try, so a wrong type or a launch
                // failure is logged and the fallbacks below run.
                try {
                    context.startActivity((Intent) intentHolder.intent);
                    started = true;
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
                if (!started) {
                    // Only resolvable intents are tried; a failed launch is logged and the loop
                    // moves on, stopping at the first that starts.
                    for (Intent intent : ProtectAppHelper.settingsIntents) {
                        if (ProtectAppHelper.isResolvable(context, intent)) {
                            try {
                                context.startActivity(intent);
                                started = true;
                            } catch (Exception e2) {
                                ErrorLogger.logException(e2);
                            }
                            if (started) {
                                break;
                            }
                        }
                    }
                }
                if (!started) {
                    try {
                        context.startActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
                        started = true;
                    } catch (Exception e3) {
                        ErrorLogger.logException(e3);
                    }
                }
                if (started) {
                    return;
                }
                // Last resort: if even the general settings screen fails, the error is only logged
                // and the click has no visible effect.
                try {
                    context.startActivity(new Intent("android.settings.SETTINGS"));
                    return;
                } catch (Exception e4) {
                    ErrorLogger.logException(e4);
                    return;
                }
            default:
                // Kind 2 (the material snackbar's action click) and the FastAdapter/MaterialDrawer item
                // click were library internals (DelegatingClickListenerLibraryKinds); nothing in the
                // app creates them.
                return;
        }
    }
}
