/*
 * Hosts the app's settings pages, one fragment at a time in content_frame, tagged with its page
 * key; startupFragmentKey always holds the key of the page on screen. onCreate reads the caller
 * type, start key, back-press flag, sub key and any earlier result extras from saved state or the
 * launching intent. onAccessChecked or onAccessGranted then pushes the page that createFragment
 * builds for that key. Back and the toolbar up button go to the page's parent key until there is
 * none, and then the activity closes, returning resultIntent or restarting MainActivity. Pages
 * report changes through host callbacks that set extras on resultIntent, and a blocking dialog
 * covers a purchase restore until a restore, error or pro-state callback dismisses it.
 */
package com.zalrano.hydrocoach.ui.pref;

import app.dialogs.ClickActionListener;

import app.prefs.AboutPrefFragment;
import app.prefs.AchievementPrefFragment;
import app.prefs.BasePreferenceFragment;
import app.prefs.ConnectionsPrefFragment;
import app.prefs.DataPrefFragment;
import app.prefs.DisplaySettingsFragment;
import app.prefs.HelpSettingsFragment;
import app.prefs.NoOpCallback;
import app.prefs.PartnerListPrefFragment;
import app.prefs.PrefCancelListener;
import app.prefs.ProfilePrefFragment;
import app.prefs.PromoCodeFragment;
import app.prefs.RootPrefFragment;
import app.prefs.SettingsHost;
import app.prefs.SettingsPageContract;
import app.prefs.SoundAndNotificationFragment;
import app.prefs.SupportFragment;
import app.prefs.TranslationFragment;
import com.google.firebase.auth.FirebaseUser;
import adrequest.AdRequestConfig;
import ads.WidgetRequestCodes;
import androidx.appcompat.app.AlertDialog;
import app.alert.AlertParams;
import app.reminder.AnalyticsLogger;
import com.google.firebase.database.DataSnapshot;
import app.dialog.AlertDialogBuilder;
import g6.EnumMappers;
import app.util2.AppUtils;
import base.CoreActivity;
import app.paywall.PaywallActivity;

import util.ValueUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.uicomponents.ProgressView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.common.util.concurrent.ThemeHelpers;

public class PrefActivity extends PaywallActivity implements SettingsHost
{
    /**
     * Held in internal form: newIntent and onSaveInstanceState convert it with
     * EnumMappers.toSourceValue, and onCreate converts it back with toSourceCode.
     */
    public int callerType = EnumMappers.DEFAULT_SOURCE;
	/**
	 * Both the key of the current page and its fragment tag. pushFragment overwrites it, and
	 * lookups in getCurrentFragment, onActivityResult and onNewIntent find the page by it.
	 */
	public String startupFragmentKey = "PrefFragmentRoot";
	/**
	 * When true, back or up leaves the activity even if the current page reports a parent key.
	 */
	public boolean forceCloseOnBackPress = false;
	/**
	 * Created lazily by the host callbacks that set flags on it, handed to setResult when leaving,
	 * and kept across recreation as the "pref.result.intent" bundle.
	 */
	public Intent resultIntent = null;
    /**
     * Read by createFragment for "PrefFragmentPartnerConnection": a non-empty value opens the
     * connections page for that id instead of the partner list.
     */
    public String subKey = null;
	
	public ProgressView progressView = null;
	public CoordinatorLayout coordinatorLayout = null;
    public ViewGroup bannerContainer = null;
    /**
     * Set by onRestoreRequested and dismissed by onProStateChanged, onRestoreFinished and
     * showError.
     */
    public AlertDialog progressDialog = null;
	
	public static final String TAG = ValueUtils.makeLogTag("PrefActivity");
	
	public PrefActivity()
	{
		super("PrefActivity");
	}
	
	// -- CONSTRUCTORS -----------------------------------------------------------------------------------------------------------------------------

    public static Intent newIntent(Context context, int callerType, String startupPrefFragmentKey, boolean forceCloseOnBackPress, String keyToS)
	{
		// These extra keys are the ones onCreate reads back, so a rename here must also be made
		// there and in onSaveInstanceState.
		Intent intent = new Intent(context, PrefActivity.class);
        intent.putExtra("pref.caller", EnumMappers.toSourceValue(callerType));
		intent.putExtra("pref.startup.pref.fragment.key", startupPrefFragmentKey);
		intent.putExtra("pref.force.close.on.back.press", forceCloseOnBackPress);
		intent.putExtra("pref.sub.key", keyToS);
		intent.putExtra("pref.sub.key.fire.onclick", false);
		return intent;
	}
	
	// -- PUBLIC -----------------------------------------------------------------------------------------------------------------------------------

    @Override
	public final void onUpdate(FirebaseUser userAccount)
	{
		Fragment currentFragment = getCurrentFragment();

		if (null == currentFragment)
		{
			return;
		}
		SettingsPageContract settingsPage = (SettingsPageContract) currentFragment;
	}

	@Override
	public final void handleEvent(DataSnapshot snapshot)
	{
		// Passes a database change to the current page; with no page attached, getCurrentFragment
		// logs a warning and the event is dropped.
		Fragment currentFragment = getCurrentFragment();

		if (null == currentFragment)
		{
			return;
		}
		((SettingsPageContract) currentFragment).onSnapshot(snapshot);
	}

	@Override
	public final void onAccessGranted()
	{
		// put the first pref-fragment
		pushFragment(createFragment(startupFragmentKey));
	}

	@Override
	public final void onActivityResult2(int resultCode, Intent data)
	{
		// Routes into onActivityResult with the fixed request code 23, so the current page
		// receives the result there.
		onActivityResult(23, resultCode, data);
	}

	@Override
	public final void onAccessChecked()
	{
        // The banner is requested only when user data says ads are on, and it is laid out into
        // bannerContainer, which onCreate finds.
        if (UserData.getShowAds(AnalyticsLogger.getState().data))
        {
            AdRequestConfig config = new AdRequestConfig(-1);
            WidgetRequestCodes.getInstance().layoutChild(this, ValueUtils.isTablet(this), 34, bannerContainer, 0, config, new NoOpCallback());
        }

        // pushFragment commits nothing when a fragment with this key is already attached, for
        // example one the framework restored after recreation.
        pushFragment(createFragment(startupFragmentKey));

        if (UserData.getShowAds(AnalyticsLogger.getState().data))
        {
            Context context = getApplicationContext();
            // The ad dialog needs both the app-level prompt check and the ad singleton to report
            // ready.
            if (AppUtils.canShowPrompt(context) && WidgetRequestCodes.getInstance().isReady())
            {
                WidgetRequestCodes.getInstance().shouldShowDialog(this, null);
            }
        }
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Looks up the page by tag directly instead of through getCurrentFragment, so a missing
		// page is skipped without a warning.
		Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(startupFragmentKey);

		if (currentFragment != null && currentFragment instanceof SettingsPageContract)
		{
			currentFragment.onActivityResult(requestCode, resultCode, data);
		}

        // After request 1300 returns RESULT_OK and user data now says ads are off, the banner is
        // removed. It is searched first under the "banner-ad" tag and then under
        // "banner-ad-loaded".
        if (requestCode == 1300 && resultCode == RESULT_OK && !UserData.getShowAds(AnalyticsLogger.getState().data))
        {
            View bannerAd = coordinatorLayout.findViewWithTag("banner-ad");
            if (bannerAd == null)
            {
                bannerAd = coordinatorLayout.findViewWithTag("banner-ad-loaded");
            }
            if (bannerAd != null)
            {
                bannerAd.setVisibility(View.GONE);
                coordinatorLayout.removeView(bannerAd);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onBackPressed()
	{
		// Hardware back is sent through onHomeSelected, so it follows the same parent-key
		// navigation as the toolbar up button.
		onHomeSelected();
	}

	@Override
	public final void onBackPressed2()
	{
		onBackPressed();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_activity);
		
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
		progressView = (ProgressView) coordinatorLayout.findViewById(R.id.progress_view);
        bannerContainer = (ViewGroup) coordinatorLayout.findViewById(R.id.pref_activity_banneradview_container);

		AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout_pref_activity);
        CoreActivity.applyInsets(coordinatorLayout, false, appBarLayout, null);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_pref_activity);
		setSupportActionBar(toolbar);
		
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			ThemeHelpers.tintToolbarIcons(this, toolbar);
		}
		
		// On a first launch there is no saved state, so the launching intent's extras are read in
		// its place; both sources use the same keys.
		if (null == savedInstanceState)
		{
            savedInstanceState = (getIntent() != null && getIntent().getExtras() != null) ? getIntent().getExtras() : null;
		}

		if (null == savedInstanceState)
		{
            // With neither source, defaults apply and subKey and resultIntent are left unset.
            callerType = EnumMappers.DEFAULT_SOURCE;
			startupFragmentKey = "PrefFragmentRoot";
			forceCloseOnBackPress = false;
		}
		else
		{
            // A missing caller value passes -1 to toSourceCode.
            callerType = EnumMappers.toSourceCode(savedInstanceState.getInt("pref.caller", -1));
            startupFragmentKey = savedInstanceState.getString("pref.startup.pref.fragment.key", "PrefFragmentRoot");
            forceCloseOnBackPress = savedInstanceState.getBoolean("pref.force.close.on.back.press", false);
            subKey = savedInstanceState.getString("pref.sub.key", null);

            // Rebuilds resultIntent from the extras saved in onSaveInstanceState, so flags set
            // before recreation are still returned.
            Bundle bundle = savedInstanceState.getBundle("pref.result.intent");
            if (null != bundle)
            {
                resultIntent = new Intent();
                resultIntent.putExtras(bundle);
            }
		}

		// For any start page other than the root, the progress view is shown through onRefresh;
		// onResumed hides it.
		if (!"PrefFragmentRoot".equals(startupFragmentKey))
		{
			onRefresh();
		}

		onSyncReady();
	}

	@Override
	public final void onNewIntent(Intent intent)
	{
		Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(startupFragmentKey);
		if (currentFragment != null && currentFragment instanceof SettingsPageContract)
		{
			((SettingsPageContract) currentFragment).onNewIntent(intent);
		}
		super.onNewIntent(intent);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		
		// The toolbar up arrow behaves like back.
		if (itemId == android.R.id.home)
		{
			onHomeSelected();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onProStateChanged(boolean currentHasAccess, boolean previousHasAccess)
	{
        // The restore dialog is dismissed on any pro-state change, before checking whether to
        // congratulate.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }

        // The restore-success dialog appears only when the logger is ready, access is now granted
        // and user data reports pro features.
        if (AnalyticsLogger.isReady() && currentHasAccess && UserData.getHasProFeatures(AnalyticsLogger.getState().data))
        {
            String title = getString(R.string.restore_purchases_dialog_title);
            String message = getString(R.string.restore_purchases_dialog_message) + " " + ValueUtils.codePointToString(0x1f4a6);

            // Checked after the strings are built and before any dialog exists, so nothing is
            // shown on an activity that is not resumed or is finishing.
            if (!isResumedAndNotFinishing())
            {
                return;
            }

            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this, R.style.PremiumAlertDialog);
            ((AlertParams)dialogBuilder.params).title = title;
            ((AlertParams)dialogBuilder.params).message = message;
            ((AlertParams)dialogBuilder.params).cancelable = true;
            dialogBuilder.setPositiveButton(getString(android.R.string.ok), new ClickActionListener(this, 3));
            ((AlertParams)dialogBuilder.params).onCancelListener = new PrefCancelListener(this, 0);
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        }
	}

	@Override
	public final void onPurchaseFinished()
	{

	}

	@Override
	public final void onRestoreFinished()
	{
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }

        Activity parent = this;
        Toast.makeText(parent, R.string.restore_purchases_success, Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onResume()
	{
		super.onResume();
        onIntroReady();
	}

	@Override
	public final void onResumeContent()
	{
		// Marks the result so that leaving restarts MainActivity in a cleared task instead of
		// returning a result (see onHomeSelected).
		if (null == resultIntent)
		{
			resultIntent = new Intent();
		}
		resultIntent.putExtra("pref.recreate.main", true);
	}

	@Override
	public final void onSaveInstanceState(Bundle savedInstanceState)
	{
        // Uses the same keys onCreate reads. The sub key is stored as null and the fire flag as
        // false, so a recreated activity starts without a pending sub key.
        savedInstanceState.putInt("pref.caller", EnumMappers.toSourceValue(callerType));
		savedInstanceState.putString("pref.startup.pref.fragment.key", startupFragmentKey);
		savedInstanceState.putBoolean("pref.force.close.on.back.press", forceCloseOnBackPress);
        savedInstanceState.putString("pref.sub.key", null);
        savedInstanceState.putBoolean("pref.sub.key.fire.onclick", false);
        if (resultIntent != null)
        {
            savedInstanceState.putBundle("pref.result.intent", resultIntent.getExtras());
        }

        super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public final int getBackStackCount()
	{
		return callerType;
	}

	@Override
	public final void setTitle(String text)
	{
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setTitle(text);
		}
	}

	@Override
	public final void setSubtitle(String text)
	{
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setSubtitle(text);
		}
	}

	@Override
	public final void pushFragment(Fragment fragment)
	{
		Fragment current = null;
		// The key switches to the new page before the lookup. If a page with that key is already
		// attached, nothing is committed, but startupFragmentKey still changes.
		startupFragmentKey = ((SettingsPageContract) fragment).getKey();
		current = getSupportFragmentManager().findFragmentByTag(startupFragmentKey);

		if (null == current)
		{
			// From API 24 the transaction is committed with commitNow, so the page can be found by
			// tag as soon as this returns. Older versions use commitAllowingStateLoss, which runs
			// later and does not throw after state has been saved.
			if (Build.VERSION.SDK_INT >= 24)
			{
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// replace drops the previous page and nothing goes on the back stack; going back
				// is done by pushing the parent key's page.
				transaction.replace(R.id.content_frame, fragment, startupFragmentKey);
				transaction.commitNow();
				return;
			}
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.content_frame, fragment, startupFragmentKey);
			transaction.commitAllowingStateLoss();
		}
	}

	@Override
	public final Activity getHostActivity()
	{
		return this;
	}

	@Override
	public final void showProgress()
	{
		// Shows nothing itself: it only sets "pref.sync.partner" on the result.
		if (null == resultIntent)
		{
			resultIntent = new Intent();
		}
		resultIntent.putExtra("pref.sync.partner", true);
	}

	@Override
	public final void hideProgress()
	{
		// Sets "pref.update.nav.header" on the result and does not touch the progress view.
		if (null == resultIntent)
		{
			resultIntent = new Intent();
		}
		resultIntent.putExtra("pref.update.nav.header", true);
	}

	@Override
	public final void showError(String msg)
	{
        // Dismisses the restore dialog, if any, before the long toast, so a failed restore does
        // not leave the screen blocked.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }

        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public final void showMessage(String message)
	{
		// Stores the message as "pref.sync.partner.id" on the result; nothing is displayed.
		if (null == resultIntent)
		{
			resultIntent = new Intent();
		}
		resultIntent.putExtra("pref.sync.partner.id", message);
	}

	@Override
	public final void showMessage(String message, boolean isError)
	{

	}

	@Override
	public final void finishHost()
	{
		// Does not finish the activity; it only sets "pref.refresh.main" for the caller to read.
		if (null == resultIntent)
		{
			resultIntent = new Intent();
		}
		resultIntent.putExtra("pref.refresh.main", true);

	}

	@Override
	public final void setSubKey(String subKey)
	{
		// Takes effect only on the next createFragment call for "PrefFragmentPartnerConnection".
		this.subKey = subKey;
	}

	@Override
	public final String getCurrentKey()
	{
		return startupFragmentKey;
	}


    @Override
    public final void onRefresh()
    {
        if (progressView != null)
        {
            // Theme attributes are resolved with color resources as fallbacks when the theme lacks
            // them.
            int backgroundColorResId = ThemeHelpers.resolveThemeColor(this, R.attr.colorPrimary, R.color.theme_primary);
            int primaryColor = ThemeHelpers.resolveThemeColor(this, R.attr.primary, R.color.primary);
            progressView.show(backgroundColorResId, primaryColor);
        }
    }

    @Override
	public final void onResumed()
	{
        if (progressView != null)
        {
            progressView.hide();
        }
	}

	public final Fragment createFragment(String fragmentKey)
	{
		Fragment prefFragment = null;

		// Throws for a null, empty or unrecognized key. Most pages are prepared with
		// prepareSubScreenArguments, but PromoCode, ThanksToTranslator, About and Profile return
		// early without it. "PrefFragmentTranslation" builds a SupportFragment and
		// "PrefFragmentThanksToTranslator" builds a TranslationFragment.
		if (TextUtils.isEmpty(fragmentKey))
		{
			throw new RuntimeException("not able to create Fragment by empty key");
		}
		if (fragmentKey.equals("PrefFragmentRoot"))
		{
			prefFragment = new RootPrefFragment();
			((BasePreferenceFragment) prefFragment).prepareSubScreenArguments();
		}
		else if (fragmentKey.equals("PrefFragmentPromoCode"))
		{
			prefFragment = new PromoCodeFragment();
			return prefFragment;
		}
		else if (fragmentKey.equals("PrefFragmentHelp"))
		{
			prefFragment = new HelpSettingsFragment();
			((BasePreferenceFragment) prefFragment).prepareSubScreenArguments();
		}
		else if (fragmentKey.equals("PrefFragmentTranslation"))
		{
			prefFragment = new SupportFragment();
			((BasePreferenceFragment) prefFragment).prepareSubScreenArguments();
		}
		else if (fragmentKey.equals("PrefFragmentThanksToTranslator"))
		{
			prefFragment = new TranslationFragment();
			return prefFragment;
		}
		else if (fragmentKey.equals("PrefFragmentConnections"))
		{
			prefFragment = new PartnerListPrefFragment();
			((BasePreferenceFragment) prefFragment).prepareSubScreenArguments();
		}
        else if (fragmentKey.equals("PrefFragmentSoundAndNotification"))
        {
            prefFragment = new SoundAndNotificationFragment();
            ((BasePreferenceFragment) prefFragment).prepareSubScreenArguments();
        }
		else if (fragmentKey.equals("PrefFragmentPartnerConnection"))
		{
			// With subKey "abc", a ConnectionsPrefFragment is built whose arguments, created by
			// prepareSubScreenArguments, gain "pref.partner.sync.id" = "abc". With an empty
			// subKey, the result is the same partner list as "PrefFragmentConnections".
			if (TextUtils.isEmpty(subKey))
			{
				prefFragment = new PartnerListPrefFragment();
				((BasePreferenceFragment) prefFragment).prepareSubScreenArguments();
			}
			else
			{
				String brateVelId = subKey;
				ConnectionsPrefFragment connectionsFragment = new ConnectionsPrefFragment();
				connectionsFragment.prepareSubScreenArguments();
				Bundle arguments = connectionsFragment.getArguments();
				arguments.putString("pref.partner.sync.id", brateVelId);
				connectionsFragment.setArguments(arguments);
				prefFragment = connectionsFragment;
			}
		}
		else if (fragmentKey.equals("PrefFragmentData"))
		{
			prefFragment = new DataPrefFragment();
			((BasePreferenceFragment) prefFragment).prepareSubScreenArguments();
		}
		else if (fragmentKey.equals("PrefFragmentAbout"))
		{
			prefFragment = new AboutPrefFragment();
			return prefFragment;
		}
		else if (fragmentKey.equals("PrefFragmentProfile"))
		{
			// The profile page gets a fresh bundle holding the current time in milliseconds as
			// "pref.profile.day".
			long currentTimeMillis = System.currentTimeMillis();
			prefFragment = new ProfilePrefFragment();
			Bundle bundle = new Bundle();
			bundle.putLong("pref.profile.day", currentTimeMillis);
			prefFragment.setArguments(bundle);
			return prefFragment;
		}
		else if (fragmentKey.equals("PrefFragmentAchievements"))
		{
			prefFragment = new AchievementPrefFragment();
			((BasePreferenceFragment) prefFragment).prepareSubScreenArguments();
		}
		else if (fragmentKey.equals("PrefFragmentDisplay"))
		{
			prefFragment = new DisplaySettingsFragment();
			((BasePreferenceFragment) prefFragment).prepareSubScreenArguments();
		}
		else
		{
			throw new RuntimeException("cannot create pref-fragment. pref-key - " + fragmentKey + " - not handled");
		}
		return prefFragment;
	}
	
	public final Fragment getCurrentFragment()
	{
		// Returns null with a warning when no page carries the current key, and throws if the
		// tagged fragment does not implement SettingsPageContract.
		Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(startupFragmentKey);
		
		if (null == currentFragment)
		{
			Log.w(TAG, "did not found fragment with key " + startupFragmentKey);
			return null;
		}
		if (!(currentFragment instanceof SettingsPageContract))
		{
			throw new RuntimeException("can not cast to IPrefFragment");
		}
		return currentFragment;
	}
	
	@Override
	public final void onHomeSelected()
	{
		Fragment currentFragment = getCurrentFragment();

		if (null == currentFragment)
		{
			return;
		}

		String parentKey = ((SettingsPageContract) currentFragment).getParentKey();

		// When the page reports parent key "X", the page for "X" replaces it. Only when forced or
		// with no parent does the activity leave.
		if (forceCloseOnBackPress || TextUtils.isEmpty(parentKey))
		{
			// When "pref.recreate.main" is set, MainActivity is started in a fresh task and this
			// activity finishes without calling setResult.
			if (null != resultIntent && resultIntent.getBooleanExtra("pref.recreate.main", false))
			{
				Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
				finish();
			}
			else
			{
				if (null != resultIntent)
				{
					setResult(RESULT_OK, resultIntent);
				}

				// Calls the superclass directly; calling this class's onBackPressed would loop
				// back into onHomeSelected.
				super.onBackPressed();
			}
		}
		else
		{
			pushFragment(createFragment(parentKey));
		}
	}

    @Override
    public final void onRestoreRequested()
    {
        // Shows a non-cancelable animation dialog stored in progressDialog, so the restore
        // callbacks can dismiss it, and then starts the restore.
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this, R.style.PremiumAlertDialog);
        ((AlertParams)dialogBuilder.params).view = null;
        ((AlertParams)dialogBuilder.params).viewLayoutResId = R.layout.purchase_dialog_animation;
        ((AlertParams)dialogBuilder.params).cancelable = false;
        progressDialog = dialogBuilder.create();
        progressDialog.show();
        restorePurchases2();
    }
}
