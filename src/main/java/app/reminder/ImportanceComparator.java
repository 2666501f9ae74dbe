/*
 * Comparator for DrinkEntry lists that ranks entries by the value DrinkEntry.getImportanceSort
 * computes for the given unit type and cup size id, in that value's natural ascending order.
 */
package app.reminder;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import units.UnitType;

import java.util.Comparator;

/** Orders drink entries by their importance sort value. */
public final class ImportanceComparator implements Comparator
{
    public final UnitType unitType;
    public final String cupSizeId;

    public ImportanceComparator(UnitType unitType, String cupSizeId)
    {
        this.unitType = unitType;
        this.cupSizeId = cupSizeId;
    }

    @Override
    public final int compare(Object obj1, Object obj2)
    {
        DrinkEntry entry1 = (DrinkEntry)obj1;
        DrinkEntry entry2 = (DrinkEntry)obj2;
        // A null on either side compares as equal instead of throwing.
        if (entry1 == null || entry2 == null) return 0;
        return DrinkEntry.getImportanceSort(entry1, unitType, cupSizeId)
                .compareTo(DrinkEntry.getImportanceSort(entry2, unitType, cupSizeId));
    }
}
