/*
 * Gives a NumberPicker a value-change listener that ignores every change, so the picker's value is
 * only read later.
 */
package app.dialogs;

import android.widget.NumberPicker;

public final class NoOpValueChangeListener
    implements NumberPicker.OnValueChangeListener
{
    @Override
    public final void onValueChange(NumberPicker picker,
                              int oldVal,
                              int newVal)
    {
    }
}
