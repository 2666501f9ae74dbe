package com.zalrano.hydrocoach.ui;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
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

/** A signed-in user opens the account from the drawer header and signs out: back to the intro. */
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
        accountActivity.onOptionsItemSelected(new RoboMenuItem(2131427926));
        ShadowLooper.idleMainLooper();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent next = shadowOf(accountActivity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
    }
}
