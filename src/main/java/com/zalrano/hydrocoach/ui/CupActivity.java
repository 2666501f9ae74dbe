/*
 * Runs the screen for editing a cup size or a logged drink, chosen by the integer mode. onCreate
 * reads every value from the saved state or the launching intent and fills the views. The
 * callbacks then keep the fields amount, maxAmount, hydrationFactor, color and intakeTime in step
 * with the amount text, the seek bar and the cup icon. save writes the result in one of two ways,
 * chosen by mode: as a cup size through IntakeHelper (modes 2 and 3) or as an update of one
 * drink-log row through the ContentResolver (mode 1).
 */
package com.zalrano.hydrocoach.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.provider.DrinkLogContract;
import com.zalrano.hydrocoach.share.cup.CupIcons;
import com.zalrano.hydrocoach.share.cup.CupRegistry;
import com.zalrano.hydrocoach.share.cup.CupSizeInfo;
import com.zalrano.hydrocoach.share.cup.LevelComparator;
import com.zalrano.hydrocoach.share.sync.DurationFormatter;
import com.zalrano.hydrocoach.share.sync.SecureRandomUtil;
import com.zalrano.hydrocoach.share.sync.Units;
import com.zalrano.hydrocoach.ui.dailytarget.DailyTargetListener;
import com.zalrano.hydrocoach.ui.shared.ObservableScrollView;
import com.zalrano.hydrocoach.ui.shared.ScrollListener;
import com.zalrano.hydrocoach.util.ActivityTracker;
import com.zalrano.hydrocoach.util.AmountFormatter;
import com.zalrano.hydrocoach.util.DateFormatter;
import com.zalrano.hydrocoach.util.DeviceUtils;
import com.zalrano.hydrocoach.util.GridToggleListener;
import com.zalrano.hydrocoach.util.ReminderIntentFactory;
import com.zalrano.hydrocoach.util.RemoteConfig;
import com.zalrano.hydrocoach.util.account.UserAccounts;
import com.zalrano.hydrocoach.util.reminder.DrinkReminderUtils;
import com.zalrano.hydrocoach.util.cache.IntakeStateCache;
import com.zalrano.hydrocoach.util.intake.ColorPaletteProvider;
import com.zalrano.hydrocoach.util.intake.CupColorPalette;
import com.zalrano.hydrocoach.util.intake.CupColorPicker;
import com.zalrano.hydrocoach.util.intake.IntakeHelper;

import java.util.Calendar;

public class CupActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, DailyTargetListener, ColorPickerListener, ScrollListener, AmountChangeListener, GridToggleListener, ColorPaletteProvider {
    /**
     * Created on first use by showDatePickerDialog, then reused with its date refreshed from
     * intakeTime.
     */
    DatePickerDialog datePickerDialog = null;
    TimePickerDialog timePickerDialog = null;
    /**
     * Picks the save path and whether the intake date and time views appear: 1 edits a drink-log
     * row, 2 and 3 save a cup size.
     */
    private int mode;
    /**
     * Stays -1 when no id was passed. It goes to IntakeHelper.saveCupSize and is compared with the
     * default cup size id before the warning dialog.
     */
    private int cupSizeId;
    /**
     * Id of the drink-log row that save updates in mode 1, or -1 when absent.
     */
    private int drinkLogId;
    private LevelComparator cupTheme;
    /**
     * Held in milliliters in both unit systems. The US seek bar math divides by 29.5735, and save
     * stores maxAmount under max_amount_ml.
     */
    int amount;
    int maxAmount;
    int hydrationFactor;
    CupSizeInfo cupType;
    private String title;
    long intakeTime;
    /**
     * Boxed so that -1 can mean "no color passed" in onCreate. applyColor maps -1 to the
     * basic_blue resource.
     */
    private Integer color;
    private int toolbarHeight;
    private float headerElevation;
    private View contentLayout;
    ImageButton saveButton;
    ImageButton cupTypeButton;
    TextView amountText;
    private View amountLayout;
    private TextView maxAmountText;
    /**
     * Compared with 2 throughout to pick US handling: fluid-ounce seek bar steps and the US
     * default amount.
     */
    int unitSystem;
    private EditText titleEditText;
    private TextView intakeDateTimeCaptionText;
    private TextView intakeDateText;
    private TextView intakeTimeText;
    private ObservableScrollView scroller;
    private View toolbarLayout;
    private View toolbarBackground;
    private TextView amountUnitText;
    private CupColorPicker colorPicker;
    ImageButton cancelButton;
    private TextView factorText;
    private ImageButton factorInfoButton;
    private ImageButton factorProButton;
    private SeekBar amountSeekBar;
    private ActivityTracker tipHelper;
    private ColorPickerDialog colorPickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cup);

        // Read once per creation, so every amount conversion on this screen uses the same unit
        // system.
        unitSystem = AppSettings.getInstance(this).getUnitSystem();
        boolean isPro = AppSettings.getInstance(this).isPro();

        // Saved state wins over the intent, so edits made before the activity was recreated come
        // back. The keys match those written in onSaveInstanceState.
        final Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        mode = extras.getInt("com.zalrano.hydrocoach.mode");
        cupSizeId = extras.getInt("com.zalrano.hydrocoach.cupsizeid", -1);
        drinkLogId = extras.getInt("com.zalrano.hydrocoach.drinklogid", -1);

        // If no cup type comes back for the given id, the block below falls back. With no amount
        // extra it uses the default cup type; otherwise it uses the type CupSizeInfo picks for
        // that amount.
        cupType = CupRegistry.getInstance().cupSizes.get(extras.getInt("com.zalrano.hydrocoach.cuptypeid"));
        cupTheme = CupRegistry.getInstance().themes.get(extras.getInt("com.zalrano.hydrocoach.themeid"));

        if (cupType == null) {
            int amount = extras.getInt("com.zalrano.hydrocoach.amount", -1);
            if (amount == -1) {
                cupType = CupRegistry.getInstance().cupSizes.get(AppSettings.getInstance(this).getDefaultCupTypeId());
            } else {
                cupType = CupRegistry.getInstance().cupSizes.get(CupSizeInfo.findCupTypeForAmount(amount, unitSystem));
            }
        }
        if (cupTheme == null) {
            // Falls back to the theme with id 10 when the requested theme is not in the registry.
            cupTheme = CupRegistry.getInstance().themes.get(10);
        }

        // The cup type must already be resolved here, because its per-unit default amount and max
        // amount are the fallbacks.
        this.amount = extras.getInt("com.zalrano.hydrocoach.amount", unitSystem == 2 ? cupType.defaultAmountUs : cupType.defaultAmountMetric);
        maxAmount = extras.getInt("com.zalrano.hydrocoach.maxamount", cupType.getMaxAmount(unitSystem));
        hydrationFactor = extras.getInt("com.zalrano.hydrocoach.hydrationfactor", 100);

        title = extras.getString("com.zalrano.hydrocoach.title", null);
        // When no intake time is passed, this fixed constant becomes intakeTime. setIntakeTime
        // only shows it in mode 1.
        intakeTime = extras.getLong("com.zalrano.hydrocoach.intaketime", -5364666000000L);

        color = extras.getInt("com.zalrano.hydrocoach.color", -1);
        if (color == -1) {
            // default cup color depends on the cup theme
            switch (cupTheme.id) {
                case 20:
                    color = -11751600;
                    break;
                case 30:
                    color = -14641678;
                    break;
                case 40:
                    color = -749647;
                    break;
                default:
                    color = -14641678;
                    break;
            }
        }

        cancelButton = findViewById(R.id.cancel_button);
        saveButton = findViewById(R.id.save_button);
        amountUnitText = findViewById(R.id.cup_amout_unit_text);
        amountText = findViewById(R.id.cup_amount_text);
        amountLayout = findViewById(R.id.cup_amount_layout);
        amountSeekBar = findViewById(R.id.cup_amount_seek_bar);
        maxAmountText = findViewById(R.id.cup_max_amount_text);
        cupTypeButton = findViewById(R.id.cup_type_button);
        contentLayout = findViewById(R.id.content_layout);
        titleEditText = findViewById(R.id.title_edit_text);
        intakeDateTimeCaptionText = findViewById(R.id.intake_date_time_caption_text);
        intakeDateText = findViewById(R.id.intake_date_text);
        intakeTimeText = findViewById(R.id.intake_time_text);
        scroller = findViewById(R.id.scroller);
        toolbarLayout = findViewById(R.id.layout_toolbar);
        toolbarBackground = findViewById(R.id.layout_toolbar_background);
        factorText = findViewById(R.id.factor_text);
        factorInfoButton = findViewById(R.id.factor_info_button);
        factorProButton = findViewById(R.id.factor_pro_button);
        scroller.addScrollListener(this);
        toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        headerElevation = getResources().getDimensionPixelSize(R.dimen.headerbar_elevation);

        // Non-pro users always get a factor of 100. setHydrationFactor stores it in the field, so
        // save writes 100 even if another factor was passed in.
        if (isPro) {
            factorProButton.setVisibility(View.GONE);
            setHydrationFactor(hydrationFactor);
            factorText.setOnClickListener(new HydrationFactorClickListener(this));
        } else {
            factorProButton.setVisibility(View.VISIBLE);
            setHydrationFactor(100);
            factorProButton.setOnClickListener(new FactorProButtonClickListener(this));
            factorText.setOnClickListener(new LockedFactorTextClickListener(this));
        }
        factorInfoButton.setOnClickListener(new FactorInfoClickListener(this));

        // Only mode 1 edits a drink with a time. Other modes hide the three views as INVISIBLE
        // rather than GONE, so the layout keeps their space.
        if (mode == 1) {
            intakeDateTimeCaptionText.setVisibility(View.VISIBLE);
            intakeDateText.setVisibility(View.VISIBLE);
            intakeTimeText.setVisibility(View.VISIBLE);

            intakeTimeText.setOnClickListener(new IntakeTimeClickListener(this));
            intakeDateText.setOnClickListener(new IntakeDateClickListener(this));

            setIntakeTime(intakeTime);
        } else {
            intakeDateTimeCaptionText.setVisibility(View.INVISIBLE);
            intakeDateText.setVisibility(View.INVISIBLE);
            intakeTimeText.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(title)) {
            titleEditText.setText(title);
        }

        // amount and max-amount
        cupTypeButton.setImageDrawable(CupIcons.createLevelDrawable(this, unitSystem, cupTheme.id, cupType.typeId, maxAmount, amount, false, color, false, true));
        // The icon level is interpolated from amount against maxAmount, between the cup type's min
        // and max level.
        cupTypeButton.setImageLevel(CupIcons.interpolateLevel(cupType.minLevel, cupType.maxLevel, maxAmount, amount));
        cupTypeButton.setOnClickListener(new CupTypeClickListener(this));
        amountUnitText.setText(AmountFormatter.getUnitLabel(unitSystem));
        amountText.setText(AmountFormatter.formatAmount(amount, unitSystem, false));
        maxAmountText.setText(AmountFormatter.formatAmount(maxAmount, unitSystem, false));

        // Both the max and the progress go through the same conversion, so a full cup puts the
        // thumb at the end of the bar.
        amountSeekBar.setMax(amountToProgress(maxAmount, maxAmount, unitSystem));
        amountSeekBar.setProgress(amountToProgress(amount, maxAmount, unitSystem));
        amountSeekBar.setOnSeekBarChangeListener(new AmountSeekBarChangeListener(this));

        colorPicker = findViewById(R.id.cup_color_picker);
        // Set directly as a field, so the palette marks the incoming color as selected.
        colorPicker.selectedColor = color;
        colorPicker.setOnColorChangedListener(CupActivity.this);

        maxAmountText.setOnClickListener(new MaxAmountClickListener(this));

        amountLayout.setOnClickListener(new AmountClickListener(this));

        // dialog buttons
        cancelButton.setOnClickListener(new CancelClickListener(this));
        saveButton.setOnClickListener(new SaveClickListener(this));

        // ads
        final View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        final int interstitialFrequency = AppSettings.getInstance(CupActivity.this).getInterstitialFrequency();
        final int counter = AppSettings.getInstance(CupActivity.this).getCupAdCounter();
        // The counter goes up on each open and resets when a tip is shown. With the default delay
        // of 2, opens with counter 0, 1 and 2 only increment it. The fourth open sees 3 > 2 and
        // shows the tip, as long as the user is not ad-free and the frequency is above zero.
        final boolean showTip = !AppSettings.getInstance(CupActivity.this).isAdFree()
                && counter > RemoteConfig.getInstance().getInt("ADS_INTERSTITIAL_DELAY_COUNT_CUP_ACTIVITY", 2)
                && interstitialFrequency > 0;
        if (showTip) {
            AppSettings.getInstance(CupActivity.this).setCupAdCounter(0);
        } else {
            AppSettings.getInstance(CupActivity.this).setCupAdCounter(AppSettings.getInstance(this).getCupAdCounter() + 1);
        }
        tipHelper = ActivityTracker.create(CupActivity.this, rootView, showTip, getClass().getSimpleName());
        tipHelper.listener = CupActivity.this;
        // The listener is set before start, so scroll lock callbacks from the tracker reach this
        // activity.
        tipHelper.start();
    }

    /**
     * Updates both the field and the label. With 80 the label reads "80 %"; the %% in the format
     * gives a literal percent sign.
     */
    private void setHydrationFactor(int hydrationFactor) {
        this.hydrationFactor = hydrationFactor;
        factorText.setText(String.format("%s %%", String.valueOf(hydrationFactor)));
    }

    // US amounts move in steps of one fluid ounce, metric ones in steps of 10 ml from 100 ml up
    private static int amountToProgress(int amount, int maxAmount, int unitType) {
        int progress;
        if (unitType == 2) {
            progress = Math.round(amount / 29.5735F) - 1;
        } else {
            progress = Math.round((float) amount / (maxAmount >= 100 ? 10 : 1)) - 1;
        }
        return progress;
    }

    /**
     * Inverse of amountToProgress. Metric progress 24 gives 10 × 25 = 250, capped at maxAmount. US
     * progress 7 gives round(8 × 29.5735) = 237, with no cap.
     */
    static int progressToAmount(int progress, int maxAmount, int unitType) {
        return unitType == 2 ? Math.round((progress + 1) * 29.5735F) : Math.min((maxAmount >= 100 ? 10 : 1) * (progress + 1), maxAmount);
    }

    /**
     * Opens on the hour and minute of intakeTime. The dialog is built once and later calls only
     * update its time.
     */
    void showTimePickerDialog() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(intakeTime);
        if (timePickerDialog == null) {
            // Follows the device's 12- or 24-hour setting.
            timePickerDialog = DeviceUtils.createTimePickerDialog(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(this), this);
            timePickerDialog.setCancelable(true);
        } else {
            timePickerDialog.updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        }
        timePickerDialog.show();
    }

    /**
     * Same lazy build-or-update pattern as the time picker, using the year, month and day of
     * intakeTime.
     */
    void showDatePickerDialog() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(intakeTime);
        if (datePickerDialog == null) {
            datePickerDialog = DeviceUtils.createDatePickerDialog(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
            datePickerDialog.setCancelable(true);
        } else {
            datePickerDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        datePickerDialog.show();
    }

    /**
     * Writes every value onCreate reads, under the same keys, so a recreated activity rebuilds the
     * same state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("com.zalrano.hydrocoach.mode", mode);
        outState.putInt("com.zalrano.hydrocoach.cupsizeid", cupSizeId);
        outState.putInt("com.zalrano.hydrocoach.drinklogid", drinkLogId);
        outState.putInt("com.zalrano.hydrocoach.cuptypeid", cupType.typeId);
        outState.putInt("com.zalrano.hydrocoach.themeid", cupTheme.id);
        outState.putInt("com.zalrano.hydrocoach.amount", amount);
        outState.putInt("com.zalrano.hydrocoach.maxamount", maxAmount);
        outState.putInt("com.zalrano.hydrocoach.hydrationfactor", hydrationFactor);
        // Taken from the edit field rather than the title field, so typed but unsaved text
        // survives recreation.
        outState.putString("com.zalrano.hydrocoach.title", titleEditText.getText().toString());
        outState.putLong("com.zalrano.hydrocoach.intaketime", intakeTime);
        outState.putInt("com.zalrano.hydrocoach.color", color);
    }

    /**
     * Starts the service described by ReminderIntentFactory each time the screen stops, whether or
     * not anything was saved.
     */
    @Override
    public void onStop() {
        startService(ReminderIntentFactory.createIntent(getApplicationContext()));
        super.onStop();
    }

    /**
     * Handles only an OK result for request code 1008 with data. The returned cup type and theme
     * ids fall back to the current ones when the extras are missing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 1008 && data != null) {
            cupType = CupRegistry.getInstance().cupSizes.get(data.getIntExtra("com.zalrano.hydrocoach.result.cuptypeid", cupType.typeId));
            cupTheme = CupRegistry.getInstance().themes.get(data.getIntExtra("com.zalrano.hydrocoach.result.cupthemeid", cupTheme.id));
            cupTypeButton.setImageDrawable(CupIcons.createLevelDrawable(this, unitSystem, cupTheme.id, cupType.typeId, maxAmount, amount, false, colorPicker.getSelectedColor(), false, true));
            cupTypeButton.setImageLevel(CupIcons.interpolateLevel(cupType.minLevel, cupType.maxLevel, maxAmount, amount));

            // The max now comes from the new cup type. A hand-edited max does not carry over.
            maxAmount = cupType.getMaxAmount(unitSystem);
            maxAmountText.setText(AmountFormatter.formatAmount(maxAmount, unitSystem, false));

            // maxAmount changed, so update both the recorded amount and the seekbar position
            if (amount > maxAmount) {
                amount = maxAmount;
            }
            amountText.setText(AmountFormatter.formatAmount(amount, unitSystem, false));
            amountSeekBar.setMax(amountToProgress(maxAmount, maxAmount, unitSystem));
            amountSeekBar.setProgress(amountToProgress(amount, maxAmount, unitSystem));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onHydrationFactorChanged(int newFactor, int oldFactor, int source) {
        setHydrationFactor(newFactor);
    }

    /**
     * A palette swatch was chosen. Unlike onColorPicked, this path does not reorder the palette.
     */
    @Override
    public final void onColorPaletteSelected(int color) {
        applyColor(color);
        clearTitleFocus();
    }

    @Override
    public final int[] getColorPalette() {
        return CupColorPalette.getInstance().colors;
    }

    /**
     * A color chosen in the full picker dialog is saved to the palette and moved to the front of
     * the picker's row.
     */
    @Override
    public final void onColorPicked(int color) {
        CupColorPalette.getInstance().saveColor(this, color);
        final int oldColor = colorPicker.selectedColor;
        colorPicker.selectedColor = color;

        // Looks for an existing swatch tagged with the new color. If there is none, the
        // second-to-last child is reused for it.
        View colorView = colorPicker.findViewWithTag(color);
        if (colorView == null) {
            colorView = colorPicker.getChildAt(colorPicker.getChildCount() - 2);
        }
        // The listener is removed while the view is moved and retagged, and put back at the end.
        colorView.setOnClickListener(null);

        // A swatch already at index 0 stays in place; any other swatch is removed here and added
        // back at index 0 below.
        if (colorPicker.indexOfChild(colorView) != 0) {
            colorPicker.removeView(colorView);
        }

        // Runs only when the selection actually changed. The check mark moves off the old swatch
        // unless this view already carried the old color's tag. The circle is repainted and the
        // tag updated, so later findViewWithTag lookups find the new color.
        if (oldColor != colorPicker.selectedColor) {
            if (oldColor != (Integer) colorView.getTag()) {
                final View oldView = colorPicker.findViewWithTag(oldColor);
                oldView.findViewById(R.id.color_checked_image).setAlpha(0f);
                colorView.findViewById(R.id.color_checked_image).setAlpha(1f);
            }
            ((ImageView) colorView.findViewById(R.id.color_circle_image)).setImageDrawable(colorPicker.createDrawable(color));
            colorView.setTag(color);
        }

        if (colorPicker.indexOfChild(colorView) != 0) {
            colorPicker.addView(colorView, 0);
        }
        colorView.setOnClickListener(colorPicker);
        applyColor(color);
        clearTitleFocus();
    }

    /**
     * Tints only layer 1 of the cup icon, which must be a LayerDrawable whose second layer is a
     * ClipDrawable. That is how CupIcons.createLevelDrawable is used here, so a fresh drawable is
     * needed after each rebuild.
     */
    private void applyColor(int color) {
        this.color = color;

        final LayerDrawable drawable = (LayerDrawable) cupTypeButton.getDrawable();
        final ClipDrawable layer = (ClipDrawable) drawable.getDrawable(1);
        final Drawable img = layer.getCurrent();
        if (img != null) {
            // MULTIPLY blends the color with the layer image. A null current image is skipped.
            img.setColorFilter(color == -1 ? getResources().getColor(R.color.basic_blue) : color, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void onMoreColorsClicked(View view) {
        // The dialog is created once and later only gets its selected color refreshed before being
        // shown.
        if (colorPickerDialog == null) {
            colorPickerDialog = ColorPickerDialog.newInstance(colorPicker.getSelectedColor());
        } else {
            colorPickerDialog.setSelectedColor(colorPicker.getSelectedColor());
        }
        colorPickerDialog.show(getSupportFragmentManager(), "color_picker_dialog_tag");
    }

    /**
     * Source 1 means the max was changed; source 2 means the amount was changed. Any other source
     * returns without clearing the title focus.
     */
    @Override
    public final void onAmountChanged(int newAmount, int source) {
        switch (source) {
            case 1:
                maxAmount = newAmount;
                // A new max below the amount pulls the amount down, so the cup never reads
                // over-full.
                if (amount > maxAmount) {
                    amount = maxAmount;
                    amountText.setText(AmountFormatter.formatAmount(amount, unitSystem, false));
                }
                cupTypeButton.setImageDrawable(CupIcons.createLevelDrawable(this, unitSystem, cupTheme.id, cupType.typeId, maxAmount, amount, false, colorPicker.getSelectedColor(), false, true));
                cupTypeButton.setImageLevel(CupIcons.interpolateLevel(cupType.minLevel, cupType.maxLevel, maxAmount, amount));
                maxAmountText.setText(AmountFormatter.formatAmount(maxAmount, unitSystem, false));
                amountSeekBar.setMax(amountToProgress(maxAmount, maxAmount, unitSystem));
                amountSeekBar.setProgress(amountToProgress(amount, maxAmount, unitSystem));
                break;
            case 2:
                amount = newAmount;
                amountText.setText(AmountFormatter.formatAmount(amount, unitSystem, false));
                // An amount above the max raises the max to it. The icon is rebuilt and the thumb
                // is placed at the end of the re-ranged bar.
                if (amount > maxAmount) { // Max capacity overflows
                    maxAmount = amount;
                    maxAmountText.setText(AmountFormatter.formatAmount(maxAmount, unitSystem, false));
                    cupTypeButton.setImageDrawable(CupIcons.createLevelDrawable(this, unitSystem, cupTheme.id, cupType.typeId, maxAmount, amount, false, colorPicker.getSelectedColor(), false, true));
                    cupTypeButton.setImageLevel(CupIcons.interpolateLevel(cupType.minLevel, cupType.maxLevel, maxAmount, amount));

                    amountSeekBar.setMax(amountToProgress(maxAmount, maxAmount, unitSystem));
                    amountSeekBar.setProgress(amountToProgress(maxAmount, maxAmount, unitSystem));
                } else {
                    // Within range, only the icon level and the thumb move; the drawable and bar
                    // range stay as they were.
                    cupTypeButton.setImageLevel(CupIcons.interpolateLevel(cupType.minLevel, cupType.maxLevel, maxAmount, amount));
                    amountSeekBar.setProgress(amountToProgress(amount, maxAmount, unitSystem));
                }
                break;
            default:
                return;
        }

        clearTitleFocus();
    }

    /**
     * Keeps the hour and minute of intakeTime and replaces the date. Seconds and milliseconds are
     * zeroed so the stored time is on a whole minute.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(intakeTime);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        setIntakeTime(calendar.getTimeInMillis());
    }

    /**
     * Mirrors onDateSet: the date is kept and the hour and minute are replaced, with seconds and
     * milliseconds zeroed.
     */
    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(intakeTime);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        setIntakeTime(calendar.getTimeInMillis());
    }

    /**
     * The only place that updates intakeTime and its two labels together, so they never drift
     * apart.
     */
    private void setIntakeTime(long value) {
        intakeTime = value;
        intakeTimeText.setText(DateFormatter.formatTime(intakeTime, CupActivity.this));
        intakeDateText.setText(DateFormatter.formatDate(CupActivity.this, intakeTime, true));
    }

    /**
     * Hides the keyboard and moves focus to the content layout, so the title field stops being
     * edited after other input.
     */
    final void clearTitleFocus() {
        DeviceUtils.hideKeyboard(this, titleEditText);
        contentLayout.requestFocus();
    }

    /**
     * Both buttons are disabled before any path runs. In the warning dialog path, re-enabling is
     * left to the dialog listeners.
     */
    void save(boolean saveAsDefault) {
        cancelButton.setEnabled(false);
        saveButton.setEnabled(false);
        clearTitleFocus();

        // Warn before the default cup gets another amount
        if (mode == 3 && saveAsDefault && cupSizeId == AppSettings.getInstance(this).getDefaultCupSizeId(this, unitSystem)
                && amount != AppSettings.getInstance(this).getDefaultAmount(unitSystem)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getString(R.string.logon_skip_login_warning_dialog_title));

            // The cup count and the duration shown in the message come from the current account's
            // unit type and the new amount.
            final int unitTypeId = IntakeStateCache.getInstance().getStateForAccount(this, UserAccounts.getCurrentAccount(this)).unitTypeId;
            final int defaultCupCount = DrinkReminderUtils.getCupCount(unitTypeId, amount);
            final long defaultIntakeDuration = DrinkReminderUtils.getDurationMillis(this, amount, defaultCupCount, unitTypeId);

            final String defaultAmountStr = AmountFormatter.formatAmountValue(AppSettings.getInstance(this).getDefaultAmount(unitSystem), unitSystem);
            final String amountStr = AmountFormatter.formatAmountValue(amount, unitSystem);
            final String message = getString(R.string.change_default_cup_amount_warning_dialog_message, defaultAmountStr, amountStr, defaultCupCount, DurationFormatter.format(defaultIntakeDuration));
            builder.setMessage(message)
                    .setPositiveButton(getString(R.string.dialog_button_yes), new ConfirmDefaultAmountListener(this))
                    .setNegativeButton(getString(R.string.dialog_button_no), new DeclineDefaultAmountListener(this)).create().show();
        } else if (mode == 2 || mode == 3) {
            // The max is passed twice: once in milliliters and once converted to fluid ounces
            // after rounding. The returned id is the one used below.
            int id = IntakeHelper.saveCupSize(CupActivity.this, cupSizeId, amount, unitSystem, titleEditText.getText().toString(), color, hydrationFactor, maxAmount, Units.toFluidOunces(SecureRandomUtil.roundAmount(maxAmount)), cupType.typeId, cupTheme.id);
            if (mode == 2) {
                final Intent intent = new Intent(CupActivity.this, IntakeActivity.class);
                intent.putExtra("com.zalrano.hydrocoach.result.cupsizeid", id);
                // CLEAR_TOP brings an existing IntakeActivity forward and passes it the saved cup
                // size id.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                CupActivity.this.startActivity(intent);
            } else {
                // When the saved cup is the default cup, the default-cup settings are rewritten
                // with the new amount, theme, type, max and color.
                if (AppSettings.getInstance(this).getDefaultCupSizeId(this, unitSystem) == id) {
                    final AppSettings settings = AppSettings.getInstance(this);
                    settings.saveDefaultCup(String.valueOf(id), amount, cupTheme.id, cupType.typeId, Units.toFluidOunces(SecureRandomUtil.roundAmount(maxAmount)), maxAmount, color, true);
                }
                final Intent result = new Intent();
                result.putExtra("com.zalrano.hydrocoach.result.cupsizeid", id);
                setResult(RESULT_OK, result);
                supportFinishAfterTransition();
            }
        } else if (mode == 1) {
            // Every editable value goes into one update of the row whose _id is drinkLogId.
            // client_updated_at records the device time of this edit.
            final ContentValues values = new ContentValues();
            values.put("_id", drinkLogId);
            values.put("title", titleEditText.getText().toString());
            values.put("amount", amount);
            values.put("color", color);
            values.put("hydration_factor", hydrationFactor);
            values.put("max_amount_floz", Units.toFluidOunces(SecureRandomUtil.roundAmount(maxAmount)));
            values.put("max_amount_ml", maxAmount);
            values.put("cup_type_id", cupType.typeId);
            values.put("cup_theme_id", cupTheme.id);
            values.put("intake_date_time", intakeTime);
            values.put("client_updated_at", System.currentTimeMillis());

            getContentResolver().update(DrinkLogContract.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(drinkLogId)});
            final Intent intent = new Intent();
            intent.putExtra("com.zalrano.hydrocoach.result.drinklogid", drinkLogId);
            setResult(RESULT_OK, intent);
            supportFinishAfterTransition();
        }
    }

    /**
     * Translating the toolbar by the scroll offset keeps it at the top. Its background alpha and
     * elevation are clamped to 0..1 of toolbarHeight, whatever getScrollFraction returns.
     */
    @Override
    public final void onScroll() {
        final int verticalOffset = scroller.getScrollY();

        toolbarLayout.setTranslationY(verticalOffset);
        final float headerColorAlpha = Math.min(Math.max(DeviceUtils.getScrollFraction(verticalOffset, 0, toolbarHeight), 0f), 1f);
        toolbarBackground.setAlpha(headerColorAlpha);
        ViewCompat.setElevation(toolbarLayout, headerColorAlpha * headerElevation);
    }

    @Override
    public final void disableScrolling() {
        if (scroller != null) scroller.setEnabled(false);
    }

    @Override
    public final void enableScrolling() {
        if (scroller != null) scroller.setEnabled(true);
    }
}
