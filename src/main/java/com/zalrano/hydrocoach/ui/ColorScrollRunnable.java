/*
 * Holds a colour dialog and a grid position, and when run selects that position in the dialog's
 * colorGrid so the chosen colour scrolls into view.
 */
package com.zalrano.hydrocoach.ui;

/**
 * Scrolls the colour grid of a ColorPickerDialog to the selected colour once the grid is laid out.
 */
public class ColorScrollRunnable implements Runnable {
    private final ColorPickerDialog dialog;
    private final int position;

    public ColorScrollRunnable(ColorPickerDialog dialog, int position) {
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void run() {
        dialog.colorGrid.setSelection(position);
    }
}
