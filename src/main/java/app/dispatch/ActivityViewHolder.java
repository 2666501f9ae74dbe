/*
 * Holds a level row's title, checkable icon and amount text for reuse on recycled rows.
 */
package app.dispatch;

import android.widget.TextView;

import com.zalrano.hydrocoach.ui.uicomponents.CheckedImageView;

public final class ActivityViewHolder {
    public TextView titleView;
    public CheckedImageView iconView;
    public TextView descriptionView;
}
