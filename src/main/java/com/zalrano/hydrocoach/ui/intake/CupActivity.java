/*
 * Edits one cup. In mode 1 it edits a logged drink, including its date and time and partner sync
 * rows. In modes 2 and 3 it edits a stored cup size: amount, colour, title, theme, type and
 * hydration factor. onCreate reads the opening extras into fields and finds the views, and
 * onAccessChecked uses those views to fill in defaults from the cup type and wire the slider,
 * colour picker, percent spinner and buttons; title editing and factor choice are unlocked only
 * with pro features. Pickers and listeners update the shared fields, and saveDrink either writes
 * them as a DrinkEntry to the realtime database or hands a drink log save to an asynchronous day
 * load. In mode 1 a value listener on the drink record and one SyncManager per partner drive the
 * partner rows, and onDestroy releases both.
 */
package com.zalrano.hydrocoach.ui.intake;

import dialogs.OneShotCampaign;

import app.diary.DiaryPieClickHandler;
import app.diary.ItemActionListener;

import app.elteren.pages.SyncCallback;

import app.intake.listeners.ColorPickerListener;
import app.intake.listeners.CupClickListener;
import app.intake.listeners.CupDialogListener;
import app.intake.listeners.CupRunnable;
import app.intake.listeners.DismissDialogListener;
import app.intake.listeners.FactorChooserCallback;
import app.intake.listeners.IntakeLoadListener;

import androidx.core.content.ContextCompat;

import app.bratevel.BrateVelProvider;
import app.bratevel.SyncManager;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerConnectionResult;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerSendState;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.BaseActivity;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;
import com.zalrano.hydrocoach.ui.uicomponents.TopScrolledSpinner;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.util.concurrent.ThemeHelpers;

import colorpicker.ColorPickerCallbacks;
import app.numberinput.ColorPickerFragment;

import app.work.CupIconRenderer;

import reminder2.ReminderWindow;
import reminder2.ReminderWindows;

import app.sync.AmountCalculator;
import app.sync.CupThemes;
import app.sync.WeightSyncHub;

import app.util.ConverterHelper;

import app.util2.AppUtils;

import app.util4.CommonUtils;

import app.handlers.ProfileStore;

import app.reminder.AnalyticsLogger;

import app.model.ReminderMode;

import days.DayRepository;

import units.UnitType;
import units.UnitConverter;
import units.AmountFormatter;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import app.alert.AlertParams;
import app.dialog.AlertDialogBuilder;

import util.ValueUtils;

import app.format.DayLabelFormatter;

import base.CoreActivity;

import inputs.AmountSeekBarListener;
import app.listeners.CupSpinnerListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;
import org.joda.time.base.BaseInterval;

/**
 * Implements the colour picker, date and time picker and factor chooser callbacks itself, so those
 * dialogs report straight into the fields below; the Void success callback and handleEvent do
 * nothing.
 */
public class CupActivity extends BaseActivity implements ColorPickerListener, OneShotCampaign, ColorPickerCallbacks
        , DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, FactorChooserCallback, OnSuccessListener<Void> {
    public static final int DEFAULT_STATE = 0;
    /** The request code the cup grid starts this screen with (IntakeActivity's cup menu). */
    public static final int REQUEST_ID = 1009;
    /**
     * Id of the cup size being edited; saveDrink pushes a new cup size entry when it is empty or
     * "-1" and overwrites the entry with this id otherwise.
     */
    public String cupSizeId;
    /**
     * Chooses the behaviour: 1 edits a logged drink with date, time and partner rows, 2 and 3 save
     * a cup size, 2 going back to IntakeActivity and 3 returning a result to the caller.
     */
    public int mode;
    public String drinkLogId;
    /**
     * Diary day of the drink record; -5364666000000L is what onCreate stores when the extra is
     * absent, and saveDrink does not take the drink log path while it holds that value.
     */
    public long drinkLogDay;
    /**
     * Set after a successful subscription and passed back in the result extras by saveDrink and
     * onBackPressed, so the caller knows to rebuild.
     */
    public boolean recreate = false;
    /**
     * One SyncManager per partner id, created lazily by syncPartnerRow and stopped in onDestroy;
     * null until the first sync request.
     */
    public HashMap<String, SyncManager> syncManagers = null;
    /**
     * Drink record watched in mode 1; refreshBrateVel replaces reference and listener together,
     * and onDestroy detaches the listener.
     */
    public DatabaseReference drinkLogRef = null;
    public SyncCallback drinkLogListener = null;

    //##### Views #########################################################
    public ImageButton primaryButton;
    public ImageButton secondaryButton;
    public TextView unitLabel;
    public TextView amountText;
    public View amountContainer;
    public SeekBar amountSeekBar;
    public TextView maxAmountText;
    public ImageButton cupImage;
    public CupColorPicker colorPicker;
    public EditText titleInput;
    public ImageButton clearTitleButton;
    public TextView dateTimeLabel;
    public TextView timeText;
    public TextView dateText;
    public TopScrolledSpinner percentSpinner;
    /**
     * Reset to 0 each time setupPercentSpinner rebuilds the adapter.
     */
    public int spinnerPosition = 0;
    /**
     * Percentages for the spinner rows, index for index with percentLabels; the thirteenth value
     * belongs to the custom row, whose label shows no percentage.
     */
    public final int[] cupPercents = {100, 100, 100, 120, 120, 120, 90, 90, 90, 90, 80, 50, 100};
    public String[] percentLabels = null;
    public CupSpinnerListener spinnerListener = null;
    public TextView percentText;
    public ImageButton percentButton;
    public ImageButton percentClearButton;
    public View focusTarget;
    public TextView syncLabel;
    public LinearLayout partnerLayout;
    public Button changeTimeButton;
    //##### Values #########################################################
    public CupThemes cupTheme;
    public AmountCalculator cupType;
    /**
     * Raw amounts in the units toProgress and AmountFormatter take; -1 means not given and is
     * replaced from the cup type in onAccessChecked, as is maxAmount.
     */
    public long amount;
    public long maxAmount;
    public int hydrationFactor;
    /**
     * A colour extra of -1 is replaced in onCreate by a theme colour; in setColor -1 stands for
     * the theme's primary colour.
     */
    public Integer color;
    public String title;
    public long intakeTime;
    /**
     * Intake time as opened; saveDrink compares it with intakeTime to detect a moved drink and
     * resets to it when the new time is rejected.
     */
    public long initialTime;
    public UnitType unitType;
    /**
     * formatter shows the unit, textFormatter hides it, and plainFormatter hides it and is not
     * compact; the amount and maximum labels use plainFormatter.
     */
    public AmountFormatter formatter, textFormatter, plainFormatter;
    public ReminderWindow reminderWindow;
    //##### Inputs #########################################################
    public DatePickerDialog datePickerDialog = null;
    public TimePickerDialog timePickerDialog = null;
    //##### Color Picker #########################################################
    public ColorPickerFragment colorPickerFragment;

    public CupActivity() {
        super(CupActivity.class.getSimpleName());
    }

    /**
     * Maps an amount to a seek bar position. US amounts are divided by 29573529. Metric amounts
     * are divided by 10,000,000 when maxAmount is at least 100,000,000 and by 1,000,000 otherwise.
     * The rounded quotient minus one is the position, so one whole step is position 0. Example:
     * metric max 500,000,000 gives a maximum position of 49, and amount 250,000,000 gives 24.
     */
    public static int toProgress(long amount, long maxAmount, UnitType unitType) {
        return (int) ((unitType == UnitType.US ? Math.round((double) amount / (double) 29573529) : Math.round((double) amount / ((double) (maxAmount >= 100 * 1000 * 1000 ? 10 * 1000 * 1000 : 1000 * 1000)))) - 1);
    }

    @Override
    public final void onAccessChecked() {
        // Unit and formatters come first because every label and the cup drawing below depend on
        // them.
        unitType = AnalyticsLogger.getInstance().getUnitType();
        formatter = new AmountFormatter(unitType);
        textFormatter = new AmountFormatter(unitType);
        textFormatter.showUnit = false;
        plainFormatter = new AmountFormatter(unitType);
        plainFormatter.showUnit = false;
        plainFormatter.compact = false;
        // Today's reminder window is kept for the interval estimate that saveDrink shows in smart
        // reminder mode.
        reminderWindow = ReminderWindows.findTodayWindow(AnalyticsLogger.getInstance().getReminderSettings());
        boolean hasProFeatures = UserData.getHasProFeatures(AnalyticsLogger.getState().data);

        //##### Fall back to the default cup type ############################
        if (cupType == null) {
            // cupType is still null when the ids from the extras matched nothing; the default cup
            // type from the reminder settings is looked up instead, with the current amount as a
            // hint unless it is still -1.
            cupType = WeightSyncHub.getSharedInstance().findConfig(ReminderSettings.getDefaultCupSizesCupTypeId(AnalyticsLogger.getInstance().getReminderSettings(), AnalyticsLogger.getState().entryMap), unitType, amount == -1 ? null : amount);
        }

        //##### Default amounts from the cup type ############################
        if (amount == -1) {
            // These defaults depend on the cup type, so they must follow the fallback above; the
            // active unit system picks the US or metric value.
            amount = unitType == UnitType.US ? cupType.defaultAmountUs : cupType.defaultAmountMetric;
        }
        if (maxAmount == -1) {
            maxAmount = unitType == UnitType.US ? cupType.maxAmountUs : cupType.maxAmountMetric;
        }

        //##### Init Partner Section #########################################
        refreshBrateVel();

        //#### Do Pro Features ###############################################
        setupPercentSpinner(hasProFeatures);

        //#### Enable Edit if Pro ############################################
        setupTitleEditing(hasProFeatures);

        //##### Intake time #################################################
        if (mode == 1) {
            // Only a drink log has an intake time to edit; setIntakeTime fills both labels from
            // the time read in onCreate, and other modes hide the whole time block.
            dateTimeLabel.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            dateText.setVisibility(View.VISIBLE);
            changeTimeButton.setVisibility(View.VISIBLE);
            dateText.setOnClickListener(new CupClickListener(this, 8));
            timeText.setOnClickListener(new CupClickListener(this, 9));
            changeTimeButton.setOnClickListener(new CupClickListener(this, 10));
            setIntakeTime(intakeTime);
        } else {
            dateTimeLabel.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            dateText.setVisibility(View.GONE);
            changeTimeButton.setVisibility(View.GONE);
        }

        //##### Pre populate title if presented #########################################
        if (!TextUtils.isEmpty(title)) {
            titleInput.setText(title);
        }

        //##### Init the Cup Image ###########################################
        cupImage.setImageDrawable(CupIconRenderer.createCupDrawable(this, unitType, cupTheme.id, cupType.id, maxAmount, amount, color));
        // The fill level comes from amount within maxAmount and the cup type's min and max levels,
        // so it must be recomputed whenever any of these change, as refreshViews and
        // onActivityResult do.
        cupImage.setImageLevel(CupIconRenderer.getFillLevel(maxAmount, cupType.minLevel, cupType.maxLevel, amount));
        cupImage.setOnClickListener(new CupClickListener(this, 11));

        //##### Init the precision slider ####################################
        unitLabel.setText(unitType == UnitType.US ? "oz" : UnitConverter.unitLabels[1]);
        // Labels use plainFormatter, so the unit appears only once, in unitLabel.
        amountText.setText(plainFormatter.format(amount));
        maxAmountText.setText(plainFormatter.format(maxAmount));
        // The maximum is set before the progress because SeekBar clamps progress to its current
        // maximum.
        amountSeekBar.setMax(toProgress(maxAmount, maxAmount, unitType));
        amountSeekBar.setProgress(toProgress(amount, maxAmount, unitType));
        amountSeekBar.setOnSeekBarChangeListener(new AmountSeekBarListener(this, 1));

        //##### Init the color picker ########################################
        colorPicker = (CupColorPicker) findViewById(R.id.cup_view_color_picker);
        // The picker is found here rather than in onCreate; onActivityResult returns early while
        // it is still null.
        colorPicker.selectedColor = color;
        colorPicker.setHasProFeatures(hasProFeatures);
        colorPicker.setOnColorChangedListener(this);
        // CupRunnable kind 1 is posted, so it runs later on the main thread after this method has
        // returned.
        colorPicker.post(new CupRunnable(this, 1));

        //##### Register Click Events ########################################
        maxAmountText.setOnClickListener(new CupClickListener(this, 12));
        amountContainer.setOnClickListener(new CupClickListener(this, 13));

        //##### Button Handler ###############################################
        primaryButton.setOnClickListener(new CupClickListener(this, 1));
        secondaryButton.setOnClickListener(new CupClickListener(this, 14));
    }

    /**
     * Keeps the date of intakeTime and replaces only hour and minute, clearing seconds and
     * milliseconds; an intake at 08:15:42 set to 13:05 becomes 13:05:00 on the same day.
     */
    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar tempTime = Calendar.getInstance();
        tempTime.setTimeInMillis(intakeTime);
        tempTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        tempTime.set(Calendar.MINUTE, minute);
        tempTime.set(Calendar.SECOND, 0);
        tempTime.set(Calendar.MILLISECOND, 0);
        setIntakeTime(tempTime.getTimeInMillis());
    }

    /**
     * Closes the keyboard and moves focus to an empty target so the title field stops holding it;
     * saveDrink and onBackPressed call this before leaving.
     */
    public final void hideKeyboardAndFocus() {
        ValueUtils.hideKeyboard(titleInput);
        focusTarget.requestFocus();
    }

    @Override
    public final void onDestroy() {
        // Each partner manager is stopped, so no sync keeps running for a destroyed screen; null
        // entries are skipped.
        if (syncManagers != null) {
            Collection<SyncManager> col = syncManagers.values();
            for (SyncManager manager : col) {
                if (manager != null) {
                    manager.stop();
                }
            }
        }
        // Detaches the drink record listener added by refreshBrateVel; both must be set because
        // outside mode 1 neither is.
        if (drinkLogRef != null && drinkLogListener != null) {
            drinkLogRef.removeEventListener(drinkLogListener);
        }
        super.onDestroy();
    }

    public final void setupPercentSpinner(boolean hasProFeatures) {
        // A fresh adapter is made on every call, while the labels are built once and reused after
        // a subscription rebuild.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        if (percentLabels == null) {
            // Twelve labels pair a percentage from cupPercents with a cup name, and the last is
            // the custom entry; the numbers are formatted with the default locale.
            percentLabels = new String[13];
            percentLabels[0] = String.format(Locale.getDefault(), "%d %%", cupPercents[0]) + "      " + getString(R.string.cup_type_tumbler);
            percentLabels[1] = String.format(Locale.getDefault(), "%d %%", cupPercents[1]) + "      " + getString(R.string.cup_type_mug);
            percentLabels[2] = String.format(Locale.getDefault(), "%d %%", cupPercents[2]) + "      " + getString(R.string.cup_type_glas);
            percentLabels[3] = String.format(Locale.getDefault(), "%d %%", cupPercents[3]) + "      " + getString(R.string.cup_type_gulp);
            percentLabels[4] = String.format(Locale.getDefault(), "%d %%", cupPercents[4]) + "      " + getString(R.string.cup_type_slurp);
            percentLabels[5] = String.format(Locale.getDefault(), "%d %%", cupPercents[5]) + "      " + getString(R.string.cup_type_enormous);
            percentLabels[6] = String.format(Locale.getDefault(), "%d %%", cupPercents[6]) + "      " + getString(R.string.cup_type_gluck);
            percentLabels[7] = String.format(Locale.getDefault(), "%d %%", cupPercents[7]) + "      " + getString(R.string.cup_type_sip);
            percentLabels[8] = String.format(Locale.getDefault(), "%d %%", cupPercents[8]) + "      " + getString(R.string.cup_type_litre);
            percentLabels[9] = String.format(Locale.getDefault(), "%d %%", cupPercents[9]) + "      " + getString(R.string.cup_type_steins);
            percentLabels[10] = String.format(Locale.getDefault(), "%d %%", cupPercents[10]) + "      " + getString(R.string.cup_type_eco);
            percentLabels[11] = String.format(Locale.getDefault(), "%d %%", cupPercents[11]) + "      " + getString(R.string.cup_type_nojo);
            percentLabels[12] = getString(R.string.label_custom);
        }

        adapter.addAll(percentLabels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        percentSpinner.setAdapter(adapter);
        spinnerPosition = 0;
        // Pro users keep the factor from the extras and tap the label for listener kind 2. Others
        // are reset to 100, see the tinted clear button, and their label taps go to kind 4.
        if (hasProFeatures) {
            percentClearButton.setVisibility(View.GONE);
            setHydrationFactor(hydrationFactor);
            percentText.setOnClickListener(new CupClickListener(this, 2));
        } else {
            percentClearButton.setVisibility(View.VISIBLE);
            percentClearButton.setColorFilter(-289280);
            setHydrationFactor(100);
            percentClearButton.setOnClickListener(new CupClickListener(this, 3));
            percentText.setOnClickListener(new CupClickListener(this, 4));
        }
        percentButton.setOnClickListener(new DiaryPieClickHandler(this, 2));
    }

    /**
     * Pro users type into the title directly; for others the field cannot take focus, so a tap
     * reaches listener kind 7 instead of opening the keyboard.
     */
    public final void setupTitleEditing(boolean hasProFeatures) {
        if (hasProFeatures) {
            titleInput.setFocusable(true);
            titleInput.setFocusableInTouchMode(true);
            titleInput.setOnClickListener(null);
            clearTitleButton.setVisibility(View.GONE);
        } else {
            clearTitleButton.setVisibility(View.VISIBLE);
            clearTitleButton.setColorFilter(-289280);
            clearTitleButton.setOnClickListener(new CupClickListener(this, 0));
            titleInput.setFocusable(false);
            titleInput.setFocusableInTouchMode(false);
            titleInput.setOnClickListener(new CupClickListener(this, 7));
        }
    }

    /**
     * Both buttons are disabled first so a second tap cannot start another save; in the branches
     * shown, only the rejected future time enables them again.
     */
    public final void saveDrink(boolean force) {
        primaryButton.setEnabled(false);
        secondaryButton.setEnabled(false);
        hideKeyboardAndFocus();
        //##### Confirm a changed default cup size in smart reminder mode ####
        if (mode == 3 && force && ReminderSettings.getReminderTypeSafely(AnalyticsLogger.getInstance().getReminderSettings()) == ReminderMode.SMART
                && ValueUtils.areEqual(cupSizeId, ReminderSettings.getDefaultCupSizeIdOrNull(AnalyticsLogger.getInstance().getReminderSettings()))
                && amount != DrinkEntry.getAmountOrFallback(ReminderSettings.getDefaultCupSize(AnalyticsLogger.getInstance().getReminderSettings(), AnalyticsLogger.getState().entryMap), -1)) {
            // Reached in mode 3 with force set and smart reminders on, when the default cup size
            // gets a new amount. The dialog shows the old and new amount, the resulting reminders
            // per day and the time between them, and its buttons continue through
            // CupDialogListener kinds 0 and 1.
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
            AlertParams alertParams = (AlertParams) alertDialogBuilder.params;
            alertParams.cancelable = false;
            alertParams.title = getString(R.string.hydrocoach_smart_change_info);

            // The daily target is the numerator of the reminder count; a target or amount of zero
            // or less throws here and the division is never reached.
            long testIntervalTime = AnalyticsLogger.getInstance().getTargetAmount();
            long testAmount = amount;
            if (!(testIntervalTime > 0 && testAmount > 0)) {
                throw new RuntimeException("call getIntervalCountPerDayByDefaultCupSize with wrong parameter");
            }
            // Reminders per day round up: target 2,000,000,000 with amount 300,000,000 gives
            // ceil(6.67) = 7.
            int intervalCountPerDay = (int) Math.ceil((double) testIntervalTime / testAmount);

            long intervalAmount = amount;
            long windowStart = reminderWindow.getStartOrDefault().getMillis();
            BaseDateTime windowEnd = reminderWindow.windowEnd;
            // A window without an end is treated as ending 21 hours after the start of today.
            long intervalTimeSpan = AppUtils.getIntervalTimeSpan(intervalAmount, testIntervalTime, windowStart,
                    (windowEnd == null ? new DateTime(reminderWindow.startOfToday).plusMillis(21 * 60 * 60 * 1000) : windowEnd).getMillis());

            alertParams.message = getString(R.string.hydrocoach_smart_change,
                    formatter.format(ReminderSettings.getDefaultCupSizeAmountSafely(AnalyticsLogger.getInstance().getReminderSettings(), AnalyticsLogger.getState().entryMap, AnalyticsLogger.getInstance().getUnitType())),
                    formatter.format(amount),
                    String.valueOf(intervalCountPerDay),
                    DayLabelFormatter.formatDuration(intervalTimeSpan));

            alertDialogBuilder.setPositiveButton(getString(R.string.general_title_change), new CupDialogListener(this, 0));
            alertDialogBuilder.setNegativeButton(getString(R.string.general_title_cancel), new CupDialogListener(this, 1));
            alertDialogBuilder.create().show();
        } else {
            // Modes other than 2 and 3 fall into the drink log branch, which acts only for mode 1
            // with a record id and a diary day other than the missing marker.
            if (mode != 2 && mode != 3) {
                if (mode == 1 && !TextUtils.isEmpty(drinkLogId) && drinkLogDay != -5364666000000L) {
                    //### Perform check if intake is too far away to the future ##########
                    if (initialTime != intakeTime) {
                        // Only a moved intake time is checked. If the window after the one holding
                        // the new time starts later than now, the time goes back to initialTime,
                        // the buttons are enabled and an error dialog is shown without saving.
                        final DateTime preloadDiaryDay = new DateTime(intakeTime);
                        final BaseInterval preloadDrinkInterval = ReminderWindows.findCurrentWindow(AnalyticsLogger.getInstance().getReminderSettings(), preloadDiaryDay).nextWindow;
                        if (preloadDrinkInterval.getStartMillis() > System.currentTimeMillis()) {
                            //Intake in future
                            setIntakeTime(initialTime); //Reset to the initial time
                            primaryButton.setEnabled(true);
                            secondaryButton.setEnabled(true);
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
                            AlertParams alertParams = (AlertParams) alertDialogBuilder.params;
                            alertParams.cancelable = true;
                            alertParams.title = getString(R.string.cup_intake_error_future);
                            alertParams.message = getString(R.string.hc_save_cancel);
                            alertDialogBuilder.setPositiveButton(getString(R.string.generaL_action_ok), new DismissDialogListener(0));
                            alertDialogBuilder.create().show();
                            return;
                        }
                    }
                    // Compares the record's diary day with the day of the reminder window that
                    // holds the new time; changedDiaryDay is true only when they differ and the
                    // time was moved.
                    DateTime targetUserDiaryDay = new DateTime(drinkLogDay).withTimeAtStartOfDay();
                    final DateTime diaryDay = new DateTime(intakeTime);
                    DateTime targetCallbackDiaryDay = ReminderWindows.findCurrentWindow(AnalyticsLogger.getInstance().getReminderSettings(), diaryDay).startOfToday.withTimeAtStartOfDay();
                    boolean changedDiaryDay = !targetUserDiaryDay.isEqual(targetCallbackDiaryDay) && initialTime != intakeTime;

                    // Loads the target day once and leaves the write to IntakeLoadListener, which
                    // gets both days and the flag; this method returns right after starting the
                    // load.
                    DayRepository.forDay(targetCallbackDiaryDay).addListenerForSingleValueEvent(new IntakeLoadListener(CupActivity.this, targetUserDiaryDay, changedDiaryDay, targetCallbackDiaryDay));
                    return; //Perform loading and async saving instead
                }
            } else {

                // The stored entry, if any, supplies the favourite flag and use count, so editing
                // a cup size keeps them.
                DrinkEntry test = AnalyticsLogger.getState().getEntry(cupSizeId);
                // Built from the typed title and the current amount, colour, theme, type and
                // factor. maxAmount is stored as is and also rounded to whole steps of
                // 2.9573529E07, then passed through UnitConverter.fromUsValue.
                DrinkEntry cupSize = new DrinkEntry(titleInput.getText().toString(), this.amount, this.color, cupTheme.id, cupType.id, this.hydrationFactor, DrinkEntry.getIsFavoriteSafely(test)
                        , Long.valueOf(UnitConverter.fromUsValue(Math.round(this.maxAmount / 2.9573529E07))), maxAmount, this.unitType.value, DrinkEntry.getUseCountSafely(test));

                // A new cup size gets a key from push; the entry takes that id, goes into the
                // in-memory state and is written there. UpdatePeripheryService is then asked to
                // refresh all widgets.
                if (TextUtils.isEmpty(cupSizeId) || cupSizeId.equals("-1")) {
                    //New cup size
                    DatabaseReference cupSizeRef = CommonUtils.getCpsReference().push();
                    cupSize.setId(cupSizeRef.getKey());
                    AnalyticsLogger.getState().putEntry(cupSize);
                    cupSizeRef.setValue(cupSize);
                    //Update Periphery
                    Bundle b = new Bundle();
                    b.putBoolean("UPDATE_ALL_WIDGETS", true);
                    Context context = getApplicationContext();
                    context.getApplicationContext().startService(UpdatePeripheryService.createIntent(context, b));
                } else {
                    cupSize.setId(cupSizeId);
                    AnalyticsLogger.getState().putEntry(cupSize);
                    // The default cup size is written through updateChildren on the root with the
                    // path map from CommonUtils. The periphery service also reschedules the drink
                    // reminder and refreshes the permanent data and notification, while other cup
                    // sizes only refresh widgets.
                    if (ValueUtils.areEqual(cupSizeId, ReminderSettings.getDefaultCupSizeIdOrNull(AnalyticsLogger.getInstance().getReminderSettings()))) {
                        DatabaseReference db = com.bumptech.glide.UserAndUiHelpers.getRootRef();
                        db.updateChildren(CommonUtils.buildPathMap(db, cupSize));
                        //Update Periphery
                        Bundle b = new Bundle();
                        b.putBoolean("SCHEDULE_DRINK_REMINDER", true);
                        b.putBoolean("SCHEDULE_PERMA_DATA_UPDATE", true);
                        b.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
                        b.putBoolean("UPDATE_ALL_WIDGETS", true);
                        Context context = getApplicationContext();
                        context.getApplicationContext().startService(UpdatePeripheryService.createIntent(context, b));
                    } else {
                        CommonUtils.getCpsReferenceById(cupSizeId).setValue(cupSize);
                        //Update Periphery
                        Bundle b = new Bundle();
                        b.putBoolean("UPDATE_ALL_WIDGETS", true);
                        Context context = getApplicationContext();
                        context.getApplicationContext().startService(UpdatePeripheryService.createIntent(context, b));
                    }
                }
                // Mode 2 opens IntakeActivity with CLEAR_TOP, which reuses an instance already in
                // the task and drops the screens above it; mode 3 returns the id as a result and
                // finishes. Both pass the recreate flag.
                if (mode == 2) {
                    //Back to the intake screen
                    Intent intent = new Intent(this, IntakeActivity.class);
                    intent.putExtra("com.zalrano.hydrocoach.result.cupsizeid", cupSize.getId());
                    intent.putExtra("com.zalrano.hydrocoach.result.recreate", recreate);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (mode == 3) {
                    Intent intent = new Intent();
                    intent.putExtra("com.zalrano.hydrocoach.result.cupsizeid", cupSize.getId());
                    intent.putExtra("com.zalrano.hydrocoach.result.recreate", recreate);
                    setResult(RESULT_OK, intent);
                    supportFinishAfterTransition();
                }
            }
        }
    }

    /**
     * Focus is moved off the factor chooser's target before CupRunnable kind 0 runs on the title
     * field.
     */
    @Override
    public final void onFactorDismissed() {
        focusTarget.requestFocus();
        titleInput.post(new CupRunnable(this, 0));
    }

    /**
     * Only the percentage is kept; the row position and label are ignored.
     */
    @Override
    public final void onFactorChosen(int selectedPercent, int selectedPos, String fullLabel) {
        setHydrationFactor(selectedPercent);
    }

    @Override
    public final void handleEvent(DataSnapshot snapshot) {
        // The editor works on the values it was opened with; later changes do not reach it.
    }

    @Override
    public final void onAccessGranted() {

    }

    /**
     * Request code 1043 is the one onActivityResult treats as a finished subscription; the advert
     * value is handed to SubscribeActivity.
     */
    public final void openSubscribe(int advert) {
        startActivityForResult(SubscribeActivity.createIntent(this, advert, 17), 1043);
    }

    public final void refreshBrateVel() {

        // Outside mode 1 the partner section is hidden and no record listener is added.
        if (mode != 1) {
            syncLabel.setVisibility(View.GONE);
            partnerLayout.setVisibility(View.GONE);
            return;
        }

        // The old listener is removed first, so repeated calls, such as the full refresh after
        // request 1060, leave one listener on the record.
        if (drinkLogRef != null && drinkLogListener != null) {
            drinkLogRef.removeEventListener(drinkLogListener);
        }

        // The record is addressed by the diary day and record id read in onCreate.
        drinkLogRef = ConverterHelper.drinkRecordRefFor(new DateTime(drinkLogDay), drinkLogId);
        drinkLogListener = new SyncCallback(this, 2);
        drinkLogRef.addValueEventListener(drinkLogListener);


    }

    //Builds the row of a sync partner, or returns null if the partner is unknown
    public static View createPartnerView(CupActivity activity, String partner, PartnerConnectionResult drinkEntry, PartnerSendState partnerState) {
        // An empty partner id or one with no known provider yields no row.
        if (!TextUtils.isEmpty(partner)) {
            BrateVelProvider partnerProvider = ProfileStore.findProvider(partner);
            if (partnerProvider == null) {
                return null;
            }

            //Inflate Partner View
            final View uiPartner = activity.getLayoutInflater().inflate(R.layout.partner_button_layout, null);
            final TextView partnerText = (TextView) uiPartner.findViewById(R.id.partner_button_text);
            final ImageView partnerState1 = (ImageView) uiPartner.findViewById(R.id.partner_button_state);
            final ProgressBar partnerState4 = (ProgressBar) uiPartner.findViewById(R.id.partner_button_state_loading);
            final ImageView partnerState5 = (ImageView) uiPartner.findViewById(R.id.partner_button_icon);
            final TextView partnerState6 = (TextView) uiPartner.findViewById(R.id.partner_button_title);

            //Fill the button with the given partner provider
            partnerState5.setImageResource(partnerProvider.getIcon24dp());
            partnerState6.setText(partnerProvider.getDisplayName());

            //The tag identifies the partner of this row
            uiPartner.setTag(partner);

            // States are tested in order. A connection result means synced; a running manager or
            // send state 10 means syncing. Send state 30 shows the failure icon, and 20 shows the
            // done icon and is tappable through kind 6. With no send state the row is tappable
            // through kind 5. Any other send state sets no state text, icon or listener on the
            // row.
            if (drinkEntry != null) {
                //#### Show is already synced state #######################################
                partnerState1.setVisibility(View.GONE);
                partnerText.setText(R.string.partner_btn_synced_title);
                partnerState4.setVisibility(View.GONE);
                uiPartner.setClickable(false);
                uiPartner.setOnClickListener(null);
            } else if (activity.syncManagers != null && activity.syncManagers.get(partner) != null && activity.syncManagers.get(partner).running
                    || (partnerState != null && partnerState.getSendState() != null && partnerState.getSendState().intValue() == 10)) {
                //#### Show is loading #######################################
                partnerState1.setVisibility(View.GONE);
                partnerText.setText(R.string.partner_btn_syncing_title);
                partnerState4.setVisibility(View.VISIBLE);
                uiPartner.setClickable(false);
                uiPartner.setOnClickListener(null);
            } else if (partnerState != null && partnerState.getSendState() != null) {
                //#### State exists #######################################
                if (partnerState.getSendState().intValue() == 30) {
                    //#### Failed Because of Error  ###########################
                    partnerState1.setColorFilter(ContextCompat.getColor(activity.getApplicationContext(), R.color.red_ef5350));
                    partnerState1.setImageResource(R.drawable.ic_sync_problem_24dp);
                    partnerState1.setVisibility(View.VISIBLE);
                    partnerText.setText(R.string.partner_btn_failed_title);
                    partnerState4.setVisibility(View.GONE);
                    uiPartner.setClickable(false);
                    uiPartner.setOnClickListener(null);
                } else if (partnerState.getSendState().intValue() == 20) {
                    //#### Not synced ########################################
                    partnerState1.setColorFilter(ContextCompat.getColor(activity.getApplicationContext(), R.color.green_81c784));
                    partnerState1.setImageResource(R.drawable.ic_done_24dp);
                    partnerState1.setVisibility(View.VISIBLE);
                    partnerText.setText(R.string.partner_btn_not_title);
                    partnerState4.setVisibility(View.GONE);
                    uiPartner.setClickable(true);
                    uiPartner.setOnClickListener(new CupClickListener(activity, 6));
                }
            } else {
                //### No state exists ########################################
                partnerState1.setColorFilter(ContextCompat.getColor(activity.getApplicationContext(), R.color.orange_FF9800));
                partnerState1.setImageResource(R.drawable.ic_sync_24dp);
                partnerState1.setVisibility(View.VISIBLE);
                partnerText.setText(R.string.partner_btn_off_title);
                partnerState4.setVisibility(View.GONE);
                uiPartner.setClickable(true);
                uiPartner.setOnClickListener(new CupClickListener(activity, 5));
            }

            return uiPartner;
        }
        return null;
    }

    public final void syncPartnerRow(View v, boolean sync) {
        // The partner id is the tag set in createPartnerView; onActivityResult finds the same row
        // by that tag.
        String partner = String.valueOf(v.getTag());
        if (!TextUtils.isEmpty(partner)) {
            //Show Loading view #######################
            v.setClickable(false);
            v.findViewById(R.id.partner_button_state_loading).setVisibility(View.VISIBLE);
            v.findViewById(R.id.partner_button_state).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.partner_button_text)).setText(R.string.partner_btn_syncing_title);

            //Perform Update #########################
            if (!isFinishing()) {
                // No manager is created or started while the activity is finishing.
                if (syncManagers == null) {
                    syncManagers = new HashMap<>();
                }
                SyncManager manager = syncManagers.get(partner);
                if (manager == null) {
                    manager = new SyncManager();
                    syncManagers.put(partner, manager);
                }

                // A running manager is left alone, so repeated taps start one sync per partner;
                // the provider list stays empty when the id has no provider.
                if (!manager.running) {
                    Context context = this.getApplicationContext();
                    ArrayList<BrateVelProvider> partnerProviders = new ArrayList<>();
                    if (!TextUtils.isEmpty(partner)) {
                        BrateVelProvider partnerProvider = ProfileStore.findProvider(partner);
                        if (partnerProvider != null) {
                            partnerProviders.add(partnerProvider);
                        }
                    }
                    // The manager gets the record's diary day and the sync flag, and reports back
                    // through ItemActionListener kind 4.
                    manager.start(context, partnerProviders, drinkLogDay, sync, new ItemActionListener(this, 4));
                }
            }
        }
    }

    @Override
    public final void onSuccess(Void aVoid) {
        //Nothing
    }

    /**
     * Handles three request codes itself and passes any other on to the superclass.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1008 brings back a cup type and theme chosen elsewhere; a missing extra keeps
        // the current id.
        if (resultCode == RESULT_OK && requestCode == 1008 && data != null) {
            //The cup may have been edited, refresh it
            if (colorPicker == null) {
                // Returns early while onAccessChecked has not yet set up the colour picker.
                return;
            }
            //Update cupType
            cupType = (AmountCalculator) ((SparseArray) WeightSyncHub.getSharedInstance().cupTypes).get(data.getIntExtra("hydrocoach.cups.cuptypeid", cupType.id));
            //Update theme
            cupTheme = (CupThemes) ((SparseArray) WeightSyncHub.getSharedInstance().themes).get(data.getIntExtra("hydrocoach.cups.cupthemeid", cupTheme.id));
            //Draw cup

            cupImage.setImageDrawable(CupIconRenderer.createCupDrawable(this, unitType, cupTheme.id, cupType.id, maxAmount, amount, colorPicker.getSelectedColor()));
            // SparseArray.get gives null for an id it does not hold, so the returned ids must name
            // a known type and theme.
            cupImage.setImageLevel(CupIconRenderer.getFillLevel(maxAmount, cupType.minLevel, cupType.maxLevel, amount));

            //Update maxAmount
            maxAmount = unitType == UnitType.US ? cupType.maxAmountUs : cupType.maxAmountMetric;
            // The maximum follows the new cup type and the amount is then clamped to it; amount
            // 600,000,000 under a new max of 500,000,000 becomes 500,000,000. The seek bar is
            // rebuilt from both afterwards.
            maxAmountText.setText(plainFormatter.format(maxAmount));
            //Update amount
            if (amount > maxAmount) {
                amount = maxAmount;
            }
            amountText.setText(plainFormatter.format(amount));

            amountSeekBar.setMax(toProgress(maxAmount, maxAmount, unitType));
            amountSeekBar.setProgress(toProgress(amount, maxAmount, unitType));
        } else if (resultCode == RESULT_OK && requestCode == 1043 && data != null) {
            // After a subscription the pro setups for factor, title and colour picker run without
            // reopening the screen, and recreate tells the caller to rebuild.
            setupPercentSpinner(true);
            setupTitleEditing(true);
            colorPicker.setHasProFeatures(true);
            colorPicker.layoutCups();
            recreate = true;
        } else if (requestCode == 1060) {
            // Request 1060 may name one partner; its row is found by tag and refreshed without a
            // sync, and with no id or no such row the whole section is reloaded.
            if (data != null) {
                String partnerId = data.getStringExtra("pref.sync.partner.id");
                if (!TextUtils.isEmpty(partnerId) && partnerLayout != null) {
                    //Update a specific row in the UI
                    View v = partnerLayout.findViewWithTag(partnerId);
                    if (v != null) {
                        syncPartnerRow(v, false);
                        return;
                    }
                }
            }
            //Perform a full update because no Extra are given
            refreshBrateVel();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onBackPressed() {
        // Without recreate no result is set, so the caller gets the platform's default cancelled
        // result.
        if (recreate) {
            Intent intent = new Intent();
            intent.putExtra("com.zalrano.hydrocoach.result.recreate", true);
            setResult(RESULT_OK, intent);
        }
        hideKeyboardAndFocus();
        supportFinishAfterTransition();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cup_view);

        final View page = findViewById(R.id.cup_view_root);
        CoreActivity.applyInsets(page);

        // After recreation the saved state holds the opening extras (see onSaveInstanceState), so
        // both sources are read with the same keys.
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        mode = extras.getInt("com.zalrano.hydrocoach.mode");

        cupSizeId = extras.getString("com.zalrano.hydrocoach.cupsizeid");
        drinkLogId = extras.getString("com.zalrano.hydrocoach.drinklogid");
        // -5364666000000L marks a missing day or time; saveDrink skips the drink log path while
        // drinkLogDay still has it.
        drinkLogDay = extras.getLong("com.zalrano.hydrocoach.drinklogdiarydayday", -5364666000000L);

        // An unknown theme id falls back to theme 10.
        cupTheme = (CupThemes) ((SparseArray) WeightSyncHub.getSharedInstance().themes).get(extras.getInt("com.zalrano.hydrocoach.themeid"));
        if (cupTheme == null) {
            cupTheme = (CupThemes) ((SparseArray) WeightSyncHub.getSharedInstance().themes).get(10);
        }
        SparseArray cupTypes = (SparseArray) WeightSyncHub.getSharedInstance().cupTypes;
        int requestedCupTypeId = extras.getInt("com.zalrano.hydrocoach.cuptypeid");
        int themeId = cupTheme.id;
        // resolveCupTypeId gets the requested type, the theme and a fallback resolved from type
        // 8020 for this theme. The lookup may still find nothing, and onAccessChecked handles
        // that.
        cupType = (AmountCalculator) cupTypes.get(AmountCalculator.resolveCupTypeId(requestedCupTypeId, themeId,
                AmountCalculator.resolveCupTypeId(8020, themeId, 8020)));

        amount = extras.getLong("com.zalrano.hydrocoach.amount", -1L);
        maxAmount = extras.getLong("com.zalrano.hydrocoach.maxamount", -1L);
        hydrationFactor = extras.getInt("com.zalrano.hydrocoach.hydrationfactor", 100);
        title = extras.getString("com.zalrano.hydrocoach.title", null);
        intakeTime = extras.getLong("com.zalrano.hydrocoach.intaketime", -5364666000000L);
        // initialTime keeps the opening value so saveDrink can detect an edited time and restore
        // it.
        initialTime = intakeTime;
        color = extras.getInt("com.zalrano.hydrocoach.color", -1);
        // Without a colour extra the cup takes one fixed colour for theme 20, another for theme 40
        // and a third for every other theme.
        if (color == -1) {
            //Default color of the cup theme
            int currentThemeId = cupTheme.id;
            color = currentThemeId != 20 ? currentThemeId != 40 ? -16746753 : -749647 : -11751600;
        }

        //Register UI - Buttons
        primaryButton = findViewById(R.id.cup_view_ok_button);
        secondaryButton = findViewById(R.id.cup_view_go_back);
        //Register UI - Views
        unitLabel = findViewById(R.id.cup_view_unit_label);
        amountText = findViewById(R.id.cup_view_amount);
        amountContainer = findViewById(R.id.cup_view_amount_container);
        amountSeekBar = findViewById(R.id.cup_view_amount_seekbar);
        maxAmountText = findViewById(R.id.cup_view_max_amount);
        cupImage = findViewById(R.id.cup_view_cup);
        titleInput = findViewById(R.id.cup_view_title);
        clearTitleButton = findViewById(R.id.cup_view_title_clear);
        dateTimeLabel = findViewById(R.id.cup_view_label_intake);
        timeText = findViewById(R.id.cup_view_time);
        dateText = findViewById(R.id.cup_view_date);
        percentSpinner = findViewById(R.id.cup_hydration_percent_spinner);
        percentText = findViewById(R.id.cup_hydration_percent_label);
        percentButton = findViewById(R.id.cup_hydration_percent_button);
        percentClearButton = findViewById(R.id.cup_hydration_percent_clear);
        focusTarget = findViewById(R.id.cup_view_root_focus);
        syncLabel = findViewById(R.id.cup_view_sync_label);
        partnerLayout = findViewById(R.id.cup_view_sync_list);
        changeTimeButton = findViewById(R.id.cup_view_date_today_button);
        // In a dark theme the date-range icon is mutated before tinting, so the tint stays on this
        // copy instead of the shared drawable state.
        if (ThemeHelpers.isDarkTheme(this)) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_date_range_24dp);
            if (drawable != null) {
                drawable = drawable.mutate();
                drawable.setTint(ContextCompat.getColor(this, R.color.grey_800));
                maxAmountText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }

        onSyncReady();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The opening extras are kept, so onCreate reads the same keys after recreation.
        Bundle openExtras = getIntent().getExtras();
        // Only the opening extras are added; the edited amount, colour, time and factor are not
        // written to outState.
        if (openExtras != null) {
            outState.putAll(openExtras);
        }
    }

    //#################### Date Selected ###################################################
    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Keeps hour and minute of intakeTime and replaces year, month and day; month is
        // zero-based as DatePicker delivers it, and seconds and milliseconds are cleared.
        Calendar tempTime = Calendar.getInstance();
        tempTime.setTimeInMillis(intakeTime);
        tempTime.set(Calendar.YEAR, year);
        tempTime.set(Calendar.MONTH, month);
        tempTime.set(Calendar.DAY_OF_MONTH, day);
        tempTime.set(Calendar.SECOND, 0);
        tempTime.set(Calendar.MILLISECOND, 0);
        setIntakeTime(tempTime.getTimeInMillis());
    }

    /**
     * Also rewrites the percentage label, so factor changes made here and the label stay in step.
     */
    public final void setHydrationFactor(int factor) {
        this.hydrationFactor = factor;
        percentText.setText(String.format(Locale.getDefault(), "%d %%", factor));
    }

    /** Redraws the cup with the current theme, type, amounts and colour. */
    public final void refreshViews() {
        // Same drawing steps as in onAccessChecked, using the colour field rather than the
        // picker's selection.
        cupImage.setImageDrawable(CupIconRenderer.createCupDrawable(this, unitType, cupTheme.id, cupType.id, maxAmount, amount, color));
        cupImage.setImageLevel(CupIconRenderer.getFillLevel(maxAmount, cupType.minLevel, cupType.maxLevel, amount));
    }

    public final void setIntakeTime(long time) {
        this.intakeTime = time;
        // dateText shows the time and opens the time picker (CupClickListener kind 8), timeText the date (kind 9)
        dateText.setText(DayLabelFormatter.formatTime(time, this));
        timeText.setText(DayLabelFormatter.formatDate(this, intakeTime, true));
    }

    /**
     * Tints layer 1 of the cup's LayerDrawable with MULTIPLY without rebuilding the cup; -1 means
     * the theme's primary colour. The cup image must already hold a LayerDrawable with at least
     * two layers.
     */
    public final void setColor(int color) {
        this.color = color;
        final Drawable backgroundDrawable = ((LayerDrawable) cupImage.getDrawable()).getDrawable(1).getCurrent();
        backgroundDrawable.setColorFilter(color == -1 ? ThemeHelpers.resolveThemeColor(this, R.attr.colorPrimary, R.color.primary) : color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Pro colours lead to the subscription screen with advert value 13.
     */
    @Override
    public void onProColorsClicked(View view) {
        openSubscribe(13);
    }

    @Override
    public void onMoreColorsClicked(View view) {
        // The picker fragment is created once and reused; each call gives it fresh arguments with
        // the selected colour and the current pro status.
        int selectedColor = colorPicker.getSelectedColor();
        boolean hasProFeatures = UserData.getHasProFeatures(AnalyticsLogger.getState().data);


        if (colorPickerFragment == null) {
            ColorPickerFragment newFragment = new ColorPickerFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("arg_selected_color", selectedColor);
            arguments.putBoolean("arg_has_pro_features", hasProFeatures);
            newFragment.setArguments(arguments);
            colorPickerFragment = newFragment;
        } else {
            Bundle arguments = new Bundle();
            arguments.putInt("arg_selected_color", selectedColor);
            arguments.putBoolean("arg_has_pro_features", hasProFeatures);
            colorPickerFragment.setArguments(arguments);
        }


        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment existingPicker = fragmentManager.findFragmentByTag("color_picker_dialog_tag");
        // A picker already shown under the tag is removed first, so only one is on screen.
        if (existingPicker != null) {
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(existingPicker);
            transaction.commit();
        }

        colorPickerFragment.show(fragmentManager, "color_picker_dialog_tag");
    }

    @Override
    public final void onResume() {
        super.onResume();
        onIntroReady();
    }
}
