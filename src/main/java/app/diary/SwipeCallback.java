package app.diary;

import app.views.ViewCompatCache;
import app.views.ViewCompatScale;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.F0_2;
import androidx.recyclerview.widget.H_2;
import androidx.recyclerview.widget.RecyclerView;

import java.util.WeakHashMap;

public final class SwipeCallback extends H_2 {

    public final DiaryDayDrinkLogsFragment fragment;

    public SwipeCallback(DiaryDayDrinkLogsFragment diaryDayDrinkLogsFragment) {
        this.fragment = diaryDayDrinkLogsFragment;
        this.a = -1;
    }

    @Override
    public final int e(F0_2 viewHolder) {
        // The same value fills both the low byte and the next byte: 12 gives (12 << 8) | 12 =
        // 3084. Rows that are not editable get 0.
        int i = this.fragment.adapter.isEditable(viewHolder.getAdapterPosition()) ? 12 : 0;
        return (i << 8) | i;
    }

    @Override
    public final void f(Canvas canvas, RecyclerView recyclerView, F0_2 viewHolder, float dX, float dY, boolean isCurrentlyActive) {
        int adapterPosition = viewHolder.getAdapterPosition();
        // -1 is RecyclerView.NO_POSITION, seen while a row is removed or rebound. Nothing is drawn
        // then.
        if (adapterPosition == -1 || !this.fragment.adapter.isEditable(adapterPosition)) {
            return;
        }
        View view = viewHolder.itemView;
        if (dX < 0.0f) {
            // The background covers only the uncovered strip: right edge 1080 and dX -200 give 880
            // to 1080.
            this.fragment.backgroundDrawable.setBounds(view.getRight() + ((int) dX), view.getTop(), view.getRight(), view.getBottom());
        } else if (dX > 0.0f) {
            this.fragment.backgroundDrawable.setBounds(view.getLeft(), view.getTop(), view.getLeft() + ((int) dX), view.getBottom());
        }
        if (dX != 0.0f) {
            this.fragment.backgroundDrawable.draw(canvas);
        }
        int bottom = view.getBottom() - view.getTop();
        // Centres the icon vertically: a 120 px row and a 48 px icon put it 36 px below the row
        // top.
        int top = view.getTop() + ((bottom - this.fragment.iconSize) / 2);
        if (dX < 0.0f) {
            int right = view.getRight() - this.fragment.iconMargin;
            this.fragment.deleteIcon.setBounds(right - this.fragment.iconSize, top, right, this.fragment.iconSize + top);
        } else if (dX > 0.0f) {
            int left = view.getLeft() + this.fragment.iconMargin;
            this.fragment.deleteIcon.setBounds(left, top, left + this.fragment.iconSize, this.fragment.iconSize + top);
        }
        if (dX != 0.0f) {
            this.fragment.deleteIcon.draw(canvas);
        }
        // Lift the dragged item above its siblings and remember its original value in a tag.
        if (isCurrentlyActive && view.getTag(2131427870) == null) {
            WeakHashMap weakHashMap = ViewCompatCache.map;
            float e = ViewCompatScale.getElevation(view);
            int childCount = recyclerView.getChildCount();
            float f = 0.0f;
            // The new elevation is one above the highest sibling, e.g. siblings at 0 and 4 give 5.
            // The dragged view itself is left out of the search.
            for (int i = 0; i < childCount; i++) {
                View childAt = recyclerView.getChildAt(i);
                if (childAt != view) {
                    WeakHashMap weakHashMap2 = ViewCompatCache.map;
                    float e2 = ViewCompatScale.getElevation(childAt);
                    if (e2 > f) {
                        f = e2;
                    }
                }
            }
            ViewCompatScale.setElevation(view, 1.0f + f);
            view.setTag(2131427870, Float.valueOf(e));
        }
        // Translation is set after drawing, because the strip and icon bounds above use the
        // untranslated edges plus dX.
        view.setTranslationX(dX);
        view.setTranslationY(dY);
    }
}
