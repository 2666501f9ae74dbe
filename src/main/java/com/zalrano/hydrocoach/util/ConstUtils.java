/*
 * Holds the older app's fixed numbers as static getters, with nested DefaultSettings for first-run
 * values and Hydration for the factors of the daily target. The age-based ml per kg and the
 * nursing and food factors come from DailyTargetCalculator, and temperature scores come from
 * TemperatureRange. The lifestyle and weather factors are switch tables here.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.graphics.Color;

import com.zalrano.hydrocoach.preferences.AccountPreferences;

import app.model.TemperatureRange;
import app.target.DailyTargetCalculator;

/**
 * Fixed values of the older app: sync retries, interstitial pacing, the default settings and the hydration
 * factors of the daily target. Amounts are in ml; weather values are the temperature scores 0, 20, 30, 40
 * and lifestyles the levels 10, 20, 30, 40.
 */
public class ConstUtils {

    /** A row or preference the server rejected this often is no longer sent. */
    public static int getSyncRetries() {
        return 5;
    }

    /** The quick drink action of the reminder is a pro feature. */
    public static boolean getIsDrinkActionProFeature() {
        return true;
    }

    public static int getDefaultCupColor(Context context) {
        return Color.rgb(0x29, 0xB6, 0xF6);
    }

    public static int getWeatherFromTemperature(int temperature) {
        // Maps a temperature to its TemperatureRange and returns that range's score, the weather
        // value getWeatherFactor takes.
        return TemperatureRange.fromTemperature(temperature).scoreValue;
    }

    public static int getDiaryInterstitialDelayCount() {
        return 3;
    }

    /** How long after the day's reminder start the diary may show an interstitial. */
    public static long getDiaryInterstitialDelayTime() {
        // Two hours in milliseconds: 2 × 60 × 60 × 1000 = 7,200,000.
        return 2L * 60 * 60 * 1000;
    }

    public static int getDrinkActivityInterstitialDelayCount() {
        return 5;
    }

    public static int getStatisticDashboardInterstitialDelayCount() {
        return 3;
    }

    public static int getStatisticWeekInterstitialDelayCount() {
        return 3;
    }

    /**
     * First-run values of the settings, all fixed numbers or strings.
     */
    public static class DefaultSettings {

        /** 2000 ml. */
        public static int getDefaultDailyTargetAmount(AccountPreferences preferences) {
            return 2000;
        }

        /** One glass, 250 ml. */
        public static int getDefaultIntervalAmount(Context context) {
            return 250;
        }

        public static String getDefaultReminderStartTimeString() {
            return "08:00";
        }

        public static String getDefaultReminderEndTimeString() {
            return "20:00";
        }
    }

    public static class Hydration {

        /** ml per kg of body weight by age in years. */
        public static float getMlPerKg(int age) {
            return DailyTargetCalculator.mlPerKg(age);
        }

        public static float getNursingFactor() {
            // The cast narrows the calculator's constant to float for the older callers.
            return (float) DailyTargetCalculator.NURSING_FACTOR;
        }

        /** The part of the water that is drunk; food brings the rest. */
        public static float getFoodWaterFactor() {
            return (float) DailyTargetCalculator.FOOD_WATER_FACTOR;
        }

        public static float getLifeStyleFactor(int lifestyle) {
            // Level 10 and any unknown level fall to 1.0. For example, level 30 makes the target
            // 1.33 times the weight part.
            switch (lifestyle) {
                case 20: return 1.17f;
                case 30: return 1.33f;
                case 40: return 1.5f;
                default: return 1.0f;
            }
        }

        public static float getWeatherFactor(int weather) {
            // Score 20 has no case and takes the 1.0 default, as any unlisted score does.
            switch (weather) {
                case 0: return 1.1f;
                case 30: return 1.2f;
                case 40: return 1.4f;
                default: return 1.0f;
            }
        }
    }

    /**
     * The store's public key that in-app purchases are verified with. This tree holds none: the
     * empty key verifies no purchase.
     */
    public static String getBase64EncodedPublicKey() {
        return "";
    }
}
