/*
 * Listener wrapper that passes each start, stop, snapshot and user callback straight to the
 * delegate given at construction. It reads AnalyticsLogger.INSTANCE before each call.
 */
package app.reminder;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

/** Forwards every callback to a delegate listener. */
public final class ForwardingListener implements Listener
{
    /**
     * Receives every call. It must be non-null, since each method dereferences it without a check.
     */
    public final Listener delegate;

    public ForwardingListener(String name, Listener delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public final void onStart2()
    {
        AnalyticsLogger logger = AnalyticsLogger.INSTANCE;
        delegate.onStart2();
    }

    @Override
    public final void onStop2()
    {
        AnalyticsLogger logger = AnalyticsLogger.INSTANCE;
        delegate.onStop2();
    }

    @Override
    public final void handleEvent(DataSnapshot snapshot)
    {
        AnalyticsLogger logger = AnalyticsLogger.INSTANCE;
        delegate.handleEvent(snapshot);
    }

    @Override
    public final void onUpdate(FirebaseUser user)
    {
        AnalyticsLogger logger = AnalyticsLogger.INSTANCE;
        delegate.onUpdate(user);
    }

    @Override
    public final void onRemove(FirebaseUser user)
    {
        AnalyticsLogger logger = AnalyticsLogger.INSTANCE;
        delegate.onRemove(user);
    }
}
