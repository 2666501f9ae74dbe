/*
 * Editor action handler that passes the entered factor on through submitFactor and asks the dialog
 * to close as well.
 */
package com.zalrano.hydrocoach.ui;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key in a HydrationFactorChooserDialog hands the entered factor on and
 * closes the dialog.
 */
public class FactorEditorActionListener implements TextView.OnEditorActionListener {
    private final HydrationFactorChooserDialog dialog;

    public FactorEditorActionListener(HydrationFactorChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        HydrationFactorChooserDialog.submitFactor(dialog, true);
        // Returning true consumes every action id and key event, so the keyboard's default
        // handling never runs after the factor has been submitted.
        return true;
    }
}
