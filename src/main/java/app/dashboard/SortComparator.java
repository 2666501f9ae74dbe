/*
 * Orders dashboard values, drink entries, byte arrays, strings and files, with the sort rule
 * chosen by the integer mode fixed at construction. Each call to compare switches on that mode,
 * casts both arguments to the type that branch expects, and returns a negative, zero or positive
 * result. Ties on the main key are broken in some branches by a second key such as peakIndex or
 * use count. Any mode without its own case, including 7 and 9, reaches the default branch and
 * treats both arguments as strings.
 */
package app.dashboard;

import app.stats.RankedStats;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;

import java.io.File;
import java.util.Comparator;


/**
 * Mode picks both the order and the element type, so elements must match the mode's casts or a
 * ClassCastException follows. (Kinds 7 and 9, file-store comparators of a library merged into this
 * class, stand in SortComparatorLibraryKinds.java.)
 */
public final class SortComparator
implements Comparator {
    /**
     * Fixed at construction, so one instance always applies the same ordering.
     */
    public final int mode;

    public SortComparator(int n3) {
        this.mode = n3;
    }

    @Override
    public final int compare(Object object, Object object2) {
        // Starts as -1 so every branch that leaves it unset reports the first argument as smaller.
        int result = -1;
        switch (this.mode) {
            case 0: {
                RankedStats first = (RankedStats) object;
                RankedStats second = (RankedStats) object2;
                int defaultIndex = DashboardFragment.DEFAULT_INDEX;
                // Ascending by amount; only the sign of the long difference is used, so equal
                // amounts fall back to the smaller peakIndex first.
                long diff = first.amount - second.amount;
                if (diff == 0L) {
                    result = first.peakIndex - second.peakIndex;
                } else if (diff > 0L) {
                    result = 1;
                }
                return result;
            }
            case 1: {
                RankedStats first = (RankedStats) object;
                RankedStats second = (RankedStats) object2;
                int defaultIndex = DashboardFragment.DEFAULT_INDEX;
                // Operands are swapped relative to mode 0, giving descending amount with the same
                // peakIndex tie-break.
                long diff = second.amount - first.amount;
                if (diff == 0L) {
                    result = first.peakIndex - second.peakIndex;
                } else if (diff > 0L) {
                    result = 1;
                }
                return result;
            }
            case 2: {
                RankedStats first = (RankedStats) object;
                RankedStats second = (RankedStats) object2;
                int defaultIndex = DashboardFragment.DEFAULT_INDEX;
                // Ascending by percent; for example percents 40 and 70 give -30, so the 40 sorts
                // first.
                int diff = first.percent - second.percent;
                return diff == 0 ? first.peakIndex - second.peakIndex : diff;
            }
            case 3:
                return ((String) object).compareTo((String) object2);
            case 4: {
                byte[] first = (byte[]) object;
                byte[] second = (byte[]) object2;
                // Equal-length arrays compare byte by byte as signed values, so {1,2} against
                // {1,5} returns -3; otherwise the shorter array sorts first.
                if (first.length == second.length) {
                    for (int index = 0; index < first.length; index++) {
                        byte by3 = first[index];
                        byte by4 = second[index];
                        if (by3 != by4) {
                            return by3 - by4;
                        }
                    }
                    return 0;
                }
                return first.length - second.length;
            }
            case 5: {
                // Favorites first, then by amount, then by use count (highest first).
                DrinkEntry first = (DrinkEntry) object;
                DrinkEntry second = (DrinkEntry) object2;
                // A favorite gets 0 and a non-favorite 1, so favorite against non-favorite gives 0
                // - 1 = -1 and the favorite comes first.
                int order = (!DrinkEntry.getIsFavoriteSafely(first) ? 1 : 0)
                        - (!DrinkEntry.getIsFavoriteSafely(second) ? 1 : 0);
                if (order == 0) {
                    long diff = DrinkEntry.getAmountOrFallback(first, 0)
                            - DrinkEntry.getAmountOrFallback(second, 0);
                    if (diff == 0L) {
                        order = 0;
                    } else if (diff > 0L) {
                        order = 1;
                    } else {
                        order = -1;
                    }
                }
                if (order == 0) {
                    // Equal use counts give 0; a first count not above the second gives 1, so
                    // higher counts sort earlier, e.g. counts 3 and 8 return 1.
                    if (DrinkEntry.getUseCountSafely(first) - DrinkEntry.getUseCountSafely(second) == 0L) {
                        result = 0;
                    } else if (DrinkEntry.getUseCountSafely(first) <= DrinkEntry.getUseCountSafely(second)) {
                        result = 1;
                    }
                } else {
                    result = order;
                }
                return result;
            }
            case 6: {
                File file = (File) object;
                // Arguments are reversed, so the most recently modified file comes first.
                return Long.compare(((File) object2).lastModified(), file.lastModified());
            }
            case 8: {
                File file = (File) object;
                // Reversed name comparison gives descending alphabetical order.
                return ((File) object2).getName().compareTo(file.getName());
            }
            case 10: {
                DrinkEntry first = (DrinkEntry) object;
                // Second minus first, so a larger use count sorts earlier.
                long diff = DrinkEntry.getUseCountSafely((DrinkEntry) object2) - DrinkEntry.getUseCountSafely(first);
                if (diff == 0L) {
                    result = 0;
                } else if (diff > 0L) {
                    result = 1;
                }
                return result;
            }
            case 11: {
                // Compares the characters after the first four, then by length.
                String string = (String) object;
                String string2 = (String) object2;
                int min = Math.min(string.length(), string2.length());
                // Strings of four characters or fewer skip the loop and are ordered only by
                // length.
                int index = 4;
                while (index < min) {
                    char c3 = string.charAt(index);
                    char c4 = string2.charAt(index);
                    if (c3 == c4) {
                        index++;
                        continue;
                    }
                    if (c3 < c4) {
                        // A smaller character at the first difference returns -1, e.g. "abcdX"
                        // before "abcdY".
                        return result;
                    }
                    return 1;
                }
                int length = string.length();
                int length2 = string2.length();
                if (length == length2) {
                    return 0;
                }
                if (length < length2) {
                    return result;
                }
                return 1;
            }
            default: {
                String string = (String) object;
                String string2 = (String) object2;
                // Nulls sort first: two nulls are equal, a non-null against null gives 1, and null
                // against non-null keeps -1.
                if (string == null && string2 == null) {
                    result = 0;
                } else if (string != null && string2 == null) {
                    result = 1;
                } else if (string != null) {
                    result = string.compareToIgnoreCase(string2);
                }
                return result;
            }
        }
    }
}
