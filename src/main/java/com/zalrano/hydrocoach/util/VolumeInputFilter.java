/*
 * Filters each edit of a text field so only digits go in and the field never holds more than five
 * characters.
 */
package com.zalrano.hydrocoach.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets only digits into a volume field, at most five.
 */
public class VolumeInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder digits = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (Character.isDigit(source.charAt(i))) {
                digits.append(source.charAt(i));
            }
        }
        // room is five minus the text that stays: with "1234" in the field and "56" typed, room is
        // 1 and only "5" is kept. A paste of "1a2" yields "12".
        int room = 5 - (dest.length() - (dend - dstart));
        return digits.length() > room ? digits.substring(0, Math.max(0, room)) : digits.toString();
    }
}
