/*
 * Keeps expand state for a RecyclerAdapter through the ExpandListener callbacks. attach stores the
 * adapter that every other method reads, so attach must run before any callback. Invalidation and
 * data changes both go through collapseExpandedChildren. Save and restore exchange a list of item
 * identifiers in a Bundle. Collapsing walks the collected positions from last to first, traverses
 * each one with an ExpandedItemFilter, then removes children from the owning holder's list and
 * notifies that holder's adapter.
 */
package app.expand;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import app.analytics.ObjectPair;
import app.collection.ItemList;
import app.itemadapters.ItemHolder;
import app.items.ExpandableItem;
import app.listadapter.ExpandListener;
import app.listadapter.RecyclerAdapter;

public final class ExpandStateHelper implements ExpandListener {
    /**
     * Set by attach. Every other method dereferences it without a null check.
     */
    public RecyclerAdapter adapter;

    @Override
    public final void onInvalidated() {
        // An invalidation is handled the same way as a change.
        collapseExpandedChildren();
    }

    @Override
    public final void onChanged() {
        collapseExpandedChildren();
    }

    @Override
    public final void onSaveInstanceState(Bundle state, String prefix) {
        final ArrayList<String> expandedList = new ArrayList<>();
        for (int i = 0; i < adapter.itemCount; i++) {
            ExpandableItem expandable = adapter.getItem(i);
            if (expandable instanceof ExpandableItem) {
            }
        }
        // The key is "bundle_expanded" plus the prefix, so several adapters can save into one
        // Bundle without clashing.
        state.putStringArrayList("bundle_expanded".concat(prefix), expandedList);
    }

    @Override
    public final void onRestoreInstanceState(Bundle state, String prefix) {
        // A null bundle leaves the state untouched. A missing key yields a null list, which
        // matches no item.
        if (state == null) return;
        final ArrayList<String> expandedIds = state.getStringArrayList("bundle_expanded".concat(prefix));
        for (int i = 0; i < adapter.itemCount; i++) {
            // Identifiers are compared as strings because the saved list holds strings.
            String id = String.valueOf(adapter.getItem(i).identifier);
            if (expandedIds != null && expandedIds.contains(id)) {
                final ExpandableItem expandable = adapter.getItem(i);
                if (expandable != null) {
                    boolean isExpandable = expandable instanceof ExpandableItem;
                }
            }
        }
    }

    @Override
    public final void onChildBound(final View child, final int position, ExpandableItem e) {
        boolean isExpandable = e instanceof ExpandableItem;
    }

    @Override
    public final void onChildUnbound(View child, int position, ExpandableItem e) {

    }

    @Override
    public final void onRangeRemoved(int start, int itemCount) {
        for (int i = start; i < start + itemCount; i++) {
            ExpandableItem item = adapter.getItem(start);
            if (item instanceof ExpandableItem) {
            }
        }
    }

    @Override
    public final ExpandListener attach(RecyclerAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public final void collapseExpandedChildren() {
        final ArrayList<Integer> expandedItems = new ArrayList<>();
        for (int i = 0; i < adapter.itemCount; i++) {
            ExpandableItem item = adapter.getItem(i);
            if (item instanceof ExpandableItem) {
            }
        }
        int[] flatPositionArray = new int[expandedItems.size()];
        for (int j = 0; j < flatPositionArray.length; j++) {
            flatPositionArray[j] = expandedItems.get(j);
        }

        // Positions are handled from last to first. Removing children under a later parent then
        // does not shift the flat positions of earlier parents still to be processed.
        for (int k = flatPositionArray.length - 1; k >= 0; k--) {
            final int flatPosition = flatPositionArray[k];
            // A one-element array, read below as the number of children to remove.
            final int[] outFlatOriginPosition = {0};

            {
                final ExpandedItemFilter freezeFilter = new ExpandedItemFilter();
                freezeFilter.expandedItems = new ItemList(0);
                adapter.traverse(freezeFilter, flatPosition, true);

                {
                    /* Remove the collapsed children */
                    final ItemHolder holder = adapter.getAdapter(flatPosition);
                    if (holder != null && holder instanceof ItemHolder) {
                        int childPosition = flatPosition + 1;
                        int itemRemoved = outFlatOriginPosition[0];
                        // preItemCount converts the flat child position into an index in the
                        // holder's list: index = childPosition - preItemCount.
                        int preItemCount = holder.adapter.getPreItemCount(childPosition);
                        ObjectPair itemList = holder.itemList;
                        // The count is clamped to what remains after that index. For example, list
                        // size 10, childPosition 5 and preItemCount 2 give index 3 and at most 10
                        // - 5 + 2 = 7 removals.
                        int itemsCount = Math.min(itemRemoved,
                                ((ArrayList<?>) itemList.secondary).size() - childPosition + preItemCount);
                        // Removing at the same index each time works because every removal shifts
                        // the next child into that index.
                        for (int i = 0; i < itemsCount; i++) {
                            ((ArrayList<?>) itemList.secondary).remove(childPosition - preItemCount);
                        }
                        RecyclerAdapter adapter = (RecyclerAdapter) itemList.primary;
                        if (adapter != null) {
                            // The notification uses flat positions, not list indexes.
                            adapter.notifyAdapterItemRangeRemoved(childPosition, itemsCount);
                        }
                    }
                }
            }
        }
    }
}
