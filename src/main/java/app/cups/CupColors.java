/*
 * Keeps one process-wide list of recent cup colours, loaded lazily from a private preferences file
 * as a comma-separated string and rewritten on every addition. getColors fills the cache on first
 * use, falling back to the first eight palette entries when nothing valid is stored. addColor
 * moves a colour to the front, trims the list to the cap and saves it. Both methods are
 * synchronized on the single instance, so they never run at the same time.
 */
package app.cups;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The cup colours: the full palette of the colour chooser (ColorPickerFragment) and the short list
 * of recently used colours the drink editor's colour row shows (CupColorPicker), newest first and
 * kept in the app's preferences. The list starts with the default cup colour and the themes'
 * default colours.
 */
public final class CupColors {
    private static final String PREFS = "cup_colors";
    private static final String KEY_RECENT = "recent_colors";
    /** How many recent colours are kept (more than a row can show). */
    private static final int MAX_RECENT = 12;
    private static CupColors instance;

    /** The palette: the default cup colour first, then the theme defaults and a material set. */
    public final int[] colors = {
            0xFF0076FF, 0xFF4CAF50, 0xFFF48FB1, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0,
            0xFF673AB7, 0xFF3F51B5, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF8BC34A,
            0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFF795548,
            0xFF9E9E9E, 0xFF607D8B};
    private ArrayList<Integer> recent;

    private CupColors() {
    }

    /**
     * Created on the first call; the method is synchronized on the class, so concurrent first
     * calls still get one instance.
     */
    public static synchronized CupColors getInstance() {
        if (instance == null) {
            instance = new CupColors();
        }
        return instance;
    }

    /** The recently used colours, newest first; never empty. */
    public synchronized ArrayList<Integer> getColors(Context context) {
        if (recent == null) {
            recent = new ArrayList<>();
            // TextUtils.join writes Integer.toString values, and an opaque ARGB colour is negative
            // because its alpha byte sets the sign bit; parseInt reads such negative strings back.
            String stored = prefs(context).getString(KEY_RECENT, null);
            if (!TextUtils.isEmpty(stored)) {
                for (String value : stored.split(",")) {
                    try {
                        recent.add(Integer.parseInt(value));
                    } catch (NumberFormatException ignored) {
                        // a damaged entry is skipped
                    }
                }
            }
            if (recent.isEmpty()) {
                for (int i = 0; i < 8; i++) {
                    recent.add(colors[i]);
                }
            }
        }
        return recent;
    }

    /** Puts a colour at the front of the recent colours (once) and stores the list. */
    public synchronized void addColor(Context context, int color) {
        ArrayList<Integer> list = getColors(context);
        // remove(Integer) removes by value, not by index, so an existing copy is dropped before
        // the colour goes to the front; for example, [A, B, C] plus B gives [B, A, C].
        list.remove(Integer.valueOf(color));
        list.add(0, color);
        // Trimming removes from the end, so the oldest colours go first once there are more than
        // twelve.
        while (list.size() > MAX_RECENT) {
            list.remove(list.size() - 1);
        }
        // apply writes in the background, but the cached list is already changed, so later
        // getColors calls see the new order at once.
        prefs(context).edit().putString(KEY_RECENT, TextUtils.join(",", list)).apply();
    }

    /** A colour chosen in the full palette becomes the newest recent colour. */
    public void setSelectedColor(Context context, int color) {
        addColor(context, color);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
