/*
 * Prepares a signed-in user with a goal and a profile in the fake database, then opens the
 * settings activity and clicks rows on whatever page it shows. Tests call returningUser first,
 * because userRef needs the signed-in uid and the session is reloaded from the data written there.
 * openSettings, page and click then step through the pages, and the main looper is idled after
 * each step so posted work finishes.
 */
package app.prefs;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalrano.hydrocoach.ui.pref.PrefActivity;

import org.joda.time.DateTime;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import dates.DateKeys;

/** What the settings tests share: a signed-in user with a goal for today, and the settings host opened as the main screen opens it. */
final class SettingsFlow {
    private SettingsFlow() {
    }

    /** Signed in (not anonymous), metric, with a goal of 2 l stored for today. */
    static FirebaseUser returningUser() {
        // the application starts as the system starts it: the startup provider runs the initializers
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "com.zalrano.hydrocoach.androidx-startup");
        FirebaseAuth.resetForTests();
        FirebaseDatabase.getInstance().resetForTests();
        FirebaseUser user = FirebaseAuth.signInForTests("settings-user", "Settings User", "settings@hydrocoach.invalid");
        Map<String, Object> target = new HashMap<>();
        // Amounts are stored as ml times 1,000,000, so 2000 ml is 2,000,000,000.
        target.put("sm", 2000L * 1000000L);
        userRef().child("trgt").child(DateKeys.dayKey(DateTime.now())).setValue(target);
        Map<String, Object> profile = new HashMap<>();
        profile.put("gndr", 1);
        profile.put("unit", 10);
        profile.put("brthY", 1990);
        userRef().child("prf").child("prof").setValue(profile);
        // Lets the database writes settle before the session reloads from them.
        ShadowLooper.idleMainLooper();
        // the session holder is one per process and Robolectric keeps it between tests: load this user anew
        app.reminder.AnalyticsLogger.log(null);
        ShadowLooper.idleMainLooper();
        return user;
    }

    static DatabaseReference userRef() {
        // Needs a signed-in user: with none, getCurrentUser() gives null and the getUid call
        // fails.
        return FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /** The settings host as the main screen's settings entry starts it (caller 24, root page). */
    static PrefActivity openSettings() {
        Intent intent = PrefActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication(), 24, "PrefFragmentRoot", false, null);
        // setup() takes the activity through create, start and resume, and the idle after it lets
        // the first page's posted work run.
        PrefActivity activity = Robolectric.buildActivity(PrefActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static Fragment page(PrefActivity activity) {
        return activity.getCurrentFragment();
    }

    /** Clicks the row with the key (a string resource) on the page shown now. */
    static void click(PrefActivity activity, int keyRes) {
        // The cast fails if the current page is not a BasePreferenceFragment, so this works only
        // on preference pages.
        BasePreferenceFragment page = (BasePreferenceFragment) page(activity);
        Preference preference = page.findPreference(activity.getString(keyRes));
        page.onPreferenceClick(preference);
        ShadowLooper.idleMainLooper();
    }
}
