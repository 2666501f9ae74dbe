/*
 * Makes a TextInputLayout's exposed dropdown read as a spinner to accessibility services when its
 * field is not editable, and lets touch-exploration clicks open or close the popup through
 * DropdownHelper.
 */
package app.ui.dropdown;

import accessibility.NodeInfoWrapper;

import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Accessibility delegate that presents a non-editable dropdown like a spinner.
 */
public final class DropdownAccessibilityDelegate extends TextInputAccessibilityDelegate {
    public final DropdownHelper dropdown;

    public DropdownAccessibilityDelegate(DropdownHelper dropdown, TextInputLayout textInputLayout) {
        super(textInputLayout);
        this.dropdown = dropdown;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, NodeInfoWrapper info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // Editable fields keep the class name set by the base delegate.
        if (!DropdownHelper.isEditable(this.dropdown.textInputLayout.getEditText())) {
            info.setClassName(Spinner.class.getName());
        }
        // From API 26 the node reports this itself; older versions check flag 4 on the wrapper
        // instead.
        if(Build.VERSION.SDK_INT >= 26 ? info.nodeInfo.isShowingHintText() : info.hasFlag(4)) {
            info.setHintText(null);
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        DropdownHelper helper = this.dropdown;
        EditText editText = helper.textInputLayout.getEditText();
        // Checked for every event before its type, so any field other than AutoCompleteTextView
        // makes every event throw.
        if(!(editText instanceof AutoCompleteTextView)) {
            throw new RuntimeException("EditText needs to be an AutoCompleteTextView if an Exposed Dropdown Menu is being used.");
        }
        AutoCompleteTextView input = (AutoCompleteTextView)editText;
        // Event type 1 is a view click, and it toggles the popup only under touch exploration and
        // for a non-editable field.
        if(event.getEventType() == 1 && helper.accessibilityManager.isTouchExplorationEnabled() && !DropdownHelper.isEditable(helper.textInputLayout.getEditText())) {
            DropdownHelper.toggleDropdown(helper, input);
        }
    }
}
