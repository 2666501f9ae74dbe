/*
 * An immutable theme record, plus a lookup that turns a theme id into a lowercase analytics name
 * through the shared WeightSyncHub catalogue.
 */
package app.sync;

import app.model.ProductSku;

/**
 * One cup theme of the cup catalogue (see {@link WeightSyncHub}): its id (10 is the default theme,
 * free for everyone), its name and, for the other themes, the product that unlocks it.
 */
public final class CupThemes {
    public final int id;
    public final String name;
    public final ProductSku product;

    public CupThemes(int id, String name, ProductSku product) {
        this.id = id;
        this.name = name;
        this.product = product;
    }

    /** The analytics name of a theme; "empty" for an unknown theme. */
    public static String themeName(int cupThemeId) {
        CupThemes theme = (CupThemes) WeightSyncHub.getSharedInstance().themes.get(cupThemeId);
        // Lowercases with Locale.US so the name does not depend on the device language, e.g.
        // "Bubble" becomes "bubble".
        return theme == null ? "empty" : theme.name.toLowerCase(java.util.Locale.US);
    }
}
