/*
 * Describes one cup type as immutable values and offers static helpers that map ids between themes
 * through the shared WeightSyncHub catalogue. idInTheme builds ids by the theme × 10000 rule, and
 * resolveCupTypeId checks the result against the catalogue's cupTypes. findCupTypeIdByAmount scans
 * the catalogue's default-theme types by their largest amount and then resolves the winner into
 * the wanted theme. The unit type only selects between the metric and the US pair of amounts.
 */
package app.sync;

import android.util.SparseArray;

import units.UnitType;

/**
 * One cup type of the cup catalogue (see {@link WeightSyncHub}): its id (for the themes other than
 * the default theme 10 the id carries the theme as prefix, theme × 10000 + type, e.g. 202010), its
 * theme, the default and the largest amount for metric and for US units (micro-millilitres, see
 * units.UnitConverter), and the image levels of the
 * empty and of the full cup (the fill layer of the cup icon is clipped by level, 0 to 10000).
 * The static helpers resolve a stored cup type against a theme and guess a type from an amount.
 */
public final class AmountCalculator {
    public final int id;
    public final int cupThemeId;
    public final long defaultAmountMetric;
    public final long defaultAmountUs;
    public final long maxAmountMetric;
    public final long maxAmountUs;
    public final int minLevel;
    public final int maxLevel;

    public AmountCalculator(int id, int cupThemeId, long defaultAmountMetric, long maxAmountMetric,
            long defaultAmountUs, long maxAmountUs, int minLevel, int maxLevel) {
        this.id = id;
        this.cupThemeId = cupThemeId;
        this.defaultAmountMetric = defaultAmountMetric;
        this.maxAmountMetric = maxAmountMetric;
        this.defaultAmountUs = defaultAmountUs;
        this.maxAmountUs = maxAmountUs;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
    }

    /** The type id without its theme prefix, e.g. 2010 for 202010. */
    public static int baseTypeId(int cupTypeId) {
        // Works because base ids stay below 10000: 302010 % 10000 = 2010, and a base id such as
        // 8020 is returned unchanged.
        return cupTypeId % 10000;
    }

    /** The id of the base type within the theme: the base id for theme 10, else theme × 10000 + base id. */
    public static int idInTheme(int cupTypeId, int cupThemeId) {
        int base = baseTypeId(cupTypeId);
        // E.g. idInTheme(202010, 30) strips the prefix to 2010 and gives 302010, while
        // idInTheme(302010, 10) gives 2010.
        return cupThemeId == 10 ? base : cupThemeId * 10000 + base;
    }

    /**
     * The cup type with the same shape in the given theme, or the fallback when the catalogue has
     * no such type (an unknown type or theme).
     */
    public static int resolveCupTypeId(int cupTypeId, int cupThemeId, int fallback) {
        int id = idInTheme(cupTypeId, cupThemeId);
        // An id the WeightSyncHub constructor never registered has no entry, so an unknown theme
        // such as 50 always yields the fallback.
        return ((SparseArray) WeightSyncHub.getSharedInstance().cupTypes).get(id) != null ? id : fallback;
    }

    /**
     * The probable cup type of an amount in the theme: the type whose largest amount is the
     * smallest one that still holds the amount; the fallback when no type of the theme holds it.
     */
    public static int findCupTypeIdByAmount(long amount, UnitType unitType, int cupThemeId, int fallback) {
        AmountCalculator best = null;
        for (AmountCalculator type : WeightSyncHub.getSharedInstance().baseTypes) {
            long max = type.getMaxAmount(unitType);
            // Keeps the first type with the smallest largest amount that still fits, and an amount
            // equal to the largest amount fits. The strict < lets earlier types win ties: 280 ml
            // metric matches 2030, 3010 and 3050 (all 300 ml), and 2030 is kept because it comes
            // first.
            if (max >= amount && (best == null || max < best.getMaxAmount(unitType))) {
                best = type;
            }
        }
        // best.id is a default-theme id, so it is mapped into the requested theme and checked
        // again there.
        return best == null ? fallback : resolveCupTypeId(best.id, cupThemeId, fallback);
    }

    /** The analytics name of a cup type: its base id. */
    public static String cupTypeName(int cupTypeId) {
        return Integer.toString(baseTypeId(cupTypeId));
    }

    public long getDefaultAmount(UnitType unitType) {
        // Any unit type other than US, including null, reads the metric value; getMaxAmount below
        // does the same.
        return unitType == UnitType.US ? defaultAmountUs : defaultAmountMetric;
    }

    public long getMaxAmount(UnitType unitType) {
        return unitType == UnitType.US ? maxAmountUs : maxAmountMetric;
    }
}
