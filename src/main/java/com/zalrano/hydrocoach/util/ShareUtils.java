/*
 * Builds share-sheet intents. One sends a diary day's intake against its target as plain text; the
 * other sends a recommendation message. Both append the download link string and wrap an
 * ACTION_SEND intent in a system chooser.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.util.diaryday.DiaryDay;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;

public class ShareUtils {

    @SuppressWarnings("unused")
    private static final String TAG = ShareUtils.class.getSimpleName();

    public static Intent createShareDiaryDayChooser(Context context, DiaryDay diaryDay) {
        // A future day is stepped back once via getPreviousDiaryDay before any amounts are read;
        // the result is not checked again.
        if (diaryDay.isFuture())
            diaryDay = diaryDay.getPreviousDiaryDay(context);

        // Both amounts are shown rounded and localized in the account's default unit.
        int targetAmount = HydrationUtils.getDailyTargetAmount(context, diaryDay);
        int intakeAmount = HydrationUtils.getSumIntakeAmountOfDay(context, diaryDay);

        String todayResultString;

        // The today and yesterday templates take intake, target and link, in that order. Older
        // days use a separate template that puts the date first.
        if (diaryDay.isToday())
            todayResultString = String.format(context.getResources().getString(R.string.dash_share_message_today),
                    UnitUtils.getRoundedLocalizedVolumeString(intakeAmount,
                    AccountPreferences.getInstance(context).getDefaultUnitTypeId()),
                    UnitUtils.getRoundedLocalizedVolumeString(targetAmount,
                    AccountPreferences.getInstance(context).getDefaultUnitTypeId()),
                    context.getString(R.string.play_download_link));

        else if (diaryDay.isYesterday(context))
            todayResultString = String.format(context.getResources().getString(R.string.dash_share_message_yesterday),
                    UnitUtils.getRoundedLocalizedVolumeString(intakeAmount,
                    AccountPreferences.getInstance(context).getDefaultUnitTypeId()),
                    UnitUtils.getRoundedLocalizedVolumeString(targetAmount,
                    AccountPreferences.getInstance(context).getDefaultUnitTypeId()),
                    context.getString(R.string.play_download_link));
        else {
            // The date uses the device's locale-dependent short date format.
            java.text.DateFormat localeDateFormat = DateFormat.getDateFormat(context);
            String dateString = localeDateFormat.format(diaryDay.getDay());

            // getString with format arguments fills the template the same way String.format does
            // in the other branches.
            todayResultString = context.getResources().getString(R.string.dash_share_message_past,
                    dateString,
                    UnitUtils.getRoundedLocalizedVolumeString(intakeAmount,
                    AccountPreferences.getInstance(context).getDefaultUnitTypeId()),
                    UnitUtils.getRoundedLocalizedVolumeString(targetAmount,
                    AccountPreferences.getInstance(context).getDefaultUnitTypeId()),
                    context.getString(R.string.play_download_link));
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, todayResultString);
        sendIntent.setType("text/plain");

        // createChooser makes the system show the app picker each time, instead of a remembered
        // default app.
        Intent chooser = Intent.createChooser(sendIntent, context.getResources().getText(R.string.dash_share_chooser_title));
        return chooser;
    }

    public static Intent createTellYourFriendsChooser(Context context) {
        // Only the link string is inserted into the message template.
        String message = String.format(context.getString(R.string.share_tracker_text), context.getString(R.string.play_download_link));

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);

        sendIntent.setType("text/plain");

        Intent chooser = Intent.createChooser(sendIntent, context.getResources().getText(R.string.share_tracker_title));
        return chooser;
    }
}
