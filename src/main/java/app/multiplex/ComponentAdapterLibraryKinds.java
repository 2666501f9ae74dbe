/*
 * Adapts one object to many library callback interfaces. Each constructor fixes type and target,
 * and each interface method casts target to the class it needs, so only the methods belonging to
 * the role a constructor set up may be called. A few methods, such as get and toString, also
 * switch on type to choose between roles that share a method. target is mutable: getAuth fills a
 * null target with a FirebaseAuth it creates and returns that same instance on later calls. The
 * five child-event callbacks forward to the statistic-kind methods, which act for types 9, 10 and
 * 11 and ignore any other type.
 */
package app.multiplex;

// The library-internal parts of ComponentAdapter, moved out of it unchanged (Crashlytics uncaught-exception
// handling, Install Referrer Play Store check, ContentInfoCompat, ProfileInstaller result codes, font provider
// query, Tink cipher provider, data transport store, asset-descriptor loader, measurement client, window
// insets, file encoder, Gson writer and their constructors), and the statistic kinds 9, 10 and 11 that
// nothing creates any more (their jobs run in app.dashboard.StatisticChildListener/DashboardLoadCallback).
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ChildEventListener;
import B1.C_2;
import B1.q_2;
import B1.w_2;
import B1.x_2;

import E3.s_2;

import O5.f_2;
import O5.h_2;

import W.e_2;
import W.o0_2;
import W.u_2;

import W4.Q1_2;
import W4.V1_2;
import W4.W0_2;
import W4.a0_2;
import W4.r0_2;

import Y5.j_2;

import achievement.AchievementChecker;
import app.analytics.AnalyticsHelper;
import app.util.ConverterHelper;
import app.dashboard.ActivityHelper;
import dashboard.EntryCollector;
import app.dashboard.StatisticFragment;
import app.diary.DiaryDayFragment;
import app.bratevel.SyncManager;
import app.realtime.parse.RealtimeEntityReader;
import units.UnitType;
import weather.WeatherResultListener;

import android.content.ClipData;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContentInfo;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.zalrano.hydrocoach.services.WeatherForecastOfTodayService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PregnancyEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.zalrano.hydrocoach.ui.achievements.AchievementCheckerActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import g6.l_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.TimeoutException;

import javax.crypto.NoSuchPaddingException;

/**
 * One object implements many callback interfaces. type selects the role, and target holds the
 * object of that role; each method casts target, so a type used with the wrong target fails with
 * ClassCastException.
 */
public final class ComponentAdapterLibraryKinds implements x_2, v1.b_2, ChildEventListener, Y1.d_2, u_2, M0.d_2, H3.b_2, f_2, S.b_2, e_2, V1_2, R.b_2, WeatherResultListener, h7.b_2 {
    /**
     * Fixed at construction; only get, toString and the statistic-kind methods read it, and every
     * other method relies on the class of target alone.
     */
    public final int type;
    /**
     * Not final, because getAuth replaces a null target with the FirebaseAuth it creates.
     */
    public Object target;
    /**
     * Holds the controller lock for the whole handling. It blocks on the task via g6.x_2.a, so
     * concurrent uncaught exceptions are handled one at a time. The timestamp is taken before
     * submission so it reflects the crash, not the report.
     */
    public void onUncaughtException(s_2 settingsProvider, Thread thread, Throwable th) {
        l_2 controller = (l_2) this.target;
        synchronized (controller) {
            String message = "Handling uncaught exception \"" + th + "\" from thread " + thread.getName();
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", message, null);
            }
            long currentTimeMillis = System.currentTimeMillis();
            Task task = controller.e.a.b(new g6.j_2(controller, currentTimeMillis, th, thread, settingsProvider));
            try {
                // A timeout and any other failure are both logged and swallowed, so this method
                // never throws, and the controller's lock is released as the block ends.
                g6.x_2.a(task);
            } catch (TimeoutException e) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null);
            } catch (Exception e) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e);
            }
        }
    }

    /**
     * True only when the Play Store package reports a version code of at least 80837300. A missing
     * package manager or any exception is logged and yields false, never an exception.
     */
    public boolean isPlayStoreCompatible() {
        r0_2 referrerDetails = (r0_2) this.target;
        try {
            q_2 packageInfo = G4.c_2.a(referrerDetails.a);
            if (packageInfo != null) {
                // The bound is inclusive: a version code of 80837300 passes and 80837299 fails.
                return packageInfo.c(128, "com.android.vending").versionCode >= 80837300;
            }
            a0_2 googlePlayInstallReferrerSDKLogger = referrerDetails.y;
            r0_2.k(googlePlayInstallReferrerSDKLogger);
            googlePlayInstallReferrerSDKLogger.D.a("Failed to get PackageManager for Install Referrer Play Store compatibility check");
            return false;
        } catch (Exception e) {
            Exception e2 = e;
            a0_2 googlePlayInstallReferrerSDKLogger2 = referrerDetails.y;
            r0_2.k(googlePlayInstallReferrerSDKLogger2);
            googlePlayInstallReferrerSDKLogger2.D.b(e2, "Failed to retrieve Play Store version for Install Referrer");
            return false;
        }
    }

    /**
     * a, l, n and r all cast target to ContentInfo, so they work only on an instance built by the
     * ContentInfo constructor, type 17.
     */
    @Override
    public ClipData a() {
        return ((ContentInfo) this.target).getClip();
    }

    /**
     * Codes 1 to 8, 10 and 11 get a name; 9 and any other code are logged with an empty name. For
     * codes 6, 7 and 8 the serializable is cast to Throwable, so those calls must pass a Throwable
     * or null. The code always reaches the receiver.
     */
    @Override
    public void b(int resultCode, Serializable serializable) {
        String RESULT_CODE_NAME = "";
        switch (resultCode) {
            case 1:
                RESULT_CODE_NAME = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                RESULT_CODE_NAME = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                RESULT_CODE_NAME = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                RESULT_CODE_NAME = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                RESULT_CODE_NAME = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                RESULT_CODE_NAME = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                RESULT_CODE_NAME = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                RESULT_CODE_NAME = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                RESULT_CODE_NAME = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                RESULT_CODE_NAME = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            // For these codes serializable may be null; casting null to Throwable succeeds, and
            // the name is then logged without a stack trace.
            Log.e("ProfileInstaller", RESULT_CODE_NAME, (Throwable) serializable);
        } else {
            Log.d("ProfileInstaller", RESULT_CODE_NAME);
        }
        ((ProfileInstallReceiver) this.target).setResultCode(resultCode);
    }

    @Override
    public void c() {
        ((X0.q_2) this.target).cancel();
    }

    @Override
    public void close() {
        // A null target, which the Context and Uri constructor leaves when no client was acquired,
        // is skipped instead of released.
        ContentProviderClient contentProviderClient = (ContentProviderClient) this.target;
        if (contentProviderClient != null) {
            contentProviderClient.release();
        }
    }

    /**
     * Tries GmsCore_OpenSSL, then AndroidOpenSSL, and returns the first provider whose r call
     * succeeds. Failures are swallowed, and a provider not installed is skipped. Once the list is
     * exhausted, r(null) is the last attempt, and its exception propagates.
     */
    @Override
    public Object g() throws NoSuchAlgorithmException, NoSuchPaddingException {
        ArrayList arrayList = new ArrayList();
        // Order matters: GmsCore_OpenSSL is tried first, so when both are installed AndroidOpenSSL
        // is used only if the first call fails.
        for (String str : new String[]{"GmsCore_OpenSSL", "AndroidOpenSSL"}) {
            Provider provider = Security.getProvider(str);
            if (provider != null) {
                arrayList.add(provider);
            }
        }
        Iterator it = arrayList.iterator();
        Throwable th = null;
        while (true) {
            boolean z = it.hasNext();
            h_2 factory = (h_2) this.target;
            if (!z) {
                return factory.r((Provider) null);
            }
            try {
                // The first provider whose r returns wins, and the remaining ones are not tried;
                // with only AndroidOpenSSL installed and its r failing, the next pass reaches
                // r(null).
                return factory.r((Provider) it.next());
            } catch (Exception e) {
                if (th == null) {
                    th = e;
                }
            }
        }
    }

    @Override
    public Object get() {
        // Each call builds a new object, and nothing is cached. Type 12 needs an n1.l_2 target,
        // and every other type an h7.c_2 target.
        switch (this.type) {
            case 12: {
                Context context = (Context) ((n1.l_2) this.target).b;
                // Integer.valueOf boxes M3.j_2.d and the value is unboxed straight back to int, so
                // it passes through unchanged.
                int schemaVersion = Integer.valueOf(M3.j_2.d);
                return new M3.j_2(context, "com.google.android.datatransport.events", schemaVersion);
            }
            default:
                return new e7.l_2((R6.b_2) ((h7.c_2) this.target).a);
        }
    }

    @Override
    public void h() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public w_2 i(C_2 requestContext) {
        // The inner loader comes from the request context for Uri to AssetFileDescriptor and is
        // wrapped with the Resources held in target.
        w_2 loader = requestContext.b(Uri.class, AssetFileDescriptor.class);
        return new B1.b_2((Resources) this.target, loader);
    }

    /**
     * Only an empty origin is accepted; a non-empty one throws. The bundle is logged as an "_err"
     * event with origin "auto" at the current time.
     */
    @Override
    public void k(String origin, String name, Bundle bundle) {
        boolean empty = TextUtils.isEmpty(origin);
        W0_2 measurement = (W0_2) this.target;
        if (!empty) {
            measurement.getClass();
            throw new IllegalStateException("Unexpected call on client side");
        }
        ((r0_2) measurement.a).D.getClass();
        measurement.s("auto", "_err", bundle, true, true, System.currentTimeMillis());
    }

    @Override
    public int l() {
        return ((ContentInfo) this.target).getFlags();
    }

    /**
     * A null client or a RemoteException yields null rather than an exception. The selection has
     * one placeholder, so selectionArgs must carry exactly one value.
     */
    @Override
    public Cursor m(Uri uri, String[] projection, String[] selectionArgs) {
        ContentProviderClient contentProviderClient = (ContentProviderClient) this.target;
        if (contentProviderClient == null) {
            return null;
        }
        try {
            // The two trailing nulls are the sort order and the cancellation signal, so the query
            // runs in the provider's order and cannot be cancelled.
            return contentProviderClient.query(uri, projection, "query = ?", selectionArgs, null, null);
        } catch (RemoteException e) {
            Log.w("FontsProvider", "Unable to query the content provider", e);
            return null;
        }
    }

    @Override
    public ContentInfo n() {
        return (ContentInfo) this.target;
    }

    /**
     * Reacts only when the insets differ from the stored ones, so repeated identical dispatches
     * skip the relayout. The insets are returned unchanged.
     */
    @Override
    public W.r0_2 p(View view, W.r0_2 windowInsetsCompat) {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.target;
        // Objects.equals accepts a null stored value, so the first non-null insets always count as
        // a change.
        if (!Objects.equals(coordinatorLayout.D, windowInsetsCompat)) {
            coordinatorLayout.D = windowInsetsCompat;
            // E is true only when d() is positive (24 gives true, 0 gives false), and it also
            // feeds the draw decision below.
            boolean z2 = windowInsetsCompat.d() > 0;
            coordinatorLayout.E = z2;
            // Drawing is kept enabled while d() is positive or a background exists; otherwise the
            // view may skip onDraw.
            coordinatorLayout.setWillNotDraw(!z2 && coordinatorLayout.getBackground() == null);
            o0_2 impl = windowInsetsCompat.a;
            if (!impl.m()) {
                int childCount = coordinatorLayout.getChildCount();
                int i = 0;
                while (true) {
                    if (i >= childCount) {
                        break;
                    }
                    View childAt = coordinatorLayout.getChildAt(i);
                    if (childAt.getFitsSystemWindows() && ((H.e_2) childAt.getLayoutParams()).a != null && impl.m()) {
                        break;
                    }
                    i++;
                }
            }
            coordinatorLayout.requestLayout();
        }
        return windowInsetsCompat;
    }

    /**
     * Copies the InputStream in data into file through a 65536-byte buffer borrowed from the pool.
     * Every path returns the buffer with h. Returns true only after the whole stream is written
     * and the file is closed. An IOException is logged and gives false; any other Throwable is
     * rethrown after cleanup.
     */
    @Override
    public boolean q(Object data, File file, v1.h_2 options) {
        boolean success = false;
        byte[] arr = (byte[]) ((y1.f_2) this.target).d(byte[].class, 65536);
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            while (true) {
                // data must be an InputStream; any other type throws ClassCastException inside
                // try, which the Throwable branch handles by returning the buffer and rethrowing.
                int read = ((InputStream) data).read(arr);
                if (read == -1) {
                    break;
                }
                // Only the bytes of this read are written; a 100-byte tail after a full 65536-byte
                // read writes just 100.
                os.write(arr, 0, read);
            }
            // The close is here and not in a finally so a failed flush on close counts as failure
            // before success is set. The second close below is harmless.
            os.close();
            success = true;
            try {
                os.close();
            } catch (IOException e) {
            }
            ((y1.f_2) this.target).h(arr);
        } catch (IOException e2) {
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e2);
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e3) {
                }
            }
            ((y1.f_2) this.target).h(arr);
        } catch (Throwable th) {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e3) {
                }
            }
            ((y1.f_2) this.target).h(arr);
            // Rethrown only after the stream is closed and the buffer returned, so the pool gets
            // the buffer back even on unchecked failures.
            throw th;
        }
        return success;
    }

    @Override
    public int r() {
        return ((ContentInfo) this.target).getSource();
    }

    @Override
    public String toString() {
        // Only type 17 shows the wrapped ContentInfo; every other type falls back to
        // Object.toString.
        switch (this.type) {
            case 17:
                return "ContentInfoCompat{" + ((ContentInfo) this.target) + "}";
            default:
                return super.toString();
        }
    }

    /**
     * An IOException is swallowed, and whatever was written so far, possibly an empty string, is
     * returned.
     */
    public String toJson(Object obj) {
        StringWriter stringWriter = new StringWriter();
        // Only IOException is caught; any other exception from the writer reaches the caller.
        try {
            N6.d_2 gson = (N6.d_2) this.target;
            // A new writer is made per call from the four settings held in target, so separate
            // calls share no writer state.
            N6.e_2 jsonWriter = new N6.e_2(stringWriter, gson.a, gson.b, gson.c, gson.d);
            jsonWriter.h(obj);
            jsonWriter.j();
            jsonWriter.b.flush();
        } catch (IOException e) {
        }
        return stringWriter.toString();
    }

    /**
     * Type 18, whose target is the B field of the passed object rather than the object itself.
     */
    public ComponentAdapterLibraryKinds(Q1_2 activityCallback) {
        this.type = 18;
        this.target = activityCallback.B;
    }

    /**
     * Fields are assigned before the listener is registered, so callbacks never see an unset
     * target.
     */
    public ComponentAdapterLibraryKinds(V4.a_2 measurementSdk, AnalyticsHelper analyticsHelper) {
        this.type = 16;
        this.target = analyticsHelper;
        V5.b_2 listener = new V5.b_2(this, 1);
        measurementSdk.a.zzC(listener);
    }

    /**
     * An unstable client may be null when no provider matches; close and m accept null.
     */
    public ComponentAdapterLibraryKinds(Context context, Uri uri) {
        this.type = 15;
        // Type 15, used with m and close; the client stays acquired until close releases it.
        this.target = context.getContentResolver().acquireUnstableContentProviderClient(uri);
    }

    /**
     * getClass fails fast on a null contentInfo.
     */
    public ComponentAdapterLibraryKinds(ContentInfo contentInfo) {
        this.type = 17;
        contentInfo.getClass();
        this.target = (ContentInfo) contentInfo;
    }

    /**
     * All five child-event callbacks forward unchanged to the statistic-kind methods, which act
     * only for types 9, 10 and 11.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
        onCancelledStatisticKinds(databaseError);
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnap) {
        onChildRemovedStatisticKinds(dataSnap);
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnap, String str) {
        onChildMovedStatisticKinds(dataSnap, str);
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnap, String previousChildName) {
        onChildChangedStatisticKinds(dataSnap, previousChildName);
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnap, String previousChildName) {
        onChildAddedStatisticKinds(dataSnap, previousChildName);
    }

    // Statistic kinds of ComponentAdapter.onCancelled.
    public void onCancelledStatisticKinds(DatabaseError databaseError) {
        // Type 10 passes the cancel to EntryCollector.onLoadCancelled; type 11 returns without
        // using the error, and any other type ignores it.
        switch (this.type) {
            case 10:
                EntryCollector.onLoadCancelled((EntryCollector) this.target);
                break;
            case 11: {
                int flags = ActivityHelper.stateFlags;
                ((ActivityHelper) this.target).getClass();
                return;
            }
        }
    }

    // Statistic kinds of ComponentAdapter.onChildRemoved.
    public void onChildRemovedStatisticKinds(DataSnapshot dataSnap) {
        switch (this.type) {
            case 9: {
                StatisticFragment statisticFragment = (StatisticFragment) this.target;
                statisticFragment.weightMap.put(dataSnap.getRef().D(), dataSnap);
                StatisticFragment.onWeightsChanged(statisticFragment);
                return;
            }
        }
    }

    // Statistic kinds of ComponentAdapter.onChildMoved.
    public void onChildMovedStatisticKinds(DataSnapshot dataSnap, String str) {
        switch (this.type) {
            case 9: {
                StatisticFragment statisticFragment = (StatisticFragment) this.target;
                statisticFragment.weightMap.remove(dataSnap.getRef().D());
                StatisticFragment.onWeightsChanged(statisticFragment);
                break;
            }
        }
    }

    // Statistic kinds of ComponentAdapter.onChildChanged.
    public void onChildChangedStatisticKinds(DataSnapshot dataSnap, String previousChildName) {
        switch (this.type) {
            case 9: {
                StatisticFragment statisticFragment = (StatisticFragment) this.target;
                // put replaces an earlier snapshot under the same key, so the map keeps one
                // snapshot per key.
                statisticFragment.weightMap.put(dataSnap.getRef().D(), dataSnap);
                // Weights arriving before the initial load finishes are stored but do not trigger
                // a refresh each.
                if (statisticFragment.weightsLoaded) {
                    StatisticFragment.onWeightsChanged(statisticFragment);
                }
                return;
            }
            // Type 10 only stores the snapshot, replacing any earlier one under the same key; no
            // refresh is started here.
            case 10:
                ((EntryCollector) this.target).entries.put(dataSnap.getRef().D(), dataSnap);
                return;
            case 11: {
                // A missing or non-Long value leaves storedValue unchanged.
                Long l = (Long) dataSnap.getValue(Long.class);
                if (l != null) {
                    ((ActivityHelper) this.target).storedValue = l.longValue();
                }
                return;
            }
        }
    }

    // Statistic kinds of ComponentAdapter.onChildAdded.
    public void onChildAddedStatisticKinds(DataSnapshot dataSnap, String previousChildName) {
        switch (this.type) {
            case 9: {
                StatisticFragment statisticFragment = (StatisticFragment) this.target;
                statisticFragment.weightMap.remove(dataSnap.getRef().D());
                StatisticFragment.onWeightsChanged(statisticFragment);
                break;
            }
        }
    }

    // FirebaseUI sign-in parts of ComponentAdapter (called only by the FirebaseUI copies app.auth.EmailLinkViewModel
    // and app.auth.flow.AccountLinkHandler).
    /**
     * True only when idpConfig.A is set and a current user exists with l() true.
     */
    public static boolean isSignedIn(FirebaseAuth authViewModelBase, a3.c_2 idpConfig) {
        if (idpConfig.A) {
            FirebaseUser firebaseUser = authViewModelBase.getCurrentUser();
            if (firebaseUser != null && firebaseUser.isAnonymous()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lazily creates and caches FirebaseAuth in target, so later calls return the same instance.
     */
    public FirebaseAuth getAuth(a3.c_2 flowParameters) {
        // A null target marks that no FirebaseAuth has been made yet; after the first call target
        // holds one, and later calls skip this block.
        if (((FirebaseAuth) this.target) == null) {
            Z2.d_2 authUi = Z2.d_2.a(Q5.h_2.f(flowParameters.a));
            Q5.h_2 scratchApp;
            try {
                // Reuses the "FUIScratchApp" app when it already exists. The IllegalStateException
                // means it does not, and it is then created from the options of the app in
                // flowParameters.
                scratchApp = Q5.h_2.f("FUIScratchApp");
            } catch (IllegalStateException unused) {
                Q5.h_2 app = authUi.a;
                app.b();
                app.b();
                scratchApp = Q5.h_2.i(app.c, app.a, "FUIScratchApp");
            }
            // The FirebaseAuth instance is tied to the scratch app, so its sign-in state is
            // separate from that of the app in flowParameters.
            this.target = FirebaseAuth.getInstance(scratchApp);
        }
        return (FirebaseAuth) this.target;
    }
}
