/*
 * Provides the shared base for the main screens. It builds the navigation drawer with its account
 * header, and keeps the drawer's badges and its upgrade and no-ads entries in step with
 * preferences and purchase state. It also handles Firebase Dynamic Links that pair the signed-in
 * user with a friend. A "team-up" link is checked first. A listener on the friend's entry under
 * the users reference then chooses between resetting a blocked link and writing a two-way
 * friendship, and an optional 500 ms timer can add the friend first. setupDrawer must run before
 * updateHeader, refreshDrawer and openInitialSync, which use the header and drawer it creates
 * without a null check.
 */
package com.zalrano.hydrocoach.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.analytics.AnalyticsTracker;
import com.zalrano.hydrocoach.data.FirebaseRefs;
import com.zalrano.hydrocoach.data.config.AppConfig;
import com.zalrano.hydrocoach.data.config.AppPreferences;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ProDiscount;
import com.zalrano.hydrocoach.share.utils.Logger;
import com.zalrano.hydrocoach.util.ActivityChecker;
import com.zalrano.hydrocoach.util.AppInfo;
import com.zalrano.hydrocoach.util.DrawerImageLoader;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.util.ThemeUtils;
import com.zalrano.hydrocoach.v4migration.MigrationConnectivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.model.interfaces.OnPostBindViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseMainActivity extends BaseIabSecurityActivity implements Drawer.OnDrawerNavigationListener {
	protected static final String TAG = LogUtils.getTag(BaseMainActivity.class);

	/**
	 * Built once in setupDrawer. Most later drawer methods return early while it is null, but
	 * openInitialSync does not check it.
	 */
	protected Drawer drawer;
	protected AccountHeader accountHeader;
	/**
	 * Pending delayed friend-add for the current team-up link. It is cancelled when the friend's
	 * snapshot arrives, when a new link replaces it, and in onStop.
	 */
	private Timer timer = null;
	/**
	 * Reference and listener for the lookup that is in flight. Both are kept so the lookup can be
	 * detached if a later link replaces it or the activity stops.
	 */
	private DatabaseReference friendReference = null;
	private ValueEventListener friendListener = null;

	public BaseMainActivity(String activityName) {
		super(activityName);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stops here when the activity check fails, so none of the link handling below runs for an
		// activity that is not valid.
		if(!ActivityChecker.isActivityValid(this, TAG))
			return; /* don't go further. */

		if(AppInfo.isTestBuild(this))
			return;

		// On first creation, a link is processed only while onboarding is incomplete and there is
		// no V4 connection. Links arriving through onNewIntent skip these checks.
		if(!MigrationConnectivity.isConnectedToV4(this) && !AppPreferences.getInstance(this).isOnboardingComplete())
			handleDynamicLink(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleDynamicLink(intent);
	}

	/**
	 * Resolves the intent's dynamic link asynchronously. Only links whose first path segment is
	 * "team-up" are acted on; every other result is silently ignored. The completion listener is
	 * bound to this activity.
	 */
	private void handleDynamicLink(Intent intent) {
		// Without a signed-in user there is no id to pair with, so the link is left unread.
		if (FirebaseRefs.getUserId() == null) {
			return;
		}

		FirebaseDynamicLinks.getInstance()
				.getDynamicLink(intent)
				.addOnCompleteListener(this, new OnCompleteListener<PendingDynamicLinkData>() {

					@Override
					public void onComplete(@NonNull Task<PendingDynamicLinkData> task) {
						if (!task.isSuccessful()) {
							Logger.logError(TAG, "getDynamicLink:onFailure", task.getException());
							return;
						}

						PendingDynamicLinkData dynamicLinkData = task.getResult();
						if (dynamicLinkData == null)
							return;

						Uri deepLink = dynamicLinkData.getLink();
						if (deepLink == null)
							return;

						// For a link like /team-up/abc123 the segments are ["team-up", "abc123"].
						// A link with no path returns here.
						List<String> segments = deepLink.getPathSegments();
						if (segments.size() <= 0)
							return;

						String path = segments.get(0);
						if (TextUtils.isEmpty(path))
							return;
						if (path.equals("team-up")) {
							// A bare /team-up link gives a null friend id, which falls into the
							// failure toast just below.
							final String friendId = segments.size() >= 2 ? segments.get(1) : null;
							// The id is later used in child() and in "frnds/..." paths, so
							// characters such as '/' would point the writes at a different
							// location. Such ids are rejected with a toast.
							if (TextUtils.isEmpty(friendId) || !isValidDatabaseKey(friendId)) {
								Toast.makeText(BaseMainActivity.this,
										R.string.team_connected_friend_failed,
										Toast.LENGTH_LONG).show();
								return;
							}

							// Read again here because the user may have changed since the check at
							// the top of handleDynamicLink.
							final String userId = FirebaseRefs.getUserId();
							if (TextUtils.isEmpty(userId))
								return;

							if (friendId.equals(userId)) {
								Toast.makeText(BaseMainActivity.this,
										R.string.team_connected_yourself_failed,
										Toast.LENGTH_LONG).show();
								return;
							}

							// A second link that arrives before the first has answered detaches
							// the old listener, so only the newest friend id can be added.
							if (friendReference != null && friendListener != null)
								friendReference.removeEventListener(friendListener);

							friendReference = FirebaseRefs.getUsersRef().child(friendId);
							friendListener = new ValueEventListener() {
								@Override
								public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
									// Detaches on the first snapshot, so the add or block handling
									// runs once per link rather than on every later change to that
									// node.
									friendReference.removeEventListener(this);

									// The snapshot answered first, so the delayed add is dropped
									// and does not run as well.
									if(timer != null)
										timer.cancel();

									// The node is read as an Integer, and a null or any value
									// other than 2 leads to adding the friend. For example, a
									// stored 2 shows the blocked toast and writes 0 to
									// frnds/<friendId>/<userId>; a stored 1 or no value calls
									// addFriend.
									Integer status = dataSnapshot.getValue(Integer.class);
									/* the friend has blocked this connection. */
									if(status != null && status == 2) {
										AnalyticsTracker.getInstance(BaseMainActivity.this).logFriendBlocked(BaseMainActivity.this);
										Toast.makeText(BaseMainActivity.this, R.string.team_connected_friend_blocked, Toast.LENGTH_LONG).show();
										FirebaseRefs.getFriendsRef(friendId).child(userId).setValue(0);
									} else {
										addFriend(userId, friendId);
									}
								}

								// Read errors are swallowed, so nothing is added by the listener;
								// only the timer path, if enabled, can still add.
								@Override
								public void onCancelled(@NonNull DatabaseError databaseError) {
								}
							};
							friendReference.addValueEventListener(friendListener);

							// With team sync enabled, the friend is added after 500 ms unless the
							// snapshot arrives first and cancels the timer. When it is disabled,
							// only the listener can add.
							if (AppConfig.isTeamSyncEnabled()) {
								if(timer != null)
									timer.cancel();

								timer = new Timer();
								timer.schedule(new TimerTask() {
									@Override
									public void run() {
										// TimerTask runs on the Timer's background thread. Posting
										// to the main looper runs addFriend, with its Toast, on
										// the UI thread.
										new Handler(Looper.getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												addFriend(userId, friendId);
											}
										});
									}
								}, 500L);
							}
						}
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Checks that the given value can be used as a single key of the real-time database.
	 * @param key the key to check.
	 * @return true if the key contains no path separator or other character not allowed in keys.
	 */
	private static boolean isValidDatabaseKey(String key) {
		// Scans each character and rejects '/', '.', '#', '$', '[', ']' and control characters
		// below 0x20 or equal to 0x7F. For example, "ab.c" returns false at index 2 and "abc123"
		// returns true. An empty string returns true, so callers check for emptiness first.
		for (int i = 0; i < key.length(); i++) {
			char c = key.charAt(i);
			if (c == '/' || c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c < 0x20 || c == 0x7F)
				return false;
		}
		return true;
	}

	/**
	 * Add each other as friend in real-time database.
	 * @param userId id of current firebase user.
	 * @param friendId id of friend to be added.
	 */
	private void addFriend(String userId, String friendId) {
		// Logs the add before writing. The toast at the end is shown without waiting for the write
		// to finish.
		AnalyticsTracker.getInstance(BaseMainActivity.this).logFriendAdded(BaseMainActivity.this);

		/* add each other as friend. */
		HashMap<String, Object> objectHashMap = new HashMap<>();
		// For users u1 and f9 this writes frnds/u1/f9 = 1 and frnds/f9/u1 = 1. Both paths go in
		// one updateChildren call, which the Realtime Database applies as a single atomic update.
		objectHashMap.put("frnds/" + userId + "/" + friendId, 1);
		objectHashMap.put("frnds/" + friendId + "/" + userId, 1);
		FirebaseRefs.getRootRef().updateChildren(objectHashMap);

		Toast.makeText(BaseMainActivity.this, R.string.team_connected_friend_successfully, Toast.LENGTH_LONG).show();
	}

	/**
	 * Nothing is reattached in onStart, so a team-up lookup still pending at stop is dropped
	 * rather than resumed.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if(friendReference != null && friendListener != null)
			friendReference.removeEventListener(friendListener);

		if(timer != null) {
			timer.cancel();
		}
	}

	/**
	 * The drawer and header each return a bundle with their state added. The result is reassigned
	 * before super saves it, and it is restored through withSavedInstance in setupDrawer.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//add the values which need to be saved from the drawer to the bundle
		if(drawer != null)
			outState = drawer.saveInstanceState(outState);

		if(accountHeader != null)
			outState = accountHeader.saveInstanceState(outState);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Must run before the other drawer methods, since it creates accountHeader and drawer. The
	 * drawer's own image loader is pointed at the app's DrawerImageLoader before any profile image
	 * is bound.
	 */
	protected void setupDrawer(Activity activity, Toolbar toolbar, ViewGroup parent, Bundle savedInstanceState) {
		com.mikepenz.materialdrawer.util.DrawerImageLoader.init(new DrawerImageLoader());

		final DrawerLayout drawerLayout;
		// Below API 21 a different drawer layout resource is inflated; from API 21 the standard
		// one is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			drawerLayout = (DrawerLayout) getLayoutInflater().inflate(
					R.layout.material_drawer_fits_not, parent, false);
		} else {
			drawerLayout = (DrawerLayout) getLayoutInflater().inflate(
					R.layout.material_drawer, parent, false);
		}

		// The overrides hand the drawer's slider to the toggle instead of the view passed in. They
		// use the drawer field, which is only set once build() returns further down, before any
		// drawer callback can fire.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
				drawerLayout, toolbar, R.string.material_drawer_open,
				R.string.material_drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawer.getSlider());
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawer.getSlider());
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// A null view passes the real offset through. For the real drawer an offset of 0
				// is passed, so the toggle's arrow progress stays at its start while the drawer
				// slides.
				if (drawerView == null) {
					super.onDrawerSlide(null, slideOffset);
				} else {
					super.onDrawerSlide(drawer.getSlider(), 0);
				}
			}
		};

		/* do not use the toggle indicator. */
		toggle.setDrawerIndicatorEnabled(false);

		// A theme mode of 20 selects the dark header background; any other value uses the light
		// one. Text colours come from theme attributes with light-theme colours as fallback.
		boolean isDarkMode = AppPreferences.getInstance(this).getThemeMode() == 20;
		// Both a tap on the selection view and a tap on the profile image go to
		// onDrawerItemClicked. A long press returns false, so it is not consumed.
		accountHeader = new AccountHeaderBuilder().withActivity(this).withHeaderBackground(
				isDarkMode ? R.drawable.shape_nav_header_bg_dark : R.drawable.shape_nav_header_bg_light)
				.withCompactStyle(false).withTextColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_header_text_color, R.color.hc_light_drawer_header_text_color)).withTranslucentStatusBar(true)
				.withSelectionListEnabledForSingleProfile(false).withSavedInstance(savedInstanceState).withProfileImagesClickable(true).withSelectionListEnabled(false).withOnAccountHeaderSelectionViewClickListener(new AccountHeader.OnAccountHeaderSelectionViewClickListener() {
					@Override
					public boolean onClick(View view, IProfile iProfile) {
						return onDrawerItemClicked(iProfile);
					}
				}).withOnAccountHeaderProfileImageListener(new AccountHeader.OnAccountHeaderProfileImageListener() {
					@Override
					public boolean onProfileImageClick(View view, IProfile iProfile, boolean current) {
						return onDrawerItemClicked(iProfile);
					}

					@Override
					public boolean onProfileImageLongClick(View view, IProfile iProfile, boolean current) {
						return false;
					}
				}).build();

		// The identifiers 20, 30, 40 and 41 match the names in getDrawerItemType. Each item
		// resolves its colours from the current theme, falling back to the light colours.
		List<IDrawerItem> items = new ArrayList<>();
		items.add(new PrimaryDrawerItem().withIconTintingEnabled(true).withName(R.string.nav_title_diary)
				.withIcon(R.drawable.md_home_24dp).withIdentifier(20L).withSelectedColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_background_selected, R.color.hc_light_drawer_item_background_selected))
				.withTextColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_text, R.color.hc_light_drawer_item_text))
				.withSelectedTextColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_text_selected, R.color.hc_light_drawer_item_text_selected))
				.withDisabledTextColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_text_disabled, R.color.hc_light_drawer_item_text_disabled))
				.withIconColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_icon, R.color.hc_light_drawer_item_icon))
				.withSelectedIconColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_icon_selected, R.color.hc_light_drawer_item_icon_selected))
				.withDisabledIconColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_icon_disabled, R.color.hc_light_drawer_item_icon_disabled)));
		items.add(new PrimaryDrawerItem().withIconTintingEnabled(true).withName(R.string.nav_title_statistic)
				.withIcon(R.drawable.md_bar_chart_24dp).withIdentifier(30L).withSelectedColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_background_selected, R.color.hc_light_drawer_item_background_selected))
				.withTextColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_text, R.color.hc_light_drawer_item_text))
				.withSelectedTextColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_text_selected, R.color.hc_light_drawer_item_text_selected))
				.withDisabledTextColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_text_disabled, R.color.hc_light_drawer_item_text_disabled))
				.withIconColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_icon, R.color.hc_light_drawer_item_icon))
				.withSelectedIconColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_icon_selected, R.color.hc_light_drawer_item_icon_selected))
				.withDisabledIconColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_icon_disabled, R.color.hc_light_drawer_item_icon_disabled)));
		items.add(new PrimaryDrawerItem().withIconTintingEnabled(true).withName(R.string.nav_title_achievements)
				.withIcon(R.drawable.ic_achievement_24dp).withIdentifier(40L)
				.withSelectedColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_background_selected, R.color.hc_light_drawer_item_background_selected))
				.withTextColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_text, R.color.hc_light_drawer_item_text))
				.withSelectedTextColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_text_selected, R.color.hc_light_drawer_item_text_selected))
				.withDisabledTextColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_text_disabled, R.color.hc_light_drawer_item_text_disabled))
				.withIconColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_icon, R.color.hc_light_drawer_item_icon))
				.withSelectedIconColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_icon_selected, R.color.hc_light_drawer_item_icon_selected))
				.withDisabledIconColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_icon_disabled, R.color.hc_light_drawer_item_icon_disabled)));
		// The team entry shows the "new feature" badge until the team feature is marked seen;
		// applyTaskDescription refreshes the badge later.
		items.add(new PrimaryDrawerItem().withIconTintingEnabled(true).withName(R.string.nav_title_team)
				.withIcon(R.drawable.ic_team_24dp).withIdentifier(41L)
				.withSelectedColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_background_selected, R.color.hc_light_drawer_item_background_selected))
				.withTextColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_text, R.color.hc_light_drawer_item_text))
				.withSelectedTextColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_text_selected, R.color.hc_light_drawer_item_text_selected))
				.withDisabledTextColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_text_disabled, R.color.hc_light_drawer_item_text_disabled))
				.withIconColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_icon, R.color.hc_light_drawer_item_icon))
				.withSelectedIconColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_icon_selected, R.color.hc_light_drawer_item_icon_selected))
				.withDisabledIconColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_icon_disabled, R.color.hc_light_drawer_item_icon_disabled))
				.withBadgeStyle(new BadgeStyle().withTextColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_new_badge_text, R.color.hc_light_drawer_new_badge_text))
						.withColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_new_badge_background, R.color.hc_light_drawer_new_badge_background))
						.withCornersDp(20).withPaddingLeftRightDp(8).withPaddingTopBottomDp(2))
				.withBadge(AppPreferences.getInstance(this).isTeamFeatureSeen() ? null : getString(R.string.rss_new_feature)));
		items.add(new DividerDrawerItem().withIdentifier(70L));
		// The rating entry (90) is added only while none of the four rating or feedback flags is
		// set. updateRatingItem removes it once any of them becomes set.
		if ((!AppPreferences.getInstance(this).isRatingDismissed() &&
				!AppPreferences.getInstance(this).isFeedbackSent() &&
				!AppPreferences.getInstance(this).isAppRated() &&
				!AppPreferences.getInstance(this).isRateAppPromptShown())) {
			items.add(new PrimaryDrawerItem().withIconTintingEnabled(true).withName(R.string.dialog_rating_title)
					.withIcon(R.drawable.md_star_rate_24dp).withIdentifier(90L).withSelectable(false)
					.withSelectedColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_background_selected, R.color.hc_light_drawer_item_background_selected))
					.withTextColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_text, R.color.hc_light_drawer_item_text))
					.withSelectedTextColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_text_selected, R.color.hc_light_drawer_item_text_selected))
					.withDisabledTextColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_text_disabled, R.color.hc_light_drawer_item_text_disabled))
					.withIconColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_icon, R.color.hc_light_drawer_item_icon))
					.withSelectedIconColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_icon_selected, R.color.hc_light_drawer_item_icon_selected))
					.withDisabledIconColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_icon_disabled, R.color.hc_light_drawer_item_icon_disabled)));
		}
		items.add(new PrimaryDrawerItem().withIconTintingEnabled(true).withName(R.string.nav_title_settings)
				.withIcon(R.drawable.md_settings_24dp).withIdentifier(80L).withSelectable(false)
				.withSelectedColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_background_selected, R.color.hc_light_drawer_item_background_selected))
				.withTextColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_text, R.color.hc_light_drawer_item_text))
				.withSelectedTextColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_text_selected, R.color.hc_light_drawer_item_text_selected))
				.withDisabledTextColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_text_disabled, R.color.hc_light_drawer_item_text_disabled))
				.withIconColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_icon, R.color.hc_light_drawer_item_icon))
				.withSelectedIconColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_icon_selected, R.color.hc_light_drawer_item_icon_selected))
				.withDisabledIconColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_item_icon_disabled, R.color.hc_light_drawer_item_icon_disabled)));

		// withSelectedItem(-1) starts with no item highlighted. Item clicks go to
		// onDrawerItemSelected and navigation-icon clicks go to this activity's
		// onNavigationClickListener.
		DrawerBuilder drawerBuilder = (new DrawerBuilder()).withActivity(activity).withTranslucentStatusBar(true).withToolbar(toolbar);
		drawerBuilder.withAccountHeader(accountHeader)
				.withStickyFooterShadow(false)
				.withSliderBackgroundColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_background, R.color.hc_light_drawer_background))
				.withActionBarDrawerToggleAnimated(true)
				.withActionBarDrawerToggle(true)
				.withDrawerLayout(drawerLayout)
				.withActionBarDrawerToggle(toggle)
				.withDrawerItems(items)
				.withSelectedItem(-1)
				.withOnDrawerItemClickListener((Drawer.OnDrawerItemClickListener) new Drawer.OnDrawerItemClickListener() {
					@Override
					public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
						if (drawerItem == null)
							return false;

						// Null items are not handled. Otherwise the subclass's return value tells
						// the drawer whether the click was consumed.
						return onDrawerItemSelected(drawerItem);
					}
				})
				.withOnDrawerNavigationListener((Drawer.OnDrawerNavigationListener) this)
				.withSavedInstance(savedInstanceState);

		// The upgrade entry (60) and no-ads entry (50) are appended at build time. openInitialSync
		// later rebuilds entry 60 at the top and keeps entry 50 only for pro users.
		drawerBuilder.addDrawerItems(createUpgradeItem(false), createProItem());

		drawer = drawerBuilder.build();

		// Shared by the toolbar and the toggle, so both navigation paths behave the same. The base
		// onNavigationClickListener returns false, so by default each tap toggles the drawer.
		View.OnClickListener navigationClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(drawer == null)
					return;

				/* let the navigation listener intercept the click first. */
				boolean handled = drawer.getOnDrawerNavigationListener() != null && drawer.getOnDrawerNavigationListener().onNavigationClickListener(v);
				/* otherwise toggle the drawer. */
				if(!handled) {
					if (drawer.isDrawerOpen())
						drawer.closeDrawer();
					else
						drawer.openDrawer();
				}
			}
		};

		toolbar.setNavigationOnClickListener(navigationClickListener);
		drawer.getActionBarDrawerToggle().setToolbarNavigationClickListener(navigationClickListener);

		// Drawable alpha runs from 0 to 255, so 138 draws the arrow partly transparent.
		drawer.getActionBarDrawerToggle().getDrawerArrowDrawable().setAlpha(138);

		toggle.syncState(); /* update the state of the drawer icon. */
	}

	/**
	 * Rebuilds the header profile and then re-syncs the upgrade and no-ads entries with the
	 * current purchase state.
	 */
	protected void refreshDrawer() {

		updateHeader();

		openInitialSync();
	}

	/**
	 * Replaces the header with exactly one profile tagged with the user's uid. An anonymous user
	 * gets placeholder text and icon. A signed-in user gets the display name, email and photo,
	 * with the placeholder icon when there is no photo. It needs a current user and a built
	 * accountHeader.
	 */
	protected void updateHeader() {
		FirebaseUser user = AppConfig.getInstance().getCurrentUser();
		ProfileDrawerItem profile = new ProfileDrawerItem();
		profile.withSelectable(false).withEnabled(true).withNameShown(false).withSetSelected(false).withTag((Object) user.getUid());
		if(user.isAnonymous()) {
			profile.withName((CharSequence)getString(R.string.nav_header_title_not_logged_in))
					.withEmail(getString(R.string.nav_header_desc_not_logged_in))
					.withIcon(R.drawable.nav_anonymous_profile);
		} else {
			profile.withName((CharSequence) FirebaseRefs.getDisplayName())
					.withEmail(user.getEmail());
			Uri photoUri = FirebaseRefs.getPhotoUri();
			if(photoUri == null)
				profile.withIcon(R.drawable.nav_anonymous_profile);
			else
				profile.withIcon(photoUri);
		}

		// Cleared first so repeated calls do not stack profiles. The new profile is added at index
		// 0 and made active so it is the one shown.
		accountHeader.clear();
		accountHeader.addProfile(profile, 0);
		accountHeader.setActiveProfile(profile);
	}

	/**
	 * Removes any upgrade entry (60) and, unless ads were bought off, re-adds it at the top. A
	 * non-pro user gets the "upgrade to pro" title; a pro user gets the plain pro title. Entry 50
	 * is then added for pro users who lack it and removed for non-pro users who have it.
	 */
	public void openInitialSync() {
		int initialSyncPosition = this.drawer.getPosition(60L);
		if(initialSyncPosition >= 0) {
			this.drawer.removeItemByPosition(initialSyncPosition);
		}

		// For example, a user with the no-ads purchase who is not pro ends with neither entry 60
		// nor entry 50 in the drawer.
		if(!AppConfig.getInstance().hasNoAdsPurchase()) {
			boolean show = !AppConfig.getInstance().isPro();
			this.drawer.addItemAtPosition(createUpgradeItem(show), 0);
		}

		final int proVersionPosition = this.drawer.getPosition(50L);
		if(proVersionPosition < 0 && AppConfig.getInstance().isPro())
			this.drawer.addItem(createProItem());
		else if(proVersionPosition >= 0 && !AppConfig.getInstance().isPro())
			this.drawer.removeItemByPosition(proVersionPosition);
	}

	/**
	 * Does nothing while the drawer or entry 90 is absent. Once any rating or feedback flag is set
	 * the entry is removed; otherwise its name and icon are re-applied in place.
	 */
	public void updateRatingItem() {
		if(this.drawer == null)
			return;
		IDrawerItem drawerItem = this.drawer.getDrawerItem(90L);
		if(drawerItem != null && drawerItem instanceof PrimaryDrawerItem) {
			final PrimaryDrawerItem primaryDrawerItem = (PrimaryDrawerItem)drawerItem;
			if(AppPreferences.getInstance(this).isRatingDismissed() ||
					AppPreferences.getInstance(this).isFeedbackSent() ||
					AppPreferences.getInstance(this).isAppRated() ||
					AppPreferences.getInstance(this).isRateAppPromptShown()) {
				this.drawer.removeItem(90L);
			} else {
				primaryDrawerItem.withName(R.string.dialog_rating_title).withIcon(R.drawable.md_star_rate_24dp);
				this.drawer.updateItem(primaryDrawerItem);
			}
		}
	}

	/**
	 * Refreshes the badge on the achievements entry (40). That entry is built without a badge, so
	 * the "new feature" label only appears once this runs and the feature is not yet seen.
	 */
	public void advanceFlow() {
		if(this.drawer == null)
			return;
		IDrawerItem drawerItem = this.drawer.getDrawerItem(40L);
		if(drawerItem != null && drawerItem instanceof PrimaryDrawerItem) {
			final PrimaryDrawerItem primaryDrawerItem = (PrimaryDrawerItem)drawerItem;
			primaryDrawerItem.withBadge(AppPreferences.getInstance(this).isAchievementsFeatureSeen() ? null : getString(R.string.rss_new_feature));
			this.drawer.updateItem(primaryDrawerItem);
		}
	}

	/**
	 * Refreshes the "new feature" badge on the team entry (41) from the team-seen flag, clearing
	 * it once the feature has been seen.
	 */
	public void applyTaskDescription() {
		if(this.drawer == null)
			return;
		IDrawerItem drawerItem = this.drawer.getDrawerItem(41L);
		if(drawerItem != null && drawerItem instanceof PrimaryDrawerItem) {
			final PrimaryDrawerItem primaryDrawerItem = (PrimaryDrawerItem)drawerItem;
			primaryDrawerItem.withBadge(AppPreferences.getInstance(this).isTeamFeatureSeen() ? null : getString(R.string.rss_new_feature));
			this.drawer.updateItem(primaryDrawerItem);
		}
	}

	/**
	 * Creates the "no ads" drawer item.
	 * @return the drawer item for the no ads version.
	 */
	private PrimaryDrawerItem createProItem() {
		// Builds the non-selectable no-ads entry with identifier 50, which openInitialSync uses to
		// find, add or remove it. Its title is upper-cased and ProItemBackground paints its row.
		PrimaryDrawerItem proItem = new PrimaryDrawerItem()
				.withName(getString(R.string.nav_title_no_ads_new).toUpperCase())
				.withIcon(R.drawable.ic_removeads_24dp)
				.withPostOnBindViewListener(new ProItemBackground())
				.withTextColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_pro_item_text, R.color.hc_light_drawer_pro_item_text))
				.withIconColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_pro_item_icon, R.color.hc_light_drawer_pro_item_icon))
				.withIconTintingEnabled(true)
				.withSelectable(false)
				.withIdentifier(50L);

		return proItem;
	}

	/**
	 * The parameter only picks the title. The sale badge depends only on AppConfig's discount
	 * state, so a 25 percent discount shows "-25%". Locale.US keeps the digits ASCII whatever the
	 * device locale.
	 */
	private PrimaryDrawerItem createUpgradeItem(boolean isDiscountActive) {
		/* check if discount available. */
		ProDiscount discountInfo = AppConfig.isDiscountActive() ? AppConfig.getInstance().getActiveDiscount(this) : null;
		PrimaryDrawerItem proItem = new PrimaryDrawerItem()
				.withName(getString(isDiscountActive ? R.string.nav_title_upgrade_to_pro : R.string.nav_title_pro).toUpperCase())
				.withIcon(R.drawable.ic_pro_24dp)
				.withPostOnBindViewListener(new ProItemBackground())
				.withTextColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_pro_item_text, R.color.hc_light_drawer_pro_item_text))
				.withIconColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_pro_item_icon, R.color.hc_light_drawer_pro_item_icon))
				.withIconTintingEnabled(true)
				.withSelectable(false)
				.withIdentifier(60L)
				.withBadgeStyle(new BadgeStyle().withTextColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_pro_item_sale_badge_text, R.color.hc_light_drawer_pro_item_sale_badge_text))
						.withColor(ThemeUtils.getThemedColor(this, R.attr.hc_drawer_pro_item_sale_badge_background, R.color.hc_light_drawer_pro_item_sale_badge_background))
						.withCornersDp(20).withPaddingLeftRightDp(8).withPaddingTopBottomDp(2))
				.withBadge(discountInfo != null ? String.format(Locale.US, "-%d%%", discountInfo.getPercent()) : null);

		return proItem;
	}

	/**
	 * Maps a numeric source identifier to an analytics screen name. For example, 111 gives
	 * "statistic_week" and an unlisted value such as 999 returns defaultName. This numbering is
	 * separate from the drawer identifiers: here 20 means "bar_widget", not the diary entry.
	 */
	public static String getScreenName(int identifier, String defaultName) {
		switch (identifier) {
			case 10:
				return "notification";
			case 11:
				return "reengage_notification";
			case 12:
				return "perma_notification";
			case 13:
				return "data_export_notification";

			case 20:
				return "bar_widget";
			case 21:
				return "pie_widget";
			case 22:
				return "pro_pie_widget";
			case 23:
				return "one_cup_widget";
			case 24:
				return "view_flipper_widget";

			case 30:
				return "drink_reminder_popup";
			case 40:
				return "samsung_health";
			case 50:
				return "goal_calculator";
			case 51:
				return "quick_goal";
			case 60:
				return "intro";
			case 61:
				return "initial_sync";

			case 70:
				return "intake";
			case 71:
				return "cup";
			case 72:
				return "cups";

			case 80:
				return "diary";
			case 81:
				return "diary_target";
			case 82:
				return "diary_target_weather";
			case 83:
				return "diary_pie";
			case 84:
				return "diary_drinks";

			case 90:
				return "nav";
			case 100:
				return "settings";

			case 110:
				return "statistic_dashboard";
			case 111:
				return "statistic_week";
			case 112:
				return "statistic_month";
			case 113:
				return "statistic_year";

			case 120:
				return "shortcut_app_static";
			case 121:
				return "shortcut_app_dynamic";
			case 122:
				return "shortcut_pinned";

			case 130:
				return "v4_migration";

			case 140:
				return "pro";
			case 141:
				return "pro_discount";
			case 142:
				return "delete_data";
			case 143:
				return "achievements";
		}

		return defaultName;
	}

	/**
	 * Names the drawer entries by the identifiers used in setupDrawer, openInitialSync and the
	 * badge methods. For example, 41 gives "team" and 60 gives "pro"; unknown ids return
	 * defaultType.
	 */
	public static String getDrawerItemType(int itemId, String defaultType) {
		switch (itemId) {
			case 10: 					return "header";
			case 20: 					return "diary";
			case 30: 					return "statistic";
			case 40:					return "achievement";
			case 41:				    return "team";
			case 50: 					return "no_ads";
			case 60:                 	return "pro";
			case 70: 					return "separator";
			case 80: 					return "settings";
			case 90: 					return "feedback";
			case 100: 					return "daily_target";
		}

		return defaultType;
	}

	/**
	 * Hook for subclasses. Returning false leaves the click unconsumed, so the drawer applies its
	 * default handling.
	 */
	protected boolean onDrawerItemSelected(@NonNull IDrawerItem drawerItem) {
		return false;
	}

	/**
	 * Hook for profile taps from the header. The base version consumes nothing.
	 */
	protected boolean onDrawerItemClicked(IProfile iProfile) {
		return false;
	}

	/**
	 * Callback required by Drawer.OnDrawerNavigationListener; always returns false here.
	 */
	@Override
	public boolean onNavigationClickListener(View v) {
		return false;
	}

	/**
	 * The pro items' own background (the drawer items have none of their own).
	 */
	private static class ProItemBackground implements OnPostBindViewListener {
		@Override
		public void onBindView(IDrawerItem drawerItem, View view) {
			// Runs after each bind, so the themed pro background, with its light-theme fallback,
			// is re-applied whenever a recycled row is bound to one of the pro entries.
			view.setBackgroundColor(ThemeUtils.getThemedColor(view.getContext(), R.attr.hc_drawer_pro_item_background, R.color.hc_light_drawer_pro_item_background));
		}
	}

}
