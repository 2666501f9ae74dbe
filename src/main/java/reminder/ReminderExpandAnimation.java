/*
 * Animates a reminder group in RemindingTimesActivity between its two states. Each frame fades one
 * view in and another out, changes a height by a fraction of heightDelta, and rotates an icon.
 * kind is fixed by which constructor was used: kind 0 runs applyExpand and kind 1 runs
 * applyCollapse. The activity's animating flag is true on every frame before the last. On the
 * final frame the flag is cleared and the activity's silent expand or collapse call sets the end
 * state.
 */
package reminder;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.zalrano.hydrocoach.ui.reminder.RemindingTimesActivity;

public final class ReminderExpandAnimation extends Animation {
    public final RemindingTimesActivity activity;
    public final View chevron;
    public final ViewGroup container;
    public final View contentView;
    public final View extraIcon;
    public final View extraView;
    public final View headerView;
    /**
     * When false, the chevron, extraView and extraIcon fade steps are skipped. The rotation step
     * still runs.
     */
    public final boolean hasExtra;
    /**
     * Total pixel change in height over the whole animation. It is added when expanding and
     * subtracted when collapsing.
     */
    public final int heightDelta;
    public final int startHeight;
    public final int kind;

    /**
     * Creates the expand variant (kind 0). In this variant the seventh argument becomes the
     * chevron and the last one becomes extraIcon; the other constructor orders these differently.
     */
    public ReminderExpandAnimation(RemindingTimesActivity remindingTimesActivity, ViewGroup viewGroup, View view, View view2, int i, int i2, View view3, boolean z, View view4, View view5) {
        this.kind = 0;
        this.activity = remindingTimesActivity;
        this.container = viewGroup;
        this.contentView = view;
        this.headerView = view2;
        this.startHeight = i;
        this.heightDelta = i2;
        this.chevron = view3;
        this.hasExtra = z;
        this.extraView = view4;
        this.extraIcon = view5;
    }

    /**
     * Runs for kind 1. Each frame shrinks the header's height, and the final frame hands the
     * container to collapseGroupSilently.
     */
    private final void applyCollapse(float interpolatedTime, Transformation t) {
        // The exact end value 1.0 triggers the state change instead of one more interpolated
        // frame.
        if (interpolatedTime == 1.0f) {
            this.activity.animating = false;
            this.activity.collapseGroupSilently(this.container, false);
        } else {
            this.activity.animating = true;
            float amount = interpolatedTime;
            this.contentView.setAlpha(amount);
            float f = 1.0f - interpolatedTime;
            this.headerView.setAlpha(f);
            ViewGroup.LayoutParams layoutParams = this.headerView.getLayoutParams();
            // With startHeight 300, heightDelta 200 and interpolatedTime 0.5, the height becomes
            // 300 - 100 = 200.
            layoutParams.height = this.startHeight - ((int) (interpolatedTime * ((float) this.heightDelta)));
            // The rotation goes from -90 at the start to 90 at the end, passing 0 at the midpoint.
            this.extraIcon.setRotation(-90.0f + (interpolatedTime * 180.0f));
            if (this.hasExtra) {
                this.chevron.setAlpha(f);
                this.extraView.setAlpha(amount);
            }
        }
        // Changing LayoutParams.height takes effect only after a new layout pass, so one is
        // requested on every frame.
        this.contentView.requestLayout();
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        switch (this.kind) {
            case 0:
                applyExpand(interpolatedTime, t);
                return;
            default:
                applyCollapse(interpolatedTime, t);
                return;
        }
    }

    /**
     * The height changes on every frame, so the animation reports that it alters bounds.
     */
    @Override
    public final boolean willChangeBounds() {
        return true;
    }

    /**
     * Creates the collapse variant (kind 1). Here the seventh argument, an ImageView, becomes
     * extraIcon, and the ninth and tenth become chevron and extraView.
     */
    public ReminderExpandAnimation(RemindingTimesActivity remindingTimesActivity, ViewGroup viewGroup, View view, View view2, int i, int i2, ImageView imageView, boolean z, View view3, View view4) {
        this.kind = 1;
        this.activity = remindingTimesActivity;
        this.container = viewGroup;
        this.contentView = view;
        this.headerView = view2;
        this.startHeight = i;
        this.heightDelta = i2;
        this.extraIcon = imageView;
        this.hasExtra = z;
        this.chevron = view3;
        this.extraView = view4;
    }

    /**
     * Runs for kind 0. Each frame grows contentView's height, and the final frame hands the
     * container to expandGroupSilently.
     */
    private final void applyExpand(float interpolatedTime, Transformation t) {
        if (interpolatedTime == 1.0f) {
            this.activity.animating = false;
            this.activity.expandGroupSilently(this.container, false);
        } else {
            this.activity.animating = true;
            float amount = interpolatedTime;
            this.contentView.setAlpha(amount);
            float f = 1.0f - interpolatedTime;
            this.headerView.setAlpha(f);
            ViewGroup.LayoutParams layoutParams = this.contentView.getLayoutParams();
            // With startHeight 0, heightDelta 400 and interpolatedTime 0.25, the height becomes 0
            // + 100 = 100.
            layoutParams.height = this.startHeight + ((int) (interpolatedTime * ((float) this.heightDelta)));
            // The chevron turns from 90 down to -90 degrees. At 0.5 it sits at 0.
            this.chevron.setRotation(90.0f - (interpolatedTime * 180.0f));
            if (this.hasExtra) {
                this.extraView.setAlpha(amount);
                this.extraIcon.setAlpha(f);
            }
        }
        this.contentView.requestLayout();
    }
}
