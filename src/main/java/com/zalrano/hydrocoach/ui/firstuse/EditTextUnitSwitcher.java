/*
 * Compound input view: an EditText with two unit labels and a switch that toggles between METRIC
 * and US. setup must run first, because it inflates the layout and stores the limits and listener
 * that every other method uses. validate checks the amount in two stages: primary limits give a
 * blocking error and secondary limits a warning. Each message is shown only once, so repeating the
 * same input moves on: an error to dismissal, a warning to acceptance. Any text edit or unit
 * change clears the shown message and notifies the listener with onPageSelected.
 */
package com.zalrano.hydrocoach.ui.firstuse;

import app.elteren.pages.AmountPickerConfig;
import app.elteren.pages.GoalPickerListener;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;

import units.UnitType;

public class EditTextUnitSwitcher
        extends RelativeLayout
        implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher, ActionMode.Callback {

    public EditText editText;
    public UnitType unit;
    // 1 = weight (KG / LB), 2 = volume (ML / FL OZ), 3 = fixed label without unit switch
    public int mode;
    /**
     * These are the caller's own config objects, and applyUnit writes their unit field directly.
     */
    public AmountPickerConfig primaryLimits;
    public AmountPickerConfig secondaryLimits;
    public TextView messageView;
    public TextView leftUnitLabel;
    public TextView rightUnitLabel;
    /**
     * Stored as Object; setup accepts only a GoalPickerListener, and each use casts back to it.
     */
    public Object listener;
    /**
     * Last error and warning text shown. validate compares new messages against them to detect a
     * repeated confirmation; edits and unit changes reset them.
     */
    public String primaryMessage;
    public String secondaryMessage;

    // Object

    public EditTextUnitSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Public

    public final void setup(UnitType unit, int value, int mode, AmountPickerConfig primaryLimits, AmountPickerConfig secondaryLimits, GoalPickerListener listener) {
        this.unit = unit;
        this.mode = mode;
        this.listener = listener;
        this.primaryLimits = primaryLimits;
        this.secondaryLimits = secondaryLimits;

        // Clears any earlier inflation so calling setup again doesn't stack layouts.
        removeAllViews();

        View.inflate(getContext(), R.layout.element_edittext_unit_switcher, this);

        messageView = findViewById(R.id.message);
        leftUnitLabel = findViewById(R.id.leftUnitLabel);
        rightUnitLabel = findViewById(R.id.rightUnitLabel);
        editText = findViewById(R.id.value);
        editText.setOnEditorActionListener(this);
        editText.addTextChangedListener(this);
        editText.setCustomSelectionActionModeCallback(this);

        // In mode 3 the switch gets no click listener, so the unit cannot be changed.
        if (this.mode == 3) {
            leftUnitLabel.setVisibility(INVISIBLE);
            findViewById(R.id.unitSwitch).setVisibility(INVISIBLE);
            rightUnitLabel.setAlpha(1.0f);
        } else {
            findViewById(R.id.unitSwitch).setOnClickListener(this);
        }

        // applyUnit installs the length filter before setAmount writes text. With the field still
        // empty, it also skips the listener callback.
        applyUnit(this.unit);
        setAmount(value);
    }

    public void setUnit(UnitType unit) {
        if (this.unit != unit) {
            applyUnit(unit);
        }
    }

    public void setAmount(int value) {
        // Returning early on an equal value avoids a text change and its afterTextChanged
        // callbacks. Values of 0 or below clear the field.
        int currentValue = parseAmount();
        if (currentValue == value) {
            return;
        }
        if (value > 0) {
            editText.setText(String.valueOf(value));
        } else {
            editText.setText(null);
        }
    }

    public final void hideKeyboard() {
        // Guards calls made before setup has inflated the layout.
        if (editText != null) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public final void focusInput() {
        if (editText != null) {
            editText.requestFocus();
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Returns the entered amount if it lies within the primary limits, otherwise -1.
     */
    public final int getValidAmount() {
        int amount = parseAmount();
        // The lower bound is inclusive and the upper exclusive. With metric limits, 10 is returned
        // and 9 gives -1.
        if (amount != -1 && amount >= (primaryLimits.unit == UnitType.US ? primaryLimits.usMinimum : primaryLimits.metricMinimum) && amount < primaryLimits.maxLimit()) {
            return amount;
        } else {
            return -1;
        }
    }

    /**
     * Checks run in this order: empty, below the primary minimum, at or above primary maxLimit(),
     * below the secondary minimum, above secondary maxLimit(). An amount equal to the secondary
     * maximum passes without a warning.
     */
    public final boolean validate(boolean finish) {
        int amount = parseAmount();

        String cancelMsg = null;
        String warningMsg = null;

        if (amount == -1) {
            cancelMsg = primaryLimits.emptyMessage;
        } else if (amount < (primaryLimits.unit == UnitType.US ? primaryLimits.usMinimum : primaryLimits.metricMinimum)) {
            cancelMsg = primaryLimits.underMinFormatted ?
                    String.format(primaryLimits.underMinMessage, primaryLimits.unit == UnitType.US ? primaryLimits.usMinimum : primaryLimits.metricMinimum) :
                    primaryLimits.underMinMessage;
        } else if (amount >= primaryLimits.maxLimit()) {
            cancelMsg = primaryLimits.overMaxFormatted ? String.format(primaryLimits.overMaxMessage, primaryLimits.maxLimit()) : primaryLimits.overMaxMessage;
        } else if (amount < (secondaryLimits.unit == UnitType.US ? secondaryLimits.usMinimum : secondaryLimits.metricMinimum)) {
            warningMsg = secondaryLimits.underMinFormatted ?
                    String.format(secondaryLimits.underMinMessage, secondaryLimits.unit == UnitType.US ? secondaryLimits.usMinimum : secondaryLimits.metricMinimum) :
                    secondaryLimits.underMinMessage;
        } else if (amount > secondaryLimits.maxLimit()) {
            // Selection happens even when this warning repeats, before the dedupe check below.
            editText.selectAll();
            warningMsg = secondaryLimits.overMaxFormatted ? String.format(secondaryLimits.overMaxMessage, secondaryLimits.maxLimit()) : secondaryLimits.overMaxMessage;
        }

        // A new error is shown and returns false. If the same error is already shown, control
        // skips both branches and reaches onPickerDismissed. Example: confirming an empty field
        // twice gives the empty message first, then a dismissal.
        if (cancelMsg != null && (primaryMessage == null || !primaryMessage.equals(cancelMsg))) {
            editText.selectAll();
            primaryMessage = cancelMsg;
            messageView.setText(cancelMsg);
            messageView.setVisibility(VISIBLE);
            primaryMessage = cancelMsg;

            if (listener != null) {
                ((GoalPickerListener) listener).onValueUpdated(amount, unit);
            }
            return false;
        } else if (cancelMsg == null && warningMsg != null && (secondaryMessage == null || !secondaryMessage.equals(warningMsg))) {
            secondaryMessage = warningMsg;
            messageView.setText(warningMsg);
            messageView.setVisibility(VISIBLE);
            secondaryMessage = warningMsg;

            if (listener != null) {
                ((GoalPickerListener) listener).onValueChanged(amount, unit);
            }
            return false;
        }

        // A non-null warning here means the same warning was confirmed twice, so it is reported
        // and then accepted.
        if (cancelMsg == null) {
            if (warningMsg != null && listener != null) {
                ((GoalPickerListener) listener).onPickerScrolled(amount, unit);
            }

            if (finish) {
                hideKeyboard();
                if (listener != null) {
                    ((GoalPickerListener) listener).onAgeSelected(amount, unit);
                }
            }
            return true;
        }

        // the same error was already shown once
        if (listener != null) {
            ((GoalPickerListener) listener).onPickerDismissed(amount, unit);
        }

        return false;
    }

    public EditText getEditText() {
        return editText;
    }

    // Internal

    public final void applyUnit(UnitType unit) {
        // Writing the unit into both configs makes their minimum and maximum checks use the
        // matching unit's bounds.
        this.unit = unit;
        this.primaryLimits.unit = unit;
        this.secondaryLimits.unit = unit;

        // The left label names the current unit and the right label names the one the switch leads
        // to.
        if (this.mode == 2) {
            leftUnitLabel.setText(unit == UnitType.US ? "FL OZ" : "ML");
            rightUnitLabel.setText(this.unit == UnitType.US ? "ML" : "FL OZ");
        }

        if (this.mode == 1) {
            leftUnitLabel.setText(this.unit == UnitType.US ? "LB" : "KG");
            rightUnitLabel.setText(this.unit == UnitType.US ? "KG" : "LB");
        }

        if (this.mode == 3) {
            leftUnitLabel.setText(null);
            rightUnitLabel.setText(getContext().getString(R.string.custom_goal_button).toUpperCase());
        }

        // The limit's digit count caps input length; a maxLimit() of 9000 would allow 4 digits.
        int maxLength = String.valueOf(this.primaryLimits.maxLimit()).length();
        InputFilter.LengthFilter inputFilters = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(new InputFilter[]{inputFilters});

        String currentText = editText.getText().toString();
        // Text longer than a new, shorter cap is truncated, because the filter only affects later
        // input.
        if (currentText.length() > maxLength) {
            editText.setText(currentText.substring(0, maxLength));
        }

        // Uses the text captured before truncation. If it was non-empty, the message is cleared
        // and all text selected so the next keystroke replaces it.
        if (!currentText.isEmpty()) {
            primaryMessage = null;
            secondaryMessage = null;
            messageView.setVisibility(INVISIBLE);

            if (listener != null) {
                ((GoalPickerListener) listener).onPageSelected();
            }
            editText.selectAll();
        }
    }

    public final int parseAmount() {
        String parseString = editText.getText().toString().trim();
        if (!parseString.isEmpty()) {
            // Trimmed text that isn't a plain integer makes parseInt throw NumberFormatException.
            return Integer.parseInt(parseString);
        }
        return -1;
    }

    // View.OnClickListener

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.unitSwitch) {
            // Any unit other than METRIC, DEFAULT included, switches to METRIC.
            UnitType newUnit = unit == UnitType.METRIC ? UnitType.US : UnitType.METRIC;
            if (listener != null) {
                ((GoalPickerListener) listener).onUnitSelected(newUnit);
            }
            applyUnit(newUnit);
        }
    }

    // TextWatcher

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        // A lone "0" is erased, so an amount can't start with zero; this setText re-enters
        // afterTextChanged with empty text.
        if (editText.length() == 1 && s.toString().equals("0")) {
            editText.setText("");
        }

        // Clearing the stored messages means the next confirmation shows its message again instead
        // of advancing.
        if (secondaryMessage != null || primaryMessage != null) {
            primaryMessage = null;
            secondaryMessage = null;
            messageView.setVisibility(INVISIBLE);

            if (listener != null) {
                ((GoalPickerListener) listener).onPageSelected();
            }
        }

        if (listener != null) {
            ((GoalPickerListener) listener).onNextPressed();
        }
    }

    // TextView.OnEditorActionListener

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Returns true, consuming the action, when validation did not accept the amount.
            handled = !validate(true);
        }

        return handled;

    }

    // ActionMode.Callback

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning false stops the text-selection action mode, so no cut/copy/paste bar appears.
        return false;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {

    }
}
