// Stand-in for the Firebase Realtime Database (not served): listener for the data at a location.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    /** Never called by this store (it has no access rules that could refuse a listener). */
    void onCancelled(DatabaseError error);
}
