/*
 * Runs the achievements settings screen, loaded from a preference XML resource with no extra
 * preferences. Switching one checkbox off logs an analytics event. Pressing reset or recheck logs
 * an event and launches AchievementCheckerActivity for result with request code 1100, and reset
 * also passes today's reminder window start as a "start_from" day key. When that request returns,
 * onActivityResult closes the host, and on RESULT_OK it also shows a long "Success" toast.
 */
package app.prefs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import dates.DateKeys;
import app.prefs2.AppPreferences;
import app.reminder.AnalyticsLogger;
import reminder2.ReminderWindows;

import com.zalrano.hydrocoach.ui.achievements.AchievementCheckerActivity;

import java.util.List;

public class AchievementPrefFragment extends BasePreferenceFragment {
    @Override // app.prefs.BasePreferenceFragment
    public final void initPreference(Preference pref, String key) {
    }

    @Override // app.prefs.BasePreferenceFragment
    public final boolean onCheckBoxChanged(String key, CheckBoxPreference checkBoxPref, boolean enabled) {
        // Only switching this checkbox off is logged; enabling it or changing any other checkbox
        // logs nothing, and both paths return false.
        if (key.equals(getString(2131952670)) && !enabled) {
            AnalyticsHelper initInstance = AnalyticsHelper.initInstance(getActivity());
            AnalyticsUser launchStatistics = AppPreferences.getInstance(requireActivity()).getLaunchStatistics();
            initInstance.getClass();
            Bundle bundle = new Bundle();
            // User params from the launch statistics go into the bundle before logging, so the
            // event carries them.
            AnalyticsHelper.putUserParams(launchStatistics, bundle);
            initInstance.logEvent(bundle, "achievements_setting_popup_disabled");
            return false;
        }
        return false;
    }

    @Override // app.prefs.BasePreferenceFragment
    public final List getExtraPreferences() {
        return null;
    }

    @Override // app.prefs.BasePreferenceFragment
    public final int getPreferenceXml() {
        return 2132148231;
    }

    @Override // app.prefs.BasePreferenceFragment
    public final boolean onPreferenceClick(Preference pref, String key) {
        // Clicks on the checkbox key are reported as handled without any further action.
        if (key.equals(getString(2131952670))) {
            return true;
        }
        if (key.equals(getString(2131952671))) {
            AnalyticsHelper initInstance = AnalyticsHelper.initInstance(getActivity());
            AnalyticsUser launchStatistics = AppPreferences.getInstance(requireActivity()).getLaunchStatistics();
            initInstance.getClass();
            Bundle bundle = new Bundle();
            AnalyticsHelper.putUserParams(launchStatistics, bundle);
            initInstance.logEvent(bundle, "achievements_setting_reset_pressed");
            // Today's reminder window is looked up from the current reminder settings, and its
            // start is turned into a day key that becomes the checker's starting point.
            String todayReminderStart = DateKeys.dayKey(ReminderWindows.findTodayWindowAlt(AnalyticsLogger.getInstance().getReminderSettings()).windowStart);
            FragmentActivity activity = getActivity();
            int i = AchievementCheckerActivity.DEFAULT_FLAG;
            Intent intent = new Intent(activity, AchievementCheckerActivity.class);
            // An empty day key leaves the extra out, so the intent then matches the one built for
            // recheck.
            if (!TextUtils.isEmpty(todayReminderStart)) {
                intent.putExtra("start_from", todayReminderStart);
            }
            // Request code 1100 ties this launch to the branch in onActivityResult.
            startActivityForResult(intent, 1100);
            return true;
        } else if (key.equals(getString(2131952669))) {
            AnalyticsHelper initInstance2 = AnalyticsHelper.initInstance(getActivity());
            AnalyticsUser launchStatistics2 = AppPreferences.getInstance(requireActivity()).getLaunchStatistics();
            initInstance2.getClass();
            Bundle bundle2 = new Bundle();
            AnalyticsHelper.putUserParams(launchStatistics2, bundle2);
            initInstance2.logEvent(bundle2, "achievements_setting_recheck_pressed");
            FragmentActivity activity2 = getActivity();
            int i2 = AchievementCheckerActivity.DEFAULT_FLAG;
            Intent intent2 = new Intent(activity2, AchievementCheckerActivity.class);
            // Recheck never supplies a start: the emptiness check on null is always true, so this
            // intent never carries a "start_from" extra.
            if (!TextUtils.isEmpty((CharSequence) null)) {
                intent2.putExtra("start_from", (String) null);
            }
            startActivityForResult(intent2, 1100);
            return true;
        } else {
            return false;
        }
    }

    @Override // app.prefs.BasePreferenceFragment
    public final void updatePreferenceSummary(Preference pref, String key) {
        if (key.equals(getString(2131952670)) || key.equals(getString(2131952671)) || !key.equals(getString(2131952669))) {
        }
    }

    @Override // app.prefs.BasePreferenceFragment
    public final String getParentKey() {
        return "PrefFragmentRoot";
    }

    @Override // app.prefs.BasePreferenceFragment
    public final String getKey() {
        return "PrefFragmentAchievements";
    }

    @Override // app.prefs.BasePreferenceFragment
    public final String getTitle() {
        return getString(2131952501);
    }

    @Override // app.prefs.BasePreferenceFragment
    public final void onNewIntent(Intent intent) {
    }

    @Override // androidx.fragment.app.Fragment
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1100) {
            // The host is finished for any result of this request, including cancel; only
            // RESULT_OK (-1) adds the toast, whose duration 1 is LENGTH_LONG.
            this.host.finishHost();
            if (resultCode == -1) {
                Toast.makeText(getActivity(), "Success", 1).show();
            }
        }
    }
}
