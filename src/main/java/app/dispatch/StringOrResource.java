package app.dispatch;

import android.view.View;
import android.widget.TextView;

import app.items.DisplayItem;
import g6.EnumMappers;

/**
 * Holds literal text or a string resource id, so the text is resolved only when it is bound to a
 * view. kind records which constructor built the object.
 */
public final class StringOrResource {
    // Designed to pass Strings or resources in an object and resolve them as late as possible e.g. in a view
    public final int kind;
    public int resId;
    public String text;

    /**
     * This constructor sets only kind, so resId stays 0 rather than -1 and text stays null.
     */
    public StringOrResource(int kind) {
        this.kind = kind;
    }
    public StringOrResource(String text) {
        this.kind = 1;
        this.resId = -1;
        this.text = text;
    }
    public StringOrResource(int resId, String text) {
        this.kind = 2;
        this.resId = resId;
        this.text = text;
    }
    public StringOrResource(String text, int defaultResId) {
        this.kind = 0;
        this.text = text;
        this.resId = defaultResId;
    }

    /**
     * Text takes precedence over resId, and -1 means no resource. When neither is set, the view
     * text is cleared. Null arguments do nothing.
     */
    public static void bindText(StringOrResource res, TextView textView) {
        if (res == null || textView == null) return;

        if (res.text != null) {
            textView.setText(res.text);
        } else if (res.resId != -1) {
            textView.setText(res.resId);
        } else {
            textView.setText("");
        }
    }

    // Sets the text and shows the view, or hides the view when there is nothing to show
    public static boolean bindTextOrHide(StringOrResource val, TextView view) {
        // The return value says whether the view is now visible. A null value hides a non-null
        // view.
        if (val == null || view == null) {
            if (view != null) view.setVisibility(View.GONE);
            return false;
        }

        if (val.text != null) {
            view.setText(val.text);
            view.setVisibility(View.VISIBLE);
            return true;
        } else if (val.resId != -1) {
            view.setText(val.resId);
            view.setVisibility(View.VISIBLE);
            return true;
        } else {
            view.setVisibility(View.GONE);
            return false;
        }
    }

    // Helper method to convert this class to DisplayItem
    public DisplayItem toDisplayItem() {
        DisplayItem displayItem = new DisplayItem();
        displayItem.resId = resId;
        displayItem.text = text;
        return displayItem;
    }

    @Override
    public String toString() {
        // Only kind 1 gets a readable form; every other kind uses Object's default.
        switch (kind) {
            case 1:
                if (text != null) return text.toString();
                if (resId != -1) return EnumMappers.appendIndex(resId, "StringRes:");
                return "";
            default:
                return super.toString();
        }
    }
}
