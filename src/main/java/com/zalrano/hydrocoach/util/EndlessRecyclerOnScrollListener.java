/*
 * Watches a list laid out by a LinearLayoutManager, asks the subclass for the next page when the
 * user scrolls near its end, and reports the running vertical scroll offset on every scroll. After
 * each onLoadMore call it waits until the item count grows before it can ask again.
 */
package com.zalrano.hydrocoach.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * The counter is incremented before the call, so the first onLoadMore receives 2.
     */
    private int current_page = 1;

    private LinearLayoutManager mLinearLayoutManager;

    private int previousTotal = 0;

    /**
     * The flag starts as true with previousTotal at 0, so the first scroll that sees any items
     * only records the count and clears the flag.
     */
    private boolean loading = true;

    private int visibleThreshold = 1;

    int firstVisibleItem, visibleItemCount, totalItemCount;

    int verticalScrollDistance = 0;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager, int visibleThreshold) {
        this.mLinearLayoutManager = linearLayoutManager;
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // Report the accumulated vertical scroll distance
        verticalScrollDistance += dy;
        onVerticalScrolled(verticalScrollDistance);

        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example: 20 items in total, 5 visible, first visible at 14 and a threshold of 1 give 15
        // <= 15, so page 2 is requested, and loading blocks further requests until the total
        // exceeds 20.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            // End has been reached

            current_page++;

            onLoadMore(current_page);

            loading = true;
        }
    }

    /**
     * Only the scroll offset is cleared; the page counter, previousTotal and the loading flag keep
     * their values.
     */
    public void reset() {
        verticalScrollDistance = 0;
    }

    public abstract void onLoadMore(int current_page);

    public abstract void onVerticalScrolled(int verticalScrollDistance);

}
