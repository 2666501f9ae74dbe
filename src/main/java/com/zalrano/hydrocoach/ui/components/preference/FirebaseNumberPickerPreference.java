/*
 * Edits an integer in a database node through a dialog holding a NumberPicker. XML attributes give
 * the reference path, the picker range, a scale, a unit, a description and a summary suffix. The
 * database stores the picker value multiplied by scale, and each snapshot is divided by scale and
 * cached in remoteValue, which seeds the picker when the dialog is bound. Confirming the dialog
 * writes the scaled value and sets the summary. Snapshots after the first one go to the change
 * listener.
 */
package com.zalrano.hydrocoach.ui.components.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.firebase.FirebaseRefs;
import com.zalrano.hydrocoach.share.utils.ObjectUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class FirebaseNumberPickerPreference extends DialogPreference implements
        ReleasablePreference, ValueEventListener {
    /**
     * Stays null when XML has no default. It is used when the node is empty and when no remote
     * value is cached.
     */
    private Integer defaultValue = null;
    /**
     * Text shown after the picker value in the summary.
     */
    private String summarySuffix = null;
    /**
     * Factor between picker units and stored units, for example scale 250 with picker value 3
     * stores 750.
     */
    private int scale = 1;
    private int maxValue = 10;
    private int minValue = 0;
    private String unit = null;
    private String description = null;
    private DatabaseReference reference = null;
    /**
     * Last value received, in picker units, or the default when the node was empty. It stays null
     * until a snapshot arrives.
     */
    private Integer remoteValue = null;
    private boolean initialized = false;
    /**
     * Null until a dialog view is first bound.
     */
    private NumberPicker picker;

    /**
     * Reads no attributes, so reference stays null and the picker keeps its field defaults of
     * range 0 to 10 and scale 1.
     */
    @TargetApi(21)
    public FirebaseNumberPickerPreference(Context context) {
        super(context);
        attachListener();
    }

    public FirebaseNumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, 0);
        attachListener();
    }

    public FirebaseNumberPickerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
        attachListener();
    }

    @TargetApi(21)
    public FirebaseNumberPickerPreference(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
        attachListener();
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                com.zalrano.hydrocoach.AttrResources.Styleable.FirebaseNumberPickerPreference,
                defStyleAttr, defStyleRes);
        summarySuffix = a.getString(5);
        // Integer attributes that are absent fall back to scale 1, maximum 10 and minimum 0.
        scale = a.getInteger(3, 1);
        maxValue = a.getInteger(1, 10);
        minValue = a.getInteger(2, 0);
        unit = a.getString(6);
        description = a.getString(4);
        String refPath = a.getString(0);
        if (!TextUtils.isEmpty(refPath)) {
            // An absent or empty path leaves reference null, and the dialog then updates only the
            // summary.
            reference = FirebaseRefs.getReference(refPath);
        }
        a.recycle();
    }

    private void attachListener() {
        setPersistent(false);
        // The layout must contain views with ids unit, description and number_picker, because
        // onBindDialogView casts each of them.
        setDialogLayoutResource(R.layout.dialog_number_picker);
        if (reference != null) {
            reference.addValueEventListener(this);
        }
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        TextView unitView = (TextView) view.findViewById(R.id.unit);
        unitView.setText("[" + unit + "]");
        TextView description = (TextView) view.findViewById(R.id.description);
        description.setText(this.description);

        picker = (NumberPicker) view.findViewById(R.id.number_picker);
        picker.setMaxValue(maxValue);
        picker.setMinValue(minValue);
        // With wrapping off, scrolling stops at the range ends, and setValue clamps to the range.
        picker.setWrapSelectorWheel(false);
        // Blocks focus on the picker's inner text field, so values change by scrolling, not by
        // typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The cached remote value takes precedence over the XML default. If neither exists, the
        // picker keeps whatever value it has.
        if (remoteValue != null) {
            picker.setValue(remoteValue);
        } else if (defaultValue != null) {
            picker.setValue(defaultValue);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Returns null when the attribute is absent; the 0 given to getInteger is never used,
        // because hasValue is checked first.
        defaultValue = a.hasValue(index) ? a.getInteger(index, 0) : null;
        return defaultValue;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Uses the captured default and ignores both arguments. It only has an effect once a
        // picker has been bound.
        if (picker != null && this.defaultValue != null) {
            picker.setValue(this.defaultValue);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // A cancelled dialog writes nothing and leaves the summary as it is.
        if (positiveResult) {
            int val = picker.getValue();
            if (reference != null) {
                reference.setValue(val * scale);
            }
            // The summary shows the unscaled picker value, for example 3 followed by " - " and the
            // suffix.
            setSummary("" + val + " - " + summarySuffix);
        }
    }

    @Override
    public void detachListener() {
        if (reference != null) {
            reference.removeEventListener(this);
        }
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        if (dataSnapshot != null) {
            Integer oldValue = remoteValue;
            Integer newValue = dataSnapshot.getValue(Integer.class);
            if (newValue == null) {
                newValue = defaultValue;
            } else {
                // Division in float and then truncation toward zero: 750 with scale 250 gives 3,
                // and 760 also gives 3.
                newValue = (int) (newValue / (float) scale);
            }
            // Cached before the listener is notified, so a dialog opened later starts from this
            // value.
            remoteValue = newValue;
            // Fires only for a real change against the previous cache. The first snapshot is
            // consumed silently through the initialized flag.
            if (newValue != null && !ObjectUtils.equal(newValue, oldValue)) {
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
