/*
 * Builds and posts the app's notifications: a drink reminder under id 0, an ongoing progress
 * notification under id 1 and a low-importance foreground-service notification, plus chooser
 * intents that view or share an exported CSV. The two show methods read totals and cup entries
 * from a HydrationState and values from a GoalCalculator, refreshing it before each field read.
 * They then use standard styles below Android N and custom RemoteViews layouts from N on. Cup
 * buttons either open MainActivity or send a DrinkLogCrud intent to a receiver or service. Each
 * builder path creates its channel before posting, and reminder and tip texts rotate through
 * indices kept in SharedPreferences.
 */
package app.notification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import androidx.core.content.ContextCompat;


import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.graphics.drawable.IconCompat;

import app.analytics.AnalyticsHelper;
import app.drink.DrinkTypes;
import app.model.ReminderMode;
import app.prefs2.AppPreferences;
import app.reminder.AnalyticsLogger;
import app.reminder.HydrationState;
import app.util2.AppUtils;
import util.ValueUtils;
import app.widget.intent.DrinkLogCrud;
import app.reminder.ImportanceComparator;
import app.format.DayLabelFormatter;

import com.bumptech.glide.HydroCoachUtils;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.receiver.DrinkReminderReceiver;
import com.zalrano.hydrocoach.receiver.NotificationActionReceiver;
import com.zalrano.hydrocoach.services.DrinkLogCrudService;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DayRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.reminder.DrinkReminderPopupActivity;
import com.zalrano.hydrocoach.ui.uicomponents.hydrationpie.HydrationPie;

import app.work.CupIconRenderer;

import logging.ErrorLogger;

import goal.GoalCalculator;

import units.AmountFormatter;
import units.UnitType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

/**
 * Declared abstract and holding only static members, so it is never instantiated; every method
 * takes the Context or Activity it needs and keeps no state of its own between calls, apart from
 * what it reads from and writes to AppPreferences.
 */
public abstract class DrinkNotifications {

    /**
     * Log tag built from the simple class name through ValueUtils.makeLogTag; it is used when the
     * large-icon drawing in createLargeIcon fails and falls back to a plain bitmap.
     */
    public static final String TAG = ValueUtils.makeLogTag(DrinkNotifications.class.getSimpleName());

    /** The drink reminder's channel (sound, lights and vibration from the user's settings). */
    public static final String CHANNEL_ID_DRINK = "drink-notification";
    /** The channel of the foreground-service notifications. */
    public static final String CHANNEL_ID_MISC = "miscellaneous-notification";
    /** The permanent progress notification's discrete channel. */
    public static final String CHANNEL_ID_PERMA = "perma-notification-1";
    /** The permanent notification's first channel, made with the wrong importance; it is deleted. */
    public static final String CHANNEL_ID_PERMA_LEGACY = "perma-notification";

    /**
     * Removes the reminder by the same null tag and id 0 that showDrinkReminder passes to notify,
     * so a reminder already on screen disappears. showDrinkReminder also calls this when
     * isProVersionInstalled is true.
     */
    public static void cancelDrinkNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(null, 0);
    }

    /**
     * Returns a built notification without posting it; the caller decides how it is shown. The
     * channel is created first because on O and above a notification that names a missing channel
     * is not shown.
     */
    public static Notification createMiscNotification(Context context) {
        // The builder below names the channel by the literal "miscellaneous-notification", which
        // must stay equal to CHANNEL_ID_MISC, the id createMiscChannel registers; if the two drift
        // apart the notification has no channel on O and above.
        createMiscChannel(context);
        //Build notification
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "miscellaneous-notification");
        builder.setContentTitle(context.getString(R.string.save_drink_label));
        builder.setContentText(context.getString(R.string.miscellaneous_tap_to_show));
        // With only-alert-once, reposting this notification under the same id updates it silently
        // instead of sounding or peeking again.
        builder.setOnlyAlertOnce(true);
        //Show time
        final long currentTimeMillis = System.currentTimeMillis();
        // The timestamp is taken when the notification is built, and setShowWhen makes the system
        // display it in the header.
        builder.setWhen(currentTimeMillis);
        builder.setShowWhen(true);
        //Set Icon
        builder.setSmallIcon(R.drawable.ic_hc_logo_nts);
        //Create
        return builder.build();
    }

    /**
     * Returns a chooser for viewing the CSV with any app that accepts text/csv, or null when
     * either argument is null or no installed activity resolves the intent, so callers must check
     * for null before starting it.
     */
    public static Intent createCsvViewIntent(Activity activity, Uri csvUri) {
        if(activity == null) return null;
        if(csvUri == null) return null;
        Intent shareIntent = new Intent(Intent.ACTION_VIEW);
        // setFlags replaces any earlier flags; the read grant lets the receiving app open the
        // content URI without holding its own permission for it.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setDataAndType(csvUri, "text/csv");
        // resolveActivity returns null when no activity matches; checking first avoids handing the
        // chooser an intent nothing can handle.
        if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
            return Intent.createChooser(shareIntent, null);
        }
        return null;
    }

    /**
     * Builds a send chooser for the CSV with a subject and a body that names the day count, the
     * app name and both dates formatted in the device's short date format. If nothing handles
     * ACTION_SEND it falls back to a plain view intent typed text/plain, and returns null if that
     * also has no handler or an argument is null.
     */
    public static Intent createShareIntent(Activity activity, Uri csvUri, DateTime startDateCalendar, DateTime endDateCalendar) {
        if(activity == null) return null;
        if(csvUri == null) return null;

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The MIME type comes from the content resolver for this URI rather than a fixed string,
        // so the send targets offered match what the provider reports.
        shareIntent.setDataAndType(csvUri, activity.getContentResolver().getType(csvUri));
        shareIntent.putExtra(Intent.EXTRA_STREAM, csvUri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_csv_subject_intent_extra));
        // The four format arguments are, in order: the number of days ValueUtils.daysBetween
        // computes from the two millisecond times, the app name, the start date and the end date,
        // each date passed through DateFormat.getDateFormat.
        shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_csv_subject_text_intent_extra,
                String.valueOf(ValueUtils.daysBetween(startDateCalendar.getMillis(), endDateCalendar.getMillis())),
                activity.getString(R.string.app_name),
                DateFormat.getDateFormat(activity).format(new Date(startDateCalendar.getMillis())),
                DateFormat.getDateFormat(activity).format(new Date(endDateCalendar.getMillis()))));

        // The chooser title is read as CharSequence from resources; the send intent is returned
        // only when some activity resolves it.
        if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
            return Intent.createChooser(shareIntent, activity.getResources().getText(R.string.share_csv_title_intent_extra));
        }
        //fall back to a plain view intent
        shareIntent = new Intent(Intent.ACTION_VIEW);
        // The fallback starts from a fresh intent, so none of the send extras carry over; it keeps
        // only the read grant and the URI typed as text/plain.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setDataAndType(csvUri, "text/plain");
        if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
            return Intent.createChooser(shareIntent, null);
        }
        return null;
    }

    /**
     * Builds one notification action that logs or offers a cup. The icon is picked by cup theme,
     * cup type and fill level, and the label is the formatted amount. The drinkActionReqCode keeps
     * the PendingIntents of different slots apart, and invokedFromCode tells the target which
     * notification the tap came from (1 for the reminder, 3 for the permanent one).
     */
    public static NotificationCompat.Action createCupAction(Context context, DrinkEntry drinkEntry, UnitType unitType, int drinkActionReqCode, boolean showActionsOnExpanded, int invokedFromCode) {
        final int cupThemeId = DrinkEntry.getCupThemeIdSafely(drinkEntry);
        final int cupTypeId = DrinkEntry.getCupTypeIdSafely(drinkEntry, unitType);
        final long drinkMaxAmount = DrinkEntry.getMaxAmountSafely(drinkEntry, unitType);
        final double amountLevel = DrinkEntry.getAmountSafely(drinkEntry, unitType);
        int cupIconRes;
        int cupLevelPercent;
        // Fill level is the entry's amount against the type's maximum: below half gives 33, below
        // five sixths gives 66, otherwise 100. With max 300, amount 100 is below 150 and gives 33,
        // amount 200 is below 250 and gives 66, and amount 260 gives 100.
        if(amountLevel < (drinkMaxAmount / 2.0)) cupLevelPercent = 33;
        else if(amountLevel < (drinkMaxAmount / 6.0 * 5.0)) cupLevelPercent = 66;
        else cupLevelPercent = 100;
        // Two nested switches, theme id then cup type id. Each known pair owns four drawables: one
        // used whenever showActionsOnExpanded is true, regardless of fill, and three chosen by the
        // 33, 66 or 100 fill level. An unknown theme or type falls to the shared default.
        switch (cupThemeId){
            case 10:
                switch (cupTypeId){
                    case 1010:
                        // When showActionsOnExpanded is true the fill level is ignored and the
                        // pair's separate icon is used; the callers pass !hasPro here, so users
                        // without pro features always get that icon.
                        if(showActionsOnExpanded) cupIconRes = 2131231552;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231217;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231218;
                        else cupIconRes = 2131231216;
                        break;
                    case 1020:
                        if(showActionsOnExpanded) cupIconRes = 2131231553;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231220;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231221;
                        else cupIconRes = 2131231219;
                        break;
                    case 2010:
                        if(showActionsOnExpanded) cupIconRes = 2131231554;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231223;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231224;
                        else cupIconRes = 2131231222;
                        break;
                    case 2020:
                        if(showActionsOnExpanded) cupIconRes = 2131231555;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231226;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231227;
                        else cupIconRes = 2131231225;
                        break;
                    case 2030:
                        if(showActionsOnExpanded) cupIconRes = 2131231556;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231229;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231230;
                        else cupIconRes = 2131231228;
                        break;
                    case 2040:
                        if(showActionsOnExpanded) cupIconRes = 2131231557;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231232;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231233;
                        else cupIconRes = 2131231231;
                        break;
                    case 2050:
                        if(showActionsOnExpanded) cupIconRes = 2131231558;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231235;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231236;
                        else cupIconRes = 2131231234;
                        break;
                    case 2060:
                        if(showActionsOnExpanded) cupIconRes = 2131231559;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231238;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231239;
                        else cupIconRes = 2131231237;
                        break;
                    case 3010:
                        if(showActionsOnExpanded) cupIconRes = 2131231560;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231241;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231242;
                        else cupIconRes = 2131231240;
                        break;
                    case 3030:
                        if(showActionsOnExpanded) cupIconRes = 2131231561;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231244;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231245;
                        else cupIconRes = 2131231243;
                        break;
                    case 3040:
                        if(showActionsOnExpanded) cupIconRes = 2131231562;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231247;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231248;
                        else cupIconRes = 2131231246;
                        break;
                    case 3050:
                        if(showActionsOnExpanded) cupIconRes = 2131231563;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231250;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231251;
                        else cupIconRes = 2131231249;
                        break;
                    case 3060:
                        if(showActionsOnExpanded) cupIconRes = 2131231564;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231253;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231254;
                        else cupIconRes = 2131231252;
                        break;
                    case 4010:
                        if(showActionsOnExpanded) cupIconRes = 2131231565;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231256;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231257;
                        else cupIconRes = 2131231255;
                        break;
                    case 4020:
                        if(showActionsOnExpanded) cupIconRes = 2131231566;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231259;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231260;
                        else cupIconRes = 2131231258;
                        break;
                    case 6010:
                        if(showActionsOnExpanded) cupIconRes = 2131231567;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231262;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231263;
                        else cupIconRes = 2131231261;
                        break;
                    case 6020:
                        if(showActionsOnExpanded) cupIconRes = 2131231568;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231265;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231266;
                        else cupIconRes = 2131231264;
                        break;
                    case 6030:
                        if(showActionsOnExpanded) cupIconRes = 2131231569;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231268;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231269;
                        else cupIconRes = 2131231267;
                        break;
                    case 7010:
                        if(showActionsOnExpanded) cupIconRes = 2131231570;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231271;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231272;
                        else cupIconRes = 2131231270;
                        break;
                    case 8010:
                        if(showActionsOnExpanded) cupIconRes = 2131231571;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231274;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231275;
                        else cupIconRes = 2131231273;
                        break;
                    case 8020:
                        if(showActionsOnExpanded) cupIconRes = 2131231572;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231277;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231278;
                        else cupIconRes = 2131231276;
                        break;
                    // Any type this theme does not list takes the default drawable, the same
                    // resource theme 10 type 3050 uses at full level.
                    default: cupIconRes = 2131231249; break;
                }
                break;

            case 20:
                switch (cupTypeId){
                    // From theme 20 on, a type matches either as its four-digit id or as the
                    // six-digit id made of the theme's digits followed by it, so 1010 and 201010
                    // pick the same four icons in theme 20.
                    case 1010: case 201010:
                        if(showActionsOnExpanded) cupIconRes = 2131231573;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231280;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231281;
                        else cupIconRes = 2131231279;
                        break;
                    case 1020: case 201020:
                        if(showActionsOnExpanded) cupIconRes = 2131231574;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231283;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231284;
                        else cupIconRes = 2131231282;
                        break;
                    case 2010: case 202010:
                        if(showActionsOnExpanded) cupIconRes = 2131231575;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231286;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231287;
                        else cupIconRes = 2131231285;
                        break;
                    case 2020: case 202020:
                        if(showActionsOnExpanded) cupIconRes = 2131231576;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231289;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231290;
                        else cupIconRes = 2131231288;
                        break;
                    case 2030: case 202030:
                        if(showActionsOnExpanded) cupIconRes = 2131231577;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231292;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231293;
                        else cupIconRes = 2131231291;
                        break;
                    case 2040: case 202040:
                        if(showActionsOnExpanded) cupIconRes = 2131231578;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231295;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231296;
                        else cupIconRes = 2131231294;
                        break;
                    case 2050: case 202050:
                        if(showActionsOnExpanded) cupIconRes = 2131231579;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231298;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231299;
                        else cupIconRes = 2131231297;
                        break;
                    case 2060: case 202060:
                        if(showActionsOnExpanded) cupIconRes = 2131231580;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231301;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231302;
                        else cupIconRes = 2131231300;
                        break;
                    case 3010: case 203010:
                        if(showActionsOnExpanded) cupIconRes = 2131231581;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231304;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231305;
                        else cupIconRes = 2131231303;
                        break;
                    case 3030: case 203030:
                        if(showActionsOnExpanded) cupIconRes = 2131231582;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231307;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231308;
                        else cupIconRes = 2131231306;
                        break;
                    case 3040: case 203040:
                        if(showActionsOnExpanded) cupIconRes = 2131231583;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231310;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231311;
                        else cupIconRes = 2131231309;
                        break;
                    case 3050: case 203050:
                        if(showActionsOnExpanded) cupIconRes = 2131231584;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231313;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231314;
                        else cupIconRes = 2131231312;
                        break;
                    case 3060: case 203060:
                        if(showActionsOnExpanded) cupIconRes = 2131231585;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231316;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231317;
                        else cupIconRes = 2131231315;
                        break;
                    case 4010: case 204010:
                        if(showActionsOnExpanded) cupIconRes = 2131231586;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231319;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231320;
                        else cupIconRes = 2131231318;
                        break;
                    case 4020: case 204020:
                        if(showActionsOnExpanded) cupIconRes = 2131231587;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231322;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231323;
                        else cupIconRes = 2131231321;
                        break;
                    case 6010: case 206010:
                        if(showActionsOnExpanded) cupIconRes = 2131231588;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231325;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231326;
                        else cupIconRes = 2131231324;
                        break;
                    case 6020: case 206020:
                        if(showActionsOnExpanded) cupIconRes = 2131231589;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231328;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231329;
                        else cupIconRes = 2131231327;
                        break;
                    case 6030: case 206030:
                        if(showActionsOnExpanded) cupIconRes = 2131231590;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231331;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231332;
                        else cupIconRes = 2131231330;
                        break;
                    case 7010: case 207010:
                        if(showActionsOnExpanded) cupIconRes = 2131231591;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231334;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231335;
                        else cupIconRes = 2131231333;
                        break;
                    case 8010: case 208010:
                        if(showActionsOnExpanded) cupIconRes = 2131231592;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231337;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231338;
                        else cupIconRes = 2131231336;
                        break;
                    case 8020: case 208020:
                        if(showActionsOnExpanded) cupIconRes = 2131231593;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231340;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231341;
                        else cupIconRes = 2131231339;
                        break;
                    default: cupIconRes = 2131231249; break;
                }
                break;

            case 30:
                switch (cupTypeId){
                    case 1010: case 301010:
                        if(showActionsOnExpanded) cupIconRes = 2131231594;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231343;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231344;
                        else cupIconRes = 2131231342;
                        break;
                    case 1020: case 301020:
                        if(showActionsOnExpanded) cupIconRes = 2131231595;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231346;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231347;
                        else cupIconRes = 2131231345;
                        break;
                    case 2010: case 302010:
                        if(showActionsOnExpanded) cupIconRes = 2131231596;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231349;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231350;
                        else cupIconRes = 2131231348;
                        break;
                    case 2020: case 302020:
                        if(showActionsOnExpanded) cupIconRes = 2131231597;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231352;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231353;
                        else cupIconRes = 2131231351;
                        break;
                    case 2030: case 302030:
                        if(showActionsOnExpanded) cupIconRes = 2131231598;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231355;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231356;
                        else cupIconRes = 2131231354;
                        break;
                    case 2040: case 302040:
                        if(showActionsOnExpanded) cupIconRes = 2131231599;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231358;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231359;
                        else cupIconRes = 2131231357;
                        break;
                    case 2050: case 302050:
                        if(showActionsOnExpanded) cupIconRes = 2131231600;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231361;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231362;
                        else cupIconRes = 2131231360;
                        break;
                    case 2060: case 302060:
                        if(showActionsOnExpanded) cupIconRes = 2131231601;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231364;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231365;
                        else cupIconRes = 2131231363;
                        break;
                    case 3010: case 303010:
                        if(showActionsOnExpanded) cupIconRes = 2131231602;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231367;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231368;
                        else cupIconRes = 2131231366;
                        break;
                    case 3030: case 303030:
                        if(showActionsOnExpanded) cupIconRes = 2131231603;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231370;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231371;
                        else cupIconRes = 2131231369;
                        break;
                    case 3040: case 303040:
                        if(showActionsOnExpanded) cupIconRes = 2131231604;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231373;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231374;
                        else cupIconRes = 2131231372;
                        break;
                    case 3050: case 303050:
                        if(showActionsOnExpanded) cupIconRes = 2131231605;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231376;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231377;
                        else cupIconRes = 2131231375;
                        break;
                    case 3060: case 303060:
                        if(showActionsOnExpanded) cupIconRes = 2131231606;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231379;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231380;
                        else cupIconRes = 2131231378;
                        break;
                    case 4010: case 304010:
                        if(showActionsOnExpanded) cupIconRes = 2131231607;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231382;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231383;
                        else cupIconRes = 2131231381;
                        break;
                    case 4020: case 304020:
                        if(showActionsOnExpanded) cupIconRes = 2131231608;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231385;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231386;
                        else cupIconRes = 2131231384;
                        break;
                    case 6010: case 306010:
                        if(showActionsOnExpanded) cupIconRes = 2131231609;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231388;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231389;
                        else cupIconRes = 2131231387;
                        break;
                    case 6020: case 306020:
                        if(showActionsOnExpanded) cupIconRes = 2131231610;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231391;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231392;
                        else cupIconRes = 2131231390;
                        break;
                    case 6030: case 306030:
                        if(showActionsOnExpanded) cupIconRes = 2131231611;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231394;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231395;
                        else cupIconRes = 2131231393;
                        break;
                    case 7010: case 307010:
                        if(showActionsOnExpanded) cupIconRes = 2131231612;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231397;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231398;
                        else cupIconRes = 2131231396;
                        break;
                    case 8010: case 308010:
                        if(showActionsOnExpanded) cupIconRes = 2131231613;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231400;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231401;
                        else cupIconRes = 2131231399;
                        break;
                    case 8020: case 308020:
                        if(showActionsOnExpanded) cupIconRes = 2131231614;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231403;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231404;
                        else cupIconRes = 2131231402;
                        break;
                    default: cupIconRes = 2131231249; break;
                }
                break;

            case 40:
                switch (cupTypeId){
                    case 1010: case 401010:
                        if(showActionsOnExpanded) cupIconRes = 2131231615;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231406;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231407;
                        else cupIconRes = 2131231405;
                        break;
                    case 1020: case 401020:
                        if(showActionsOnExpanded) cupIconRes = 2131231616;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231409;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231410;
                        else cupIconRes = 2131231408;
                        break;
                    case 2010: case 402010:
                        if(showActionsOnExpanded) cupIconRes = 2131231617;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231412;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231413;
                        else cupIconRes = 2131231411;
                        break;
                    case 2020: case 402020:
                        if(showActionsOnExpanded) cupIconRes = 2131231618;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231415;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231416;
                        else cupIconRes = 2131231414;
                        break;
                    case 2030: case 402030:
                        if(showActionsOnExpanded) cupIconRes = 2131231619;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231418;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231419;
                        else cupIconRes = 2131231417;
                        break;
                    case 2040: case 402040:
                        if(showActionsOnExpanded) cupIconRes = 2131231620;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231421;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231422;
                        else cupIconRes = 2131231420;
                        break;
                    case 2050: case 402050:
                        if(showActionsOnExpanded) cupIconRes = 2131231621;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231424;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231425;
                        else cupIconRes = 2131231423;
                        break;
                    case 2060: case 402060:
                        if(showActionsOnExpanded) cupIconRes = 2131231622;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231427;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231428;
                        else cupIconRes = 2131231426;
                        break;
                    case 3030: case 403030:
                        if(showActionsOnExpanded) cupIconRes = 2131231624;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231433;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231434;
                        else cupIconRes = 2131231432;
                        break;
                    case 3040: case 403040:
                        if(showActionsOnExpanded) cupIconRes = 2131231625;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231436;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231437;
                        else cupIconRes = 2131231435;
                        break;
                    case 3060: case 403060:
                        if(showActionsOnExpanded) cupIconRes = 2131231627;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231442;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231443;
                        else cupIconRes = 2131231441;
                        break;
                    case 4010: case 404010:
                        if(showActionsOnExpanded) cupIconRes = 2131231628;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231445;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231446;
                        else cupIconRes = 2131231444;
                        break;
                    case 4020: case 404020:
                        if(showActionsOnExpanded) cupIconRes = 2131231629;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231448;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231449;
                        else cupIconRes = 2131231447;
                        break;
                    case 6010: case 406010:
                        if(showActionsOnExpanded) cupIconRes = 2131231630;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231451;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231452;
                        else cupIconRes = 2131231450;
                        break;
                    case 6020: case 406020:
                        if(showActionsOnExpanded) cupIconRes = 2131231631;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231454;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231455;
                        else cupIconRes = 2131231453;
                        break;
                    case 6030: case 406030:
                        if(showActionsOnExpanded) cupIconRes = 2131231632;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231457;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231458;
                        else cupIconRes = 2131231456;
                        break;
                    case 7010: case 407010:
                        if(showActionsOnExpanded) cupIconRes = 2131231633;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231460;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231461;
                        else cupIconRes = 2131231459;
                        break;
                    case 8010: case 408010:
                        if(showActionsOnExpanded) cupIconRes = 2131231634;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231463;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231464;
                        else cupIconRes = 2131231462;
                        break;
                    case 8020: case 408020:
                        if(showActionsOnExpanded) cupIconRes = 2131231635;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231466;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231467;
                        else cupIconRes = 2131231465;
                        break;
                    // In theme 40 the types 3010 and 3050 are listed only in six-digit form, so
                    // 403010 and 403050 match here while a plain 3010 or 3050 goes to this theme's
                    // default.
                    case 403010:
                        if(showActionsOnExpanded) cupIconRes = 2131231623;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231430;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231431;
                        else cupIconRes = 2131231429;
                        break;
                    case 403050:
                        if(showActionsOnExpanded) cupIconRes = 2131231626;
                        else if(cupLevelPercent == 33) cupIconRes = 2131231439;
                        else if(cupLevelPercent == 66) cupIconRes = 2131231440;
                        else cupIconRes = 2131231438;
                        break;
                    default: cupIconRes = 2131231249; break;
                }
                break;

            // A theme id other than 10, 20, 30 or 40 skips the type lookup entirely and takes the
            // default drawable.
            default: cupIconRes = 2131231249; break;
        }

        // The label is the entry's amount written by AmountFormatter in the caller's unit type, so
        // the same entry reads differently in metric and imperial.
        final String text = new AmountFormatter(unitType).format(drinkEntry.getAmount());

        PendingIntent actionCupLogPendingIntent;
        // With showActionsOnExpanded true the tap opens MainActivity through
        // createPendingIntentForRequest with request code 7 instead of logging directly; otherwise
        // the tap goes to DrinkLogCrudService, which receives the DrinkLogCrud intent for this
        // entry's id.
        if (showActionsOnExpanded) {
            actionCupLogPendingIntent = MainActivity.createPendingIntentForRequest(context, invokedFromCode, drinkActionReqCode, 7);
        }
        else {
            // DrinkLogCrud.createWithDb builds the intent from the invoking notification's code
            // and the entry id; setClass then points that intent at the service, so the intent's
            // content comes from DrinkLogCrud and only its target is set here.
            Intent intent = DrinkLogCrud.createWithDb(invokedFromCode, drinkEntry.getId()).intent;
            intent.setClass(context, DrinkLogCrudService.class);
            // A PendingIntent is reused when the request code and intent compare equal, and
            // FLAG_UPDATE_CURRENT replaces its extras; distinct drinkActionReqCode values per slot
            // keep one button's extras from overwriting another's. FLAG_IMMUTABLE stops the system
            // from filling in the intent.
            actionCupLogPendingIntent = PendingIntent.getService(context, drinkActionReqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        IconCompat icon = cupIconRes == 0 ? null : IconCompat.createWithResource(context, cupIconRes);
        // The action is built from the chosen icon, the amount label and the pending intent, with
        // an empty extras bundle; generated replies and the shows-user-interface hint are both set
        // on it.
        final Bundle extras = new Bundle();
        // The action carries no remote inputs.
        return new NotificationCompat.Action.Builder(icon, text, actionCupLogPendingIntent)
                .addExtras(extras)
                .setAllowGeneratedReplies(true)
                .setShowsUserInterface(true)
                .build();
    }

    /**
     * Resolves the URI for the reminder sound, or null when none can be opened or context is null.
     * The user's custom-sound preference decides the order in which three candidates are tried,
     * and each candidate is checked with ValueUtils.canOpenUri before it is returned.
     */
    public static Uri getNotificationSound(Context context){
        if(context != null){
            // Custom sound on: the stored ringtone path first, then the system default
            // notification sound, then the bundled ringtone_1; the first that opens wins, and null
            // is returned if none does.
            boolean useCustomSound = AppPreferences.getInstance(context).getUseCustomSound();
            if(useCustomSound) {
                String ringTonePath = AppPreferences.getInstance(context).getRingTonePath();
                if(ValueUtils.canOpenUri(context, ringTonePath)) return Uri.parse(ringTonePath);
                ringTonePath = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
                if(ValueUtils.canOpenUri(context, ringTonePath)) return Uri.parse(ringTonePath);
                // An android.resource URI of the form package name, slash, raw resource id
                // addresses the bundled sound without copying it to storage.
                ringTonePath = "android.resource://" + context.getPackageName() + "/" + R.raw.ringtone_1;
                if(ValueUtils.canOpenUri(context, ringTonePath)) return Uri.parse(ringTonePath);
            } else {
                // Custom sound off: the bundled ringtone_1 comes first, and the system default
                // notification sound is used only if the bundled one cannot be opened.
                String ringTonePath = "android.resource://" + context.getPackageName() + "/" + R.raw.ringtone_1;
                if(ValueUtils.canOpenUri(context, ringTonePath)) return Uri.parse(ringTonePath);
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if(notification != null){
                    // For the system default the check is that RingtoneManager can produce a
                    // Ringtone for the URI; any exception from that lookup is swallowed so the
                    // method still ends by returning null.
                    try {
                        if(RingtoneManager.getRingtone(context, notification) != null) return notification;
                    } catch (Exception e) { /* ignore */ }
                }
            }
        }
        return null;
    }

    /**
     * Draws the progress badge: a filled circle, the app logo tinted with the GoalCalculator
     * colour, and a HydrationPie ring over it. Any exception, or a size too small for the layout,
     * gives the fallback drawable instead of a half-drawn image. drawPie picks the background
     * colour and is passed on to the pie.
     */
    public static Bitmap createLargeIcon(Context context, HydrationState hydrationState, GoalCalculator elteRen, int width, int height, boolean drawPie) {
        Bitmap largeBackgroundIcon;
        Bitmap scaledIcon = null;
        Bitmap pie = null;
        try {
            // All measures scale from the smaller side. For size 100: margin pieRadius2 = 8,
            // pieRadius = 100 − 16 = 84, stroke 8, logo inset iconSize = 35 and logo side
            // iconIdealSize = 100 − 70 = 30.
            final int size = Math.min(width, height);
            final int pieRadius2 = Math.round(0.08f * (float) size);
            final int pieRadius = size - pieRadius2 * 2;
            final int pieStrokeWidth = Math.round(0.08f * (float) size);
            final int iconSize = Math.round(0.35f * (float) size);
            final int iconIdealSize = size - iconSize * 2;
            // Sizes below these limits would produce an empty or negative drawing area. The
            // smallest square that passes is 12: margin 1, pie 10, stroke 1, inset 4, logo 4. At
            // 11 the pie comes out as 9 and the fallback is used.
            if ((width < 10) || (height < 10) || (pieRadius < 10) || (pieStrokeWidth < 1) || (iconIdealSize < 3)) {
                largeBackgroundIcon = null;
            } else {
                // ARGB_8888 keeps the alpha channel, so everything outside the circle stays
                // transparent.
                largeBackgroundIcon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas cv = new Canvas(largeBackgroundIcon);
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(ContextCompat.getColor(context, drawPie ? R.color.colorBackground : R.color.colorBackgroundLight));
                paint.setAntiAlias(true);
                // The circle is centred in the top-left square of side size, so for a non-square
                // request it does not sit in the middle of the wider side.
                cv.drawCircle(size / 2f, size / 2f, size / 2f, paint);

                // icon
                Paint paintIcon = new Paint();
                // elteRen.refresh() is called right before every read of one of its fields,
                // here and throughout the class. Keep that pairing when adding new reads.
                elteRen.refresh();
                // SRC_IN keeps the logo's shape and replaces its pixels with the GoalCalculator
                // colour, so the white drawable takes the current progress colour.
                paintIcon.setColorFilter(new PorterDuffColorFilter(elteRen.color, PorterDuff.Mode.SRC_IN));
                Drawable vd = ContextCompat.getDrawable(context, R.drawable.ic_hc_logo_white_nt);
                Bitmap icon = ValueUtils.toBitmap(vd);
                scaledIcon = Bitmap.createScaledBitmap(icon, iconIdealSize, iconIdealSize, false);
                // Drawing at offset iconSize centres the logo: inset, logo and inset add up to
                // size, e.g. 35 + 30 + 35 = 100.
                cv.drawBitmap(scaledIcon, iconSize, iconSize, paintIcon);

                // pie
                final HydrationPie p = new HydrationPie(context, drawPie);
                // The pie is sized by pieRadius and stroke width before setData, so the bitmap it
                // returns fits inside the margin left around the circle.
                p.updateStrokeWidth(pieRadius, pieStrokeWidth);
                final UnitType curUnitType = hydrationState.getUnitType();
                final long hydrationAmountSum = hydrationState.getSumAmount();
                elteRen.refresh();
                final long dayStart = elteRen.dayStart;
                elteRen.refresh();
                final long dayEnd = elteRen.dayEnd;
                elteRen.refresh();
                final double progressF = elteRen.progress;
                final long totalAmount_minimal = hydrationState.totalFallbackAmount;
                // The intake values are copied into a new list, so the pie works on a snapshot and
                // not on the live map.
                final ArrayList<DrinkEntry> logList = new ArrayList<>(hydrationState.intakeMap.values());
                elteRen.refresh();
                final int pieColor = elteRen.color;
                p.setData(curUnitType, hydrationAmountSum,
                        dayStart, dayEnd, progressF, totalAmount_minimal, logList, pieColor, false, false);
                pie = p.getBitmap();
                // Drawing at pieRadius2 on both axes leaves an equal margin on each side of the
                // ring, e.g. 8 + 84 + 8 = 100.
                cv.drawBitmap(pie, pieRadius2, pieRadius2, null);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error generating perma-notifications large icon. Use fallback", e);
            ErrorLogger.logException(e);
            largeBackgroundIcon = null;
        } finally {
            if (scaledIcon != null) {
                scaledIcon.recycle();
            }
            if (pie != null) {
                pie.recycle();
            }
        }
        // The fallback is the fixed drawable converted to a bitmap, used both for too-small sizes
        // and after an exception.
        if (largeBackgroundIcon == null) return ValueUtils.toBitmap(ContextCompat.getDrawable(context, 2131755008));
        return largeBackgroundIcon;
    }

    /**
     * Creates the reminder channel on O and above with high importance, badge, and lights,
     * vibration and sound taken from the current reminder settings. It does so only when the
     * channel does not exist; once created, the app cannot change a channel's sound, vibration or
     * lights, so later setting changes do not reach it through this method.
     */
    public static void createReminderChannel(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(manager != null && manager.getNotificationChannel(CHANNEL_ID_DRINK) == null){
                final String name = context.getString(R.string.channel_name_alarm_with_sound);
                final String description = context.getString(R.string.channel_description_alarm);
                final NotificationChannel channel = new NotificationChannel(CHANNEL_ID_DRINK, name, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(description);
                channel.setShowBadge(true);
                // An LED colour of -1 turns lights off; any other value enables them in that
                // colour.
                int color = DayRecord.getLedColorSafely(AnalyticsLogger.getState().getNotification());
                if (color != -1) {
                    channel.enableLights(true);
                    channel.setLightColor(color);
                } else {
                    channel.enableLights(false);
                }
                // The pattern alternates wait and vibrate times starting with a wait, so {1000,
                // 1000} waits one second and then vibrates for one second.
                boolean doVibrate = DayRecord.getDoVibrateSafely(AnalyticsLogger.getState().getNotification());
                if(doVibrate){
                    channel.enableVibration(true);
                    channel.setVibrationPattern(new long[]{1000, 1000});
                } else {
                    channel.enableVibration(false);
                }
                // A sound is set only when reminders are not muted and getNotificationSound finds
                // a URI; the attributes mark it as a notification on the notification stream.
                boolean isMuteReminder = DayRecord.getMuteReminderSafely(AnalyticsLogger.getState().getNotification());
                if(!isMuteReminder) {
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                            .build();
                    Uri notification = getNotificationSound(context);
                    if(notification != null) {
                        channel.setSound(notification, audioAttributes);
                    }
                }
                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Creates the low-importance channel for the foreground-service notification on O and above,
     * once: no sound-level alerting, no badge, lights or vibration, and no Do Not Disturb bypass.
     */
    public static void createMiscChannel(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(manager != null && manager.getNotificationChannel(CHANNEL_ID_MISC) == null){
                final String name = context.getString(R.string.channel_name_misc);
                final String description = context.getString(R.string.channel_description_misc);
                final NotificationChannel channel = new NotificationChannel(CHANNEL_ID_MISC, name, NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(description);
                channel.setBypassDnd(false);
                channel.setShowBadge(false);
                channel.enableLights(false);
                channel.enableVibration(false);
                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Shows reminder id 0. The checks run in this order: setup and ready, reminder enabled, goal
     * done, the HydroCoachUtils.isProVersionInstalled check (which cancels id 0), schedule active now, amount below goal, and
     * notifications enabled. The exits that pass nextReminderTime to HydroCoachUtils.scheduleDrinkReminder all do so before
     * returning. The first two exits and the HydroCoachUtils.isProVersionInstalled exit do not.
     */
    public static void showDrinkReminder(final Context context, final HydrationState hydrationState, final GoalCalculator elteRen) {
        if (!AnalyticsLogger.isLoaded() || !AnalyticsLogger.isReady()) return;
        if (!DayRecord.getUseReminderSafely(hydrationState.getNotification())) return;
        elteRen.refresh();
        if(elteRen.isDone) {
            elteRen.refresh();
            HydroCoachUtils.scheduleDrinkReminder(elteRen.nextReminderTime, context);
            return;
        }
        if(HydroCoachUtils.isProVersionInstalled(context)) {
            cancelDrinkNotification(context);
            return;
        }

        elteRen.refresh();
        // The reminder window is checked against the GoalCalculator's current time; outside it
        // nothing is shown and the next reminder is scheduled instead.
        if(!elteRen.reminderWindow.containsMillis(elteRen.now.getMillis())) {
            elteRen.refresh();
            HydroCoachUtils.scheduleDrinkReminder(elteRen.nextReminderTime, context);
            return;
        }

        // The day's total is compared with the goal, so a total of 1800 against a goal of 2000
        // goes on to build the reminder, while 2000 or more schedules the next one and returns.
        final long amount = hydrationState.totalAmount;
        elteRen.refresh();
        final long goal = elteRen.goal;
        if(amount >= goal){
            elteRen.refresh();
            HydroCoachUtils.scheduleDrinkReminder(elteRen.nextReminderTime, context);
            return;
        }

        //notifier
        final NotificationManagerCompat notifier = NotificationManagerCompat.from(context);
        // When the user has blocked the app's notifications the reminder is still rescheduled, so
        // reminders resume once notifications are allowed again.
        if(!notifier.areNotificationsEnabled()) {
            elteRen.refresh();
            HydroCoachUtils.scheduleDrinkReminder(elteRen.nextReminderTime, context);
            return;
        }

        //MAIN
        createReminderChannel(context);
        // The reminder channel is created just before this, so on O and above the notify at the
        // end has a channel to post to.
        final DayRecord recordNoti = hydrationState.getNotification();
        final UnitType curUnitType = hydrationState.getUnitType();
        final boolean hasPro = UserData.getHasProFeatures(hydrationState.data);

        final AmountFormatter formatter = new AmountFormatter(curUnitType);
        final long hydrationAmountSum = hydrationState.totalAmount;
        Math.max(0L, hydrationState.getSumAmount() - hydrationAmountSum);

        final boolean hasGrouping = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (hasGrouping) {
            context.getResources().getBoolean(2131034119);
        }

        // The builder's channel literal must stay equal to CHANNEL_ID_DRINK, the id
        // createReminderChannel registers with these settings.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "drink-notification");
        builder.setLocalOnly(true);
        // Auto-cancel removes the reminder when its body is tapped; the category marks it as a
        // reminder for the system's ranking and Do Not Disturb handling.
        builder.setAutoCancel(true);
        builder.setSmallIcon(2131231727);
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setCategory(Notification.CATEGORY_REMINDER);
        final int defaultCode = DrinkReminderReceiver.defaultCode;
        final Intent drinkReminderReceiver = new Intent(context, DrinkReminderReceiver.class);
        // The delete intent is a broadcast to DrinkReminderReceiver with the DISMISSED_DRINK_NOTI
        // action, sent when the user swipes the reminder away or clears all; request code 1032
        // keeps it apart from the app's other PendingIntents.
        drinkReminderReceiver.setAction("hydrocoach.action.DISMISSED_DRINK_NOTI");
        builder.setDeleteIntent(PendingIntent.getBroadcast(context, 1032, drinkReminderReceiver, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Below N the accent colour comes from the GoalCalculator; from N on the fixed app accent
        // colour is used.
        final boolean hasColors = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N;
        if (!hasColors) {
            elteRen.refresh();
            builder.setColor(elteRen.color);
        } else {
            builder.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        }

        int ledColor = DayRecord.getLedColorSafely(recordNoti);
        // The LED blinks 2 s on and 2 s off (setLights sets FLAG_SHOW_LIGHTS). On O and above, the
        // channel's light setting decides instead.
        if (ledColor != -1) {
            builder.setLights(ledColor, 2000, 2000);
        }

        final boolean hasChannels = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        // Before O there are no channels, so vibration is set on the notification itself. Muting
        // also silences vibration here, and {0, 0} waits zero and vibrates zero, which means no
        // vibration.
        if(!hasChannels) {
            boolean doVibrate = DayRecord.getDoVibrateSafely(recordNoti) && !DayRecord.getMuteReminderSafely(recordNoti);
            builder.setVibrate(doVibrate ? new long[]{1000, 1000} : new long[]{0, 0});
        }

        // Before O the sound is set per notification, only when not muted and when the
        // GoalCalculator's drink type is not 1, and only if getNotificationSound returns a URI.
        if(!hasChannels && !DayRecord.getMuteReminderSafely(recordNoti)) {
            elteRen.refresh();
            if(elteRen.drinkType != 1) {
                Uri sound = getNotificationSound(context);
                if(sound != null) {
                    // on the notification stream, with sonification/notification audio attributes
                    builder.setSound(sound, AudioManager.STREAM_NOTIFICATION);
                }
            }
        }

        // The title reuses the channel's name string, so the heading matches what the user sees in
        // the channel settings.
        final String title = context.getString(R.string.channel_name_alarm_with_sound);
        builder.setContentTitle(title);

        String reminderText;
        elteRen.refresh();
        final int drinkType = elteRen.drinkType;

        // The body text is chosen by the drink type's index from DrinkTypes.toIndex and by the
        // rotating index AppPreferences returns for that drink type. Each group has ten indexed
        // texts (0 to 9), and any other index or drink-type group takes the simple text.
        final AppPreferences appPreferences = AppPreferences.getInstance(context);
        int reminderTextResIndex = appPreferences.getReminderTextIndex(drinkType);
        // For example, drink-type index 2, 3 or 4 with text index 5 gives the coffee_7 text, while
        // drink-type index 0 with text index 12 falls to the default simple text.
        switch (DrinkTypes.toIndex(drinkType)) {
            case 0:
                switch (reminderTextResIndex) {
                    case 0: reminderText = context.getString(R.string.reminder_to_drink_text); break;
                    case 1: reminderText = context.getString(R.string.reminder_to_drink_text_1); break;
                    case 2: reminderText = context.getString(R.string.reminder_to_drink_text_2); break;
                    case 3: reminderText = context.getString(R.string.reminder_to_drink_text_3); break;
                    case 4: reminderText = context.getString(R.string.reminder_to_drink_text_4); break;
                    case 5: reminderText = context.getString(R.string.reminder_to_drink_text_5); break;
                    case 6: reminderText = context.getString(R.string.reminder_to_drink_text_6); break;
                    case 7: reminderText = context.getString(R.string.reminder_to_drink_text_7); break;
                    case 8: reminderText = context.getString(R.string.reminder_to_drink_text_8); break;
                    case 9: reminderText = context.getString(R.string.reminder_to_drink_text_3); break;
                    default: reminderText = context.getString(R.string.reminder_to_drink_text_simple); break;
                }
            break;
            case 1:
                switch (reminderTextResIndex) {
                    case 0: reminderText = context.getString(R.string.reminder_to_drink_text_simple); break;
                    case 1: reminderText = context.getString(R.string.reminder_to_drink_text_simple_1); break;
                    case 2: reminderText = context.getString(R.string.reminder_to_drink_text_simple_2); break;
                    case 3: reminderText = context.getString(R.string.reminder_to_drink_text_simple_3); break;
                    case 4: reminderText = context.getString(R.string.reminder_to_drink_text_simple_4); break;
                    case 5: reminderText = context.getString(R.string.reminder_to_drink_text_simple_5); break;
                    case 6: reminderText = context.getString(R.string.reminder_to_drink_text_simple_6); break;
                    case 7: reminderText = context.getString(R.string.reminder_to_drink_text_simple_7); break;
                    case 8: reminderText = context.getString(R.string.reminder_to_drink_text_simple_8); break;
                    case 9: reminderText = context.getString(2131953021); break;
                    default: reminderText = context.getString(R.string.reminder_to_drink_text_simple); break;
                }
            break;
            case 2: case 3: case 4:
                switch (reminderTextResIndex) {
                    case 0: reminderText = context.getString(R.string.reminder_to_drink_text_coffee_1); break;
                    case 1: reminderText = context.getString(R.string.reminder_to_drink_text_coffee_2); break;
                    case 2: reminderText = context.getString(R.string.reminder_to_drink_text_coffee_3); break;
                    case 3: reminderText = context.getString(R.string.reminder_to_drink_text_coffee_4); break;
                    case 4: reminderText = context.getString(R.string.reminder_to_drink_text_coffee_6); break;
                    case 5: reminderText = context.getString(R.string.reminder_to_drink_text_coffee_7); break;
                    case 6: reminderText = context.getString(R.string.reminder_to_drink_text_coffee_11); break;
                    case 7: reminderText = context.getString(R.string.reminder_to_drink_text_coffee_15); break;
                    case 8: reminderText = context.getString(R.string.reminder_to_drink_text_coffee_18); break;
                    case 9: reminderText = context.getString(2131953003); break;
                    default: reminderText = context.getString(R.string.reminder_to_drink_text_simple); break;
                }
            break;
            default:
                reminderText = context.getString(R.string.reminder_to_drink_text_simple);
                break;
        }

        // The text index is advanced after use, so the next reminder shows the following text. The
        // stored key depends on the drink-type group, and groups outside 0 to 4 store nothing.
        AppPreferences appPreferences1 = AppPreferences.getInstance(context);
        reminderTextResIndex = appPreferences1.getReminderTextIndex(drinkType);
        // Indices from 9 up reset to -1 before the pre-increment, so the stored value cycles 0 to
        // 9: an index of 3 stores 4, and an index of 9 stores 0.
        if(reminderTextResIndex >= 9) reminderTextResIndex = -1;
        final SharedPreferences reminderPrefs = appPreferences1.prefs;
        switch (DrinkTypes.toIndex(drinkType)) {
            case 0:
                reminderPrefs.edit()
                        .putInt("reminderTextIndexFirst", ++reminderTextResIndex).apply();
            break;
            case 1:
                reminderPrefs.edit()
                        .putInt("reminderTextIndexOnSchedule", ++reminderTextResIndex).apply();
            break;
            case 2: case 3: case 4:
                reminderPrefs.edit()
                        .putInt("reminderTextIndexPassed", ++reminderTextResIndex).apply();
            break;
        }

        builder.setContentText(reminderText);

        // At most four entries are requested in sorted order; later loops cap them at three for
        // the wearable and pre-N actions and at four for the N+ grid.
        final ArrayList<DrinkEntry> sortedCupDrinks = hydrationState.getSortedEntries(4);
        if (DayRecord.getShowActionsSafely(recordNoti) && sortedCupDrinks.size() > 0) {

            final ArrayList<NotificationCompat.Action> wearActions = new ArrayList<>();
            // Wearable actions use request codes 1013 to 1015 (i + 1013), separate from the phone
            // actions' 1010 to 1012, so the two sets do not share PendingIntents.
            for (int i = 0; i < Math.min(3, sortedCupDrinks.size()); i++) {
                wearActions.add(createCupAction(context, sortedCupDrinks.get(i), curUnitType, i + 1013, !hasPro, 1));
            }
            // The wearable extender stores them under "actions" in the "android.wearable.EXTENSIONS"
            // extras bundle.
            builder.extend(new NotificationCompat.WearableExtender().addActions(wearActions));
        }

        // The tip index is cached on the AppPreferences instance and loaded from the
        // "reminderTipTextIndex" key only while the cache is null, so later reads in this call use
        // memory.
        final AppPreferences appPrefs = AppPreferences.getInstance(context);
        if (appPrefs.reminderTipTextIndex == null) {
            appPrefs.reminderTipTextIndex = appPrefs.prefs.getInt("reminderTipTextIndex", 0);
        }
        String bigText = null;
        int drinkTipIndex = appPrefs.reminderTipTextIndex;
        elteRen.refresh();
        // The tip text for the current index is chosen only when the drink type is not 1. Indices
        // 0 to 21 map to 22 tips, and any other value leaves bigText null.
        if(elteRen.drinkType != 1) {
            switch (drinkTipIndex) {
                case 0: bigText = context.getString(R.string.reminder_to_drink_text_coffee_tip_1); break;
                case 1: bigText = context.getString(R.string.reminder_to_drink_text_coffee_tip_2); break;
                case 2: bigText = context.getString(R.string.reminder_to_drink_text_coffee_tip_3); break;
                case 3: bigText = context.getString(R.string.reminder_to_drink_text_coffee_tip_4); break;
                case 4: bigText = context.getString(R.string.reminder_to_drink_text_coffee_tip_5); break;
                case 5: bigText = context.getString(R.string.reminder_to_drink_text_coffee_tip_6); break;
                case 6: bigText = context.getString(R.string.reminder_to_drink_text_coffee_tip_7); break;
                case 7: bigText = context.getString(R.string.reminder_to_drink_text_coffee_tip_8); break;
                case 8: bigText = context.getString(R.string.reminder_to_drink_text_coffee_tip_9); break;
                case 9: bigText = context.getString(R.string.reminder_to_drink_text_coffee_tip_10); break;
                case 10: bigText = context.getString(R.string.reminder_to_drink_text_tip_1); break;
                case 11: bigText = context.getString(R.string.reminder_to_drink_text_tip_2); break;
                case 12: bigText = context.getString(R.string.reminder_to_drink_text_tip_3); break;
                case 13: bigText = context.getString(R.string.reminder_to_drink_text_tip_4); break;
                case 14: bigText = context.getString(R.string.reminder_to_drink_text_tip_5); break;
                case 15: bigText = context.getString(R.string.reminder_to_drink_text_tip_6); break;
                case 16: bigText = context.getString(R.string.reminder_to_drink_text_tip_7); break;
                case 17: bigText = context.getString(R.string.reminder_to_drink_text_tip_8); break;
                case 18: bigText = context.getString(R.string.reminder_to_drink_text_tip_9); break;
                case 19: bigText = context.getString(R.string.reminder_to_drink_text_tip_10); break;
                case 20: bigText = context.getString(R.string.reminder_to_drink_text_coffee_tip_12); break;
                case 21: bigText = context.getString(R.string.reminder_to_drink_text_coffee_tip_13); break;
            }
        }

        elteRen.refresh();
        // The tip index advances only for drink types other than 1, and both the cache and the
        // stored preference get the new value. Values from 21 up reset to -1 before the
        // pre-increment, so 21 becomes 0 and 5 becomes 6.
        if(elteRen.drinkType != 1) {
            AppPreferences appPreferences2 = AppPreferences.getInstance(context);
            final SharedPreferences tipPrefs = appPreferences2.prefs;
            if (appPreferences2.reminderTipTextIndex == null) {
                appPreferences2.reminderTipTextIndex = tipPrefs.getInt("reminderTipTextIndex", 0);
            }
            int reminderTipTextIndex = appPreferences2.reminderTipTextIndex;
            if(reminderTipTextIndex >= 21) reminderTipTextIndex = -1;
            appPreferences2.reminderTipTextIndex = ++reminderTipTextIndex;
            tipPrefs.edit().putInt("reminderTipTextIndex", appPreferences2.reminderTipTextIndex).apply();
        } else {
            // For drink type 1 no tip is shown; the expanded text repeats the body text.
            bigText = reminderText;
        }

        //creation of noti und expanded view depend on api-level
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Below N the reminder uses standard styles. When tips are enabled, the large icon is
            // the success icon for the GoalCalculator's drink type, converted to a bitmap.
            boolean showTips = DayRecord.getShowTipsSafely(recordNoti);
            if(showTips) {
                elteRen.refresh();
                builder.setLargeIcon(ValueUtils.toBitmap(ContextCompat.getDrawable(context, AppUtils.getSuccessIconRes(elteRen.drinkType))));
            }

            // The sub text compares today's progress with the next target and formats that target
            // in the user's unit. For example, with target 2000 and progress 1500 the
            // progress_at_bonus string is used, and with progress 2500 the progress_before_bonus
            // string is used. It stays null for drink type 1 or when the target is zero or less.
            if(DayRecord.getShowTipsSafely(recordNoti)) {
                elteRen.refresh();
                final int type = elteRen.drinkType;
                elteRen.refresh();
                final long nextTarget = elteRen.targetAmount;
                elteRen.refresh();
                final long currentProgress = (long) elteRen.progress;
                String bonusText = null;
                if(type != 1) {
                    if(nextTarget > 0){
                        if(currentProgress <= nextTarget) bonusText = String.format(context.getString(R.string.reminder_to_drink_progress_at_bonus), new AmountFormatter(curUnitType).format(nextTarget));
                        else bonusText = String.format(context.getString(R.string.reminder_to_drink_progress_before_bonus), new AmountFormatter(curUnitType).format(nextTarget));
                    }
                }
                builder.setSubText(bonusText);
            }

            // Tapping the body opens MainActivity with invocation code 1, the code used for the
            // reminder.
            builder.setContentIntent(MainActivity.createPendingIntent(context, 1));
            if (DayRecord.getShowActionsSafely(recordNoti) && sortedCupDrinks.size() > 0) {
                DrinkEntry drinkEntry;
                // Up to three cup actions with request codes 1010 to 1012. Null entries are
                // skipped, but the loop bound still counts them, so a null in the first three
                // reduces the number of buttons.
                for (int i = 0; i < Math.min(3, sortedCupDrinks.size()); i++) {
                    drinkEntry = sortedCupDrinks.get(i);
                    if (drinkEntry != null) {
                        builder.addAction(createCupAction(context, drinkEntry, curUnitType, i + 1010, !hasPro, 1));
                    }
                }
            }
            // The big text style appears only with tips enabled: title, tip text and the body text
            // as summary. Without it, the collapsed content is all that is shown.
            if (DayRecord.getShowTipsSafely(recordNoti)) {
                final NotificationCompat.BigTextStyle bts = new NotificationCompat.BigTextStyle();
                bts.setBigContentTitle(title);
                bts.bigText(bigText);
                bts.setSummaryText(reminderText);
                builder.setStyle(bts);
            }

        } else {

            // From N on, the decorated style draws the system header, app name, time and expand
            // control around the app's own RemoteViews.
            NotificationCompat.DecoratedCustomViewStyle customBuilderStyle = new NotificationCompat.DecoratedCustomViewStyle();
            builder.setStyle(customBuilderStyle);

            //result-view
            RemoteViews layoutResult;
            {
                // The collapsed view holds the title, the body text and the success icon for the
                // drink type; tapping its container opens MainActivity with invocation code 1.
                layoutResult = new RemoteViews(context.getPackageName(), R.layout.notification_drink_reminder_result);
                layoutResult.setTextViewText(R.id.notificationTitle, title);
                layoutResult.setTextViewText(R.id.notificationSubText, reminderText);
                elteRen.refresh();
                layoutResult.setImageViewResource(R.id.notificationThemeIcon, AppUtils.getSuccessIconRes(elteRen.drinkType));
                layoutResult.setOnClickPendingIntent(R.id.resultContainer, MainActivity.createPendingIntent(context, 1));
            }
            builder.setCustomContentView(layoutResult);

            // An expanded view is set only when tips or actions are enabled; otherwise the
            // reminder cannot be expanded beyond the collapsed layout.
            if(DayRecord.getShowTipsSafely(recordNoti) || DayRecord.getShowActionsSafely(recordNoti)) {

                //actions view
                final RemoteViews layoutActions = new RemoteViews(context.getPackageName(), R.layout.notification_drink_reminder_expanded);
                layoutActions.setTextViewText(R.id.notificationTitle, title);
                // The expanded sub text shows the tip when tips are enabled and the body text
                // otherwise; for drink type 1 these are the same string.
                layoutActions.setTextViewText(R.id.notificationSubText, DayRecord.getShowTipsSafely(recordNoti) ? bigText : reminderText);
                elteRen.refresh();
                layoutActions.setImageViewResource(R.id.notificationThemeIcon, AppUtils.getSuccessIconRes(elteRen.drinkType));
                layoutActions.setOnClickPendingIntent(R.id.resultContainer, MainActivity.createPendingIntent(context, 1));

                if (DayRecord.getShowActionsSafely(recordNoti) && sortedCupDrinks.size() > 0) {
                    DrinkEntry drinkEntry;
                    // Up to four cup cells are added to the grid. Android Q and above use the _8
                    // layouts, and users without pro features get a cup tinted in the pro colour
                    // that opens MainActivity instead of logging the drink.
                    for (int i = 0; i < Math.min(4, sortedCupDrinks.size()); i++) {
                        drinkEntry = sortedCupDrinks.get(i);
                        if (drinkEntry == null) continue;
                        RemoteViews viewAction;
                        if(!hasPro) {
                            viewAction = new RemoteViews(context.getPackageName(), hasGrouping ? R.layout.notification_drink_reminder_action_cup_free_8 : R.layout.notification_drink_reminder_action_cup_free);
                            Drawable cup = CupIconRenderer.render(context, drinkEntry, curUnitType, true, false);
                            cup.setTint(ContextCompat.getColor(context, R.color.colorPRO_yellow));
                            viewAction.setImageViewBitmap(R.id.cupTypeImage, ValueUtils.toBitmap(cup));
                            viewAction.setTextViewText(R.id.cupAmountAdd, formatter.format(DrinkEntry.getAmountWithFactorSafely(drinkEntry, curUnitType)));
                            // Request codes 1019 to 1022 (i + 1019) with request id 7 keep these
                            // MainActivity intents apart from the logging intents at 1010 to 1013.
                            viewAction.setOnClickPendingIntent(R.id.cupAction, MainActivity.createPendingIntentForRequest(context, 1, i + 1019, 7));
                        } else {
                            viewAction = new RemoteViews(context.getPackageName(), hasGrouping ? R.layout.notification_drink_reminder_action_cup_8 : R.layout.notification_drink_reminder_action_cup);
                            viewAction.setImageViewBitmap(R.id.cupTypeImage, ValueUtils.toBitmap(CupIconRenderer.render(context, drinkEntry, curUnitType, true, false)));
                            viewAction.setTextViewText(R.id.cupAmountAdd, formatter.format(DrinkEntry.getAmountWithFactorSafely(drinkEntry, curUnitType)));
                            PendingIntent actionCupLogPendingIntent;
                            // For pro users the cell sends a DrinkLogCrud intent for the entry
                            // with invocation code 1, so the tap logs the drink without opening
                            // the app.
                            final DrinkLogCrud drinkLog = DrinkLogCrud.createWithDb(1, drinkEntry.getId());
                            Intent intent = drinkLog.intent;
                            // From O on the intent goes as a broadcast to
                            // NotificationActionReceiver, with noti_action.noti_id 0 naming the
                            // reminder it came from. Below O it starts DrinkLogCrudService
                            // directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                intent.setClass(context, NotificationActionReceiver.class);
                                intent.putExtra("noti_action.noti_id", 0);
                                actionCupLogPendingIntent = PendingIntent.getBroadcast(context, i + 1010, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            }
                            else {
                                intent.setClass(context, DrinkLogCrudService.class);
                                actionCupLogPendingIntent = PendingIntent.getService(context, i + 1010, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            }
                            viewAction.setOnClickPendingIntent(R.id.cupAction, actionCupLogPendingIntent);
                        }

                        layoutActions.addView(R.id.grid, viewAction);
                        // A separator layout goes after each cell that has a later entry in the
                        // list. With three entries the grid reads cup, separator, cup, separator,
                        // cup, giving five children.
                        if (i + 1 < sortedCupDrinks.size()) {
                            layoutActions.addView(R.id.grid, new RemoteViews(context.getPackageName(), 2131624197));
                        }
                    }
                }

                builder.setCustomBigContentView(layoutActions);
            }
        }

        // The show event records how many sorted entries existed, not how many became buttons,
        // together with the reminder parameters from the record.
        final AnalyticsHelper analytics = AnalyticsHelper.initInstance(context);
        final int cupActionsCount = sortedCupDrinks.size();
        final Bundle analyticsParams = new Bundle();
        analyticsParams.putInt("cup_actions_count", cupActionsCount);
        AnalyticsHelper.putReminderParams(analyticsParams, recordNoti);
        analytics.logEvent(analyticsParams, "drink_noti_show");

        // Full-screen popups are considered only from Android Q on. From API 34 the system decides
        // through canUseFullScreenIntent; below that the USE_FULL_SCREEN_INTENT permission check
        // decides.
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.Q) {
            final boolean canUseFullScreenIntent;
            if (sdk >= 34) {
                canUseFullScreenIntent = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).canUseFullScreenIntent();
            } else {
                canUseFullScreenIntent = context.checkSelfPermission("android.permission.USE_FULL_SCREEN_INTENT") == PackageManager.PERMISSION_GRANTED;
            }
            if (canUseFullScreenIntent
                    && DayRecord.getShowPopupSafely(hydrationState.getNotification())
                    && DayRecord.getUseReminderSafely(hydrationState.getNotification())) {
                ReminderSettings settings = hydrationState.getReminder();
                elteRen.refresh();
                // The popup is also suppressed when the reminder settings are off by time for the
                // start of today in the GoalCalculator's reminder window.
                boolean isOffByTime = ReminderSettings.isReminderOffByTime(settings, elteRen.reminderWindow.startOfToday);
                if (!isOffByTime) {
                    final AnalyticsHelper popupAnalytics = AnalyticsHelper.initInstance(context);
                    final DayRecord popupRecord = hydrationState.getNotification();
                    final Bundle popupParams = new Bundle();
                    AnalyticsHelper.putReminderParams(popupParams, popupRecord);
                    popupAnalytics.logEvent(popupParams, "drink_popup_show");
                    // The full-screen intent opens DrinkReminderPopupActivity with request code
                    // 1200; passing true marks it high priority, and a popup-show analytics event
                    // is logged before it is set.
                    builder.setFullScreenIntent(PendingIntent.getActivity(context, 1200, new Intent(context, DrinkReminderPopupActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), true);
                }
            }
        }

        // Id 0 with no tag is the same pair cancelDrinkNotification removes, so a new reminder
        // replaces the previous one instead of stacking.
        notifier.notify(0, builder.build());
    }

    /**
     * Shows or refreshes the permanent progress notification, id 1. When HydroCoachUtils.isProVersionInstalled is true it is
     * cancelled instead. When notifications are disabled the method returns without cancelling, so
     * any earlier copy stays.
     */
    public static void showPermaNotification(Context context, HydrationState hydrationState, GoalCalculator elteRen) {
        // Builds the permanent notification text from four cases, then uses either standard styles
        // with a mute toggle and one cup action below N, or custom views with a cup grid from N
        // on. It needs the same loaded and ready state as the reminder and returns without posting
        // otherwise.
        if (!AnalyticsLogger.isLoaded() || !AnalyticsLogger.isReady()) return;
        if(HydroCoachUtils.isProVersionInstalled(context)) {
            NotificationManagerCompat.from(context).cancel(null, 1);
            return;
        }
        NotificationManagerCompat notifier = NotificationManagerCompat.from(context);
        if(!notifier.areNotificationsEnabled()) return;

        final int sdk = Build.VERSION.SDK_INT;
        if(sdk >= Build.VERSION_CODES.O){
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(manager != null) {
                final AppPreferences appPrefs = AppPreferences.getInstance(context);
                // A one-time step guarded by a stored flag. The first time the flag is false it is
                // set to true, cached and persisted, and the legacy channel is deleted if present,
                // so the new discrete channel below can carry low importance.
                if (appPrefs.permaNotiChannelImportanceBugFixed == null) {
                    appPrefs.permaNotiChannelImportanceBugFixed = appPrefs.prefs.getBoolean("permaNotiChannelImportanceBugFixed", false);
                }
                if (!appPrefs.permaNotiChannelImportanceBugFixed) {
                    final AppPreferences fixedPrefs = AppPreferences.getInstance(context);
                    fixedPrefs.permaNotiChannelImportanceBugFixed = Boolean.TRUE;
                    fixedPrefs.prefs.edit().putBoolean("permaNotiChannelImportanceBugFixed", true).apply();
                    if(manager.getNotificationChannel(CHANNEL_ID_PERMA_LEGACY) != null) {
                        manager.deleteNotificationChannel(CHANNEL_ID_PERMA_LEGACY);
                    }
                }

                // The discrete channel is created once at low importance with no badge, lights or
                // vibration; the builder's "perma-notification-1" literal must stay equal to
                // CHANNEL_ID_PERMA.
                if(manager.getNotificationChannel(CHANNEL_ID_PERMA) == null){
                    final String name = context.getString(R.string.channel_name_discrete);
                    final String description = context.getString(R.string.channel_description_discrete);
                    final NotificationChannel channel = new NotificationChannel(CHANNEL_ID_PERMA, name, NotificationManager.IMPORTANCE_LOW);
                    channel.setDescription(description);
                    channel.setBypassDnd(false);
                    channel.setShowBadge(false);
                    channel.enableLights(false);
                    channel.enableVibration(false);
                    manager.createNotificationChannel(channel);
                }
            }
        }

        // The body tap opens MainActivity with invocation code 3 through request code 3, separate
        // from the reminder's code 1.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 3, MainActivity.createIntent(context, 3), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final ArrayList<DrinkEntry> sortedCupDrinks = hydrationState.getSortedEntries(4);
        final boolean hasPro = UserData.getHasProFeatures(hydrationState.data);

        elteRen.refresh();
        final long now = elteRen.now.getMillis();
        // The unit type here comes from the user profile through getUnitTypeSafely, while the
        // pre-N cup action below takes it from hydrationState.getUnitType.
        final UnitType curUnitType = UserProfile.getUnitTypeSafely(hydrationState.getProfile());
        final long hydrationAmountSum = hydrationState.totalAmount;
        final long sumAmount = hydrationState.getSumAmount();
        Math.max(0L, sumAmount - hydrationAmountSum);
        elteRen.refresh();
        final BaseDateTime nextScheduleDateTime = elteRen.reminderWindow.windowStart;
        // A missing window start becomes the sentinel -99, which isFinished then treats as a
        // finished day.
        final long nextScheduleTime = nextScheduleDateTime == null ? -99L : nextScheduleDateTime.getMillis();
        elteRen.refresh();
        // Finished means the GoalCalculator reports done or no reminder window start exists.
        final boolean isFinished = elteRen.isDone || (nextScheduleTime == -99L);
        elteRen.refresh();
        final long goal = elteRen.targetAmount;
        elteRen.refresh();
        final long nextReminderTime = elteRen.nextReminderTime;

        AmountFormatter formatter = new AmountFormatter(curUnitType);
        // format() writes the amount with its unit
        boolean hasGrouping = sdk >= android.os.Build.VERSION_CODES.Q;
        // The pie is drawn only on Q and above, and only when the boolean resource allows it; it
        // also selects the lighter background in createLargeIcon.
        boolean drawPie = hasGrouping && context.getResources().getBoolean(2131034119);
        // The heading shows today's amount; newlines from the string resource are replaced by
        // spaces so it stays on one line.
        String subText2 = context.getString(2131952039, formatter.format(hydrationAmountSum)).replace("\n", " ");
        String text;
        if (AnalyticsLogger.isLoaded() && AnalyticsLogger.isReady()) {
            // Text cases in order: total reached, then finished, then before the next window start
            // (shows its date and time), otherwise the remaining amount and the next reminder
            // time. For example, with goal 2000 and 1200 drunk inside the window, the remainder is
            // 800 in the user's unit.
            if (hydrationAmountSum >= sumAmount) {
                text = context.getString(R.string.notification_permanent_finished_drinking);
            } else if (isFinished) {
                text = context.getString(R.string.notification_permanent_sleeping);
            } else if (now < nextScheduleTime) {
                text = String.format(context.getString(R.string.notification_permanent_next_drinking_at_time), DayLabelFormatter.formatDateTime(nextReminderTime, context));
            } else {
                text = context.getString(2131952038,
                        formatter.format(goal - hydrationAmountSum),
                        DayLabelFormatter.formatTime(nextReminderTime, DateFormat.is24HourFormat(context)));
            }
        } else {
            subText2 = context.getString(R.string.notification_permanent_init_text);
            text = null;
        }
        // The title names the day's full target amount and is shown only inside the big text,
        // after the heading.
        String title = context.getString(2131952037, formatter.format(sumAmount));

        int color;
        // Below N the colour comes from the GoalCalculator; from N on the fixed accent colour is
        // used, matching the reminder.
        if (sdk >= android.os.Build.VERSION_CODES.N) {
            color = ContextCompat.getColor(context, R.color.colorAccent);
        } else {
            elteRen.refresh();
            color = elteRen.color;
        }

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "perma-notification-1");
        builder.setCategory(Notification.CATEGORY_ALARM);
        builder.setColor(color);
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setContentTitle(subText2);
        builder.setContentText(text);

        elteRen.refresh();
        // The small icon is one of 21 drawables chosen by rounding the percent up to the next step
        // of 5. For example, 0 or less shows the 0 icon, 37 shows the 40 icon and 96 or more shows
        // the full icon.
        final int todayProgress = elteRen.progressPercent;
        final int progressIconRes;
        if(todayProgress <= 0) progressIconRes = R.drawable.ic_hc_logo_progress_0_nts;
        else if (todayProgress <= 5) progressIconRes = R.drawable.ic_hc_logo_progress_5_nts;
        else if (todayProgress <= 10) progressIconRes = R.drawable.ic_hc_logo_progress_10_nts;
        else if (todayProgress <= 15) progressIconRes = R.drawable.ic_hc_logo_progress_15_nts;
        else if (todayProgress <= 20) progressIconRes = R.drawable.ic_hc_logo_progress_20_nts;
        else if (todayProgress <= 25) progressIconRes = R.drawable.ic_hc_logo_progress_25_nts;
        else if (todayProgress <= 30) progressIconRes = R.drawable.ic_hc_logo_progress_30_nts;
        else if (todayProgress <= 35) progressIconRes = R.drawable.ic_hc_logo_progress_35_nts;
        else if (todayProgress <= 40) progressIconRes = R.drawable.ic_hc_logo_progress_40_nts;
        else if (todayProgress <= 45) progressIconRes = R.drawable.ic_hc_logo_progress_45_nts;
        else if (todayProgress <= 50) progressIconRes = R.drawable.ic_hc_logo_progress_50_nts;
        else if (todayProgress <= 55) progressIconRes = R.drawable.ic_hc_logo_progress_55_nts;
        else if (todayProgress <= 60) progressIconRes = R.drawable.ic_hc_logo_progress_60_nts;
        else if (todayProgress <= 65) progressIconRes = R.drawable.ic_hc_logo_progress_65_nts;
        else if (todayProgress <= 70) progressIconRes = R.drawable.ic_hc_logo_progress_70_nts;
        else if (todayProgress <= 75) progressIconRes = R.drawable.ic_hc_logo_progress_75_nts;
        else if (todayProgress <= 80) progressIconRes = R.drawable.ic_hc_logo_progress_80_nts;
        else if (todayProgress <= 85) progressIconRes = R.drawable.ic_hc_logo_progress_85_nts;
        else if (todayProgress <= 90) progressIconRes = R.drawable.ic_hc_logo_progress_90_nts;
        else if (todayProgress <= 95) progressIconRes = R.drawable.ic_hc_logo_progress_95_nts;
        else progressIconRes = 2131231760;
        builder.setSmallIcon(progressIconRes);

        builder.setContentIntent(contentIntent);
        // Ongoing keeps the user from swiping it away and auto-cancel off keeps it after a tap;
        // not local-only lets the system bridge it to connected devices.
        builder.setLocalOnly(false);
        builder.setOngoing(true);
        builder.setAutoCancel(false);

        // Below N the big text joins title and heading with a newline, or uses the title alone
        // when the heading is empty, and the large icon is drawn at the system's large-icon
        // dimensions.
        if (sdk < android.os.Build.VERSION_CODES.N) {
            //large-icon
            if (TextUtils.isEmpty(subText2)) {
                NotificationCompat.BigTextStyle bts = new NotificationCompat.BigTextStyle();
                bts.bigText(title);
                builder.setStyle(bts);
            } else {
                NotificationCompat.BigTextStyle bts = new NotificationCompat.BigTextStyle();
                bts.bigText(title + "\n" + subText2);
                builder.setStyle(bts);
            }
            builder.setLargeIcon(createLargeIcon(context, hydrationState, elteRen,
                    context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                    context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height),
                    drawPie));

            //action
            {
                String muteButtonText;
                int muteIconResId;
                // The toggle's label and icon show the action a tap performs, unmute when
                // reminders are muted and mute otherwise.
                if (DayRecord.getMuteReminderSafely(hydrationState.getNotification())) {
                    muteButtonText = context.getString(R.string.notification_permanent_unmute_reminder);
                    muteIconResId = R.drawable.ic_notification_icon_volume_up;
                } else {
                    muteButtonText = context.getString(R.string.notification_permanent_mute_reminder);
                    muteIconResId = R.drawable.ic_notification_icon_volume_off;
                }
                Bundle extras = new Bundle();
                extras.putBoolean("TOGGLE_MUTE_NOTIFICATION", true);
                // The tap starts UpdatePeripheryService with TOGGLE_MUTE_NOTIFICATION set, through
                // request code 9; the service receives the extra and the notification itself does
                // not change the setting.
                final PendingIntent pendingIntent = PendingIntent.getService(context, 9, UpdatePeripheryService.createIntent(context, extras), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                IconCompat icon = muteIconResId == 0 ? null : IconCompat.createWithResource(context, muteIconResId);
                final Bundle actionExtras = new Bundle();
                builder.addAction(new NotificationCompat.Action.Builder(icon, muteButtonText, pendingIntent)
                        .addExtras(actionExtras)
                        .setAllowGeneratedReplies(true)
                        .setShowsUserInterface(true)
                        .build());
            }
            {
                DrinkEntry lastCupDrinkEntry = null;
                // In smart reminder mode the default cup from the reminder settings is offered
                // first. Otherwise, or when that yields null, the entry ranked first by
                // ImportanceComparator is used.
                if (ReminderSettings.getReminderTypeSafely(hydrationState.getReminder()) == ReminderMode.SMART) {
                    lastCupDrinkEntry = ReminderSettings.getDefaultCupSize(hydrationState.getReminder(), hydrationState.entryMap);
                }
                if (lastCupDrinkEntry == null) {
                    final ArrayList<DrinkEntry> sortedCupTypes = new ArrayList<>(hydrationState.entryMap.values());
                    if (sortedCupTypes.size() > 1) {
                        // Sorting is skipped for zero or one entries, since the order cannot
                        // change.
                        Collections.sort(sortedCupTypes, new ImportanceComparator(hydrationState.getUnitType(), null));
                    }
                    if (sortedCupTypes.size() > 0) {
                        lastCupDrinkEntry = sortedCupTypes.get(0);
                        // A top entry that has never been used (use count 0) gives no action at
                        // all rather than offering an unused cup.
                        if (DrinkEntry.getUseCountSafely(lastCupDrinkEntry) == 0L) {
                            lastCupDrinkEntry = null;
                        }
                    }
                }
                if (lastCupDrinkEntry != null) {
                    // The single cup action uses request code 1015 and invocation code 3, so a tap
                    // on it is attributed to the permanent notification.
                    NotificationCompat.Action cupAction = createCupAction(context, lastCupDrinkEntry, hydrationState.getUnitType(), 1015, !UserData.getHasProFeatures(hydrationState.data), 3);
                    builder.addAction(cupAction);
                }
            }
        } else {
            //large-icon
            int permardDimenLarge = context.getResources().getDimensionPixelSize(R.dimen.notification_perma_icon_large);
            int permardDimenSmall = context.getResources().getDimensionPixelSize(R.dimen.notification_perma_icon_small);
            // From N on, the collapsed and expanded views each get the drawn progress icon at
            // their own dimension, the large one for the collapsed view and the small one for the
            // expanded view.
            NotificationCompat.DecoratedCustomViewStyle customBuilderStyle = new NotificationCompat.DecoratedCustomViewStyle();
            builder.setStyle(customBuilderStyle);

            //custom-view
            RemoteViews layoutResult;
            layoutResult = new RemoteViews(context.getPackageName(), R.layout.notification_drink_reminder_result);
            layoutResult.setTextViewText(R.id.notificationTitle, subText2);
            layoutResult.setTextViewText(R.id.notificationSubText, text);
            // createLargeIcon runs once per view here, so the pie and logo are drawn twice per
            // refresh, each at the requested size.
            layoutResult.setImageViewBitmap(R.id.notificationThemeIcon, createLargeIcon(context, hydrationState, elteRen, permardDimenLarge, permardDimenLarge, drawPie));
            layoutResult.setOnClickPendingIntent(R.id.resultContainer, MainActivity.createPendingIntent(context, 3));
            builder.setCustomContentView(layoutResult);

            //BigContentView
            RemoteViews layoutActions;
            layoutActions = new RemoteViews(context.getPackageName(), R.layout.notification_drink_reminder_expanded);
            layoutActions.setTextViewText(R.id.notificationTitle, subText2);
            // The expanded sub text repeats the pre-N rule: title alone when the heading is empty,
            // otherwise title and heading joined by a newline.
            if (TextUtils.isEmpty(subText2)) {
                layoutActions.setTextViewText(R.id.notificationSubText, title);
            } else {
                layoutActions.setTextViewText(R.id.notificationSubText, title + "\n" + subText2);
            }
            layoutActions.setImageViewBitmap(R.id.notificationThemeIcon, createLargeIcon(context, hydrationState, elteRen, permardDimenSmall, permardDimenSmall, drawPie));
            layoutResult.setViewVisibility(R.id.grid, sortedCupDrinks.size() > 0 ? View.VISIBLE : View.GONE);
            layoutActions.setOnClickPendingIntent(R.id.resultContainer, MainActivity.createPendingIntent(context, 3));
            if (sortedCupDrinks.size() > 0) {
                DrinkEntry drinkEntry;
                // Up to four cells as in the reminder grid, but with invocation code 3. Free cells
                // use request codes 1033 to 1036 into MainActivity, and pro cells use 1015 to 1018
                // for logging.
                for (int i = 0; i < Math.min(4, sortedCupDrinks.size()); i++) {
                    drinkEntry = sortedCupDrinks.get(i);
                    if (drinkEntry == null) continue;
                    RemoteViews viewAction;
                    if(!hasPro) {
                        viewAction = new RemoteViews(context.getPackageName(), hasGrouping ? R.layout.notification_drink_reminder_action_cup_free_8 : R.layout.notification_drink_reminder_action_cup_free);
                        Drawable cup = CupIconRenderer.render(context, drinkEntry, curUnitType, true, false);
                        cup.setTint(ContextCompat.getColor(context, R.color.colorPRO_yellow));
                        viewAction.setImageViewBitmap(R.id.cupTypeImage, ValueUtils.toBitmap(cup));
                        viewAction.setTextViewText(R.id.cupAmountAdd, formatter.format(DrinkEntry.getAmountWithFactorSafely(drinkEntry, curUnitType)));
                        viewAction.setOnClickPendingIntent(R.id.cupAction, MainActivity.createPendingIntentForRequest(context, 3, i + 1033, 7));
                    } else {
                        viewAction = new RemoteViews(context.getPackageName(), hasGrouping ? R.layout.notification_drink_reminder_action_cup_8 : R.layout.notification_drink_reminder_action_cup);
                        viewAction.setImageViewBitmap(R.id.cupTypeImage, ValueUtils.toBitmap(CupIconRenderer.render(context, drinkEntry, curUnitType, true, false)));
                        viewAction.setTextViewText(R.id.cupAmountAdd, formatter.format(DrinkEntry.getAmountWithFactorSafely(drinkEntry, curUnitType)));
                        PendingIntent actionCupLogPendingIntent;
                        final DrinkLogCrud drinkLog = DrinkLogCrud.createWithDb(3, drinkEntry.getId());
                        Intent intent = drinkLog.intent;
                        // From O on the pro cell broadcasts to NotificationActionReceiver with
                        // noti_action.noti_id 1, the id this notification is posted under; below O
                        // it starts DrinkLogCrudService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent.setClass(context, NotificationActionReceiver.class);
                            intent.putExtra("noti_action.noti_id", 1);
                            actionCupLogPendingIntent = PendingIntent.getBroadcast(context, i + 1015, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        }
                        else {
                            intent.setClass(context, DrinkLogCrudService.class);
                            actionCupLogPendingIntent = PendingIntent.getService(context, i + 1015, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        }
                        viewAction.setOnClickPendingIntent(R.id.cupAction, actionCupLogPendingIntent);
                    }

                    layoutActions.addView(R.id.grid, viewAction);
                    // As in the reminder, a separator follows each cell that has a later entry, so
                    // four entries give seven grid children.
                    if (i + 1 < sortedCupDrinks.size()) {
                        layoutActions.addView(R.id.grid, new RemoteViews(context.getPackageName(), 2131624197));
                    }
                }
            }
            // The expanded view is always set here, even when the grid has no cells, so the
            // permanent notification can always be expanded from N on.
            builder.setCustomBigContentView(layoutActions);
        }

        // Id 1 is the id the HydroCoachUtils.isProVersionInstalled branch cancels and the id the cup receivers get in
        // noti_action.noti_id.
        notifier.notify(1, builder.build());

    }
}
