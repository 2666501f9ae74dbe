package com.zalrano.hydrocoach.provider;

/**
 * Weight, weather and lifestyle each have a pair of columns: an *_IS_STATIC flag and an *_AMOUNT
 * value.
 */
interface HydrocoachContract$TargetAmountsColumns {
    String AMOUNT = "amount";
    String WEIGHT_IS_STATIC = "weight_is_static";
    String WEIGHT_AMOUNT = "weight_amount";
    String WEATHER_IS_STATIC = "weather_is_static";
    String WEATHER_AMOUNT = "weather_amount";
    String LIFESTYLE_IS_STATIC = "lifestyle_is_static";
    String LIFESTYLE_AMOUNT = "lifestyle_amount";
}
