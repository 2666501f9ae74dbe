/*
 * Single-method callback for the end of a view's fill animation.
 */
package pie;

/**
 * Told when the day's pie (BaseHydrationView) has finished its fill animation.
 */
public interface AnimationEndListener {
    void onAnimationEnd();
}
