/*
 * Holds the title and count views of a header row and handles taps on the row's container.
 */
package app.achievements2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import android.util.Pair;

public final class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView count;
    public View container;
    public RowListener listener;
    public TextView title;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // A tap finds the adapter through the listener's owner. Only when both the listener and
        // the adapter's host fragment are set does it read the Integer value of this row's pair,
        // and no other work follows.
        RowListener listener = this.listener;
        if (listener != null) {
            int adapterPosition = getAdapterPosition();
            AchievementAdapter achievementAdapter = (AchievementAdapter) listener.owner;
            if (achievementAdapter.host != null) {
                ((Integer) ((Pair) achievementAdapter.items.get(adapterPosition)).second).intValue();
            }
        }
    }

    public HeaderViewHolder(View view) {
        super(view);
    }
}
