/*
 * Lets the user pick one of three reminder modes (none, smart as type 1, interval as type 2) and
 * edit the value behind the active one. Taps write the choice to the remote settings refs, and the
 * rows are redrawn from the AppConfig cache when onDataChanged reports the "rmdr" or "noti" key,
 * so the screen follows the stored data rather than the tap itself. applyTheme and onFlowComplete
 * also bind from the same cache. The value spinners open either IntakeActivity (request 1024) or
 * an IntervalPickerDialog whose callback writes the new interval in milliseconds.
 */
package com.zalrano.hydrocoach.ui;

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

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.cloud.FirebaseRefs;
import com.zalrano.hydrocoach.cloud.cache.AppConfig;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DayRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailyReminderTime;
import com.zalrano.hydrocoach.share.utils.AmountFormat;
import com.zalrano.hydrocoach.share.utils.ObjectUtils;
import com.zalrano.hydrocoach.ui.components.IntervalPickerDialog;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;
import com.zalrano.hydrocoach.util.DialogHelper;
import com.zalrano.hydrocoach.util.IntervalFormatter;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.util.ThemeUtils;
import com.zalrano.hydrocoach.util.protection.ProtectAppStatus;
import com.zalrano.hydrocoach.util.protection.ProtectAppUtils;
import com.zalrano.hydrocoach.util.reminder.HydrationTimeUtils;
import com.google.firebase.database.DataSnapshot;

public class ReminderTypeActivity extends BaseSecurityActivity implements View.OnClickListener, IntervalPickerDialog.IntervalPickerListener {

    private static final String TAG = LogUtils.makeLogTag(ReminderTypeActivity.class);

    private ViewGroup reminderLayout;

    private TextView noTitle;
    private ImageView noCheckbox;
    private ViewGroup noLayout;

    private ViewGroup smartLayout;
    private ImageView smartCheckbox;
    private TextView smartTitle;
    private TextView smartValue;
    private TextView smartDesc;
    private View smartProtectText;

    private ViewGroup intervalLayout;
    private ImageView intervalCheckbox;
    private TextView intervalTitle;
    private TextView intervalValue;
    private TextView intervalDesc;
    private View intervalProtectText;

    /**
     * Forwarded to IntakeActivity; stays -1 when neither saved state nor intent extras hold
     * "remindertype.caller".
     */
    public int caller = -1;
    /**
     * Assigned only in applyTheme; the other bind paths read the type from the cache directly
     * instead.
     */
    private Integer reminderType = null;
    /**
     * Non-null means protect-app settings exist for this device; it decides both whether the
     * protect hints get click listeners and whether they are shown.
     */
    private ProtectAppStatus protectStatus = null;

    public ReminderTypeActivity() {
        super("ReminderTypeActivity");
    }

    /**
     * The extra key here is the same one read in onCreate and written in onSaveInstanceState, so
     * all three must change together.
     */
    public static Intent createIntent(Context context, int caller) {
        Intent intent = new Intent(context, ReminderTypeActivity.class);
        intent.putExtra("remindertype.caller", caller);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_type);

        reminderLayout = findViewById(R.id.reminder_layout);

        smartLayout = findViewById(R.id.smart_reminder_layout);
        smartCheckbox = smartLayout.findViewById(R.id.smart_reminder_checkbox);
        smartTitle = smartLayout.findViewById(R.id.smart_reminder_title);
        smartValue = smartLayout.findViewById(R.id.smart_reminder_value_spinner);
        smartDesc = smartLayout.findViewById(R.id.smart_reminder_value_desc);
        smartProtectText = smartLayout.findViewById(R.id.smart_reminder_protect_app_text);
        smartLayout.setOnClickListener(this);
        smartValue.setOnClickListener(this);

        intervalLayout = findViewById(R.id.interval_reminder_layout);
        intervalCheckbox = intervalLayout.findViewById(R.id.interval_reminder_checkbox);
        intervalTitle = intervalLayout.findViewById(R.id.interval_reminder_title);
        intervalValue = intervalLayout.findViewById(R.id.interval_reminder_value_spinner);
        intervalDesc = intervalLayout.findViewById(R.id.interval_reminder_value_desc);
        intervalProtectText = intervalLayout.findViewById(R.id.interval_reminder_protect_app_text);
        intervalLayout.setOnClickListener(this);
        intervalValue.setOnClickListener(this);

        noLayout = findViewById(R.id.no_reminder_layout);
        noCheckbox = noLayout.findViewById(R.id.no_reminder_checkbox);
        noTitle = noLayout.findViewById(R.id.no_reminder_title);
        noLayout.setOnClickListener(this);

        // Read once per creation; when null the hints get no listener, and onClick checks again
        // before opening settings.
        protectStatus = ProtectAppUtils.getProtectAppStatus(this);
        if (protectStatus != null) {
            smartProtectText.setOnClickListener(this);
            intervalProtectText.setOnClickListener(this);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.reminder_type_title);

            ThemeUtils.applyToolbarTheme(this, toolbar);
        }

        // Saved state wins over the intent, so after a rotation the caller comes from outState
        // rather than the launching intent.
        Bundle params = savedInstanceState;
        if( params == null ) {
            if( getIntent() != null && getIntent().getExtras() != null) {
                params = getIntent().getExtras();
            } else {
                params = null;
            }
        }
        if( params == null ) {
            caller = -1;
        } else {
            caller = params.getInt("remindertype.caller", -1);
        }

        openStartGate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        openResumeGate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists caller under the extras key so the lookup in onCreate restores it on
        // recreation.
        outState.putInt("remindertype.caller", caller);
    }

    @Override
    protected void applyTheme() {
        // Binds the rows before making reminderLayout visible, so the container appears with a row
        // already selected.
        reminderType = ReminderSettings.getReminderTypeSafely(AppConfig.getInstance().getReminderSettings());
        bindReminderType(reminderType);
        reminderLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onFlowComplete() {
        // Rebinds from the cache without touching the reminderType field.
        bindReminderType(ReminderSettings.getReminderTypeSafely(AppConfig.getInstance().getReminderSettings()));
    }

    @Override
    protected int getThemeResource() {
        return R.style.AppThemeDark;
    }

    @Override
    public void openQuickGoal() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button; other items go to the base class.
        switch( item.getItemId() ) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        int id = view.getId();
        if (id == R.id.smart_reminder_layout) {
            saveReminderType(1);
        } else if (id == R.id.interval_reminder_layout) {
            saveReminderType(2);
        } else if (id == R.id.no_reminder_layout) {
            saveReminderType(-1);
        } else if (id == R.id.smart_reminder_value_spinner) {
            // Opens the intake screen stamped with the current time; its result comes back to
            // onActivityResult under request code 1024.
            startActivityForResult(IntakeActivity.createIntent(this, caller, System.currentTimeMillis(), false, 2), 1024);
        } else if (id == R.id.interval_reminder_value_spinner) {
            // The stored interval seeds the picker, and the trailing 1 is the flag that
            // onIntervalSelected requires before it writes.
            long rucMillis = ReminderSettings.getIntervalMillisSafely(AppConfig.getInstance().getReminderSettings());
            IntervalPickerDialog
                    .newInstance(this, rucMillis, getString(R.string.reminder_type_button_interval_title), getString(R.string.reminder_type_button_interval_desc), 1)
                    .show(getSupportFragmentManager(), "interval_minutes_tag");
        } else if (id == R.id.smart_reminder_protect_app_text) {
            if (protectStatus != null) {
                ProtectAppUtils.openProtectAppSettings(this, protectStatus, null);
            }
        } else if (id == R.id.interval_reminder_protect_app_text) {
            if (protectStatus != null) {
                ProtectAppUtils.openProtectAppSettings(this, protectStatus, null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed intake edit switches the mode to smart; the write is skipped when the cached
        // type is already 1, and only "typ" is written, leaving "use" unchanged.
        if( requestCode == 1024 && resultCode == RESULT_OK ) {
            int typ = 1;
            if( ReminderSettings.getReminderTypeSafely(AppConfig.getInstance().getReminderSettings()) != typ ) {
                FirebaseRefs.getReminderSettingsRef().child("typ").setValue(typ);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Exactly one row ends up selected: non-clickable, accent tint, bold title, details shown,
     * while the other rows are clickable with background tint and hidden details. The use flag is
     * checked first, so with reminders off the "none" row is selected whatever type is stored;
     * otherwise the type picks the row.
     */
    private void bindReminderType(int reminderType) {

        if( !DayRecord.getUseReminderSafely(AppConfig.getInstance().getNotificationSettings()) ) {
            intervalLayout.setClickable(true);
            intervalCheckbox.setColorFilter(ThemeUtils.resolveColor(this, R.attr.hc_background_300, R.color.hc_light_background_300));
            intervalTitle.setTypeface(null, Typeface.NORMAL);
            intervalValue.setVisibility(View.GONE);
            intervalDesc.setVisibility(View.GONE);
            intervalProtectText.setVisibility(View.GONE);

            smartLayout.setClickable( true );
            smartCheckbox.setColorFilter(ThemeUtils.resolveColor(this, R.attr.hc_background_300, R.color.hc_light_background_300));
            smartTitle.setTypeface(null, Typeface.NORMAL);
            smartValue.setVisibility(View.GONE);
            smartDesc.setVisibility(View.GONE);
            smartProtectText.setVisibility(View.GONE);

            noLayout.setClickable(false);
            noCheckbox.setColorFilter(ThemeUtils.resolveColor(this, R.attr.hc_accent, R.color.hc_light_accent));
            noTitle.setTypeface(null, Typeface.BOLD);
        } else if( reminderType == 2 ) {
            // Interval in milliseconds, used both for the value text and as the divisor for the
            // count below.
            long ruc = ReminderSettings.getIntervalMillisSafely(AppConfig.getInstance().getReminderSettings());
            intervalValue.setText(IntervalFormatter.formatInterval(ruc));

            DailyReminderTime rt = ReminderSettings.getRemindingTimeOfDaySafely(AppConfig.getInstance().getReminderSettings(), org.joda.time.b_2.a());
            // An off reminding time falls back to a default, so the explanation always has a start
            // and end to show.
            if( DailyReminderTime.isOff(rt) ) {
                rt = DailyReminderTime.buildDefault(org.joda.time.b_2.a().p());
            }
            long rtStart = DailyReminderTime.getStartTimeOfDaySafely(rt, org.joda.time.b_2.a()).c();
            long rtEnd = DailyReminderTime.getEndTimeOfDaySafely(rt, org.joda.time.b_2.a()).c();
            // Counts reminders in the window, rounding up: 08:00 to 22:00 is 50,400,000 ms; at
            // 3,600,000 ms that is exactly 14, and at 2,700,000 ms (45 min) it is 18.67, which
            // becomes 19.
            int maxCount = (int) Math.ceil(((double) rtEnd - (double) rtStart) / (double) ruc);

            // Minutes are truncated from milliseconds, so 5,400,000 ms shows as 90.
            intervalDesc.setText(getString(R.string.reminder_type_interval_value_explain,
                    String.valueOf((int) (ruc / 60000f)),
                    IntervalFormatter.formatTimeOfDay(rtStart, this),
                    IntervalFormatter.formatTimeOfDay(rtEnd, this),
                    String.valueOf(maxCount)
            ));

            intervalLayout.setClickable( false );
            intervalCheckbox.setColorFilter(ThemeUtils.resolveColor(this, R.attr.hc_accent, R.color.hc_light_accent));
            intervalTitle.setTypeface(null, Typeface.BOLD);
            intervalValue.setVisibility(View.VISIBLE);
            intervalDesc.setVisibility(View.VISIBLE);
            // The protect hint shows only for the selected row, and only when protect status
            // exists.
            intervalProtectText.setVisibility( this.protectStatus == null ? View.GONE : View.VISIBLE );

            smartLayout.setClickable( true );
            smartCheckbox.setColorFilter(ThemeUtils.resolveColor(this, R.attr.hc_background_300, R.color.hc_light_background_300));
            smartTitle.setTypeface(null, Typeface.NORMAL);
            smartValue.setVisibility(View.GONE);
            smartDesc.setVisibility(View.GONE);
            smartProtectText.setVisibility(View.GONE);

            noLayout.setClickable(true);
            noCheckbox.setColorFilter(ThemeUtils.resolveColor(this, R.attr.hc_background_300, R.color.hc_light_background_300));
            noTitle.setTypeface(null, Typeface.NORMAL);
        } else if( reminderType == 1 ) {
            // Amount per smart reminder, formatted in the user's unit both in the spinner and in
            // the description.
            long goalMl = AppConfig.getInstance().getSmartReminderAmount();
            smartValue.setText(
                    AmountFormat.forUnit(AppConfig.getInstance().getUnitType()).format(goalMl)
            );

            // The daily target is the total that the smart reminders are meant to cover.
            long intakeMl = AppConfig.getInstance().getDailyTarget();
            DailyReminderTime rt = ReminderSettings.getRemindingTimeOfDaySafely(AppConfig.getInstance().getReminderSettings(), org.joda.time.b_2.a());
            if( DailyReminderTime.isOff(rt) ) {
                rt = DailyReminderTime.buildDefault(org.joda.time.b_2.a().p());
            }
            long rtStart = DailyReminderTime.getStartTimeOfDaySafely(rt, org.joda.time.b_2.a()).c();
            long rtEnd = DailyReminderTime.getEndTimeOfDaySafely(rt, org.joda.time.b_2.a()).c();

            // Time between smart reminders, derived from the per-reminder amount, the daily target
            // and the window.
            long smartInterval = HydrationTimeUtils.calculateSmartInterval(goalMl, intakeMl, rtStart, rtEnd);
            // Reminders needed to reach the target, rounded up: 2000 / 250 gives 8, while 2000 /
            // 300 is 6.67, which becomes 7. With goalMl at 0 the float division gives Infinity,
            // which the int cast turns into Integer.MAX_VALUE.
            int maxCount = (int) Math.ceil( ((float) intakeMl) / goalMl );

            smartDesc.setText(getString(R.string.reminder_type_smart_value_explain,
                    AmountFormat.forUnit(AppConfig.getInstance().getUnitType()).format(goalMl),
                    AmountFormat.forUnit(AppConfig.getInstance().getUnitType()).format(intakeMl),
                    IntervalFormatter.formatTimeOfDay(rtStart, this),
                    IntervalFormatter.formatTimeOfDay(rtEnd, this),
                    String.valueOf(maxCount),
                    String.valueOf((int) (smartInterval / 60000f))
            ));

            intervalLayout.setClickable(true);
            intervalCheckbox.setColorFilter(ThemeUtils.resolveColor(this, R.attr.hc_background_300, R.color.hc_light_background_300));
            intervalTitle.setTypeface(null, Typeface.NORMAL);
            intervalValue.setVisibility(View.GONE);
            intervalDesc.setVisibility(View.GONE);
            intervalProtectText.setVisibility(View.GONE);

            smartLayout.setClickable( false );
            smartCheckbox.setColorFilter(ThemeUtils.resolveColor(this, R.attr.hc_accent, R.color.hc_light_accent));
            smartTitle.setTypeface(null, Typeface.BOLD);
            smartValue.setVisibility(View.VISIBLE);
            smartDesc.setVisibility(View.VISIBLE);
            smartProtectText.setVisibility( this.protectStatus == null ? View.GONE : View.VISIBLE );

            noLayout.setClickable(true);
            noCheckbox.setColorFilter(ThemeUtils.resolveColor(this, R.attr.hc_background_300, R.color.hc_light_background_300));
            noTitle.setTypeface(null, Typeface.NORMAL);
        } else {
            // Reached only when reminders are on and the stored type is neither 1 nor 2.
            throw new RuntimeException("wrong reminderType");
        }
    }

    @SuppressLint("WrongConstant")
    private void saveReminderType(int type) {
        if( type == -1 ) {
            FirebaseRefs.getNotificationSettingsRef().child("use").setValue(false);
        } else if( type == 2 ) {
            FirebaseRefs.getNotificationSettingsRef().child("use").setValue(true);
            FirebaseRefs.getReminderSettingsRef().child("typ").setValue(type);
        } else if( type == 1 ) {
            FirebaseRefs.getNotificationSettingsRef().child("use").setValue(true);
            FirebaseRefs.getReminderSettingsRef().child("typ").setValue(type);
        } else {
            throw new RuntimeException("wrong reminderType");
        }
    }

    /**
     * Ignores null snapshots and keys other than "rmdr" and "noti"; for those it rebinds from the
     * cache, runs a DialogHelper built with setForce(true), and marks the result OK so the
     * launching screen can tell that settings changed.
     */
    @Override
    public void onDataChanged(DataSnapshot d) {
        if (d != null && (
                ObjectUtils.equals(d.getKey(), "rmdr")
                        || ObjectUtils.equals(d.getKey(), "noti")
                )) {
            bindReminderType(ReminderSettings.getReminderTypeSafely(AppConfig.getInstance().getReminderSettings()));

            new DialogHelper
                    .Builder().setForce( true )
                    .build().execute( this );
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onIntervalSelected(int recentIntervalMin, int flag) {
        if( recentIntervalMin > 0 && flag == 1 ) {
            FirebaseRefs.getReminderSettingsRef().child("intrvl").setValue(recentIntervalMin * 60000);
        }
    }

}
