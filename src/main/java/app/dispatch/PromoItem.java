/*
 * Immutable promo row data: list id, name, link, and the layout that getView inflates for it.
 */
package app.dispatch;

public final class PromoItem {
    public final long id;
    public final String name;
    public final int iconRes;
    public final String url;

    public PromoItem(long id, String name, String url, int iconRes) {
        this.id = id;
        this.name = name;
        this.iconRes = iconRes;
        this.url = url;
    }
}
