/*
 * Builds the rows of a cup size chooser for a CupSizePreference. Each row parses its amount from
 * rowTitles and shows the volume in the current unit, a cup image with its level, and interval
 * text computed from today's target. Its radio button is checked only at the preselected index. A
 * click on a row passes the row's position, read back from the view id, to the preference's
 * SetResult.
 */
package com.zalrano.hydrocoach.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.ui.preferences.CupSizePreference;
import com.zalrano.hydrocoach.util.UnitUtils;
import com.zalrano.hydrocoach.util.UnitUtils.TimeUnits;
import com.zalrano.hydrocoach.util.diaryday.DiaryDay;
import com.zalrano.hydrocoach.util.diaryday.DiaryDayUtils;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;

public class CupSizeListArrayAdapter extends ArrayAdapter<CharSequence> implements View.OnClickListener {
    /**
     * Static, so every instance shares it; it starts at 1 and is overwritten only when the
     * account's default unit is not -1, otherwise the last value set by any instance remains.
     */
    private static int currentUnits = 1;
    CharSequence[] rowTitles;
    CupSizePreference cupSizePreference;
    /**
     * Position whose radio button is shown checked.
     */
    int index;
    /**
     * Diary day at the moment of construction, used for every row's time span.
     */
    private DiaryDay day;

    public CupSizeListArrayAdapter(Context context, int resource, CharSequence[] entries, CharSequence[] rowTitles, int index, CupSizePreference parent) {
        super(context, resource, entries);
        this.index = index;
        this.rowTitles = rowTitles;
        this.cupSizePreference = parent;
        this.day = DiaryDayUtils.getDiaryDayByDateTime(context, System.currentTimeMillis());
        if (AccountPreferences.getInstance(context).getDefaultUnitTypeId() != -1) {
            currentUnits = AccountPreferences.getInstance(context).getDefaultUnitTypeId();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // rowTitles holds the amounts as decimal text; a non-numeric entry makes parseInt throw
        // NumberFormatException.
        int amount = Integer.parseInt(this.rowTitles[position].toString());
        int dailyTarget = HydrationUtils.getDailyTargetAmountOfToday(getContext());
        int intervalCount = HydrationUtils.getDefaultIntervalCountPerDay(dailyTarget, amount);
        long intervalTimeSpan = HydrationUtils.getDefaultIntervalTimeSpan(this.day, amount, intervalCount, dailyTarget);
        // A fresh row is inflated on every call, and the context is cast to Activity to reach its
        // inflater, so the adapter needs an Activity context.
        View row = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.listitem_preference, parent, false);
        // the row id carries the position reported back on click
        row.setId(position);
        row.setOnClickListener(this);
        TextView label_cupsize = (TextView) row.findViewById(R.id.label_preference_cup_size);
        TextView label_time_span = (TextView) row.findViewById(R.id.label_preference_time_span);
        ImageView img = (ImageView) row.findViewById(R.id.img);
        label_cupsize.setText(UnitUtils.getRoundedLocalizedVolumeString(amount, currentUnits));
        label_time_span.setText(String.format(getContext().getString(R.string.label_intervaltimespan), UnitUtils.TimeUnits.getTimeSpanString(intervalTimeSpan), Integer.valueOf(intervalCount)));
        img.setImageDrawable(HydrationUtils.getCupSizeDrawable(getContext(), amount, false));
        img.setImageLevel(HydrationUtils.getCupSizeDrawableLevel(getContext(), amount));
        RadioButton radioBtn = (RadioButton) row.findViewById(R.id.rdbtn);
        if (position == this.index) {
            radioBtn.setChecked(true);
        }
        // The radio button ignores taps, so the row's own click listener receives them.
        radioBtn.setClickable(false);
        return row;
    }

    @Override
    public void onClick(View v) {
        // The view id is the row position set in getView.
        this.cupSizePreference.SetResult(v.getId());
    }
}
