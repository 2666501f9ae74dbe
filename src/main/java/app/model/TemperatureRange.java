/*
 * Sorts a temperature into one of four bands, each with a score value, a label string and an icon
 * resource. Band limits exist only in the checks in fromTemperature, because the constructor drops
 * its min and max arguments.
 */
package app.model;

import android.content.Context;

import com.zalrano.hydrocoach.R;

public enum TemperatureRange {

    HOT(36, Integer.MAX_VALUE, 40),
    WARM(26, 35, 30),
    NORMAL(1, 25, 20),
    COLD(Integer.MIN_VALUE, 0, 0);

    public final int scoreValue;
    public static final TemperatureRange defaultTemperatureRange = NORMAL;

    /**
     * minValue and maxValue are not stored, so a change to a band's bounds must be made in
     * fromTemperature.
     */
    TemperatureRange(int minValue, int maxValue,
                            int scoreValue) {
        this.scoreValue = scoreValue;
    }

    public final String getLabel(Context context) {
        switch (this){
            case COLD: return context.getString(R.string.temp_range_cold);
            case NORMAL: return context.getString(R.string.temp_range_normal);
            case WARM: return context.getString(R.string.temp_range_warn);
            case HOT: return context.getString(R.string.temp_range_hot);
            default: return context.getString(R.string.temp_range_normal);
        }
    }

    public final int getIconRes() {
        switch (this){
            case COLD: return R.drawable.ic_cold_weather_wg;
            case NORMAL: return R.drawable.ic_temp_range_normal;
            case WARM: return R.drawable.ic_warm_weather_wg;
            case HOT: return R.drawable.ic_hot_weather_wg;
            default: return R.drawable.ic_temp_range_normal;
        }
    }


    /**
     * Checks COLD, WARM and HOT in turn and falls back to NORMAL: 30 gives WARM, 36 gives HOT, and
     * 10 matches no check and gives NORMAL. A null argument throws NullPointerException when
     * unboxed.
     */
    public static TemperatureRange fromTemperature(Integer temperature) {
        if (temperature <= 0 && temperature >= Integer.MIN_VALUE) return TemperatureRange.COLD;
        if (temperature <= 35 && temperature >= 26) return TemperatureRange.WARM;
        if (temperature <= Integer.MAX_VALUE && temperature >= 36) return TemperatureRange.HOT;

        return defaultTemperatureRange;
    }
}
