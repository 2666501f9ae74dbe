/*
 * Timer task that moves a delayed sync step onto the main thread by posting a SwitchRunnable for
 * itself to the main looper. Kinds 0, 1 and 2 map to codes 12, 13 and 14, and any other kind maps
 * to 15. SyncCompleteListener schedules kinds 2 and 3 one second ahead.
 */
package app.bratevel;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.SwitchRunnable;

import java.util.TimerTask;

public final class DelayedSyncTask extends TimerTask {

    public final int kind;

    public DelayedSyncTask(SyncManager syncManager, int kind) {
        this.kind = kind;
        this.manager = syncManager;
    }


    public final SyncManager manager;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                new Handler(Looper.getMainLooper()).post(new SwitchRunnable(this, 12));
                break;
            case 1:
                new Handler(Looper.getMainLooper()).post(new SwitchRunnable(this, 13));
                break;
            case 2:
                new Handler(Looper.getMainLooper()).post(new SwitchRunnable(this, 14));
                break;

            default:
                new Handler(Looper.getMainLooper()).post(new SwitchRunnable(this, 15));

        }

    }

}
