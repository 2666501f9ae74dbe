/*
 * Feeds a WearableListView with drink log entries, showing each entry's amount in the current unit
 * and its intake time, with a delete button on every row. Rows and delete buttons are tagged with
 * the entry's id, and indexOfId maps an id back to a list position by a linear search. A delete
 * tap first hands the button to the registered click listener, then removes the entry from the
 * adapter's list and animates that row away. Without a listener, taps do nothing. Replacing the
 * list or the unit triggers a full rebind.
 */
package com.zalrano.hydrocoach.adapter;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.sync.TimeFormatter;
import com.zalrano.hydrocoach.share.sync.Units;
import com.zalrano.hydrocoach.share.cup.CupItem;

import java.util.ArrayList;

public class DrinkLogAdapter extends WearableListView.Adapter {

    private final LayoutInflater inflater;
    /**
     * Held by reference as passed in; delete taps remove entries from this same list.
     */
    private ArrayList<CupItem> items;
    private final Context context;
    private View.OnClickListener clickListener;
    /**
     * Unit id handed to Units.format3 whenever an amount is bound.
     */
    private int unitTypeId;

    public DrinkLogAdapter(Context context, ArrayList<CupItem> items, int unitTypeId) {
        super();

        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.unitTypeId = unitTypeId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DrinkLogViewHolder drinkLogViewHolder = new DrinkLogViewHolder(inflater.inflate(R.layout.list_item_drink_log, null));
        return drinkLogViewHolder;
    }

    /**
     * Expects a Long id, such as a row tag. An id not in the list resolves through indexOfId to
     * the first item.
     */
    public CupItem getItem(Object id) {
        return items.get(indexOfId((Long) id));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
        CupItem curItem = items.get(position);

        DrinkLogViewHolder recHolder = (DrinkLogViewHolder) holder;

        recHolder.amountText.setText(Units.format3(curItem.getAmount(), unitTypeId));
        recHolder.intakeText.setText(TimeFormatter.formatTime(curItem.intakeDateTime, context));
        // The button carries the entry id rather than the bound position, because positions shift
        // once earlier rows are removed.
        recHolder.deleteButton.setTag(curItem.id);
        recHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {

                    // The position is looked up before the listener runs and before removal, so it
                    // refers to the list as it stands at tap time.
                    int positionToDelete = indexOfId((Long) v.getTag());

                    clickListener.onClick(v);

                    // Removal comes after the listener has seen the view, so the listener can
                    // still read the tag. notifyItemRemoved then animates just this row instead of
                    // rebinding them all.
                    items.remove(positionToDelete);

                    notifyItemRemoved(positionToDelete);
                }
            }
        });

        // The row carries the same id as its delete button.
        holder.itemView.setTag(curItem.id);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItems(ArrayList<CupItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public static class DrinkLogViewHolder extends WearableListView.ViewHolder {

        private TextView amountText;
        private TextView intakeText;
        private ImageButton deleteButton;

        public DrinkLogViewHolder(View layout) {
            super(layout);

            amountText = (TextView) itemView.findViewById(R.id.amount);
            intakeText = (TextView) itemView.findViewById(R.id.intake);
            deleteButton = (ImageButton) itemView.findViewById(R.id.delete);
        }
    }

    /**
     * Compares ids one by one. When nothing matches, including on an empty list, it returns 0,
     * which is indistinguishable from a hit on the first entry.
     */
    public int indexOfId(long id) {

        for (int i = 0; i < items.size(); i++) {
            if (id == items.get(i).id) {
                return i;
            }
        }

        return 0;
    }

    public void setUnitTypeId(int unitTypeId) {
        this.unitTypeId = unitTypeId;
        notifyDataSetChanged();
    }
}
