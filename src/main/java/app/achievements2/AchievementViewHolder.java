/*
 * Holds the views of one achievement row. When the row is tapped, it opens the detail screen for
 * that achievement with a shared-element transition of the row's icon, title and description.
 */
package app.achievements2;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.achievements.AchievementActivity;


public final class AchievementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public View badge;
    public View container;
    public TextView description;
    public View footer;
    public ImageView icon;
    /**
     * Set by the adapter to its shareListener; the listener's owner field is how a tap finds the
     * adapter, its host fragment and its items.
     */
    public RowListener listener;
    public TextView title;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        RowListener listener = this.listener;
        if (listener != null) {
            // The current adapter position picks this row's pair, whose second value is the
            // achievement id passed as the "achievement_id" extra.
            int adapterPosition = getAdapterPosition();
            AchievementAdapter achievementAdapter = (AchievementAdapter) listener.owner;
            Fragment host = achievementAdapter.host;
            if (host != null) {
                int intValue = ((Integer) ((Pair) achievementAdapter.items.get(adapterPosition)).second).intValue();
                // Each view is paired with a transition name, and the scene transition matches
                // shared views by those names. The views are searched under the tapped view, so
                // the tapped container must hold all three.
                Pair imagePair = Pair.create(view.findViewById(R.id.activity_achievement_icon), "achievement_image");
                Pair titlePair = Pair.create(view.findViewById(R.id.activity_achievement_group_title), "achievement_title");
                Pair descriptionPair = Pair.create(view.findViewById(R.id.achievement_description), "achievement_desc");
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(host.getActivity(), imagePair, titlePair, descriptionPair);
                Context context = host.getContext();
                int activityKey = AchievementActivity.DEFAULT_FLAG;
                Intent intent = new Intent(context, (Class<?>) AchievementActivity.class);
                intent.putExtra("achievement_id", intValue);
                host.startActivity(intent, options.toBundle());
            }
        }
    }

    public AchievementViewHolder(View view) {
        super(view);
    }
}
