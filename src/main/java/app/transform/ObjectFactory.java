/*
 * A ViewPager.PageTransformer that sets each page's alpha from its offset alone.
 */
package app.transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The page transformer the goal calculator's pager is given (kind 4), written from its one caller
 * (ElteRenActivity): the page being left fades out as the next one fades in; pages further away are
 * hidden.
 */
public final class ObjectFactory implements ViewPager.PageTransformer {
    public final int kind;

    public ObjectFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1.0f || position >= 1.0f) {
            page.setAlpha(0.0f);
        } else {
            // Alpha is 1 minus the distance from centre: position -0.25 gives 0.75, and position
            // 0.5 gives 0.5. The bound check above keeps alpha from going negative.
            page.setAlpha(1.0f - Math.abs(position));
        }
    }
}
