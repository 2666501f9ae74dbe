// The library-internal role of ConsentResultHandler (a completion callback of a library's consent/
// information task on its own minified types n6.b_2, g6.a_2, C3.h_2), moved out of it unchanged: nothing in
// the app creates it.
package app.ads2;

import app.consent.ConsentCallback;
import app.consent.ConsentFailureListener;
import app.dispatch.DispatchRunnable;
import app.handlers.MixedTaskHandler;
import app.intake.listeners.TaskRunnable;
import base.CoreActivity;

import android.content.Context;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import g6.x_2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class ConsentResultHandlerLibraryKinds implements C3.h_2 {
    /**
     * The four fields hold the consent manager, whether to wait, the completion source and the
     * value to complete it with; a casts them back to those types.
     */
    public final Object target;
    public final boolean blocking;
    public final Object completion;
    public final Object result;

    /**
     * The generateConsentReturnValue flag is stored as blocking and decides whether a waits before
     * completing.
     */
    public ConsentResultHandlerLibraryKinds(n6.b_2 consentManager, TaskCompletionSource taskCompletionSource, boolean generateConsentReturnValue, g6.a_2 informationCallback) {
        this.target = consentManager;
        this.completion = taskCompletionSource;
        this.blocking = generateConsentReturnValue;
        this.result = informationCallback;
    }

    /**
     * Settles the completion source with the error if there is one. Otherwise it sets the
     * information callback at once, or, when blocking, after the background task releases the
     * latch or two seconds pass. Only the first trySet takes effect.
     */
    @Override
    public void a(Exception error) {
        n6.b_2 consentManager = (n6.b_2)this.target;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource)this.completion;
        g6.a_2 informationCallback = (g6.a_2)this.result;

        // An error wins over everything else: the completion source fails and no thread is
        // started.
        if (error != null) {
            taskCompletionSource.trySetException(error);
        } else if (!this.blocking) {
            taskCompletionSource.trySetResult(informationCallback);
        } else {
            // The new thread gets the latch, and the wait below ends early only if the latch count
            // drops from one to zero.
            CountDownLatch latch = new CountDownLatch(1);
            (new Thread(new TaskRunnable(28, consentManager, latch))).start();
            TimeUnit unit = TimeUnit.SECONDS;
            ExecutorService executor = x_2.a;
            boolean interrupted = false;

            // Waits up to two seconds for the latch, ignoring interrupts until the wait is over
            try {
                // Two seconds is 2,000,000,000 nanoseconds. The deadline is fixed once from
                // nanoTime, so later retries measure against it.
                long timeout = unit.toNanos(2L);
                long end = System.nanoTime() + timeout;

                while(true) {
                    try {
                        // await returns false on timeout instead of throwing, so both a released
                        // latch and a timeout leave the loop here.
                        latch.await(timeout, TimeUnit.NANOSECONDS);
                        break;
                    } catch (InterruptedException interruptedException) {
                        // The flag is only recorded here, and the thread keeps waiting. If the
                        // deadline has already passed, the remaining time is zero or negative and
                        // the next await returns at once.
                        interrupted = true;
                        // Waits only for the time left until the original deadline, so repeated
                        // interrupts never stretch the total wait beyond two seconds.
                        timeout = end - System.nanoTime();
                    }
                }
            } finally {
                // Restores the interrupt flag that was swallowed during the wait, so callers can
                // still see it.
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }

            // The result is set whether or not the latch reached zero in time.
            taskCompletionSource.trySetResult(informationCallback);
        }

    }

}
