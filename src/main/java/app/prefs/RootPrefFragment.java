/*
 * Root settings screen. onPreferenceClick matches the clicked key against resource strings and
 * either starts an activity with a request code, opens a dialog, or pushes a sub-screen through
 * host. onActivityResult matches those same request codes to refresh summaries, update visibility
 * or finish the host. onSnapshot reacts to database changes under the keys "prof" and "wtr" by
 * starting UpdatePeripheryService and refreshing dependent summaries. Most summary methods read
 * shared state from AnalyticsLogger and check isLoaded first, falling back to placeholder text
 * before the state is available.
 */
package app.prefs;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DataSnapshot;
import android.app.Dialog;

import app.alert.AlertParams;
import app.dialog.AlertDialogBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import bundles.ReminderBundles;
import app.contracts.PlacePickerContract;
import app.dialogs.ClickActionListener;
import app.dialogs.WeatherChooserFragment;
import app.diary.ItemActionListener;
import app.dispatch.StringOrResource;
import app.format.DayLabelFormatter;
import app.handlers.ProfileStore;
import app.intake.listeners.DismissDialogListener;
import g6.EnumMappers;
import units.AmountFormatter;
import app.model.ReminderMode;
import units.UnitConverter;
import units.UnitType;
import app.bratevel.BrateVelProvider;
import app.reminder.AnalyticsLogger;
import app.util4.CommonUtils;
import app.target.DailyTargetCalculator;
import app.util3.AppHelper;
import util.ValueUtils;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.NursingEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PregnancyEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.zalrano.hydrocoach.ui.account.AccountActivity;
import com.zalrano.hydrocoach.ui.firstuse.IntroActivity;
import com.zalrano.hydrocoach.ui.pref.PrefActivityCurrentTarget;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;
import com.zalrano.hydrocoach.ui.reminder.ReminderTypeActivity;
import com.zalrano.hydrocoach.ui.reminder.RemindingTimesActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import reminder2.ReminderWindow;
import reminder2.ReminderWindows;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Top of the settings hierarchy: getParentKey returns null, getKey a fixed key, and the entries
 * come from R.xml.preference_root.
 */
public class RootPrefFragment extends BasePreferenceFragment {
    /**
     * Launches the sign-in flow for anonymous users from the account entry; registering in a field
     * initializer satisfies the rule that registerForActivityResult is called before the fragment
     * is started.
     */
    public final ActivityResultLauncher introLauncher = registerForActivityResult(
            new PlacePickerContract(0),
            new ItemActionListener(this, 8));

    @Override
    public final List getExtraPreferences() {
        return null;
    }

    @Override
    public final int getPreferenceXml() {
        return R.xml.preference_root;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference, String key) {
        // Keys are compared one branch at a time against resource strings; true marks the click as
        // handled, and a key matching no branch ends with false at the bottom.
        if (key.equals(getString(R.string.prefkey_subscribe_photo))) {
            Intent intent = SubscribeActivity.createIntent(
                    getActivity(),
                    EnumMappers.DEFAULT_OPERATION,
                    25);
            // Request code 1300 is matched in onActivityResult, where an OK result recomputes the
            // visibility of the subscribe and manage entries and finishes the host.
            getActivity().startActivityForResult(intent,
                    1300);
            return true;
        } else if (key.equals(getString(R.string.prefkey_manage_subscription))) {
            String skuId = "hydrocoach.pro";
            String packageName = "com.zalrano.hydrocoach";
            // The SKU and package name fill the positional placeholders %1$s and %2$s of the
            // subscription-management link.
            String url = String.format(
                    "https://play.google.com/store/account/subscriptions?sku=%1$s&package=%2$s",
                    skuId,
                    packageName);
            com.google.common.util.concurrent.IntentAndWeightHelpers.openUrl(preference.getContext(), url);
            return true;
        } else if (key.equals(getString(R.string.prefkey_close_preferences))) {
            FragmentActivity activity = getActivity();
            // Only a SettingsHost activity is asked to go back; the click counts as handled either
            // way.
            if (activity instanceof SettingsHost) {
                ((SettingsHost) activity).onBackPressed2();
                return true;
            }
            return true;
        } else if (key.equals(getString(R.string.prefkey_account))) {
            // Anonymous users are sent through the sign-in flow; signed-in users open the account
            // screen with code 1029, whose OK result carrying "profile.updated" refreshes the
            // account summary.
            if (AnalyticsLogger.getInstance().user.isAnonymous()) {
                Intent intent = IntroActivity.createSignInIntent(getActivity());
                introLauncher.launch(intent);
            } else {
                FragmentActivity host = getActivity();
                host.startActivityForResult(
                        new Intent(
                                getActivity(),
                                AccountActivity.class),
                        1029);
            }
            return true;
        } else if (key.equals(getString(R.string.prefkey_units))) {
            UnitType unitType = AnalyticsLogger.getInstance().getUnitType();

            AlertDialogBuilder builder = new AlertDialogBuilder(
                    requireContext());
            builder.setTitle(R.string.prefs_units);

            AlertParams params = builder.params;
            params.cancelable = true;
            SettingsChoiceListener clickListener = new SettingsChoiceListener(
                    1,
                    this,
                    unitType);
            // The preselected row is 1 for US units and 0 for any other unit type, so position 1
            // of R.array.units stands for US units.
            builder.setSingleChoiceItems(R.array.units,
                    unitType == UnitType.US ?
                            1 :
                            0,
                    clickListener);
            builder.setNegativeButton(android.R.string.cancel,
                    new DismissDialogListener(11));
            Dialog dialog = builder.create();

            dialog.show();
            return true;
        } else if (key.equals(getString(R.string.prefkey_daily_target))) {
            FragmentActivity host = getActivity();
            // Code 1030: an OK result with the extra "daily.target.changed" refreshes the daily
            // target summary.
            host.startActivityForResult(
                    new Intent(
                            getActivity(),
                            PrefActivityCurrentTarget.class),
                    1030);
            return true;
        } else if (key.equals(getString(R.string.prefkey_reminding_times))) {
            // Code 1028: an OK result finishes the host.
            Intent intent = RemindingTimesActivity.createStartIntent(getActivity(),
                    25,
                    -1);
            getActivity().startActivityForResult(intent,
                    1028);
            return true;
        } else if (key.equals(getString(R.string.prefkey_reminder_mode))) {
            FragmentActivity host = getActivity();
            Intent intent = new Intent(getActivity(), ReminderTypeActivity.class);
            // The caller's screen name goes in as an extra; code 1026 with an OK result refreshes
            // the reminder mode summary.
            intent.putExtra("remindertype.caller", EnumMappers.screenName(25));
            host.startActivityForResult(intent,
                    1026);
            return true;
        } else if (key.equals(getString(R.string.prefkey_alerts))) {
            // Sub-screens get prepareSubScreenArguments before being pushed through host; the
            // promo screen below is pushed without that call.
            BasePreferenceFragment fragment = new SoundAndNotificationFragment();
            fragment.prepareSubScreenArguments();
            host.pushFragment(fragment);
            return true;
        } else if (key.equals(getString(R.string.prefkey_promo))) {
            host.pushFragment(new PromoCodeFragment());
            return true;
        } else if (key.equals(getString(R.string.prefkey_achievements))) {
            BasePreferenceFragment fragment = new AchievementPrefFragment();
            fragment.prepareSubScreenArguments();
            host.pushFragment(fragment);
        } else if (key.equals(getString(R.string.prefkey_bratevel))) {
            BasePreferenceFragment fragment = new PartnerListPrefFragment();
            fragment.prepareSubScreenArguments();
            host.pushFragment(fragment);
            return true;
        } else if (key.equals(getString(R.string.prefkey_weather))) {
            // The weather chooser needs pro features; other users are sent to the subscribe screen
            // with code 1046, whose OK result refreshes the weather summary and finishes the host.
            boolean hasPro = UserData.getHasProFeatures(AnalyticsLogger.getState().data);
            if (!hasPro) {
                Intent intent = SubscribeActivity.createIntent(getActivity(),
                        5, 25);
                getActivity().startActivityForResult(intent,
                        1046);
                return true;
            }
            WeatherData weather = AnalyticsLogger.getState().reminderState;
            ReminderSettings reminderSettings = AnalyticsLogger.getInstance().getReminderSettings();
            ReminderWindow window = ReminderWindows.findTodayWindowAlt(reminderSettings);
            DailySummary summary = AnalyticsLogger.getState().intakes;
            UnitType unitType = AnalyticsLogger.getInstance().getUnitType();
            long weightAndAge = summary.getWeightAndAgeAmount(-1L);
            boolean isStatic = summary.getWeatherIsStatic();
            boolean isPro = UserData.getHasProFeatures(
                    AnalyticsLogger.getState().data
            );
            Integer temperature;
            Integer humidity;
            String icon;
            String place;
            Double latitude;
            Double longitude;
            // Each weather field is null-checked on its own, so with no stored weather the chooser
            // opens with all of these values null instead of throwing.
            temperature = WeatherData.getCelsiusSafely(weather);
            humidity =
                    weather == null ?
                            null :
                            weather.getHumidity();
            icon = weather == null ?
                    null :
                    weather.getIconName();
            place = weather == null ?
                    null :
                    weather.getPlaceName();
            latitude = weather == null ?
                    null :
                    weather.getLatitude();
            longitude = weather == null ?
                    null :
                    weather.getLongitude();
            Boolean showAlternative = true;

            // The start of today's reminder window fixes the day; the branch for request code 23
            // in onActivityResult turns the returned data into a weather entry for that same day.
            WeatherChooserFragment dialog = WeatherChooserFragment.newInstance(
                    window.startOfToday.getMillis(),
                    unitType,
                    weightAndAge,
                    isStatic,
                    isPro,
                    temperature,
                    humidity,
                    icon,
                    place,
                    latitude,
                    longitude,
                    showAlternative
            );
            dialog.show(
                    ((AppCompatActivity) getActivity()).getSupportFragmentManager(),
                    "daily_target_setup_weather");
            return true;
        } else if (key.equals(getString(R.string.prefkey_settings_help_3))) {
            BasePreferenceFragment fragment = new HelpSettingsFragment();
            fragment.prepareSubScreenArguments();
            host.pushFragment(fragment);
            return true;
        } else if (key.equals(getString(R.string.prefkey_settings_display))) {
            BasePreferenceFragment fragment = new DisplaySettingsFragment();
            fragment.prepareSubScreenArguments();
            host.pushFragment(fragment);
        } else if (key.equals(getString(R.string.prefkey_settings_share))) {
            Intent intent = com.google.common.util.concurrent.IntentAndWeightHelpers.createAppShareIntent(getActivity());
            startActivity(intent);
            return true;
        } else if (key.equals(getString(R.string.prefkey_settings_support))) {
            // The feedback email is sent only when no rating prompt was shown, so one click
            // produces at most one of the two.
            boolean promptHasBeenShown = AppHelper
                    .showRatingPromptIfNeeded(getActivity());
            if (!promptHasBeenShown) {
                com.google.common.util.concurrent.IntentAndWeightHelpers.sendFeedbackEmail(
                        getActivity(),
                        AnalyticsLogger.getInstance().user,
                        UserData.getHasProFeatures(
                                AnalyticsLogger.getState().data
                        ),
                        UserData.getShowAds(AnalyticsLogger.getState().data));
            }
            return true;
        } else if (key.equals(getString(R.string.prefkey_settings_help_new))) {
            BasePreferenceFragment fragment = new HelpSettingsFragment();
            fragment.prepareSubScreenArguments();
            host.pushFragment(fragment);
            return true;
        } else if (key.equals(getString(R.string.prefkey_follow_us))) {
            // Each entry pairs a label with a drawable id, and insertion order sets the row order
            // in the dialog.
            ArrayList r = new ArrayList();
            r.add(
                    new StringOrResource(
                            "X",
                            2131231837));
            r.add(
                    new StringOrResource(
                            "TikTok",
                            2131231813));
            r.add(
                    new StringOrResource(
                            "Instagram",
                            R.drawable.d2_social_instagram_icon));
            r.add(
                    new StringOrResource(
                            "Facebook",
                            R.drawable.d2_social_facebook_icon));
            r.add(
                    new StringOrResource(
                            "Pinterest",
                            R.drawable.ic_social_pinterest));
            r.add(
                    new StringOrResource(
                            "YouTube",
                            R.drawable.ic_media_youtube));
            r.add(
                    new StringOrResource(
                            "Google Play Store",
                            R.drawable.ic_menu_google_play));
            // toArray with a typed array of matching size returns a StringOrResource[], so the
            // cast holds.
            StringOrResource[] entries = (StringOrResource[]) r.toArray(
                    new StringOrResource[r.size()]);
            IconListAdapter adapter = new IconListAdapter(
                    getActivity(),
                    entries,
                    entries);
            AlertDialogBuilder builder = new AlertDialogBuilder(
                    getActivity());

            builder.setTitle(R.string.media_follow_us);
            AlertParams params = builder.params;
            params.cancelable = true;
            ClickActionListener clickListener = new ClickActionListener(
                    this,
                    4);
            // Adapter and click listener are set directly on AlertParams; ClickActionListener,
            // built with this fragment and 4, receives the row clicks.
            params.adapter = adapter;
            params.adapterListener = clickListener;
            builder.setNegativeButton(android.R.string.cancel,
                    new DismissDialogListener(10));
            Dialog dialog = builder.create();
            dialog.show();
            return true;
        } else if (key.equals(getString(R.string.prefkey_change_language))) {
            BasePreferenceFragment fragment = new SupportFragment();
            fragment.prepareSubScreenArguments();
            host.pushFragment(fragment);
            return true;
        }
        return false;
    }

    @Override
    public final void onSnapshot(
            DataSnapshot dataSnapshot) {
        // The key of the changed node decides the reaction; TextUtils.isEmpty treats a null key
        // (database root) like an empty one, and both are ignored.
        DatabaseReference dbReference = dataSnapshot.getRef();
        if (TextUtils.isEmpty(dbReference.getKey())) {
            return;
        }
        if (ValueUtils.areEqual(
                dbReference.getKey(),
                "prof")) {
            // "prof" and "wtr" build the same bundle: the two action names with true flags, plus
            // notification and widget update flags, which the service started below receives.
            Bundle b = ReminderBundles.create(
                    "SCHEDULE_DRINK_REMINDER",
                    "SCHEDULE_PERMA_DATA_UPDATE",
                    true,
                    true);
            b.putBoolean(
                    "UPDATE_PERMA_NOTIFICATION",
                    true);
            b.putBoolean(
                    "UPDATE_ALL_WIDGETS",
                    true);
            Context context = getActivity();
            Context applicationContext = context.getApplicationContext();
            Intent intent = UpdatePeripheryService.createIntent(context,
                    b);
            // The service is started through the application context rather than the activity.
            applicationContext.startService(intent);

            // update summary
            Preference pref = findPreference(getString(R.string.prefkey_units));
            // The units summary depends on the loaded unit type, so it is re-read after a profile
            // change.
            updateUnitSummary(pref);
        } else if (ValueUtils.areEqual(dbReference.getKey(),
                "wtr")) {
            Bundle b = ReminderBundles.create(
                    "SCHEDULE_DRINK_REMINDER",
                    "SCHEDULE_PERMA_DATA_UPDATE",
                    true,
                    true);
            b.putBoolean(
                    "UPDATE_PERMA_NOTIFICATION",
                    true);
            b.putBoolean(
                    "UPDATE_ALL_WIDGETS",
                    true);
            Context context = requireActivity();
            Context applicationContext = context.getApplicationContext();
            Intent intent = UpdatePeripheryService.createIntent(context,
                    b);
            applicationContext.startService(intent);

            // A weather change feeds both the weather summary and the daily target summary, so
            // both are refreshed.
            Preference preference = findPreference(getString(R.string.prefkey_weather));
            updateWeatherSummary(preference);

            Preference target = findPreference(getString(R.string.prefkey_daily_target));
            updateDailyTargetSummary(target);
        }
    }

    @Override
    public final void updatePreferenceSummary(
            Preference preference,
            String key) {
        // Runs once per key; keys with an empty branch keep the summary defined in the XML.
        if (key.equals(getString(R.string.prefkey_account))) {
            updateAccountSummary(preference);
        } else if (key.equals(getString(R.string.prefkey_subscribe_photo))) {
            // Before state loads, the entry is hidden. After that it shows only without pro
            // features, while the manage entry below shows only for subscribers. A user with pro
            // features but no subscription therefore sees neither entry.
            if (!AnalyticsLogger.isLoaded()) {
                preference.setVisible(false);
            } else {
                preference.setVisible(
                        !UserData.getHasProFeatures(AnalyticsLogger.getState().data));
            }
        } else if (key.equals(getString(R.string.prefkey_manage_subscription))) {
            if (!AnalyticsLogger.isLoaded()) {
                preference.setVisible(false);
            } else {
                preference.setVisible(
                        UserData.isSubscribedToPro(AnalyticsLogger.getState().data));
            }
        } else if (key.equals(getString(R.string.prefkey_close_preferences))) {
        } else if (key.equals(getString(R.string.prefkey_units))) {
            updateUnitSummary(preference);
        } else if (key.equals(getString(R.string.prefkey_daily_target))) {
            updateDailyTargetSummary(preference);
        } else if (key.equals(getString(R.string.prefkey_reminding_times))) {
        } else if (key.equals(getString(R.string.prefkey_reminder_mode))) {
            updateReminderSummary(preference);
        } else if (key.equals(getString(R.string.prefkey_alerts))) {
        } else if (key.equals(getString(R.string.prefkey_achievements))) {
            preference.setSummary(
                    getString(R.string.str_achievements) + ", " +
                            getString(R.string.einloggen) + ", ...");
        } else if (key.equals(getString(R.string.prefkey_bratevel))) {
            // Provider display names are joined with ", " and no trailing separator: providers A,
            // B, C give "A, B, C", and an empty list gives an empty summary.
            StringBuilder builder = new StringBuilder();
            List providers = ProfileStore.getProviders();
            for (int i = 0; i < providers.size(); i += 1) {
                BrateVelProvider provider = (BrateVelProvider) providers.get(
                        i);
                builder.append(provider.getDisplayName());

                int next = i + 1;
                if (next < providers.size()) {
                    builder.append(", ");
                }
            }
            preference.setSummary(builder.toString());
        } else if (key.equals(getString(R.string.prefkey_weather))) {
            updateWeatherSummary(preference);
        } else if (key.equals(getString(R.string.prefkey_settings_help_3))) {
        } else if (key.equals(getString(R.string.prefkey_settings_display))) {
            String summary = getString(R.string.prefkey_display) + ", " +
                    getString(R.string.sound) + ", ...";
            preference.setSummary(summary);
        } else if (key.equals(getString(R.string.prefkey_settings_share))) {
            Context context = requireContext();
            String invite_friends = context.getString(
                    R.string.prefkey_settings_share_and_invite);
            // When the share string equals either literal text, the title becomes
            // R.string.invite_share; any other value is used as the title directly. This branch
            // sets the title, not the summary.
            String summary = "Invite friends".equals(invite_friends) ||
                    "Freunde einladen".equals(invite_friends) ?
                    requireContext().getString(R.string.invite_share) :
                    invite_friends;
            preference.setTitle(summary);
        } else if (key.equals(getString(R.string.prefkey_settings_support))) {
        } else if (key.equals(getString(R.string.prefkey_settings_help_new))) {
        } else if (key.equals(getString(R.string.prefkey_follow_us))) {
            String summary = "Instagram, Facebook, Twitter, ...";
            preference.setSummary(summary);
        } else if (key.equals(getString(R.string.prefkey_change_language))) {
            // Only the languages de, es and ru use the default locale's own display name (for
            // example "Deutsch" for de); every other language, such as fr, shows "English".
            String language = Locale.getDefault()
                    .getLanguage();
            String name = "English";
            switch (language) {
                case "de":
                    name = Locale.getDefault()
                            .getDisplayLanguage();
                    break;
                case "es":
                    name = Locale.getDefault()
                            .getDisplayLanguage();
                    break;
                case "ru":
                    name = Locale.getDefault()
                            .getDisplayLanguage();
                    break;
                default:
            }
            preference.setSummary(name);
        }
    }

    public final void updateAccountSummary(Preference preference) {

        // The summary is null (cleared) without a user, the guest string for an anonymous user,
        // and otherwise the display name, falling back to the email when the name is null or
        // empty.
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        String summary;
        if (user == null) {
            summary = null;
        } else if (user.isAnonymous()) {
            summary = getString(R.string.account_guest);
        } else {
            String displayName = user.getDisplayName();
            if (TextUtils.isEmpty(displayName)) {
                String familyName1 = user.getEmail();
                summary = familyName1;
            } else {
                summary = displayName;
            }
        }
        preference.setSummary(summary);
    }

    public final void updateReminderSummary(Preference preference) {
        // Before state loads, both mode titles joined by "/" serve as a placeholder.
        if (!AnalyticsLogger.isLoaded()) {
            String intervalTitle = getString(R.string.reminder_type_interval_title);
            String smartTitle = getString(R.string.reminder_type_smart_title);
            String summary = intervalTitle + "/" + smartTitle;
            preference.setSummary(summary);
            return;
        }
        StringBuilder builder = new StringBuilder();
        ReminderSettings reminderSettings = AnalyticsLogger.getInstance().getReminderSettings();
        ReminderMode reminderType = ReminderSettings.getReminderTypeSafely(
                reminderSettings);
        // Interval mode shows the title plus the formatted interval; smart mode shows the title
        // plus the default cup size in the current unit. Any other mode leaves the builder empty,
        // giving an empty summary.
        if (reminderType == ReminderMode.INTERVAL) { // Interval MODE
            long interval = ReminderSettings.getIntervalMillisSafely(reminderSettings);
            builder.append(
                    getString(R.string.reminder_type_interval_title))
                    .append(" - ")
                    .append(DayLabelFormatter.formatDuration(interval));
        } else if (reminderType == ReminderMode.SMART) { // Smart MODE
            String smartTitle = getString(R.string.reminder_type_smart_title);
            builder.append(smartTitle)
                    .append(" - ");

            UnitType unitType = AnalyticsLogger.getInstance().getUnitType();

            AmountFormatter formatter = new AmountFormatter(unitType);

            // The default cup size is derived from the reminder settings, the entry map and the
            // unit type, then formatted with the same unit type.
            long cupSize = ReminderSettings.getDefaultCupSizeAmountSafely(
                    AnalyticsLogger.getInstance().getReminderSettings(),
                    AnalyticsLogger.getState().entryMap,
                    AnalyticsLogger.getInstance().getUnitType());
            String cupSizeLabel = formatter.format(cupSize);
            builder.append(cupSizeLabel);
        }
        String summary = builder.toString();
        preference.setSummary(summary);
    }

    @Override
    public final String getParentKey() {
        return null;
    }

    public final void updateDailyTargetSummary(Preference preference) {
        // The empty-state text is used until state is loaded, because the target amount below
        // comes from the loaded state.
        if (!AnalyticsLogger.isLoaded()) {
            preference.setSummary(preference.getContext().getString(R.string.now_summary_empty));
            return;
        }
        UnitType unitType = AnalyticsLogger.getInstance().getUnitType();

        AmountFormatter amountFormatter = new AmountFormatter(unitType);
        long targetAmount = AnalyticsLogger.getInstance().getTargetAmount();
        String targetAmountSummary = amountFormatter.format(targetAmount);

        String target = getString(R.string.target);
        String cupQuantity = getString(R.string.daily_glasses);
        String equivalent = getString(R.string.equivalent_value);

        // The formatted target comes first, then three labels in parentheses, e.g. "<amount>
        // (<glasses>, <equivalent>, <target>)".
        String summarySuffix = targetAmountSummary + " (" + cupQuantity + ", " + equivalent + ", " + target + ")";
        preference.setSummary(summarySuffix);
    }

    public final void updateUnitSummary(Preference preference) {
        boolean isCustom;
        // US units count only once state has loaded; before that, the metric summary and icon are
        // shown.
        if (AnalyticsLogger.isLoaded() && AnalyticsLogger.getInstance().getUnitType() == UnitType.US) {
            isCustom = true;
        } else {
            isCustom = false;
        }
        if (isCustom) {
            String custom = getString(R.string.units_custom) ;
            preference.setSummary(custom);
            preference.setIcon(
                    R.drawable.ic_student);
            return;
        } else {
            String metric = getString(R.string.units_metric) ;
            preference.setSummary(metric);
         preference.setIcon(
                    R.drawable.ic_professor);
        }
    }

    public final void updateWeatherSummary(Preference preference) {
        // The auto title stays when state is not loaded or the user lacks pro features. For pro
        // users, an automatic weather with a location and a temperature shows "<temperature> -
        // <place>", or just the temperature when the place is empty. Otherwise the none title is
        // shown.
        String autoTitle = getString(R.string.auto_title);
        String summary = autoTitle;
        String firstLastSeparator = " - ";
        if (AnalyticsLogger.isLoaded() && UserData.getHasProFeatures(
                AnalyticsLogger.getState().data)) {
                            WeatherData weather = AnalyticsLogger.getState().reminderState ;
            // only an automatically located weather with a temperature is shown
            if (weather != null && weather.getCelsius() != null && weather.hasLocation()
                    && WeatherData.getIsAutoSafely(weather)) {
                UnitType unitType = AnalyticsLogger.getInstance().getUnitType()
                                    ;
            String tempStr = UnitConverter.formatTemperature(
                                    weather.getCelsius(), unitType);
                            summary = tempStr;

                            String place = weather.getPlaceName();
                            if (!TextUtils.isEmpty(place)) {
                                StringBuilder builder = new StringBuilder();
                                builder.append(tempStr)
                                        .append(firstLastSeparator)
                                        .append(place);
                                summary = builder.toString();
                            }
            } else {
                summary = getString(R.string.none_title);
            }
        }
        preference.setSummary(summary);
    }

    @Override
    public final String getKey() {
        // Fixed key under which this fragment is identified as the root screen.
        return "PrefFragmentRoot";
    }

    @Override
    public final String getTitle() {
        return getString(2131952510);
    }

    @Override
    public final void onNewIntent(Intent intent) {}

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode -1 is Activity.RESULT_OK, and the request codes are the ones set in
        // onPreferenceClick; an OK result for 1026 only refreshes the reminder mode summary.
        if (requestCode == 1026 && resultCode == -1) {
            updateReminderSummary(findPreference(getString(R.string.prefkey_reminder_mode)));
            return;
        }
        // For 1028, only an OK result finishes the host; other results end the method without
        // action.
        if (requestCode == 1028) {
            findPreference(getString(R.string.prefkey_reminding_times));
            if (resultCode == -1) {
                host.finishHost();
                return;
            }
        } else if (requestCode == 1029 && resultCode == -1 && data != null) {
            // Without the "profile.updated" flag, the account summary is left as it was.
            if (data.getBooleanExtra("profile.updated", false)) {
                host.hideProgress();
                updateAccountSummary(findPreference(getString(R.string.prefkey_account)));
                return;
            }
        } else if (requestCode == 1030 && resultCode == -1 && data != null) {
            if (data.getBooleanExtra("daily.target.changed", false)) {
                updateDailyTargetSummary(findPreference(getString(R.string.prefkey_daily_target)));
                return;
            }
        } else {
            // Used as the value logged below when the new sum amount is static; a non-static
            // amount logs 3.
            int sumAmountType = 1;
            // Codes other than 23, 1046 and 1300 go to the superclass; 1046 and 1300 act only on
            // an OK result and then finish the host.
            if (requestCode != 23) {
                if (requestCode == 1046 && resultCode == -1) {
                    updateWeatherSummary(findPreference(getString(R.string.prefkey_weather)));
                    host.finishHost();
                    return;
                }
                if (requestCode == 1300 && resultCode == -1) {
                    Preference subscribePreference = findPreference(getString(R.string.prefkey_subscribe_photo));
                    if (!AnalyticsLogger.isLoaded()) {
                        subscribePreference.setVisible(false);
                    } else {
                        subscribePreference.setVisible(
                                !UserData.getHasProFeatures(AnalyticsLogger.getState().data));
                    }
                    Preference managePreference = findPreference(getString(R.string.prefkey_manage_subscription));
                    if (!AnalyticsLogger.isLoaded()) {
                        managePreference.setVisible(false);
                    } else {
                        managePreference.setVisible(
                                UserData.isSubscribedToPro(AnalyticsLogger.getState().data));
                    }
                    host.finishHost();
                    return;
                }
                // Any unmatched request code or non-OK result ends here after the superclass call.
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            // result of the weather chooser: recalculate today's target with the new weather
            ReminderWindow window = ReminderWindows.findTodayWindowAlt(
                    AnalyticsLogger.getInstance().getReminderSettings());
            WeatherData oldWeather = AnalyticsLogger.getState().reminderState;
            WeatherData newWeather = WeatherChooserFragment.buildWeatherEntry(window.startOfToday, data);
            // Recalculation runs only when the chooser produced a weather that differs from the
            // stored one; with a null or identical weather nothing is written and the host stays
            // open.
            if (newWeather != null && !newWeather.isSame(oldWeather)) {
                DailySummary oldSummary = AnalyticsLogger.getState().intakes;
                UnitType unitType = AnalyticsLogger.getInstance().getUnitType();
                Integer age = UserProfile.getAgeSafely(AnalyticsLogger.getInstance().getUserProfile());
                LifestyleEntity lifestyle = AnalyticsLogger.getState().extra;
                PregnancyEntity pregnancy = AnalyticsLogger.getState().notificationState;
                NursingEntity nursing = AnalyticsLogger.getState().profileState;
                WaterEntry targetFactor = AnalyticsLogger.getState().goal;
                DateTime startOfToday = window.startOfToday;
                // Today's target is recomputed from the previous summary, unit type, age, goal
                // entry, lifestyle, new weather, pregnancy and nursing data; the rest of the
                // inputs stay the same, so only the weather changes the result.
                DailySummary newSummary = new DailyTargetCalculator(startOfToday, oldSummary, unitType, age,
                        targetFactor, lifestyle, newWeather, pregnancy, nursing).calculate();
                // The new and old summaries are both passed to the save, and the new and old
                // weather likewise to saveDayWeather.
                ProfileStore.save(window, newSummary, oldSummary);
                com.bumptech.glide.HydroCoachUtils.saveDayWeather(window, newWeather, oldWeather);
                // Analytics receive the new weather's temperature category, the new sum amount in
                // the profile's unit type, and 3 or 1 depending on whether that amount is static.
                CommonUtils.logLaunchType(getActivity(),
                        WeatherData.getTemperatureCategorySafely(newWeather));
                FragmentActivity activity = getActivity();
                CommonUtils.logTimestampProperty(DailySummary.getSumAmountSafely(newSummary,
                        UserProfile.getUnitTypeSafely(AnalyticsLogger.getInstance().getUserProfile())),
                        activity);
                CommonUtils.logEnumProperty(getActivity(),
                        !newSummary.getSumAmountIsStatic() ? 3 : sumAmountType);
                // Weather sync is scheduled only for automatic weather; a manually chosen weather
                // is saved without it.
                if (WeatherData.getIsAutoSafely(newWeather)) {
                    com.bumptech.glide.HydroCoachUtils.scheduleWeatherSync(getActivity(), AnalyticsLogger.getInstance().getReminderSettings());
                }
                // The host finishes only after the new summary and weather have been saved.
                host.finishHost();
                return;
            }
        }
    }
}
