/*
 * Presents the cup sizes for the account's unit type as a list preference whose entries are
 * amounts and whose values are cup ids. The entries are reloaded from the content provider on
 * construction and again before each dialog opens, using the account's default unit type when one
 * is set. A custom adapter drives the dialog and calls SetResult with the tapped index, which
 * stores both the id and the amount of that cup as the account defaults.
 */
package com.zalrano.hydrocoach.ui.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.adapter.CupSizeListArrayAdapter;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.preferences.PreferenceHepler;
import com.zalrano.hydrocoach.provider.HydrocoachContract;

public class CupSizePreference extends ListPreference {
    String[] cupsizeids;
    CharSequence[] cupSizeAmounts;
    private String mDiscription;
    private int selectedEntry;
    /**
     * This field is static, so the last unit type read by any instance is shared. It starts at 1
     * and changes only when the account's unit type is not -1.
     */
    private static int currentUnits = 1;

    public CupSizePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (AccountPreferences.getInstance(getContext()).getDefaultUnitTypeId() != -1)
            currentUnits = AccountPreferences.getInstance(getContext()).getDefaultUnitTypeId();
        refreshCupsizeEntries(currentUnits);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CupSizePreference);
        this.mDiscription = a.getString(0);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        if (AccountPreferences.getInstance(getContext()).getDefaultUnitTypeId() != -1)
            currentUnits = AccountPreferences.getInstance(getContext()).getDefaultUnitTypeId();
        refreshCupsizeEntries(currentUnits);
        // The adapter preselects the row whose value equals the stored default cup id, or no row
        // when findIndexOfValue returns -1.
        int selected = findIndexOfValue(AccountPreferences.getInstance(getContext()).getDefaultCupSizeId());
        CupSizeListArrayAdapter adapter = new CupSizeListArrayAdapter(getContext(), R.layout.cup_size_color_list_entry, getEntryValues(), getEntries(), selected, CupSizePreference.this);
        builder.setAdapter(adapter, CupSizePreference.this);
        super.onPrepareDialogBuilder(builder);
    }


    @Override
    public CharSequence getEntry() {
        // selectedEntry is -1 when the stored id is missing or not among the loaded ids. In that
        // case the entry is empty and getValue falls back to the superclass value.
        return (selectedEntry != -1 ? getEntries()[selectedEntry] : "");
    }

    @Override
    public String getValue() {
        return (selectedEntry != -1 ? getEntryValues()[selectedEntry].toString() : super.getValue());
    }

    public void SetResult(int which) {
        // The change listener receives the tapped index as a string, not the cup id. The amount
        // saved afterwards is parsed from the entry text, which the query fills from the amount
        // column.
        if (callChangeListener(String.valueOf(which))) {
            selectedEntry = which;
            AccountPreferences.getInstance(getContext()).setDefaultCupSizeId(getValue(), true);
            AccountPreferences.getInstance(getContext()).setDefaultCupSizeAmount(Integer.parseInt(String.valueOf(getEntries()[selectedEntry])), true);
        }
        getDialog().dismiss();
    }

    public void refreshCupsizeEntries(int unittype) {
        // Rows are sorted by amount ascending with deleted cups excluded, and both arrays are
        // sized from the cursor count, so entry i and value i describe the same cup.
        Cursor cursor = getContext().getContentResolver().query(HydrocoachContract.CupSizes.CONTENT_URI, CupSizesQuery.PROJECTION, CupSizesQuery.SELECTION_PREMIUM, new String[]{Integer.toString(unittype)}, "amount ASC");
        cupSizeAmounts = new CharSequence[cursor.getCount()];
        cupsizeids = new String[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            cupsizeids[i] = cursor.getString(CupSizesQuery._ID);
            cupSizeAmounts[i] = cursor.getString(cursor.getColumnIndex("amount"));
            i++;
        }
        cursor.close();
        setEntries(cupSizeAmounts);
        setEntryValues(cupsizeids);
        // The stored id is read from the shared preferences file named after the current account,
        // under this preference's key, with "-1" as the fallback.
        selectedEntry = findIndexOfValue(getContext().getSharedPreferences(PreferenceHepler.getCurrentAccount(getContext()), Context.MODE_PRIVATE).getString(getKey(), "-1"));
    }

    public interface CupSizesQuery {
        String[] PROJECTION = {
                "_id",
                "amount",
                "is_standard",
        };

        int _ID = 0;
        int _TOKEN = 1;

        int AMOUNT = 1;

        String SELECTION_NO_PREMIUM = "unit_type_id=? AND is_deleted=0 AND is_standard=1";

        String SELECTION_PREMIUM = "unit_type_id=? AND is_deleted=0";

    }
}
