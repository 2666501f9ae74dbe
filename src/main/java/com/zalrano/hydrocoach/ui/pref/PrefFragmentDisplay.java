/*
 * Edits four display settings: the app theme switch and three checkboxes for widget theme,
 * transparent widget background and notification theme. updatePreference sets each control from
 * AppPreferences. The change callbacks write the new value back, then use DialogHelper to refresh
 * the widgets or the notification. Most changes are wrapped in prefNavigator.beginUpdate and
 * endUpdate. Themes are stored as the ints 20 and 10, and a control shows as checked only when its
 * stored value is 20.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Fragment;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.data.config.AppConfig;
import com.zalrano.hydrocoach.data.config.AppPreferences;
import com.zalrano.hydrocoach.util.DialogHelper;

import java.util.List;

public class PrefFragmentDisplay extends BasePrefPreferenceFragment
{
    public static Fragment newInstance()
    {
        return newInstanceWithArgs((String) null, (Boolean) null);
    }

    public static Fragment newInstanceWithArgs(
            @Nullable String subFragmentName, @Nullable Boolean withAnimation)
    {
        PrefFragmentDisplay fragment = new PrefFragmentDisplay();
        fragment.putSubArguments(subFragmentName, withAnimation);
        return fragment;
    }

    @Override
    public void onNewIntent(Intent intent)
    {

    }

    @Override
    public void updatePreference(@NonNull String key, @NonNull Preference pref)
    {
        if (key.equals(getString(R.string.preference_display_app_theme_key)))
        {
            // Despite its name, registerListeners only sets the switch's checked state from the
            // stored app theme.
            registerListeners(pref);
        }
        else if (key.equals(getString(R.string.preference_display_app_widget_theme_key)))
        {
            updateWidgetThemeCheckbox(pref);
        }
        else if (key.equals(getString(R.string.preference_display_app_widget_trans_background_key)))
        {
            updateTransBackgroundCheckbox(pref);
        }
        else if (key.equals(getString(R.string.preference_display_app_notification_theme_key)))
        {
            updateNotificationThemeCheckbox(pref);
        }
    }

    @Override
    public int getXmlRes()
    {
        return R.xml.pref_display;
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.preference_root_display_title);
    }

    @Override
    public boolean onPreferenceSelected(@NonNull String key, @NonNull Preference pref)
    {
        // No row on this screen opens anything when tapped, so every key is reported as unhandled.
        return false;
    }

    @Override
    protected boolean onCheckBoxChanged(@NonNull String key,
                                               @NonNull CheckBoxPreference pref, boolean isChecked)
    {
        if (key.equals(getString(R.string.preference_display_app_widget_theme_key)))
        {
            // beginUpdate and endUpdate bracket the write and the widget refresh in each checkbox
            // branch.
            prefNavigator.beginUpdate();

            // 20 = dark theme, 10 = light theme
            AppPreferences.getInstance(getActivity())
                    .setWidgetTheme(isChecked ? 20 : 10);
            // The checkbox is re-read from AppPreferences after the write, so it shows the stored
            // value rather than the raw click.
            updateWidgetThemeCheckbox(pref);

            // refresh the widgets
            new DialogHelper.Builder()
                    .refreshWidgets(true)

                    .build()

                    .execute(getActivity(), AppConfig.getInstance());

            prefNavigator.endUpdate();
        }
        else if (key.equals(getString(R.string.preference_display_app_widget_trans_background_key)))
        {
            prefNavigator.beginUpdate();

            // The boolean is stored directly, with no 20/10 mapping, and the widgets are then
            // refreshed the same way as for a theme change.
            AppPreferences.getInstance(getActivity())
                    .setWidgetTransparentBackground(isChecked);
            updateTransBackgroundCheckbox(pref);

            // refresh the widgets
            new DialogHelper.Builder()
                    .refreshWidgets(true)

                    .build()

                    .execute(getActivity(), AppConfig.getInstance());

            prefNavigator.endUpdate();
        }
        else if (key.equals(getString(R.string.preference_display_app_notification_theme_key)))
        {
            prefNavigator.beginUpdate();

            // This branch refreshes the notification instead of the widgets.
            AppPreferences.getInstance(getActivity())
                    .setNotificationTheme(isChecked ? 20 : 10);

            // refresh the notification
            new DialogHelper.Builder()
                    .refreshNotification(true)

                    .build()

                    .execute(getActivity(), AppConfig.getInstance());

            prefNavigator.endUpdate();
        }

        return false;
    }

    @Override
    protected boolean onSwitchChanged(@NonNull String key,
                                             @NonNull SwitchPreference pref, boolean isChecked)
    {
        if (key.equals(getString(R.string.preference_display_app_theme_key)))
        {
            // This branch closes with onThemeChanged and reload rather than with endUpdate.
            prefNavigator.beginUpdate();

            // persist new app color theme
            AppPreferences.getInstance(getActivity())
                    .setAppTheme(isChecked ? 20 : 10);

            // Re-syncs the switch from the value just stored, so the switch shows 20 as checked
            // and 10 as unchecked.
            registerListeners(pref);

            // refresh the widget theme checkbox
            updateWidgetThemeCheckbox(findPreference(
                    getString(R.string.preference_display_app_widget_theme_key)));

            // refresh the widgets
            new DialogHelper.Builder()
                    .refreshWidgets(true)

                    .build()

                    .execute(getActivity(), AppConfig.getInstance());

            // The navigator is told about the theme change before the screen is reloaded.
            prefNavigator.onThemeChanged();

            prefNavigator.reload();
        }

        return false;
    }

    @Override
    public List<Preference> getExtraPreferences()
    {
        return null;
    }

    @Override
    public String getFragmentName()
    {
        return "PrefFragmentDisplay";
    }

    @Override
    public String getParentFragmentName()
    {
        return "PrefFragmentRoot";
    }

    private void registerListeners(Preference pref)
    {
        // For example, a stored 20 checks the switch, while 10 or any other value leaves it
        // unchecked. The cast requires the key to be bound to a SwitchPreference.
        int colorTheme = AppPreferences.getInstance(getActivity()).getAppTheme();

        ((SwitchPreference) pref).setChecked(colorTheme == 20);
    }

    /**
     * Same rule as the app theme: checked only when the stored value is 20. The row must be a
     * CheckBoxPreference.
     */
    private void updateWidgetThemeCheckbox(Preference pref)
    {
        int widgetTheme = AppPreferences.getInstance(getActivity()).getWidgetTheme();
        ((CheckBoxPreference) pref).setChecked(widgetTheme == 20);
    }

    private void updateTransBackgroundCheckbox(Preference pref)
    {
        ((CheckBoxPreference) pref).setChecked(AppPreferences.getInstance(getActivity()).isWidgetTransparentBackground());
    }

    private void updateNotificationThemeCheckbox(Preference pref)
    {
        // Reads the notification theme and applies the same equal-to-20 rule to the checkbox.
        int widgetTheme = AppPreferences.getInstance(getActivity()).getNotificationTheme();
        ((CheckBoxPreference) pref).setChecked(widgetTheme == 20);
    }
}
