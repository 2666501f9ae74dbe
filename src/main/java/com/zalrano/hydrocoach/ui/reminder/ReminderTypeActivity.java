/*
 * Lets the user choose between smart reminders, interval reminders and none, and shows details for
 * the active choice. updateOptions redraws the three option rows from the reminder settings and
 * the shared state. The selected row is not clickable and has a full-colour icon, a bold title and
 * visible details, while the other rows are faint, plain and collapsed. onClick writes a choice to
 * the Firebase database through saveReminderType, or opens an editor for the cup size or the
 * interval. It does not redraw the screen itself; handleEvent redraws when a rmdr or noti entry
 * changes, then starts rescheduling and sets RESULT_OK.
 */
package com.zalrano.hydrocoach.ui.reminder;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DataSnapshot;
import app.diary.ItemActionListener;

import androidx.core.app.NotificationManagerCompat;

import app.numberinput.NumberInputHost;
import app.numberinput.NumberInputDialogFragment;

import app.format.DayLabelFormatter;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.util2.AppUtils;

import app.util3.AppHelper;

import app.model.ReminderMode;

import app.reminder.AnalyticsLogger;

import intakereminder.IntakeReminder;

import reminderstore.ReminderStore;

import base.CoreActivity;

import util.ValueUtils;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DayRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailyReminderTime;
import com.zalrano.hydrocoach.ui.BaseActivity;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.common.util.concurrent.ThemeHelpers;
import com.google.firebase.auth.FirebaseAuth;

import g6.EnumMappers;

import units.AmountFormatter;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

public class ReminderTypeActivity extends BaseActivity implements NumberInputHost, View.OnClickListener {

    public static final int DEFAULT_VALUE = 0;


    /**
     * Which screen opened this one, mapped in onCreate from the remindertype.caller extra and
     * passed on to IntakeActivity when the cup size is edited.
     */
    public int callerSource = EnumMappers.UNKNOWN_ERROR_CODE;
    /**
     * Set from ReminderStore in onCreate; while it is null the separators stay hidden and have no
     * click listener.
     */
    public IntakeReminder intakeReminder = null;


    public ViewGroup rootContainer;
    public ViewGroup smartOption;
    public TextView smartTitleText;
    public TextView smartAmountText;
    public TextView smartSummaryText;
    public ImageView smartIcon;
    /**
     * Holds the separator inside the smart row, which is shown only while smart is selected and an
     * intake reminder exists.
     */
    public View offDivider;
    public ViewGroup intervalOption;
    public TextView intervalTitleText;
    public TextView intervalValueText;
    public TextView intervalSummaryText;
    public ImageView intervalIcon;
    /**
     * Holds the separator inside the interval row, which is shown only while interval is selected
     * and an intake reminder exists.
     */
    public View intervalDivider;
    public ViewGroup offOption;
    public TextView offTitleText;
    public ImageView offIcon;
    /**
     * Used by onAccessChecked to open ReminderPermissionActivity; its result goes to
     * ItemActionListener with index 11.
     */
    public final ActivityResultLauncher<Intent> permissionLauncher =
            this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ItemActionListener(this, 11));

    public ReminderTypeActivity() {
        super(ReminderTypeActivity.class.getSimpleName());
    }

    @Override
    public final void onAccessChecked() {
        // The rows are filled before the container is made visible, and the permission screen
        // opens only while the system reports notifications for the app as disabled.
        final ReminderMode reminderType = ReminderSettings.getReminderTypeSafely(AnalyticsLogger.getInstance().getReminderSettings());
        this.updateOptions(reminderType);

        this.rootContainer.setVisibility(View.VISIBLE);
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            Intent intent = ReminderPermissionActivity.createIntent(this, 25);
            this.permissionLauncher.launch(intent);
        }
    }

    @Override
    public final void onAccessGranted() {
        // Redraws the rows without changing container visibility or repeating the permission
        // check.
        updateOptions(ReminderSettings.getReminderTypeSafely(AnalyticsLogger.getInstance().getReminderSettings()));
    }

    public final void updateOptions(ReminderMode type)
    {
        // When reminders are off in the state's notification record, the off row is selected
        // whatever the stored type is.
        final DayRecord reminder = AnalyticsLogger.getState().getNotification();
        if (!DayRecord.getUseReminderSafely(reminder))
        {
            this.intervalOption.setClickable(true);
            this.intervalIcon.setColorFilter(ThemeHelpers.resolveThemeColor(this, R.attr.colorOnSurfaceFaint, R.color.colorOnSurfaceFaint));
            this.intervalTitleText.setTypeface(null, Typeface.NORMAL);
            this.intervalValueText.setVisibility(View.GONE);
            this.intervalSummaryText.setVisibility(View.GONE);
            this.intervalDivider.setVisibility(View.GONE);
            this.smartOption.setClickable(true);
            this.smartIcon.setColorFilter(ThemeHelpers.resolveThemeColor(this, R.attr.colorOnSurfaceFaint, R.color.colorOnSurfaceFaint));
            this.smartTitleText.setTypeface(null, Typeface.NORMAL);
            this.smartAmountText.setVisibility(View.GONE);
            this.smartSummaryText.setVisibility(View.GONE);
            this.offDivider.setVisibility(View.GONE);
            this.offOption.setClickable(false);
            this.offIcon.setColorFilter(ThemeHelpers.resolveThemeColor(this, R.attr.colorOnSurface, R.color.colorOnSurface));
            this.offTitleText.setTypeface(null, Typeface.BOLD);
        }
        else
        {
            if (type == ReminderMode.INTERVAL)
            {
                // Summary example: a day from 08:00 to 22:00 is 50,400,000 ms, and with an
                // interval of 5,400,000 ms that is 9.33, rounded up to 10 reminders; the interval
                // string reads 90 minutes.
                final long intervalTime = ReminderSettings.getIntervalMillisSafely(AnalyticsLogger.getInstance().getReminderSettings());
                this.intervalValueText.setText(DayLabelFormatter.formatDuration(intervalTime));
                DailyReminderTime reminderTime = ReminderSettings.getRemindingTimeOfDaySafely(AnalyticsLogger.getInstance().getReminderSettings(), new DateTime());
                // A day whose reminding time is off is replaced by the default for today's
                // weekday, so start and end times are still computed from a range.
                if (DailyReminderTime.isOff(reminderTime)) {
                    reminderTime = DailyReminderTime.buildDefault(new DateTime().getDayOfWeek());
                }
                BaseDateTime beginTime = DailyReminderTime.getStartTimeOfDaySafely(reminderTime, new DateTime());
                BaseDateTime endTime = DailyReminderTime.getEndTimeOfDaySafely(reminderTime, new DateTime());
                // Without a start or an end time the summary text keeps its previous content, but
                // the row is still highlighted below.
                if (beginTime != null && endTime != null) {
                    final int amountPerDay = (int)Math.ceil((double)(endTime.getMillis() - beginTime.getMillis()) / (double)intervalTime);
                    final String intervalString = String.valueOf(((int) (((float)intervalTime) / (60f * 1000f))));
                    this.intervalSummaryText.setText(this.getString(R.string.settings__reminder_detail_summary_every, intervalString, DayLabelFormatter.formatTime(beginTime.getMillis(), this), DayLabelFormatter.formatTime(endTime.getMillis(), this), String.valueOf(amountPerDay)));
                }
                this.intervalOption.setClickable(false);
                this.intervalIcon.setColorFilter(ThemeHelpers.resolveThemeColor(this, R.attr.colorOnSurface, R.color.colorOnSurface));
                this.intervalTitleText.setTypeface(null, Typeface.BOLD);
                this.intervalValueText.setVisibility(View.VISIBLE);
                this.intervalSummaryText.setVisibility(View.VISIBLE);
                // The divider is offered only when an intake reminder exists, matching the click
                // listener set in onCreate.
                if (this.intakeReminder != null) {
                    this.intervalDivider.setVisibility(View.VISIBLE);
                } else {
                    this.intervalDivider.setVisibility(View.GONE);
                }
                this.smartOption.setClickable(true);
                this.smartIcon.setColorFilter(ThemeHelpers.resolveThemeColor(this, R.attr.colorOnSurfaceFaint, R.color.colorOnSurfaceFaint));
                this.smartTitleText.setTypeface(null, Typeface.NORMAL);
                this.smartAmountText.setVisibility(View.GONE);
                this.smartSummaryText.setVisibility(View.GONE);
                this.offDivider.setVisibility(View.GONE);
                this.offOption.setClickable(true);
                this.offIcon.setColorFilter(ThemeHelpers.resolveThemeColor(this, R.attr.colorOnSurfaceFaint, R.color.colorOnSurfaceFaint));
                this.offTitleText.setTypeface(null, Typeface.NORMAL);
                return;
            }
            if (type == ReminderMode.SMART) {
                // The cup size is derived from the reminder settings, the state's entries and the
                // unit type, and is formatted in that unit.
                long amount = ReminderSettings.getDefaultCupSizeAmountSafely(AnalyticsLogger.getInstance().getReminderSettings(), AnalyticsLogger.getState().entryMap, AnalyticsLogger.getInstance().getUnitType());
                this.smartAmountText.setText(new AmountFormatter(AnalyticsLogger.getInstance().getUnitType()).format(amount));
                long amountOfDay = AnalyticsLogger.getInstance().getTargetAmount();
                DailyReminderTime reminderTime = ReminderSettings.getRemindingTimeOfDaySafely(AnalyticsLogger.getInstance().getReminderSettings(), new DateTime());
                if (DailyReminderTime.isOff(reminderTime)) {
                    reminderTime = DailyReminderTime.buildDefault(new DateTime().getDayOfWeek());
                }
                BaseDateTime beginTime = DailyReminderTime.getStartTimeOfDaySafely(reminderTime, new DateTime());
                BaseDateTime endTime = DailyReminderTime.getEndTimeOfDaySafely(reminderTime, new DateTime());
                if (beginTime != null && endTime != null) {
                    long interval = AppUtils.getIntervalTimeSpan(amount, amountOfDay, beginTime.getMillis(), endTime.getMillis());
                    // Reminders per day is the target divided by the cup size, rounded up: 2000 /
                    // 250 gives 8, and 2100 / 250 gives 8.4 and so 9. The interval in minutes
                    // comes from AppUtils.getIntervalTimeSpan over the same day range.
                    final int amountPerDay = (int)Math.ceil((float)amountOfDay / (float)amount);
                    final String intervalString = String.valueOf(((int)(((float)interval) / (60f * 1000f))));
                    this.smartSummaryText.setText(this.getString(R.string.settings__reminder_detail_smart_summary, new AmountFormatter(AnalyticsLogger.getInstance().getUnitType()).format(amount), new AmountFormatter(AnalyticsLogger.getInstance().getUnitType()).format(amountOfDay), DayLabelFormatter.formatTime(beginTime.getMillis(), this), DayLabelFormatter.formatTime(endTime.getMillis(), this), String.valueOf(amountPerDay), intervalString));
                }
                this.intervalOption.setClickable(true);
                this.intervalIcon.setColorFilter(ThemeHelpers.resolveThemeColor(this, R.attr.colorOnSurfaceFaint, R.color.colorOnSurfaceFaint));
                this.intervalTitleText.setTypeface(null, Typeface.NORMAL);
                this.intervalValueText.setVisibility(View.GONE);
                this.intervalSummaryText.setVisibility(View.GONE);
                this.intervalDivider.setVisibility(View.GONE);
                this.smartOption.setClickable(false);
                this.smartIcon.setColorFilter(ThemeHelpers.resolveThemeColor(this, R.attr.colorOnSurface, R.color.colorOnSurface));
                this.smartTitleText.setTypeface(null, Typeface.BOLD);
                this.smartAmountText.setVisibility(View.VISIBLE);
                this.smartSummaryText.setVisibility(View.VISIBLE);
                if (this.intakeReminder != null) {
                    this.offDivider.setVisibility(View.VISIBLE);
                } else {
                    this.offDivider.setVisibility(View.GONE);
                }
                this.offOption.setClickable(true);
                this.offIcon.setColorFilter(ThemeHelpers.resolveThemeColor(this, R.attr.colorOnSurfaceFaint, R.color.colorOnSurfaceFaint));
                this.offTitleText.setTypeface(null, Typeface.NORMAL);
                return;
            }
            // Reached when reminders are on but the type is neither INTERVAL nor SMART, which
            // includes null.
            throw new RuntimeException("wrong reminderType");
        }
    }

    @Override
    public final void handleEvent(DataSnapshot compareObj) {
        final DatabaseReference reference = compareObj.getRef();
        // Only changes whose key is rmdr or noti are handled; every other key returns at once.
        if (!ValueUtils.areEqual(reference.getKey(), "rmdr"))
        {
            if (!ValueUtils.areEqual(reference.getKey(), "noti")) {
                return;
            }
        }
        // After redrawing, UpdatePeripheryService is started with SCHEDULE_DRINK_REMINDER, and the
        // result is set to RESULT_OK (-1) for whoever started this screen.
        updateOptions(ReminderSettings.getReminderTypeSafely(AnalyticsLogger.getInstance().getReminderSettings()));
        Bundle serviceBundle = new Bundle();
        serviceBundle.putBoolean("SCHEDULE_DRINK_REMINDER", true);
        Context context = getApplicationContext();
        context.startService(UpdatePeripheryService.createIntent(this, serviceBundle));
        setResult(-1);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1024 matches the request code onClick uses to open the cup-size editor; only an OK
        // result (-1) while the type is not SMART writes 1 to prf/rmdr/typ of the current user.
        if (requestCode == 1024) {
            if (resultCode == -1) {
                if (ReminderSettings.getReminderTypeSafely(AnalyticsLogger.getInstance().getReminderSettings()) != ReminderMode.SMART) {
                    com.bumptech.glide.UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("rmdr").child("typ").setValue(1);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View v) {
        // Each row and its inner views share this listener, and the view ID picks the action; a
        // null view is ignored.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.settings__reminder_detail_smart) {
                saveReminderType(ReminderMode.SMART);
            } else if (id == R.id.settings__reminder_detail_interval) {
                saveReminderType(ReminderMode.INTERVAL);
            } else if (id == R.id.settings__reminder_detail_disabled) {
                // null stands for the off row: only the use flag is cleared and the stored type is
                // kept.
                saveReminderType(null);
            } else if (id == R.id.settings__reminder_detail_smart_amount) {
                Intent intent = IntakeActivity.createIntent(this, this.callerSource, System.currentTimeMillis(), false, 2);
                startActivityForResult(intent, 1024);
            } else if (id == R.id.settings__reminder_detail_interval_amount) {
                // Interval minutes for the dialog: 5,400,000 ms gives 90. The input is limited to
                // 1 through 1440, one day in minutes, and 1 is passed as the dialog's request
                // code.
                final long intervalTime = ReminderSettings.getIntervalMillisSafely(AnalyticsLogger.getInstance().getReminderSettings());
                String title = this.getString(R.string.settings__reminder_detail_time_dialog_title);
                String message = this.getString(R.string.settings__reminder_detail_time_dialog_message);
                String hint = this.getString(R.string.settings__reminder_detail_time_dialog_input, this.getString(R.string.un__min));
                String unit = this.getString(R.string.un__min);
                final int volume = (int)((float)intervalTime / (60f * 1000f));
                final NumberInputDialogFragment dialog = new NumberInputDialogFragment();
                Bundle arguments = new Bundle();
                arguments.putInt("numbertextinput.volume", volume);
                arguments.putInt("numbertextinput.min", 1);
                arguments.putInt("numbertextinput.max", 60 * 24);
                arguments.putString("numbertextinput.title", title);
                arguments.putString("numbertextinput.message", message);
                arguments.putString("numbertextinput.hint", hint);
                arguments.putString("numbertextinput.unit", unit);
                arguments.putInt("numbertextinput.requestcode", 1);
                dialog.setArguments(arguments);
                dialog.show(getSupportFragmentManager(), "interval_minutes_tag");
            } else if (id == R.id.settings__reminder_detail_smart_separator) {
                // The separators act only while an intake reminder exists, and onCreate attaches
                // their listeners only in that case.
                if (this.intakeReminder != null) {
                    ReminderStore.launch(this, this.intakeReminder, null);
                }
            } else if (id == R.id.settings__reminder_detail_interval_separator) {
                if (this.intakeReminder != null) {
                    ReminderStore.launch(this, this.intakeReminder, null);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_reminder_type);
        CoreActivity.applyInsets((CoordinatorLayout) findViewById(R.id.main_content), false, (AppBarLayout)findViewById(R.id.appbar), null);
        
        this.rootContainer = findViewById(R.id.scrollview);

        this.smartOption = findViewById(R.id.settings__reminder_detail_smart);
        this.smartIcon = this.smartOption.findViewById(R.id.settings__reminder_detail_smart_icon);
        this.smartTitleText = this.smartOption.findViewById(R.id.settings__reminder_detail_smart_label);
        this.smartAmountText = this.smartOption.findViewById(R.id.settings__reminder_detail_smart_amount);
        this.smartSummaryText = this.smartOption.findViewById(R.id.settings__reminder_detail_smart_summary);
        this.offDivider = this.smartOption.findViewById(R.id.settings__reminder_detail_smart_separator);
        // The row and its amount text both call onClick, which tells them apart by ID.
        this.smartOption.setOnClickListener(this);
        this.smartAmountText.setOnClickListener(this);

        this.intervalOption = findViewById(R.id.settings__reminder_detail_interval);
        this.intervalIcon = this.intervalOption.findViewById(R.id.settings__reminder_detail_interval_icon);
        this.intervalTitleText = this.intervalOption.findViewById(R.id.settings__reminder_detail_interval_label);
        this.intervalValueText = this.intervalOption.findViewById(R.id.settings__reminder_detail_interval_amount);
        this.intervalSummaryText = this.intervalOption.findViewById(R.id.settings__reminder_detail_interval_summary);
        this.intervalDivider = this.intervalOption.findViewById(R.id.settings__reminder_detail_interval_separator);
        this.intervalOption.setOnClickListener(this);
        this.intervalValueText.setOnClickListener(this);

        this.offOption = findViewById(R.id.settings__reminder_detail_disabled);
        this.offIcon = this.offOption.findViewById(R.id.settings__reminder_detail_disabled_icon);
        this.offTitleText = this.offOption.findViewById(R.id.settings__reminder_detail_disabled_label);
        this.offOption.setOnClickListener(this);

        // Loaded before the listeners are attached: without an intake reminder the separators
        // never get a click listener.
        this.intakeReminder = ReminderStore.get(this);
        if (this.intakeReminder != null)
        {
            this.offDivider.setOnClickListener(this);
            this.intervalDivider.setOnClickListener(this);
        }

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.settings__reminder);
            ThemeHelpers.tintToolbarIcons(this, myToolbar);
        }

        // Saved state takes precedence over intent extras; with neither, callerSource is
        // UNKNOWN_ERROR_CODE, and a missing key maps -1 through EnumMappers.toErrorValue.
        Bundle callerBundle = savedInstanceState;
        if (callerBundle == null) {
            callerBundle = null;
            if (getIntent() != null && getIntent().getExtras() != null) {
                callerBundle = getIntent().getExtras();
            }
        }
        if (callerBundle == null) {
            this.callerSource = EnumMappers.UNKNOWN_ERROR_CODE;
        } else {
            this.callerSource = EnumMappers.toErrorValue(callerBundle.getInt("remindertype.caller", -1));
        }

        onSyncReady();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        onIntroReady();
    }

    /**
     * Static and independent of this activity's views; the use flag and typ are written with two
     * separate setValue calls.
     */
    public static void saveReminderType(ReminderMode type)
    {
        if (type == null)
        {
            AppHelper.notificationPrefsRef().child("use").setValue(Boolean.FALSE);
            return;
        }
        ReminderMode intervalMode = ReminderMode.INTERVAL;
        // type.value is the number stored in typ, so the INTERVAL and SMART branches write the
        // same fields and differ only in that value.
        final int dbValue = type.value;
        if (type == intervalMode) {
            AppHelper.notificationPrefsRef().child("use").setValue(Boolean.TRUE);
            com.bumptech.glide.UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("rmdr").child("typ").setValue(dbValue);
            return;
        }
        if (type == ReminderMode.SMART) {
            AppHelper.notificationPrefsRef().child("use").setValue(Boolean.TRUE);
            com.bumptech.glide.UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("rmdr").child("typ").setValue(dbValue);
            return;
        }
        // Any mode other than INTERVAL or SMART is rejected.
        throw new RuntimeException("wrong reminderType");
    }

    /** The reminder type screen, told which screen opened it (remindertype.caller). */
    public static Intent createIntent(Context context, int caller) {
        // The caller is stored as given, and onCreate converts it with EnumMappers.toErrorValue
        // when reading it back.
        return new Intent(context, ReminderTypeActivity.class).putExtra("remindertype.caller", caller);
    }
}
