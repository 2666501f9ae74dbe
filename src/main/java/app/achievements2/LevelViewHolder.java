/*
 * Holds the icon, title, subtitle and description views of a level row, which the adapter fills
 * with the level, the running total and the gap to the next threshold.
 */
package app.achievements2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import android.util.Pair;

public final class LevelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public View container;
    public TextView description;
    public ImageView icon;
    public RowListener listener;
    public TextView subtitle;
    public TextView title;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // A tap resolves the adapter through the listener's owner and reads the row's Integer
        // value only when the listener and host fragment are both present.
        RowListener listener = this.listener;
        if (listener != null) {
            int adapterPosition = getAdapterPosition();
            AchievementAdapter achievementAdapter = (AchievementAdapter) listener.owner;
            if (achievementAdapter.host != null) {
                ((Integer) ((Pair) achievementAdapter.items.get(adapterPosition)).second).intValue();
            }
        }
    }

    public LevelViewHolder(View view) {
        super(view);
    }
}
