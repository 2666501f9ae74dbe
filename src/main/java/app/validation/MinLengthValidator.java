/*
 * Accepts input whose length is at least minLength; minLength starts at 0, so any input passes
 * until it is set.
 */
package app.validation;

import com.google.android.material.textfield.TextInputLayout;

import forms.FieldValidator;

public final class MinLengthValidator extends FieldValidator {
      public int minLength;
    public MinLengthValidator(TextInputLayout textInputLayout) {
        super(textInputLayout);
    }

    @Override
    public final boolean isValid(CharSequence charSequence) {
        return charSequence.length() >= minLength;
    }

}
