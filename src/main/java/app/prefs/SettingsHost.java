package app.prefs;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Implemented by the activity hosting settings pages. Both base fragments cast getActivity() to
 * it.
 */
public interface SettingsHost {

    void setTitle(String title);

    void setSubtitle(String title);

    void finishHost();

    void onActivityResult2(int requestCode, Intent data);

    void onBackPressed2();

    void onHomeSelected();

    void onRefresh();

    void onResumeContent();

    void showProgress();

    void hideProgress();

    void showMessage(String messageId);

    void onResumed();

    int getBackStackCount();

    Activity getHostActivity();

    void pushFragment(Fragment fragment);

    /**
     * Both base fragments return this as their host key.
     */
    String getCurrentKey();

    /** The partner whose connection page the host opens for "PrefFragmentPartnerConnection". */
    void setSubKey(String subKey);

    /** A page asks the host to restore earlier purchases; hosts without a paywall ignore it. */
    default void onRestoreRequested() {
    }

}
