package app.intent;

import android.content.Intent;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;

import app.util.ConverterHelper;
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

    /**
     * Does nothing for a null entry. Missing values fall back through the Safely helpers, and the
     * amount falls back to 0.
     */
    public void putDrinkLog(IntakeEntry intakeEntry, UnitType unitType) {
        if (intakeEntry != null) {
            Intent intent = (Intent) this.payload;
            intent.putExtra("drinklogcrud.drinklog.id", intakeEntry.getId());
            intent.putExtra("drinklogcrud.drinklog.cuptypeid", IntakeEntry.getCupTypeIdSafely(intakeEntry, unitType));
            intent.putExtra("drinklogcrud.drinklog.themeid", IntakeEntry.getCupThemeIdSafely(intakeEntry));
            intent.putExtra("drinklogcrud.drinklog.amount", IntakeEntry.getAmountOrFallback(intakeEntry, unitType, 0));
            intent.putExtra("drinklogcrud.drinklog.maxamount", IntakeEntry.getMaxAmountSafely(intakeEntry, unitType));
            intent.putExtra("drinklogcrud.drinklog.hydrationfactor", IntakeEntry.getHydrationFactorSafely(intakeEntry));
            intent.putExtra("drinklogcrud.drinklog.color", IntakeEntry.getColorSafely(intakeEntry));
            intent.putExtra("drinklogcrud.drinklog.title", intakeEntry.getTitle());
            // Fallback intake time used when the entry has none.
            intent.putExtra("drinklogcrud.drinklog.intaketime", IntakeEntry.getIntakeTimeSafely(intakeEntry, -5364666000000L));
            intent.putExtra("drinklogcrud.drinklog.frompartnerconnection", intakeEntry.getFromPartnerConnection());
            ConverterHelper.putPartnerResult(intent, intakeEntry.getPartnerConnectionResult());
            ConverterHelper.putBrateVelExtras(intent, intakeEntry.getPartnerConnectionSendState());
        }
    }
}
