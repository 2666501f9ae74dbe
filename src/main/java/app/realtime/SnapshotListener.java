/*
 * Turns Firebase child events into the app's record callbacks through default methods. An
 * implementer supplies only the five record methods, and registering it as a child listener
 * reaches them. The previous sibling's name that Firebase passes is dropped in every case.
 */
package app.realtime;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

/**
 * Child listener in the names app.handlers.DelegatingHolder gives its events: an added child, a
 * changed child (with its own key, under which the listener keeps the child), a moved child, a
 * removed child, and a cancelled listener.
 */
public interface SnapshotListener extends ChildEventListener {
    void onAddRecord(DataSnapshot dataSnapshot);

    void onUpdateRecord(DataSnapshot dataSnapshot, String key);

    void onSaveRecord(DataSnapshot dataSnapshot);

    void onRemoveRecord(DataSnapshot dataSnapshot);

    void onRemoved(DatabaseError error);

    @Override
    default void onChildAdded(DataSnapshot snapshot, String previousChildName) {
        onAddRecord(snapshot);
    }

    @Override
    default void onChildChanged(DataSnapshot snapshot, String previousChildName) {
        // getKey is the changed child's own key, not the name of the sibling before it.
        onUpdateRecord(snapshot, snapshot.getKey());
    }

    @Override
    default void onChildMoved(DataSnapshot snapshot, String previousChildName) {
        onSaveRecord(snapshot);
    }

    @Override
    default void onChildRemoved(DataSnapshot snapshot) {
        onRemoveRecord(snapshot);
    }

    @Override
    default void onCancelled(DatabaseError error) {
        onRemoved(error);
    }
}
