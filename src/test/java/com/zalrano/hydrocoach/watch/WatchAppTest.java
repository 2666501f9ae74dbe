/*
 * Runs the watch app's MainActivity after the phone's shared items have been put into the local
 * data layer. It checks the three pages: today's total, the drink log and the cup list. It also
 * checks what adding a cup, deleting a drink and a delivered reminder do. Before each test the
 * layer is reset and filled under the phone's node with the account, two setup flags, settings,
 * two cups and one 300 ml drink at the current time. startWatch waits until the today page exists,
 * because the pages appear only once the data is loaded. The helpers read views by fragment type.
 */
package com.zalrano.hydrocoach.watch;

import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.LocalDataLayer;
import com.zalrano.hydrocoach.DrinkLogFragment;
import com.zalrano.hydrocoach.IntakeFragment;
import com.zalrano.hydrocoach.MainActivity;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.TodayFragment;
import com.zalrano.hydrocoach.services.WearDataListenerServiceOnWatch;
import com.zalrano.hydrocoach.share.endpoints.Endpoints;
import com.zalrano.hydrocoach.share.widgets.hydrationpie.HydrationPie;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Wear OS watch app, started from its MainActivity. The phone's side of the data layer is played by the test:
 * it puts the items the phone app shares (account, settings, cup sizes, a drink) through the local data layer
 * stand-in. The watch app has no Application class of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w320dp-h320dp")
public class WatchAppTest {

    /**
     * Account key used in every per-account path below.
     */
    private static final String ACCOUNT = "anna@example.com";
    /**
     * Node name the phone's items are put from.
     */
    private static final String PHONE = "phone";
    /**
     * Time of the seeded drink, taken anew before each test so the drink falls on today.
     */
    private long drinkTime;

    @Before
    public void phoneSharedItsData() {
        // Reset first, so items from an earlier test do not stay in the layer.
        LocalDataLayer.resetForTests();
        DataMap account = new DataMap();
        account.putString("account", ACCOUNT);
        LocalDataLayer.putFromNode(PHONE, Endpoints.CurrentAccountEndpoint.path(), account);
        DataMap initialSync = new DataMap();
        initialSync.putBoolean("initial_sync_done", true);
        LocalDataLayer.putFromNode(PHONE, Endpoints.InitialSyncEndpoint.path(), initialSync);
        DataMap phoneSetup = new DataMap();
        phoneSetup.putBoolean("phone_setup_done", true);
        // This path and the ones after it include the account, so they must match the account put
        // in the first item.
        LocalDataLayer.putFromNode(PHONE, Endpoints.PhoneSetupEndpoint.path(ACCOUNT), phoneSetup);
        DataMap settings = new DataMap();
        settings.putInt("unit_type_id", 1);
        // The 2000 target is what the today page shows as "of 2000 ml".
        settings.putInt("target_amount", 2000);
        settings.putInt("default_cup_size_id", 1);
        LocalDataLayer.putFromNode(PHONE, Endpoints.SettingsEndpoint.path(ACCOUNT), settings);
        // Cups under /1 and /2 with 250 and 500 ml; the intake page is expected to list them in
        // that order.
        LocalDataLayer.putFromNode(PHONE, Endpoints.CupSizesEndpoint.path(ACCOUNT) + "/1", cup(1, 250));
        LocalDataLayer.putFromNode(PHONE, Endpoints.CupSizesEndpoint.path(ACCOUNT) + "/2", cup(2, 500));
        drinkTime = DateTime.now().getMillis();
        DataMap drink = new DataMap();
        drink.putInt("amount", 300);
        drink.putInt("hydration_factor", 100);
        drink.putInt("cup_type_id", 1);
        drink.putLong("intake_date_time", drinkTime);
        // The drink at the current time is today's only drink, so today's total starts at 300 ml.
        LocalDataLayer.putFromNode(PHONE, Endpoints.DrinkLogsEndpoint.pathForRange(ACCOUNT, drinkTime, 77), drink);
    }

    private static DataMap cup(int id, int amount) {
        DataMap cup = new DataMap();
        cup.putInt("id", id);
        cup.putInt("amount", amount);
        cup.putInt("unit_type_id", 1);
        cup.putInt("cup_type_id", 1);
        cup.putInt("max_amount_ml", amount);
        // Integer division by 30: 250 gives 8 and 500 gives 16.
        cup.putInt("max_amount_floz", amount / 30);
        cup.putInt("hydration_factor", 100);
        return cup;
    }

    @Test
    public void theThreePagesShow() throws Exception {
        MainActivity activity = startWatch();

        View today = page(activity, TodayFragment.class);
        assertEquals("300 ml", text(today, R.id.text_sum_intake));
        assertEquals("of 2000 ml", text(today, R.id.text_daily_target));
        assertNotNull(today.findViewById(R.id.hydrationPie));

        // Moves to the second page without animation; settle lets it lay out before its list is
        // read.
        activity.scrollToPage(0, 1, false);
        settle();
        assertEquals(List.of("300 ml"), texts(page(activity, DrinkLogFragment.class), R.id.amount));

        activity.scrollToPage(0, 2, false);
        settle();
        assertEquals(List.of("250 ml", "500 ml"), texts(page(activity, IntakeFragment.class), R.id.name));
    }

    @Test
    public void addingACupRaisesTodaysAmount() throws Exception {
        MainActivity activity = startWatch();
        activity.scrollToPage(0, 2, false);
        settle();

        ViewGroup list = page(activity, IntakeFragment.class).findViewById(R.id.wearable_list);
        View cup500 = null;
        // Finds the 500 ml row by its label, not by its position in the list.
        for (int i = 0; i < list.getChildCount(); i++)
            if ("500 ml".equals(text(list.getChildAt(i), R.id.name)))
                cup500 = list.getChildAt(i);
        assertNotNull(cup500);
        cup500.performClick();
        settle();

        // The seeded 300 ml plus the 500 ml cup gives 800 ml.
        assertEquals("800 ml", text(page(activity, TodayFragment.class), R.id.text_sum_intake));
    }

    @Test
    public void deletingADrinkLowersTodaysAmount() throws Exception {
        MainActivity activity = startWatch();
        activity.scrollToPage(0, 1, false);
        settle();

        View drinkLog = page(activity, DrinkLogFragment.class);
        ViewGroup list = drinkLog.findViewById(R.id.wearable_list);
        assertEquals(1, list.getChildCount());
        // Deletes the only logged drink, so the total must drop to 0 ml and the log must show its
        // empty layout.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        settle();

        assertEquals("0 ml", text(page(activity, TodayFragment.class), R.id.text_sum_intake));
        assertEquals(View.VISIBLE, drinkLog.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void aDeliveredReminderPostsTheNotification() throws Exception {
        startWatch();
        Application app = RuntimeEnvironment.getApplication();
        // Each call to getNextStartedService removes one recorded start, so the empty loop drains
        // those from startup. The next start read is then the one caused by the reminder.
        while (shadowOf(app).getNextStartedService() != null) {
            // the services started for the items above; the reminder comes next
        }

        DataMap reminder = new DataMap();
        reminder.putString("title", "Time to drink");
        reminder.putString("content", "1200 ml to go");
        reminder.putInt("drink_reminder_level", 1);
        reminder.putInt("unit_type_id", 1);
        reminder.putInt("first_cup_size_id", 2);
        reminder.putInt("first_cup_amount", 500);
        // Putting the reminder from the phone node is what starts the watch's listener service.
        LocalDataLayer.putFromNode(PHONE, Endpoints.DrinkNotificationEndpoint.path(ACCOUNT), reminder);

        Intent delivery = shadowOf(app).getNextStartedService();
        assertNotNull(delivery);
        assertEquals(WearDataListenerServiceOnWatch.class.getName(), delivery.getComponent().getClassName());
        // Robolectric only records service starts, so the recorded intent is replayed into a
        // service built and started here.
        Robolectric.buildService(WearDataListenerServiceOnWatch.class, delivery).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        // Up to 250 rounds, each moving the looper on by 50 ms and sleeping 10 ms: about 12.5 s of
        // looper time at most. Each round checks for the notification with id 3.
        for (int i = 0; i < 250 && notification == null; i++) {
            settle();
            notification = shadowOf(manager).getNotification(3);
        }
        assertNotNull(notification);
        assertEquals("Time to drink", notification.extras.getString(Notification.EXTRA_TITLE));
        List<NotificationCompat.Action> actions = new NotificationCompat.WearableExtender(notification).getActions();
        // Two wearable actions, the second labeled with the first cup's amount of 500 given in the
        // reminder.
        assertEquals(2, actions.size());
        assertEquals("500 ml", actions.get(1).getTitle().toString());
    }

    @Test
    public void aDayWithoutAReminderWindowAsksForTheWholeTarget() throws Exception {
        // today's start and end alike: no reminder window on this day
        DataMap times = new DataMap();
        // Joda numbers the days from 1, Monday, to 7, Sunday; the same number is used as the path
        // suffix below.
        times.putInt("day_of_week", DateTime.now().getDayOfWeek());
        times.putString("start_time", "00:00");
        times.putString("end_time", "00:00");
        LocalDataLayer.putFromNode(PHONE, Endpoints.RemindingTimesEndpoint.path(ACCOUNT) + "/" + DateTime.now().getDayOfWeek(), times);
        MainActivity activity = startWatch();

        HydrationPie pie = page(activity, TodayFragment.class).findViewById(R.id.hydrationPie);
        // With a zero-length window on this day, the pie's target is the whole 2000 from the
        // settings.
        assertEquals(2000f, pie.getTargetAmount(), 0f);
    }

    private MainActivity startWatch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settles up to 250 times until the today fragment is present; if it never appears, the
        // assertNotNull below fails.
        for (int i = 0; i < 250 && page(activity, TodayFragment.class) == null; i++)
            settle();
        assertNotNull("the pages are set up once the data is loaded", page(activity, TodayFragment.class));
        return activity;
    }

    /** Runs what the main looper has (GoogleApiClient connects on a worker thread and answers there). */
    private static void settle() throws InterruptedException {
        // Moves the main looper's clock 50 ms so that delayed posts run. The sleep gives the
        // worker thread time to post its answers, and the last idle runs them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View page(MainActivity activity, Class<? extends Fragment> type) {
        // The watch pages are platform android.app.Fragment instances, so the platform fragment
        // manager is searched. The result is null when no fragment of that type is present.
        for (Fragment fragment : activity.getFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return fragment.getView();
        return null;
    }

    private static String text(View parent, int id) {
        // Fails with a cast or null error if the id is not a TextView under the given parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View page, int id) {
        // Reads only the rows the list currently has as child views, in their displayed order.
        ViewGroup list = page.findViewById(R.id.wearable_list);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            found.add(text(list.getChildAt(i), id));
        return found;
    }
}
