/*
 * Text watcher that parses the factor field after every edit, stores the result in dialog.factor,
 * and then refreshes the dialog's worked example.
 */
package com.zalrano.hydrocoach.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the factor of a HydrationFactorChooserDialog and its worked example in step with the
 * input; an empty input or a lone minus sign counts as 0.
 */
public class FactorTextWatcher implements TextWatcher {
    private final HydrationFactorChooserDialog dialog;

    public FactorTextWatcher(HydrationFactorChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String input = s.toString().trim();
        // The trimmed text is parsed as an int, so " 12 " gives 12 and "-5" gives -5. An empty
        // field or a lone "-" gives 0, which covers a user who is halfway through typing a
        // negative number.
        dialog.factor = (input.isEmpty() || input.equals("-")) ? 0 : Integer.parseInt(input);
        dialog.updateExample();
    }
}
