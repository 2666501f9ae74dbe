/*
 * Starts an activity as a device would and reports what ends up on screen. It takes the class from
 * the start.activity property, or else the first launcher activity the package manager resolves.
 * It then runs the startup provider, optionally seeds a returning user, and follows each activity
 * the current one starts, for at most six hops. After letting real and looper time pass, it walks
 * the visible view tree printing texts and draws the decor view into a PNG.
 */
package com.zalrano.hydrocoach;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;

import dates.DateKeys;
import units.UnitType;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): builds the manifest's launcher activity with its
 * application under Robolectric, follows the screens it opens, prints the texts on the last one and saves a
 * PNG of it under target/. -Dstart.activity=CLASS starts another activity (the watch app's MainActivity);
 * -Dstart.user=returning starts as a returning user (signed in, goal set).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity");
        // An unset or empty property falls back to the manifest's launcher entry.
        if (name == null || name.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
            if (found.isEmpty()) {
                System.out.println("[start] not launched: the manifest declares no MAIN/LAUNCHER activity yet");
                return;
            }
            // With several launcher activities, the first one resolved is taken.
            name = found.get(0).activityInfo.name;
        }
        Class<? extends Activity> cls;
        try {
            // asSubclass throws ClassCastException when the class is not an Activity; only a
            // missing class is reported and skipped.
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("[start] not launched: " + name + " is not built yet (see build/excluded.txt)");
            return;
        }
        // The manifest's startup provider (RevenueCat, event tracker) runs at process start; Robolectric creates none.
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class);
        if ("returning".equals(System.getProperty("start.user"))) {
            // Runs after the startup provider and before the first activity is built, so the
            // launcher already sees the signed-in user and the data.
            signInReturningUser();
        }
        System.out.println("[start] application " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        System.out.println("[start] launched " + name);
        // Each hop idles the looper, takes the next intent the current activity started, and
        // builds that activity with it. The loop ends at the first hop with no started intent or
        // with one lacking a component, such as an implicit intent.
        for (int hop = 0; hop < 6; hop++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break;
            System.out.println("[start] it opened " + next.getComponent().getClassName());
            Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The built activity becomes the current one, so the report below covers the last
            // screen reached.
            activity = Robolectric.buildActivity(nextClass, next).setup().get();
        }
        // the day pages' loaders time out on java.util.Timer threads (500 ms of real time) and the pie
        // animates in: let real and looper time pass until today's page is shown
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            // 100 rounds give about 2 s of real time and 200 s of looper time.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("[start] texts on " + activity.getClass().getName() + ":");
        printTexts(root);
        // Math.max keeps the bitmap at least 1×1 px, since createBitmap rejects a zero width or
        // height, which a view never laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-" + activity.getClass().getSimpleName() + ".png");
        // Creates target/ if it is missing; the file name carries the activity's simple class
        // name.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screen saved to " + png.getAbsolutePath());
    }

    /**
     * -Dstart.user=returning: a user who has been here before, signed in with a daily goal of 2 l set
     * 20 days ago (users/&lt;uid&gt;/trgt/&lt;day&gt; and its index trgt-i, with the unit under prf/prof, as the
     * goal screen stores them) and a glass drunk today, so the launcher goes past the intro and the goal
     * to the main screen and the diary's pie shows today's amount against the goal.
     */
    private static void signInReturningUser() {
        FirebaseUser user = FirebaseAuth.signInForTests("returning-user", "Returning User", "returning@hydrocoach.invalid");
        Map<String, Object> target = new HashMap<>();
        // 2 l in ml times 1,000,000.
        target.put("sm", 2000L * 1000000L);
        target.put("smS", true);
        // Twenty days back, so the goal is already in force today.
        String since = DateKeys.dayKey(DateTime.now().minusDays(20));
        FirebaseDatabase.getInstance().getReference("users").child(user.getUid()).child("trgt")
                .child(since).setValue(target);
        FirebaseDatabase.getInstance().getReference("users").child(user.getUid()).child("trgt-i")
                .child(since).setValue(2000L * 1000000L);
        FirebaseDatabase.getInstance().getReference("users").child(user.getUid()).child("prf/prof/unit")
                .setValue(UnitType.METRIC.value);
        // and a glass of water drunk today (users/<uid>/drnk/<day>, the day's total under drnk-i)
        DateTime now = DateTime.now();
        DatabaseReference day = FirebaseDatabase.getInstance().getReference("users").child(user.getUid()).child("drnk")
                .child(DateKeys.dayKey(now));
        // push() makes a fresh key for the entry under today's day; the entry carries 250 ml and
        // the current time.
        day.child(day.push().getKey()).setValue(new IntakeEntry("Water", 250L * 1000000L, null, null, null, null, null, null, now.getMillis()));
        FirebaseDatabase.getInstance().getReference("users").child(user.getUid()).child("drnk-i")
                .child(DateKeys.dayKey(now)).setValue(250L * 1000000L);
        // Lets the writes settle before any activity is built.
        ShadowLooper.idleMainLooper();
        System.out.println("[start] signed in as " + user.getEmail() + " with a daily goal of 2 l and 250 ml drunk today");
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so hidden pages
        // print nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recurses depth first in child order, so texts print in tree order.
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
