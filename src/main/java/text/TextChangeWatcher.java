/*
 * A TextWatcher bound to a target object and a kind. Only afterTextChanged does anything, and only
 * for kind 2.
 */
package text;

import android.text.Editable;
import android.text.TextWatcher;

import app.intake.listeners.FactorChooserDialog;

/**
 * Follows an edit field's text. Kind 2: the factor typed into the FactorChooserDialog (empty or a
 * lone minus counts as 0) becomes its factor and the preview is updated.
 */
public final class TextChangeWatcher implements TextWatcher {
    public final Object target;
    public final int kind;

    public TextChangeWatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Other kinds do nothing. beforeTextChanged and onTextChanged are empty for every kind.
        if (kind == 2) {
            FactorChooserDialog dialog = (FactorChooserDialog) target;
            String input = s.toString().trim();
            try {
                // A lone "-" shows up while a negative number is being typed, so it maps to 0
                // instead of being parsed.
                dialog.factor = !input.isEmpty() && !input.equals("-") ? Integer.parseInt(input) : 0;
            } catch (NumberFormatException e) {
                // Text that still fails to parse, such as a value past the int range, keeps the
                // previous factor and skips the preview update.
                return;
            }
            dialog.updateTotalText();
        }
    }
}
