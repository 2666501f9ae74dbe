/*
 * Positions are list indices; a move reports the old index first and the new one second, and each
 * call covers exactly one item.
 */
package app.list;

/**
 * Item changes of a sorted list, one position at a time (IntakeSortCallback passes on the
 * SortedList's reports). Implemented by the diary's drink list adapter (EntryListAdapter) and the
 * day's pie (BaseHydrationView).
 */
public interface ListChangeCallback {
    void onInserted(int position);

    void onRemoved(int position);

    void onMoved(int fromPosition, int toPosition);

    void onChanged(int position);
}
