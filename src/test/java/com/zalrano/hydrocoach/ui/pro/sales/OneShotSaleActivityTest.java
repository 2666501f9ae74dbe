/*
 * Follows the first sale from the diary to its screen for a user without purchases. The main
 * screen is launched, the diary's pie page is asked to offer the sale, and the intent it starts is
 * opened as OneShotSaleActivity. On that screen the test checks the two prices, runs a purchase
 * that must leave the user without pro features, and then backs out through the confirmation
 * dialog. idle() advances 2 seconds of looper time per call, while shownDay also lets real time
 * pass for timer threads.
 */
package com.zalrano.hydrocoach.ui.pro.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.startup.InitializationProvider;

import app.diary.DiaryDayFragment;
import app.diary.DiaryDayPieFragment;
import app.reminder.AnalyticsLogger;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.pro.ProTestData;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * One-shot sale: for an unpaid user who never saw a sale, the diary's pie page offers the
 * first sale; its screen shows the sale's lifetime plan with the offerings' price against the
 * regular lifetime price, and buying it on the billing stand-in leaves the user unpaid. Back asks in a dialog, and its button that reads "Leave" closes the sale.
 */
@RunWith(RobolectricTestRunner.class)
public class OneShotSaleActivityTest {
    @Test
    public void diaryOffersFirstSaleWithItsPricePurchaseStaysUnpaidAndLeaveClosesIt() {
        ProTestData.unpaidUserWithGoal("sale-user", "Sale User", "sale@hydrocoach.invalid");

        // The startup provider is created before the main screen, as at launch, so its
        // initializers have already run.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.zalrano.hydrocoach.androidx-startup");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Page 1 of the shown day is taken as the pie page; the cast fails if the page order
        // changes.
        DiaryDayPieFragment pie = (DiaryDayPieFragment) shownDay(main).getPageAt(1);

        // Returns true when the pie page offers the sale, and the offer is seen as the started
        // intent below.
        assertTrue("the diary offers a sale", pie.showSalePromotion());
        Intent offered = shadowOf(main).getNextStartedActivity();
        assertEquals(OneShotSaleActivity.class.getName(), offered.getComponent().getClassName());
        OneShotSaleActivity sale = Robolectric.buildActivity(OneShotSaleActivity.class, offered).setup().get();
        idle();

        assertFalse(sale.isFinishing());
        TextView salePrice = (TextView) sale.binding.quaternary;
        TextView regularPrice = (TextView) sale.binding.lifetime;
        assertEquals(View.VISIBLE, salePrice.getVisibility());
        // Both prices are compared as exact display strings, currency sign included.
        assertEquals("$18.74", salePrice.getText().toString());
        assertEquals("$24.99", regularPrice.getText().toString());

        ((View) sale.binding.tertiaryBackground).performClick();
        // The flag is set as soon as the click is handled, before idle() lets the billing reply
        // arrive.
        assertTrue("the purchase goes to the billing service", sale.purchasing);
        idle();
        assertFalse("the purchase has ended", sale.purchasing);
        // Pro status is read from the session data that AnalyticsLogger holds.
        assertFalse("the stand-in's purchase leaves the user unpaid", UserData.getHasProFeatures(AnalyticsLogger.getState().data));
        assertFalse(sale.isFinishing());

        // back asks first; the button that reads "Leave" closes the sale
        sale.onBackPressed();
        // The latest dialog is the one that back opened.
        Button leave = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Leave", leave.getText().toString());
        leave.performClick();
        idle();
        assertTrue(sale.isFinishing());
    }

    private static DiaryDayFragment shownDay(MainActivity main) {
        // Up to 200 rounds of a 20 ms sleep plus a 2 s idle, about 4 s of real time in all; if the
        // day never loads, the AssertionError below ends the wait.
        for (int i = 0; i < 200; i++) {
            // the day's loaders time out on java.util.Timer threads (500 ms of real time)
            try {
                // Real sleep is needed because Timer threads run on wall-clock time, which the
                // looper clock does not advance.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
            if (main.diaryFragment != null) {
                DiaryDayFragment day = (DiaryDayFragment) main.diaryFragment.getCurrentPage();
                // A day that is present and reports canEdit() is taken as loaded.
                if (day != null && day.canEdit()) {
                    return day;
                }
            }
        }
        throw new AssertionError("the diary did not load its day");
    }

    private static void idle() {
        // Each call moves the main looper's clock on by 2 seconds and runs everything due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
