/*
 * Static wrappers around the platform shortcut API: a builder and icon setter for building a
 * ShortcutInfo, and add or update calls on a ShortcutManager. The class has no instances and keeps
 * no state.
 */
package app.shortcuts;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import java.util.List;

/**
 * The launcher shortcuts of the cups (API 25 and later): a shortcut builder for a cup id, its icon,
 * and adding or updating the dynamic shortcuts.
 */
public final class ShortcutHelper {
    private ShortcutHelper() {
    }

    public static ShortcutInfo.Builder createShortcutBuilder(Context context, String id) {
        return new ShortcutInfo.Builder(context, id);
    }

    public static void setIcon(ShortcutInfo.Builder builder, Icon icon) {
        builder.setIcon(icon);
    }

    public static void addShortcuts(ShortcutManager manager, List<ShortcutInfo> shortcuts) {
        // An empty list makes no manager call at all, so callers may pass a filter result that
        // matched nothing.
        if (!shortcuts.isEmpty()) {
            manager.addDynamicShortcuts(shortcuts);
        }
    }

    public static void updateShortcuts(ShortcutManager manager, List<ShortcutInfo> shortcuts) {
        // Same empty-list guard as addShortcuts: nothing is sent to the manager for an empty list.
        if (!shortcuts.isEmpty()) {
            manager.updateShortcuts(shortcuts);
        }
    }
}
