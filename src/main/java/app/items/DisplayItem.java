/*
 * Two public mutable fields; nothing here makes sure only one is set.
 */
package app.items;

/**
 * A text to show, held either as a string resource id or as literal text
 * (built by StringOrResource.toDisplayItem()).
 */
public final class DisplayItem {
    public int resId;
    public String text;
}
