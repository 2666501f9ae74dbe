/*
 * One AnimatorListenerAdapter that switches every callback on a mode fixed at construction and
 * casts the untyped target to the class that mode expects. A wrong pairing of mode and target
 * fails with ClassCastException at the first callback that handles that mode. Modes a callback
 * does not list fall to the adapter's empty defaults. Several modes split their work across
 * callbacks: 4 disables on start and re-enables on end or cancel, 7 sets state on start and clears
 * it on end, and 10 steps colours on repeat and completes on end.
 */
package app.ui.dropdown;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import androidx.appcompat.widget.ActionBarOverlayLayout;
import animation.AnimationHost;
import animators.AnimatorHolder;
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.transformation.ExpandableTransformationBehavior;
import progress.ColorCyclingDelegate;
import progress.CompletableColorCyclingDelegate;
import visibility.VisibilityAnimator;
import widget.AnimatedControlView;

/**
 * The other modes of AnimatorCallbackAdapter, moved out of it unchanged: library internals that
 * nothing in the app creates (the material text field's dropdown end icon, the expandable
 * transformation and hide-on-scroll behaviours, ActionBarOverlayLayout's hide/show animation, the
 * floating action button's visibility animator and the progress indicators' colour cycling).
 * Only modes 2 (hydration pie, goal-reached chain) and 11 (achievement confetti) are the app's.
 */
final class AnimatorCallbackAdapterLibraryKinds extends AnimatorListenerAdapter {
    /**
     * Modes 2 and 11 have no case in any callback here, so they only reach the defaults.
     */
    public final int mode;
    public final Object target;

    AnimatorCallbackAdapterLibraryKinds(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Only modes 4 and 6 act on cancel. The other modes that clear state (1, 5 and 7) do it in
        // onAnimationEnd, which follows a cancel.
        switch (mode) {
            // Re-enabling on cancel as well as on end keeps the control from staying disabled.
            case 4: {
                AnimatedControlView control = (AnimatedControlView) target;
                control.setEnabled(true);
                control.innerView.setEnabled(true);
                break;
            }
            // Cancel resets the same fields as end.
            case 6: {
                ActionBarOverlayLayout overlayLayout = (ActionBarOverlayLayout) target;
                overlayLayout.M = null;
                overlayLayout.z = false;
                break;
            }
            default:
                super.onAnimationCancel(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (mode) {
            case 0: {
                DropdownHelper helper = (DropdownHelper) target;
                // The icon state is applied only once this animation ends, then the queued
                // animator starts. pendingAnimator must be set before this animation finishes.
                helper.endIconView.setChecked(helper.endIconChecked);
                // The icon is set before the queued animator starts, so that animator runs from
                // the updated checked state.
                helper.pendingAnimator.start();
                return;
            }
            // Mode 1 has no cancel case; a cancelled run still reaches this reset through the end
            // callback that follows.
            case 1:
                ((ExpandableTransformationBehavior) target).b = null;
                return;
            case 3:
                ((AnimationHost) target).end();
                // Removing itself makes this listener act for one run only.
                animation.removeListener(this);
                return;
            case 4: {
                // Both views are re-enabled here, matching the two disables in onAnimationStart;
                // the cancel branch does the same.
                AnimatedControlView control = (AnimatedControlView) target;
                control.setEnabled(true);
                control.innerView.setEnabled(true);
                return;
            }
            // Like mode 1, this reset is reached on both a normal end and a cancel.
            case 5:
                ((HideBottomViewOnScrollBehavior) target).c = null;
                return;
            case 6: {
                ActionBarOverlayLayout overlayLayout = (ActionBarOverlayLayout) target;
                overlayLayout.M = null;
                overlayLayout.z = false;
                return;
            }
            case 7: {
                // Android calls onAnimationEnd after a cancel too, so this reset runs in either
                // case.
                VisibilityAnimator visibilityAnimator = (VisibilityAnimator) target;
                visibilityAnimator.animState = 0;
                visibilityAnimator.currentAnimator = null;
                return;
            }
            case 8: {
                // For example, if animator B was stored while animator A was still running, the
                // end of A leaves B in the holder.
                AnimatorHolder holder = (AnimatorHolder) target;
                // Only the animator still held is cleared, so a newer animator stored in the
                // meantime is kept.
                if (((ValueAnimator) holder.animator) == animation) {
                    holder.animator = null;
                }
                return;
            }
            case 10:
                // Unlike the other end cases, mode 10 calls the adapter's end before its own
                // handling.
                super.onAnimationEnd(animation);
                CompletableColorCyclingDelegate completableDelegate = (CompletableColorCyclingDelegate) target;
                // Restores infinite repeat (-1) for the next start, reports completion, then
                // clears the request so completion is reported once.
                if (completableDelegate.completeEndRequested) {
                    completableDelegate.animator.setRepeatCount(-1);
                    completableDelegate.completeCallback.notifyComplete();
                    completableDelegate.completeEndRequested = false;
                    return;
                }
                // Without a pending completion request, the end reports nothing and the repeat
                // count stays as it was.
                return;
            default:
                super.onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // The adapter's repeat runs first for every mode, then the mode switch.
        super.onAnimationRepeat(animation);
        switch (mode) {
            case 9: {
                ColorCyclingDelegate delegate = (ColorCyclingDelegate) target;
                // Wraps to 0 after the last colour, so with 3 colours index 2 becomes 0.
                // indicatorColors must not be empty, or the modulo throws.
                delegate.colorIndex = (delegate.colorIndex + 1) % delegate.spec.indicatorColors.length;
                delegate.colorDirty = true;
                return;
            }
            // Same step as mode 9 on the completable delegate: colorIndex 1 with 4 colours becomes
            // 2, and with 4 colours index 3 wraps to 0.
            case 10: {
                CompletableColorCyclingDelegate delegate = (CompletableColorCyclingDelegate) target;
                delegate.colorIndex = (delegate.colorIndex + 1) % delegate.spec.indicatorColors.length;
                // colorDirty is set on every step; nothing in this class clears it.
                delegate.colorDirty = true;
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        switch (mode) {
            case 4: {
                // The control and its innerView stay disabled from the start until the end or
                // cancel branch re-enables them.
                AnimatedControlView control = (AnimatedControlView) target;
                control.setEnabled(false);
                control.innerView.setEnabled(false);
                return;
            }
            case 7: {
                VisibilityAnimator visibilityAnimator = (VisibilityAnimator) target;
                // State 2 and the animator are set here and reset to 0 and null when the animation
                // ends.
                visibilityAnimator.targetView.setVisibilityInternal(0, false);
                visibilityAnimator.animState = 2;
                visibilityAnimator.currentAnimator = animation;
                return;
            }
            default:
                return;
        }
    }
}
