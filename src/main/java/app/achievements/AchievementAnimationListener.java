/*
 * Forwards each frame of a value animator to the badge image of an AchievementDialogActivity. Mode
 * 0 reads the animated value as an Integer rotation, and other modes read it as a Float scale. So
 * an animator attached in a given mode must produce values of the matching boxed type, or the cast
 * throws.
 */
package app.achievements;

import android.animation.ValueAnimator;

import com.zalrano.hydrocoach.ui.achievements.AchievementDialogActivity;

public final class AchievementAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final AchievementDialogActivity activity;

    public AchievementAnimationListener(AchievementDialogActivity achievementDialogActivity, int mode) {
        this.mode = mode;
        this.activity = achievementDialogActivity;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int i = this.mode;
        AchievementDialogActivity achievementDialogActivity = this.activity;
        // Mode 0 rotates the badge, any other mode scales it.
        switch (i) {
            case 0:
                int rotationFlag = AchievementDialogActivity.DEFAULT_FLAG;
                achievementDialogActivity.getClass();
                int rotation = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                // Negative rotations are skipped, so the badge keeps its last angle.
                if (rotation >= 0) {
                    achievementDialogActivity.badgeImage.setRotation(rotation);
                }
                break;
            default:
                int scaleFlag = AchievementDialogActivity.DEFAULT_FLAG;
                achievementDialogActivity.getClass();
                float scale = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                // Only positive scales are applied; a value of 0 or below leaves the previous
                // scale, so this listener never shrinks the badge to nothing.
                if (scale > 0.0f) {
                    achievementDialogActivity.badgeImage.setScaleX(scale);
                    achievementDialogActivity.badgeImage.setScaleY(scale);
                    break;
                }
                break;
        }
    }
}
