/*
 * Item predicate used in adapter traversal, with two modes fixed by the constructor. Mode 0 tests
 * items for a match, and mode 1 collects selected items into the given list.
 */
package app.expand;

import app.collection.ItemList;
import app.itemadapters.ItemHolder;
import app.items.ExpandableItem;
import app.predicates.StateListener;

public final class ExpandedItemFilter implements StateListener {
    /**
     * Set to 0 by the no-argument constructor and to 1 when a list is supplied.
     */
    public final int mode;
    public ItemList expandedItems;

    public ExpandedItemFilter() {
        mode = 0;
    }

    public ExpandedItemFilter(ItemList expandedItems) {
        mode = 1;
        this.expandedItems = expandedItems;
    }

    @Override
    public final boolean accept(ItemHolder holder, ExpandableItem expandableItems, int itemViewType) {
        switch (mode) {
            case 0: {
                boolean matched = false;
                // Mode 0 matches only when the view type is not -1, the list is non-empty and the
                // item is an ExpandableItem.
                if (itemViewType != -1) {
                    if (expandedItems.size > 0 && expandableItems instanceof ExpandableItem) {
                        matched = true;
                    }
                }
                return matched;
            }
            default:
                // collects every selected item
                if (expandableItems.selected) {
                    expandedItems.add(expandableItems);
                }
                // Mode 1 always answers false, so it never reports a match.
                return false;
        }
    }
}
