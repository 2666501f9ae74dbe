/*
 * Watches the dropdown's text in one of two modes fixed at construction. Mode 0 belongs to a
 * DropdownHelper and acts after each change; mode 1 belongs to a CheckableDropdownHelper and acts
 * before it.
 */
package app.ui.dropdown;

import android.text.Editable;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import app.executor.DispatchRunnable;

import textinput.TextWatcherAdapter;

/**
 * Text watcher whose behaviour is selected by {@code mode}.
 */
public final class DropdownTextWatcher extends TextWatcherAdapter {
    public final int mode;
    /**
     * A DropdownHelper in mode 0 and a CheckableDropdownHelper in mode 1; the casts throw if the
     * pairing differs.
     */
    public final DropdownOwner owner;

    public DropdownTextWatcher(DropdownOwner owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (mode) {
            case 0: {
                break;
            }
            case 1: {
                CheckableDropdownHelper helper = (CheckableDropdownHelper) owner;
                // The end icon is checked exactly when hasTransformation returns false, and this
                // is reapplied before every change.
                helper.endIconView.setChecked(!CheckableDropdownHelper.hasTransformation(helper));
                break;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (mode) {
            case 0: {
                DropdownHelper helper = (DropdownHelper) owner;
                EditText editText = helper.textInputLayout.getEditText();
                if(editText instanceof AutoCompleteTextView) {
                    AutoCompleteTextView input = (AutoCompleteTextView)editText;
                    // Under touch exploration an editable field closes its popup while the user
                    // types, unless the end icon holds focus.
                    if (helper.accessibilityManager.isTouchExplorationEnabled() && DropdownHelper.isEditable(input) && !helper.endIconView.hasFocus()) {
                        input.dismissDropDown();
                    }
                    // Posted rather than run here, so it runs after this callback has returned.
                    input.post(new DispatchRunnable(2, this, input));
                } else {
                    throw new RuntimeException("EditText needs to be an AutoCompleteTextView if an Exposed Dropdown Menu is being used.");
                }
                break;
            }
            case 1: {
                break;
            }
        }
    }
}
