/*
 * Orders intake entries by intake time for an androidx SortedList and passes its change events on.
 * SortedList calls compare to place entries, areItemsTheSame to recognise the same entry by id,
 * and areContentsTheSame to decide whether a matched entry needs a change event. sortOrder picks
 * the branch for each of these. The insert, remove, move and change events all go to listUpdates.
 */
package app.dispatch;

import androidx.recyclerview.widget.SortedList;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;

import util.ValueUtils;
import app.list.ListChangeCallback;
import hydrationview.BaseHydrationView;

/**
 * Sorting and diff callback for intake entries. When sortOrder is 0, ascendingCallback must be an
 * EntryListAdapter; for any other value it must be the day's pie (BaseHydrationView). The casts below throw
 * otherwise.
 */
public final class IntakeSortCallback extends SortedList.Callback {
    /**
     * 0 selects the adapter branches and any other value the pie branches; it never changes after
     * construction.
     */
    public final int sortOrder;
    public final ListChangeCallback ascendingCallback;
    public final ListChangeCallback listUpdates;

    public IntakeSortCallback(ListChangeCallback ascendingCallback, ListChangeCallback listUpdates, int sortOrder) {
        super();
        this.sortOrder = sortOrder;
        this.ascendingCallback = ascendingCallback;
        this.listUpdates = listUpdates;
    }

    /**
     * Change notifications go straight to listUpdates. Only a move passes both arguments; the
     * others pass the position alone.
     */
    @Override
    public void onMoved(int i, int i2) {
        listUpdates.onMoved(i, i2);
    }

    @Override
    public void onRemoved(int i, int i2) {
        listUpdates.onRemoved(i);
    }

    @Override
    public void onInserted(int i, int i2) {
        listUpdates.onInserted(i);
    }
    @Override
    public int compare(Object obj, Object obj2) {
        // For sortOrder 0, direction follows the adapter's enabled flag: set means earlier intake
        // time first. Other orders always put earlier times first. An entry without a time sorts
        // before one that has a time.
        switch (sortOrder) {
            case 0:
                IntakeEntry intakeEntry = (IntakeEntry) obj;
                IntakeEntry intakeEntry2 = (IntakeEntry) obj2;
                // A null entry is treated like one with a missing time, so two such entries
                // compare as 0.
                if (intakeEntry == null || intakeEntry2 == null || intakeEntry.getIntakeDateTime() == null || intakeEntry2.getIntakeDateTime() == null) {
                    return (intakeEntry == null || intakeEntry.getIntakeDateTime() == null) ? ((intakeEntry2 == null || intakeEntry2.getIntakeDateTime() == null) ? 0 : -1) : 1;
                }
                // The flag is read on each comparison, and this class does not re-sort when it
                // changes. For example, times 1000 and 4000 give -3000 (first entry placed
                // earlier) when the flag is set, and 3000 when it is clear.
                if (((EntryListAdapter) ascendingCallback).enabled) {
                    return (int) (intakeEntry.getIntakeDateTime() - intakeEntry2.getIntakeDateTime());
                }
                return (int) (intakeEntry2.getIntakeDateTime() - intakeEntry.getIntakeDateTime());
            default:
                IntakeEntry entry = (IntakeEntry)obj;
                IntakeEntry entry2 = (IntakeEntry)obj2;
                // Unlike case 0, this branch calls methods on both entries, so neither may be
                // null.
                if ((entry.getIntakeDateTime() != null) && (entry2.getIntakeDateTime() != null))
                {
                    return (int)(entry.getIntakeDateTime().longValue() - entry2.getIntakeDateTime().longValue());
                }
                else
                {
                    return (entry.getIntakeDateTime() == null) ? ((entry2.getIntakeDateTime() == null) ? 0 : -1) : 1;
                }
        }
    }
    @Override
    public boolean areContentsTheSame(Object obj, Object obj2) {
        switch (sortOrder) {
            case 0:
                IntakeEntry intakeEntry = (IntakeEntry) obj;
                IntakeEntry intakeEntry2 = (IntakeEntry) obj2;
                EntryListAdapter adapter = (EntryListAdapter) ascendingCallback;
                // Amount and cup type are compared after the same fallbacks using the adapter's
                // settings, so two entries that both lack an amount count as equal. A difference
                // in any listed field makes SortedList report a change for that row.
                return ValueUtils.areEqual(IntakeEntry.getAmountOrFallback(intakeEntry, adapter.settings, 0), IntakeEntry.getAmountOrFallback(intakeEntry2, adapter.settings, 0)) && ValueUtils.areEqual(IntakeEntry.getColorSafely(intakeEntry), IntakeEntry.getColorSafely(intakeEntry2)) && ValueUtils.areEqual(intakeEntry.getHydrationFactor(), intakeEntry2.getHydrationFactor()) && ValueUtils.areEqual(intakeEntry.getTitle(), intakeEntry2.getTitle()) && ValueUtils.areEqual(intakeEntry.getIntakeDateTime(), intakeEntry2.getIntakeDateTime()) && ValueUtils.areEqual(intakeEntry.getCupThemeId(), intakeEntry2.getCupThemeId()) && ValueUtils.areEqual(IntakeEntry.getCupTypeIdSafely(intakeEntry, adapter.settings), IntakeEntry.getCupTypeIdSafely(intakeEntry2, adapter.settings)) && ValueUtils.areEqual(intakeEntry.getMaxAmountUs(), intakeEntry2.getMaxAmountUs()) && ValueUtils.areEqual(intakeEntry.getMaxAmountMetro(), intakeEntry2.getMaxAmountMetro());
            default:
                IntakeEntry entry = (IntakeEntry) obj;
                IntakeEntry entry2 = (IntakeEntry) obj2;
                // A null second entry counts as changed. Otherwise the comparison is handed to
                // that entry, along with the pie's unit type.
                return entry2 != null && entry2.isSameExceptPartnerConnection(entry, ((BaseHydrationView) ascendingCallback).unitType);
        }
    }

    @Override
    public boolean areItemsTheSame(Object obj, Object obj2) {
        // Both orders match entries by id alone. An entry whose time or amount changed is still
        // the same item, so it is updated in place rather than added twice.
        switch (sortOrder) {
            case 0:
                return ValueUtils.areEqual(((IntakeEntry) obj).getId(), ((IntakeEntry) obj2).getId());
            default:
                return ValueUtils.areEqual(((IntakeEntry) obj).getId(), ((IntakeEntry) obj2).getId());
        }
    }

    @Override
    public void onChanged(int i, int i2) {
        this.listUpdates.onChanged(i);
    }
}
