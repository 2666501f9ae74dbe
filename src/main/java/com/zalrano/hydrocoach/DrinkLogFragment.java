/*
 * Shows the day's logged drinks in a wearable list, deleting an entry when it is tapped and
 * showing an empty-state view when nothing is left. onCreateView builds the adapter from the
 * hosting MainActivity's intakes and unit. That activity then pushes updates through the
 * PageListener callbacks, and of these only intake and unit changes act here. A header view moves
 * up as the list scrolls, using an offset summed from the scroll deltas.
 */
package com.zalrano.hydrocoach;

import android.app.Fragment;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrano.hydrocoach.adapter.DrinkLogAdapter;
import com.zalrano.hydrocoach.share.cup.CupItem;
import com.zalrano.hydrocoach.share.cup.CupRecord;
import com.zalrano.hydrocoach.share.util.schedule.DaySchedule;

import java.util.ArrayList;

public class DrinkLogFragment extends Fragment implements WearableListView.OnScrollListener, MainActivity.PageListener {

    private DrinkLogAdapter adapter;
    private View emptyView;
    private View header;
    /**
     * Running sum of every scroll delta since the fragment was created; nothing here resets it.
     */
    private int scrollOffset = 0;

    public static DrinkLogFragment newInstance() {
        return new DrinkLogFragment();
    }

    private void refreshEmptyView() {
        if (adapter != null)
            setEmptyVisibility(adapter.getItemCount());
    }

    /**
     * Takes a count instead of reading the adapter, so callers can pass the count they expect.
     * Zero or less shows the empty view; anything else makes it invisible, which keeps its layout
     * space.
     */
    private void setEmptyVisibility(int length) {
        if (length <= 0)
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScroll(int delta) {
        // Deltas add up, so 30 then 20 gives 50, and the header is placed at y = -50 so it slides
        // up with the content.
        scrollOffset += delta;
        header.setY(-scrollOffset);
    }

    @Override
    public void onCupSizesChanged(ArrayList<CupRecord> cupSizes) {

    }

    @Override
    public void onReminderSettingsChanged(DaySchedule reminderSettings, boolean noReminderWindow) {

    }

    @Override
    public void onAbsoluteScrollChange(int intake) {
    }

    @Override
    public void onIntakesChanged(ArrayList<CupItem> intakes) {
        // Relies on the adapter created in onCreateView; the empty view is re-evaluated from the
        // new item count.
        adapter.setItems(intakes);
        refreshEmptyView();
    }

    @Override
    public void onScrollStateChanged(int liquidBalance) {

    }

    @Override
    public void onDefaultCupSizeChanged(CupRecord defaultCupSize) {

    }

    @Override
    public void onCentralPositionChanged(int dailyTarget) {

    }

    @Override
    public void onUnitChanged(int unit) {
        adapter.setUnitTypeId(unit);
    }

    @Override
    public void onTargetAmountChanged(int targetAmount) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View layout = inflater
                .inflate(R.layout.fragment_drink_log, container, false);
        if (layout == null) {
            return null;
        }

        adapter = new DrinkLogAdapter(inflater.getContext(),
                ((MainActivity) getActivity()).intakes, ((MainActivity) getActivity()).unitTypeId);

        // Get the list component from the layout and set the adapter
        // Set greedy touch mode
        WearableListView listView =
                (WearableListView) layout.findViewById(R.id.wearable_list);
        listView.setGreedyTouchMode(true);

        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);

        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CupItem item = adapter.getItem(view.getTag());
                if (getActivity() != null)
                    ((MainActivity) getActivity()).deleteDrinkLog(item);
                // Uses the count minus one for the entry being removed, so tapping the last
                // remaining item (1 - 1 = 0) shows the empty view.
                setEmptyVisibility(adapter.getItemCount() - 1);
            }
        });

        emptyView = layout.findViewById(R.id.empty_layout);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).scrollToPage(0, 2, true);
            }
        });

        // Runs after emptyView is assigned, because setEmptyVisibility dereferences it.
        refreshEmptyView();

        header = layout.findViewById(R.id.header);
        // header is assigned first because onScroll(int) positions it.
        listView.addOnScrollListener(this);
        return layout;
    }
}
