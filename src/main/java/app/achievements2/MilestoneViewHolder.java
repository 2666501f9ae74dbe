/*
 * Holds the label and bottom divider of a milestone row and handles taps on its container.
 */
package app.achievements2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import android.util.Pair;

public final class MilestoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public View container;
    public View divider;
    public RowListener listener;
    public TextView label;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // With a listener and a host fragment present, a tap reads this row's Integer value from
        // the adapter's items at the current adapter position; otherwise nothing happens.
        RowListener listener = this.listener;
        if (listener != null) {
            int adapterPosition = getAdapterPosition();
            AchievementAdapter achievementAdapter = (AchievementAdapter) listener.owner;
            if (achievementAdapter.host != null) {
                ((Integer) ((Pair) achievementAdapter.items.get(adapterPosition)).second).intValue();
            }
        }
    }

    public MilestoneViewHolder(View view) {
        super(view);
    }
}
