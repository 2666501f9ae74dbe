/*
 * Holds one BaseTransientBottomBar in a final field set only by the constructor.
 */
package app.snackbar;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public final class SnackbarHolder {
    public final BaseTransientBottomBar snackbar;

    public SnackbarHolder(BaseTransientBottomBar bottomBar) {
        this.snackbar = bottomBar;
    }
}
