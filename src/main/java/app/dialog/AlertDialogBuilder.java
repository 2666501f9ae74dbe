/*
 * Wraps MaterialAlertDialogBuilder with chainable setters that return this. Text, view and
 * neutral-button values wait in params until create(), while positive and negative buttons and
 * single-choice lists go straight to the wrapped builder. create() then copies whatever params
 * holds onto that builder and builds the dialog, so values set in params before create() take
 * effect whatever order the setters ran in.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.alert.AlertParams;

/**
 * Builds the app's Material alert dialogs. Title, message, view, cancelable and the cancel and
 * dismiss listeners live in params (callers may set them there directly); create() applies them.
 */
public class AlertDialogBuilder {
    public final AlertParams params = new AlertParams();
    private final Context context;
    private final MaterialAlertDialogBuilder builder;

    public AlertDialogBuilder(Context context) {
        this.context = context;
        this.builder = new MaterialAlertDialogBuilder(context);
    }

    public AlertDialogBuilder(Context context, int themeResId) {
        this.context = context;
        this.builder = new MaterialAlertDialogBuilder(context, themeResId);
    }

    /**
     * The resource is resolved right away with this builder's context, and getText keeps any
     * styling in the string.
     */
    public AlertDialogBuilder setTitle(int titleRes) {
        params.title = context.getText(titleRes);
        return this;
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        params.title = title;
        return this;
    }

    public AlertDialogBuilder setMessage(int messageRes) {
        params.message = context.getText(messageRes);
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        params.message = message;
        return this;
    }

    /**
     * The two setView overloads clear each other's field, so the last call decides between a view
     * object and a layout.
     */
    public AlertDialogBuilder setView(View view) {
        params.view = view;
        params.viewLayoutResId = 0;
        return this;
    }

    public AlertDialogBuilder setView(int layoutResId) {
        params.view = null;
        params.viewLayoutResId = layoutResId;
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textRes, listener);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textRes, listener);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        builder.setSingleChoiceItems(items, checkedItem, listener);
        return this;
    }

    /**
     * The neutral button is held in params, not passed on, so a later call replaces both its text
     * and its listener.
     */
    public AlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        params.neutralButtonText = text;
        params.neutralButtonListener = listener;
        return this;
    }

    public AlertDialogBuilder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
        builder.setSingleChoiceItems(itemsId, checkedItem, listener);
        return this;
    }

    /**
     * An optional field is applied only when set: non-null, or non-zero for resource ids.
     * Cancelable and the three listeners are always applied, so a null listener is passed through
     * as null.
     */
    public AlertDialog create() {
        if (params.title != null) {
            builder.setTitle(params.title);
        }
        if (params.message != null) {
            builder.setMessage(params.message);
        }
        if (params.customTitle != null) {
            builder.setCustomTitle(params.customTitle);
        }
        if (params.view != null) {
            builder.setView(params.view);
        } else if (params.viewLayoutResId != 0) {
            builder.setView(params.viewLayoutResId);
        }
        if (params.iconId != 0) {
            builder.setIcon(params.iconId);
        }
        if (params.adapter != null) {
            // The adapter is applied with adapterListener, which may be null.
            builder.setAdapter(params.adapter, params.adapterListener);
        }
        if (params.neutralButtonText != null) {
            builder.setNeutralButton(params.neutralButtonText, params.neutralButtonListener);
        }
        builder.setCancelable(params.cancelable);
        builder.setOnKeyListener(params.onKeyListener);
        builder.setOnCancelListener(params.onCancelListener);
        builder.setOnDismissListener(params.onDismissListener);
        return builder.create();
    }
}
