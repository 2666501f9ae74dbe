/*
 * Pairs a caller's kind code with a new, empty Intent and writes one drink log into it as extras.
 * Each putDrinkLog call wraps that same Intent and kind in a fresh ComponentAdapter, so the extras
 * land in the one Intent that payload holds.
 */
package app.intent;

import android.content.Intent;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;

import app.multiplex.ComponentAdapter;
import units.UnitType;

/**
 * Holds a fresh Intent of the drink-log pipeline (DrinkLogCrud) and fills it with a drink log's
 * extras. The kind is the caller's code (22: a drink-log intent).
 */
public final class IntentHolder {
    public final int kind;
    public final Object payload;

    public IntentHolder(int kind) {
        this.kind = kind;
        this.payload = new Intent();
    }

    /** The drink log's extras, as ComponentAdapter.putDrinkLogExtras writes them (nothing for a null entry). */
    public void putDrinkLog(IntakeEntry intakeEntry, UnitType unitType) {
        new ComponentAdapter(this.payload, this.kind).putDrinkLogExtras(intakeEntry, unitType);
    }
}
