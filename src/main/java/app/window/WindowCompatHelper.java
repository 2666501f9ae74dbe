/*
 * Two static helpers tell a window's decor not to fit the system windows, one through WindowCompat
 * and one directly on the Window.
 */
package app.window;

import android.view.Window;

import androidx.core.view.WindowCompat;

/**
 * Edge-to-edge window setup by platform level, for CommonUtils.setImmersiveUi: the content is laid
 * out behind the status and navigation bars.
 */
public final class WindowCompatHelper {
    private WindowCompatHelper() {
    }

    /** API 35 draws edge to edge by default; the decor is told so explicitly as well. */
    public static void applyForApi35(Window window) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
    }

    /** API 30 to 34: the decor stops fitting the system windows. */
    public static void applyForApi30(Window window) {
        // Window.setDecorFitsSystemWindows exists only from API 30, so this is never to be called
        // below that.
        window.setDecorFitsSystemWindows(false);
    }
}
