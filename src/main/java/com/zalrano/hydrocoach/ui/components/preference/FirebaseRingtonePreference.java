/*
 * Stores the sound chosen in a RingtonePreference as a URI string in a database node instead of
 * shared preferences. The path comes from the first attribute of the FirebaseRingtonePreference
 * styleable. A value listener caches the latest string, which onRestoreRingtone parses when the
 * picker opens, falling back to the XML default. onSaveRingtone writes the selected URI, or null,
 * to the node. Changes after the first snapshot go to the change listener, and removal detaches
 * the listener.
 */
package com.zalrano.hydrocoach.ui.components.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.data.FirebaseRefs;
import util.ValueUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class FirebaseRingtonePreference extends RingtonePreference implements
        ReleasablePreference, ValueEventListener {

    private static final String logTag = ValueUtils.makeLogTag("FirebaseRingtonePreference");

    /**
     * attachListener, detachListener and onSaveRingtone use this without a null check, so the
     * reference path attribute must be set and non-empty.
     */
    private DatabaseReference reference = null;
    private String defaultValue;
    private boolean initialized = false;
    /**
     * Raw database string. Unlike in the number picker, the default is never stored here, so it
     * stays null while the node is empty.
     */
    private String remoteValue = null;

    public FirebaseRingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, 0);
        attachListener();
    }

    public FirebaseRingtonePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
        attachListener();
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FirebaseRingtonePreference,
                defStyleAttr, defStyleRes);
        String refPath = a.getString(0);
        a.recycle();
        if (!TextUtils.isEmpty(refPath)) {
            reference = FirebaseRefs.getReference(refPath);
        }
    }

    private void attachListener() {
        // Turns off shared-preference storage; the ringtone lives only in the database.
        setPersistent(false);
        reference.addValueEventListener(this);
    }

    @Override
    public void detachListener() {
        reference.removeEventListener(this);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        defaultValue = (String) super.onGetDefaultValue(a, index);
        return defaultValue;
    }

    @Override
    protected void onSaveRingtone(Uri ringtoneUri) {
        if (ringtoneUri == null) {
            // Writing null removes the node from the database.
            reference.setValue(null);
        } else {
            reference.setValue(ringtoneUri.toString());
        }
    }

    @Override
    protected Uri onRestoreRingtone() {
        // The remote value wins, then the XML default. A null result leaves nothing preselected in
        // the picker.
        if (remoteValue != null) {
            return Uri.parse(remoteValue);
        }
        if (defaultValue != null) {
            return Uri.parse(defaultValue);
        }
        return null;
    }

    @Override
    protected void onPrepareForRemoval() {
        // Detaches first, so no snapshot arrives during or after removal.
        detachListener();
        super.onPrepareForRemoval();
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        if (dataSnapshot != null) {
            String oldValue = remoteValue;
            String newValue = dataSnapshot.getValue(String.class);
            // Cached before the default is substituted, so an empty node leaves remoteValue null.
            remoteValue = newValue;
            if (newValue == null) {
                newValue = defaultValue;
            }
            // Compared with the old raw value. For example, a deleted node with default "x" whose
            // old value was "x" gives no notification.
            if (newValue != null && !newValue.equals(oldValue)) {
                if (initialized) {
                    if (getOnPreferenceChangeListener() != null) {
                        getOnPreferenceChangeListener().onPreferenceChange(this, newValue);
                    }
                }
            }
            initialized = true;
        }
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {

    }
}
