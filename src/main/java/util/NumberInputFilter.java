/*
 * An InputFilter that rebuilds the text the edit would produce and rejects the whole edit unless
 * the result is still an optional minus followed by digits.
 */
package util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets an edit field hold a whole number: digits, with an optional minus sign in front (a
 * hydration factor below zero stands for drinks that take water away).
 */
public final class NumberInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The candidate text is the kept text before the edit, then the new source slice, then the
        // kept text after it.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length()).toString();
        // Returning null accepts the edit unchanged and returning "" drops it. "12" to "-12"
        // passes, "1-2" does not, and an empty field passes.
        return result.matches("-?\\d*") ? null : "";
    }
}
