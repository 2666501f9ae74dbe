/*
 * Ends an asynchronous broadcast once the work it waited on is done. A PendingResult and a
 * provider index are stored at construction, and onComplete, called through the TaskFinisher
 * interface, calls finish() on that result so the system can close the broadcast. The provider
 * index only selects a switch branch. Every branch, default included, does the same thing: one
 * finish() call with any exception discarded, then return.
 */
package app.widget;

import android.content.BroadcastReceiver;

import app.notification.TaskFinisher;

import com.zalrano.hydrocoach.appwidgets.HydrocoachOneCupAppWidgetProvider;
import com.zalrano.hydrocoach.appwidgets.HydrocoachProPieAppWidgetProvider;
import com.zalrano.hydrocoach.appwidgets.HydrocoachViewFlipperAppWidgetProvider;

public final class BroadcastResultFinisher implements TaskFinisher {

    /**
     * The broadcast result to release. A PendingResult can only be finished once, so a second
     * onComplete would make finish() throw, and the catch blocks absorb that.
     */
    public final BroadcastReceiver.PendingResult pendingResult;
    /**
     * Chooses the branch in onComplete; 0 to 4 have cases, and any other value, negative ones too,
     * falls to default.
     */
    public final int providerIndex;

    public BroadcastResultFinisher(BroadcastReceiver.PendingResult pendingResult, int providerIndex) {

        this.providerIndex = providerIndex;
        this.pendingResult = pendingResult;
    }

    @Override
    public void onComplete() {
        BroadcastReceiver.PendingResult result = this.pendingResult;
        switch (providerIndex) {
            case 0: {
                int state = HydrocoachOneCupAppWidgetProvider.DEFAULT_INDEX;
                // Swallowing the exception keeps a failing finish() from reaching the caller of
                // onComplete.
                try {
                    result.finish();
                } catch (Exception e) {
                    // ignored
                }
                return;
            }
            case 1: {
                int state = HydrocoachProPieAppWidgetProvider.DEFAULT_INDEX;
                try {
                    result.finish();
                } catch (Exception e) {
                    // ignored
                }
                return;
            }
            case 2: {
                int state = HydrocoachViewFlipperAppWidgetProvider.DEFAULT_INDEX;
                try {
                    result.finish();
                } catch (Exception e) {
                    // ignored
                }
                return;
            }
            case 3: {
                int state = HydrocoachViewFlipperAppWidgetProvider.DEFAULT_INDEX;
                try {
                    result.finish();
                } catch (Exception e) {
                    // ignored
                }
                return;
            }
            case 4: {
                int state = HydrocoachViewFlipperAppWidgetProvider.DEFAULT_INDEX;
                try {
                    result.finish();
                } catch (Exception e) {
                    // ignored
                }
                return;
            }
            default: {
                int state = HydrocoachViewFlipperAppWidgetProvider.DEFAULT_INDEX;
                try {
                    result.finish();
                } catch (Exception e) {
                    // ignored
                }
                return;
            }
        }
    }
}
