/*
 * Validates text by mode: 0 requires a Patterns.EMAIL_ADDRESS match, 1 accepts anything, and any
 * other value requires non-null, non-empty text. The one-argument constructor picks mode 0 and
 * loads the required and empty messages from resources.
 */
package app.validation;

import android.util.Patterns;

import com.google.android.material.textfield.TextInputLayout;

import forms.FieldValidator;

public final class ModeValidator extends FieldValidator {
    public final int mode;

    public ModeValidator(TextInputLayout textInputLayout, int mode) {
        super(textInputLayout);
        this.mode=mode;
    }
    public ModeValidator(TextInputLayout textInputLayout) {
        super(textInputLayout);
        this.mode=0;
        this.errorMessage = textInputLayout.getResources().getString(R.string.validation_required);
        this.emptyMessage = textInputLayout.getResources().getString(R.string.validation_empty);
    }
    @Override
    public final boolean isValid(CharSequence charSequence) {
        switch (mode){
            case 0:
                return Patterns.EMAIL_ADDRESS.matcher(charSequence).matches();
            case 1:
                return true;
            // For example, mode 2 rejects "" and accepts "a".
            default:
                return charSequence != null && charSequence.length() > 0;
        }
    }
}
