/*
 * Keeps a fixed, ordered list of explicit intents, each naming one package and activity of a
 * device power-management screen, and checks them against the package manager. getProtectAppStatus
 * walks that list and wraps the first intent that resolves in a ProtectAppStatus.
 * openProtectSettings takes such a status and shows a dialog whose buttons act on it. The list is
 * built once, in the static initializer, and cannot change afterwards.
 */
package app.protectapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import com.zalrano.hydrocoach.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.diary.DelegatingClickListener;

/**
 * Some phone makers stop apps in the background unless the user exempts them in their own
 * power-management screen, which silences the reminders. This helper finds such a screen on the
 * device and opens it (the diary pie's protect-app warning).
 */
public final class ProtectAppHelper {

    /** The makers' power-management screens, tried in this order. */
    public static final List<Intent> settingsIntents;

    static {
        // Order matters: getProtectAppStatus takes the earliest entry that resolves. The first two
        // entries share a package and differ in the activity, so the second is tried when the
        // first does not resolve.
        List<Intent> intents = new ArrayList<>();
        intents.add(component("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
        intents.add(component("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
        intents.add(component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        intents.add(component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
        intents.add(component("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"));
        intents.add(component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
        intents.add(component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));
        intents.add(component("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"));
        intents.add(component("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity"));
        intents.add(component("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
        // Wrapped read-only, so callers can iterate the list but cannot add or remove entries.
        settingsIntents = Collections.unmodifiableList(intents);
    }

    private ProtectAppHelper() {
    }

    /**
     * An explicit component intent resolves only when that exact package and activity are
     * installed, so an absent screen is simply skipped.
     */
    private static Intent component(String packageName, String className) {
        return new Intent().setComponent(new ComponentName(packageName, className));
    }

    /** True when an installed activity answers the intent. */
    public static boolean isResolvable(Context context, Intent intent) {
        // Null input yields false instead of throwing.
        if (context == null || intent == null) {
            return false;
        }
        // resolveActivity returns null when no installed activity matches; the flag limits matches
        // to activities that handle the default category.
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    /** The first of the makers' screens this device has, or null when it has none. */
    public static ProtectAppStatus getProtectAppStatus(Context context) {
        if (context == null) {
            return null;
        }
        // First match wins, so on a device with several listed screens the status holds the
        // earliest one in settingsIntents.
        for (Intent intent : settingsIntents) {
            if (isResolvable(context, intent)) {
                return new ProtectAppStatus(intent);
            }
        }
        return null;
    }

    /**
     * Explains the warning and offers the device's power-management screen. The settings button
     * opens it (falling back to the battery-optimisation and general settings) and then hands the
     * click to listener; the other button only hands it on.
     */
    public static void openProtectSettings(final Context context, final ProtectAppStatus status,
                                           final DialogInterface.OnClickListener listener) {
        // With no context or no found screen, no dialog appears and listener is not called either.
        if (context == null || status == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.protect_app_warning_dialog_title);
        builder.setMessage(R.string.protect_app_warning_dialog_message);
        builder.setPositiveButton(R.string.protect_app_warning_dialog_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The settings action runs first, then listener, then the dialog is dismissed. The
                // DelegatingClickListener built with kind 1 receives a null view.
                new DelegatingClickListener(1, status, context).onClick(null);
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                dialog.dismiss();
            }
        });
        // The later button passes listener straight through, so a null listener leaves only the
        // dialog's own dismissal.
        builder.setNegativeButton(R.string.protect_app_warning_dialog_later, listener);
        builder.show();
    }
}
