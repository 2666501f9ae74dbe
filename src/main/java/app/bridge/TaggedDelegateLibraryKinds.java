/*
 * One adapter class plays many roles. It implements several library and app callback interfaces,
 * and each method casts delegate to the one type its interface needs, such as a MessageListener,
 * ByteBuffer, IndexedNode, DeepLinkSettings or EnumMap. The final kind, set by a constructor,
 * chooses a branch only in restoreState, onDataEvent, buildLoaderFactory and toString. Elsewhere
 * an instance works only through the methods whose cast matches its delegate, and other calls fail
 * with ClassCastException. Delegates come from the caller, from the one-argument constructor for
 * kinds 2, 3, 7, 12 and 22, or from the EnumMap copy constructor.
 */
package app.bridge;

// The library-internal parts of TaggedDelegate, moved out of it unchanged (WebView message listener, ads
// card info, image-loader digest/loaders/fetchers/encoders, materialize window insets, HTTP error reporting, Realtime
// Database index filter, Google Analytics consent and deferred deep links, Retrofit Optional converter, auth provider
// id, FirebaseUI profile merge, URL map joiner, accessibility collection item), and what nothing in the app creates
// any more: the theme, drawer-navigation and statistic kinds (kind 13 runs in app.dashboard.StatisticChildListener).

import app.loader.RequestContext;
import app.loader.ComponentPool;
import app.loader.ComponentLoader;
import app.loader.ContextLoader;
import app.loader.LoaderCache;
import app.loader.ResourceLoader;
import app.loader.DefaultLoaderFactory;
import app.loader.LoaderFactory;
import app.loader.LoaderProvider;

import app.diary.DiaryDayFragment;

import app.datatree.ChildEntry;
import app.datatree.ChildKey;
import app.datatree.IndexedNode;
import app.datatree.RawValue;
import app.datatree.ValueWrapper;

import app.http.HttpCall;
import app.http.HttpCallback;
import app.http.HttpErrorHandler;
import app.http.HttpResponse;
import app.http.HttpResponseListener;

import app.views.ViewCompatCache;
import app.views.WindowInsetsCompat;
import app.views.WindowInsetsListener;

import app.consent.ConsentType;
import app.consent.ActivityCallback;
import app.consent.ConsentStatus;
import app.consent.InitCallback;
import app.consent.AdsListener;
import app.consent.AnalyticsLog;
import app.consent.DeepLinkState;
import app.consent.DeepLinkSettings;

import app.settings.AppSettings;

import app.profile.ProfileUpdateRequest;

import app.account.ConsentDetails;
import app.account.ConsentInfo;
import app.account.ConsentInfoResult;

import app.resource.Resource;

import app.ads.OverlayHandler;
import app.cache.DigestUpdater;
import app.callables.Wrapper;
import app.changes.Change;
import app.checks.Validation;
import app.compat.BroadcastCompat;
import app.dashboard.ActivityHelper;
import app.dashboard.StatisticFragment;
import app.database.DataListener;
import com.google.firebase.database.DataSnapshot;
import app.database.DbError;
import com.google.firebase.database.DatabaseReference;
import dates.DateKeys;
import app.deeplink.DeepLinkValidator;
import app.dispatch2.CallbackHandler;
import app.dispatch2.Snapshot;
import app.drawable.DrawableResource;
import app.drawer.DrawerFragment;
import app.invalidation.DrawerHolder;
import app.drawer.DrawerSlideListener;
import app.drawer.ToolbarListener;
import app.invalidation.ToolbarViews;
import app.events.Dispatcher2;
import app.identity.IdentitySource;
import app.items.ExpandableItem;
import app.items.NavigationItem;
import app.lifecycle.ActivityLifecycle;
import app.dispatch.LogFailureListener;
import util.ValueUtils;
import app.notification.TaskFinisher;
import app.messaging.MessageListener;
import app.messaging.MessageValue;
import app.pager.VerticalTransformListener;
import app.path.IndexKey;
import app.ports.MessagePort;
import app.prefs.ConnectionsPrefFragment;
import app.registry.RegistryEntry;
import app.reporting.ErrorReporter;
import app.runnables.TaggedRunnable;
import app.bratevel.DrinksCallback;
import app.bratevel.DrinksCallbackHandler;
import app.bratevel.PartnerConnector;
import app.bratevel.SyncCompleteListener;
import app.bratevel.SyncInitListener;
import app.team.TeamFragment;
import app.text.UrlEncoder;
import app.user.IdentityInfo;
import app.util.DecodeOptions;
import app.util.ImageDecoder;
import app.util.ResourceEncoder;
import app.util3.AppHelper;

import android.app.BroadcastOptions;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceScreen;

import com.bumptech.glide.load.data.DataFetcher;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerConnectionResult;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.uicomponents.ExtendedViewPager;
import com.google.android.gms.internal.ads.zzbct;
import com.google.android.gms.internal.ads.zzbdc;
import com.google.android.gms.internal.ads.zzcad;
import com.google.android.gms.internal.ads.zzftr;
import com.google.android.gms.internal.ads.zzfts;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.mikepenz.materialize.view.ScrimInsetsRelativeLayout;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import okhttp3.ResponseBody;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/** Small forwarding adapter — one class, several shapes via a tag. */
public class TaggedDelegateLibraryKinds implements
        WebMessageListenerBoundaryInterface,
        ToolbarListener,
        LoaderProvider,
        ResourceLoader,
        CallbackHandler,
        ImageDecoder,
        SyncInitListener,
        ActivityLifecycle,
        WindowInsetsListener,
        DataListener,
        DigestUpdater,
        HttpCallback,
        HttpResponseListener,
        InitCallback,
        AdsListener,
        DrinksCallbackHandler,
        zzfts,
        Continuation {
    /**
     * Fixed for the instance's whole life. The kinds that appear in this class are 2, 3, 4, 7, 12,
     * 13, 22 and 25, and any other value takes the default branch of each switch.
     */
    public final int kind;
    /**
     * The one-argument constructor leaves this null for kinds it does not list. Methods read the
     * field on every call rather than keeping a copy, so a delegate assigned after construction is
     * the one they use.
     */
    public Object delegate;

    /**
     * Stores the pair as given, with no type check. A delegate of the wrong type shows up only
     * when some method casts it.
     */
    public TaggedDelegateLibraryKinds(Object delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    /**
     * This instance is kind 25 and wraps the info object; the heading flag is always false.
     */
    public static TaggedDelegateLibraryKinds createCollectionItem(boolean selected, int rowIndex, int rowSpan, int columnIndex, int columnSpan) {
        // The node info is built once, here, so the row, column and span values are fixed for this
        // instance. The arguments are passed in obtain's order: row index, row span, column index,
        // column span, heading, selected.
        return new TaggedDelegateLibraryKinds(AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected), 25);
    }

    /**
     * Copies one value from a database snapshot into the delegate. Kind 13 reads only the node's
     * value, and every other kind reads only the key of the node's reference, never its value.
     */
    @Override
    public void restoreState(DataSnapshot snapshot) {
        // kind 13 feeds StatisticFragment. Every other kind assumes an ActivityHelper delegate.
        switch (kind) {
            case 13:
                Long value = snapshot.getValue(Long.class);
                // A null value, such as a missing node, leaves lastUpdate as it was.
                if (value != null) {
                    long l = value.longValue();
                    ((StatisticFragment) delegate).lastUpdate = l;
                }
                break;
            default:
                // A root reference has a null key. TextUtils.isEmpty treats null as empty, so
                // parseDay is never given null.
                DatabaseReference reference = snapshot.getRef();
                // An empty key leaves selectedDate unchanged instead of being parsed.
                if (!TextUtils.isEmpty(reference.getKey())) {
                    DateTime date = DateKeys.parseDay(reference.getKey());
                    ((ActivityHelper) delegate).selectedDate = date;
                }
        }

    }

    /**
     * Turns a WebView message from its boundary form into app types and hands it to the
     * MessageListener delegate, passing the view, the origin Uri and the main-frame flag through
     * unchanged. The delegate is called at most once per message, and not at all when no
     * MessageValue is produced.
     */
    @Override
    public void onPostMessage(WebView view, InvocationHandler messagePayloadBoundaryInterface, Uri uri, boolean isMainFrame, InvocationHandler replyProxyConverted) {
        WebMessageBoundaryInterface webMessageBoundaryInterface = (WebMessageBoundaryInterface) AppHelper.castBoundary(WebMessageBoundaryInterface.class, messagePayloadBoundaryInterface);

        InvocationHandler[] webMessagePortBoundaryInterfaces = webMessageBoundaryInterface.getPorts();
        // One MessagePort is created for each boundary port, in the same order, so index i matches
        // on both sides.
        MessagePort[] ports = new MessagePort[webMessagePortBoundaryInterfaces.length];
        // A message with no ports runs this loop zero times and leaves an empty array.
        for (int i = 0; i < webMessagePortBoundaryInterfaces.length; ++i) {
            InvocationHandler handler = webMessagePortBoundaryInterfaces[i];
            MessagePort port = new MessagePort(26, false);
            port.boundary = (WebMessagePortBoundaryInterface) AppHelper.castBoundary(WebMessagePortBoundaryInterface.class, handler);
            ports[i] = port;
        }

        MessageValue messageValue;
        // Without payload support only string data is available through getData.
        if (Flags.messagePayload.isSupportedByWebView()) {
            WebMessagePayloadBoundaryInterface webMessagePayloadBoundaryInterface = (WebMessagePayloadBoundaryInterface) AppHelper.castBoundary(WebMessagePayloadBoundaryInterface.class, webMessageBoundaryInterface.getMessagePayload());
            int type = webMessagePayloadBoundaryInterface.getType();
            // The payload type picks the reader. Type 0 uses getAsString and type 1 uses
            // getAsArrayBuffer, each feeding the matching MessageValue constructor.
            switch (type) {
                case 0:
                    String string = webMessagePayloadBoundaryInterface.getAsString();
                    messageValue = new MessageValue(string);
                    break;
                case 1:
                    byte[] bytes = webMessagePayloadBoundaryInterface.getAsArrayBuffer();
                    messageValue = new MessageValue(bytes);
                    break;
                // Payload types other than 0 and 1 produce null, and the listener is not called
                // for that message.
                default:
                    messageValue = null;
            }
        } else {
            String data = webMessageBoundaryInterface.getData();
            messageValue = new MessageValue(data);
        }

        if (messageValue != null) {
            // The reply proxy is converted only for a message that is going to be delivered.
            JsReplyProxyBoundaryInterface jsReplyProxyBoundaryInterface = (JsReplyProxyBoundaryInterface) AppHelper.castBoundary(JsReplyProxyBoundaryInterface.class, replyProxyConverted);
            // The peer is fetched or created through the Wrapper, so the listener always gets a
            // ReplyProxy rather than the raw boundary object.
            ReplyProxy replyProxy = (ReplyProxy) jsReplyProxyBoundaryInterface.getOrCreatePeer(new Wrapper(jsReplyProxyBoundaryInterface, 5));
            ((MessageListener) this.delegate).onPostMessage(view, messageValue, uri, isMainFrame, replyProxy);
        }
    }

    /**
     * typedValue is reused for each lookup. applyThemeColor resolves into it again before reading.
     */
    public void applyThemeAttributes() {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = ((MainActivity) this.delegate).getTheme();

        theme.resolveAttribute(2130970004, typedValue, true);

        if (theme.resolveAttribute(2130970002, typedValue, true)) {
            theme.getDrawable(typedValue.resourceId);
        }

        theme.resolveAttribute(2130969760, typedValue, true);

        // The theme switch comes last, after the earlier lookups have run on the current theme.
        applyThemeColor(theme, typedValue);
    }

    /**
     * Handles an ad overlay card event in two steps: the token update first, then a dispatch on
     * the code from cardInfo.zza(). Each dispatched event is a TaggedRunnable with tag 10 that
     * carries the handler, the event name and a newly built map, so no two events share a map.
     */
    @Override
    public void zza(zzftr cardInfo) {
        OverlayHandler handler = (OverlayHandler) this.delegate;
        // A null delegate throws NullPointerException here, before the token or any other field is
        // touched.
        handler.getClass();
        // The token is stored only when it is non-empty and the flag is false. Otherwise the
        // previous token is kept.
        if (!TextUtils.isEmpty(cardInfo.zzb())) {
            zzbct flag = zzbdc.zzlK;
            if (!(Boolean) AppSettings.instance.flags.zzb(flag)) {
                handler.token = cardInfo.zzb();
            }
        }
        // Codes not listed here are ignored. The listed events are posted to the zzf executor, not
        // run on the calling thread.
        switch (cardInfo.zza()) {
            // Opened, clicked and closed events carry an empty map. Only the failure event below
            // puts an entry in its map.
            case 8152: {
                HashMap map = new HashMap<>();
                zzcad.zzf.execute(new TaggedRunnable(handler, "onLMDOverlayOpened", map, 10));
                break;
            }
            case 8153: {
                HashMap map = new HashMap<>();
                zzcad.zzf.execute(new TaggedRunnable(handler, "onLMDOverlayClicked", map, 10));
                break;
            }
            case 8155: {
                HashMap map = new HashMap<>();
                zzcad.zzf.execute(new TaggedRunnable(handler, "onLMDOverlayClose", map, 10));
                break;
            }
            // Clears the overlay state synchronously, with no event dispatched.
            case 8157:
                handler.token = null;
                handler.callback = null;
                handler.overlayOpen = false;
                break;
            // All three codes share one event. The code is passed as text, e.g. 8161 becomes
            // "8161".
            case 8160:
            case 8161:
            case 8162: {
                Map<String, String> map = new HashMap<>();
                map.put("error", String.valueOf(cardInfo.zza()));
                zzcad.zzf.execute(new TaggedRunnable(handler, "onLMDOverlayFailedToOpen", map, 10));
                break;
            }
        }
    }

    /**
     * Adds one Integer option to a digest as its key bytes followed by its four value bytes. It
     * needs the kind-7 delegate built by the one-argument constructor.
     */
    @Override
    public void updateDigest(byte[] keyBytes, Object value, MessageDigest digest) {
        // A value that is not an Integer throws ClassCastException here, before anything reaches
        // the digest.
        Integer intValue = (Integer) value;
        // A null value adds nothing to the digest, not even its key.
        if (intValue == null) {
            return;
        }

        // The key bytes always go in before the value bytes. For example, key k with value 2 adds
        // the bytes of k, then 00 00 00 02.
        digest.update(keyBytes);
        ByteBuffer buffer = (ByteBuffer) this.delegate;
        // The buffer is shared by every call on this instance. The lock stops a second thread from
        // writing between the rewind and array().
        synchronized (buffer) {
            ((Buffer) buffer).position(0);
            // Writes the value big-endian into bytes 0..3. For example, 1 adds 00 00 00 01 after
            // the key bytes. Without the rewind, the second call would overflow the four-byte
            // buffer.
            digest.update(buffer.putInt(intValue.intValue()).array());
        }
    }

    /**
     * Handles a click on a drawer item. It selects the item when allowed, clears the drawer
     * fragment's clickedItem, refreshes the selection when a view with a context is given, and
     * then closes the drawer. A null item or a null view still reaches the close step.
     */
    @Override
    public boolean onNavigationEvent(View view, ExpandableItem expandableItem) {
        DrawerHolder drawerHolder = (DrawerHolder) this.delegate;
        boolean isNavigationItem = false;

        // Only selectable NavigationItem instances change the selection. Other items still close
        // the drawer.
        if (expandableItem != null && expandableItem instanceof NavigationItem && expandableItem.selectable) {
            drawerHolder.selectItem((NavigationItem) expandableItem);
        }

        // toolbarViews can be null. Every step that uses it checks first, so a missing value only
        // skips those steps.
        ToolbarViews toolbarViews = drawerHolder.toolbarViews;
        if (toolbarViews != null) {
            ((DrawerFragment) toolbarViews.fragment).clickedItem = null;
        }

        if (toolbarViews != null && view != null && view.getContext() != null) {
            view.getContext();

            // Runs only when toolbar views exist and the view has a context. A null view skips it.
            drawerHolder.updateSelection();
        }

        // toolbarViews is read again after updateSelection, and the drawer is closed only if it is
        // present then.
        toolbarViews = drawerHolder.toolbarViews;
        if (expandableItem != null) {
            isNavigationItem = expandableItem instanceof NavigationItem;
        }

        if (toolbarViews != null) {
            ((DrawerFragment) toolbarViews.fragment).closeDrawer();
        }

        // Always reports the event as consumed.
        return true;
    }

    /**
     * Stores the incoming window insets on the ScrimInsetsRelativeLayout delegate and schedules a
     * redraw. The delegate is cast twice, but both casts refer to the same object.
     */
    @Override
    public WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat windowInsets) {
        ScrimInsetsRelativeLayout scrimInsetsRelativeLayout = (ScrimInsetsRelativeLayout) this.delegate;
        // The Rect is allocated on the first call and then reused for every insets pass.
        if (scrimInsetsRelativeLayout.b == null) {
            scrimInsetsRelativeLayout.b = new Rect();
        }
        scrimInsetsRelativeLayout.b.set(windowInsets.getLeft(), windowInsets.getTop(), windowInsets.getRight(), windowInsets.getBottom());
        ScrimInsetsRelativeLayout scrimInsetsRelativeLayout2 = (ScrimInsetsRelativeLayout) this.delegate;
        // Drawing stays disabled while field a is null.
        scrimInsetsRelativeLayout2.setWillNotDraw(scrimInsetsRelativeLayout2.a == null);

        WeakHashMap viewMap = ViewCompatCache.viewMap;
        // Schedules the redraw for the next animation frame rather than invalidating at once.
        scrimInsetsRelativeLayout2.postInvalidateOnAnimation();

        // Returns the result of consume() rather than the incoming insets.
        return windowInsets.impl.consume();
    }


    /**
     * Called by applyThemeAttributes with that method's TypedValue, which this lookup overwrites.
     * setTheme affects only views inflated after the call.
     */
    public void applyThemeColor(Resources.Theme themeVar, TypedValue typedValue) {
        // The theme is switched only if the attribute resolves to a non-zero resource id. 0 is
        // never a valid resource.
        if (themeVar.resolveAttribute(2130969638, typedValue, true)) {
            int resourceId = typedValue.resourceId;
            if (resourceId != 0) {
                ((MainActivity) this.delegate).setTheme(resourceId);
            }
        }
    }

    @Override
    public void onIgnoredEvent(DataSnapshot snapshot) {
        int kind = this.kind;
    }

    @Override
    public String[] getSupportedFeatures() {
        // Lists the message features this listener accepts. The array-buffer entry matches the
        // byte[] branch in onPostMessage.
        return new String[]{"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"};
    }

    /**
     * Both HTTP outcomes go to ErrorReporter with the HttpErrorHandler delegate. The HttpCall is
     * not passed on, so the reporter sees only the throwable or the response.
     */
    @Override
    public void onFailure(HttpCall httpCall, Throwable throwable) {
        ErrorReporter.reportFailure((HttpErrorHandler) this.delegate, throwable);
    }

    @Override
    public void onResponse(HttpCall httpCall, HttpResponse httpResponse) {
        ErrorReporter.reportResponse((HttpErrorHandler) this.delegate, httpResponse);
    }

    /**
     * Always false, so this listener never asks for an event to be skipped.
     */
    @Override
    public boolean shouldIgnore() {
        return false;
    }

    /**
     * A kind-13 database error goes to StatisticFragment.onLoadCancelled with the delegate. The
     * DbError itself is not passed on.
     */
    @Override
    public void onDataEvent(DbError error) {
        switch (kind) {
            case 13:
                StatisticFragment.onLoadCancelled((StatisticFragment) this.delegate);
                break;
            default:
                int count = ActivityHelper.sectionCount;
                ((ActivityHelper) this.delegate).getClass();
                break;
        }
    }

    @Override
    public void onLogEvent(DataSnapshot dataSnapshot, String s) {
        int kind = this.kind;
    }

    @Override
    public void onFlagEvent(DataSnapshot dataSnapshot) {
        int kind = this.kind;
    }


    @Override
    public TaggedDelegateLibraryKinds asSelf() {
        return this;
    }

    /**
     * updateChild and filterChildren compare a wrapper's index with this same object using ==, so
     * a wrapper must carry this exact IndexedNode delegate.
     */
    @Override
    public IndexedNode getIndex() {
        return (IndexedNode) delegate;
    }

    @Override
    public LoaderFactory buildLoaderFactory(RequestContext context) {
        // kind 2 expects the ComponentPool created by the one-argument constructor. kind 4 expects
        // a Context delegate.
        switch (kind) {
            case 2: {
                ComponentPool pool = (ComponentPool) delegate;
                // Each call makes a new ComponentLoader with tag 1 over the one pool built in the
                // constructor, so every loader from this instance shares that pool.
                return new ComponentLoader(pool, 1);
            }
            case 4: {
                // Builds the Integer to AssetFileDescriptor loader that ContextLoader delegates
                // to.
                LoaderFactory child = context.build(Integer.class, AssetFileDescriptor.class);
                Context ctx = (Context) delegate;
                return new ContextLoader(ctx, child);
            }
            default:
                // Any other kind falls back to the default factory built around this instance.
                return new DefaultLoaderFactory(this);
        }
    }

    /**
     * Ties a decoded drawable resource to the delegate, which must be a Resources object.
     */
    @Override
    public Resource wrapDrawable(Resource drawable, DecodeOptions options) {
        // A null drawable passes through as null, with no wrapper.
        if (drawable == null) {
            return null;
        }
        return new DrawableResource((Resources) delegate, drawable);
    }

    /**
     * Maps a numeric consent source code to a ConsentStatus and stores it in the kind-22 EnumMap
     * delegate, whose contents toString encodes.
     */
    public void setStatusFromCode(ConsentType type, int value) {
        ConsentStatus status;
        // -20 and 0 both map to API. Any unlisted code, e.g. 10, becomes UNSET. The new status
        // replaces any earlier one for the same type.
        switch (value) {
            case -30:
                status = ConsentStatus.TCF;
                break;
            case -20:
                status = ConsentStatus.API;
                break;
            case -10:
                status = ConsentStatus.MANIFEST;
                break;
            case 0:
                status = ConsentStatus.API;
                break;
            case 30:
                status = ConsentStatus.INITIALIZATION;
                break;
            default:
                status = ConsentStatus.UNSET;
                break;
        }
        ((EnumMap) delegate).put(type, status);
    }

    /**
     * Stores the status as given. EnumMap accepts a null value, and toString then encodes that
     * type as UNSET, the same as a type that was never set.
     */
    public void setStatus(ConsentType type, ConsentStatus status) {
        ((EnumMap) delegate).put(type, status);
    }

    /**
     * Each call makes a new fetcher bound to the source Uri and the ContentResolver delegate.
     */
    @Override
    public DataFetcher createFetcher(Uri source) {
        return new com.bumptech.glide.load.data.m_2(1, source, (ContentResolver) delegate);
    }

    /**
     * Applies one child update to an indexed node and, when there is a dispatcher, records the
     * event: 1 for a removed child, 2 for an added child, and 4 for a changed child with the old
     * child last. For example, an absent child given a non-empty value differs in emptiness, so
     * code 2 is recorded and withChild returns the wrapper with the new child.
     */
    @Override
    public ValueWrapper updateChild(ValueWrapper oldWrapped, ChildKey childKey, RawValue value, IndexKey indexKey, Snapshot snapshot, Dispatcher2 dispatcher2) {
        IndexedNode indexedNode = (IndexedNode) this.delegate;
        // The check requires the very same index instance, compared with ==, not an equal one.
        Validation.check("The index must match the filter", oldWrapped.index == indexedNode);
        // The old child is read before any check. The branches below use its emptiness and
        // node.contains to tell removal, addition and change apart.
        RawValue oldChild = oldWrapped.node.getChild(childKey);
        // Acts only when the child's priority or its emptiness changes. Any other update, even
        // with a different value, returns oldWrapped with no change event.
        if (!oldChild.getPriorityValue(indexKey).equals(value.getPriorityValue(indexKey)) || oldChild.isEmpty() != value.isEmpty()) {
            // A null dispatcher still applies the update but records no changes.
            if (dispatcher2 != null) {
                // A child that was present and is now empty yields code 1 carrying the old child.
                if (value.isEmpty()) {
                    // A removal records an event only if the key was actually present in the old
                    // node.
                    if (oldWrapped.node.contains(childKey)) {
                        ValueWrapper wrapRaw = ValueWrapper.of(oldChild);
                        dispatcher2.addChange(new Change(1, wrapRaw, childKey, null, null));
                    } else {
                        Validation.check("A child remove without an old child only makes sense on a leaf node", oldWrapped.node.isLeaf());
                    }
                } else if (oldChild.isEmpty()) {
                    ValueWrapper wrapRaw = ValueWrapper.of(value);
                    dispatcher2.addChange(new Change(2, wrapRaw, childKey, null, null));
                } else {
                    ValueWrapper wrapRaw = ValueWrapper.of(value);
                    ValueWrapper wrapRaw0 = ValueWrapper.of(oldChild);
                    dispatcher2.addChange(new Change(4, wrapRaw, childKey, null, wrapRaw0));
                }
            }
            // A leaf has no child to remove, so clearing a child there returns the leaf unchanged.
            if ((oldWrapped.node.isLeaf()) && (value.isEmpty())) {
                return oldWrapped;
            } else {
                return oldWrapped.withChild(childKey, value);
            }
        } else {
            return oldWrapped;
        }
    }

    /**
     * Compares snapshot with filtered and records the differences as change events: 1 for children
     * only in snapshot, 2 for children only in filtered, and 4 for children in both whose values
     * differ. For example, snapshot {a:1, b:2} and filtered {b:3, c:4} record 1 for a, then 4 for
     * b with old value 2, then 2 for c.
     */
    @Override
    public ValueWrapper filterChildren(ValueWrapper snapshot, ValueWrapper filtered, Dispatcher2 dispatcher2) {
        IndexedNode indexedNode = (IndexedNode) this.delegate;
        // As in updateChild, the filtered value must use this exact index instance.
        Validation.check("Can't use IndexedNode that doesn't have filter's index", filtered.index == indexedNode);
        if (dispatcher2 != null) {
            // Removals are recorded first: children of snapshot that are absent from filtered.
            for (ChildEntry entry : (Iterable<ChildEntry>) snapshot.node) {
                if (!filtered.node.contains(entry.key)) {
                    ValueWrapper wrapRaw = ValueWrapper.of(entry.node);
                    dispatcher2.addChange(new Change(1, wrapRaw, entry.key, null, null));
                }
            }
            // A leaf has no children to compare, so only the removals above apply.
            if (!filtered.node.isLeaf()) {
                for (ChildEntry entry : (Iterable<ChildEntry>) filtered.node) {
                    if (snapshot.node.contains(entry.key)) {
                        RawValue child = snapshot.node.getChild(entry.key);
                        // Children present on both sides produce an event only if they differ.
                        if (!child.equals(entry.node)) {
                            ValueWrapper wrapRaw = ValueWrapper.of(entry.node);
                            ValueWrapper wrapRaw0 = ValueWrapper.of(child);
                            dispatcher2.addChange(new Change(4, wrapRaw, entry.key, null, wrapRaw0));
                        }
                    } else {
                        ValueWrapper wrapRaw = ValueWrapper.of(entry.node);
                        dispatcher2.addChange(new Change(2, wrapRaw, entry.key, null, null));
                    }
                }
            }
        }
        // filtered is returned as given, whether or not events were recorded.
        return filtered;
    }

    @Override
    public ValueWrapper removeChild(ValueWrapper snapshot, RawValue priority) {
        // An empty node returns the same wrapper instance. Otherwise the index and indexedChildren
        // are carried over unchanged.
        return snapshot.node.isEmpty() ? snapshot : new ValueWrapper(snapshot.node.remove(priority), snapshot.index, snapshot.indexedChildren);
    }


    /**
     * Handles the reply to the deferred deep link request. On success it parses the JSON body,
     * checks that an activity can open the link, logs a campaign event, stores the link with its
     * timestamp and sends a broadcast. Each failure logs a message and returns early, so the later
     * steps never run.
     */
    @Override
    public void onRequestComplete(int responseCode, IOException exception, byte[] body) {
        DeepLinkSettings settings = (DeepLinkSettings) this.delegate;
        // Only 200, 204 and 304 with no exception count as success. Anything else is logged with
        // the code below.
        if ((responseCode == 200 || responseCode == 204 || responseCode == 304) && exception == null) {
            // checkInitialized runs before state is used, and the same guard comes before the
            // validator is used below.
            DeepLinkState state = settings.state;
            DeepLinkSettings.checkInitialized(state);
            // Marked fetched before the body is checked, so an empty response still counts as
            // fetched.
            state.deepLinkFetched.set(true);
            AnalyticsLog log = settings.log;
            if (body == null || body.length == 0) {
                DeepLinkSettings.checkPresent(log);
                log.info.logMessage("Deferred Deep Link response empty.");
                return;
            }
            // Uses the platform default charset, which is UTF-8 on Android.
            String response = new String(body);
            try {
                JSONObject object = new JSONObject(response);
                // A missing key yields the default "", so the empty check below catches both a
                // missing link and an empty one.
                String deepLink = object.optString("deeplink", "");
                if (TextUtils.isEmpty(deepLink)) {
                    DeepLinkSettings.checkPresent(log);
                    log.info.logMessage("Deferred Deep Link is empty.");
                    return;
                }
                String gclid = object.optString("gclid", "");
                String gbraid = object.optString("gbraid", "");
                String gadSource = object.optString("gad_source", "");
                // Defaults to 0.0 when the field is missing.
                double timestamp = object.optDouble("timestamp", 0.0);
                Bundle bundle = new Bundle();
                DeepLinkValidator validator = settings.deepLinkValidator;
                DeepLinkSettings.checkInitialized(validator);
                // The validator's owner supplies the Context used for the activity lookup, the
                // preferences write and the broadcast.
                DeepLinkSettings owner = (DeepLinkSettings) validator.owner;
                if (!TextUtils.isEmpty(deepLink)) {
                    Context context = owner.context;
                    // The link passes validation only if at least one installed activity handles
                    // it as a VIEW intent.
                    List<ResolveInfo> activities = context.getPackageManager()
                            .queryIntentActivities(new Intent("android.intent.action.VIEW", Uri.parse(deepLink)), 0);
                    if (activities != null && !activities.isEmpty()) {
                        // gbraid and gad_source are added only when non-empty. gclid is always
                        // added, possibly as "".
                        if (!TextUtils.isEmpty(gbraid)) {
                            bundle.putString("gbraid", gbraid);
                        }
                        if (!TextUtils.isEmpty(gadSource)) {
                            bundle.putString("gad_source", gadSource);
                        }
                        bundle.putString("gclid", gclid);
                        bundle.putString("_cis", "ddp");
                        // The campaign event is logged before the link is persisted, so it is sent
                        // even if persisting fails.
                        settings.eventLogger.logEvent("auto", "_cmp", bundle);
                        if (TextUtils.isEmpty(deepLink)) {
                            return;
                        }
                        try {
                            SharedPreferences.Editor editor = context.getSharedPreferences("google.analytics.deferred.deeplink.prefs",
                                    0).edit();
                            // The link and the timestamp go into one editor and are written
                            // together by the single commit below. A missing timestamp, 0.0, is
                            // stored as the long 0.
                            editor.putString("deeplink", deepLink);
                            // Stores the raw bits of the double in a long. Readers must convert
                            // back with Double.longBitsToDouble.
                            editor.putLong("timestamp", Double.doubleToRawLongBits(timestamp));
                            // commit is synchronous. If it fails, no broadcast is sent, so the
                            // broadcast always implies a stored link.
                            if (!editor.commit()) {
                                return;
                            }
                        } catch (RuntimeException e) {
                            // A RuntimeException while storing is logged through the validator
                            // owner's log rather than settings.log, and no broadcast follows.
                            AnalyticsLog ownerLog = owner.log;
                            DeepLinkSettings.checkPresent(ownerLog);
                            ownerLog.error.logWithValue(e, "Failed to persist Deferred Deep Link. exception");
                            return;
                        }
                        // The broadcast intent carries only its action and no extras. The link
                        // itself is only in the preferences written above.
                        Intent intent = new Intent("android.google.analytics.action.DEEPLINK_ACTION");
                        Context broadcastContext = owner.context;
                        // Below API 34 a plain broadcast is sent. From 34 the options bundle is
                        // attached.
                        if (Build.VERSION.SDK_INT < 34) {
                            broadcastContext.sendBroadcast(intent);
                            return;
                        }
                        BroadcastCompat.sendBroadcast(broadcastContext, intent,
                                BroadcastCompat.prepareOptions(BroadcastOptions.makeBasic()).toBundle());
                        return;
                    }
                }
                // Reached when no activity handles the link. In that case no campaign event is
                // logged and nothing is stored.
                DeepLinkSettings.checkPresent(log);
                log.warn.logWithThreeValues("Deferred Deep Link validation failed. gclid, gbraid, deep link", gclid, gbraid, deepLink);
            } catch (JSONException e) {
                // A body that is not valid JSON ends here, after deepLinkFetched was already set
                // above.
                DeepLinkSettings.checkPresent(log);
                log.error.logWithValue(e, "Failed to parse the Deferred Deep Link response. exception");
            }
            return;
        }
        // On this failure path deepLinkFetched is left as it was, and the response code and the
        // exception are logged together.
        AnalyticsLog log = settings.log;
        DeepLinkSettings.checkPresent(log);
        Integer code = responseCode;
        log.warn.logWithValues(code, "Network Request for Deferred Deep Link failed. response, exception", exception);
    }

    /**
     * Passes every argument unchanged to the ActivityCallback delegate.
     */
    @Override
    public void onResponseReceived(String name, int responseCode, IOException e, byte[] data, Map headers) {
        ((ActivityCallback) this.delegate).handleResponse(name, responseCode, e, data, headers);
    }

    /**
     * Synchronized on this instance while scanning the shared list.
     */
    public synchronized ResourceEncoder findComponent(Class dataClass) {
        // Needs the kind-12 list. The size is read once before the loop, and the whole scan runs
        // under this instance's lock.
        int size = ((ArrayList) this.delegate).size();

        for (int i = 0; i < size; i++) {
            RegistryEntry entry = (RegistryEntry) ((ArrayList) this.delegate).get(i);
            // The first match in list order wins. An entry for a superclass or interface also
            // matches its subtypes.
            if (entry.dataClass.isAssignableFrom(dataClass)) {
                return entry.encoder;
            }
        }

        // null when no entry accepts dataClass.
        return null;
    }

    @Override
    public Object convert(Object data) {
        ResponseBody responseBody = (ResponseBody) data;
        // The conversion is done by the HttpResponseListener delegate; this method only wraps its
        // result.
        Object converted = ((HttpResponseListener) this.delegate).convert(responseBody);

        // A null conversion becomes an empty Optional, never null.
        return Optional.ofNullable(converted);
    }

    /**
     * Reads the provider id from the Bundle delegate. Bundle.getString also returns null when the
     * key is absent.
     */
    public String getProviderId() {
        Bundle bundle = (Bundle) this.delegate;

        // A null bundle yields null instead of throwing.
        if (bundle == null) {
            return null;
        } else {
            return bundle.getString("com.google.firebase.auth.KEY_PROVIDER_ID");
        }
    }

    /**
     * Runs after the consent result task completes. A missing display name or photo is filled from
     * the IdentitySource delegate and written back through updateProfile, while a complete profile
     * skips the update.
     */
    @Override
    public Object then(Task result) {
        ConsentInfoResult consentInfoResult = (ConsentInfoResult) result.getResult();
        ConsentInfo consentInfo = consentInfoResult.info;
        ConsentDetails consentDetails = consentInfo.details;
        String identifier = consentDetails.displayName;
        Uri photoUri = consentDetails.getPhotoUri();
        // The profile is updated only when the name or the photo is missing. If both are present,
        // the result is returned unchanged.
        if (TextUtils.isEmpty(identifier) || photoUri == null) {
            IdentityInfo identityInfo = ((IdentitySource) delegate).identity;
            // Fills each missing field from the identity source. For example, an empty name with a
            // photo present takes the identity's name and keeps the photo.
            String displayName = TextUtils.isEmpty(identifier) ? identityInfo.displayName : identifier;
            Uri photo = photoUri == null ? identityInfo.photoUri : photoUri;

            // A field still missing after the fallback is sent with its remove flag set.
            boolean removeDisplayName = displayName == null;
            String newDisplayName = removeDisplayName ? null : displayName;
            boolean removePhoto = photo == null;
            String newPhoto = removePhoto ? null : photo.toString();

            ProfileUpdateRequest request =
                    new ProfileUpdateRequest(newDisplayName, newPhoto, removeDisplayName, removePhoto);

            // continueWithTask runs after the update whether it succeeded or failed, so the
            // TaskFinisher step follows a failed update as well. The failure listener only logs.
            return consentInfo.updateProfile(request)
                    .addOnFailureListener(
                            new LogFailureListener("ProfileMerger", "Error updating profile"))
                    .continueWithTask(new TaskFinisher(consentInfoResult, 0));
        }
        // Tasks.forResult gives a task that is already complete, so both branches return a Task.
        return Tasks.forResult(consentInfoResult);
    }

    @Override
    public String toString() {
        switch (kind) {
            case 22:
                // Output is '1' followed by one symbol per ConsentType in enum order, so the
                // length is 1 plus the number of types.
                StringBuilder builder = new StringBuilder();
                builder.append('1');
                for (ConsentType type : ConsentType.values()) {
                    // For example, with two types, one stored as API and one never set, the output
                    // is '1', then API's symbol, then UNSET's symbol.
                    ConsentStatus status = (ConsentStatus) ((EnumMap) delegate).get(type);
                    if (status == null) {
                        // Types with no stored status are encoded as UNSET.
                        status = ConsentStatus.UNSET;
                    }
                    builder.append(status.symbol);
                }
                return builder.toString();
            default:
                // Other kinds use the Object default text, the class name and hash.
                return super.toString();
        }
    }

    public void appendMapEntries(StringBuilder builder, Iterator iterator) throws IOException {
        // An empty iterator appends nothing.
        if (iterator.hasNext()) {
            // Keys and values each pass through the static UrlEncoder.toText, so only the
            // separator comes from the delegate.
            Map.Entry entry = (Map.Entry) iterator.next();
            Object key = entry.getKey();
            // The delegate is cast only when there is at least one entry, so an empty iterator
            // works with any delegate.
            UrlEncoder encoder = (UrlEncoder) this.delegate;
            CharSequence text = UrlEncoder.toText(key);
            builder.append(text);
            builder.append("=");
            text = UrlEncoder.toText(entry.getValue());
            builder.append(text);

            while (iterator.hasNext()) {
                // The separator goes only between entries, with none before the first or after the
                // last. Keys a and b with separator & give a=1&b=2, each part first passed through
                // toText.
                builder.append(encoder.separator);
                Map.Entry nextEntry = (Map.Entry) iterator.next();
                CharSequence nextText = UrlEncoder.toText(nextEntry.getKey());
                builder.append(nextText);
                builder.append("=");
                nextText = UrlEncoder.toText(nextEntry.getValue());
                builder.append(nextText);
            }
        }
    }

    /**
     * Only kinds 2, 3, 7, 12 and 22 build their own delegate here. Every other kind leaves
     * delegate null and must receive one through the two-argument constructor.
     */
    public TaggedDelegateLibraryKinds(int kind) {
        this.kind = kind;
        switch (kind) {
            case 2:
                // kind 2: the pool that buildLoaderFactory's kind-2 branch hands to each new
                // ComponentLoader.
                this.delegate = new ComponentPool(7);
                return;
            case 3:
                // kind 3: a LoaderCache given 500L. buildLoaderFactory has no kind-3 branch, so a
                // kind-3 instance gets the default factory there.
                this.delegate = new LoaderCache(500L);
                return;
            case 7:
                // Exactly four bytes, the size of one int. updateDigest relies on this so that
                // array() returns only the value it just wrote.
                this.delegate = ByteBuffer.allocate(4);
                return;
            case 12:
                // kind 12: starts empty, so findComponent returns null for every class until
                // entries are added.
                this.delegate = new ArrayList<>();
                return;
            case 22:
                // kind 22: starts empty, so toString gives '1' followed by UNSET's symbol for
                // every type until statuses are stored.
                this.delegate = new EnumMap<>(ConsentType.class);
                return;
            default:
                return;
        }
    }

    /**
     * The statuses are copied, so later puts through setStatus never reach the caller's map. kind
     * is fixed to 22 so that toString encodes the map.
     */
    public TaggedDelegateLibraryKinds(EnumMap statuses) {
        this.kind = 22;
        // Built from ConsentType.class rather than with new EnumMap(statuses), which throws when
        // the source is an empty map that is not an EnumMap. This way an empty source simply gives
        // an empty copy.
        EnumMap copy = new EnumMap<>(ConsentType.class);
        this.delegate = copy;
        // putAll throws if statuses holds keys that are not ConsentType.
        copy.putAll(statuses);
    }
}

