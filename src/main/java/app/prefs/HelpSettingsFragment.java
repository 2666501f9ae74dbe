/*
 * Help screen that fills in summaries only for the contact and version rows. Clicks on six keyed
 * rows return true and open feedback email, a pushed sub-screen or a fixed web page. Any other key
 * returns false.
 */
package app.prefs;

import android.content.Intent;

import androidx.preference.Preference;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;

import java.util.List;

import app.reminder.AnalyticsLogger;
import com.zalrano.hydrocoach.R;

/**
 * Help screen under the root settings screen. Each row either pushes a sub-screen onto the host or
 * hands off to an IntentAndWeightHelpers helper. The empty summary branches leave those rows unchanged.
 */
public class HelpSettingsFragment extends BasePreferenceFragment{
	public HelpSettingsFragment(){
	}

	@Override
	public String getTitle(){
		return getString(R.string.help);
	}

	@Override
	public int getPreferenceXml(){
		return R.xml.pref_help;
	}

	@Override
	public String getKey(){
		return "PrefFragmentHelp";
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
	public void updatePreferenceSummary(Preference p, String key){
		if(key.equals(getString(R.string.pref_key_mail))){
			// The contact row shows a fixed address string.
			p.setSummary("support@water-tracker.example");
		}else if(key.equals(getString(R.string.pref_key_version))){
			// The version summary comes from versionName with a "v" prefix.
			p.setSummary(com.bumptech.glide.HydroCoachUtils.versionName("v"));
		}else if(key.equals(getString(R.string.pref_key_promo_code))){
		}else if(key.equals(getString(R.string.pref_key_import_export_xml))){
		}else if(key.equals(getString(R.string.pref_key_privacy_policy))){
		}else if(key.equals(getString(R.string.pref_key_legal_stuff))){
		}
	}

	@Override
	public boolean onPreferenceClick(Preference p, String key){
		if(key.equals(getString(R.string.pref_key_mail))){
			// The user, pro flag and ad flag are all read from the session at click time.
			com.google.common.util.concurrent.IntentAndWeightHelpers.sendFeedbackEmail(getActivity(), AnalyticsLogger.getInstance().user, UserData.getHasProFeatures(AnalyticsLogger.getState().data), UserData.getShowAds(AnalyticsLogger.getState().data));
			return true;
		}else if(key.equals(getString(R.string.pref_key_version))){
			// The about and promo code screens are pushed as they are, with no arguments prepared.
			host.pushFragment(new AboutPrefFragment());
			return true;
		}else if(key.equals(getString(R.string.pref_key_promo_code))){
			host.pushFragment(new PromoCodeFragment());
			return true;
		}else if(key.equals(getString(R.string.pref_key_import_export_xml))){
			BasePreferenceFragment f=new DataPrefFragment();
			// The data screen is the only one whose sub-screen arguments are prepared before it is
			// pushed.
			f.prepareSubScreenArguments();
			host.pushFragment(f);
			return true;
		}else if(key.equals(getString(R.string.pref_key_privacy_policy))){
			// The privacy and legal rows open fixed pages through openUrl instead of pushing a
			// screen.
			com.google.common.util.concurrent.IntentAndWeightHelpers.openUrl(getActivity(), "https://water-tracker.example/privacy-policy");
			return true;
		}else if(key.equals(getString(R.string.pref_key_legal_stuff))){
			com.google.common.util.concurrent.IntentAndWeightHelpers.openUrl(getActivity(), "https://water-tracker.example/legal");
			return true;
		}

		return false;
	}

	@Override
	public void onNewIntent(Intent intent){
	}
}
