/*
 * Callback that receives the entered factor, the factor the dialog opened with, and the chooser's
 * id.
 */
package com.zalrano.hydrocoach.ui;

/**
 * Host of a HydrationFactorChooserDialog without a target fragment: told of the entered factor,
 * the factor the dialog opened with and the chooser's id.
 */
public interface FactorChooserListener {
    void onFactorChosen(int factor, int initialFactor, int chooserId);
}
