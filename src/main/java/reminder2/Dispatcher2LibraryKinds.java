// Library internals that the shrinker had merged into reminder2.Dispatcher2 (Glide-style loader factory, Dagger
// provider, ContentInfo builder, NestedScrollView scroll helper, deferred deep-link/analytics logging, AdMob request
// builder, Google Fit FitnessOptions builder scopes, Tasks latch, ads internals). Nothing in the app starts them;
// kept out of the build (build/excluded.txt) as a record of the original file.
package reminder2;

import achievement.AchievementHelper2;

import app.adapter.IntakeAdapter;

import ads.AdRequestBuilder;

import analytics.AnalyticsHost;
import analytics.AnalyticsLogger;

import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.ContentInfo;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.M0_2;

import app.bridge.TaggedDelegate;

import cache.Sentinel;
import cache.SimpleCache;

import app.elteren.pages.SyncCallback;

import com.zalrano.hydrocoach.services.PartnerConnectionActualDataSyncService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Challenge;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailyReminderTime;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;
import com.zalrano.hydrocoach.ui.achievements.AchievementCheckerActivity;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.O_2;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.internal.ads.zzaqf;
import com.google.android.gms.internal.ads.zzaqk;
import com.google.android.gms.internal.ads.zzcai;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import completion.CompletionCallback;

import contentinfo.ContentInfoCompat;

import app.dashboard.ActivityHelper;
import app.dashboard.DashboardFragment;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import deeplink.ActivityCallback;
import deeplink.DeepLinkState;
import deeplink.DeferredDeepLinkHandler;
import deeplink.EventLogger;
import deeplink.SizeCategory;
import deeplink.SizeCategoryParser;

import app.handlers.DelegatingHolder;

import app.drink.DrinkTypes;

import factory.ObjectFactory;

import handlers.AsyncHandler;
import handlers.AsyncHandler26;
import handlers.ValueHolder;

import app.healthdata.read.HealthStreamTask;

import holder.DelegatingHolder2;

import image.ImageLoader;

import inject.InstanceProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

import loader.LoaderFactory;
import loader.LoaderProvider;
import loader.RequestContext;

import app.multiplex.ComponentAdapter;

import options.OptionsHolder2;

import org.joda.time.DateTime;

import paywall.Paywall;

import result.ResultHolder;
import result.ResultProvider;
import result.ResultSink;

import com.google.firebase.database.Query;

import supplier.ValueSupplier;

import app.bratevel.PermissionFlowListener;
import app.bratevel.SyncManager;
import app.bratevel.SyncResultCallback;

import app.team.TeamFragment;

import util.ValueUtils;

import viewsupport.ScrollController;
import viewsupport.ViewBinder;
import viewsupport.ViewContent;

/**
 * The library roles of the merged Dispatcher2; the app roles stay in Dispatcher2.
 */
public class Dispatcher2LibraryKinds implements LoaderFactory, InstanceProvider, ResultProvider, ViewBinder, EventLogger, ScrollController,
        OnSuccessListener, OnFailureListener, OnCanceledListener, zzaqf, CompletionCallback, ChildEventListener {
    /**
     * Fixed when the object is built, and it decides which role the object plays. The
     * ChildEventListener callbacks below switch on it. The constructors set 17 (ClipData), 15
     * (OptionsHolder2) or whatever int the caller passes.
     */
    public final int kind;
    /**
     * Each method casts this to the type its role expects (ImageLoader, NestedScrollView, HashSet,
     * CountDownLatch and others). Calling a method on an instance built for another kind throws
     * ClassCastException.
     */
    public Object delegate;

    /**
     * Built on the first call to getSharedInstance and returned unchanged by every later call.
     */
    public static Dispatcher2 sharedInstance;
    /**
     * ContentInfo role, kind 17. The delegate comes from ContentInfoCompat.create with the clip
     * and its source.
     */
    public Dispatcher2LibraryKinds(ClipData clipData, int source) {
        this.kind = 17;
        this.delegate = ContentInfoCompat.create(clipData, source);
    }

    public boolean loadImage(ImageView imageView, Uri uri, String str) {
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            return false;
        }

        // The cast comes after the scheme check. Rejected URIs therefore never need the delegate
        // to be an ImageLoader.
        ImageLoader imageLoader = (ImageLoader) this.delegate;
        imageLoader.load(imageView, uri, imageLoader.createOptions(imageView.getContext()));
        return true;
    }

    /**
     * The shared instance is a Dispatcher2 of kind 5 over an ObjectFactory of kind 9. Later calls
     * skip construction and return the same object.
     */
    public static Dispatcher2 getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new Dispatcher2(new ObjectFactory(9), 5);
        }
        return sharedInstance;
    }

    // Only single-character codes are parsed; anything else is UNINITIALIZED.
    public static Dispatcher2 fromCategoryCode(String code) {
        // TextUtils.isEmpty treats null as empty, so a null code never reaches charAt. charAt(0)
        // is only evaluated when the length is exactly 1. For example, "A" goes to fromChar('A'),
        // while "" and "AB" both give UNINITIALIZED. Whatever the category, the result is wrapped
        // in a Dispatcher2 of kind 18.
        SizeCategory category = !TextUtils.isEmpty(code) && code.length() <= 1
                ? SizeCategoryParser.fromChar(code.charAt(0))
                : SizeCategory.UNINITIALIZED;
        return new Dispatcher2(category, 18);
    }

    @Override
    public float getScrollFactor() {
        // Returns the view's vertical scroll factor with its sign flipped, so a factor of 64 comes
        // back as -64.
        return -((NestedScrollView) this.delegate).getVerticalScrollFactorCompat();
    }

    @Override
    public boolean scrollBy(float amount) {
        // A zero amount returns false straight away, and stopScroll is not called.
        if (amount == 0) {
            return false;
        }

        // stopScroll runs before the new offset is applied. The cast to int truncates toward zero,
        // so an amount of 0.7 scrolls by 0 but still returns true.
        stopScroll();

        ((NestedScrollView) this.delegate).j((int) amount);
        return true;
    }

    @Override
    public void stopScroll() {
        ((NestedScrollView) this.delegate).d.abortAnimation();
    }

    /**
     * A non-empty appId gives false. Otherwise the result is whether the state's log tag is
     * loggable at level 3, which is Log.DEBUG.
     */
    public boolean needsReset() {
        DeferredDeepLinkHandler deepLinkHandler = (DeferredDeepLinkHandler) this.delegate;
        if (!TextUtils.isEmpty(deepLinkHandler.appId)) {
            return false;
        } else {
            DeepLinkState state = deepLinkHandler.state;
            // The state must be initialized before getTag is read from it.
            DeferredDeepLinkHandler.ensureInitialized(state);
            return Log.isLoggable(state.getTag(), 3);
        }
    }

    @Override
    public Type getType() {
        // Valid only when the delegate is a java.lang.reflect.Type. It is returned as is.
        return (Type) this.delegate;
    }

    @Override
    public ViewContent build() {
        // Each call builds a new ContentInfo from the builder's current settings and wraps it in a
        // ComponentAdapter inside a ViewContent. The setExtras, setLinkUri and setFlags calls made
        // before this are what shape the result.
        return new ViewContent(new ComponentAdapter(((ContentInfo.Builder) this.delegate).build()));
    }

    @Override
    public LoaderProvider createLoader(RequestContext context) {
        // The request context is ignored. Every call wraps the same TaggedDelegate in a new
        // ValueSupplier.
        return new ValueSupplier((TaggedDelegate) this.delegate);
    }

    @Override
    public Object attach(ResultSink sink) {
        // The holder is made first so that one and the same object is handed to the sink, wrapped
        // in a TaggedDelegate of kind 20, and returned to the caller.
        ResultHolder holder = new ResultHolder(sink);
        sink.register(new TaggedDelegate(holder, 20));
        return holder;
    }

    @Override
    public Object get() {
        // Reads the package name of the Context held as the DelegatingHolder2 target. A null name
        // is turned into a NullPointerException here instead of being returned.
        String packageName = ((Context) ((DelegatingHolder2) this.delegate).target).getPackageName();
        if (packageName == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return packageName;
    }

    @Override
    public void logEvent(String appId, String name, Bundle bundle) {
        // When appId is null or empty, nothing is posted. A warning is logged under the event
        // name, but only if the callback has a deep-link handler. With an appId, a
        // HealthStreamTask carrying this object, the appId, the name and the bundle is posted to
        // the callback's scheduler, so the work happens after this method returns.
        if (TextUtils.isEmpty(appId)) {
            DeferredDeepLinkHandler deepLinkHandler = ((ActivityCallback) this.delegate).deepLinkHandler;
            if (deepLinkHandler != null) {
                DeepLinkState state = deepLinkHandler.state;
                DeferredDeepLinkHandler.ensureInitialized(state);
                state.warnings.log(name, "AppId not known when logging event");
            }
        } else {
            ((ActivityCallback) this.delegate).getScheduler().post(new HealthStreamTask(this, appId, name, bundle));
        }
    }

    /**
     * The bundle is passed on unchanged under the fixed strings "clx" and "_ae". The delegate must
     * be both an AnalyticsHost and an AnalyticsLogger.
     */
    @Override
    public void logAnalytics(Bundle bundle) {
        ((AnalyticsLogger) ((AnalyticsHost) this.delegate)).log("clx", "_ae", bundle);
    }

    @Override
    public void setExtras(Bundle bundle) {
        // Extras, link URI and flags go into the builder and only take effect in the ContentInfo
        // made by a later build() call.
        ContentInfoCompat.setExtras((ContentInfo.Builder) this.delegate, bundle);
    }

    @Override
    public void setLinkUri(Uri uri) {
        ContentInfoCompat.setLinkUri((ContentInfo.Builder) this.delegate, uri);
    }

    @Override
    public void setFlags(int i) {
        ContentInfoCompat.setFlags((ContentInfo.Builder) this.delegate, i);
    }

    /**
     * Options role, kind 15. The holder goes through O_2.i before it is stored as the delegate.
     */
    public Dispatcher2LibraryKinds(OptionsHolder2 holder) {
        this.kind = 15;
        O_2.i(holder);
        this.delegate = holder;
    }

    /**
     * Only kinds 3, 12, 14, 21 and 24 get their own delegate. Every other kind, including 8 and
     * 10, starts with an empty HashMap.
     */
    public Dispatcher2LibraryKinds(int kind) {
        this.kind = kind;

        switch (this.kind) {
            case 3:
                this.delegate = new TaggedDelegate(3);
                break;
            case 12:
                // The scope set that addScope fills.
                this.delegate = new HashSet();
                break;
            case 14:
                // The request builder starts with one test device in its list. applyExtras removes
                // it when asked.
                AdRequestBuilder builder = new AdRequestBuilder();
                this.delegate = builder;
                builder.testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB");
                break;
            case 21:
                // API 26 and above get AsyncHandler26, older releases get AsyncHandler. Both are
                // given this object.
                if (Build.VERSION.SDK_INT >= 26) {
                    this.delegate = new AsyncHandler26(this);
                } else {
                    this.delegate = new AsyncHandler(this);
                }
                break;
            case 24:
                // A count of 1: whichever of onSuccess, onFailure or onCanceled runs first
                // releases the waiters. Further countDown calls on a latch already at zero have no
                // effect.
                this.delegate = new CountDownLatch(1);
                break;
            default:
                this.delegate = new HashMap();
        }
    }

    @Override
    public void zza(zzaqk zzaqk) {
        ((zzcai) this.delegate).zzd(zzaqk);
    }

    /**
     * The bundle is stored in the builder's extras under the AdMobAdapter class name, replacing
     * any bundle already stored under that key. If the bundle's "_emulatorLiveAds" flag is true,
     * the test device added at construction is taken off the list. A null bundle is stored first
     * and then throws when the flag is read.
     */
    public void applyExtras(Bundle bundle) {
        AdRequestBuilder builder = (AdRequestBuilder) this.delegate;
        String name = AdMobAdapter.class.getName();
        builder.extras.putBundle(name, bundle);
        if (AdMobAdapter.class.equals(AdMobAdapter.class) && bundle.getBoolean("_emulatorLiveAds")) {
            builder.testDevices.remove("B3EEABB8EE11C2BE770B684D95219ECB");
        }
    }

    /**
     * Needs the HashSet delegate of kind 12. z is true only for access types 0 and 1 and is passed
     * to O_2.a together with the message.
     */
    public void addScope(DataType dataType, int i) {
        boolean z;
        switch (i) {
            case 0:
                z = true;
                break;
            case 1:
                i = 1;
                z = true;
                break;
            default:
                z = false;
                break;
        }

        O_2.a("valid access types are FitnessOptions.ACCESS_READ or FitnessOptions.ACCESS_WRITE", z);

        // Type 0 adds a Scope built from dataType.c and type 1 one built from dataType.d. A null
        // field adds nothing. Because the set is a HashSet, a scope that compares equal to one
        // already present is not added again.
        if (i == 0) {
            String str = dataType.c;
            if (str != null) {
                String str2 = str;
                HashSet scopes = (HashSet) this.delegate;
                Scope scope = new Scope(1, str2);
                scopes.add(scope);
            }
        } else if (i == 1) {
            String fourthField = dataType.d;
            if (fourthField != null) {
                String str3 = fourthField;
                HashSet scopes = (HashSet) this.delegate;
                Scope scope2 = new Scope(1, str3);
                scopes.add(scope2);
            }
        }
    }

    /**
     * onSuccess, onFailure and onCanceled all count down the same latch, so a waiter is released
     * by whichever outcome arrives first.
     */
    @Override
    public void onSuccess(Object aVoid) {
        ((CountDownLatch) this.delegate).countDown();
    }

    @Override
    public void onFailure(Exception ex) {
        ((CountDownLatch) this.delegate).countDown();
    }

    @Override
    public void onCanceled() {
        ((CountDownLatch) this.delegate).countDown();
    }

    public ValueHolder getHolder(int i) {
        return null;
    }

    public ValueHolder getSecondaryHolder(int i) {
        return null;
    }

    // ---- ChildEventListener kinds moved from Dispatcher2.java: kind 8 (an older DashboardFragment's pendingMap,
    // the current DashboardFragment listens through DashboardLoadCallback), kind 10 (app.dashboard.ActivityHelper)
    // and the default kind (achievement.AchievementHelper2, now achievement.AchievementChecker with CheckListener).
    // Nothing in the app creates a Dispatcher2 with these delegates.
    // onCancelled, kinds 8 and 10:
    @Override
    public void onCancelled(DatabaseError databaseError) {
        // Kind 8 ignores cancellation. For the default kind, the helper is detached first. The
        // failure details then go to its checker activity, if one is set, and that reference is
        // cleared so a second cancellation reports nothing.
        switch (this.kind) {
            case 8:
                break;
            case 10:
                int i = ActivityHelper.VERSION;
                ((ActivityHelper) this.delegate).getClass();
                break;
    // onCancelled, default kind:
            default:
                AchievementHelper2 helper = (AchievementHelper2) this.delegate;
                helper.detach();
                AchievementCheckerActivity activity = helper.checkerActivity;
                if (activity != null) {
                    activity.onCheckFailed(databaseError.getDetails());
                    helper.checkerActivity = null;
                }
                return;
        }
    }

    // onChildChanged, kinds 8 and 10:
    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
        // Kind 8 stores the snapshot under its key, replacing any earlier one, and reloads only
        // while loadingShown is set. Kind 10 stores the snapshot without reloading. The default
        // kind stores the child's value as a Long in the helper's progress map under the same key.
        switch (this.kind) {
            case 8: {
                DashboardFragment fragment = (DashboardFragment) this.delegate;
                fragment.pendingMap.put(dataSnapshot.getRef().getKey(), dataSnapshot);
                if (fragment.loadingShown) {
                    DashboardFragment.reloadData(fragment);
                }
                return;
            }
            case 10:
                ((ActivityHelper) this.delegate).pendingMap.put(dataSnapshot.getRef().getKey(), dataSnapshot);
                return;
    // onChildChanged, default kind:
            default:
                ((AchievementHelper2) this.delegate).progress.put(dataSnapshot.getRef().getKey(), (Long) dataSnapshot.getValue(Long.class));
                return;
        }
    }

    // onChildRemoved, kinds 8 and 10:
    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
        // Only kind 8 reacts: it drops the key and always reloads. Kind 10 and the default kind
        // leave their maps unchanged.
        switch (this.kind) {
            case 8: {
                DashboardFragment fragment = (DashboardFragment) this.delegate;
                fragment.pendingMap.remove(dataSnapshot.getRef().getKey());
                DashboardFragment.reloadData(fragment);
                return;
            }
            case 10:
                break;
        }
    }

    // onChildAdded, kinds 8 and 10:
    @Override
    public void onChildAdded(DataSnapshot s, String previousChildName) {
        // Unlike a change, an added child under kind 8 always reloads, whether or not loading is
        // shown. Kind 10 and the default kind do nothing.
        switch (this.kind) {
            case 8: {
                DashboardFragment frag = (DashboardFragment) this.delegate;
                frag.pendingMap.put(s.getRef().getKey(), s);
                DashboardFragment.reloadData(frag);
                return;
            }
            case 10:
                return;
        }
    }

    // onChildMoved, kinds 8 and 10:
    @Override
    public void onChildMoved(DataSnapshot s, String s1) {
        // Kind 8 treats a move as an update to the same key and reloads. The previous sibling's
        // name is not used, and the default kind does nothing.
        switch (this.kind) {
            case 8: {
                DashboardFragment frag = (DashboardFragment) this.delegate;
                frag.pendingMap.put(s.getRef().getKey(), s);
                DashboardFragment.reloadData(frag);
                return;
            }
            // Kind 10 ignores changes.
            case 10:
                return;
        }
    }
}
