/*
 * Handles each incoming intent on the IntentService worker thread, using five boolean extras to
 * choose which side effects to run: scheduling the drink reminder, scheduling the perma data
 * update, refreshing home-screen widgets, posting the drink reminder notification (optionally
 * followed by the alert screen), and showing or dismissing the perma notification. Before any of
 * these, a one-time step guarded by a preference flag resets the drink interval and reschedules
 * the perma update. The drink notification path reads the day schedule and intake state, picks a
 * reminder type, and advances rotating text and tip indexes stored in preferences. It then builds
 * either a custom-view notification on API 24+ or a compat notification on older versions, and
 * mirrors the data to a connected wear device. All of this runs inside one try block.
 */
package com.zalrano.hydrocoach.util;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.share.util.AmountFormatter;
import com.zalrano.hydrocoach.share.sync.Logger;
import com.zalrano.hydrocoach.share.cup.CupIcons;
import com.zalrano.hydrocoach.share.cup.CupRecord;
import com.zalrano.hydrocoach.share.util.schedule.DaySchedule;
import com.zalrano.hydrocoach.share.widgets.hydrationpie.Interval;
import com.zalrano.hydrocoach.ui.AlertActivity;
import com.zalrano.hydrocoach.util.accounts.UserAccounts;
import com.zalrano.hydrocoach.util.intake.IntakeHelper;
import com.zalrano.hydrocoach.util.reminder.DrinkReminderUtils;
import com.zalrano.hydrocoach.util.state.IntakeStateCache;
import com.zalrano.hydrocoach.wear.WearSyncServiceOnPhone;

import java.util.ArrayList;

/**
 * Has no state of its own; everything it reads or writes lives in preferences, AppSettings, the
 * scheduler and the notification manager, so repeated intents act on shared persistent state.
 */
public class UpdatePeripheryService extends IntentService {

    private static final String TAG = Logger.tagFor(UpdatePeripheryService.class);

    /**
     * IntentService requires a public no-argument constructor so the system can create the
     * service; the string passed to super names the worker thread.
     */
    public UpdatePeripheryService() {
        super("UpdatePeripheryService");
    }

    /**
     * Runs on a background worker thread, and queued intents are handled one after another, so the
     * preference read-modify-write steps below never overlap within this service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            // A missing extra reads as false, so an intent without extras only runs the one-time
            // migration check and does nothing else.
            boolean startDrinkReminder = intent.getBooleanExtra(
                    "com.zalrano.hydrocoach.EXTRA_START_DRINK_REMINDER", false);
            boolean startPermaDataUpdate = intent.getBooleanExtra(
                    "com.zalrano.hydrocoach.EXTRA_START_PERMA_DATA_UPDATE", false);
            boolean pushWidgetUpdate = intent.getBooleanExtra(
                    "com.zalrano.hydrocoach.EXTRA_PUSH_WIDGET_UPDATE", false);
            boolean showDrinkNotification = intent.getBooleanExtra(
                    "com.zalrano.hydrocoach.EXTRA_SHOW_DRINK_NOTIFICATION", false);
            boolean showPermaNotification = intent.getBooleanExtra(
                    "com.zalrano.hydrocoach.EXTRA_SHOW_PERMA_NOTIFICATION", false);

            // One-time migration: once the flag is set, this block is skipped on every later
            // intent.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(UpdatePeripheryService.this.getApplicationContext());
            // The reset must come before the flag is written; if the flag were saved first and the
            // reset then threw, the reset would never run again.
            if (!prefs.getBoolean("did_fix_drink_notification_interval_bug", false)) {
                // apply workaround
                ReminderScheduler.resetDrinkInterval(UpdatePeripheryService.this.getApplicationContext());

                // did apply workaround
                final SharedPreferences.Editor defaultPrefsEditor = PreferenceManager.getDefaultSharedPreferences(UpdatePeripheryService.this.getApplicationContext()).edit();
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a later intent already sees true even before the disk write
                // finishes.
                defaultPrefsEditor.putBoolean("did_fix_drink_notification_interval_bug", true);
                defaultPrefsEditor.apply();

                // reschedule perma data update
                ReminderScheduler.schedulePermaDataUpdate(UpdatePeripheryService.this.getApplicationContext());
            }

            // Each of the following blocks depends only on its own extra, so one intent can
            // trigger several actions; they run in the order written.
            if (startDrinkReminder)
                ReminderScheduler.scheduleDrinkReminder(
                        UpdatePeripheryService.this.getApplicationContext());

            // If the migration above already ran, the perma data update is scheduled a second time
            // here, which simply repeats the same scheduling call.
            if (startPermaDataUpdate)
                ReminderScheduler.schedulePermaDataUpdate(
                        UpdatePeripheryService.this.getApplicationContext());

            // hasWidgets is checked first so that no render work is done when the user has placed
            // no widgets.
            if (pushWidgetUpdate &&
                    WidgetRenderer.hasWidgets(
                            UpdatePeripheryService.this.getApplicationContext()))
                WidgetRenderer.pushWidgetUpdate(
                        UpdatePeripheryService.this.getApplicationContext());

            // The notification itself is gated below, but the alert activity check at the end of
            // this block runs whenever this extra is true, with its own conditions.
            if (showDrinkNotification) {
                Context context = UpdatePeripheryService.this.getApplicationContext();
                // All three conditions must hold: notifications on, reminders on, and the current
                // time inside the user's schedule; otherwise nothing is posted, though the alert
                // check further down still runs.
                if (NotificationGate.isNotificationsEnabled(context) &&
                        NotificationGate.isReminderEnabled(context) &&
                        AppSettings.getInstance(context).isWithinSchedule(
                                System.currentTimeMillis())) {
                    // the pro package shows its own drink notification
                    if (LanguageUtils.isPackageInstalled(context, "com.zalrano.hydrocoach.pro")) {
                        // When the pro package is installed, the rest of this branch is skipped
                        // entirely, so no text or tip indexes advance and no wear sync happens
                        // here.
                        NotificationIntents.showProDrinkNotification(context);
                    } else {
                        // load some data
                        DaySchedule schedule = UserAccounts.loadSchedule(context, a.a.a.c_2.a());

                        // calculate pending amount
                        int pendingAmount = DrinkReminderUtils.pendingCount(context, schedule,
                                DrinkReminderUtils.targetAmount(context, schedule));
                        // The cached intake amount is passed through scaledAmount, so
                        // currentAmount is in the same units that reminderType and
                        // remainingForRange compare against intakeAmount.
                        int currentAmount = DrinkReminderUtils.scaledAmount(context,
                                IntakeStateCache.instance().getStateFor(context, schedule).amount);
                        // intakeAmount is used below to suppress the first reminder once any
                        // intake exists.
                        int intakeAmount = DrinkReminderUtils.intakeAmount(context, schedule);

                        // check if notification is pending (type 10 is the first reminder)
                        ArrayList<Interval> intervals = DrinkReminderUtils.intervalsFor(context, schedule);
                        // The reminder type drives nearly everything below: title, body, icon,
                        // sound, color and which text-index key advances. Type 10 is the first
                        // reminder of the day.
                        int buttonType = DrinkReminderUtils.reminderType(intervals, intakeAmount, currentAmount);
                        // Type 10 passes this gate even when pendingAmount is zero or negative;
                        // any other type is shown only while an amount is still pending.
                        if (pendingAmount > 0 || buttonType == 10) {
                            // Suppresses the first reminder once intake is already recorded. For
                            // example, type 10 with intakeAmount 250 is skipped, and type 10 with
                            // intakeAmount 0 is shown.
                            if (!(intakeAmount > 0 && buttonType == 10)) {
                                // get data
                                int cupIndex = AppSettings.getInstance(context).getCupIndex();
                                // The cup size for the selected cup index is the key used by the
                                // three IntakeHelper lookups that follow.
                                int cupValue = AppSettings.getInstance(context).getCupSizeFor(context, cupIndex);
                                // May be null; each later use checks for null and hides the
                                // matching button or action.
                                CupRecord firstCupRecord = IntakeHelper.recordFor(context, cupValue);
                                // When no record exists, the default amount for the cup index is
                                // used, so subText always gets a number.
                                int amount1 = firstCupRecord != null ? firstCupRecord.amount : AppSettings.getInstance(context).getDefaultAmount(cupIndex);
                                // The second and third records may also be null and are handled
                                // the same way as the first.
                                CupRecord secondCupRecord = IntakeHelper.nextRecordFor(context, cupValue, cupIndex);
                                CupRecord thirdCupRecord = IntakeHelper.lastRecordFor(context, cupValue, cupIndex);
                                // singleTap is inverted further down: when it is false, buttons
                                // use the quick-add intent; when it is true, each button carries
                                // its own cup record.
                                boolean singleTap = AppSettings.getInstance(context).isSingleTap();

                                // typeRange only affects the accent color on pre-API-24 devices;
                                // on API 24+ it is computed but not used.
                                int typeRange = DrinkReminderUtils.remainingForRange(
                                        intervals, intakeAmount, currentAmount
                                );

                                int color;
                                // On API 24+ the color is always the app's primary color; on older
                                // versions it depends on the reminder range, except for type 10,
                                // which uses a fixed color.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    color = context.getColor(R.color.app_primary);
                                } else {
                                    // Resources.getColor(int) without a theme is used here because
                                    // Context.getColor is only available from API 23.
                                    if (buttonType != 10) {
                                        color = DrinkReminderUtils.colorFor(context, typeRange);
                                    } else {
                                        color = context.getResources().getColor(R.color.basic_yellow);
                                    }
                                }

                                // light color chosen in the settings, -1 means no light
                                int lightColor;
                                // Maps the stored index to an RGB value for setLights; -1 means no
                                // light and prevents the setLights calls below.
                                switch (AppSettings.getInstance(context).getLightColorIndex()) {
                                    case 0:
                                        // Index 0 disables the light, so both builders skip
                                        // setLights.
                                        lightColor = -1;
                                        break;
                                    case 1:
                                        lightColor = 0xFFFFFF;
                                        break;
                                    case 2:
                                        lightColor = 0xFF0000;
                                        break;
                                    case 3:
                                        lightColor = 0xFFCC00;
                                        break;
                                    case 4:
                                        lightColor = 0xCD00;
                                        break;
                                    case 5:
                                        lightColor = 0xFFFF;
                                        break;
                                    case 6:
                                        lightColor = 0x99FF;
                                        break;
                                    case 7:
                                        lightColor = 0x990099;
                                        break;
                                    // Any index outside 0 to 7 falls back to the same value as
                                    // index 4.
                                    default:
                                        lightColor = 0xCD00;
                                        break;
                                }

                                // vibration pattern depends on the settings
                                long[] vibratePattern = { 0, 0 };
                                // The pattern only matters when the notification is not silent,
                                // because setVibrate is called only inside the non-silent
                                // branches.
                                if (AppSettings.getInstance(context).isVibrateEnabled())
                                    vibratePattern = new long[]{ 1000, 1000 };

                                // get data
                                final String text = DrinkReminderUtils.titleFor(context, buttonType);
                                // Title, body and sub text are all chosen from the reminder type;
                                // subText also includes the pending amount and amount1.
                                final String expandedText = DrinkReminderUtils.bodyFor(context, buttonType);
                                // subText is used only by the compat builder in big-style mode;
                                // the API 24+ branch does not show it.
                                final String subText = DrinkReminderUtils.subTextFor(context, buttonType, pendingAmount, amount1);

                                // advance the rotating reminder text index of this reminder type
                                AppSettings appState = AppSettings.getInstance(context);
                                // The stored index cycles from 0 to 9: a stored 9 becomes -1 and
                                // then 0 after the increment below, while a stored 4 becomes 5.
                                int textIndex = appState.getReminderTextIndex(buttonType);
                                // The wrap check happens before the increment, so the value
                                // written is never above 9.
                                if (textIndex >= 9)
                                    textIndex = -1;
                                // Each reminder type has its own preference key, so each type
                                // rotates its text independently of the others.
                                switch (buttonType) {
                                    case 10: {
                                        // The editor is taken from the AppSettings preferences, so
                                        // getReminderTextIndex sees the new value on its next
                                        // read.
                                        SharedPreferences.Editor editor = appState.prefs.edit();
                                        textIndex++;
                                        editor.putInt("ReminderTextIndexFirst", textIndex).apply();
                                        break;
                                    }
                                    case 20: {
                                        SharedPreferences.Editor editor = appState.prefs.edit();
                                        textIndex++;
                                        editor.putInt("ReminderTextIndexOnSchedule1x", textIndex).apply();
                                        break;
                                    }
                                    case 21: {
                                        SharedPreferences.Editor editor = appState.prefs.edit();
                                        textIndex++;
                                        editor.putInt("ReminderTextIndexOnSchedule2x", textIndex).apply();
                                        break;
                                    }
                                    case 22: {
                                        SharedPreferences.Editor editor = appState.prefs.edit();
                                        textIndex++;
                                        editor.putInt("ReminderTextIndexOnScheduleGreater2x", textIndex).apply();
                                        break;
                                    }
                                    case 30: {
                                        SharedPreferences.Editor editor = appState.prefs.edit();
                                        textIndex++;
                                        editor.putInt("ReminderTextIndexOneGlasDelay1x", textIndex).apply();
                                        break;
                                    }
                                    case 31: {
                                        SharedPreferences.Editor editor = appState.prefs.edit();
                                        textIndex++;
                                        editor.putInt("ReminderTextIndexOneGlasDelay2x", textIndex).apply();
                                        break;
                                    }
                                    case 32: {
                                        SharedPreferences.Editor editor = appState.prefs.edit();
                                        textIndex++;
                                        editor.putInt("ReminderTextIndexOneGlasDelayGreater2x", textIndex).apply();
                                        break;
                                    }
                                    case 40: {
                                        SharedPreferences.Editor editor = appState.prefs.edit();
                                        textIndex++;
                                        editor.putInt("ReminderTextIndexSecondGlasDelay1x", textIndex).apply();
                                        break;
                                    }
                                    case 41: {
                                        SharedPreferences.Editor editor = appState.prefs.edit();
                                        textIndex++;
                                        editor.putInt("ReminderTextIndexSecondGlasDelay2x", textIndex).apply();
                                        break;
                                    }
                                    case 42: {
                                        SharedPreferences.Editor editor = appState.prefs.edit();
                                        textIndex++;
                                        editor.putInt("ReminderTextIndexSecondGlasDelayGreater2x", textIndex).apply();
                                        break;
                                    }
                                    case 50: {
                                        SharedPreferences.Editor editor = appState.prefs.edit();
                                        textIndex++;
                                        editor.putInt("ReminderTextIndexMoreThanTwoGlassesDelay", textIndex).apply();
                                        break;
                                    }
                                    // Types without a case listed here never advance, so their
                                    // index stays at its stored value.
                                    default:
                                        break;
                                }

                                // advance the tip index, except for the first reminder
                                if (buttonType != 10) {
                                    AppSettings tipState = AppSettings.getInstance(context);
                                    // The tip index cycles from 0 to 21: a stored 21 becomes -1
                                    // and then 0, while a stored 5 becomes 6.
                                    int tipIndex = tipState.getTipIndex();
                                    if (tipIndex >= 21)
                                        tipIndex = -1;
                                    tipIndex++;
                                    // The in-memory field and the stored preference are both
                                    // updated, so later reads match without reloading preferences.
                                    tipState.tipIndex = tipIndex;
                                    tipState.prefs.edit().putInt("ReminderTipTextIndex", tipState.tipIndex).apply();
                                }

                                // Type 10 uses the first-reminder title; every other type shares
                                // one general drink title. bigTitle is also sent to wear.
                                String bigTitle;
                                if (buttonType != 10) {
                                    bigTitle = context.getString(R.string.notification_drink_title);
                                } else {
                                    bigTitle = context.getString(R.string.notification_drink_first_expand_title);
                                }

                                // note: we use different notification format for android API 24+ only
                                //       for all other versions we use a more compatible way
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // The collapsed and expanded views both take their icon from
                                    // the reminder type, so they always show the same image.
                                    int imageId = DrinkReminderUtils.iconResFor(buttonType);

                                    // create collapsed view content
                                    RemoteViews collapsedContentView = new RemoteViews(
                                            context.getPackageName(), R.layout.notification_drink_content
                                    );
                                    // The same layout ids (title, text, image, content_layout) are
                                    // reused in both layouts, so both views are filled in the same
                                    // way.
                                    collapsedContentView.setTextViewText(R.id.title, bigTitle);
                                    collapsedContentView.setTextViewText(R.id.text, text);
                                    collapsedContentView.setImageViewResource(R.id.image, imageId);
                                    // Tapping the body of either custom view fires the same
                                    // content intent; the builder itself sets no content intent in
                                    // this branch.
                                    collapsedContentView.setOnClickPendingIntent(R.id.content_layout,
                                            NotificationIntents.contentIntent(context));

                                    // expanded title and image
                                    String expandedTitle = context.getString(R.string.notification_drink_expand_title);
                                    // Equal to imageId above, since both come from the same call
                                    // with the same type.
                                    int expandedImageId = DrinkReminderUtils.iconResFor(buttonType);

                                    // load some settings
                                    boolean actions = AppSettings.getInstance(context).isActionsEnabled();
                                    // When single is true, each button starts the quick-add
                                    // intent; when false, it starts a record intent for that
                                    // button's specific cup record.
                                    boolean single = !singleTap;

                                    // create expanded view content
                                    RemoteViews expandedContentView = new RemoteViews(
                                            context.getPackageName(), R.layout.notification_drink_content_expand
                                    );
                                    expandedContentView.setTextViewText(R.id.title, expandedTitle);
                                    expandedContentView.setTextViewText(R.id.text, expandedText);
                                    expandedContentView.setImageViewResource(R.id.image, expandedImageId);
                                    expandedContentView.setOnClickPendingIntent(R.id.content_layout,
                                            NotificationIntents.contentIntent(context));

                                    // setup actions
                                    if (!actions) {
                                        // With actions turned off, the whole button row is hidden;
                                        // otherwise each of the three buttons is filled or hidden
                                        // on its own.
                                        expandedContentView.setViewVisibility(R.id.action_layout, View.GONE);
                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        // add action buttons
                                        if (firstCupRecord != null) {
                                            // Label and compound drawable both come from the first
                                            // record and cup index; the drawable depends on single
                                            // as well.
                                            expandedContentView.setTextViewText(R.id.amount1, AmountFormatter.amountText(firstCupRecord.amount, cupIndex));
                                            expandedContentView.setTextViewCompoundDrawables(R.id.amount1, 0, CupIcons.getRecordDrawableResId(context, cupIndex, firstCupRecord, single, false), 0, 0);
                                            // Request codes 1010, 1011 and 1012 keep the three
                                            // buttons' PendingIntents separate, because
                                            // PendingIntent matching ignores extras but includes
                                            // the request code.
                                            if (single)
                                                expandedContentView.setOnClickPendingIntent(R.id.amount1, NotificationIntents.quickAddIntent(context, true, false));
                                            else
                                                expandedContentView.setOnClickPendingIntent(R.id.amount1, NotificationIntents.recordIntent(context, firstCupRecord, 1010, true, false));
                                        } else {
                                            expandedContentView.setViewVisibility(R.id.amount1, View.GONE);
                                        }

                                        // Same pattern as the first button, with request code
                                        // 1011.
                                        if (secondCupRecord != null) {
                                            expandedContentView.setTextViewText(R.id.amount2, AmountFormatter.amountText(secondCupRecord.amount, cupIndex));
                                            expandedContentView.setTextViewCompoundDrawables(R.id.amount2, 0, CupIcons.getRecordDrawableResId(context, cupIndex, secondCupRecord, single, false), 0, 0);
                                            if (single)
                                                expandedContentView.setOnClickPendingIntent(R.id.amount2, NotificationIntents.quickAddIntent(context, true, false));
                                            else
                                                expandedContentView.setOnClickPendingIntent(R.id.amount2, NotificationIntents.recordIntent(context, secondCupRecord, 1011, true, false));
                                        } else {
                                            expandedContentView.setViewVisibility(R.id.amount2, View.GONE);
                                        }

                                        // Same pattern again, with request code 1012; only the
                                        // expanded phone view has a third button, while wear gets
                                        // two actions below.
                                        if (thirdCupRecord != null) {
                                            expandedContentView.setTextViewText(R.id.amount3, AmountFormatter.amountText(thirdCupRecord.amount, cupIndex));
                                            expandedContentView.setTextViewCompoundDrawables(R.id.amount3, 0, CupIcons.getRecordDrawableResId(context, cupIndex, thirdCupRecord, single, false), 0, 0);
                                            if (single)
                                                expandedContentView.setOnClickPendingIntent(R.id.amount3, NotificationIntents.quickAddIntent(context, true, false));
                                            else
                                                expandedContentView.setOnClickPendingIntent(R.id.amount3, NotificationIntents.recordIntent(context, thirdCupRecord, 1012, true, false));
                                        } else {
                                            expandedContentView.setViewVisibility(R.id.amount3, View.GONE);
                                        }
                                    }

                                    // DecoratedCustomViewStyle lets the system draw the header
                                    // around the custom views; the standard title and text are set
                                    // as well.
                                    Notification.Builder builder = new Notification.Builder(context);
                                    builder.setSmallIcon(R.drawable.ic_drink_notification)
                                            .setContentTitle(bigTitle)
                                            .setContentText(text)
                                            .setCustomContentView(collapsedContentView)
                                            .setCustomBigContentView(expandedContentView)
                                            .setStyle(new Notification.DecoratedCustomViewStyle())
                                            .setColor(color)
                                            .setShowWhen(true)
                                            .setAutoCancel(true);

                                    // Lights blink with 2000 ms on and 2000 ms off whenever a
                                    // light color is chosen.
                                    if (lightColor != -1)
                                        builder.setLights(lightColor, 2000, 2000);

                                    // In silent mode neither sound nor vibration is set.
                                    if (!AppSettings.getInstance(context).isSilent()) {
                                        // The first reminder (type 10) never gets a sound, but
                                        // still gets the vibration pattern below.
                                        if (buttonType != 10) {
                                            if (AppSettings.getInstance(context).hasCustomSound())
                                                builder.setSound(Uri.parse(AppSettings.getInstance(context).getSoundUri()));
                                            else
                                                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131230723"));
                                        }
                                        // With vibration turned off in settings, the {0, 0}
                                        // pattern is passed here.
                                        builder.setVibrate(vibratePattern);
                                    }

                                    // Request code 34 with FLAG_UPDATE_CURRENT means every drink
                                    // notification reuses the same dismiss PendingIntent, so
                                    // swiping it away sends that dismiss action to a service.
                                    builder.setDeleteIntent(
                                            PendingIntent.getService(context, 34,
                                                    new Intent("com.zalrano.hydrocoach.wear.drinknotification.DISMISS"),
                                                    PendingIntent.FLAG_UPDATE_CURRENT));

                                    // add actions for wear
                                    Notification.WearableExtender wearableExtender = new Notification.WearableExtender();
                                    // Only the first two cup records become wear actions, and each
                                    // is added only when it is not null.
                                    if (AppSettings.getInstance(context).isActionsEnabled()) {
                                        if (firstCupRecord != null)
                                            wearableExtender.addAction(NotificationIntents.recordActionWear(
                                                    context, firstCupRecord, cupIndex, 1010, !singleTap));

                                        if (secondCupRecord != null)
                                            wearableExtender.addAction(NotificationIntents.recordActionWear(
                                                    context, secondCupRecord, cupIndex, 1011, !singleTap));
                                    }
                                    // extend() copies the wearable actions into the builder's
                                    // extras, so it must be called before build().
                                    builder.extend(wearableExtender);

                                    // Wear devices also receive the drink data through the sync
                                    // service whenever one is connected, in addition to any
                                    // bridged notification.
                                    if (WearUtils.isWearConnected(context)) {
                                        WearSyncServiceOnPhone.notifyDrinkNotification(context, firstCupRecord, secondCupRecord, bigTitle, text, buttonType, cupIndex);
                                    }

                                    // Both branches post with id 0, so each new drink notification
                                    // replaces the previous one instead of piling up.
                                    NotificationManagerCompat nm = NotificationManagerCompat.from(context);
                                    nm.notify(
                                            0,
                                            builder.build()
                                    );
                                } else {
                                    // Compat builder used below API 24; the style object is
                                    // configured first and attached only in big-style mode.
                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

                                    // set expanded content text
                                    android.support.v4.app.cm style = new android.support.v4.app.cm();
                                    // Non-first reminders set three style values (expand title,
                                    // expandedText, text); type 10 sets two and uses text where
                                    // other types use expandedText.
                                    if (buttonType != 10) {
                                        style.a(context.getString(R.string.notification_drink_expand_title));
                                        style.c(expandedText);
                                        style.b(text);
                                    } else {
                                        style.a(context.getString(R.string.notification_drink_first_expand_title));
                                        style.c(text);
                                    }

                                    // test if user toggled the popup style
                                    if (AppSettings.getInstance(context).useBigStyle()) {
                                        // Big-style mode uses the computed title, text, sub text,
                                        // large icon and accent color. setLocalOnly(true) keeps
                                        // this notification from being bridged to wearables, which
                                        // get the data through the sync call below instead.
                                        builder
                                                .setContentTitle(bigTitle)
                                                .setLocalOnly(true)
                                                .setCategory(NotificationCompat.CATEGORY_STATUS)
                                                .setColor(color)
                                                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                                .setContentText(text)
                                                .setSubText(subText)
                                                .setStyle(style)
                                                .setSmallIcon(R.drawable.ic_drink_notification)
                                                .setLargeIcon(DrinkReminderUtils.largeIconFor(context, buttonType))
                                                .setContentIntent(NotificationIntents.contentIntent(context))
                                                .setAutoCancel(true);
                                    } else {
                                        // Plain mode ignores the reminder type for display: the
                                        // title, text and blue color are fixed, and no style, sub
                                        // text or large icon is set.
                                        builder
                                                .setContentTitle(context.getString(R.string.notification_drink_title))
                                                .setLocalOnly(true)
                                                .setCategory(NotificationCompat.CATEGORY_STATUS)
                                                .setColor(context.getResources().getColor(R.color.basic_blue))
                                                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                                .setContentText(context.getString(R.string.notification_drink_popup_description_refill))
                                                .setSmallIcon(R.drawable.ic_drink_notification)
                                                .setContentIntent(NotificationIntents.contentIntent(context))
                                                .setAutoCancel(true);
                                    }

                                    // Light, sound and vibration follow the same rules as the API
                                    // 24+ branch.
                                    if (lightColor != -1)
                                        builder.setLights(lightColor, 2000, 2000);

                                    // As above, type 10 gets vibration but no sound, and silent
                                    // mode sets neither.
                                    if (!AppSettings.getInstance(context).isSilent()) {
                                        if (buttonType != 10) {
                                            if (AppSettings.getInstance(context).hasCustomSound())
                                                builder.setSound(Uri.parse(AppSettings.getInstance(context).getSoundUri()));
                                            else
                                                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131230723"));
                                        }
                                        builder.setVibrate(vibratePattern);
                                    }

                                    // Actions are added in both big-style and plain mode; only the
                                    // first two records can appear, each added only when it is not
                                    // null.
                                    if (AppSettings.getInstance(context).isActionsEnabled()) {
                                        // add action buttons
                                        if (firstCupRecord != null)
                                            builder.addAction(
                                                    NotificationIntents.recordActionCompat(context, firstCupRecord, cupIndex, 1010, !singleTap));
                                        if (secondCupRecord != null)
                                            builder.addAction(
                                                    NotificationIntents.recordActionCompat(context, secondCupRecord, cupIndex, 1011, !singleTap));
                                    }

                                    // Same request code and flag as the API 24+ branch, so both
                                    // branches share one dismiss PendingIntent.
                                    builder.setDeleteIntent(
                                            PendingIntent.getService(context, 34,
                                                    new Intent("com.zalrano.hydrocoach.wear.drinknotification.DISMISS"),
                                                    PendingIntent.FLAG_UPDATE_CURRENT));

                                    // Because the compat notification is local-only, this call is
                                    // the only way this branch reaches wear devices.
                                    if (WearUtils.isWearConnected(context)) {
                                        // send to wear devices
                                        WearSyncServiceOnPhone.notifyDrinkNotification(context, firstCupRecord, secondCupRecord, bigTitle, text, buttonType, cupIndex);
                                    }

                                    // show notification
                                    NotificationManagerCompat nm = NotificationManagerCompat.from(context);
                                    // Id 0 matches the API 24+ branch, so either branch replaces
                                    // the current drink notification.
                                    nm.notify(
                                            0,
                                            builder.build()
                                    );
                                }
                            }
                        }
                    }
                }

                // show activity if it's enabled by the user and if schedule is valid
                if (AppSettings.getInstance(getApplicationContext()).isAlertEnabled() &&
                        AppSettings.getInstance(getApplicationContext()).isWithinSchedule(System.currentTimeMillis())) {
                    // Only the alert setting and the schedule are checked here, not the
                    // notification or reminder switches, so the alert can open even when the
                    // notification was skipped.
                    Intent intent1 = new Intent(getApplicationContext(), AlertActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a service
                    // context rather than from an activity.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                }
            }

            // When notifications or reminders are turned off, nothing happens here, so an existing
            // perma notification is neither shown again nor dismissed.
            if (showPermaNotification &&
                    NotificationGate.isNotificationsEnabled(getApplicationContext()) &&
                    NotificationGate.isReminderEnabled(getApplicationContext())) {
                // The perma setting decides between showing and dismissing, so the same extra both
                // refreshes and removes the perma notification.
                if (AppSettings.getInstance(getApplicationContext()).isPermaNotificationEnabled())
                    NotificationIntents.showPermaNotification(getApplicationContext());
                else
                    NotificationIntents.dismissPermaNotification(getApplicationContext());
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
