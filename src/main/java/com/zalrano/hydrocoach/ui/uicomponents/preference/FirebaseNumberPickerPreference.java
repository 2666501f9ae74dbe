/*
 * Keeps an integer setting in the signed-in user's realtime database node instead of local
 * preferences. The constructor reads the picker attributes and, when a path and a user exist,
 * subscribes to the node. Each node change scales the value down into remoteValue and the summary,
 * and save writes a picked value scaled up. destroy removes the subscription that the constructor
 * added.
 */
package com.zalrano.hydrocoach.ui.uicomponents.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import app.prefwidgets.DestroyablePreference;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.zalrano.hydrocoach.R;

/**
 * The settings' number preference over an integer node of the user's data (app:firebaseRef, a path
 * under users/&lt;uid&gt;): the node stores the picked value times npScale (with scale 60000, picking 5
 * writes 300000). SoundAndNotificationFragment opens app.prefwidgets.NumberPickerDialogFragment for
 * it under firebaseTag. The androidx form of ui.components.preference.FirebaseNumberPickerPreference.
 */
public class FirebaseNumberPickerPreference extends DialogPreference implements DestroyablePreference, ValueEventListener {
    /** The fragment tag of this preference's picker dialog. */
    public final String firebaseTag;
    public int scale = 1;
    public int minValue = 0;
    public int maxValue = 10;
    public String description;
    public String summarySuffix;
    public String unit;
    public DatabaseReference reference;
    /** The stored value in picker units (unscaled); null until the node was read or when it is empty. */
    public Integer remoteValue;

    public FirebaseNumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Nothing is stored in shared preferences; the database node is the only store.
        setPersistent(false);
        // getKey() is read after super has applied the attributes, so the tag carries this
        // preference's key.
        firebaseTag = "firebase-number-picker-" + getKey();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FirebaseNumberPickerPreference);
        scale = a.getInteger(R.styleable.FirebaseNumberPickerPreference_npScale, 1);
        minValue = a.getInteger(R.styleable.FirebaseNumberPickerPreference_npMinValue, 0);
        maxValue = a.getInteger(R.styleable.FirebaseNumberPickerPreference_npMaxValue, 10);
        description = a.getString(R.styleable.FirebaseNumberPickerPreference_npDescription);
        summarySuffix = a.getString(R.styleable.FirebaseNumberPickerPreference_npSummarySuffix);
        unit = a.getString(R.styleable.FirebaseNumberPickerPreference_npUnit);
        String refPath = a.getString(R.styleable.FirebaseNumberPickerPreference_firebaseRef);
        a.recycle();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a path or a signed-in user, reference stays null: nothing is read, and save only
        // notifies the change listener.
        if (!TextUtils.isEmpty(refPath) && user != null) {
            reference = com.bumptech.glide.UserAndUiHelpers.userRef(user).child(refPath);
            reference.addValueEventListener(this);
        }
    }

    /** Writes the picked value (picker units) to the node, scaled. */
    public void save(int value) {
        if (reference != null) {
            reference.setValue(value * scale);
        }
        // The node is written whether or not the change listener accepts. The listener's answer
        // decides only whether remoteValue follows at once; otherwise the next onDataChange sets
        // it.
        if (callChangeListener(value)) {
            remoteValue = value;
        }
    }

    @Override
    public void destroy() {
        // Only a reference that was set has a listener registered on it.
        if (reference != null) {
            reference.removeEventListener(this);
        }
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        Integer stored = dataSnapshot.getValue(Integer.class);
        // Scaled back down and truncated toward zero: 550 with scale 100 gives 5.
        remoteValue = stored == null ? null : (int) (stored / (float) scale);
        // The summary changes only when both a value and a suffix exist, so an emptied node keeps
        // the last summary. For example, a node value of 300000 with scale 60000 shows "5 - "
        // followed by the suffix.
        if (remoteValue != null && summarySuffix != null) {
            setSummary(remoteValue + " - " + summarySuffix);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
