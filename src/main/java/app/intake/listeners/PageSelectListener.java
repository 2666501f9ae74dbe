/*
 * Reacts to ViewPager page changes for one of two owners, chosen by eventCode. Code 0 keeps
 * CupsActivity's selected cup and its lock panel in step with the page. Any other code restyles a
 * NumericCircleCheckIndicator's numbered circles. Only onPageSelected does anything; the scroll
 * callbacks are empty for every code. target must be the class its code expects, or the cast in
 * onPageSelected fails.
 */
package app.intake.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import app.pager.EventListener2;
import app.reminder.AnalyticsLogger;
import app.sync.WeightSyncHub;
import app.sync.CupThemes;
import com.bumptech.glide.UserAndUiHelpers;
import com.zalrano.hydrocoach.ui.intake.CupsActivity;
import com.zalrano.hydrocoach.ui.components.pageindicator.NumericCircleCheckIndicator;

import java.util.Iterator;

public final class PageSelectListener implements EventListener2 {

    public final KeyEvent.Callback target;
    public final int eventCode;

    public PageSelectListener(KeyEvent.Callback context, int type) {
        this.eventCode = type;
        this.target = context;
    }

    @Override
    public final void onPageScrolled(final int i, final float offsetPixels) {
        switch (eventCode) {
            case 0:
                break;
            case 1:
                break;
        }

    }

    @Override
    public final void onPageSelected(final int n) {

        switch (eventCode) {

            case 0:
                final CupsActivity cupsActivity = (CupsActivity) target;
                // Page n indexes the same shared theme list that CupsPagerAdapter pages over, so
                // positions match only while both read the same list.
                cupsActivity.selectedCup = (CupThemes) WeightSyncHub.getSharedInstance().getThemes().get(n);
                // The panel is shown only when hidden and the UserAndUiHelpers.isCupThemeUnlocked check fails, and hidden only
                // when visible and the check passes. Any other combination leaves it as it is.
                if (!cupsActivity.panelVisible && !UserAndUiHelpers.isCupThemeUnlocked(AnalyticsLogger.getState().data, ((CupsActivity) target).selectedCup)) {
                    ((CupsActivity) target).showPanel();
                } else if (((CupsActivity) target).panelVisible && UserAndUiHelpers.isCupThemeUnlocked(AnalyticsLogger.getState().data, ((CupsActivity) target).selectedCup)) {
                    ((CupsActivity) target).hidePanel();
                }
                break;

            default:

                final NumericCircleCheckIndicator numericCircleCheckIndicator = (NumericCircleCheckIndicator) target;
                // With no adapter or no pages, nothing is restyled and selectedPosition is left
                // unchanged.
                if (numericCircleCheckIndicator.viewPager.getAdapter() != null && numericCircleCheckIndicator.viewPager.getAdapter().getCount() > 0) {

                    final int previousPage = numericCircleCheckIndicator.selectedPosition;
                    // The labeled block lets the not-checked branch skip the checked styling
                    // below.
                    previous:
                    {
                        // A negative selectedPosition, such as before the first selection, skips
                        // restyling the previous circle.
                        if (previousPage >= 0) {
                            // Page circles sit at even child indices, so page 3 reads child 6; a
                            // missing child is skipped.
                            final TextView textView = (TextView) numericCircleCheckIndicator.getChildAt(previousPage * 2);
                            if (textView != null) {
                                final Integer value = numericCircleCheckIndicator.selectedPosition;
                                final Iterator iterator2 = numericCircleCheckIndicator.checkedItems.iterator();

                                // the previous page gets the checked look only if it is among the checked items
                                do {
                                    if (!iterator2.hasNext()) {
                                        textView.setBackgroundResource(2131232053);
                                        textView.setTextColor(numericCircleCheckIndicator.getResources().getColor(2131101315));
                                        break previous;
                                    }
                                } while (!((Integer) iterator2.next()).equals(value));
                                // Reached only when the loop found selectedPosition among
                                // checkedItems by Integer equality.
                                textView.setBackgroundResource(2131231950);
                                textView.setTextColor(numericCircleCheckIndicator.getResources().getColor(2131101314));
                            }
                        }
                    }
                    // The new page is styled last, so when n equals the previous page its selected
                    // style replaces the style just set.
                    final TextView currentView = (TextView) numericCircleCheckIndicator.getChildAt(n * 2);

                    if (currentView != null) {
                        currentView.setBackgroundResource(2131232052);
                        // Labels are one-based: page 0 shows "1".
                        currentView.setText(String.valueOf(n + 1));
                        currentView.setTextColor(numericCircleCheckIndicator.getResources().getColor(2131100446));
                    }
                    // Stored so the next selection can restyle this circle as the previous one.
                    numericCircleCheckIndicator.selectedPosition = n;
                }
                return;
        }
    }

    @Override
    public final void onPageScrollStateChanged(final int n) {

        switch (eventCode) {
            case 0:
                break;
            case 1:
                break;
        }

    }

    private void onPageStart(final int n) {
    }

    private void onPageEnd(final int n) {
    }

    private void onScrolled(final int n, final float n2) {
    }

    private void onScrollEnded(final int n, final float n2) {
    }
}
