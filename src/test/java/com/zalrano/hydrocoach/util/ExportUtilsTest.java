package com.zalrano.hydrocoach.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.app.NotificationCompat;

import com.zalrano.hydrocoach.util.diaryday.DiaryDay;
import com.zalrano.hydrocoach.util.statistic.ExportProgressReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The diary data export of the statistic screen (DataExportService): the CSV of a date range is
 * written to the app's files and handed to the app the user shares it with.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportUtilsTest {

    @Test
    public void exportIsSharedThroughTheAppsFileProvider() {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        ExportProgressReporter reporter = new ExportProgressReporter(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE),
                new NotificationCompat.Builder(app, "export"), 20, 2);

        Intent send = ExportUtils.Export(app, reporter, "week.csv", 0, 0, 0,
                new DiaryDay(app, now - 86400000L), new DiaryDay(app, now), 0);

        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zalrano.hydrocoach.export", stream.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the receiving app resolves the shared address to the written CSV
        try (Cursor file = app.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("week.csv", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertTrue(file.getLong(file.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
    }
}
