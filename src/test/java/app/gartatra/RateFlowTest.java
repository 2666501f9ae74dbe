/*
 * Hosts the rate prompt in a bare AppCompatActivity, checks the stored show counter, presses the
 * prompt's "no" button and checks that the feedback dialog is committed and that the answer is
 * stored.
 */
package app.gartatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.prefs2.AppPreferences;
import app.util3.AppHelper;

import com.zalrano.hydrocoach.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Rate job: the "do you like the app" prompt is counted when shown, and its "no" answer
 * opens the feedback form.
 */
@RunWith(RobolectricTestRunner.class)
public class RateFlowTest {
    @Test
    public void noAnswerShowsFeedbackFormAndCountsPrompt() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, so the activity and the dialogs it hosts inflate with a
        // Material Components theme.
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_DayNight_NoActionBar);
        AppCompatActivity activity = controller.setup().get();

        AppHelper.showLikeAppDialog(activity);
        // Draining the looper commits the dialog fragment; the counter is read only after that.
        ShadowLooper.idleMainLooper();
        AppPreferences preferences = AppPreferences.getInstance(activity);
        // One showing gives a count of exactly 1, read from the raw preferences with a default of
        // 0.
        assertEquals(1, preferences.prefs.getInt("feedbackDialogsShowCount", 0));

        DialogFragment likeApp = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_likeapp");
        assertNotNull(likeApp);
        // getDialog is only non-null because the fragment was shown and the looper drained.
        likeApp.getDialog().findViewById(R.id.button_no).performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull("the feedback form opens", activity.getSupportFragmentManager().findFragmentByTag("feedback_dialog"));
        // The "no" answer is also stored as a flag, read with a default of false.
        assertTrue(preferences.prefs.getBoolean("likeAppDialogNoPressed", false));
    }
}
