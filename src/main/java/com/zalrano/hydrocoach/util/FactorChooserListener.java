package com.zalrano.hydrocoach.util;

/**
 * A screen that opens the hydration factor chooser hears the chosen factor here.
 */
public interface FactorChooserListener {
    void onFactorChosen(int factor, int initialFactor, int chooserId);
}
