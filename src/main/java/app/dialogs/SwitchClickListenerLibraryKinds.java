/*
 * Routes a view click by kind, casting target to the type that kind works on. The kinds cover text
 * field end icons (clearing the text, showing a dropdown, toggling password masking), a Preference
 * click, finishing a session's activity and switching a date picker's e selector. They also cover
 * the drawer toggle, alert dialog buttons, a ClickAction and collapsing a Toolbar's expanded
 * action view. Every branch returns right after its work. A kind with no case, such as 4, does
 * nothing.
 */
package app.dialogs;

import android.view.View;
import app.ui.dropdown.CheckableDropdownHelper;
import android.os.Message;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.Preference;
import com.google.android.material.textfield.TextInputLayout;
import app.ui.dropdown.ClearTextHelper;
import app.ui.dropdown.DropdownHelper;
import app.ui.dropdown.EndIconHelper;
import app.invalidation.DrawerHolder;
import app.action.ClickAction;
import app.alert.AlertButtons;
import app.menu.ExpandableMenuItem;
import app.session.SessionHost;
import app.toolbar.ActionMenuHolder;

/**
 * Branches of SwitchClickListener copied from libraries (Material text field end icons and date
 * picker, androidx Preference, drawer toggle, AlertController buttons, Toolbar collapse and
 * others). No app code builds these kinds; they stay here, out of the build.
 */
final class SwitchClickListenerLibraryKinds {
    static void onClick(View view, Object target, int kind) {
        // Declared before the switch and set to null, so the Toolbar branch can leave it null when
        // the menu holder is missing.
        ExpandableMenuItem expandedItem = null;
        switch (kind) {
            case 1:
                // The Editable may be null, so clearing is skipped then. The layout call below
                // still runs either way.
                EndIconHelper clearTextHelper = (ClearTextHelper) target;
                // getEditText() is used without a null check here, so this kind expects a layout
                // that has an edit text; only the Editable is checked.
                Editable text = clearTextHelper.textInputLayout.getEditText().getText();
                if (text != null) {
                    text.clear();
                }

                TextInputLayout textInputLayout = clearTextHelper.textInputLayout;
                // k is passed the layout's own x0 and z0 fields; kind 3 makes the same call after
                // it changes the masking.
                textInputLayout.k(textInputLayout.x0, textInputLayout.z0);
                return;
            case 2:
                DropdownHelper dropdownHelper = (DropdownHelper) target;
                // The layout's edit text is cast to AutoCompleteTextView, so this kind only works
                // for fields of that type; showDropdown receives both the helper and the field.
                DropdownHelper.showDropdown(dropdownHelper, (AutoCompleteTextView) dropdownHelper.textInputLayout.getEditText());
                return;
            case 3:
                // Toggles whether the field's text is masked, keeping the cursor where the user
                // left it.
                CheckableDropdownHelper checkableHelper = (CheckableDropdownHelper) target;
                EditText editText = checkableHelper.textInputLayout.getEditText();
                // Without an edit text the branch returns at once, and unlike kind 1 the layout's
                // k call is skipped as well.
                if (editText != null) {
                    // Changing the transformation method moves the cursor. The end is saved first
                    // and restored afterwards; -1 means no selection, so nothing is restored.
                    int selectionEnd = editText.getSelectionEnd();
                    // When the helper reports the text hidden, masking is removed to reveal it;
                    // otherwise masking is applied.
                    if (CheckableDropdownHelper.isPasswordHidden(checkableHelper)) {
                        editText.setTransformationMethod(null);
                    } else {
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }

                    if (selectionEnd >= 0) {
                        editText.setSelection(selectionEnd);
                    }

                    TextInputLayout textInputLayout2 = checkableHelper.textInputLayout;
                    textInputLayout2.k(textInputLayout2.x0, textInputLayout2.z0);
                    return;
                }

                return;
            case 5:
                ((Preference) target).y(view);
                return;
            case 10:
                SessionHost sessionHost = (SessionHost) target;
                // The close reason is stored before finish() so that it is already set while the
                // activity shuts down.
                sessionHost.closeReason = 2;
                sessionHost.activity.finish();
                return;
            case 11:
                com.google.android.material.datepicker.i_2 calendar = (com.google.android.material.datepicker.i_2) target;
                // The selector alternates: an e of 2 calls H0(1) and an e of 1 calls H0(2). Any
                // other value of e leaves the calendar untouched.
                int selector = calendar.e;
                if (selector == 2) {
                    calendar.H0(1);
                } else if (selector == 1) {
                    calendar.H0(2);
                }

                return;
            case 12:
                com.google.android.material.datepicker.j_2 picker = (com.google.android.material.datepicker.j_2) target;
                Button button = picker.S;
                picker.getClass();
                throw null;
            case 13:
                DrawerHolder drawerHolder = (DrawerHolder) target;
                // When the drawer indicator is off, the click goes to the navigation listener
                // instead. With no listener it does nothing.
                if (!drawerHolder.drawerIndicatorEnabled) {
                    View.OnClickListener onClickListener = drawerHolder.navigationClickListener;
                    if (onClickListener != null) {
                        onClickListener.onClick(view);
                        return;
                    }

                    return;
                }

                DrawerLayout drawerLayout = drawerHolder.drawerLayout;
                // The lock mode and the drawer view are both read for the same gravity value, so
                // the decision below concerns one drawer.
                int lockMode = drawerLayout.i(8388611);
                View drawerView = drawerLayout.f(8388611);
                // A lock mode of 2 keeps an open drawer from closing, and a lock mode of 1 keeps a
                // closed drawer from opening.
                if ((drawerView != null ? DrawerLayout.q(drawerView) : false) && lockMode != 2) {
                    drawerLayout.c(8388611, true);
                    return;
                } else if (lockMode != 1) {
                    drawerLayout.r(8388611);
                    return;
                } else {
                    return;
                }
            case 14:
                AlertButtons alertButtons = (AlertButtons) target;
                Message message = null;
                Message buttonMessage;
                // Message.obtain copies the stored message, so the stored one stays unsent and the
                // button keeps working on later clicks. A Message can be sent only once.
                if (view == alertButtons.buttonPositive && (buttonMessage = alertButtons.buttonPositiveMessage) != null) {
                    message = Message.obtain(buttonMessage);
                } else if (view == alertButtons.buttonNegative && (buttonMessage = alertButtons.buttonNegativeMessage) != null) {
                    message = Message.obtain(buttonMessage);
                } else if (view == alertButtons.buttonNeutral) {
                    Message neutralMessage = alertButtons.buttonNeutralMessage;
                    if (neutralMessage != null) {
                        message = Message.obtain(neutralMessage);
                    }
                }

                if (message != null) {
                    message.sendToTarget();
                }

                // Posted on every button click, even when that button has no message, so any
                // button ends the dialog the same way.
                alertButtons.handler.obtainMessage(1, alertButtons.dialogInterface).sendToTarget();
                return;
            case 15:
                ((ClickAction) target).perform();
                return;
            case 16:
                // Collapses the expanded action view if there is one; otherwise the click does
                // nothing.
                ActionMenuHolder actionMenuHolder = ((Toolbar) target).f0;
                // When f0 is null, expandedItem keeps its initial null and nothing is collapsed.
                if (actionMenuHolder != null) {
                    expandedItem = actionMenuHolder.expandedItem;
                }

                if (expandedItem != null) {
                    expandedItem.collapseActionView();
                    return;
                }

                return;
        }
    }
}
