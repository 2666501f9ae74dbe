/*
 * Settings screen for the app theme, widget theme, transparent widget background and notification
 * theme. Switch and checkbox changes map to theme value 2 when ticked and 1 when not, and the
 * dialogs map their rows to 1, 2 or 3. Each change is written to the AppPreferences singleton's
 * cached field and to its SharedPreferences key. Then every widget is refreshed through
 * WidgetUpdater and the affected summaries are redrawn. Cached theme ids that are still null are
 * loaded from prefs with a default of -1. A stored value of 4 is resolved through
 * ThemeHelpers.isDarkTheme wherever the widget or notification theme is shown.
 */
package app.prefs;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import java.util.List;

import app.alert.AlertParams;
import logging.ErrorLogger;
import app.dialog.AlertDialogBuilder;
import app.drink.DrinkTypes;
import g6.EnumMappers;
import app.intake.listeners.DismissDialogListener;
import app.prefs2.AppPreferences;
import periphery.WidgetUpdater;
import app.reminder.AnalyticsLogger;

import com.zalrano.hydrocoach.R;

public class DisplaySettingsFragment extends BasePreferenceFragment{
	@Override
	public String getTitle(){
		return getString(R.string.settings_category_theme_title);
	}

	@Override
	public int getPreferenceXml(){
		return R.xml.pref_display;
	}

	/**
	 * This key and the parent key returned below make this screen a child of the screen keyed
	 * PrefFragmentRoot.
	 */
	@Override
	public String getKey(){
		return "PrefFragmentDisplay";
	}

	@Override
	public String getParentKey(){
		return "PrefFragmentRoot";
	}

	@Override
	public List getExtraPreferences(){
		return null;
	}

	@Override
	public boolean onCheckBoxChanged(String key, CheckBoxPreference p, boolean value){
		// Ticked maps to 2 and unticked to 1, the same values the theme dialog gives for its first
		// two rows.
		if(key.equals(getString(R.string.pref_key_app_widget_theme))){
			applyWidgetTheme(value ? 2 : 1);
		}else if(key.equals(getString(R.string.pref_key_use_transparent_widget_background))){
			// The save, the checkbox resync and the widget refresh all run between host.onRefresh
			// and host.onResumed.
			host.onRefresh();

			AppPreferences appPrefs=AppPreferences.getInstance(getActivity());
			// The cached field and the stored key are both set so they stay in step.
			appPrefs.useTransparentWidgetBackground=value;
			appPrefs.prefs.edit().putBoolean("useTransparentWidgetBackground", value).apply();

			// The checkbox is set from the getter rather than from value, so it shows what
			// AppPreferences reports.
			p.setChecked(AppPreferences.getInstance(getActivity()).getUseTransparentWidgetBackground());

			Bundle extras=new Bundle();
			extras.putBoolean("UPDATE_ALL_WIDGETS", true);
			WidgetUpdater.update(getActivity(), extras, AnalyticsLogger.getState());

			host.onResumed();
		}else if(key.equals(getString(R.string.pref_key_app_notification_theme))){
		}

		// Returns false for every key, including the ones handled above.
		return false;
	}

	@Override
	public void onSwitchChanged(String key, boolean value){
		if(key.equals(getString(R.string.pref_key_theme_main))){
			applyAppTheme(value ? 2 : 1);
		}
	}

	/**
	 * The encoded value from EnumMappers.toSourceCode is what gets stored, but the raw
	 * modeNightValue is what ThemeHelpers.applyNightMode receives at the end. Before that, widgets
	 * are refreshed and the host is told through onResumeContent.
	 */
	public void applyAppTheme(int modeNightValue){
		AppPreferences appPrefs=AppPreferences.getInstance(getActivity());
		appPrefs.appThemeId=EnumMappers.toSourceCode(modeNightValue);
		appPrefs.prefs.edit().putInt("appThemeId", EnumMappers.toSourceCode(modeNightValue)).apply();

		Bundle extras = new Bundle();
		extras.putBoolean("UPDATE_ALL_WIDGETS", true);
		WidgetUpdater.update(getActivity(), extras, AnalyticsLogger.getState());

		host.onResumeContent();

		// Summary failures are only logged, so the ThemeHelpers.applyNightMode call below always runs once the theme is
		// saved.
		try{
			findPreference(getString(R.string.pref_key_theme_main)).setSummary(getAppThemeSummary());

			// The widget theme row's summary is refreshed along with the app theme row.
			updateWidgetThemePref(findPreference(getString(R.string.pref_key_app_widget_theme)));
		}catch(Exception e){
			ErrorLogger.log(e);
		}

		com.google.common.util.concurrent.ThemeHelpers.applyNightMode(modeNightValue);
	}

	/**
	 * Widget-only counterpart of applyAppTheme. It has no onResumeContent or ThemeHelpers.applyNightMode step.
	 */
	public void applyWidgetTheme(int modeNightValue){
		AppPreferences appPrefs=AppPreferences.getInstance(getActivity());
		appPrefs.appWidgetThemeId=EnumMappers.toSourceCode(modeNightValue);
		appPrefs.prefs.edit().putInt("appWidgetThemeId", EnumMappers.toSourceCode(modeNightValue)).apply();

		Bundle extras=new Bundle();
		extras.putBoolean("UPDATE_ALL_WIDGETS", true);
		WidgetUpdater.update(getActivity(), extras, AnalyticsLogger.getState());

		// Only the widget row's summary is refreshed here, and a failure is logged without undoing
		// the saved theme.
		try{
			updateWidgetThemePref(findPreference(getString(R.string.pref_key_app_widget_theme)));
		}catch(Exception e){
			ErrorLogger.log(e);
		}
	}

	@Override
	public void updatePreferenceSummary(Preference p, String key){
		if(key.equals(getString(R.string.pref_key_theme_main))){
			p.setSummary(getAppThemeSummary());
		}else if(key.equals(getString(R.string.pref_key_app_widget_theme))){
			updateWidgetThemePref(p);
		}else if(key.equals(getString(R.string.pref_key_use_transparent_widget_background))){
			((CheckBoxPreference)p).setChecked(AppPreferences.getInstance(getActivity()).getUseTransparentWidgetBackground());
		}else if(key.equals(getString(R.string.pref_key_app_notification_theme))){
			AppPreferences appPrefs=AppPreferences.getInstance(getActivity());
			FragmentActivity activity=getActivity();
			// The notification theme id is loaded from prefs only when the cached field is still
			// null. A missing key yields -1, which then goes through toSourceValue like any other
			// stored value.
			if(appPrefs.appNotificationThemeId==null){
				appPrefs.appNotificationThemeId=appPrefs.prefs.getInt("appNotificationThemeId", -1);
			}
			int prefTheme=EnumMappers.toSourceValue(appPrefs.appNotificationThemeId);
			// A value of 4 becomes 2 or 1 depending on ThemeHelpers.isDarkTheme, so the checkbox is ticked only when
			// the result is 2.
			int resolvedThemeId=(prefTheme==4 ? (com.google.common.util.concurrent.ThemeHelpers.isDarkTheme(activity) ? 2 : 1) : prefTheme);

			((CheckBoxPreference)p).setChecked(resolvedThemeId==2);
		}
	}

	/**
	 * DrinkTypes ordinal 0 gives the light summary and 1 the dark one. Every other ordinal falls
	 * back to the device summary.
	 */
	private String getAppThemeSummary(){
		int id=AppPreferences.getInstance(getActivity()).getAppThemeId();

		switch(DrinkTypes.ordinalOf(id)){
			case 0:{
				return getString(R.string.themeLightSummary);
			}
			case 1:{
				return getString(R.string.themeDarkSummary);
			}
			default:{
				return getString(R.string.themeDeviceSummary);
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent){
	}

	/**
	 * Unlike getAppThemeSummary, this resolves a stored 4 to 2 or 1 before mapping the value to a
	 * summary.
	 */
	public void updateWidgetThemePref(Preference p){
		AppPreferences appPrefs=AppPreferences.getInstance(getActivity());
		FragmentActivity activity=getActivity();
		if(appPrefs.appWidgetThemeId==null){
			appPrefs.appWidgetThemeId=appPrefs.prefs.getInt("appWidgetThemeId", -1);
		}
		int id = EnumMappers.toSourceValue(appPrefs.appWidgetThemeId);
		if(id==4){
			id=com.google.common.util.concurrent.ThemeHelpers.isDarkTheme(activity) ? 2 : 1;
		}

		switch(DrinkTypes.ordinalOf(id)){
			case 0:{
				p.setSummary(getString(R.string.themeLightSummary));
				break;
			}
			case 1:{
				p.setSummary(getString(R.string.themeDarkSummary));
				break;
			}
			default:{
				p.setSummary(getString(R.string.themeDeviceSummary));
			}
		}
	}

	@Override
	public boolean onPreferenceClick(Preference pref, String key){
		if(key.equals(getString(R.string.pref_key_theme_main))){
			int theme=AppPreferences.getInstance(getActivity()).getAppThemeId();
			AlertDialogBuilder b=new AlertDialogBuilder(getActivity());

			b.setTitle(R.string.themeDialogTitle);
			((AlertParams)b.params).cancelable=true;
			String[] items=new String[]{getString(R.string.themeLightSummary), getString(R.string.themeDarkSummary), getString(R.string.themeDeviceSummary)};
			int ordinal=DrinkTypes.ordinalOf(theme);
			// Ordinals 0 and 1 check the first and second rows, and any other ordinal checks the
			// third.
			int checked=ordinal==0 ? 0 : ordinal==1 ? 1 : 2;
			b.setSingleChoiceItems(items, checked, new ThemeChoiceListener(theme, 0, this));
			b.setNegativeButton(android.R.string.cancel, new DismissDialogListener(7));
			b.create().show();

			return true;
		}else if(key.equals(getString(R.string.pref_key_app_widget_theme))){
			AppPreferences appPrefs=AppPreferences.getInstance(getActivity());
			FragmentActivity activity=getActivity();
			if(appPrefs.appWidgetThemeId==null){
				appPrefs.appWidgetThemeId=appPrefs.prefs.getInt("appWidgetThemeId", -1);
			}
			int theme=EnumMappers.toSourceValue(appPrefs.appWidgetThemeId);
			// The resolved value is what ThemeChoiceListener compares against. With 4 stored and
			// isDarkTheme true, current becomes 2, so choosing the second row maps to 2 and saves
			// nothing.
			if(theme==4){
				theme=com.google.common.util.concurrent.ThemeHelpers.isDarkTheme(activity) ? 2 : 1;
			}
			AlertDialogBuilder b=new AlertDialogBuilder(getActivity());

			b.setTitle(R.string.themeDialogTitle);
			((AlertParams)b.params).cancelable=true;
			String[] items=new String[]{getString(R.string.themeLightSummary), getString(R.string.themeDarkSummary), getString(R.string.themeDeviceSummary)};
			int ordinal=DrinkTypes.ordinalOf(theme);
			int checked=ordinal==0 ? 0 : ordinal==1 ? 1 : 2;
			// Kind 0 above routes the choice to applyAppTheme, and kind 1 here routes it to
			// applyWidgetTheme. The cancel buttons use DismissDialogListener codes 7 and 8.
			b.setSingleChoiceItems(items, checked, new ThemeChoiceListener(theme, 1, this));
			b.setNegativeButton(android.R.string.cancel, new DismissDialogListener(8));
			b.create().show();

			return true;
		}

		// Keys other than the two theme rows are left unhandled.
		return false;
	}
}
