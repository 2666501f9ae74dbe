package app.reminder;

import com.google.firebase.database.DataSnapshot;
import account.UserAccount;

/** Listener contract */
public interface Listener
{
    /**
     * ForwardingListener relays each of these methods one to one.
     */
    void onStart2();
    void onStop2();
    void handleEvent(DataSnapshot snapshot);
    void onUpdate(UserAccount user);
    void onRemove(UserAccount user);
}
