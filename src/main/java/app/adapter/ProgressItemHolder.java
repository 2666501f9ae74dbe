/*
 * Caches the views of one member progress row: avatar, name, intake text, percent text, progress
 * bar and the bottle hint that onBindViewHolder fills. The constructor wires only the more button,
 * through a DiaryPieClickHandler built around this holder.
 */
package app.adapter;

import app.diary.DiaryPieClickHandler;
import app.diary.ItemActionListener;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrano.hydrocoach.R;

public final class ProgressItemHolder extends RecyclerView.ViewHolder {
    /**
     * The adapter's shared ItemActionListener, kept on the holder rather than set on any view
     * here.
     */
    public final ItemActionListener clickListener;
    public final ImageView avatarImage;
    public final TextView nameText;
    public final TextView intakeText;
    public final TextView percentText;
    public final ProgressBar progressBar;
    public final View hintView;

    public ProgressItemHolder(View view, ItemActionListener clickListener) {
        super(view);
        this.clickListener = clickListener;
        this.avatarImage = (ImageView) view.findViewById(R.id.challenge_image);
        this.nameText = (TextView) view.findViewById(R.id.challenge_name);
        this.intakeText = (TextView) view.findViewById(R.id.challenge_intake);
        this.percentText = (TextView) view.findViewById(R.id.challenge_percent);
        this.progressBar = (ProgressBar) view.findViewById(R.id.challenge_progress);
        this.hintView = view.findViewById(R.id.bottle_hint);
        // The handler receives the holder itself, not just the view, so it can reach the holder's
        // fields when clicked.
        view.findViewById(R.id.action_more).setOnClickListener(new DiaryPieClickHandler(this, 6));
    }
}
