/*
 * Passes the caller's intent through untouched and wraps the returned result code and data
 * unchanged, so the caller sees exactly what the started activity set. kind plays no part in
 * either step.
 */
package app.contracts;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContract;

/**
 * Starts the activity of the given intent for a result and hands back its ActivityResult (result
 * code and data): the place search of the weather chooser, the ringtone picker of the sound
 * settings and the screen the root settings open. kind is the tag the shrinker gave the merged
 * contract classes; every kind the app uses starts an activity for its result.
 */
public final class PlacePickerContract extends ActivityResultContract<Intent, ActivityResult> {
    public final int kind;

    public PlacePickerContract(int kind) {
        this.kind = kind;
    }

    @Override
    public Intent createIntent(Context context, Intent input) {
        // The input is returned as is, so the caller must build the complete intent, target
        // included, before launching.
        return input;
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }
}
