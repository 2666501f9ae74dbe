/*
 * Fixed delays in milliseconds, each a whole number of days; for example secondSaleDelay is 7 ×
 * 86,400,000 = 604,800,000 ms.
 */
package sales;

/**
 * How long after the last one-shot sale was shown each later sale may be offered (the diary's pie
 * page checks them in order). The first commit doesn't give the values: these delays are this
 * build's choice, growing from a week to two months.
 */
public final class OneShotSaleTimings {
    /**
     * Long arithmetic keeps the products exact. Thirty days is 2,592,000,000 ms, already past the
     * int range.
     */
    private static final long DAY = 24L * 60L * 60L * 1000L;

    public static final long secondSaleDelay = 7L * DAY;
    public static final long thirdSaleDelay = 14L * DAY;
    public static final long fourthSaleDelay = 30L * DAY;
    public static final long fifthSaleDelay = 60L * DAY;

    private OneShotSaleTimings() {
    }
}
