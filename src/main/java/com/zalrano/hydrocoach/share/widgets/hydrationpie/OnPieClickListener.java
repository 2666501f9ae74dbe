/*
 * Callback for taps on a HydrationPie; it passes the pie, so one listener can serve several pies.
 */
package com.zalrano.hydrocoach.share.widgets.hydrationpie;

/**
 * Listener a HydrationPie holds for taps on it.
 */
public interface OnPieClickListener {
    void onPieClicked(HydrationPie pie);
}
