/*
 * Both tests open the account screen the way the main screen does, through openSignInOrIntro,
 * which for a signed-in user must start AccountActivity. The intent it starts is then built into a
 * real activity. The first test selects the menu item with id 2131427926 and expects the Firebase
 * session to be gone and the intro to be started next. The second test taps the gender row four
 * times and checks the label after each tap.
 */
package com.zalrano.hydrocoach.ui;

import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.auth.FirebaseAuth;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.account.AccountActivity;
import com.zalrano.hydrocoach.ui.firstuse.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in user opens the account from the drawer header: the gender row steps through the genders;
 * signing out goes back to the intro.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
    @Test
    public void signingOutReturnsToTheIntro() {
        StartFlow.returningUser();
        MainActivity main = StartFlow.launch();
        main.openSignInOrIntro();
        Intent account = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());

        AccountActivity accountActivity = Robolectric.buildActivity(AccountActivity.class, account).setup().get();
        ShadowLooper.idleMainLooper();
        // The item goes to onOptionsItemSelected directly, without inflating a menu, so only its
        // id matters.
        accountActivity.onOptionsItemSelected(new RoboMenuItem(2131427926));
        ShadowLooper.idleMainLooper();

        // Both the cleared user and the intro start are checked only after idling, so posted work
        // has run.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent next = shadowOf(accountActivity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void genderRowStepsThroughEveryGender() {
        StartFlow.returningUser();
        MainActivity main = StartFlow.launch();
        main.openSignInOrIntro();
        // the account screen covers the main screen, which stops
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // A returning user has no gender stored, so the row starts on the not-set text.
        assertEquals(account.getString(R.string.gender_not_set), account.genderText.getText().toString());
        // each tap on the row stores the next gender, round to the first
        for (int shown : new int[] {R.string.gender_female, R.string.gender_male, R.string.gender_non_binary, R.string.gender_not_set}) {
            account.findViewById(R.id.gender_row).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(account.getString(shown), account.genderText.getText().toString());
        }
    }
}
