package com.zalrano.hydrocoach.util;

import static com.zalrano.hydrocoach.util.LogUtils.LOGE;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.util.diaryday.DiaryDay;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;
import com.zalrano.hydrocoach.util.statistic.ExportProgressReporter;
import com.zalrano.hydrocoach.util.statistic.StatisticData;
import com.zalrano.hydrocoach.util.statistic.StatisticDay;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds a CSV of daily intake, target and balance, writes it to files/Exports and returns an
 * ACTION_SEND intent that shares it through the app's FileProvider.
 */
public class ExportUtils {
    private static final String TAG = LogUtils.makeLogTag(ExportUtils.class);


    /**
     * Returns null when the exports folder cannot be written or created, or when writing the file
     * fails.
     */
    public static Intent Export(Context context,
                                ExportProgressReporter progressReporter,
                                String exportFileName,
                                int indexStartDayOfWeek,
                                int maxRows,
                                int statisticType,
                                DiaryDay startDiaryDay,
                                DiaryDay endDiaryDay,
                                int multiplySelection){

        String csvFormatString;
        String csvUnitSuffix;
        // begin building a csv table to store information

        StatisticData statisticData = HydrationUtils.getStatisticData(context, startDiaryDay, endDiaryDay, progressReporter);

        if (AccountPreferences.getInstance(context).getDefaultUnitTypeId() == 2) {
            csvUnitSuffix = " [fl. oz]";
            // Argument order is 1 = separator, 2 = formatted day, 3 = intake, 4 = target, 5 =
            // balance. Each row starts with a newline, so the header needs none.
            csvFormatString = "\n" + "\"%2$s\"" + "%1$s\"%3$.2f\"%1$s\"%4$.2f\"%1$s\"%5$.2f\"";

        } else {
            csvUnitSuffix = " [" + UnitUtils.METRIC_VOLUME_SYMBOLS[1] + "]";
            // Metric volumes are printed without decimals, for example 1500.0 becomes "1500",
            // while fluid ounces and the balance keep two decimals.
            csvFormatString = "\n" + "\"%2$s\"" + "%1$s\"%3$.0f\"%1$s\"%4$.0f\"%1$s\"%5$.2f\"";

        }
        String separator = ",";
        // The header uses the same quoting and separator as the data rows, so its columns line up
        // with them.
        String tabular = String.format("\"%2$s\"" + "%1$s\"%3$s\"%1$s\"%4$s\"%1$s\"%5$s\"", separator,
                context.getString(R.string.day),
                context.getString(R.string.intake) + csvUnitSuffix,
                context.getString(R.string.target) + csvUnitSuffix,
                context.getString(R.string.balance));

        // build all lines with values about intake balance

        // get localized dateFormat
        java.text.DateFormat localizedDateFormat =
                android.text.format.DateFormat.getDateFormat(context);

        float localizedIntake;
        float localizedTargetAmount;
        double exactBalance;

        for (StatisticDay statisticDay : statisticData.getStatisticDays()) {
            localizedIntake = UnitUtils.getLocalizedVolume(context, statisticDay.getSumIntake());
            localizedTargetAmount =
                    UnitUtils.getLocalizedVolume(context, statisticDay.getDailyTarget());
            exactBalance =
                    HydrationUtils.getExactBalanceOfDay(statisticDay.getSumIntake(),
                            statisticDay.getDailyTarget());

            // append row to csv
            tabular += String.format(
                    csvFormatString,
                    separator,
                    localizedDateFormat.format(new Date(statisticDay.getDiaryDay().getDay())),
                    localizedIntake,
                    localizedTargetAmount,
                    exactBalance);

            // Progress advances once per exported day.
            progressReporter.Increase();
        }

        // create filename normally
        // composed of startDate_endDate_HydroCoach.csv
        String fileNameRaw;
        // Without a custom name the file is named start_end_HydroCoach.csv, with both days in
        // yyyy_MM_dd format. A custom name is used exactly as given.
        if (TextUtils.isEmpty(exportFileName)) {
            // user hasn't specified the name - create a default one
            SimpleDateFormat exportDateFormat = new SimpleDateFormat("yyyy_MM_dd");
            fileNameRaw = exportDateFormat.format(new Date(startDiaryDay.getDay()))
                    + "_"
                    + exportDateFormat.format(new Date(endDiaryDay.getDay()))
                    + "_HydroCoach"
                    + ".csv";
        } else {
            // just copy the raw filename
            fileNameRaw = exportFileName;
        }

        // create a directory on the internal storage if it doesn't exist yet
        // the file is stored in internal storage
        File csvFile = null;
        File internalFilesDir = context.getFilesDir();
        // Returns null here rather than writing anywhere else.
        if (!internalFilesDir.canWrite()) {
            // problem - we cant write to the folder
            return null;
        } else {
            // cleanup the old exported files and write the new one
            File csvDir = new File(internalFilesDir.getAbsolutePath() + "/Exports");

            // if the directory doesn't exist, create it
            if (csvDir.exists() == false) {
                boolean createResult = csvDir.mkdirs();
                if (!createResult) {
                    // problem creating the exports folder
                    return null;
                }
            } else {
                // we need to delete the old csv file first
                if (csvDir.isDirectory()) {
                    // iterate over all contained files
                    String[] children = csvDir.list();
                    for (int i = 0; i < children.length; i++) {
                        // delete a single file
                        new File(csvDir, children[i]).delete();
                    }
                }
            }

            // create the file
            csvFile = new File(csvDir, fileNameRaw);

            try {
                FileOutputStream fos = new FileOutputStream(csvFile);
                try {
                    // getBytes uses the platform default charset.
                    fos.write(tabular.getBytes());
                    fos.close();

                } catch (IOException e) {
                    LOGE(TAG, "DataExportService", e);
                    return null;
                }
            } catch (FileNotFoundException e1) {
                LOGE(TAG, "DataExportService", e1);
                return null;
            }


        }
        // The file stays private to the app; the receiving app reads it through the app's
        // FileProvider with the read grant of the send intent.
        Uri fileURI = FileProvider.getUriForFile(context, "com.zalrano.hydrocoach.export", csvFile);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.diary_with_complete_hydration_data));
        sendIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
        sendIntent.setType("text/html");
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        return sendIntent;
    }
}
