/*
 * Holds the action row that offers the team link, with copy and share buttons and the link text
 * itself. The holder is the click listener for all three views and tells them apart by view id.
 * Each click goes from listener.delegate, cast to IntakeAdapter, through that adapter's callbacks
 * to a TeamFragment target.
 */
package app.adapter;

import app.bridge.TaggedDelegate;

import app.dispatch2.Dispatcher2;

import app.team.TeamFragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrano.hydrocoach.R;

public final class ActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final TaggedDelegate listener;
    public final TextView linkText;

    public ActionViewHolder(View view, TaggedDelegate weakReference) {
        super(view);
        this.listener = weakReference;
        // All three views share this one listener, so onClick must switch on the clicked view's
        // id.
        view.findViewById(R.id.action_copy).setOnClickListener(this);
        view.findViewById(R.id.action_share).setOnClickListener(this);
        TextView textView = (TextView) view.findViewById(R.id.team_link);
        this.linkText = textView;
        textView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        TaggedDelegate listener = this.listener;
        if (id == R.id.action_copy) {
            Dispatcher2 callbacks = ((IntakeAdapter) listener.delegate).callbacks;
            // If the adapter was built with null callbacks, the click is silently dropped.
            if (callbacks != null) {
                ((TeamFragment) callbacks.target).copyTeamLink();
                return;
            }
            return;
        }
        if (id == R.id.action_share) {
            Dispatcher2 callbacks = ((IntakeAdapter) listener.delegate).callbacks;
            if (callbacks != null) {
                ((TeamFragment) callbacks.target).shareTeamLink();
                return;
            }
            return;
        }
        // Ids other than the three registered views are ignored; tapping the link text itself
        // shares, the same as the share button.
        if (id != R.id.team_link) {
            return;
        }
        Dispatcher2 callbacks = ((IntakeAdapter) listener.delegate).callbacks;
        if (callbacks != null) {
            ((TeamFragment) callbacks.target).shareTeamLink();
        }
    }
}
