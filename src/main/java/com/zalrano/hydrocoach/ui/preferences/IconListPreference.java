/*
 * Shows a list preference whose rows carry icons and saves the chosen entry. The constructor reads
 * the current value from the app's named preferences file to find the selected index. It also
 * collects one icon per row, either from a typed array given as attribute 0 or as a transparent
 * colour for each entry. onPrepareDialogBuilder hands the entries, values, icons, current index
 * and this preference to IconListAdapter. selectIndex records a choice, routes it by key to
 * AppSettings or straight to the preferences file, and closes the dialog.
 */
package com.zalrano.hydrocoach.ui.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.settings.PrefsFileNames;
import com.zalrano.hydrocoach.util.IconListAdapter;

public class IconListPreference extends ListPreference {

    int[] iconResIds;
    private int selectedIndex;

    public IconListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PrefsFileNames.getPrefsName(context), Context.MODE_PRIVATE);
        // findIndexOfValue gives -1 when the stored string is absent or matches no entry value,
        // and getEntry and getValue treat -1 as no selection.
        selectedIndex = findIndexOfValue(sharedPreferences.getString(getKey(), "-1"));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconListPreference);
        int iconsResId = a.getResourceId(0, -1);

        if(iconsResId != -1) {
            TypedArray iconsTypedArray = context.getResources().obtainTypedArray(iconsResId);
            int iconsCount = iconsTypedArray.length();
            iconResIds = new int[iconsCount];
            for (int i = 0; i < iconsCount; i++) {
                iconResIds[i] = iconsTypedArray.getResourceId(i, 0);
            }
        }else{
            int entries = getEntries().length;
            iconResIds = new int[entries];
            for(int i =0; i < entries; i++)
                iconResIds[i] = R.color.transparent;
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        SharedPreferences sp = getSharedPreferences();
        int valueIndex = findIndexOfValue(sp.getString(getKey(), "-1"));

        ListAdapter listAdapter = new IconListAdapter(getContext(), getEntryValues(), getEntries(), iconResIds, valueIndex, this);
        builder.setAdapter(listAdapter, this);

        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public CharSequence getEntry() {
        // With no selection the entry text is empty.
        return selectedIndex != -1 ? getEntries()[selectedIndex] : "";
    }

    @Override
    public String getValue() {
        // With no selection, the value kept by ListPreference itself is returned.
        return selectedIndex != -1 ? getEntryValues()[selectedIndex].toString() : super.getValue();
    }

    public final void selectIndex(int which) {
        selectedIndex = which;

        // Unit type, gender and lifestyle values go through Integer.parseInt, so their entry
        // values must be integer strings. Any other key is written as a string to the named
        // preferences file.
        if (callChangeListener(String.valueOf(getValue()))) {
            // save value
            if(getKey().equals(getContext().getString(R.string.default_unit_type_pref_key))){
                AppSettings.getInstance(getContext()).setUnitType(Integer.parseInt(getValue()), true);
            }else if(getKey().equals(getContext().getString(R.string.gender_pref_key))) {
                AppSettings.getInstance(getContext()).setGender(Integer.parseInt(getValue()), true);
            }else if(getKey().equals(getContext().getString(R.string.lifestyle_pref_key))) {
                AppSettings.getInstance(getContext()).setLifestyle(Integer.parseInt(getValue()), true);
            }else {
                SharedPreferences.Editor prefsEditor = getContext().getSharedPreferences(PrefsFileNames.getPrefsName(getContext()), Context.MODE_PRIVATE).edit();
                prefsEditor.putString(getKey(), getValue());
                prefsEditor.apply();
            }
        }

        // The dialog is closed even when the change listener rejects the value.
        getDialog().dismiss();
    }
}
