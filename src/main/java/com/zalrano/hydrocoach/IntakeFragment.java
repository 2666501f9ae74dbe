/*
 * Lists the available cup sizes so the user can log a drink by tapping one. onCreateView builds an
 * IntakeAdapter from the hosting MainActivity's cup sizes and unit. If the activity has a default
 * cup, the list scrolls to it, and this fragment is registered as the list's click handler. A tap
 * looks up the cup by the tapped view's tag and passes it to the activity's saveDrinkLog. Of the
 * PageListener callbacks, only cup-size and unit changes update the adapter.
 */
package com.zalrano.hydrocoach;

import android.app.Fragment;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrano.hydrocoach.adapter.IntakeAdapter;
import com.zalrano.hydrocoach.share.cup.CupItem;
import com.zalrano.hydrocoach.share.cup.CupRecord;
import com.zalrano.hydrocoach.share.util.schedule.DaySchedule;

import java.util.ArrayList;

public class IntakeFragment extends Fragment implements WearableListView.ClickListener, MainActivity.PageListener {

    private IntakeAdapter adapter;

    public static IntakeFragment newInstance() {
        return new IntakeFragment();
    }
    @Override
    public void onTopEmptyRegionClick() {

    }

    @Override
    public void onCupSizesChanged(ArrayList<CupRecord> cupSizes) {
        // Assumes onCreateView already created the adapter, which is null before that.
        adapter.setItems(cupSizes);
    }

    @Override
    public void onIntakesChanged(ArrayList<CupItem> intakes) {

    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // The item view's tag is the key the adapter uses to find its cup. Nothing is saved once
        // the fragment has no activity.
        if (getActivity() != null)
            ((MainActivity) getActivity()).saveDrinkLog(adapter.getItem(viewHolder.itemView.getTag()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View layout = inflater
                .inflate(R.layout.fragment_intake, container, false);
        if (layout == null) {
            return null;
        }

        adapter = new IntakeAdapter(inflater.getContext(),
                ((MainActivity) getActivity()).cupSizes, ((MainActivity) getActivity()).unitTypeId);

        // Get the list component from the layout and set the adapter
        // Set greedy touch mode
        WearableListView listView =
                (WearableListView) layout.findViewById(R.id.wearable_list);
        listView.setGreedyTouchMode(true);
        listView.setAdapter(adapter);
        // Without a default cup the list keeps its initial position; otherwise it opens at the
        // position indexOfId reports for that cup's id.
        if (((MainActivity) getActivity()).defaultCupSize != null)
            listView.scrollToPosition(
                    adapter.indexOfId(((MainActivity) getActivity()).defaultCupSize.id));
        listView.setClickListener(this);




        return layout;
    }

    @Override
    public void onDefaultCupSizeChanged(CupRecord defaultCupSize) {

    }

    @Override
    public void onUnitChanged(int unit) {
        adapter.setUnitTypeId(unit);
    }

    @Override
    public void onTargetAmountChanged(int targetAmount) {

    }

    @Override
    public void onReminderSettingsChanged(DaySchedule reminderSettings, boolean noReminderWindow) {

    }
}
