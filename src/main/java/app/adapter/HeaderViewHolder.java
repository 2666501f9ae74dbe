/*
 * Caches the single title TextView of the team header row so binding does not need to look it up
 * again.
 */
package app.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrano.hydrocoach.R;

public final class HeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView headerText;

    public HeaderViewHolder(View view) {
        super(view);
        this.headerText = (TextView) view.findViewById(R.id.header_text);
    }
}
