/*
 * Converts and formats lengths, weights, volumes and time spans for metric and US units. Callers
 * pass base values: ml for volume, cm for length, kg or grams for weight and milliseconds for
 * time. The top-level methods choose between the nested MetricUnits and UsUnits helpers by a unit
 * id. Methods that take the id as a parameter pick US only for 2, while those that read the stored
 * preference pick metric only for 1. convertDefaultCupSizeByUnit also reads cup sizes from the
 * content provider and writes the nearest one back into AccountPreferences.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.database.Cursor;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.provider.HydrocoachContract.CupSizes;

import java.text.DecimalFormat;
import java.util.Locale;

public class UnitUtils {

    /* ##### INFORMATION CONSTANTS ##### */
    public static final int H_TO_MIN_RATIO = 60;
    public static final int MIN_TO_SEC_RATIO = 60;
    public static final int FT_TO_INCH_RATIO = 12;
    public static final int M_TO_CM_RATIO = 100;

    /**
     * Also used as the grams-per-kilogram factor in the weight helpers below.
     */
    public static final float L_TO_ML_RATIO = 1000.0f;

    public static final String[] US_LENGTH_SYMBOLS = { "ft", "inch" };
    public static final String US_WEIGHT_SYMBOLS = "lb";
    public static final String US_VOLUME_SYMBOLS = "fl. oz";

    public static final String[] METRIC_LENGTH_SYMBOLS = { "m", "cm" };
    public static final String METRIC_WEIGHT_SYMBOLS = "kg";
    public static final String[] METRIC_VOLUME_SYMBOLS = { "L", "ml" };

    public static final String[] TIME_SYMBOLS = { "h", "min", "sec" };

    /**
     * Used as centimeters per inch, kilograms per pound and milliliters per fluid ounce; code
     * multiplies by them to reach metric and divides to reach US.
     */
    private static final float LENGTH_RATIO = 2.54f;
    private static final float WEIGHT_RATIO = 0.4536f;
    private static final float VOLUME_RATIO = 29.5735f;

    /* ##### VOLUME UNIT CONVERTER AND HELPERS ##### */

    public static String getRoundedLocalizedVolumeString(int ml, int unit) {
        return getRoundedLocalizedVolumeString(ml, unit, true);
    }

    /**
     * For metric, round is handed on as the symbol flag. Example: 1500 ml with round false gives
     * "1.5", with true "1.5 L".
     */
    public static String getRoundedLocalizedVolumeString(int ml, int unit, boolean round) {

        switch(unit) {
            case 2: // US units
                return UsUnits.getRoundedVolumeString(ml, round);
            default: // metric units
                return MetricUnits.getVolumeString(ml, round);
        }
    }

    /**
     * For metric, round becomes symbol and unit_at_small becomes inLiter; with round true and
     * unit_at_small false, 1500 gives "1500 ml". US ignores unit_at_small.
     */
    public static String getRoundedLocalizedVolumeString(int ml, int unit, boolean round,
                                                boolean unit_at_small) {

        switch(unit) {
            case 2: // US units
                return UsUnits.getRoundedVolumeString(ml, round);
            default: // metric units
                return MetricUnits.getVolumeString(ml, round, unit_at_small);
        }
    }

    /**
     * Metric returns ml unchanged. Otherwise it returns unrounded fluid ounces, e.g. 500 gives
     * about 16.9.
     */
    public static float getLocalizedVolume(Context context, int ml) {
        switch (AccountPreferences.getInstance(context).getDefaultUnitTypeId()) {
            case 1: // metric units
                return ml;
            default: // US units
                return UsUnits.getFlozFromMl(ml);
        }
    }

    /*
     * Formats and localizes the volume based on the default unit chosen
     * (metric only for the metric unit type, US otherwise).
     */
    public static String getLocalizedVolumeString(Context context, int ml, boolean symbol) {

        switch (AccountPreferences.getInstance(context).getDefaultUnitTypeId()) {
            case 1: // metric units
                return MetricUnits.getVolumeString(ml, symbol);
            default: // US units
                return UsUnits.getVolumeString(ml, symbol);
        }

    }

    public static String getLocalizedVolumeString(int ml, int unit) {
        switch(unit) {
            case 2: // US units
                return UsUnits.getVolumeString(ml);
            default: // metric units
                return MetricUnits.getVolumeString(ml);
        }
    }

    /**
     * Metric gives liters with two decimals (250 gives "0.25 L"); US gives whole fluid ounces.
     */
    public static String getShortLocalizedVolumeString(int ml, int unit) {
        switch(unit) {
            case 2: // US units
                return UsUnits.getShortVolumeString(ml);
            default: // metric units
                return MetricUnits.getShortVolumeString(ml);
        }
    }

    /* ##### LENGTH UNIT CONVERTER AND HELPERS ##### */

    /*
     * Formats and localizes the length based on the units chosen
     * (Default: Metric assuming the length was handed in centimeter.)
     */
    public static String getLocalizedLenghtString(int cm, int unit) {
        switch(unit) {
            case 2: // US units
                return UsUnits.getLengthString(cm);
            default: // metric units
                return MetricUnits.getLengthString(cm);
        }
    }

    /* ##### AUTOCHOICES HELPERS ##### */

    public static int getDefaultUnitFromLocale(Locale locale) {

        // An empty country code, from a locale without a country, falls to metric.
        String countryCode = locale.getCountry();

        switch (countryCode) {
            case "US":
            case "LR":
            case "MM":
                return 2; // US units
            default:
                return 1; // metric units
        }
    }

    /*
     * Replaces the default cup size by the cup size of the given unit type
     * whose amount is closest to the current default amount.
     */
    public static int convertDefaultCupSizeByUnit(Context context, int unit) {

        // Picks the cup of the given unit type whose amount is nearest the current default amount.
        // Nothing changes, and -1 is returned, when either default is unset. Example: default 250
        // with cups 236 and 296 gives differences 14 and 46, so 236 is chosen.
        String defaultCupSizeId = AccountPreferences.getInstance(context).getDefaultCupSizeId();
        int defaultCupSizeAmount = AccountPreferences.getInstance(context).getDefaultCupSizeAmount();
        int currentCentEuclide = Integer.MAX_VALUE;
        int newDefaultCupSizeAmount = -1;
        String newDefaultCupSizeId = "-1";

        if(!(defaultCupSizeId.equals("-1") || defaultCupSizeAmount == -1)) {

            // Rows come in ascending amount and the comparison below is strict, so on a tie the
            // smaller amount wins. Example: default 266 with cups 236 and 296 keeps 236.
            Cursor activityCupCursor = context.getApplicationContext().getContentResolver().query(
                    CupSizes.CONTENT_URI,
                    null,
                    "unit_type_id=?",
                    new String[] { Integer.toString(unit) },
                    "amount ASC"
            );

            while (activityCupCursor.moveToNext()) {
                int newEclide = Math.abs(defaultCupSizeAmount -
                        Integer.parseInt(activityCupCursor.getString(
                                activityCupCursor.getColumnIndex("amount"))));
                if(newEclide < currentCentEuclide) {
                    newDefaultCupSizeId = activityCupCursor.getString(
                            activityCupCursor.getColumnIndex("_id"));
                    newDefaultCupSizeAmount = Integer.parseInt(activityCupCursor.getString(
                            activityCupCursor.getColumnIndex("amount")));
                    currentCentEuclide = newEclide;
                }
            }

            activityCupCursor.close();

            // If the query returned no rows, "-1" and -1 are written back, which marks the default
            // cup as unset.
            AccountPreferences.getInstance(context).setDefaultCupSizeId(newDefaultCupSizeId, true);
            AccountPreferences.getInstance(context).setDefaultCupSizeAmount(newDefaultCupSizeAmount, true);
        }

        return newDefaultCupSizeAmount;
    }


    public static String getDefaultLocalizedUnitSymbol(Context context) {
        String result = "";

        switch (AccountPreferences.getInstance(context).getDefaultUnitTypeId()) {
            case 2: // US units
                result = UnitUtils.US_VOLUME_SYMBOLS;
                break;
            default: // metric units
                // Metric default symbol is "ml", not "L".
                result = METRIC_VOLUME_SYMBOLS[1];
                break;
        }

        return result;
    }

    public static String getDefaultLocalizedUnitSymbol(int unitId) {
        String result;

        switch (unitId) {
            case 2: // US units
                result = UnitUtils.US_VOLUME_SYMBOLS;

                break;
            default: // metric units
                result = METRIC_VOLUME_SYMBOLS[1];

                break;
        }

        return result;
    }

    public static class MetricUnits {

        /* ##### LENGTH UNIT CONVERTER AND HELPERS ##### */

        public static String getLengthString(int cm) {
            return String.format("%d %s", cm, UnitUtils.METRIC_LENGTH_SYMBOLS[1]);
        }

        public static int getCmFromInches(int inches) {
            // Example: 70 inches × 2.54 = 177.8, rounded to 178.
            return Math.round(inches * UnitUtils.LENGTH_RATIO);
        }

        public static int getCmFromFeetAndInches(int feet, int inches) {
            // Example: 5 ft 10 in = 70 inches, giving 178 cm.
            return Math.round((feet * UnitUtils.FT_TO_INCH_RATIO + inches) * UnitUtils.LENGTH_RATIO);
        }

        /* ##### WEIGHT UNIT CONVERTER AND HELPERS ##### */

        public static String getWeightString(int kg) {
            return String.format("%d %s", kg, UnitUtils.METRIC_WEIGHT_SYMBOLS);
        }

        public static int getKgFromPounds(int pounds) {
            // Example: 150 lb × 0.4536 = 68.04, rounded to 68 kg.
            return Math.round(pounds * UnitUtils.WEIGHT_RATIO);
        }

        public static int getGrammFromKg(int kg) {
            return Math.round(kg * 1000);
        }

        public static int getKgFromGramm(int gramm) {
            // Rounds to the nearest kilogram, e.g. 1500 g gives 2.
            return Math.round(gramm / UnitUtils.L_TO_ML_RATIO);
        }

        public static int getGrammFromPounds(int pounds) {
            // Example: 150 lb gives 68,040 g.
            return Math.round(pounds * UnitUtils.WEIGHT_RATIO * UnitUtils.L_TO_ML_RATIO);
        }

        /* ##### VOLUME UNIT CONVERTER AND HELPERS ##### */
        public static String getVolumeString(int ml) {
            return getVolumeString(ml, true);
        }

        public static String getVolumeString(int ml, boolean symbol) {
            return getVolumeString(ml, symbol, true);
        }

        /**
         * Without a symbol the liter form is used from 1000 ml. Whole liters drop the decimals.
         * Traces: 500 gives "500 ml", 1500 gives "1.5 L", 2000 gives "2 L", 1500 without symbol
         * gives "1.5". inLiter only matters when symbol is true, where false forces ml.
         */
        public static String getVolumeString(int ml, boolean symbol, boolean inLiter) {
            if (!inLiter && symbol) {
                return String.format("%d %s", ml, UnitUtils.METRIC_VOLUME_SYMBOLS[1]);
            }

            // Up to three decimals with trailing zeros dropped; the decimal separator follows the
            // default locale.
            DecimalFormat df = new DecimalFormat("#####.###");
            if (ml < UnitUtils.L_TO_ML_RATIO || !symbol) {
                return symbol
                        ? String.format("%d %s", ml, UnitUtils.METRIC_VOLUME_SYMBOLS[1])
                        : ml < UnitUtils.L_TO_ML_RATIO ? String.format("%d", ml) : df.format(ml / UnitUtils.L_TO_ML_RATIO);
            }

            float amount = ((float) ml) / UnitUtils.L_TO_ML_RATIO;

            // A zero fractional part takes the integer format, so 2000 ml prints "2 L" rather than
            // a decimal.
            float r = (amount % 1);
            if (r > 0.0f) {
                return symbol ? (df.format(amount) + " " + UnitUtils.METRIC_VOLUME_SYMBOLS[0]) : df.format(amount);
            } else {
                return symbol
                        ? String.format("%d %s", (int) amount, UnitUtils.METRIC_VOLUME_SYMBOLS[0])
                        : String.format("%d", (int) amount);
            }
        }

        public static String getShortVolumeString(int ml) {
            // Always two decimals in liters, with the default locale's separator, e.g. 1234 gives
            // "1.23 L".
            DecimalFormat df = new DecimalFormat("0.00");

            float amount = ((float) ml) / UnitUtils.L_TO_ML_RATIO;
            return df.format(amount) + " " + UnitUtils.METRIC_VOLUME_SYMBOLS[0];
        }

        public static int getMlFromFloz(int floz) {
            return Math.round(floz * UnitUtils.VOLUME_RATIO);
        }

    }

    public static class TimeUnits {

        /* ##### TIME UNIT CONVERTER AND HELPERS ##### */

        public static String getTimeSpanString(long millisTime) {
            // Minutes are truncated. Example: 5,400,000 ms is 90 min, giving "1 h 30 min".
            // Anything under a minute gives "0 min".
            long minutes = millisTime / (UnitUtils.MIN_TO_SEC_RATIO * 1000);
            if(minutes >= UnitUtils.H_TO_MIN_RATIO){
                return String.format("%d %s %d %s", minutes / UnitUtils.H_TO_MIN_RATIO, UnitUtils.TIME_SYMBOLS[0],
                        minutes % UnitUtils.H_TO_MIN_RATIO, UnitUtils.TIME_SYMBOLS[1]);
            } else {
                return String.format("%d %s", minutes, UnitUtils.TIME_SYMBOLS[1]);
            }
        }

        public static String getLongTimeSpanString(long millisTime, String space) {
            long secsTime = millisTime / 1000;
            // Example: 3,725,000 ms with ":" gives "01:02:05". Hours of 100 or more print more
            // than two digits.
            return String.format("%0"+2+"d%s%0"+2+"d%s%02d",
                    (secsTime / (UnitUtils.H_TO_MIN_RATIO * UnitUtils.MIN_TO_SEC_RATIO)),
                    space,
                    ((secsTime / UnitUtils.MIN_TO_SEC_RATIO) % UnitUtils.H_TO_MIN_RATIO),
                    space,
                    (secsTime % UnitUtils.MIN_TO_SEC_RATIO)); // the 2 in %02d is the number of digits for hours, minutes and seconds
        }

        public static String getLongTimeSpanStringWithSymbols(long millisTime) {
            long secsTime = millisTime / 1000;
            // Larger parts are omitted when zero. Examples: 3725 s gives "1h 2min 5sec", 125 s
            // gives "2min 5sec" and 45 s gives "45sec".
            if(secsTime >= UnitUtils.H_TO_MIN_RATIO * UnitUtils.MIN_TO_SEC_RATIO){
                return String.format("%d%s %d%s %d%s",
                        (secsTime / (UnitUtils.H_TO_MIN_RATIO * UnitUtils.MIN_TO_SEC_RATIO)),
                        UnitUtils.TIME_SYMBOLS[0],
                        ((secsTime / UnitUtils.MIN_TO_SEC_RATIO) % UnitUtils.H_TO_MIN_RATIO),
                        UnitUtils.TIME_SYMBOLS[1],
                        (secsTime % UnitUtils.MIN_TO_SEC_RATIO),
                        UnitUtils.TIME_SYMBOLS[2]);
            } else if(secsTime >= UnitUtils.MIN_TO_SEC_RATIO){
                return String.format("%d%s %d%s",
                        ((secsTime / UnitUtils.MIN_TO_SEC_RATIO) % UnitUtils.H_TO_MIN_RATIO),
                        UnitUtils.TIME_SYMBOLS[1],
                        (secsTime % UnitUtils.MIN_TO_SEC_RATIO),
                        UnitUtils.TIME_SYMBOLS[2]);
            } else {
                return String.format("%d%s", secsTime, UnitUtils.TIME_SYMBOLS[2]);
            }
        }
    }

    public static class UsUnits {

        /* ##### LENGTH UNIT CONVERTER AND HELPERS ##### */

        public static String getLengthString(int cm) {
            // Example: 178 cm / 2.54 = 70.08, rounded to 70 inches, which prints as "5 ft 10
            // inch".
            int inch = getInchesFromCm(cm);
            return String.format("%d %s %d %s",
                    (inch / UnitUtils.FT_TO_INCH_RATIO), UnitUtils.US_LENGTH_SYMBOLS[0],
                    (inch % UnitUtils.FT_TO_INCH_RATIO), UnitUtils.US_LENGTH_SYMBOLS[1]);
        }

        public static int getInchesFromCm(int cm) {
            return Math.round(cm / UnitUtils.LENGTH_RATIO);
        }

        /* ##### WEIGHT UNIT CONVERTER AND HELPERS ##### */

        public static String getWeightString(int grammValue) {
            int pounds = getPoundsFromGramm(grammValue);
            return String.format("%d %s", pounds, UnitUtils.US_WEIGHT_SYMBOLS);
        }

        public static int getPoundsFromKg(int kg) {
            // Example: 68 kg / 0.4536 = 149.9, rounded to 150 lb.
            return Math.round(kg / UnitUtils.WEIGHT_RATIO);

        }

        public static int getPoundsFromGramm(int gramm) {
            // Example: 68,040 g gives 150 lb.
            return Math.round((gramm / UnitUtils.WEIGHT_RATIO) / UnitUtils.L_TO_ML_RATIO);
        }

        /* ##### VOLUME UNIT CONVERTER AND HELPERS ##### */
        public static String getVolumeString(int ml) {
            return getVolumeString(ml, true);
        }

        public static String getVolumeString(int ml, boolean symbol) {
            double floz = getFlozFromMl(ml);
            DecimalFormat df = new DecimalFormat("#####.##");

            // Two decimals are shown unless the fraction is within 0.05 of a whole number.
            // Examples: 500 ml is 16.907, giving "16.91 fl. oz", and 237 ml is 8.014, giving "8
            // fl. oz".
            if (!(floz % 1 <= 0.05) && !(floz % 1 >= 0.95)) { // as the floz-ml rounding has a loss, the margin of error is about 0.05
                return symbol
                        ? df.format(floz) + " " + UnitUtils.US_VOLUME_SYMBOLS
                        : df.format(floz);
            } else {
                return symbol
                        ? String.format("%d %s", (int)Math.round(floz), UnitUtils.US_VOLUME_SYMBOLS)
                        : String.format("%d", (int)Math.round(floz));
            }
        }

        public static String getShortVolumeString(int ml) {
            DecimalFormat f = new DecimalFormat("0");
            // Example: 500 ml is 16.9 fl oz, which rounds to "17 fl. oz".
            return f.format((int)Math.round((double) UsUnits.getFlozFromMl(ml))) + " " + UnitUtils.US_VOLUME_SYMBOLS;
        }

        public static String getRoundedVolumeString(int ml) {
            return getRoundedVolumeString(ml, true);
        }

        /**
         * Always a whole number of fluid ounces, rounded half up.
         */
        public static String getRoundedVolumeString(int ml, boolean symbol) {
            double floz = getFlozFromMl(ml);
            DecimalFormat df = new DecimalFormat("#####.##");

            return symbol
                    ? String.format("%d %s", (int)Math.round(floz), UnitUtils.US_VOLUME_SYMBOLS)
                    : String.format("%d", (int)Math.round(floz));
        }

        public static int getRoundedFlozFromMl(int ml) {
            // Example: 250 ml is 8.45, giving 8.
            return Math.round(ml / UnitUtils.VOLUME_RATIO);
        }

        public static float getFlozFromMl(int ml) {
            // Unrounded; callers that display it round or format it themselves.
            return ml / UnitUtils.VOLUME_RATIO;
        }
    }
}
