/*
 * Implements only onTextChanged; the before and after hooks are left empty. case 3 shares its body
 * with default, so every kind takes the promo code branch and target must always be a
 * PromoCodeFragment.
 */
package app.ui.dropdown;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import app.prefs.PromoCodeFragment;

import com.zalrano.hydrocoach.R;

/**
 * Text watcher by kind. kind 3 is the promo code field: an empty field shows the "enter a code"
 * error, any text clears it.
 */
public final class SwitchTextWatcher implements TextWatcher {
    public final Object target;
    public final int kind;

    public SwitchTextWatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (kind) {
            case 3:
            default:
                PromoCodeFragment fragment = (PromoCodeFragment) target;
                // TextUtils.isEmpty is true for both null and a zero-length text, so clearing the
                // field shows the error. A field holding only spaces counts as text and clears the
                // error.
                if (TextUtils.isEmpty(s)) {
                    fragment.codeInput.setError(fragment.getString(R.string.Promo_code_error_code_empty));
                } else {
                    // A null error removes both the message and the error icon from the field.
                    fragment.codeInput.setError(null);
                }
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
