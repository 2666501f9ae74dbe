package com.zalrano.hydrocoach.ui;

import drawer.DrawerBuilder;
import drawer.DrawerState;
import app.invalidation.ToolbarViews;

import app.dispatch.StringOrResource;

import style.BadgeStyle;
import style.ColorRef;
import style.ConsentRequestBuilder;
import style.DimenRef;

import model.DrawerHeader;
import model.DrawerItem;
import model.ProfileItem;

import app.intake.listeners.IntakeCallback;

import com.google.firebase.database.Query;

import widgets.WidgetRequestCodes;

import links.DynamicLinkProvider;
import links.ResolvedDynamicLink;

import linksimpl.DynamicLinkClient;
import linksimpl.DynamicLinkData;
import linksimpl.PendingLinkRequest;

import com.google.firebase.auth.FirebaseUser;

import app.dispatch2.Dispatcher2;


import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.datastore.preferences.protobuf.h_2;

import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;

import app.prefs2.AppPreferences;

import app.reminder.AnalyticsLogger;
import app.reminder.HydrationState;

import core.AppContextHolder;

import com.bumptech.glide.c_2;
import com.bumptech.glide.d_2;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.common.util.concurrent.w_2;

import logging.ErrorLogger;

import app.delegates.MultiDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

import app.account.AccountInfo;

import list.EmptyCallback;
import list.ExpandListener;
import list.RecyclerAdapter;

import items.ProItem;

import util.ValueUtils;

import adapter.ItemHolder;

import ids.ConsentCallback;

import app.paywall.PaywallActivity;

import collection.ListenerCollection;
import collection.ListenerIterator;


import guard.runtime.hooks.WindowSetup;

/**
 * Base for drawer screens. It builds the header, profile and pro entries, routes incoming dynamic
 * links and saves drawer state.
 */
public abstract class BaseDrawerActivity extends PaywallActivity {
    public static final String TAG = ValueUtils.makeLogTag(BaseDrawerActivity.class.getSimpleName());
    public IntakeCallback intakeCallback;
    public ToolbarViews toolbarViews;
    public Dispatcher2 dispatcher;
    public Timer timer;
    public Query intakeStore;

    public BaseDrawerActivity(String str) {
        super(str);
    }

    /**
     * Logs the analytics event, then writes the friend link in both directions under "pub":
     * frnds/<current>/<friend> and frnds/<friend>/<current>, each set to 1.
     */
    public static void sendTeamFriendConnected(BaseDrawerActivity baseDrawerActivity, String str) {
        baseDrawerActivity.getClass();
        AnalyticsHelper initInstance = AnalyticsHelper.initInstance(baseDrawerActivity);
        AnalyticsUser launchStatistics = AppPreferences.getInstance(baseDrawerActivity).getLaunchStatistics();
        initInstance.getClass();
        Bundle bundle = new Bundle();
        AnalyticsHelper.putUserParams(launchStatistics, bundle);
        initInstance.logEvent(bundle, "team_friend_connected");
        String currentUserId = c_2.O();
        HashMap hashMap = new HashMap();
        hashMap.put(h_2.n("frnds/", currentUserId, "/", str), 1);
        hashMap.put(h_2.p(new StringBuilder("frnds/").append(str), "/", currentUserId), 1);
        // Both paths go in one update map rather than in two separate writes.
        AccountInfo.getRootRef().child("pub").update(hashMap);
        Toast.makeText(baseDrawerActivity, 2131953286, 1).show();
    }

    /**
     * Each header colour is resolved from a pair of resource ids through w_2.P.
     */
    public final DrawerHeader buildDrawerHeader(int i) {
        DrawerHeader drawerHeader = new DrawerHeader();
        drawerHeader.enabled = true;
        drawerHeader.backgroundColor = ColorRef.resolve(w_2.P(this, 2130969158, 2131100380));
        drawerHeader.titleColor = ColorRef.resolve(w_2.P(this, 2130969162, 2131100384));
        drawerHeader.subtitleColor = ColorRef.resolve(w_2.P(this, 2130969164, 2131100386));
        drawerHeader.iconTint = ColorRef.resolve(w_2.P(this, 2130969163, 2131100385));
        drawerHeader.dividerColor = ColorRef.resolve(w_2.P(this, 2130969159, 2131100381));
        drawerHeader.selectedColor = ColorRef.resolve(w_2.P(this, 2130969161, 2131100383));
        drawerHeader.selectedTextColor = ColorRef.resolve(w_2.P(this, 2130969160, 2131100382));
        // If loading the icon fails, the exception is only logged and the header is returned
        // without an icon.
        Drawable drawable = null;
        try {
            drawable = WidgetRequestCodes.loadDrawable(this, i);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        if (drawable != null) {
            drawerHeader.icon = new ConsentRequestBuilder(drawable);
        }
        return drawerHeader;
    }

    /**
     * Does nothing when c_2.O() returns null. A null intent still starts a lookup, with a null
     * data string.
     */
    public final void handleDynamicLink(Intent intent) {
        if (c_2.O() == null) {
            return;
        }
        DynamicLinkProvider instance;
        synchronized (DynamicLinkProvider.class) {
            instance = DynamicLinkProvider.getInstance(AppContextHolder.get());
        }
        DynamicLinkClient client = (DynamicLinkClient) instance;
        ResolvedDynamicLink resolvedDynamicLink = null;
        String str = null;
        if (intent != null) {
            client.getClass();
            str = intent.getDataString();
        }
        // The pending lookup is always started, even when the intent's link data later replaces
        // its task.
        PendingLinkRequest pendingLinkRequest = new PendingLinkRequest(client.appId, str);
        Task doWrite = client.writer.doWrite(pendingLinkRequest);
        if (intent != null) {
            Parcelable.Creator<DynamicLinkData> creator = DynamicLinkData.CREATOR;
            byte[] byteArrayExtra = intent.getByteArrayExtra("com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
            // When the extra is absent or does not unmarshal, the lookup task is kept.
            DynamicLinkData dynamicLinkData = byteArrayExtra == null ? null : (DynamicLinkData) WidgetRequestCodes.unmarshal(byteArrayExtra, creator);
            if (dynamicLinkData != null) {
                resolvedDynamicLink = new ResolvedDynamicLink(dynamicLinkData);
            }
            // Link data carried by the intent replaces the pending lookup
            if (resolvedDynamicLink != null) {
                doWrite = Tasks.forResult(resolvedDynamicLink);
            }
        }
        // The listener is bound to this activity, so the Tasks API drops it when the activity
        // stops.
        doWrite.addOnCompleteListener(this, new MultiDelegate(this, 15));
    }

    /**
     * Replaces the drawer's profiles with a single non-selectable entry and makes it the active
     * profile.
     */
    public final void buildProfileHeader() {
        FirebaseUser account = AnalyticsLogger.getState().config;
        ProfileItem profileItem = new ProfileItem();
        profileItem.selectable = false;
        profileItem.enabled = true;
        profileItem.showBadge = false;
        profileItem.identifier = account.getUid();
        // Signed-in accounts get the team texts and icon. Otherwise the entry shows the name, the
        // email and either the photo or the same icon.
        if (account.isAnonymous()) {
            String welcome = getString(R.string.user_team_welcome);
            profileItem.name = new StringOrResource(welcome);
            String description = getString(R.string.user_team_description);
            profileItem.description = new StringOrResource(description);
            Drawable drawable = null;
            try {
                drawable = WidgetRequestCodes.loadDrawable(this, R.drawable.ic_users_white_gradient);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            if (drawable != null) {
                profileItem.icon = new ConsentRequestBuilder(drawable);
            }
        } else {
            String userName = c_2.Q();
            profileItem.name = new StringOrResource(userName);
            String email = account.getEmail();
            profileItem.description = new StringOrResource(email);
            Uri currentPhotoUri = c_2.S();
            if (currentPhotoUri == null) {
                Drawable drawable2 = null;
                try {
                    drawable2 = WidgetRequestCodes.loadDrawable(this, R.drawable.ic_users_white_gradient);
                } catch (Exception e2) {
                    ErrorLogger.log(e2);
                }
                if (drawable2 != null) {
                    profileItem.icon = new ConsentRequestBuilder(drawable2);
                }
            } else {
                // iconRes -1 makes the entry show the URI rather than a resource.
                ConsentRequestBuilder photo = new ConsentRequestBuilder(0, (byte) 0);
                photo.iconRes = -1;
                photo.uri = currentPhotoUri;
                profileItem.icon = photo;
            }
        }
        DrawerBuilder drawerBuilder = (DrawerBuilder) this.dispatcher.target;
        // Clearing and rebuilding first means the new entry ends up as the only profile, at index
        // 0.
        drawerBuilder.profiles = null;
        drawerBuilder.updateHeader();
        drawerBuilder.buildProfiles();
        DrawerBuilder drawerBuilder2 = (DrawerBuilder) this.dispatcher.target;
        if (drawerBuilder2.profiles == null) {
            drawerBuilder2.profiles = new ArrayList<>();
        }
        drawerBuilder2.profiles.add(0, profileItem);
        drawerBuilder2.updateHeader();
        drawerBuilder2.buildProfiles();
        // The list is refreshed only while it is shown.
        if (drawerBuilder2.listShown) {
            drawerBuilder2.refreshList();
        }
        DrawerBuilder drawerBuilder3 = (DrawerBuilder) this.dispatcher.target;
        drawerBuilder3.setActiveProfile(profileItem);
        ToolbarViews drawer = drawerBuilder3.drawer;
        // Selection is applied only when the drawer exists and the list is shown.
        if (drawer != null && drawerBuilder3.listShown) {
            drawer.setSelection(profileItem.itemId, false);
        }
    }

    /**
     * Sets the close delay and, for users without pro features, inserts a pro entry into the
     * drawer. Users who already have them get no entry.
     */
    public final void setupDrawer() {
        ToolbarViews toolbarViews = this.toolbarViews;
        long closeDelay = 60;
        toolbarViews.setCloseDelay(closeDelay);
        if (!UserData.getHasProFeatures(AnalyticsLogger.getState().data)) {
            ToolbarViews toolbarViews2 = this.toolbarViews;
            if (AnalyticsLogger.hasSubscription()) {
                HydrationState current = AnalyticsLogger.getState();
                UserData.getHasProFeatures(current.entitlements);
                UserData.getShowAds(current.entitlements);
            }
            ProItem proItem = new ProItem();
            String upperCase = getString(R.string.pro_short).toUpperCase();
            proItem.titleText = new StringOrResource(upperCase);
            ColorRef colorRef = new ColorRef();
            colorRef.resId = 2131100117;
            proItem.backgroundColor = colorRef;
            ColorRef colorRef2 = new ColorRef();
            colorRef2.resId = 2131101315;
            proItem.accentColor = colorRef2;
            ColorRef colorRef3 = new ColorRef();
            colorRef3.resId = 2131101315;
            proItem.textColor = colorRef3;
            proItem.enabled = true;
            proItem.selectable = false;
            // The pro entry reuses the same delay value of 60.
            proItem.duration = closeDelay;
            BadgeStyle badgeStyle = new BadgeStyle(0);
            badgeStyle.fill = ColorRef.resolve(w_2.P(this, 2130969170, 2131100392));
            badgeStyle.stroke = ColorRef.resolve(w_2.P(this, 2130969169, 2131100391));
            // Badge sizes: radius 20dp, padding 8dp, margin 2dp.
            badgeStyle.radius = DimenRef.dp(20);
            badgeStyle.padding = DimenRef.dp(8);
            badgeStyle.margin = DimenRef.dp(2);
            proItem.badge = badgeStyle;
            Drawable drawable = null;
            proItem.subtitle = new StringOrResource(null);
            try {
                drawable = WidgetRequestCodes.loadDrawable(this, R.drawable.ic_pro_purple_gradient);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            if (drawable != null) {
                proItem.icon = new ConsentRequestBuilder(drawable);
            }
            // The entry passes through intercept and gets ids only when ids are enabled. With no
            // distributor set, EmptyCallback.DEFAULT assigns them.
            ItemHolder itemHolder = ((DrawerState) toolbarViews2.state).itemHolder;
            DrawerItem[] items = {proItem};
            itemHolder.getClass();
            ArrayList list = itemHolder.intercept(Arrays.asList(items));
            if (itemHolder.idsEnabled) {
                ConsentCallback idDistributor = itemHolder.idDistributor;
                (idDistributor == null ? EmptyCallback.DEFAULT : idDistributor).assignIds(list);
            }
            // An empty result from intercept inserts nothing.
            if (list.size() > 0) {
                // The backing list index is shifted by the items counted before this order. With
                // one such item, the entry goes at list index 0.
                int countBefore = itemHolder.adapter.countBefore(itemHolder.order);
                AnalyticsHelper itemList = itemHolder.itemList;
                // The pro item goes in at position 1 of the drawer
                ((ArrayList) itemList.secondary).addAll(1 - countBefore, list);
                RecyclerAdapter recyclerAdapter = (RecyclerAdapter) itemList.primary;
                if (recyclerAdapter != null) {
                    // The adapter is told the entries start at position 1, matching the insert
                    // above.
                    recyclerAdapter.notifyRangeInserted(1, list.size());
                }
                itemHolder.registerTypes(list);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Runs before super.onCreate.
        WindowSetup.apply(this);
        super.onCreate(bundle);
        // Links are handled at creation only when ErrorLogger allows it, d_2.i is false and no
        // initial data sync is pending.
        if (ErrorLogger.isEnabled(this, TAG) && !d_2.i(this) && !AppPreferences.getInstance(this).getNeedsInitialDataSync()) {
            handleDynamicLink(getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDynamicLink(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Each expand listener saves its selection under "_selection". The footer selection and
        // the content-switched flag are stored next to it.
        ToolbarViews toolbarViews2 = this.toolbarViews;
        if (toolbarViews2 != null && bundle != null) {
            DrawerState drawerState = (DrawerState) toolbarViews2.state;
            Iterator it = ((ListenerCollection) drawerState.builder.listeners.values()).iterator();
            while (true) {
                ListenerIterator listenerIterator = (ListenerIterator) it;
                if (!listenerIterator.hasNext()) {
                    break;
                }
                ((ExpandListener) listenerIterator.next()).saveSelection(bundle, "_selection");
            }
            bundle.putInt("bundle_sticky_footer_selection", drawerState.stickyFooterSelection);
            bundle.putBoolean("bundle_drawer_content_switched", toolbarViews2.isContentSwitched());
        }
        Dispatcher2 dispatcher2 = this.dispatcher;
        if (dispatcher2 != null && bundle != null) {
            DrawerBuilder drawerBuilder = (DrawerBuilder) dispatcher2.target;
            // Position of the active profile, compared by identity; -1 when there is none
            int index;
            search: {
                // -1 is stored when there is no active profile, no profile list, or the active one
                // is not in the list.
                if (drawerBuilder.activeProfile != null) {
                    ArrayList profiles = drawerBuilder.profiles;
                    if (profiles != null) {
                        index = 0;
                        for (ProfileItem profileItem : (ArrayList<ProfileItem>) profiles) {
                            if (profileItem == drawerBuilder.activeProfile) {
                                break search;
                            }
                            index++;
                        }
                    }
                }
                index = -1;
            }
            bundle.putInt("bundle_selection_header", index);
        }
        // The superclass runs last, after the drawer state is in the bundle.
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void onStop() {
        super.onStop();
        Query intakeStore2 = this.intakeStore;
        if (intakeStore2 != null) {
            IntakeCallback intakeCallback2 = this.intakeCallback;
            if (intakeCallback2 != null) {
                intakeStore2.removeEventListener(intakeCallback2);
            }
        }
        // A cancelled Timer cannot schedule again, so a new one is needed after the next start.
        Timer timer2 = this.timer;
        if (timer2 != null) {
            timer2.cancel();
        }
    }
}
