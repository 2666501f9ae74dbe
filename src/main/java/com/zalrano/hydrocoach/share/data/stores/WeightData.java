/*
 * Public fields mirror the beta weight node for the mapper; day, gram and millisOfDay are copied
 * straight into WaterEntry.
 */
package com.zalrano.hydrocoach.share.data.stores;

/**
 * A day's weight as the beta layout stored it (users/&lt;uid&gt;/weights/&lt;day&gt;, full-word
 * keys); entities.WaterEntry(WeightData) converts it.
 */
public class WeightData {
    public Long day;
    public Integer gram;
    public Integer millisOfDay;

    public WeightData() {
    }
}
