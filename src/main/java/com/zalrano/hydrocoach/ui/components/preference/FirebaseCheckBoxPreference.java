/*
 * Keeps a check box in step with a boolean in Firebase Realtime Database, with the path taken from
 * the firebaseRef XML attribute and resolved under the signed-in user's reference. A click flips
 * the state, writes it to the node and sets it locally. Database snapshots set the check state
 * and, after the first snapshot, pass the new value to the change listener. Local persistence is
 * switched off, and destroy, which also runs on removal, detaches the database listener.
 */
package com.zalrano.hydrocoach.ui.components.preference;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.preference.CheckBoxPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import app.prefwidgets.DestroyablePreference;
import com.bumptech.glide.UserAndUiHelpers;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.zalrano.hydrocoach.R;
import util.ValueUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class FirebaseCheckBoxPreference extends CheckBoxPreference implements
        DestroyablePreference, ValueEventListener {

    private static final String logTag = ValueUtils.makeLogTag("FirebaseCheckBoxPreference");

    /**
     * Stays null when the attribute is missing or empty, when no user is signed in, or when the
     * context-only constructor is used; the box then works locally only.
     */
    public DatabaseReference reference = null;
    /**
     * Set by onGetDefaultValue only when XML gives a default; stays null otherwise.
     */
    private Boolean defaultValue;
    /**
     * False until the first snapshot arrives, so the initial load sets the box without notifying
     * the change listener.
     */
    private boolean initialized = false;

    /**
     * Reads no attributes, so reference is still null here and attachListener registers nothing.
     */
    public FirebaseCheckBoxPreference(Context context) {
        super(context);
        attachListener();
    }

    public FirebaseCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, 0);
        attachListener();
    }

    public FirebaseCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
        attachListener();
    }

    @RequiresApi(api = 21)
    public FirebaseCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
        attachListener();
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FirebasePreference,
                defStyleAttr, defStyleRes);
        String refPath = a.getString(R.styleable.FirebasePreference_firebaseRef);
        // The path string is already copied out, so the array can be recycled before the lookup.
        a.recycle();
        if (!TextUtils.isEmpty(refPath)) {
            // The path is taken below the signed-in user's node, users/<uid>/<path>.
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                reference = UserAndUiHelpers.userRef(user).child(refPath);
            }
        }
    }

    private void attachListener() {
        // Stops the state from being saved to shared preferences, so the database stays its only
        // store.
        setPersistent(false);
        if (reference != null) {
            // The database delivers the current value once and then each later change to
            // onDataChange.
            reference.addValueEventListener(this);
        }
    }

    @Override
    public void destroy() {
        if (reference != null) {
            reference.removeEventListener(this);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        defaultValue = (Boolean) super.onGetDefaultValue(a, index);
        return defaultValue;
    }

    @Override
    protected void onClick() {
        // The new state is the inverse of the state currently shown.
        boolean newState = !isChecked();
        if (reference != null) {
            reference.setValue(newState);
        }
        // The box is set right after the write, so a snapshot echoing this write finds the box
        // already in newState and changes nothing.
        setChecked(newState);
    }

    @Override
    protected void onPrepareForRemoval() {
        // The database listener is removed before the framework removal, so no snapshot can reach
        // a removed preference.
        destroy();
        super.onPrepareForRemoval();
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        // Yields null when the node does not exist.
        Boolean newValue = dataSnapshot.getValue(Boolean.class);
        if (newValue == null) {
            newValue = defaultValue;
        }
        if (newValue != null) {
            boolean oldValue = isChecked();
            // newValue is unboxed here, so this compares values and not Boolean references.
            if (newValue != oldValue) {
                setChecked(newValue);
                if (initialized && getOnPreferenceChangeListener() != null) {
                    getOnPreferenceChangeListener().onPreferenceChange(this, newValue);
                }
            }
        }
        // Also set when neither a stored value nor a default exists, so that snapshot still counts
        // as the initial load.
        initialized = true;
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {

    }
}
