/*
 * Turns a date range of day totals and targets into a CSV file. buildExport asks HistoryReports
 * for the day records and wraps them in ExportData. writeFile then formats one row per day in the
 * profile's unit, saves the file in the app's private files and returns a FileProvider address.
 * The progress listener is called once per day in each step, so a full export reports twice the
 * number of days; the listener must not be null.
 */
package com.zalrano.hydrocoach.util.export;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.google.firebase.database.DataSnapshot;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.util.settings.ExportSettings;

import org.joda.time.DateTime;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;

import app.stats.DayRecord;
import app.stats.HistoryReports;
import app.stats.WeekStats;
import logging.ErrorLogger;
import units.UnitConverter;
import units.UnitType;

/**
 * The statistics export of the first Firebase version on the app's history reports
 * (app.stats.HistoryReports): the days of a range with their amounts, targets and percents,
 * written as the same CSV file the current export writes, each day reported to the listener.
 */
public final class ExportBuilder {

    private ExportBuilder() {
    }

    public interface ExportProgressListener {
        void onProgress();
    }

    /** "HydroCoach_Export_&lt;from&gt;_&lt;to&gt;.csv". */
    public static String getFileName(DateTime from, DateTime to) {
        return HistoryReports.exportFileName(from, to);
    }

    /**
     * The days from the first to the last day: entries are the day totals by day key, intakes the
     * targets set by day key, lastTimestamp the target in force before the range; days before the
     * reference date (the first day of the user's history) are not counted.
     */
    public static ExportData buildExport(DateTime from, DateTime to, ExportSettings settings, DateTime referenceDate,
            HashMap<String, DataSnapshot> entries, HashMap<String, DataSnapshot> intakes, long lastTimestamp,
            boolean onlyDaysWithData, ExportProgressListener listener) {
        // The history is built with a null listener of its own, so progress is reported only after
        // the whole range is built, in one burst of calls.
        WeekStats history = HistoryReports.buildHistory(from, to, settings.goal, referenceDate, entries, intakes,
                lastTimestamp, onlyDaysWithData, null);
        for (int i = 0; i < history.days.length; i++) {
            listener.onProgress();
        }
        return new ExportData(history);
    }

    /**
     * Writes the export as CSV into the app's files (in the profile's unit) and returns its content
     * address, or null when it can't be written.
     */
    public static Uri writeFile(Context context, UserProfile profile, ExportData export, DateTime from, DateTime to,
            String fileName, ExportProgressListener listener) {
        if (context == null) {
            return null;
        }
        UnitType unitType = UserProfile.getUnitTypeSafely(profile);
        String sep = ",";
        // The header columns are date, amount, target and percent, each quoted and joined by the
        // separator. Amount and target carry the unit: "oz" for US units, otherwise the second
        // entry of UnitConverter.unitLabels.
        String header = String.format("\"%2$s\"%1$s\"%3$s [%6$s]\"%1$s\"%4$s [%6$s]\"%1$s\"%5$s\"", sep,
                context.getString(R.string.title_date), context.getString(R.string.title_amount),
                context.getString(R.string.title_target), context.getString(R.string.title_percent),
                unitType == UnitType.US ? "oz" : UnitConverter.unitLabels[1]);
        // US values keep two decimals and others none; the percent is always an integer, so a
        // metric amount of 1999.6 shows as "2000".
        String rowFormat = unitType == UnitType.US
                ? "\n\"%2$s\"%1$s\"%3$.2f\"%1$s\"%4$.2f\"%1$s\"%5$d\""
                : "\n\"%2$s\"%1$s\"%3$.0f\"%1$s\"%4$.0f\"%1$s\"%5$d\"";
        // Dates use the device's short date format, so the same export reads differently under
        // other locales.
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        StringBuilder csv = new StringBuilder(header);
        for (DayRecord record : export.history.days) {
            // Metric amounts go through UnitConverter.toMetric; for any other unit the stored
            // value is divided by 2.9573529E7.
            double amount = unitType == UnitType.METRIC ? UnitConverter.toMetric(record.amount) : record.amount / 2.9573529E7;
            double target = unitType == UnitType.METRIC ? UnitConverter.toMetric(record.target) : record.target / 2.9573529E7;
            csv.append(String.format(rowFormat, sep, dateFormat.format(new Date(record.date.getMillis())), amount, target, record.percent));
            listener.onProgress();
        }
        // An empty or null name falls back to the range's default name.
        String name = TextUtils.isEmpty(fileName) ? getFileName(from, to) : fileName;
        try {
            FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            out.write(csv.toString().getBytes());
            out.close();
            // The authority must match a FileProvider declared for the app with access to its
            // files directory; otherwise this call throws and the method returns null.
            return FileProvider.getUriForFile(context, "com.zalrano.hydrocoach.export", new File(context.getFilesDir(), name));
        } catch (Exception e) {
            // Any exception, from opening the file to building the address, is sent both to
            // ErrorLogger and to the system log.
            ErrorLogger.logException(e);
            Log.e("ExportBuilder", "error writing the export " + name, e);
            return null;
        }
    }
}
