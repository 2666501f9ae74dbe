package P2;

/**
 * Listener of a CheckedLinearLayout's checked state. The layout itself applies the change to the
 * listener's owner (app.diary.ItemActionListener kind 10: the plan options of SubscribeActivity),
 * so the listener declares no method of its own.
 */
public interface CheckedChangeListener {
}
