/*
 * Runs on every scroll of the RecyclerView, since switch (1) always takes its default branch; dx
 * and dy are not read. Offsets come from the event's recycler view, while ranges come from
 * scroller.s. From these it sets t and u, computes l and k for the vertical axis and o and n for
 * the horizontal one. It then calls j(0) when neither axis qualifies, or j(1) from states 0 and 1.
 */
package app.diary;

import androidx.recyclerview.widget.A_2;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The other kind of ScrollListener, moved out of it unchanged: the scroll listener of the recycler
 * library's fast scroller (androidx FastScroller internals, A_2). Nothing in the app creates it.
 */
final class ScrollListenerLibraryKinds {

    static void onScrolled(Object target, RecyclerView recyclerView, int dx, int dy) {
        switch (1) {
            default:
                int computeHorizontalScrollOffset = recyclerView.computeHorizontalScrollOffset();
                int computeVerticalScrollOffset = recyclerView.computeVerticalScrollOffset();
                A_2 scroller = (A_2) target;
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
                    // j(0) is called only when v is not already 0, so repeated scrolls with no
                    // bars do not call it again.
                    if (scroller.v != 0) {
                        scroller.j(0);
                    }
                } else {
                    if (verticalVisible) {
                        // Here the range exceeds height and height is at least scroller.a, so the
                        // divisions below have a positive divisor whenever a is not negative.
                        float f = height;
                        // Worked example: height 1000, range 4000 and offset 0 give 500*1000/4000
                        // = 125. At the end, offset 3000 gives 875. The length is min(1000,
                        // 1000000/4000) = 250.
                        scroller.l = (int) (((f / 2.0f) + computeVerticalScrollOffset) * f / computeVerticalScrollRange);
                        // This is integer arithmetic and truncates: height 1000 with range 3000
                        // gives 1000000/3000 = 333.
                        scroller.k = Math.min(height, (height * height) / computeVerticalScrollRange);
                    }
                    if (scroller.u) {
                        float f2 = width;
                        // Same formulas as the vertical axis, using the width and the horizontal
                        // range and offset.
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
