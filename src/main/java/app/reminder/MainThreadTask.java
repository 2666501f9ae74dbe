/*
 * Timer task that moves work to the main thread. Each run posts a fresh IndexedRunnable to a
 * Handler on the main Looper, with the runnable's selector chosen from kind.
 */
package app.reminder;

import android.os.Handler;
import android.os.Looper;

import runnables.IndexedRunnable;

import java.util.TimerTask;

/** Posts a runnable, chosen by kind, to the main thread. */
public final class MainThreadTask extends TimerTask
{
    public final AnalyticsLogger owner;
    public final int kind;

    public MainThreadTask(AnalyticsLogger owner, int kind)
    {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        // Kinds 0 and 1 each have their own selector; any other value falls to the default branch.
        switch (kind)
        {
            case 0:
                new Handler(Looper.getMainLooper()).post(new IndexedRunnable(this, 7));
            break; case 1:
                new Handler(Looper.getMainLooper()).post(new IndexedRunnable(this, 8));
            break; default:
                new Handler(Looper.getMainLooper()).post(new IndexedRunnable(this, 9));
            break;
        }
    }
}
