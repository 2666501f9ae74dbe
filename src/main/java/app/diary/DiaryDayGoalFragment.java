/*
 * Shows and edits one day's drinking target, split into a weight-and-age amount, a lifestyle
 * amount, a weather amount and their sum. onCreateView binds the views and takes a DiaryPage from
 * the parent fragment or, failing that, the activity; refreshViews then reads that page's profile,
 * weight entry, lifestyle, weather, pregnancy, nursing and DailySummary into the rows. Clicks open
 * chooser dialogs or activities under request codes, and onActivityResult sends each result to a
 * save method, or parks it in a pending field while the page cannot be edited yet. notifyChanged
 * applies at most one parked result per call. Each save method rebuilds the summary with
 * DailyTargetCalculator and stores it through ProfileStore.
 */
package app.diary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.paywall.PaywallDetailFragment;
import app.dialogs.LifestyleChooserDialog;
import app.dialogs.WeatherChooserFragment;
import app.dialogs.WeightChooserDialogFragment;
import app.dialogs.WeightChooserFragment;
import app.drink.DrinkTypes;
import app.intake.listeners.DelayedTask;
import app.intake.listeners.IntakeCallback;
import app.util4.CommonUtils;
import app.util2.AppUtils;
import app.analytics.AnalyticsEvents;
import app.reminder.AnalyticsLogger;
import app.handlers.ProfileStore;
import app.bratevel.BrateVelProvider;
import app.util.ConverterHelper;
import app.model.ActivityLevel;
import app.model.Gender;
import app.model.TemperatureRange;
import units.UnitType;
import units.UnitConverter;
import units.AmountFormatter;
import app.target.DailyTargetCalculator;
import reminder2.ReminderWindow;
import com.google.firebase.database.DatabaseReference;
import ads.WidgetRequestCodes;
import bundles.ReminderBundles;
import periphery.WidgetUpdater;
import app.tracking.ScreenTracker;

import com.zalrano.hydrocoach.services.WeightCrudService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.NursingEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerConnectionResult;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PregnancyEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.zalrano.hydrocoach.ui.firstuse.ElteRenActivity;
import com.zalrano.hydrocoach.ui.pref.PrefActivityCurrentTarget;
import com.zalrano.hydrocoach.ui.pref.PrefActivityProfile;
import com.zalrano.hydrocoach.ui.uicomponents.ProgressView;
import com.zalrano.hydrocoach.weatherforecast.openweather.OpenWeatherUtils;
import com.google.common.util.concurrent.IntentAndWeightHelpers;
import com.google.common.util.concurrent.ThemeHelpers;
import com.bumptech.glide.HydroCoachUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

import org.joda.time.DateTime;

/**
 * One fragment acts both as the page controller the diary calls into and as the single click
 * listener for every tappable container; onClick tells the containers apart by view id.
 */
public class DiaryDayGoalFragment extends PaywallDetailFragment implements View.OnClickListener, DiaryPageController
{
    /**
     * Request codes for dialogs and activities started from this fragment. onActivityResult tells
     * results apart by these values alone, so every code must stay distinct.
     */
    private static final int REQUEST_PROFILE = 26;
    private static final int REQUEST_EDIT_CURRENT_INTAKE = 27;
    private static final int REQUEST_LIFESTYLE_DIALOG = 24;
    private static final int REQUEST_WEIGHT_DIALOG = 25;
    private static final int REQUEST_WEATHER_DIALOG = 23;

    /**
     * Codes for the plain amount dialogs opened by showAmountDialog. Weight-and-age has two codes,
     * one for the full layout and one for the reduced layout, and onActivityResult handles both in
     * the same branch.
     */
    private static final int REQUEST_ADJUSTMENT_WEATHER_DIALOG = 30;
    private static final int REQUEST_ADJUSTMENT_LIFESTYLE_DIALOG = 31;
    private static final int REQUEST_ADJUSTMENT_WEIGHT_AGE_DIALOG = 32;
    private static final int REQUEST_ADJUSTMENT_STATIC_WEIGHT_AGE_DIALOG = 33;
    private static final int REQUEST_ADJUSTMENT_SUM_DIALOG = 34;

    /**
     * Seeds a calculator with the day's start, the page's current summary, the profile's unit and
     * age, and the day's weight, lifestyle, weather, pregnancy and nursing entities. Each save
     * method then replaces one input (weight, lifestyle or weather) or edits amounts and static
     * flags on builder.target before it calls build().
     */
    public static DailyTargetCalculator newTargetBuilder(ReminderWindow info, DiaryPage receiver)
    {
        return new DailyTargetCalculator(info.startOfToday,
                receiver.getDrinkSummary(),
                UserProfile.getUnitTypeSafely(receiver.getProfile()),
                UserProfile.getAgeSafely(receiver.getProfile()),
                receiver.getEntry(),
                receiver.getLifestyle(),
                receiver.getWeather(),
                receiver.getPregnancy(),
                receiver.getNursing());
    }

    /**
     * Source of all day data shown and saved here. onCreateView sets it from the parent fragment
     * or the hosting activity, and every refresh and save reads it, so it must be set before any
     * of them run.
     */
    public DiaryPage targetViewModel;

    /**
     * True when no parent fragment exists and the activity supplies the page; in that case
     * onCreateView draws the data at once instead of waiting for the page.
     */
    public boolean fromActivity = false;
    // Set while a weather change is being stored; target change events are ignored meanwhile
    public boolean needsReload = false;

    // Dialog results that arrived before the day's data could be edited
    public Long pendingWeightAndAge = null;
    /**
     * Weight in grams from the weight chooser, held until the page allows editing.
     */
    public Integer pendingWeightGram = null;
    public ActivityLevel pendingLifestyle = null;
    public Long pendingLifestyleAmount = null;
    public WeatherData pendingWeatherEntity = null;
    /**
     * notifyChanged applies pendingWeatherEntity only while this flag is true and then clears just
     * the flag, so the flag, not the reference, marks whether a weather result is still waiting.
     */
    public boolean hasPendingWeather = false;
    public Long pendingWeatherAmount = null;
    public Long pendingSumAmount = null;

    // Components
    public ProgressView progressView;
    /**
     * The day this fragment edits. Its startOfToday millis keys every stored entity and is
     * compared against day values in the global state, and nextWindow.containsNow() chooses the
     * paths that also touch the following day or the profile-wide default.
     */
    public ReminderWindow dayInfo;

    public View targetGroup;
    public View weightAgeContainer;
    public TextView weightAgeValue;
    public ImageView weightAgeIcon;

    public View profileRow;
    public ImageView profileIcon;
    public TextView profileName;
    public TextView profileDetail;

    public View weightRow;
    public ImageView weightIcon;
    public ImageView weightPartnerIcon;
    public TextView weightLabel;
    public TextView weightAmountView;

    public View staticTargetGroup;
    public View leftContainer;
    public ImageView leftIcon;
    public TextView leftValue;
    public View rightContainer;
    public ImageView rightIcon;
    public TextView rightLabel;
    public TextView rightValue;

    public View lifestyleGroup;
    public View lifestyleContainer;
    public ImageView lifestyleIcon;
    public TextView lifestyleValue;

    public View lifestyleCardContainer;
    public ImageView lifestyleCardIcon;
    public TextView lifestyleCardLabel;
    public TextView lifestyleTitle;

    public View weatherGroup;
    public View weatherContainer;
    public ImageView weatherIcon;
    public TextView weatherValue;

    public View weatherCardContainer;
    public ImageView weatherCardIcon;
    public TextView weatherCardLabel;
    public TextView weatherCardSubtitle;

    public View sumContainer;
    public TextView sumValue;

    /**
     * The drink-list, message, weather-request, refresh, deactivate and toggle callbacks from here
     * on are empty on this page; only reset and the methods after it act.
     */
    @Override
    public final void prepareDrinks()
    {
    }

    @Override
    public final void showMessage(String id, boolean showOffWeek)
    {
    }

    @Override
    public final void addDrink(IntakeEntry insertedEntry)
    {
    }

    @Override
    public final void requestActiveWeather()
    {
    }

    @Override
    public final void refresh()
    {
    }

    @Override
    public final void deactivate()
    {
    }

    @Override
    public final void setDrinks(ArrayList list)
    {
    }

    @Override
    public final void editDrink(IntakeEntry entry)
    {
    }

    @Override
    public final void replaceDrink(IntakeEntry entry, IntakeEntry previousEntry)
    {
    }

    @Override
    public final void removeDrink(IntakeEntry deletedEntry)
    {
    }

    @Override
    public final void onPageToggled()
    {
    }

    /**
     * Called after the target changes. When the day is on or after the intakes day in the global
     * state, reminders and the persistent notification are rescheduled and all widgets are updated
     * before the rows are redrawn.
     */
    @Override
    public final void reset()
    {
        // needsReload is set by saveWeatherEntity. While it is true, the redraw is left to
        // clearDrinks, which clears the flag and then calls refreshViews.
        if(needsReload)
        {
            return;
        }

        // Reschedule reminders and refresh widgets when the changed day is within the current goal
        if(dayInfo.startOfToday.getMillis() >= AnalyticsLogger.getState().intakes.getDay())
        {
            // The bundle names both scheduling actions. The two extra flags added next ask
            // WidgetUpdater to redraw every widget and the persistent notification as well.
            final Bundle extras = ReminderBundles.create(
                    "SCHEDULE_DRINK_REMINDER",
                    "SCHEDULE_PERMA_DATA_UPDATE",
                    true,
                    true);
            extras.putBoolean("UPDATE_ALL_WIDGETS", true);
            extras.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
            // The global state object is passed along with the extras, so the update reads the
            // same state that the day comparison above used.
            WidgetUpdater.update(getContext(), extras, AnalyticsLogger.getState());
        }

        // Runs even when the day is before the intakes day, so past days still get their rows
        // redrawn.
        refreshViews();
    }

    /**
     * View coupling with data model in a single function
     */
    public final void refreshViews()
    {
        // The unit is hidden because every amount row shows a bare number next to its own label;
        // both the formatter and the sum use the profile's unit type.
        UnitType _unitType = UserProfile.getUnitTypeSafely(targetViewModel.getProfile());
        AmountFormatter formatter = new AmountFormatter(_unitType);
        formatter.showUnit = false;

        //
        // Initialize all the data sources.
        //
        final UserProfile profile = targetViewModel.getProfile();
        final WaterEntry weightEntry = targetViewModel.getEntry();
        final LifestyleEntity lifestyle = targetViewModel.getLifestyle();
        final WeatherData weatherData = targetViewModel.getWeather();
        final PregnancyEntity pregnancy = targetViewModel.getPregnancy();
        final NursingEntity nursingData = targetViewModel.getNursing();
        final DailySummary ams = targetViewModel.getDrinkSummary();

        // Weight and age can come back null; together with a null profile they decide which of the
        // two layouts is shown.
        final Integer weight = WaterEntry.getWeightSafely(weightEntry);
        final Integer age = UserProfile.getAgeSafely(profile);
        final Gender gender = UserProfile.getGenderSafely(profile);
        final ActivityLevel lifestyleCategory = LifestyleEntity.getLifestyleCategorySafely(lifestyle);
        final int celsius = WeatherData.getCelsiusSafely(weatherData);
        final TemperatureRange temperatureRange = TemperatureRange.fromTemperature(celsius);

        final boolean isNursing = NursingEntity.getNursingSafely(nursingData);
        final boolean isPregnant = PregnancyEntity.getPregnantSafely(pregnancy);

        final UnitType unit = UserProfile.getUnitTypeSafely(profile);
        final boolean isPro = UserData.getHasProFeatures(AnalyticsLogger.getState().data);
        // With a profile, an age and a weight present, the full layout (profile row, weight row,
        // weight-and-age button) is filled. Otherwise only the reduced left/right pair is filled,
        // and setGroupVisibility at the end shows the matching group.
        final boolean isUnderRequired = profile == null || age == null || weight == null;

        if (!isUnderRequired)
        {
            //
            // Profile row: gender, age, pregnancy/ nursing
            //
            final StringBuilder profileText = new StringBuilder();
            if(gender != Gender.NOT_SET)
            {
                // Picks the label by enum position, so reordering the Gender constants changes
                // which string appears. NOT_SET is excluded above, and a position outside 0 to 2
                // adds no label but still adds the ", ".
                switch(gender.ordinal())
                {
                    case 0:
                        profileText.append(getString(2131952234));
                        break;
                    case 1:
                        profileText.append(getString(2131952235));
                        break;
                    case 2:
                        profileText.append(getString(2131952236));
                        break;
                }
                profileText.append(", ");
            }
            // age cannot be null in this branch because isUnderRequired is false. It is formatted
            // with the default locale's digits.
            profileText.append(String.format(Locale.getDefault(), "%d", age));
            // Pregnancy takes precedence, so at most one of the two states is appended even if
            // both flags are set.
            if(isPregnant)
            {
                profileText.append(", ");
                profileText.append(getString(2131952795));
            }
            else if(isNursing)
            {
                profileText.append(", ");
                profileText.append(getString(2131952788));
            }
            // Without gender, pregnancy or nursing the text would be the bare age. Example:
            // NOT_SET, age 30, neither flag gives "30" followed by a space and the extra string.
            if(gender == Gender.NOT_SET && !isPregnant && !isNursing)
            {
                profileText.append(" ").append(getString(2131952969));
            }
            profileDetail.setText(profileText.toString());

            //
            // Set the weight + partner (if needed)
            //
            final BrateVelProvider provider = ProfileStore.findProvider(weightEntry.getFromPartnerConnection());
            final PartnerConnectionResult recordSendResult = weightEntry.getPartnerConnectionResult();
            final boolean hasRecordSendResult = provider != null && recordSendResult != null;
            final StringBuilder field2OfWeightRow = new StringBuilder();

            // Grams are converted with float maths and Math.round. Example: 70000 g gives 70000 /
            // 0.4536 / 1000 = 154.32, shown as "154 lb" for US units, or 70000 / 1000 = 70 for "70
            // kg"; 70500 g rounds 70.5 up to "71 kg".
            final int grams = weight;
            String massDisplay;
            if (unit == UnitType.US)
            {
                int pounds = Math.round(grams / 0.4536F / 1000.0F);
                massDisplay = String.format(Locale.getDefault(), "%d %s", Integer.valueOf(pounds), "lb");
            }
            else
            {
                int kg = Math.round(grams / 1000.0F);
                massDisplay = String.format(Locale.getDefault(), "%d %s", Integer.valueOf(kg), "kg");
            }
            field2OfWeightRow.append(massDisplay);

            // Example result: "70 kg (Name)", where the provider's display name is in parentheses.
            if(hasRecordSendResult)
            {
                field2OfWeightRow.append(" (");
                field2OfWeightRow.append(provider.getDisplayName());
                field2OfWeightRow.append(")");
            }

            weightAmountView.setText(field2OfWeightRow.toString());
            weightAmountView.setTag(weight);

            if (hasRecordSendResult)
            {
                // A saturation of 0 turns the partner icon grey while the weight-and-age amount is
                // static. The else branch clears the filter, so a view drawn earlier in grey
                // regains its colour when the flag is turned off.
                if (ams.getWeightAndAgeIsStatic())
                {
                    final ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0.0F);

                    final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    weightPartnerIcon.setColorFilter(filter);
                }
                else
                {
                    weightPartnerIcon.clearColorFilter();
                }
                weightPartnerIcon.setVisibility(View.VISIBLE);
                weightPartnerIcon.setImageResource(provider.getIcon24dp());
            }
            else
            {
                weightPartnerIcon.setVisibility(View.GONE);
            }

            //
            // Update the adjustments:
            //
            weightAgeValue.setText(formatter.format(ams.getWeightAndAgeAmount(0L)));
            // The tag keeps the raw Long amount; onClick casts it back and hands it to
            // showAmountDialog as the starting value.
            weightAgeValue.setTag(Long.valueOf(ams.getWeightAndAgeAmount(0L)));

            // The inputs (profile and weight rows) look fixed when either their own amount or the
            // whole sum is static. The weight-and-age button below greys only when the sum is
            // static, because a static sum overrides every part.
            if (ams.getWeightAndAgeIsStatic() || ams.getSumAmountIsStatic())
            {
                ThemeHelpers.styleFixedIcon(getContext(), profileIcon);
                ThemeHelpers.styleFixedText(getContext(), profileDetail);
                ThemeHelpers.styleFixedText(getContext(), profileName);
                ThemeHelpers.styleFixedIcon(getContext(), weightIcon);
                ThemeHelpers.styleFixedText(getContext(), weightLabel);
                ThemeHelpers.styleFixedText(getContext(), weightAmountView);
            }
            else
            {
                ThemeHelpers.styleActiveIcon(getContext(), profileIcon);
                ThemeHelpers.styleActivePrimaryText(getContext(), profileName);
                ThemeHelpers.styleActiveSecondaryText(getContext(), profileDetail);
                // Tinted with a colour resolved from a theme attribute with a resource fallback.
                // Alpha is set back to fully opaque so the icon shows at full strength.
                weightIcon.setColorFilter(ThemeHelpers.resolveThemeColor(getContext(), 2130969151, 2131100373));
                weightIcon.setAlpha(1.0f);
                ThemeHelpers.styleActivePrimaryText(getContext(), weightLabel);
                ThemeHelpers.styleActiveSecondaryText(getContext(), weightAmountView);
            }

            if(ams.getSumAmountIsStatic())
            {
                ThemeHelpers.styleFixedText(getContext(), weightAgeValue);
                ThemeHelpers.styleFixedIcon(getContext(), weightAgeIcon);
            }
            else
            {
                ThemeHelpers.styleActivePrimaryText(getContext(), weightAgeValue);
                ThemeHelpers.styleActiveIcon(getContext(), weightAgeIcon);
            }
        }
        else
        {
            //
            // Update left button adjustment:
            //
            leftValue.setText(formatter.format(ams.getWeightAndAgeAmount(0L)));
            // Reduced layout: the left button carries the weight-and-age amount, and its tag seeds
            // the REQUEST_ADJUSTMENT_STATIC_WEIGHT_AGE_DIALOG dialog. The right button opens the
            // goal calculator activity from onClick.
            leftValue.setTag(Long.valueOf(ams.getWeightAndAgeAmount(0L)));

            // Apply the style when this isn't highlighted (sum amount set as static)
            if (ams.getSumAmountIsStatic())
            {
                // Only a static sum greys this layout, since it has no separate weight-and-age
                // inputs to mark as fixed.
                ThemeHelpers.styleFixedIcon(getContext(), rightIcon);
                ThemeHelpers.styleFixedText(getContext(), rightLabel);
                ThemeHelpers.styleFixedText(getContext(), rightValue);
                ThemeHelpers.styleFixedText(getContext(), leftValue);
                ThemeHelpers.styleFixedIcon(getContext(), leftIcon);
            }
            else
            {
                ThemeHelpers.styleActiveIcon(getContext(), rightIcon);
                ThemeHelpers.styleActivePrimaryText(getContext(), rightLabel);
                ThemeHelpers.styleActiveSecondaryText(getContext(), rightValue);
                ThemeHelpers.styleActivePrimaryText(getContext(), leftValue);
                ThemeHelpers.styleActiveIcon(getContext(), leftIcon);
            }
        }

        //
        // Lifestyle row (title + icon):
        //
        lifestyleTitle.setTag(Integer.valueOf(lifestyleCategory.value));
        // The tag holds the enum's value, which onClick turns back with ActivityLevel.fromValue,
        // while this switch uses the ordinal. Title and card icon therefore follow constant order,
        // and a position above 3 leaves the previous title and icon in place.
        switch (lifestyleCategory.ordinal())
        {
            case 0:
                lifestyleTitle.setText(2131951907);
                lifestyleCardIcon.setImageResource(2131231741);
                break;
            case 1:
                lifestyleTitle.setText(2131951908);
                lifestyleCardIcon.setImageResource(2131231742);
                break;
            case 2:
                lifestyleTitle.setText(2131951906);
                lifestyleCardIcon.setImageResource(2131231740);
                break;
            case 3:
                lifestyleTitle.setText(2131951909);
                lifestyleCardIcon.setImageResource(2131231743);
                break;
        }

        //
        // Update lifestyle button adjustment:
        //
        lifestyleValue.setText(formatter.format(ams.getLifestyleAmount(0L)));
        // The Long tag seeds the lifestyle amount dialog in onClick.
        lifestyleValue.setTag(Long.valueOf(ams.getLifestyleAmount(0L)));

        // Same rule as the weight row: the lifestyle card is fixed when its own amount or the sum
        // is static, while the amount button itself greys only for a static sum.
        if(ams.getLifestyleIsStatic() || ams.getSumAmountIsStatic())
        {
            ThemeHelpers.styleFixedIcon(getContext(), lifestyleCardIcon);
            ThemeHelpers.styleFixedText(getContext(), lifestyleTitle);
            ThemeHelpers.styleFixedText(getContext(), lifestyleCardLabel);
        }
        else
        {
            // In the active state the card icon shows its own colours, with no tint and full
            // opacity.
            lifestyleCardIcon.clearColorFilter();
            lifestyleCardIcon.setAlpha(1.0f);
            ThemeHelpers.styleActivePrimaryText(getContext(), lifestyleCardLabel);
            ThemeHelpers.styleActiveSecondaryText(getContext(), lifestyleTitle);
        }

        if(ams.getSumAmountIsStatic())
        {
            ThemeHelpers.styleFixedText(getContext(), lifestyleValue);
            ThemeHelpers.styleFixedIcon(getContext(), lifestyleIcon);
        }
        else
        {
            ThemeHelpers.styleActivePrimaryText(getContext(), lifestyleValue);
            ThemeHelpers.styleActiveIcon(getContext(), lifestyleIcon);
        }

        //
        // Weather row (title + icon):
        //
        weatherCardSubtitle.setTag(Integer.valueOf(celsius));

        //
        // Show the fetched temperature and place when the weather is determined automatically
        //
        if(WeatherData.getIsAutoSafely(weatherData) && weatherData.getCelsius() != null && weatherData.hasLocation() && isPro)
        {
            // Taken only for automatic weather that has a Celsius reading, a location and pro
            // features. The temperature is formatted in the user's unit, and " - " plus the place
            // name is appended when the name is not empty.
            String title = UnitConverter.formatTemperature(weatherData.getCelsius(), unit);
            if(!TextUtils.isEmpty(weatherData.getPlaceName()))
            {
                title = new StringBuilder(title).append(" - ").append(weatherData.getPlaceName()).toString();
            }
            weatherCardSubtitle.setText(title);

            // Picks a drawable by the stored icon name; when none is found, the icon for the
            // temperature range derived from the Celsius value is used instead.
            final Drawable weatherDrawable = OpenWeatherUtils.getWeatherDrawable24dp(getActivity(), weatherData.getIconName(), null);
            if(weatherDrawable != null)
            {
                weatherCardIcon.setImageDrawable(weatherDrawable);
            }
            else
            {
                weatherCardIcon.setImageResource(temperatureRange.getIconRes());
            }
        }
        else
        {
            // Manual weather, missing data or no pro features show the range label and icon
            // computed by TemperatureRange.fromTemperature from the Celsius value.
            weatherCardSubtitle.setText(temperatureRange.getLabel(requireContext()));
            weatherCardIcon.setImageResource(temperatureRange.getIconRes());
        }

        //
        // Update the weather adjustment button
        //
        weatherValue.setText(formatter.format(ams.getWeatherAmount(0L)));
        // The Long tag seeds the weather amount dialog in onClick.
        weatherValue.setTag(Long.valueOf(ams.getWeatherAmount(0L)));

        // Card is fixed when the weather amount or the sum is static; the amount button greys only
        // for a static sum.
        if(ams.getWeatherIsStatic() || ams.getSumAmountIsStatic())
        {
            ThemeHelpers.styleFixedIcon(getContext(), weatherCardIcon);
            ThemeHelpers.styleFixedText(getContext(), weatherCardSubtitle);
            ThemeHelpers.styleFixedText(getContext(), weatherCardLabel);
        }
        else
        {
            weatherCardIcon.clearColorFilter();
            weatherCardIcon.setAlpha(1.0f);
            ThemeHelpers.styleActivePrimaryText(getContext(), weatherCardLabel);
            ThemeHelpers.styleActiveSecondaryText(getContext(), weatherCardSubtitle);
        }

        if(ams.getSumAmountIsStatic())
        {
            ThemeHelpers.styleFixedText(getContext(), weatherValue);
            ThemeHelpers.styleFixedIcon(getContext(), weatherIcon);
        }
        else
        {
            ThemeHelpers.styleActivePrimaryText(getContext(), weatherValue);
            ThemeHelpers.styleActiveIcon(getContext(), weatherIcon);
        }

        //
        // Update text "value" in the sum amount label
        //
        sumValue.setText(formatter.format(DailySummary.getSumAmountSafely(ams, unit)));
        // The sum is computed from the summary in the profile's unit; the tag seeds the sum dialog
        // in onClick.
        sumValue.setTag(Long.valueOf(DailySummary.getSumAmountSafely(ams, unit)));

        // Undoes hideTargets: the progress view goes away and the groups come back, with
        // isUnderRequired choosing between the full and the reduced group.
        progressView.hide();
        setGroupVisibility(true, isUnderRequired);
    }

    @Override
    public final DiaryPage getPage()
    {
        return targetViewModel;
    }

    @Override
    public final boolean isWeatherOpen()
    {
        // Reports true only while the weather chooser added under "daily_target_setup_weather" has
        // a created Dialog that is showing. A missing fragment manager, fragment or dialog all
        // give false.
        boolean popupBusy = false;
        final FragmentManager fm = getFragmentManager();
        if(fm != null)
        {
            final Fragment fragment = fm.findFragmentByTag("daily_target_setup_weather");
            if(fragment != null && fragment instanceof WeatherChooserFragment)
            {
                final Dialog dialog = ((WeatherChooserFragment) fragment).getDialog();
                if (dialog != null)
                {
                    popupBusy = dialog.isShowing();
                }
            }
        }
        return popupBusy;
    }

    @Override
    public final void setState(boolean refreshProgress, boolean unused, boolean show)
    {
        // show redraws from current data, otherwise the groups are hidden behind the progress
        // view. The screen view is recorded in both cases.
        if (show)
        {
            refreshViews();
        }
        else
        {
            hideTargets();
        }

        ScreenTracker.trackScreen(getActivity(), "DiaryDayGoalFragment");

        // The prompt is offered only when the user's data allows ads, AppUtils allows a prompt for
        // this context, and the WidgetRequestCodes instance reports ready.
        if(UserData.getShowAds(AnalyticsLogger.getState().data)
                && AppUtils.canShowPrompt(getContext())
                && WidgetRequestCodes.getInstance().isReady())
        {
            WidgetRequestCodes.getInstance().shouldShowDialog(getActivity(), null);
        }
    }

    @Override
    public final void clearSelection()
    {
        // Clearing the selection only hides the rows; no data changes.
        hideTargets();
    }

    @Override
    public final void setLocked(boolean show)
    {
        // hideTargets touches bound views and trackScreen needs the activity, so nothing is done
        // while the fragment is not attached.
        if (!isAdded())
        {
            return;
        }

        if (!show)
        {
            hideTargets();
        }
        ScreenTracker.trackScreen(getActivity(), "DiaryDayGoalFragment");
    }

    @Override
    public final void clearDrinks()
    {
        // Ends the period started by saveWeatherEntity: the flag is cleared first so that reset()
        // works again, and then the rows are redrawn.
        if(this.needsReload)
        {
            this.needsReload = false;

            refreshViews();
        }
    }

    @Override
    public final void notifyChanged()
    {
        // Redraws first, so the rows match the page's data before any dialog opens or any parked
        // result is saved.
        refreshViews();

        // Open the weather dialog if requested, else apply a dialog result that arrived while the data wasn't ready
        if(this.targetViewModel != null && this.targetViewModel.getPresenter() != null)
        {
            final DiaryFragment presenter = (DiaryFragment) this.targetViewModel.getPresenter();
            // The presenter's flag is read and cleared before the dialog opens, so one request
            // opens the weather chooser once. autoOpen true becomes the chooser's automatic
            // setting when the weather has no stored isAuto value.
            final boolean openAutoWeather = presenter.openAutoWeather;
            presenter.openAutoWeather = false;
            if(openAutoWeather)
            {
                showWeatherDialog(this.targetViewModel.getWeather(),
                        this.targetViewModel.getDrinkSummary().getWeightAndAgeAmount(-1L),
                        this.targetViewModel.getDrinkSummary().getWeatherIsStatic(),
                        UserProfile.getUnitTypeSafely(this.targetViewModel.getProfile()),
                        UserData.getHasProFeatures(AnalyticsLogger.getState().data),
                        true);
                // Returning here leaves all parked results for a later notifyChanged call.
                return;
            }
        }

        // Only the first waiting result in this order is applied per call: weight, weight-and-age,
        // lifestyle, lifestyle amount, weather, weather amount, sum. Each field is cleared before
        // its save so the same value is not applied twice.
        if(this.pendingWeightGram != null)
        {
            int weight = pendingWeightGram;
            pendingWeightGram = null;
            saveWeight(weight);
        }
        else if(this.pendingWeightAndAge != null)
        {
            long amount = pendingWeightAndAge;
            pendingWeightAndAge = null;
            saveWeightAndAgeAmount(amount);
        }
        else if(this.pendingLifestyle != null)
        {
            ActivityLevel lifestyle = pendingLifestyle;
            pendingLifestyle = null;
            saveLifestyle(lifestyle);
        }
        else if(this.pendingLifestyleAmount != null)
        {
            long amount = pendingLifestyleAmount;
            pendingLifestyleAmount = null;
            saveLifestyleAmount(amount);
        }
        else if(this.pendingWeatherEntity != null && hasPendingWeather)
        {
            WeatherData entity = pendingWeatherEntity;
            // Only the flag is reset; pendingWeatherEntity keeps the last parked value until a new
            // result replaces it.
            hasPendingWeather = false;
            saveWeatherEntity(entity);
        }
        else if(this.pendingWeatherAmount != null)
        {
            long amount = pendingWeatherAmount;
            pendingWeatherAmount = null;
            saveWeatherAmount(amount);
        }
        else if(this.pendingSumAmount != null)
        {
            long amount = pendingSumAmount;
            pendingSumAmount = null;
            saveSumAmount(amount);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both the calculator and the profile results only trigger a redraw, and only when the
        // host is PrefActivityCurrentTarget. The profile branch does not check the result code or
        // data.
        if (requestCode == REQUEST_EDIT_CURRENT_INTAKE && resultCode == Activity.RESULT_OK && data != null)
        {
            if(getActivity() instanceof PrefActivityCurrentTarget)
            {
                // Update the UI
                refreshViews();
            }
        }
        else if (requestCode == REQUEST_PROFILE)
        {
            if(getActivity() instanceof PrefActivityCurrentTarget)
            {
                // Update the UI
                refreshViews();
            }
        }
        else if (requestCode == REQUEST_WEIGHT_DIALOG && resultCode == Activity.RESULT_OK && data != null)
        {
            // -1 marks a missing extra and discards the result.
            final int weight = data.getIntExtra("extra_key_daily_target_setup_weight", -1);
            if(weight == -1)
            {
                return;
            }

            // Saves at once when the page is editable and loaded; otherwise the value is parked
            // for notifyChanged. A later result of the same kind replaces a parked one.
            if (targetViewModel.canEdit() && targetViewModel.hasData())
            {
                this.pendingWeightGram = null;
                saveWeight(weight);
            }
            else
            {
                this.pendingWeightGram = weight;
            }
        }
        else if((requestCode == REQUEST_ADJUSTMENT_WEIGHT_AGE_DIALOG || requestCode == REQUEST_ADJUSTMENT_STATIC_WEIGHT_AGE_DIALOG) && resultCode == Activity.RESULT_OK && data != null)
        {
            // Every amount dialog returns its value under the same extra key, and both
            // weight-and-age codes land here. -1 discards the result.
            final long grams = data.getLongExtra("extra_key_daily_target_setup_static_ml", -1L);
            if(grams == -1L)
            {
                return;
            }

            if (targetViewModel.canEdit() && targetViewModel.hasData())
            {
                this.pendingWeightAndAge = null;
                saveWeightAndAgeAmount(grams);
            }
            else
            {
                this.pendingWeightAndAge = grams;
            }
        }
        else if (requestCode == REQUEST_LIFESTYLE_DIALOG && resultCode == Activity.RESULT_OK && data != null)
        {
            // 10 is the default value passed to ActivityLevel.fromValue when the extra is missing;
            // unlike the amount branches, there is no discard check here.
            final ActivityLevel lifestyle = ActivityLevel.fromValue(data.getIntExtra("extra_key_daily_target_setup_lifestyle", 10));
            if (this.targetViewModel.canEdit() && targetViewModel.hasData())
            {
                this.pendingLifestyle = null;
                saveLifestyle(lifestyle);
            }
            else
            {
                this.pendingLifestyle = lifestyle;
            }
        }
        else if (requestCode == REQUEST_ADJUSTMENT_LIFESTYLE_DIALOG && resultCode == Activity.RESULT_OK && data != null)
        {
            long grams = data.getLongExtra("extra_key_daily_target_setup_static_ml", -1L);
            if(grams == -1L)
            {
                return;
            }

            if (targetViewModel.canEdit() && targetViewModel.hasData())
            {
                this.pendingLifestyleAmount = null;
                saveLifestyleAmount(grams);
            }
            else
            {
                this.pendingLifestyleAmount = grams;
            }
        }
        else if (requestCode == REQUEST_WEATHER_DIALOG && resultCode == Activity.RESULT_OK && data != null)
        {
            // The weather entity is rebuilt from the intent for this day's start; a null result
            // discards it. When it is parked, the flag is set so that notifyChanged picks it up.
            final WeatherData weatherData = WeatherChooserFragment.buildWeatherEntry(dayInfo.startOfToday, data);
            if (weatherData == null)
            {
                return;
            }

            if (targetViewModel.canEdit() && targetViewModel.hasData())
            {
                saveWeatherEntity(weatherData);
            }
            else
            {
                pendingWeatherEntity = weatherData;
                hasPendingWeather = true;
            }
        }
        else if (requestCode == REQUEST_ADJUSTMENT_WEATHER_DIALOG && resultCode == Activity.RESULT_OK && data != null)
        {
            // Weather amount result: -1 discards it; otherwise it is saved now or parked like the
            // other amounts.
            final long grams = data.getLongExtra("extra_key_daily_target_setup_static_ml", -1L);
            if(grams == -1L)
            {
                return;
            }

            if (targetViewModel.canEdit() && targetViewModel.hasData())
            {
                this.pendingWeatherAmount = null;
                saveWeatherAmount(grams);
            }
            else
            {
                this.pendingWeatherAmount = grams;
            }
        }
        else if (requestCode == REQUEST_ADJUSTMENT_SUM_DIALOG && resultCode == Activity.RESULT_OK && data != null)
        {
            // Sum result: -1 discards it; otherwise it is saved now or parked like the other
            // amounts.
            final long grams = data.getLongExtra("extra_key_daily_target_setup_static_ml", -1L);
            if(grams == -1L)
            {
                return;
            }

            if (targetViewModel.canEdit() && targetViewModel.hasData())
            {
                this.pendingSumAmount = null;
                saveSumAmount(grams);
            }
            else
            {
                this.pendingSumAmount = grams;
            }
        }
        // The superclass always receives the result after this class has handled it, including
        // codes not matched above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores a new weight for the day, recomputes the target from it, and hands the weight to
     * WeightCrudService.
     */
    public final void saveWeight(int g)
    {
        // If nothing has effectively changed, return (abort)
        if(targetViewModel.getEntry() != null && targetViewModel.getEntry().getGram() != null
                && g == targetViewModel.getEntry().getGram().intValue()
                && !targetViewModel.getDrinkSummary().getWeightAndAgeIsStatic()
                && !targetViewModel.getDrinkSummary().getSumAmountIsStatic())
        {
            return;
        }

        // Hide the currently displayed values!
        hideTargets();

        // Logs the grams only when no goal state exists, or when the goal state has a day and this
        // day is on or after it; a goal with a null day logs nothing.
        if(AnalyticsLogger.getState().goal == null || (AnalyticsLogger.getState().goal.getDay() != null && dayInfo.startOfToday.getMillis() >= AnalyticsLogger.getState().goal.getDay()))
        {
            CommonUtils.logDurationBucket(getContext(), g);
        }

        // Update the system timestamp, weight
        final WaterEntry weightEntry = new WaterEntry(
                Long.valueOf(dayInfo.startOfToday.getMillis()),
                Integer.valueOf(g),
                Integer.valueOf(new DateTime().getMillisOfDay()));

        // The new entry is stamped with the day's start, the grams and the current millis-of-day
        // from a fresh DateTime, and is saved together with the page's previous entry.
        IntentAndWeightHelpers.saveWeightEntry(dayInfo,
                weightEntry,
                targetViewModel.getEntry());

        //
        // Refresh the goal
        //
        DailyTargetCalculator builder = newTargetBuilder(dayInfo, targetViewModel);
        // The builder is given the new entry, not the page's earlier entry, and both static flags
        // are cleared so that the computed weight-and-age amount and sum take effect.
        builder.weight = weightEntry;
        final DailySummary target = (DailySummary) builder.target;
        target.setWeightAndAgeIsStatic(Boolean.FALSE);
        target.setSumAmountIsStatic(Boolean.FALSE);
        DailySummary summary = builder.build();

        // The new summary is stored next to the page's previous summary.
        ProfileStore.save(dayInfo, summary, targetViewModel.getDrinkSummary());

        // Only days on or after the intakes day update the analytics properties: the sum in the
        // profile's unit, and 1 for a static sum or 3 otherwise.
        if(dayInfo.startOfToday.getMillis() >= AnalyticsLogger.getState().intakes.getDay())
        {
            CommonUtils.logTimestampProperty(DailySummary.getSumAmountSafely(summary, UserProfile.getUnitTypeSafely(targetViewModel.getProfile())), getContext());
            CommonUtils.logEnumProperty(getContext(), summary.getSumAmountIsStatic() ? 1 : 3);
        }

        // Hand the new weight to the weight service
        final Intent intent = new Intent();
        // The same weight fields go into the intent extras, along with the partner result and send
        // states, for the service to process.
        intent.setAction("hydrocoach.action.CREATE_WEIGHT");
        intent.putExtra("weightcrud.caller", 80);
        intent.putExtra("weightcrud.dodboperation", false);
        intent.putExtra("weightcrud.day", weightEntry.getDay());
        intent.putExtra("weightcrud.weight", weightEntry.getGram());
        intent.putExtra("weightcrud.millisofday", weightEntry.getMillisOfDay());
        intent.putExtra("weightcrud.drinklog.frompartnerconnection", weightEntry.getFromPartnerConnection());
        ConverterHelper.putPartnerResult(intent, weightEntry.getPartnerConnectionResult());
        ConverterHelper.putBrateVelExtras(intent, weightEntry.getPartnerConnectionSendStates());

        // getActivity() must be non-null here. The intent's class is set from the activity, but
        // the service is started through the application context.
        final Context activity = getActivity();
        final Context appContext = activity.getApplicationContext();
        intent.setClass(activity, WeightCrudService.class);
        appContext.startService(intent);
    }

    /**
     * Fixes the weight-and-age amount at ml, recomputes the target and stores it.
     */
    public final void saveWeightAndAgeAmount(long ml)
    {
        // If nothing has effectively changed, return (abort)
        if(targetViewModel.getDrinkSummary().getWeightAndAgeAmount() != null
                && ml == targetViewModel.getDrinkSummary().getWeightAndAgeAmount().longValue()
                && targetViewModel.getDrinkSummary().getWeightAndAgeIsStatic()
                && !targetViewModel.getDrinkSummary().getSumAmountIsStatic())
        {
            return;
        }

        // Hide the currently displayed values!
        hideTargets();

        //
        // Refresh the goal
        //
        DailyTargetCalculator builder = newTargetBuilder(dayInfo, targetViewModel);
        final DailySummary target = (DailySummary) builder.target;
        // The amount becomes static and the sum is released, so build() sums the parts again with
        // this fixed amount.
        target.setWeightAndAgeAmount(Long.valueOf(ml));
        target.setWeightAndAgeIsStatic(Boolean.TRUE);
        target.setSumAmountIsStatic(Boolean.FALSE);
        DailySummary summary = builder.build();

        ProfileStore.save(dayInfo, summary, targetViewModel.getDrinkSummary());

        if(dayInfo.startOfToday.getMillis() >= AnalyticsLogger.getState().intakes.getDay())
        {
            CommonUtils.logTimestampProperty(DailySummary.getSumAmountSafely(summary, UserProfile.getUnitTypeSafely(targetViewModel.getProfile())), getContext());
            CommonUtils.logEnumProperty(getContext(), summary.getSumAmountIsStatic() ? 1 : 3);
        }
    }

    /**
     * Fixes the lifestyle amount at ml with the same skip rule as saveWeightAndAgeAmount: same
     * value, already static, and no static sum.
     */
    public final void saveLifestyleAmount(long ml)
    {
        // If nothing has effectively changed, return (abort)
        if(targetViewModel.getDrinkSummary().getLifestyleAmount() != null
                && ml == targetViewModel.getDrinkSummary().getLifestyleAmount().longValue()
                && targetViewModel.getDrinkSummary().getLifestyleIsStatic()
                && !targetViewModel.getDrinkSummary().getSumAmountIsStatic())
        {
            return;
        }

        // Hide the currently displayed values!
        hideTargets();

        //
        // Refresh the goal
        //
        DailyTargetCalculator builder = newTargetBuilder(dayInfo, targetViewModel);
        final DailySummary target = (DailySummary) builder.target;
        // Lifestyle amount is made static and the sum is released before build().
        target.setLifestyleAmount(Long.valueOf(ml));
        target.setLifestyleIsStatic(Boolean.TRUE);
        target.setSumAmountIsStatic(Boolean.FALSE);
        DailySummary summary = builder.build();

        ProfileStore.save(dayInfo, summary, targetViewModel.getDrinkSummary());

        if(dayInfo.startOfToday.getMillis() >= AnalyticsLogger.getState().intakes.getDay())
        {
            CommonUtils.logTimestampProperty(DailySummary.getSumAmountSafely(summary, UserProfile.getUnitTypeSafely(targetViewModel.getProfile())), getContext());
            CommonUtils.logEnumProperty(getContext(), summary.getSumAmountIsStatic() ? 1 : 3);
        }
    }

    /**
     * Stores a lifestyle category for the day, updates the stored default or next-day values, and
     * recomputes the target with the lifestyle amount no longer fixed.
     */
    public final void saveLifestyle(ActivityLevel type)
    {
        // If nothing has effectively changed, return (abort)
        if(targetViewModel.getLifestyle() != null && type == targetViewModel.getLifestyle().getLifestyleCategory()
                && !targetViewModel.getDrinkSummary().getLifestyleIsStatic()
                && !targetViewModel.getDrinkSummary().getSumAmountIsStatic())
        {
            return;
        }

        // Hide the currently displayed values!
        hideTargets();

        // The user property is set only without extra state or for a day on or after its day. The
        // label comes from the ordinal, so reordering ActivityLevel changes what is logged.
        if((AnalyticsLogger.getState().extra == null) || (dayInfo.startOfToday.getMillis() >= AnalyticsLogger.getState().extra.getDay()))
        {
            String logType = null;
            switch (type.ordinal())
            {
                case 0:
                    logType = "inactive";
                    break;
                case 1:
                    logType = "normal";
                    break;
                case 2:
                    logType = "active";
                    break;
                case 3:
                    logType = "very_active";
                    break;
            }
            FirebaseAnalytics.getInstance(getContext()).setUserProperty(AnalyticsEvents.LIFESTYLE_EVENT, CommonUtils.truncateAndLowercase(logType));
        }

        // Keyed by the day's start millis, like every other entity saved here.
        final LifestyleEntity entity = new LifestyleEntity(
                dayInfo.startOfToday.getMillis(),
                type);

        //
        // Propagate value to database
        //
        ReminderWindow info = dayInfo;
        final LifestyleEntity previousLifestyle = targetViewModel.getLifestyle();
        // With no earlier lifestyle, the value is written only under the fixed-date reference, and
        // no per-day value is written for this day.
        if(previousLifestyle == null)
        {
            // No lifestyle stored yet: store it as the default for all days
            WidgetRequestCodes.dayRef(new DateTime(-5364666000000L).withTimeAtStartOfDay()).setValue(entity.getLifestyleCategory().value);
        }
        else
        {
            // When the day's window contains now, tomorrow's reference is read once through
            // IntakeCallback, which carries the timer, the reference and the previous category.
            // When useTimers() is true, a DelayedTask on the same timer and callback is also
            // scheduled 500 ms later.
            if(info.nextWindow.containsNow())
            {
                // Keep the previous lifestyle for the following day
                final DateTime tomorrow = info.startOfToday.plusDays(1);
                final ActivityLevel previousCategory = LifestyleEntity.getLifestyleCategorySafely(previousLifestyle);
                final Timer timer = new Timer();
                final DatabaseReference reference = WidgetRequestCodes.dayRef(tomorrow);
                final IntakeCallback callback = new IntakeCallback(timer, reference, previousCategory, 5);
                if(AnalyticsLogger.useTimers())
                {
                    timer.schedule(new DelayedTask(timer, reference, callback, previousCategory, 3), 500L);
                }
                reference.addListenerForSingleValueEvent(callback);
            }
            // Today's value is written after the next-day handling has been set up.
            WidgetRequestCodes.dayRef(info.startOfToday).setValue(entity.getLifestyleCategory().value);
        }

        //
        // Refresh the goal
        //
        DailyTargetCalculator builder = newTargetBuilder(dayInfo, targetViewModel);
        // The builder uses the new entity, and the lifestyle and sum flags are cleared so that the
        // computed lifestyle amount and sum apply.
        builder.lifestyle = entity;
        final DailySummary target = (DailySummary) builder.target;
        target.setLifestyleIsStatic(Boolean.FALSE);
        target.setSumAmountIsStatic(Boolean.FALSE);
        DailySummary summary = builder.build();

        ProfileStore.save(dayInfo, summary, targetViewModel.getDrinkSummary());

        if(dayInfo.startOfToday.getMillis() >= AnalyticsLogger.getState().intakes.getDay())
        {
            CommonUtils.logTimestampProperty(DailySummary.getSumAmountSafely(summary, UserProfile.getUnitTypeSafely(targetViewModel.getProfile())), getContext());
            CommonUtils.logEnumProperty(getContext(), summary.getSumAmountIsStatic() ? 1 : 3);
        }
    }

    /**
     * Stores the day's weather, schedules a weather sync for current automatic weather with pro
     * features, and recomputes the target with the weather amount no longer fixed.
     */
    public final void saveWeatherEntity(WeatherData data)
    {
        ReminderWindow info = this.dayInfo;
        // The sync is scheduled before the no-change check, so choosing the same automatic weather
        // again still schedules a sync.
        if(info.nextWindow.containsNow())
        {
            if(WeatherData.getIsAutoSafely(data))
            {
                if(UserData.getHasProFeatures(AnalyticsLogger.getState().data))
                {
                    HydroCoachUtils.scheduleWeatherSync(getActivity(), AnalyticsLogger.getState().getReminder());
                }
            }
        }

        // If nothing has effectively changed, return (abort)
        if(data.isSame(targetViewModel.getWeather()))
        {
            return;
        }

        // Stays true until clearDrinks, so reset() ignores target change events meanwhile. Unlike
        // the other saves, this one does not call hideTargets.
        needsReload = true;

        // Logs the temperature category when there is no reminder state, or when that state has a
        // day and this day is on or after it.
        if(AnalyticsLogger.getState().reminderState == null || (AnalyticsLogger.getState().reminderState.getDay() != null && this.dayInfo.startOfToday.getMillis() >= AnalyticsLogger.getState().reminderState.getDay()))
        {
            CommonUtils.logLaunchType(getContext(), WeatherData.getTemperatureCategorySafely(data));
        }

        // The automatic-weather user property is updated only when the stored state's auto setting
        // differs from the new one and the same day condition holds.
        boolean wasAuto = WeatherData.getIsAutoSafely(AnalyticsLogger.getState().reminderState);
        boolean isAuto = WeatherData.getIsAutoSafely(data);
        if(wasAuto != isAuto)
        {
            if(AnalyticsLogger.getState().reminderState == null || (AnalyticsLogger.getState().reminderState.getDay() != null && this.dayInfo.startOfToday.getMillis() >= AnalyticsLogger.getState().reminderState.getDay()))
            {
                FirebaseAnalytics.getInstance(getContext()).setUserProperty(AnalyticsEvents.AUTO_WEATHER_EVENT, CommonUtils.sanitizeParamValue(isAuto));
            }
        }

        //
        // Propagate value to database
        //
        HydroCoachUtils.saveDayWeather(info, data, this.targetViewModel.getWeather());

        //
        // Refresh the goal
        DailySummary summary;
        // The builder is given the new weather, and the weather and sum flags are cleared so that
        // the computed weather amount and sum apply.
        DailyTargetCalculator builder = newTargetBuilder(dayInfo, targetViewModel);
        builder.weather = data;
        final DailySummary target = (DailySummary) builder.target;
        target.setWeatherIsStatic(Boolean.FALSE);
        target.setSumAmountIsStatic(Boolean.FALSE);
        summary = builder.build();

        ProfileStore.save(dayInfo, summary, targetViewModel.getDrinkSummary());

        if(this.dayInfo.startOfToday.getMillis() >= AnalyticsLogger.getState().intakes.getDay())
        {
            CommonUtils.logTimestampProperty(DailySummary.getSumAmountSafely(summary, UserProfile.getUnitTypeSafely(targetViewModel.getProfile())), getContext());
            CommonUtils.logEnumProperty(getContext(), summary.getSumAmountIsStatic() ? 1 : 3);
        }
    }

    /**
     * Fixes the weather amount at ml with the same skip rule as the other amount saves: same
     * value, already static, and no static sum.
     */
    public final void saveWeatherAmount(long ml)
    {
        // If nothing has effectively changed, return (abort)
        if(targetViewModel.getDrinkSummary().getWeatherAmount() != null
                && ml == targetViewModel.getDrinkSummary().getWeatherAmount().longValue()
                && targetViewModel.getDrinkSummary().getWeatherIsStatic()
                && !targetViewModel.getDrinkSummary().getSumAmountIsStatic())
        {
            return;
        }

        // Hide the currently displayed values!
        hideTargets();

        //
        // Refresh the goal
        //
        DailyTargetCalculator builder = newTargetBuilder(dayInfo, targetViewModel);
        final DailySummary target = (DailySummary) builder.target;
        // Weather amount is made static and the sum is released before build().
        target.setWeatherAmount(Long.valueOf(ml));
        target.setWeatherIsStatic(Boolean.TRUE);
        target.setSumAmountIsStatic(Boolean.FALSE);
        DailySummary summary = builder.build();

        ProfileStore.save(dayInfo, summary, targetViewModel.getDrinkSummary());

        if(dayInfo.startOfToday.getMillis() >= AnalyticsLogger.getState().intakes.getDay())
        {
            CommonUtils.logTimestampProperty(DailySummary.getSumAmountSafely(summary, UserProfile.getUnitTypeSafely(targetViewModel.getProfile())), getContext());
            CommonUtils.logEnumProperty(getContext(), summary.getSumAmountIsStatic() ? 1 : 3);
        }
    }

    /**
     * Fixes the whole day's target at ml. The skip check compares against the sum in the unit from
     * the global state, not the profile's unit, and needs the sum to be static already.
     */
    public final void saveSumAmount(long ml)
    {
        // If nothing has effectively changed, return (abort)
        if(targetViewModel.getDrinkSummary().getSumAmount() != null
                && ml == DailySummary.getSumAmountSafely(targetViewModel.getDrinkSummary(), AnalyticsLogger.getState().getUnitType())
                && targetViewModel.getDrinkSummary().getSumAmountIsStatic())
        {
            return;
        }

        // Hide the currently displayed values!
        hideTargets();

        //
        // Refresh the goal
        //
        DailySummary summary;
        DailyTargetCalculator builder = newTargetBuilder(dayInfo, targetViewModel);
        final DailySummary target = (DailySummary) builder.target;
        // Only the sum flag is set; the static flags of the parts stay as they were, so the
        // refreshViews rules grey every part while the sum is fixed.
        target.setSumAmountIsStatic(Boolean.TRUE);
        target.setSumAmount(ml);
        summary = builder.build();

        ProfileStore.save(dayInfo, summary, targetViewModel.getDrinkSummary());

        if(dayInfo.startOfToday.getMillis() >= AnalyticsLogger.getState().intakes.getDay())
        {
            CommonUtils.logTimestampProperty(DailySummary.getSumAmountSafely(summary, UserProfile.getUnitTypeSafely(targetViewModel.getProfile())), getContext());
            CommonUtils.logEnumProperty(getContext(), summary.getSumAmountIsStatic() ? 1 : 3);
        }
    }

    @Override
    public final void onClick(View v)
    {
        // Only react once the day's data can be edited
        if(!targetViewModel.canEdit() || !targetViewModel.hasData())
        {
            return;
        }

        // Each case is the id of a container registered in onCreateView. The amount cases cast the
        // Long tags written by refreshViews, so refreshViews must have run for the layout in use.
        switch(v.getId())
        {
            case 2131428242:
                // Full layout's weight-and-age button; its result returns under
                // REQUEST_ADJUSTMENT_WEIGHT_AGE_DIALOG.
                showAmountDialog(REQUEST_ADJUSTMENT_WEIGHT_AGE_DIALOG, (Long) this.weightAgeValue.getTag());
                break;
            case 2131428237:
            {
                final FragmentActivity activity = getActivity();
                // For the day whose window contains now, the profile screen gets the fixed-date
                // constant that saveLifestyle also uses for the default. Any other day gets its
                // own start millis.
                final long day = dayInfo.nextWindow.containsNow() ? -5364666000000L : dayInfo.startOfToday.getMillis();
                final Intent intent = new Intent(activity, PrefActivityProfile.class);
                intent.putExtra("pref.profile.caller", 81);
                intent.putExtra("pref.profile.day", day);
                startActivityForResult(intent, REQUEST_PROFILE);
                break;
            }
            case 2131428599:
            {
                // With no weight entry or no grams, 0 is passed as the chooser's starting weight.
                final Integer _weight = (this.targetViewModel.getEntry() == null) ? null : this.targetViewModel.getEntry().getGram();
                final int weight = _weight == null ? 0 : _weight.intValue();
                final long day = dayInfo.startOfToday.getMillis();
                final WeightChooserFragment dialog = new WeightChooserFragment();
                final Bundle bundle = new Bundle();
                bundle.putLong("weight_chooser_day", day);
                bundle.putInt("weight_chooser_weight", weight);
                dialog.setArguments(bundle);
                dialog.setTargetFragment(this, REQUEST_WEIGHT_DIALOG);
                dialog.show(getFragmentManager(), "daily_target_setup_weight");
                break;
            }
            case 2131427930:
                // Reduced layout's left button uses its own request code and the left tag.
                showAmountDialog(REQUEST_ADJUSTMENT_STATIC_WEIGHT_AGE_DIALOG, (Long) this.leftValue.getTag());
                break;
            case 2131427934:
            {
                final Context context = getContext();
                final UnitType unitType = UserProfile.getUnitTypeSafely(targetViewModel.getProfile());
                final long day = dayInfo.startOfToday.getMillis();
                // Opens ElteRenActivity with the unit, gender use switched on and the day; its
                // result only triggers a redraw in onActivityResult.
                final Intent intent = new Intent(context, ElteRenActivity.class);
                intent.putExtra("goal_calc_unit", unitType.value);
                intent.putExtra("goal_calc_use_gender", true);
                intent.putExtra("goal_calc_day", day);
                startActivityForResult(intent, REQUEST_EDIT_CURRENT_INTAKE);
                break;
            }
            case 2131427893:
                showAmountDialog(REQUEST_ADJUSTMENT_LIFESTYLE_DIALOG, (Long) this.lifestyleValue.getTag());
                break;
            case 2131427897:
            {
                // The tag holds the value written in refreshViews and is turned back into an
                // ActivityLevel. The dialog also gets the weight-and-age amount (or -1), whether
                // the lifestyle amount is static, and the unit.
                final Integer tag = (Integer) lifestyleTitle.getTag();
                final ActivityLevel lifestyle = ActivityLevel.fromValue(tag);
                final long weightAndAgeAmount = targetViewModel.getDrinkSummary().getWeightAndAgeAmount(-1L);
                final boolean lifestyleIsStatic = targetViewModel.getDrinkSummary().getLifestyleIsStatic();
                final UnitType unitType = UserProfile.getUnitTypeSafely(targetViewModel.getProfile());
                final long day = dayInfo.startOfToday.getMillis();
                final LifestyleChooserDialog dialog = new LifestyleChooserDialog();
                final Bundle bundle = new Bundle();
                bundle.putLong("lifestyle_chooser_day", day);
                bundle.putInt("lifestyle_chooser_lifestyle", lifestyle.value);
                bundle.putLong("lifestyle_chooser_base_amount", weightAndAgeAmount);
                bundle.putBoolean("lifestyle_chooser_is_static", lifestyleIsStatic);
                bundle.putInt("lifestyle_chooser_unit", unitType.value);
                dialog.setArguments(bundle);
                dialog.setTargetFragment(this, REQUEST_LIFESTYLE_DIALOG);
                dialog.show(getFragmentManager(), "daily_target_setup_activity");
                break;
            }
            case 2131428571:
                // Weather amount button; the value comes from the weatherValue tag.
                showAmountDialog(REQUEST_ADJUSTMENT_WEATHER_DIALOG, (Long) this.weatherValue.getTag());
                break;
            case 2131428575:
                // The card opens the chooser with autoOpen false, while notifyChanged passes true
                // when the presenter asks for an automatic open.
                showWeatherDialog(targetViewModel.getWeather(),
                        targetViewModel.getDrinkSummary().getWeightAndAgeAmount(-1L),
                        targetViewModel.getDrinkSummary().getWeatherIsStatic(),
                        UserProfile.getUnitTypeSafely(targetViewModel.getProfile()),
                        UserData.getHasProFeatures(AnalyticsLogger.getState().data),
                        false);
                break;
            case 2131428505:
                // Sum button; its result fixes the whole day's target through saveSumAmount.
                showAmountDialog(REQUEST_ADJUSTMENT_SUM_DIALOG, (Long) this.sumValue.getTag());
                break;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(2131624049, container, false);

        // The cast assumes the parent fragment, or the activity when there is no parent,
        // implements DiaryPage; a parent that does not would throw here.
        this.targetViewModel = (DiaryPage) getParentFragment();
        this.fromActivity = this.targetViewModel == null;
        if(this.fromActivity)
        {
            // Hosted directly by an activity instead of a parent fragment
            this.targetViewModel = (DiaryPage) getActivity();
        }

        // The day is read once at creation; every later save and comparison uses this window.
        dayInfo = this.targetViewModel.getDay();

        // Views are found in nested order: each group, then its containers, then their icons and
        // texts, so ids only need to be unique within their container.
        progressView = (ProgressView) rootView.findViewById(2131428245);

        targetGroup = rootView.findViewById(2131428244);
        weightAgeContainer = targetGroup.findViewById(2131428242);
        weightAgeValue = weightAgeContainer.findViewById(2131428243);
        weightAgeIcon = weightAgeContainer.findViewById(2131428241);

        profileRow = targetGroup.findViewById(2131428237);
        profileIcon = profileRow.findViewById(2131428236);
        profileName = profileRow.findViewById(2131428240);
        profileDetail = profileRow.findViewById(2131428235);

        weightRow = targetGroup.findViewById(2131428599);
        weightIcon = weightRow.findViewById(2131428598);
        weightPartnerIcon = weightRow.findViewById(2131428600);
        weightLabel = weightRow.findViewById(2131428605);
        weightAmountView = weightRow.findViewById(2131428597);

        staticTargetGroup = rootView.findViewById(2131427935);
        leftContainer = staticTargetGroup.findViewById(2131427930);
        leftIcon = leftContainer.findViewById(2131427929);
        leftValue = leftContainer.findViewById(2131427931);
        rightContainer = staticTargetGroup.findViewById(2131427934);
        rightIcon = rightContainer.findViewById(2131427933);
        rightLabel = rightContainer.findViewById(2131427938);
        rightValue = rightContainer.findViewById(2131427932);

        lifestyleGroup = rootView.findViewById(2131427898);
        lifestyleContainer = lifestyleGroup.findViewById(2131427893);
        lifestyleIcon = lifestyleContainer.findViewById(2131427892);
        lifestyleValue = lifestyleContainer.findViewById(2131427894);

        lifestyleCardContainer = lifestyleGroup.findViewById(2131427897);
        lifestyleCardIcon = lifestyleCardContainer.findViewById(2131427896);
        lifestyleCardLabel = lifestyleCardContainer.findViewById(2131427901);
        lifestyleTitle = lifestyleCardContainer.findViewById(2131427895);

        weatherGroup = rootView.findViewById(2131428576);
        weatherContainer = weatherGroup.findViewById(2131428571);
        weatherIcon = weatherContainer.findViewById(2131428570);
        weatherValue = weatherContainer.findViewById(2131428572);

        weatherCardContainer = weatherGroup.findViewById(2131428575);
        weatherCardIcon = weatherCardContainer.findViewById(2131428574);
        weatherCardLabel = weatherCardContainer.findViewById(2131428579);
        weatherCardSubtitle = weatherCardContainer.findViewById(2131428573);

        sumContainer = rootView.findViewById(2131428505);
        sumValue = sumContainer.findViewById(2131428506);

        // Ten containers share this fragment as listener, and their ids are exactly the cases in
        // onClick.
        weightAgeContainer.setOnClickListener(this);
        profileRow.setOnClickListener(this);
        weightRow.setOnClickListener(this);

        leftContainer.setOnClickListener(this);
        rightContainer.setOnClickListener(this);

        lifestyleContainer.setOnClickListener(this);
        lifestyleCardContainer.setOnClickListener(this);

        weatherContainer.setOnClickListener(this);
        weatherCardContainer.setOnClickListener(this);

        sumContainer.setOnClickListener(this);

        // An activity host gets the rows drawn at once. Under a parent fragment the groups stay
        // hidden until the page calls setState, notifyChanged or reset.
        if(this.fromActivity)
        {
            refreshViews();
            return rootView;
        }
        setGroupVisibility(false, false);
        return rootView;
    }

    /**
     * Hides displayed data
     */
    public final void hideTargets()
    {
        // Groups are hidden and the progress view shown; refreshViews reverses both once the data
        // is drawn again.
        setGroupVisibility(false, false);
        progressView.showDefault();
    }

    public final void setGroupVisibility(boolean showGroup, boolean hideStaticTargetGroup)
    {
        // Truth table: showGroup false hides all five. With showGroup true, a false second
        // argument shows targetGroup and a true one shows staticTargetGroup instead, while
        // lifestyle, weather and sum show in both cases.
        targetGroup.setVisibility((showGroup && !hideStaticTargetGroup) ? View.VISIBLE : View.GONE);
        staticTargetGroup.setVisibility((showGroup && hideStaticTargetGroup) ? View.VISIBLE : View.GONE);
        lifestyleGroup.setVisibility((showGroup) ? View.VISIBLE : View.GONE);
        weatherGroup.setVisibility((showGroup) ? View.VISIBLE : View.GONE);
        sumContainer.setVisibility((showGroup) ? View.VISIBLE : View.GONE);
    }

    public final void showAmountDialog(int adjustmentRequestCode, long value)
    {
        // The dialog starts at the given value with two fixed strings and -1. Its result returns
        // through the target fragment under adjustmentRequestCode.
        final WeightChooserDialogFragment dialog = WeightChooserDialogFragment.newInstance(
                value,
                getString(2131951914),
                getString(2131951913),
                -1);
        dialog.setTargetFragment(this, adjustmentRequestCode);
        // Shown without a tag, unlike the weather chooser, so isWeatherOpen never finds these
        // dialogs.
        dialog.show(getFragmentManager(), null);
    }

    public final void showWeatherDialog(WeatherData weatherData, long value, boolean isStatic, UnitType unitType, boolean isPro, boolean autoOpen)
    {
        // A null weather passes nulls for every optional field. The automatic setting comes from
        // the stored isAuto when present and otherwise from autoOpen.
        final WeatherChooserFragment dialog = WeatherChooserFragment.newInstance(
                dayInfo.startOfToday.getMillis(),
                unitType,
                value,
                isStatic,
                isPro,
                WeatherData.getCelsiusSafely(weatherData),
                weatherData == null ? null : weatherData.getHumidity(),
                weatherData == null ? null : weatherData.getIconName(),
                weatherData == null ? null : weatherData.getPlaceName(),
                weatherData == null ? null : weatherData.getLatitude(),
                weatherData != null ? weatherData.getLongitude() : null,
                weatherData != null && weatherData.getIsAuto() != null ? weatherData.getIsAuto().booleanValue() : autoOpen);
        dialog.setTargetFragment(this, REQUEST_WEATHER_DIALOG);
        // Shown under the tag that isWeatherOpen looks up, and the result returns as
        // REQUEST_WEATHER_DIALOG.
        dialog.show(getFragmentManager(), "daily_target_setup_weather");
    }
}
