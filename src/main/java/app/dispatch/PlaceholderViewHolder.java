/*
 * Wraps a row view in a holder with no fields or behavior of its own.
 */
package app.dispatch;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PlaceholderViewHolder extends RecyclerView.ViewHolder {
    public PlaceholderViewHolder(View view) {
        super(view);
    }
}
