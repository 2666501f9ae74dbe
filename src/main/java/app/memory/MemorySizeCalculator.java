/*
 * Gathers the context, the ActivityManager and a TaskDispatcher built from the display metrics,
 * and picks a memory multiplier: 4 below Android O and 1 from O on, or 0 on low-RAM devices from O
 * on.
 */
package app.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import app.dispatch3.TaskDispatcher;

public final class MemorySizeCalculator {
    public static final int defaultMultiplier = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? 4 : 1;

    public final TaskDispatcher sizeCalculator;
    public final Context context;
    public final ActivityManager activityManager;
    public float memoryMultiplier = defaultMultiplier;

    public MemorySizeCalculator(Context context) {
        this.context = context;
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.sizeCalculator = new TaskDispatcher(context.getResources().getDisplayMetrics(), 25);

        // isLowRamDevice is consulted only from O on, so before O the multiplier stays 4 even on
        // low-RAM devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && activityManager.isLowRamDevice()) {
            memoryMultiplier = 0;
        }
    }
}
