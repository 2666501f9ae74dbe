package app.diary;

import android.view.View;

import androidx.recyclerview.widget.A_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.o0_2;
import androidx.recyclerview.widget.s0_2;

/**
 * Scroll listener with two behaviours chosen by kind: 0 expects a DiaryDayDrinkLogsFragment as
 * target, and any other value expects an A_2.
 */
public final class ScrollListener extends s0_2 {

    public final int kind;

    public final Object target;

    public ScrollListener(Object object, int i) {
        super();
        this.kind = i;
        this.target = object;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        switch (this.kind) {
            case 0:
                super.onScrolled(recyclerView, dx, dy);
                DiaryDayDrinkLogsFragment fragment = (DiaryDayDrinkLogsFragment) this.target;
                DiaryPage page = fragment.host;
                LinearLayoutManager layoutManager = fragment.layoutManager;
                View firstVisible = layoutManager.M0(0, layoutManager.v(), true, false);
                // Loading is set false only when the first view found is at adapter position 0. If
                // no view is found the position is -1, so loading is set true.
                page.setLoading((firstVisible == null ? -1 : o0_2.E(firstVisible)) != 0);
                break;
            default:
                int computeHorizontalScrollOffset = recyclerView.computeHorizontalScrollOffset();
                int computeVerticalScrollOffset = recyclerView.computeVerticalScrollOffset();
                A_2 scroller = (A_2) this.target;
                int computeVerticalScrollRange = scroller.s.computeVerticalScrollRange();
                int height = scroller.r;
                // A bar counts as shown only if the content is longer than the view and the view
                // is at least scroller.a in size. Width below follows the same rule.
                scroller.t = computeVerticalScrollRange - height > 0 && height >= scroller.a;
                int computeHorizontalScrollRange = scroller.s.computeHorizontalScrollRange();
                int width = scroller.q;
                boolean horizontalVisible = computeHorizontalScrollRange - width > 0 && width >= scroller.a;
                scroller.u = horizontalVisible;
                boolean verticalVisible = scroller.t;
                if (!verticalVisible && !horizontalVisible) {
                    if (scroller.v != 0) {
                        scroller.j(0);
                    }
                } else {
                    if (verticalVisible) {
                        float f = height;
                        // Worked example: height 1000, range 4000 and offset 0 give 500*1000/4000
                        // = 125. At the end, offset 3000 gives 875. The length is min(1000,
                        // 1000000/4000) = 250.
                        scroller.l = (int) (((f / 2.0f) + computeVerticalScrollOffset) * f / computeVerticalScrollRange);
                        scroller.k = Math.min(height, (height * height) / computeVerticalScrollRange);
                    }
                    if (scroller.u) {
                        float f2 = width;
                        scroller.o = (int) (((f2 / 2.0f) + computeHorizontalScrollOffset) * f2 / computeHorizontalScrollRange);
                        scroller.n = Math.min(width, (width * width) / computeHorizontalScrollRange);
                    }
                    int state = scroller.v;
                    // While content scrolls, states other than 0 and 1 are left as they are.
                    if (state == 0 || state == 1) {
                        scroller.j(1);
                        break;
                    }
                }
                break;
        }
    }
}
