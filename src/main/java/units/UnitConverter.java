/*
 * Static conversions between the stored micro-millilitre longs and the units shown to the user,
 * plus the locale-based unit choice and temperature text. Conversions divide by the double
 * constants and use Math.round wherever a whole result is needed. AmountFormatter builds its text
 * on these methods.
 */
package units;

import java.util.Locale;

/**
 * Amount conversions. Every amount is kept as a long of micro-millilitres (1 ml = 1,000,000), so
 * 500 ml is 500000000 and one US fluid ounce is 29573529.
 */
public final class UnitConverter {
    /** Micro-millilitres in one millilitre. */
    public static final double MICRO_PER_ML = 1.0E6;
    /** Micro-millilitres in one US fluid ounce (29.573529 ml). */
    public static final double MICRO_PER_US_FL_OZ = 2.9573529E7;

    /** Unit labels by UnitType.value; index 0 is the litre label for large metric amounts. */
    public static final String[] unitLabels = {"l", "ml", "oz"};

    private UnitConverter() {
    }

    /** The amount as the unit shows it: rounded to whole millilitres or whole US fluid ounces. */
    public static long convert(UnitType unitType, long amount) {
        if (unitType == UnitType.US) {
            // US amounts are rounded to whole ounces and converted back. For example, 250000000 is
            // 8.45 oz, which rounds to 8 and returns 236588232.
            return fromUsValue(Math.round(amount / MICRO_PER_US_FL_OZ));
        }
        // Metric amounts are rounded to whole millilitres and scaled back. For example, 250400000
        // gives 250000000.
        return Math.round(amount / MICRO_PER_ML) * (long) MICRO_PER_ML;
    }

    /** US fluid ounces as an amount. */
    public static long fromUsValue(double fluidOunces) {
        // Rounds to the nearest micro-millilitre, so 1.0 gives 29573529.
        return Math.round(fluidOunces * MICRO_PER_US_FL_OZ);
    }

    /** An amount in millilitres. */
    public static double toMetric(long amount) {
        return amount / MICRO_PER_ML;
    }

    /** An amount in whole millilitres. */
    public static long toMilliliters(long amount) {
        return Math.round(amount / MICRO_PER_ML);
    }

    /** An amount in US fluid ounces. */
    public static double toUsFluidOunces(long amount) {
        return amount / MICRO_PER_US_FL_OZ;
    }

    /** The unit system used where none is chosen yet: US fluid ounces in the United States, else metric. */
    public static UnitType current() {
        String country = Locale.getDefault().getCountry();
        // Only the default locale's country is read. The country codes US, LR and MM choose US
        // units; every other country, or an empty one, gets metric.
        return "US".equals(country) || "LR".equals(country) || "MM".equals(country) ? UnitType.US : UnitType.METRIC;
    }

    /** A temperature in degrees Celsius, shown as °C, or as °F for US units. */
    public static String formatTemperature(double celsius, UnitType unitType) {
        if (unitType == UnitType.US) {
            // Fahrenheit is C × 9/5 + 32, rounded. For example, 20 °C gives 68 °F and 37.5 °C
            // gives 100 °F.
            return Math.round(celsius * 9.0 / 5.0 + 32.0) + " °F";
        }
        return Math.round(celsius) + " °C";
    }
}
