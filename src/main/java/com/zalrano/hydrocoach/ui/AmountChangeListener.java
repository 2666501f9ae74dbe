/*
 * Two-way contract for the colour picker: the host supplies the colours to choose from and
 * receives the one picked.
 */
package com.zalrano.hydrocoach.ui;

/**
 * Host of the cup colour picker (ColorPickerDialog): it hands out the colours to choose from and
 * is told of the chosen one.
 */
public interface AmountChangeListener {

    int[] getColors();

    void onColorSelected(int color);
}
