/*
 * Builds and posts the app's two notifications from the current diary day's hydration figures and
 * account preferences: a drink reminder under id 0 and an ongoing intake status notification under
 * id 1. Each cancel method removes its notification by the same id. Both show methods return
 * without posting unless the account is authenticated and setup is done. Action buttons fire
 * broadcast PendingIntents, either "DRINK_ACTION" with an "AMOUNT" extra or
 * "MUTE_REMINDER_ACTION", while content taps open MainActivity with flag extras. Each
 * PendingIntent has its own request code, so refreshing one with FLAG_UPDATE_CURRENT does not
 * overwrite the extras of another built from an equal intent.
 */
package com.zalrano.hydrocoach.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.Action;
import androidx.core.app.NotificationCompat.BigTextStyle;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.util.diaryday.DiaryDay;
import com.zalrano.hydrocoach.util.diaryday.DiaryDayUtils;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;
import com.zalrano.hydrocoach.util.hydration.Interval;

import java.util.ArrayList;

public class NotificationUtils {
	
	/**
	 * Posts the drink reminder, or returns without posting in three cases: the reminder preference
	 * is off for the current time, nothing remains to drink at a regular level, or a level 10
	 * reminder comes after some intake. The reminder level picks the title, texts, colour, sound
	 * and which actions appear. With tips off, a fixed plain text is shown instead.
	 */
	@SuppressWarnings("deprecation")
	public static void showDrinkNotification(Context context) {

        // no drink notification at all when tracker not usable (by authentication or setup not done)
        if (!AccountUtils.isAuthenticated(context) || !AccountUtils.isSetupDone(context))
            return;

        // no drink notification when reminder off
        if (!AccountPreferences.getInstance(context).getUseReminder(System.currentTimeMillis()))
            return;

		// Every figure below comes from the diary day that contains the current time.
		DiaryDay diaryDay = DiaryDayUtils.getDiaryDayByDateTime(context, System.currentTimeMillis());

        // remainingAmount decides whether the reminder is posted, is passed into the sub text and
        // becomes the amount of the fill-up actions.
        int remainingAmount = HydrationUtils.getRemainingAmountUntilCurrentIntervalStart(context, diaryDay);
		int dailyTargetAmount = HydrationUtils.getDailyTargetAmount(context, diaryDay);
        // The exact target for now is derived from the daily target and, with the actual intake
        // and the intervals, feeds both level calculations.
        int currentExactTargetAmount = HydrationUtils.getCurrentExactTargetAmount(context, dailyTargetAmount);
        int todayActualIntakeAmount = HydrationUtils.getSumIntakeAmountOfDay(context, diaryDay);
		
		ArrayList<Interval> intervals = HydrationUtils.getDefaultTargetIntervals(context, diaryDay);
		int mReminderLevel = HydrationUtils.getReminderLevel(intervals, todayActualIntakeAmount, currentExactTargetAmount);
		
		// reminder level 10 is the day's first reminder, before the first interval ends
		if (remainingAmount <= 0 && mReminderLevel != 10)
			return;

        // The first reminder is posted only while the day's intake is still zero.
        if (todayActualIntakeAmount > 0 && mReminderLevel == 10)
            return;

        // check if default amount quickaction should be shown or pro promo
		boolean isFullVersion = AccountPreferences.getInstance(context).getIsPremium();
		boolean isDrinkActionProFeature = ConstUtils.getIsDrinkActionProFeature();
        // The default-amount button is swapped for a pro button only for non-premium accounts
        // while drink actions are flagged as a pro feature.
        boolean showDefaultAmountAction = true;
        if (!isFullVersion && isDrinkActionProFeature)
            showDefaultAmountAction = false;
		
		int defaultAmount = AccountPreferences.getInstance(context).getDefaultCupSizeAmount();
		
		int targetLevel = HydrationUtils.getReminderSuccessLevel(intervals, todayActualIntakeAmount, currentExactTargetAmount);
		
		// Level 10 uses a fixed colour; other levels take the colour of the success level computed
		// from the same intervals and amounts.
		int notificationColor = 0;
		if (mReminderLevel == 10)
			notificationColor = context.getResources().getColor(R.color.fibonacci_level_9);
		else
			notificationColor = HydrationUtils.getTargetColor(context, targetLevel);
		
		String shortReminderText = HydrationUtils.getReminderShortText(context, mReminderLevel);
		String tipText = HydrationUtils.getReminderTipText(context, mReminderLevel);
		// The sub text combines the level, the remaining amount and the default cup amount.
		String bottomInfoText = HydrationUtils.getReminderSubText(context, mReminderLevel, remainingAmount, defaultAmount);
		
		// The indices advance only after the texts are read, so the next reminder of this level
		// gets the next text. The tip index moves only for levels other than 10, because only
		// those levels show the tip text.
		AccountPreferences.getInstance(context).increaseReminderShortTextIndexByLevel(mReminderLevel);
		if (mReminderLevel != 10)
			AccountPreferences.getInstance(context).increaseReminderTipTextIndex();
		
		String contentTitle = mReminderLevel != 10 ? context.getString(R.string.reminder_notification_title_info) : context.getString(R.string.reminder_target_reached_notification_title);

		PendingIntent pendingIntent = getDrinkPendingIntent(context);
		PendingIntent pendingIntentDrinkDefaultAmount = getDefaultAmountPendingIntent(context, defaultAmount);
		PendingIntent pendingIntentPro = getProPendingIntent(context);

		Action actionDrinkDefaultAmount = getDefaultAmountAction(context, defaultAmount, pendingIntentDrinkDefaultAmount);
		Action actionDrinkPro = getProAction(context, defaultAmount, pendingIntentPro);
		
		// For regular levels the expanded view shows the tip as its body and the short text as its
		// summary. For level 10 it shows the short text as its body, with no summary.
		BigTextStyle expandedStyle = new NotificationCompat.BigTextStyle();
		if (mReminderLevel != 10) {
			expandedStyle.setBigContentTitle(context.getString(R.string.reminder_notification_title));
			expandedStyle.bigText(tipText);
			expandedStyle.setSummaryText(shortReminderText);
		} else {
			expandedStyle.setBigContentTitle(context.getString(R.string.reminder_target_reached_notification_title));
			expandedStyle.bigText(shortReminderText);
		}


		// Builder(Context) is the deprecated constructor without a channel id; the method's
		// suppression covers it.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

		// With tips on, the full notification is built, with a sub text, an expanded style and a
		// level-based large icon. Without tips, a plain one gets a fixed title, text and logo
		// colour. Both open the drink screen on tap and cancel themselves when tapped.
		if (AccountPreferences.getInstance(context).getShowTips()) {
			// setLights flashes the LED 2000 ms on and 2000 ms off.
			mBuilder
					.setContentTitle(contentTitle)
					.setCategory(NotificationCompat.CATEGORY_STATUS)
					.setColor(notificationColor)
					.setPriority(NotificationCompat.PRIORITY_DEFAULT)
					.setContentText(shortReminderText)
					.setSubText(bottomInfoText)
					.setStyle(expandedStyle)
					.setSmallIcon(R.drawable.ic_stat_notification)
					.setLargeIcon(HydrationUtils.getReminderDrinkNotificationLargeBitmap(context, mReminderLevel))
					.setContentIntent(pendingIntent)
					.setAutoCancel(true)
					.setLights(0xCD00, 2000, 2000);
		} else {
            mBuilder.setContentTitle(context.getString(R.string.reminder_notification_title_info))
                    .setCategory(NotificationCompat.CATEGORY_STATUS)
                    .setColor(context.getResources().getColor(R.color.logo_green))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentText(context.getString(R.string.default_reminder_notification_text))
                    .setSmallIcon(R.drawable.ic_stat_notification)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setLights(0xCD00, 2000, 2000);
		}
		
		// Mute suppresses both sound and vibration. Level 10 never gets a sound, but when unmuted
		// it still receives the vibration pattern.
		if (!AccountPreferences.getInstance(context).getMuteReminder()) {
			if (mReminderLevel != 10) {
				// A custom sound plays the stored ringtone path. Otherwise the bundled raw sound
				// is addressed through an android.resource URI built from the package name and
				// resource id.
				if (AccountPreferences.getInstance(context).getUseCustomSound())
					mBuilder.setSound(Uri.parse(AccountPreferences.getInstance(context).getRingTonePath()));
				else
					mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.reminder_default_sound));			
			}
			// The pattern gives a delay, then a vibrate duration, in milliseconds. {0, 0} gives no
			// vibration; {1000, 1000} waits one second and then vibrates for one second.
			long[] vibrationPattern = new long[2];
			vibrationPattern[0] = 0;
			vibrationPattern[1] = 0;
			if (AccountPreferences.getInstance(context).getDoVibrate()) {
				vibrationPattern[0] = 1000;
				vibrationPattern[1] = 1000;
			}
			mBuilder.setVibrate(vibrationPattern);
		}
		
		// Phone actions appear only for levels other than 10. First comes the default-amount or
		// pro button, then a fill-up button when the remaining amount differs from the default, so
		// no two buttons show the same amount.
		if (AccountPreferences.getInstance(context).getShowActions()) {
			if (mReminderLevel != 10) {
				if(showDefaultAmountAction)
					mBuilder.addAction(actionDrinkDefaultAmount);
				else
					mBuilder.addAction(actionDrinkPro);
			}
			
			if (remainingAmount != defaultAmount && mReminderLevel != 10) {
				// Premium accounts get a fill-up button that broadcasts the remaining amount.
				// Others get a pro-styled button that opens the pro screen instead.
				if (isFullVersion) {					
					Action actionDrinkRemainingAmount = getFillTargetAction(
							context,
							remainingAmount, 
							getRemainingAmountPendingIntent(context, remainingAmount));
					mBuilder.addAction(actionDrinkRemainingAmount);
				} else {
					Action actionDrinkRemainingAmount = getFillTargetProAction(
							context, 
							remainingAmount,
							pendingIntentPro);
					mBuilder.addAction(actionDrinkRemainingAmount);				
				}
			}
			
			// Wear actions depend on neither the level nor the premium state. The default amount
			// is always offered, and the remaining amount is offered whenever it differs from the
			// default.
			NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
			Action wearActionDrinkDefaultAmount = getDefaultAmountWearAction(
					context, 
					defaultAmount, 
					pendingIntentDrinkDefaultAmount);
			wearableExtender.addAction(wearActionDrinkDefaultAmount);
			if (remainingAmount != defaultAmount) {
				Action wearActionDrinkRemaining = getFillTargetWearAction(
						context, 
						remainingAmount, 
						getRemainingAmountPendingIntent(context, remainingAmount));
				wearableExtender.addAction(wearActionDrinkRemaining);
			}
			
			mBuilder.extend(wearableExtender);		
		}
		
		NotificationManager mNotificationManager = 
			    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Posting under id 0 replaces any earlier reminder still shown.
		mNotificationManager.notify(0, mBuilder.build());
	}
	
	/**
	 * Removes the reminder posted under id 0, if one is shown.
	 */
	public static void cancelDrinkNotification(Context context) {
		NotificationManager mNotificationManager = 
			    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
	    mNotificationManager.cancel(0);
	}
	
	/**
	 * Posts or refreshes the status notification under id 1. It carries the day's intake text, a
	 * glass icon whose fill level follows intake, a mute toggle and a default-amount or pro
	 * action. It is ongoing and not auto-cancelled, so cancelPermaNotification is what removes it.
	 */
	@SuppressWarnings("deprecation")
	public static void showPermaNotification(Context context) {
		if (!AccountUtils.isAuthenticated(context) || !AccountUtils.isSetupDone(context))
			return;

		boolean isFullVersion = AccountPreferences.getInstance(context).getIsPremium();
		boolean isDrinkActionProFeature = ConstUtils.getIsDrinkActionProFeature();

        boolean showDefaultAmountAction = true;
        
        if (!isFullVersion && isDrinkActionProFeature)
            showDefaultAmountAction = false;		
		
		DiaryDay diaryDay = DiaryDayUtils.getDiaryDayByDateTime(context, System.currentTimeMillis());
		
		int todayActualIntakeAmount = HydrationUtils.getSumIntakeAmountOfDay(context, diaryDay);
		int defaultAmount = AccountPreferences.getInstance(context).getDefaultCupSizeAmount();
		
		// The text is built in graph mode when the day has no reminder setting.
		boolean targetGraphModeThen = !HydrationUtils.getHasReminderSettingForDay(context, diaryDay);

		int todayGoalAmount = HydrationUtils.getDailyTargetAmount(context, diaryDay);
		int currentExactTargetAmount = HydrationUtils.getCurrentExactTargetAmount(context, todayGoalAmount);

		ArrayList<Interval> intervals = HydrationUtils.getDefaultTargetIntervals(context, diaryDay);
		// The colour comes from the day's actual success level, not from the reminder success
		// level that the drink reminder uses.
		int targetLevel = HydrationUtils.getTodayActualSuccessLevel(intervals, todayActualIntakeAmount, currentExactTargetAmount);
		
		String permaNotificationText = HydrationUtils.getReminderPermaText(context, todayActualIntakeAmount, todayGoalAmount, targetGraphModeThen, diaryDay);
		
		Intent homeIntent = new Intent(context, MainActivity.class);
		// Request code 3 keeps this home intent apart from the drink intent (code 4), which
		// targets the same activity.
		PendingIntent pendingIntentHome = PendingIntent.getActivity(context, 3, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
     	// drawAmount sets the level of both level-list drawables and of the small icon, so the
     	// status bar icon and the large icon show the same fill step.
     	int drawAmount = HydrationUtils.getIntakePercentage(context, diaryDay, 5);		
		LevelListDrawable levelDrawableGlassEmpty = (LevelListDrawable)context.getResources().getDrawable(R.drawable.ic_stat_notification_level);
		levelDrawableGlassEmpty.setLevel(drawAmount);
		LevelListDrawable levelDrawableGlassFull = (LevelListDrawable)context.getResources().getDrawable(R.drawable.ic_action_notification_level);
		levelDrawableGlassFull.setLevel(drawAmount);


		// The large icon is the bitmap of the level-list item that drawAmount selects; that item
		// must be a BitmapDrawable or the cast fails.
		Bitmap largeIconBitmap = ((BitmapDrawable)levelDrawableGlassFull.getCurrent()).getBitmap();
		
		// setOngoing(true) with setAutoCancel(false) keeps the notification in place after a tap,
		// and a tap opens MainActivity. setSmallIcon with a level picks the matching item of the
		// level-list icon.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setCategory(NotificationCompat.CATEGORY_ALARM)
		.setColor(HydrationUtils.getTargetColor(context, targetLevel))
		.setPriority(NotificationCompat.PRIORITY_DEFAULT)
		.setContentTitle(context.getString(R.string.perma_notification_title))
		.setContentText(permaNotificationText)
		.addAction(getMuteAction(context))
		.addAction(showDefaultAmountAction ?
				getDefaultAmountAction(context, defaultAmount, getDefaultAmountPendingIntent(context, defaultAmount)) :
				getProAction(context, defaultAmount, getProPendingIntent(context)))
		.setStyle(new NotificationCompat.BigTextStyle().bigText(permaNotificationText))
		.setSmallIcon(R.drawable.ic_stat_notification_level, drawAmount)
		.setLargeIcon(largeIconBitmap)
		.setContentIntent(pendingIntentHome)
		.setOngoing(true)
		.setAutoCancel(false);
		
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifying again under id 1 updates the existing notification instead of adding a second
		// one.
		mNotificationManager.notify(1, builder.build());
	}
	
	/**
	 * Removes the status notification posted under id 1.
	 */
	public static void cancelPermaNotification(Context context) {
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	    mNotificationManager.cancel(1);		
	}
	
	/**
	 * The icon is chosen for the amount through HydrationUtils. The label is the amount, rounded
	 * and localized in the user's default unit; the amount-based action builders below share this
	 * label rule.
	 */
	private static Action getDefaultAmountAction(Context context, int amount, PendingIntent pendingIntent) {
		Action action = new NotificationCompat.Action.Builder(
				HydrationUtils.getActionCupSizeDrawableId(context, amount),
				UnitUtils.getRoundedLocalizedVolumeString(amount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()),
				pendingIntent).build();		
		return action;
	}
	
	/**
	 * Same as the phone action, but with the wear icon for the amount.
	 */
	private static Action getDefaultAmountWearAction(Context context, int amount, PendingIntent pendingIntent) {
		Action action = new NotificationCompat.Action.Builder(
				HydrationUtils.getWearCupSizeDrawableId(context, amount),
				UnitUtils.getRoundedLocalizedVolumeString(amount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()),
				pendingIntent).build();		
		return action;
	}
	
	/**
	 * Builds the same icon and label as the default-amount action; only the PendingIntent differs,
	 * and callers pass the pro-screen intent.
	 */
	private static Action getProAction(Context context, int amount, PendingIntent pendingIntent) {
		Action action = new NotificationCompat.Action.Builder(
				HydrationUtils.getActionCupSizeDrawableId(context, amount),
				UnitUtils.getRoundedLocalizedVolumeString(amount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()),
				pendingIntent).build();		
		return action;
	}	
	
	/**
	 * Fill-up button with a fixed full-cup icon, labelled with the remaining amount.
	 */
	private static Action getFillTargetAction(Context context, int remainingAmount, PendingIntent pendingIntent) {
		Action action = new NotificationCompat.Action.Builder(
				R.drawable.ic_action_cup_full, 
				UnitUtils.getRoundedLocalizedVolumeString(remainingAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()),
				pendingIntent).build();		
		return action;
	}

	/**
	 * Same label as the fill-up button, but with the pro-variant icon; it is used for non-premium
	 * accounts.
	 */
	private static Action getFillTargetProAction(Context context, int remainingAmount, PendingIntent pendingIntent) {
		Action action = new NotificationCompat.Action.Builder(
				R.drawable.ic_action_cup_full_pro, 
				UnitUtils.getRoundedLocalizedVolumeString(remainingAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()),
				pendingIntent).build();		
		return action;
	}	
	
	/**
	 * Wear variant of the fill-up button, with its own icon.
	 */
	private static Action getFillTargetWearAction(Context context, int remainingAmount, PendingIntent pendingIntent) {
		Action action = new NotificationCompat.Action.Builder(R.drawable.ic_fillup_remaining_amount, UnitUtils.getRoundedLocalizedVolumeString(remainingAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()), pendingIntent).build();		
		return action;
	}
	
	/**
	 * The button toggles the mute state: when muted it reads unmute, otherwise mute. The extra
	 * carries the current mute flag, so the receiver sees the state from before the tap. Request
	 * code 9 with FLAG_UPDATE_CURRENT refreshes this extra each time the status notification is
	 * rebuilt.
	 */
	private static Action getMuteAction(Context context) {
		Intent intent = new Intent("MUTE_REMINDER_ACTION");
		int iconId;
		String text;
		
		if(AccountPreferences.getInstance(context).getMuteReminder()) {
			intent.putExtra("MUTE_REMINDER_ACTION", AccountPreferences.getInstance(context).getMuteReminder());
			iconId = R.drawable.ic_action_sound_high;
			text = context.getString(R.string.unmute);
		} else {
			intent.putExtra("MUTE_REMINDER_ACTION", AccountPreferences.getInstance(context).getMuteReminder());
			iconId = R.drawable.ic_action_sound_mute;
			text = context.getString(R.string.mute);
		}
		final PendingIntent mutePendingIntent = PendingIntent.getBroadcast(
				context, 9, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Action action = new NotificationCompat.Action.Builder(iconId, text, mutePendingIntent).build();
		return action;
	}
	
	/**
	 * Request code 7 separates this intent from the remaining-amount intent (code 8), which has
	 * the same action. If they shared a code, FLAG_UPDATE_CURRENT would overwrite one AMOUNT extra
	 * with the other.
	 */
	private static PendingIntent getDefaultAmountPendingIntent(Context context, int amount) {
		Intent intentDrinkDefaultAmount = new Intent("DRINK_ACTION");
		intentDrinkDefaultAmount.putExtra("AMOUNT", amount);
		return PendingIntent.getBroadcast(
				context, 7, intentDrinkDefaultAmount, PendingIntent.FLAG_UPDATE_CURRENT);	
	}	
	/**
	 * Opens MainActivity at navigation section 7, with sync skipped and the notification origin
	 * flagged, under request code 10. This builder is public, unlike the others.
	 */
	public static PendingIntent getProPendingIntent(Context context) {
		Intent proIntent = new Intent(context, MainActivity.class)
		.putExtra("no_sync", true)
		.putExtra("nav_section", 7)
        .putExtra("from_notification", true);
		return PendingIntent.getActivity(context, 10, proIntent, PendingIntent.FLAG_UPDATE_CURRENT);		
	}
	
	/**
	 * drink_day records the time the reminder was built, not the time it is tapped.
	 */
	private static PendingIntent getDrinkPendingIntent(Context context) {
		Intent intent = new Intent(context, MainActivity.class)
		.putExtra("no_sync", true)
		.putExtra("start_drink_activity", true)
		.putExtra("drink_day", System.currentTimeMillis())
        .putExtra("from_notification", true);
		return PendingIntent.getActivity(
				context, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT); 
	}
	
	/**
	 * Carries the remaining amount in the AMOUNT extra under request code 8.
	 */
	private static PendingIntent getRemainingAmountPendingIntent(Context context, int remainingAmount) {
		Intent intentDrinkRemainingAmount = new Intent("DRINK_ACTION");
		intentDrinkRemainingAmount.putExtra("AMOUNT", remainingAmount);
		return PendingIntent.getBroadcast(
				context, 8, intentDrinkRemainingAmount, PendingIntent.FLAG_UPDATE_CURRENT);			
	}
}
