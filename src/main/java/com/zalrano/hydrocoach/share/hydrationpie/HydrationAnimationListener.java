/*
 * Observer callbacks for the pie's fill animation; every call passes the target value and the
 * value reached so far, both as ints.
 */
package com.zalrano.hydrocoach.share.hydrationpie;

/**
 * Steps of the pie's fill animation, each with the value the animation runs to and the value it
 * has reached.
 */
public interface HydrationAnimationListener {

    void onAnimationStart(int requestedValue, int currentValue);

    void onAnimationProgress(int requestedValue, int currentValue);

    void onAnimationStep(int requestedValue, int currentValue);

    void onAnimationFinish(int requestedValue, int currentValue);
}
