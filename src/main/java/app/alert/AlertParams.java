/*
 * A plain holder of alert dialog settings, with public fields and no logic; whatever reads it
 * decides how each field is used.
 */
package app.alert;

import android.content.DialogInterface;
import android.view.View;

/**
 * The settings of an alert dialog that callers set directly on AlertDialogBuilder.params before
 * create().
 */
public final class AlertParams {
    public CharSequence title;
    public CharSequence message;
    /**
     * This is the only field that does not start at its default value: dialogs are cancelable
     * unless this is set to false.
     */
    public boolean cancelable = true;
    public DialogInterface.OnCancelListener onCancelListener;
    public DialogInterface.OnDismissListener onDismissListener;
    public DialogInterface.OnKeyListener onKeyListener;
    public int iconId;
    public CharSequence neutralButtonText;
    public DialogInterface.OnClickListener neutralButtonListener;
    /** A view shown in place of the title. */
    public View customTitle;
    public View view;
    /**
     * A layout resource id, as an alternative to passing an inflated view in view.
     */
    public int viewLayoutResId;
    /** Rows shown as the dialog's list, and the listener of a row click. */
    public android.widget.ListAdapter adapter;
    public DialogInterface.OnClickListener adapterListener;
}
