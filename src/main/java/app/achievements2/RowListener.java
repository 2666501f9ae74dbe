/*
 * Holds only an owner object and a kind number and has no methods, so whatever the pair means is
 * up to the code that reads these fields.
 */
package app.achievements2;

/**
 * The click listener each achievements row type gets from AchievementAdapter (one per type, kind
 * 21 in the shrunk build, where it shared its class with unrelated callbacks): the row's holder
 * reaches the adapter through its owner.
 */
public final class RowListener {
    public final Object owner;
    public final int kind;

    public RowListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
