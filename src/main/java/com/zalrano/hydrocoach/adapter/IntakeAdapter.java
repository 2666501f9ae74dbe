/*
 * Feeds a WearableListView with cup records offered for intake. Each row shows the formatted
 * amount, the hydration percent when it isn't 100, and a cup icon filled to match the amount. The
 * cup size for the record's type, unit and amount comes from CupRegistry, and the icon's fill
 * level is interpolated within that size's range. Rows are tagged with the record id, which
 * getItem and indexOfId map back to a list position.
 */
package com.zalrano.hydrocoach.adapter;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.sync.Units;
import com.zalrano.hydrocoach.share.cup.CupIcons;
import com.zalrano.hydrocoach.share.cup.CupRecord;
import com.zalrano.hydrocoach.share.cup.CupRegistry;
import com.zalrano.hydrocoach.share.cup.CupSize;

import java.util.ArrayList;

public class IntakeAdapter extends WearableListView.Adapter {

    private final LayoutInflater inflater;
    private ArrayList<CupRecord> items;
    private final Context context;
    private int unitTypeId;

    public IntakeAdapter(Context context, ArrayList<CupRecord> items, int unitTypeId) {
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
        IntakeViewHolder drinkLogViewHolder = new IntakeViewHolder(inflater.inflate(R.layout.list_item_intake, null));
        return drinkLogViewHolder;
    }

    public CupRecord getItem(Object id) {
        return items.get(indexOfId((Integer) id));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {

        IntakeViewHolder itemHolder = (IntakeViewHolder) holder;
        CupRecord curItem = items.get(position);

        // The looked-up size supplies the level range that the icon fill is interpolated over
        // below.
        CupSize cupSize = CupRegistry.getInstance().findCupSize(
                curItem.cupTypeId,
                unitTypeId,
                curItem.amount
        );

        // A factor of 100 shows the plain amount; any other value is appended. For example, a
        // factor of 80 gives the formatted amount followed by " - 80 %", where %% writes a literal
        // percent sign.
        if (curItem.hydrationFactor == 100) {
            itemHolder.nameText.setText(Units.format3(curItem.amount, unitTypeId));
        } else {
            itemHolder.nameText.setText(String.format("%s - %s %%",
                    Units.format3(curItem.amount, unitTypeId),
                    curItem.hydrationFactor
            ));
        }
        itemHolder.cupImage.setImageDrawable(CupIcons.createRecordDrawable(context, curItem, unitTypeId, false, false));
        // The fill runs from the size's levelStart to its fillEnd, in proportion to the record
        // amount against its maximum amount in the current unit.
        itemHolder.cupImage.setImageLevel(CupIcons.interpolateLevel(cupSize.levelStart, cupSize.fillEnd, curItem.maxAmountFor(unitTypeId), curItem.amount));

        // The tag holds the record id, which getItem expects back as an Integer.
        holder.itemView.setTag(curItem.id);
    }

    public void setItems(ArrayList<CupRecord> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public static class IntakeViewHolder extends WearableListView.ViewHolder {

        private TextView nameText;
        private ImageView cupImage;

        public IntakeViewHolder(View layout) {
            super(layout);

            nameText = (TextView) itemView.findViewById(R.id.name);
            cupImage = (ImageView) itemView.findViewById(R.id.image_cup);
        }
    }

    /**
     * Linear id search. A missing id or an empty list yields 0, the first position.
     */
    public int indexOfId(int id) {

        for (int i = 0; i < items.size(); i++) {
            if (id == items.get(i).id) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Takes effect only when rows are next bound, because no change notification is sent here.
     */
    public void setUnitTypeId(int unitTypeId) {
        this.unitTypeId = unitTypeId;
    }
}
