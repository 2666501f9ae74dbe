/*
 * Starts one DrinkLogCrud run on the first onStart2 after the crud is ready, queuing every
 * provider's id and an optional day before calling initNextPartner. Removal of the user ends the
 * run through finishWith(false); the other events are ignored.
 */
package app.widget.intent;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

import java.util.Stack;

import app.bratevel.BrateVelProvider;
import app.handlers.ProfileStore;
import app.reminder.AnalyticsLogger;
import app.reminder.Listener;
import reminder2.ReminderWindows;

/**
 * Starts a started DrinkLogCrud run once the session is ready: the run takes the loaded state and
 * connects the partners, and a database operation first reads the day's total (the intent's diary
 * day, or today's day of the reminder window when the intent has none), then the intent is handled.
 */
public final class DrinkLogCrudListener implements Listener {
    public final DrinkLogCrud crud;
    /**
     * Set once the run has started; it is never reset, so a listener starts at most one run.
     */
    public boolean fired = false;

    public DrinkLogCrudListener(DrinkLogCrud crud) {
        this.crud = crud;
    }

    @Override
    public void onStart2() {
        // A call made while the crud is not ready leaves fired false, so a later onStart2 can
        // still start the run.
        if (fired || crud.isNotReady()) {
            return;
        }
        fired = true;
        crud.repository = AnalyticsLogger.getState();
        // The stack is created only when null, so ids already queued are kept and the provider ids
        // are pushed on top of them.
        if (crud.connectionsToInitialize == null) {
            crud.connectionsToInitialize = new Stack();
        }
        // the partners initNextPartner connects (it skips those with no transfer switched on)
        for (BrateVelProvider provider : ProfileStore.getProviders()) {
            crud.connectionsToInitialize.push(provider.getUniqueId());
        }
        // The day stays null unless the intent asks for a database operation and does not already
        // carry a day total.
        Long day = null;
        if (crud.intent.getBooleanExtra("drinklogcrud.dodboperation", false)
                && !crud.intent.hasExtra("drinklogcrud.drinklog.daytotal")) {
            // The default only marks an absent diary-day extra; any other value is used as the day
            // unchanged.
            long diaryDay = crud.intent.getLongExtra("drinklogcrud.drinklog.diarydayday", -5364666000000L);
            day = diaryDay != -5364666000000L ? diaryDay
                    : ReminderWindows.findTodayWindow(AnalyticsLogger.getInstance().getReminderSettings()).startOfToday.getMillis();
        }
        crud.initNextPartner(day);
    }

    @Override
    public void onStop2() {
    }

    @Override
    public void handleEvent(DataSnapshot snapshot) {
    }

    @Override
    public void onUpdate(FirebaseUser user) {
    }

    @Override
    public void onRemove(FirebaseUser user) {
        // Ends the run with false when the user is removed.
        crud.finishWith(false);
    }
}
