// Stand-in for android.support.wearable.view.DotsPageIndicator (Wearable UI library, not served): one dot per column
// of the pager's current row, the current column filled.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

public class DotsPageIndicator extends View {

    private GridViewPager pager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotsPageIndicator(Context context) {
        this(context, null);
    }

    /**
     * Attributes go only to View: the dot colour, radius and spacing attributes the library's
     * indicator reads are ignored, and onDraw uses fixed values.
     */
    public DotsPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPager(GridViewPager pager) {
        this.pager = pager;
        pager.indicator = this;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pager == null || pager.getAdapter() == null)
            return;
        Point current = pager.getCurrentItem();
        int count = pager.getAdapter().getColumnCount(current.y);
        float radius = getHeight() / 4f;
        float spacing = radius * 4;
        float start = (getWidth() - spacing * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current.x ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(start + i * spacing, getHeight() / 2f, radius, paint);
        }
    }
}
