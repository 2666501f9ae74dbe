/*
 * Orders statistics rows and cups for sorted lists; one instance serves one ordering, chosen by
 * the kind given at construction and read on every compare. The comparator is raw, so elements
 * must match the kind or the casts throw ClassCastException.
 */
package app.drink;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;

import java.util.Comparator;

import app.stats.RankedStats;

/**
 * The statistics' sort orders, by kind. 3, 4 and 16: weekday buckets (RankedStats) in weekday
 * order (peakIndex, 1 = Monday). 5: weekday buckets by percent, best first, ties in weekday order.
 * 6: cups (DrinkEntry) by use count, most used first. 17: buckets without a key keep their order.
 */
public final class ComparatorByKey implements Comparator {
    public final int kind;

    public ComparatorByKey(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (kind) {
            case 3:
            case 4:
            case 16:
                return ((RankedStats) first).peakIndex - ((RankedStats) second).peakIndex;
            case 5: {
                // Second minus first puts the higher percent first: 80 against 60 gives -20, so
                // the 80 bucket sorts ahead.
                int diff = ((RankedStats) second).percent - ((RankedStats) first).percent;
                return diff != 0 ? diff : ((RankedStats) first).peakIndex - ((RankedStats) second).peakIndex;
            }
            case 6:
                return Long.compare(DrinkEntry.getUseCountSafely((DrinkEntry) second), DrinkEntry.getUseCountSafely((DrinkEntry) first));
            default:
                return 0;
        }
    }
}
