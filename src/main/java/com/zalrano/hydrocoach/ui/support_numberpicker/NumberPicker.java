/*
 * Subclass of the platform NumberPicker that adds no behaviour. It keeps the constructors that
 * layout inflation uses, with and without a default style attribute, so XML can refer to this
 * class name.
 */
package com.zalrano.hydrocoach.ui.support_numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The number picker of the settings dialogs (a backport for old platforms, which the platform's
 * own picker serves now).
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
