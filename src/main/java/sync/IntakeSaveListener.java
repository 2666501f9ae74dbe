/*
 * Completion callback for a partner drink save. Success is silent. A failure writes one warning
 * naming the node, the context's package and the database error message. The context is held only
 * weakly, so a finished screen or service can be collected before the write completes.
 */
package sync;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.lang.ref.WeakReference;

/**
 * Hears the save of a drink the partner sync received from a partner app
 * (store.IntakeStore.saveIntake): a failed write is logged with the context's package.
 */
public final class IntakeSaveListener implements DatabaseReference.CompletionListener {

    private static final String TAG = "IntakeSaveListener";

    private final WeakReference<Context> contextRef;

    public IntakeSaveListener(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void onComplete(DatabaseError error, DatabaseReference ref) {
        if (error != null) {
            // The context may already be collected; the message then says "no context" instead of
            // failing.
            Context context = contextRef.get();
            Log.w(TAG, "partner drink not saved at " + ref + " ("
                    + (context != null ? context.getPackageName() : "no context") + "): " + error.getMessage());
        }
    }
}
