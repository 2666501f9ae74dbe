package com.zalrano.hydrocoach.ui;


import app.intake.listeners.IntakeCallback;

import com.google.firebase.database.Query;




import com.google.firebase.auth.FirebaseUser;


import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;

import app.prefs2.AppPreferences;

import app.reminder.AnalyticsLogger;
import app.reminder.HydrationState;

import com.bumptech.glide.UserAndUiHelpers;
import com.bumptech.glide.HydroCoachUtils;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.google.common.util.concurrent.ThemeHelpers;

import logging.ErrorLogger;

import app.delegates.MultiDelegate;

import java.util.HashMap;
import java.util.Timer;

import app.account.AccountInfo;

import util.ValueUtils;

import app.paywall.PaywallActivity;


/**
 * Base for drawer screens. It builds the header, profile and pro entries, routes incoming dynamic
 * links and saves drawer state.
 */
public abstract class BaseDrawerActivity extends PaywallActivity {
    public static final String TAG = ValueUtils.makeLogTag(BaseDrawerActivity.class.getSimpleName());
    public IntakeCallback intakeCallback;
    public Drawer drawer;
    public AccountHeader accountHeader;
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
        String currentUserId = UserAndUiHelpers.getUserId();
        HashMap hashMap = new HashMap();
        hashMap.put("frnds/" + currentUserId + "/" + str, 1);
        hashMap.put("frnds/" + str + "/" + currentUserId, 1);
        // Both paths go in one update map rather than in two separate writes.
        AccountInfo.getRootRef().child("pub").updateChildren(hashMap);
        Toast.makeText(baseDrawerActivity, 2131953286, 1).show();
    }

    /**
     * A drawer entry with the icon of the given resource. Each colour is resolved from a pair of
     * resource ids through ThemeHelpers.resolveThemeColor.
     */
    public final PrimaryDrawerItem createDrawerItem(int i) {
        PrimaryDrawerItem drawerHeader = new PrimaryDrawerItem();
        drawerHeader.withEnabled(true);
        drawerHeader.withSelectedColor(ThemeHelpers.resolveThemeColor(this, 2130969158, 2131100380));
        drawerHeader.withTextColor(ThemeHelpers.resolveThemeColor(this, 2130969162, 2131100384));
        drawerHeader.withDescriptionTextColor(ThemeHelpers.resolveThemeColor(this, 2130969164, 2131100386));
        drawerHeader.withIconColor(ThemeHelpers.resolveThemeColor(this, 2130969163, 2131100385));
        drawerHeader.withDisabledTextColor(ThemeHelpers.resolveThemeColor(this, 2130969159, 2131100381));
        drawerHeader.withSelectedIconColor(ThemeHelpers.resolveThemeColor(this, 2130969161, 2131100383));
        drawerHeader.withSelectedTextColor(ThemeHelpers.resolveThemeColor(this, 2130969160, 2131100382));
        drawerHeader.withIconTintingEnabled(true);
        // If loading the icon fails, the exception is only logged and the header is returned
        // without an icon.
        Drawable drawable = null;
        try {
            drawable = AppCompatResources.getDrawable(this, i);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        if (drawable != null) {
            drawerHeader.withIcon(drawable);
        }
        return drawerHeader;
    }

    /**
     * Does nothing when UserAndUiHelpers.getUserId() returns null. A null intent still starts a lookup, with a null
     * data string.
     */
    public final void handleDynamicLink(Intent intent) {
        if (UserAndUiHelpers.getUserId() == null) {
            return;
        }
        // The lookup resolves the link the intent stands for (its data); a null intent resolves to
        // no link.
        Task doWrite = FirebaseDynamicLinks.getInstance().getDynamicLink(intent);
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
        ProfileDrawerItem profileItem = new ProfileDrawerItem();
        profileItem.withSelectable(false);
        profileItem.withEnabled(true);
        profileItem.withNameShown(false);
        profileItem.withIdentifier(account.getUid().hashCode());
        // Signed-in accounts get the team texts and icon. Otherwise the entry shows the name, the
        // email and either the photo or the same icon.
        if (account.isAnonymous()) {
            String welcome = getString(R.string.user_team_welcome);
            profileItem.withName(welcome);
            String description = getString(R.string.user_team_description);
            profileItem.withEmail(description);
            Drawable drawable = null;
            try {
                drawable = AppCompatResources.getDrawable(this, R.drawable.ic_users_white_gradient);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            if (drawable != null) {
                profileItem.withIcon(drawable);
            }
        } else {
            String userName = UserAndUiHelpers.getDisplayName();
            profileItem.withName(userName);
            String email = account.getEmail();
            profileItem.withEmail(email);
            Uri currentPhotoUri = UserAndUiHelpers.getPhotoUri();
            if (currentPhotoUri == null) {
                Drawable drawable2 = null;
                try {
                    drawable2 = AppCompatResources.getDrawable(this, R.drawable.ic_users_white_gradient);
                } catch (Exception e2) {
                    ErrorLogger.log(e2);
                }
                if (drawable2 != null) {
                    profileItem.withIcon(drawable2);
                }
            } else {
                // The entry shows the photo at the URI rather than a resource.
                profileItem.withIcon(currentPhotoUri);
            }
        }
        // Clearing first means the new entry ends up as the only profile, at index 0; it is made
        // the active profile.
        AccountHeader header = this.accountHeader;
        header.clear();
        header.addProfile(profileItem, 0);
        header.setActiveProfile(profileItem);
    }

    /**
     * Rebuilds the drawer's pro entry (identifier 60): the entry of an earlier call is removed, and for
     * users without pro features a new one is inserted. Users who already have them get no entry.
     */
    public final void setupDrawer() {
        Drawer toolbarViews = this.drawer;
        long closeDelay = 60;
        toolbarViews.removeItem(closeDelay);
        if (!UserData.getHasProFeatures(AnalyticsLogger.getState().data)) {
            Drawer toolbarViews2 = this.drawer;
            if (AnalyticsLogger.isLoaded()) {
                HydrationState current = AnalyticsLogger.getState();
                UserData.getHasProFeatures(current.data);
                UserData.getShowAds(current.data);
            }
            PrimaryDrawerItem proItem = new PrimaryDrawerItem();
            String upperCase = getString(R.string.pro_short).toUpperCase();
            proItem.withName(upperCase);
            proItem.withPostOnBindViewListener((item, view) -> view.setBackgroundResource(2131100117));
            proItem.withIconColorRes(2131101315);
            proItem.withTextColorRes(2131101315);
            proItem.withEnabled(true);
            proItem.withSelectable(false);
            // The pro entry's identifier reuses the same value of 60.
            proItem.withIdentifier(closeDelay);
            BadgeStyle badgeStyle = new BadgeStyle();
            badgeStyle.withColor(ThemeHelpers.resolveThemeColor(this, 2130969170, 2131100392));
            badgeStyle.withTextColor(ThemeHelpers.resolveThemeColor(this, 2130969169, 2131100391));
            // Badge sizes: radius 20dp, padding 8dp, margin 2dp.
            badgeStyle.withCornersDp(20);
            badgeStyle.withPaddingLeftRightDp(8);
            badgeStyle.withPaddingTopBottomDp(2);
            proItem.withBadgeStyle(badgeStyle);
            Drawable drawable = null;
            proItem.withDescription((String) null);
            try {
                drawable = AppCompatResources.getDrawable(this, R.drawable.ic_pro_purple_gradient);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            if (drawable != null) {
                proItem.withIcon(drawable);
            }
            // The pro item goes in at position 1 of the drawer, right below the account header
            // (index 0 of the drawer's items).
            toolbarViews2.addItemAtPosition(proItem, 1);
        }
    }

    /**
     * Marks the drawer's pro entry (identifier 60, added by setupDrawer for users without pro)
     * with the discount badge while a stored pro discount is active.
     */
    public final void showDiscountBadge() {
        if (this.drawer != null && this.drawer.getDrawerItem(60) != null) {
            this.drawer.updateBadge(60, new StringHolder(getString(R.string.drawer_discount_badge)));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Links are handled at creation only when ErrorLogger allows it, HydroCoachUtils.isProVersionInstalled is false and no
        // initial data sync is pending.
        if (ErrorLogger.isEnabled(this, TAG) && !HydroCoachUtils.isProVersionInstalled(this) && !AppPreferences.getInstance(this).getNeedsInitialDataSync()) {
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
        // The drawer saves its selection, the footer selection and the content-switched flag;
        // the account header the position of the active profile.
        Drawer toolbarViews2 = this.drawer;
        if (toolbarViews2 != null && bundle != null) {
            toolbarViews2.saveInstanceState(bundle);
        }
        AccountHeader header = this.accountHeader;
        if (header != null && bundle != null) {
            header.saveInstanceState(bundle);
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
