/*
 * While the list's item animator runs, fills the band between rows that are sliding with the
 * fragment's backgroundDrawable. Drawing in onDraw puts it beneath the rows.
 */
package app.diary;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class GapDecoration extends RecyclerView.ItemDecoration {

    public final DiaryDayDrinkLogsFragment fragment;

    public GapDecoration(DiaryDayDrinkLogsFragment diaryDayDrinkLogsFragment) {
        this.fragment = diaryDayDrinkLogsFragment;
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int i;
        int top;
        if (parent.getItemAnimator().isRunning()) {
            int width = parent.getWidth();
            int childCount = parent.getLayoutManager().getChildCount();
            View view = null;
            View view2 = null;
            // view2 ends as the last child shifted up (negative translation), and view as the
            // first child shifted down.
            for (int i2 = 0; i2 < childCount; i2++) {
                View child = parent.getLayoutManager().getChildAt(i2);
                if (child.getTranslationY() < 0.0f) {
                    view2 = child;
                } else if (child.getTranslationY() > 0.0f && view == null) {
                    view = child;
                }
            }
            // Example: view2 with bottom 300 and translation -40, and view with top 320 and
            // translation 60, fill from 260 to 380 across the full width. With only view2 the band
            // runs from its shifted bottom down to its resting bottom; with only view it runs from
            // view's resting top to its shifted top; with neither the bounds are empty.
            if (view2 != null && view != null) {
                i = view2.getBottom() + ((int) view2.getTranslationY());
                top = view.getTop() + ((int) view.getTranslationY());
            } else if (view2 != null) {
                i = view2.getBottom() + ((int) view2.getTranslationY());
                top = view2.getBottom();
            } else if (view == null) {
                i = 0;
                top = 0;
            } else {
                i = view.getTop();
                top = view.getTop() + ((int) view.getTranslationY());
            }
            this.fragment.backgroundDrawable.setBounds(0, i, width, top);
            this.fragment.backgroundDrawable.draw(c);
        }
    }
}
