/*
 * Applies an optional theme before the activity's own onCreate runs. It also offers static helpers
 * that register a WindowInsetsPaddingListener on a root view; each call replaces any insets
 * listener already set on that view. The single-argument form always pads the top and passes no
 * app bar and no extra padding.
 */
package base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;

import app.paywall.WindowInsetsPaddingListener;

/**
 * The un-gated base of every screen: the first-use screens (initial sync, goal calculator, custom
 * goal) extend it directly, and the gated ui.BaseActivity builds its access checks on top of it.
 * Its static helpers lay a screen's root out edge to edge, padded by the system bars.
 */
public abstract class CoreActivity extends AppCompatActivity {

    /**
     * Pads the root by the system bar insets on all four sides.
     */
    public static void applyInsets(View root) {
        ViewCompat.setOnApplyWindowInsetsListener(root, new WindowInsetsPaddingListener(true, null, null));
    }

    /**
     * Pads the root by the system bar insets; the top inset goes to the root only when applyTopPadding
     * is set. An app bar gets the top inset instead, plus the extra padding when one is given.
     */
    public static void applyInsets(ViewGroup root, boolean applyTopPadding, View appBar, Insets extraPadding) {
        ViewCompat.setOnApplyWindowInsetsListener(root, new WindowInsetsPaddingListener(applyTopPadding, appBar, extraPadding));
    }

    /**
     * The theme the screen shows in, set before its views are made; 0 keeps the manifest's theme.
     * The first Firebase version's screens (the V4 migration, ui.BaseSecurityActivity) name theirs.
     */
    protected int getThemeResource() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate so that views inflated afterwards use the
        // chosen theme. getThemeResource is called twice, so an override must return the same
        // value on both calls.
        if (getThemeResource() != 0) {
            setTheme(getThemeResource());
        }
        super.onCreate(savedInstanceState);
    }
}
