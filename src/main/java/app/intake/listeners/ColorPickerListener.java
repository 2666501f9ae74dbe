/*
 * Callback for the two color picker actions, each receiving the currently visible layout.
 */
package app.intake.listeners;

import android.view.View;

public interface ColorPickerListener {
    void onProColorsClicked(View visibleLayout);

    void onMoreColorsClicked(View visibleLayout);
}
