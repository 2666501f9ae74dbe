package app.reminder;

import com.google.firebase.auth.FirebaseUser;

/** Listener contract */
public interface Listener
{
    /**
     * ForwardingListener relays each of these methods one to one.
     */
    void onStart2();
    void onStop2();
    void handleEvent(r6.b_2 snapshot);
    void onUpdate(FirebaseUser user);
    void onRemove(FirebaseUser user);
}
