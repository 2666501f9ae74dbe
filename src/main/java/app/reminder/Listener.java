/*
 * Callback contract for start and stop, database snapshot events, and user updates and removals.
 */
package app.reminder;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

/** Listener contract */
public interface Listener
{
    void onStart2();
    void onStop2();
    void handleEvent(DataSnapshot snapshot);
    void onUpdate(FirebaseUser user);
    void onRemove(FirebaseUser user);
}
