package app.ui.dropdown;

import android.widget.AutoCompleteTextView;

/**
 * Records when the dropdown popup was dismissed and unchecks the end icon.
 */
public final class DropdownDismissListener implements AutoCompleteTextView.OnDismissListener {
    public final DropdownHelper dropdown;

    public DropdownDismissListener(DropdownHelper dropdown) {
        this.dropdown = dropdown;
    }

    @Override
    public void onDismiss() {
        DropdownHelper helper = this.dropdown;
        // The time feeds the 300 ms window in DropdownTouchListener, which clears this flag for
        // later touches.
        helper.popupDismissed = true;
        helper.dismissTime = System.currentTimeMillis();
        helper.setEndIconChecked(false);
    }
}
