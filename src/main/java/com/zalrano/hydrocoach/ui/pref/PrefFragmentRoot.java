/*
 * Runs the root settings screen. The base fragment inflates the preference XML, calls
 * updatePreference once per key to fill in summaries, and calls onPreferenceSelected when a row is
 * tapped. A tap does one of three things: it opens a child settings fragment through the hosting
 * activity, shows a dialog, or starts an activity for result under a request code.
 * onActivityResult matches that code, refreshes the affected summary and often asks the activity
 * to open the quick goal view. Values come from the AppConfig singleton, and several summary
 * methods check AppConfig.isInitialized so defaults can be shown before the config loads. Database
 * snapshots reach onDataChanged, which reruns the widget and reminder updates and refreshes the
 * unit, forecast and target summaries.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.analytics.AnalyticsLogger;
import com.zalrano.hydrocoach.data.FirebaseRefs;
import com.zalrano.hydrocoach.data.config.AppConfig;
import com.zalrano.hydrocoach.connections.Connection;
import com.zalrano.hydrocoach.connections.ConnectionRegistry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.zalrano.hydrocoach.share.utils.AmountFormat;
import com.zalrano.hydrocoach.share.utils.ObjectUtils;
import com.zalrano.hydrocoach.share.utils.TemperatureFormatter;
import com.zalrano.hydrocoach.share.utils.data.DataSource;
import com.zalrano.hydrocoach.ui.account.AccountActivity;
import com.zalrano.hydrocoach.ui.reminder.ReminderTypeActivity;
import com.zalrano.hydrocoach.ui.reminder.RemindingTimesActivity;
import app.dialogs.WeatherChooserFragment;
import units.UnitType;
import com.zalrano.hydrocoach.ui.firstuse.IntroActivity;
import com.zalrano.hydrocoach.ui.pro.ProActivity;
import com.zalrano.hydrocoach.util.ActivityStateHelper;
import com.zalrano.hydrocoach.util.DialogHelper;
import com.zalrano.hydrocoach.util.ErrorReporter;
import com.zalrano.hydrocoach.util.IntervalFormatter;
import com.zalrano.hydrocoach.util.TemperatureUtil;
import com.zalrano.hydrocoach.util.day.DayCalculator;
import com.zalrano.hydrocoach.util.target.IntakeBuilder;
import com.zalrano.hydrocoach.util.target.IntakeStore;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.FirebaseUiException;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

import java.util.List;

public class PrefFragmentRoot extends BasePrefPreferenceFragment {

    public static Fragment newInstance() {
        return newInstanceFor(null, null);
    }

    /**
     * Hands sub and openFirstItem to the base class through putSubArguments; both may be null,
     * which is exactly what newInstance passes.
     */
    public static Fragment newInstanceFor(@Nullable String sub, Boolean openFirstItem) {
        BasePrefPreferenceFragment fragment = new PrefFragmentRoot();
        fragment.putSubArguments(sub, openFirstItem);
        return fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.nav_title_settings);
    }

    @Override
    public int getXmlRes() {
        return R.xml.pref_root;
    }

    @Override
    public String getCustomHeader() {
        return null;
    }

    @Override
    public List<Preference> getExtraPreferences() {
        return null;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public String getFragmentName() {
        return "PrefFragmentRoot";
    }

    /**
     * Each request code pairs with a launch elsewhere in this class: 1026 reminder type, 1028
     * reminding times, 1029 account, 1014 sign-in through IntroActivity, 1030 daily target, 1046
     * the pro screen opened from the forecast row, and 1049 the VIP row. Any code not matched here
     * falls through to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1026 && resultCode == Activity.RESULT_OK) {
            Preference reminderPref = findPreference(getString(R.string.preference_root_reminder_type_key));
            updateReminderTypeSummary(reminderPref);
        } else if (requestCode == 1028) {
            // For 1028 the summary is refreshed whatever the result code is; only a RESULT_OK
            // result also opens the quick goal view.
            Preference remindingTimes = findPreference(getString(R.string.preference_root_reminding_times_key));
            updateRemindingTimesSummary(remindingTimes);
            if (resultCode == Activity.RESULT_OK) {
                activity.openQuickGoal();
            }
        } else if (requestCode == 1029 && resultCode == Activity.RESULT_OK && data != null) {
            // A missing "profile.updated" extra reads as false, so the account summary and the
            // migration step are only triggered when AccountActivity explicitly reports a change.
            boolean profileChanged = data.getBooleanExtra("profile.updated", false);
            if (profileChanged) {
                activity.openV4Migration();
                Preference accountPref = findPreference(getString(R.string.preference_root_profile_key));
                registerListeners(accountPref);
            }
        } else if (requestCode == 1014) {
            // The FirebaseUI response is parsed before the result code is checked, because the
            // failure branches read its error. A non-OK result with a null response shows no
            // message at all.
            IdpResponse response = IdpResponse.fromResultIntent(data);
            // After a successful sign-in, registerListeners rebuilds the account summary from
            // whichever Firebase user is now current.
            if (resultCode == Activity.RESULT_OK) {
                activity.openQuickGoal();
                activity.openV4Migration();
                Preference accountPref = findPreference(getString(R.string.preference_root_profile_key));
                registerListeners(accountPref);
            } else if (response != null) {
                if (response.getError() != null && response.getError().getErrorCode() == 1) {
                    // offline
                    Toast.makeText(getActivity(), R.string.intro_offline, Toast.LENGTH_LONG).show();
                } else {
                    // Reached by any error other than code 1, and also by a non-null response that
                    // carries no error. Logging happens only when an error exists, but the
                    // cancelled toast is shown in both cases.
                    FirebaseUiException uiException = response.getError();
                    if (uiException != null) {
                        ErrorReporter.log("sign in error: " + ErrorCodes.toFriendlyMessage(uiException.getErrorCode()) + " (" + uiException.getErrorCode() + ")");
                        ErrorReporter.logException(uiException);
                    }
                    Toast.makeText(getActivity(), R.string.sign_in_cancelled, Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == 1030 && resultCode == Activity.RESULT_OK && data != null) {
            boolean dailyTargetChanged = data.getBooleanExtra("daily.target.changed", false);
            if (dailyTargetChanged) {
                Preference dailyTargetPref = findPreference(getString(R.string.preference_root_daily_target_key));
                updateDailyTargetSummary(dailyTargetPref);
            }
        } else if (requestCode == 23) {
            // result of the weather setup dialog
            DataSource dataSource = DayCalculator.fromSettings(AppConfig.getInstance().getReminderSettings());
            WeatherData weatherBefore = AppConfig.getInstance().getWeather();
            // Builds the weather entry for the current day, taken from the reminder settings, out
            // of the dialog's result intent. A null entry means there is nothing to apply.
            WeatherData weather = WeatherChooserFragment.buildWeatherEntry(dataSource.getDay(), data);

            if (weather == null) {
                return;
            }

            // Returning here when the weather is unchanged skips the target recalculation, both
            // saves, the analytics calls and the quick goal view.
            if (weather.isSame(weatherBefore)) {
                return; // no weather change
            }

            // The current record serves twice: as the base for IntakeBuilder and as the previous
            // value handed to saveDailyTarget.
            DailySummary currentDailyTargetRecord = AppConfig.getInstance().getDailyTarget();

            // Recomputes the daily target for the dataSource day from unit, age, weight,
            // lifestyle, the new weather, pregnancy and nursing; all values except the weather are
            // read fresh from AppConfig.
            DailySummary newDailyTargetRecord = new IntakeBuilder(
                    dataSource,
                    currentDailyTargetRecord,
                    AppConfig.getInstance().getUnit(),
                    UserProfile.getAgeSafely(AppConfig.getInstance().getProfile()),
                    AppConfig.getInstance().getWeight(),
                    AppConfig.getInstance().getLifestyle(),
                    weather,
                    AppConfig.getInstance().getPregnancy(),
                    AppConfig.getInstance().getNursing()
            ).build();

            // The target is stored before the weather, and each save receives the value it
            // replaces.
            IntakeStore.saveDailyTarget(
                    dataSource,
                    newDailyTargetRecord,
                    currentDailyTargetRecord
            );

            IntakeStore.saveWeather(dataSource, weather, weatherBefore);

            AnalyticsLogger.logTemperature(getActivity(), TemperatureUtil.formatTemperature(WeatherData.getCelsiusSafely(weather)));
            AnalyticsLogger.logDailyTarget(getActivity(), DailySummary.getSumAmountSafely(newDailyTargetRecord, UserProfile.getUnitTypeSafely(AppConfig.getInstance().getProfile())));
            // The target-source event depends only on whether the rebuilt record's sum amount is
            // static.
            AnalyticsLogger.logTargetSource(getActivity(),
                    newDailyTargetRecord.getSumAmountIsStatic()
                            ? 10
                            : 30
            );

            // Activity state is refreshed with the reminder settings only when the new weather is
            // automatic; manual weather skips this step.
            if (WeatherData.getIsAutoSafely(weather)) {
                ActivityStateHelper.refresh(getActivity(), AppConfig.getInstance().getReminderSettings());
            }

            activity.openQuickGoal();
        } else if (requestCode == 1046 && resultCode == Activity.RESULT_OK) {
            // A completed purchase changes what updateForecastSummary shows, because that method
            // branches on isPro, so the summary is re-read here.
            Preference forecastPref = findPreference(getString(R.string.preference_connections_forecast_key));
            updateForecastSummary(forecastPref);
            activity.openQuickGoal();
        } else if (requestCode == 1049) {
            // Runs whatever the result code is. hideVipPreference removes the row only if the
            // purchases now report VIP, so a cancelled purchase leaves it in place.
            Preference vipPref = findPreference(getString(R.string.preference_root_vip_key));
            hideVipPreference(vipPref);
            activity.openQuickGoal();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Checks the key against the string resources in order, and the first match acts. Keys that
     * match nothing do nothing and return false.
     */
    @Override
    public boolean onPreferenceSelected(@NonNull String key, @NonNull Preference preference) {
        if (key.equals(getString(R.string.preference_root_profile_key))) {
            // AppConfig must be initialized with a current user here, since isAnonymous is called
            // on it directly. Anonymous users go through sign-in (1014) and signed-in users go to
            // the account screen (1029).
            if (AppConfig.getInstance().getCurrentUser().isAnonymous()) {
                getActivity().startActivityForResult(IntroActivity.createIntent(getActivity()), 1014);
            } else {
                getActivity().startActivityForResult(AccountActivity.createIntent(getActivity()), 1029);
            }
            return true;
        } else if (key.equals(getString(R.string.default_unit_type_pref_key))) {
            // The unit dialog saves the choice itself; the summary is refreshed later, when
            // onDataChanged receives the profile snapshot.
            createUnitDialog().show();
            return true;
        } else if (key.equals(getString(R.string.preference_root_daily_target_key))) {
            getActivity().startActivityForResult(PrefActivityCurrentTarget.createIntent(getActivity()), 1030);
            return true;
        } else if (key.equals(getString(R.string.preference_root_reminding_times_key))) {
            getActivity().startActivityForResult(RemindingTimesActivity.createIntent(getActivity(), 100), 1028);
            return true;
        } else if (key.equals(getString(R.string.preference_root_reminder_type_key))) {
            getActivity().startActivityForResult(ReminderTypeActivity.createIntent(getActivity(), 100), 1026);
            return true;
        } else if (key.equals(getString(R.string.preference_root_sound_notification_key))) {
            activity.openFragment(PrefFragmentSoundAndNotification.newInstance());
            return true;
        } else if (key.equals(getString(R.string.preference_root_promotion_code_key))) {
            activity.openFragment(PrefFragmentPromoCode.newInstance());
            return true;
        } else if (key.equals(getString(R.string.preference_root_achievements_key))) {
            activity.openFragment(PrefFragmentAchievements.createDefault());
        } else if (key.equals(getString(R.string.preference_root_connections_key))) {
            activity.openFragment(PrefFragmentConnections.newInstance());
            return true;
        } else if (key.equals(getString(R.string.preference_connections_forecast_key))) {
            // Users without pro are sent to the purchase screen and return as 1046. Pro users get
            // the weather chooser directly, and its result comes back as request code 23.
            if (!AppConfig.getInstance().isPro()) {
                getActivity().startActivityForResult(ProActivity.createIntent(getActivity(), 4, 100), 1046);
            } else {
                showWeatherSetupDialog();
            }
            return true;
        } else if (key.equals(getString(R.string.preference_root_help_key))) {
            activity.openFragment(PrefFragmentHelp.newInstance());
            return true;
        } else if (key.equals(getString(R.string.preference_root_vip_key))) {
            getActivity().startActivityForResult(ProActivity.createIntent(getActivity(), 10, 100), 1049);
        } else if (key.equals(getString(R.string.preference_root_display_key))) {
            activity.openFragment(PrefFragmentDisplay.newInstance());
        }

        return false;
    }

    /**
     * Uses the same key comparisons as onPreferenceSelected but only refreshes how a row looks;
     * unmatched keys are left untouched.
     */
    @Override
    public void updatePreference(@NonNull String key, @NonNull Preference preference) {
        if (key.equals(getString(R.string.preference_root_profile_key))) {
            registerListeners(preference);
        } else if (key.equals(getString(R.string.default_unit_type_pref_key))) {
            updateUnitSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_daily_target_key))) {
            updateDailyTargetSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_reminding_times_key))) {
            updateRemindingTimesSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_reminder_type_key))) {
            updateReminderTypeSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_sound_notification_key))) {
            updateSoundSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_achievements_key))) {
            updateAchievementsSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_connections_key))) {
            updateConnectionsSummary(preference);
        } else if (key.equals(getString(R.string.preference_connections_forecast_key))) {
            updateForecastSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_help_key))) {
            updateHelpSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_vip_key))) {
            hideVipPreference(preference);
        } else if (key.equals(getString(R.string.preference_root_display_key))) {
            updateDisplaySummary(preference);
        }
    }

    /**
     * Sets only the summary. With no Firebase user the summary is set to null; an anonymous user
     * shows the not-logged-in title; otherwise the display name is shown, falling back to the
     * email when the name is empty.
     */
    private void registerListeners(Preference preference) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String mail = null;
        if (user == null) {
            // so not logged in
        } else if (user.isAnonymous()) {
            mail = getString(R.string.nav_header_title_not_logged_in);
        } else {
            mail = user.getDisplayName();
            if (TextUtils.isEmpty(mail)) {
                mail = user.getEmail();
            }
        }
        preference.setSummary(mail);
    }

    private void updateUnitSummary(Preference preference) {
        // Unit 2 is US, per the mapping in createUnitDialog. Any other value, including a config
        // that has not loaded yet, shows the metric summary and icon.
        if (AppConfig.isInitialized() && AppConfig.getInstance().getUnit() == 2) {
            preference.setSummary(getString(R.string.unit_us));
            preference.setIcon(R.drawable.ic_unit_oz_24dp);
        } else {
            preference.setSummary(getString(R.string.unit_metric));
            preference.setIcon(R.drawable.ic_unit_liter_24dp);
        }
    }

    /**
     * Before the config loads, a setup title is shown. Afterwards the summary is the formatted
     * target amount followed by the weight, lifestyle and weather titles in parentheses, separated
     * by commas.
     */
    private void updateDailyTargetSummary(Preference dailyTargetPref) {
        if (!AppConfig.isInitialized()) {
            dailyTargetPref.setSummary(R.string.daily_target_and_body_data_setup_title);
        } else {
            AmountFormat amountFormat = new AmountFormat(AppConfig.getInstance().getUnit());
            String weightAge = amountFormat.format(AppConfig.getInstance().getDailyTargetAmount())
                    + " (" + getString(R.string.daily_target_setup_weight_title) + ", "
                    + getString(R.string.daily_target_setup_lifestyle_title) + ", "
                    + getString(R.string.daily_target_setup_weather_title) + ")";

            dailyTargetPref.setSummary(weightAge);
        }
    }

    private void updateReminderTypeSummary(Preference typePref) {
        if (!AppConfig.isInitialized()) {
            typePref.setSummary(getString(R.string.reminder_type_button_interval_title)
                    + "/" + getString(R.string.reminder_type_button_smart_title));
        } else {
            StringBuilder sb = new StringBuilder();

            ReminderSettings reminderSettings = AppConfig.getInstance().getReminderSettings();
            // A type other than 2 or 1 leaves the builder empty, so the summary becomes an empty
            // string.
            Integer type = ReminderSettings.getReminderTypeSafely(reminderSettings).value;
            // 2 = interval reminder, 1 = smart reminder
            if (type == 2) {
                sb.append(getString(R.string.reminder_type_button_interval_title));
                sb.append(" - ");
                sb.append(IntervalFormatter.format(ReminderSettings.getIntervalMillisSafely(reminderSettings)));
            } else if (type == 1) {
                sb.append(getString(R.string.reminder_type_button_smart_title));
                sb.append(" - ");

                // The smart-reminder suffix formats the per-reminder amount in the configured
                // unit, while the interval branch formats the interval in milliseconds.
                AmountFormat amountFormat = AmountFormat.forUnit(AppConfig.getInstance().getUnit());
                sb.append(amountFormat.format(AppConfig.getInstance().getReminderAmount()));
            }
            typePref.setSummary(sb.toString());
        }
    }

    private void updateRemindingTimesSummary(Preference remindingTimesPref) {
    }

    private void updateSoundSummary(Preference soundPref) {
    }

    private void updateAchievementsSummary(Preference achievementsPref) {
    }

    /**
     * Joins the display names of the connected entries with ", ", skipping the separator after the
     * last one. For example, two connections A and B give "A, B", and none gives an empty summary.
     */
    private void updateConnectionsSummary(Preference connectionsPref) {
        StringBuilder sb = new StringBuilder();
        List<Connection> connected = ConnectionRegistry.getConnected();
        for (int i = 0; i < connected.size(); i++) {
            sb.append(connected.get(i).getDisplayName());
            if (i < connected.size() - 1) {
                sb.append(", ");
            }
        }
        connectionsPref.setSummary(sb.toString());
    }

    /**
     * Starts from the pro-feature description, which is all that users without pro, or with an
     * unloaded config, ever see.
     */
    private void updateForecastSummary(Preference forecastPref) {
        String summary = getString(R.string.get_pro_feature_weather_desc);
        if (AppConfig.isInitialized() && AppConfig.getInstance().isPro()) {
            WeatherData weatherData = AppConfig.getInstance().getWeather();
            // A pro user sees the temperature only when the weather is automatic and has both a
            // Celsius value and a location; the place name is appended only when it is non-empty.
            // Any other pro state shows the turned-off title.
            if (weatherData != null && weatherData.getCelsius() != null
                    && weatherData.hasLocation() && WeatherData.getIsAutoSafely(weatherData)) {
                summary = TemperatureFormatter.format(weatherData.getCelsius(), AppConfig.getInstance().getUnit(), true);
                if (!TextUtils.isEmpty(weatherData.getPlaceName())) {
                    summary = summary + " - " + weatherData.getPlaceName();
                }
            } else {
                summary = getString(R.string.reminding_times_turned_off_title);
            }
        }
        forecastPref.setSummary(summary);
    }

    private void updateHelpSummary(Preference helpPref) {
    }

    /**
     * The null check matters: once the row has been removed from the category, a later
     * findPreference for it returns null, as happens when the 1049 result arrives after the row is
     * gone. The "more" category must exist in the XML.
     */
    private void hideVipPreference(Preference vipPref) {
        if (vipPref != null && AppConfig.getPurchases().isVip()) {
            PreferenceCategory moreCategory = (PreferenceCategory) findPreference(getString(R.string.preference_root_more_category_key));
            moreCategory.removePreference(vipPref);
        }
    }

    private void updateDisplaySummary(Preference displayPref) {
        String unit = getString(R.string.preference_root_display_app_theme_title)
                + ", " + getString(R.string.preference_root_display_app_widget_transparent_background_title) + "..";

        displayPref.setSummary(unit);
    }

    /**
     * The checked item is index 1 for US and 0 for anything else. A tap on index 1 maps to unit 2,
     * and any other index maps to 1.
     */
    private AlertDialog createUnitDialog() {
        // 1 = metric, 2 = US
        final int currentUnit = AppConfig.getInstance().getUnit();

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.preference_profile_unit_system_title)
                .setCancelable(true)
                .setSingleChoiceItems(R.array.unitOptions, currentUnit == 2 ? 1 : 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int newUnit = 1;
                        if (which == 1) {
                            newUnit = 2;
                        }

                        // Only an actual change opens the quick goal view, writes the profile and
                        // logs the event; picking the current unit just closes the dialog.
                        if (newUnit != currentUnit) {
                            activity.openQuickGoal();
                            saveUnitSystem(newUnit);
                            AnalyticsLogger.logUnitSystem(((AlertDialog) dialog).getContext(), newUnit);
                        }

                        dialog.dismiss();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }

    /**
     * Writes only the "unit" child of the profile node and attaches no completion listener, so a
     * failed write is not reported here.
     */
    private void saveUnitSystem(int unit) {
        FirebaseRefs.getProfileRef().child("unit").setValue(unit);
    }

    /**
     * Seeds the chooser with the current day in milliseconds, the unit type, the weight-and-age
     * amount, whether the weather is static and the pro flag. The temperature, humidity, icon,
     * place name and coordinates come from the stored weather, or are null when none is stored.
     */
    private void showWeatherSetupDialog() {
        WeatherData weather = AppConfig.getInstance().getWeather();

        // getDailyTarget must be non-null, because two of its getters are called directly. The
        // dialog is shown with the support fragment manager, so the host must be an
        // AppCompatActivity.
        WeatherChooserFragment.newInstance(DayCalculator.fromSettings(AppConfig.getInstance().getReminderSettings()).getDay().getMillis(),
                UnitType.fromValue(AppConfig.getInstance().getUnit()),
                AppConfig.getInstance().getDailyTarget().getWeightAndAgeAmount(-1L),
                AppConfig.getInstance().getDailyTarget().getWeatherIsStatic(),
                AppConfig.getInstance().isPro(),
                WeatherData.getCelsiusSafely(weather),
                weather == null ? null : weather.getHumidity(),
                weather == null ? null : weather.getIconName(),
                weather == null ? null : weather.getPlaceName(),
                weather == null ? null : weather.getLatitude(),
                weather == null ? null : weather.getLongitude(),
                true)
                .show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), "daily_target_setup_weather");
    }

    /**
     * Snapshots that are null or have an empty key are ignored, and so is every key other than
     * "prof" and "wtr".
     */
    @Override
    public void onDataChanged(DataSnapshot snapshot) {
        if (snapshot != null && !TextUtils.isEmpty(snapshot.getKey())) {
            if (ObjectUtils.equals(snapshot.getKey(), "prof")) {
                // A profile change reruns the widget, notification, reminder and shortcut updates
                // before refreshing the unit row, which covers unit changes saved by
                // saveUnitSystem.
                new DialogHelper.Builder().updateWidgets(true).updateNotifications(true).updateReminders(true).updateShortcuts(true).build().run(getActivity());
                updateUnitSummary(findPreference(getString(R.string.default_unit_type_pref_key)));
            } else if (ObjectUtils.equals(snapshot.getKey(), "wtr")) {
                // A weather change runs the same four updates, then refreshes both the forecast
                // summary and the daily target summary, since the target depends on the weather.
                new DialogHelper.Builder().updateWidgets(true).updateNotifications(true).updateReminders(true).updateShortcuts(true).build().run(getActivity());
                Preference forecastPref = findPreference(getString(R.string.preference_connections_forecast_key));
                updateForecastSummary(forecastPref);
                Preference dailyTargetPref = findPreference(getString(R.string.preference_root_daily_target_key));
                updateDailyTargetSummary(dailyTargetPref);
            }
        }
    }
}
