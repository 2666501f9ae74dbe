/*
 * Settings page for support actions. The feedback and contact items compose an email through
 * IntentAndWeightHelpers.sendEmail with a fixed recipient and with subject and body format read
 * from resources; the body is filled with the device's display language and the user's name. The
 * translation item pushes a TranslationFragment onto the host.
 */
package app.prefs;

import com.google.firebase.auth.FirebaseUser;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import app.reminder.AnalyticsLogger;

import com.zalrano.hydrocoach.R;

import java.util.List;
import java.util.Locale;

public class SupportFragment extends BasePreferenceFragment {
    @Override
    public final List getExtraPreferences() {
        return null;
    }

    @Override
    public final String getParentKey() {
        return "PrefFragmentRoot";
    }

    /**
     * TranslationFragment names this key as its parent.
     */
    @Override
    public final String getKey() {
        return "PrefFragmentTranslation";
    }

    @Override
    public final String getTitle() {
        return getString(R.string.settings_support_Version);
    }

    @Override
    public final void updatePreferenceSummary(Preference preference, String key) {

    }

    /**
     * Clicks on feedback or contact with no activity fall through to return true and do nothing.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference, String key) {
        if (key.equals(getString(R.string.key_support_feedback))) {
            FragmentActivity activity = getActivity();
            // The user must be non-null here, as isAnonymous is called on it.
            FirebaseUser user = AnalyticsLogger.getInstance().user;
            if (activity != null) {
                String chooserTitle = activity.getString(2131952667);
                String[] recipients = {"support@mail.example"};
                String subject = activity.getString(2131952716);
                String bodyFormat = activity.getString(2131952715);
                String displayLanguage = Locale.getDefault().getDisplayLanguage();
                // Name rule: an anonymous user shows as "Anonymous", others by display name, and
                // an empty display name keeps this default.
                String userName = "Hydro Coach User";
                if (user.isAnonymous()) {
                    userName = "Anonymous";
                } else {
                    if (!TextUtils.isEmpty(user.getDisplayName())) {
                        userName = user.getDisplayName();
                    }
                }
                // The body format gets the language first, then the name; under a German default
                // locale, for example, the first argument is "Deutsch".
                com.google.common.util.concurrent.IntentAndWeightHelpers.sendEmail(activity, chooserTitle, recipients, subject,
                        String.format(bodyFormat, displayLanguage, userName));
                return true;
            }
        } else if (key.equals(getString(R.string.key_support_contact))) {
            FragmentActivity activity = getActivity();
            // Same steps as feedback, with different subject and body resources.
            FirebaseUser user = AnalyticsLogger.getInstance().user;
            if (activity != null) {
                String chooserTitle = activity.getString(2131952667);
                String[] recipients = {"support@mail.example"};
                String subject = activity.getString(2131952721);
                String bodyFormat = activity.getString(2131952720);
                String displayLanguage = Locale.getDefault().getDisplayLanguage();
                String userName = "Hydro Coach User";
                if (user.isAnonymous()) {
                    userName = "Anonymous";
                } else {
                    if (!TextUtils.isEmpty(user.getDisplayName())) {
                        userName = user.getDisplayName();
                    }
                }
                com.google.common.util.concurrent.IntentAndWeightHelpers.sendEmail(activity, chooserTitle, recipients, subject,
                        String.format(bodyFormat, displayLanguage, userName));
                return true;
            }
        } else if (key.equals(getString(R.string.key_translation))) {
            host.pushFragment(new TranslationFragment());
            return true;
        } else {
            return false;
        }
        return true;
    }

    @Override
    public final int getPreferenceXml() {
        return R.xml.pref_support;
    }

    @Override
    public final void onNewIntent(Intent intent) {
    }
}
