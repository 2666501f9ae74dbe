/*
 * Moves a user's legacy SQLite rows and preferences into the realtime database as a foreground
 * service that does its preparation on its own background thread. onStartCommand checks the intent
 * action, a start gate, the done flag, a signed-in user and a running flag, opens the legacy
 * database, then posts one message whose handler calls runMigration. runMigration counts rows
 * already moved and rows still pending, turns each pending table, page by page, into entries on
 * the shared migrationBatch queue, each with a matching local row update, then adds start values,
 * preferences and analytics properties. uploadMigrationBatch sends the queued batches one at a
 * time, and applyUploadedBatch marks the matching legacy rows after each success before the next
 * batch goes out; an empty queue ends in finishMigration. Progress reaches the user through one
 * ongoing notification and local broadcasts.
 */
package com.zalrano.hydrocoach.v4migration;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.analytics.Analytics;
import com.zalrano.hydrocoach.analytics.AnalyticsLogger;
import com.zalrano.hydrocoach.analytics.AnalyticsTracker;
import com.zalrano.hydrocoach.appwidgets.HydrocoachOneCupAppWidgetProvider;
import com.zalrano.hydrocoach.appwidgets.HydrocoachProPieAppWidgetProvider;
import com.zalrano.hydrocoach.data.FirebaseRefs;
import com.zalrano.hydrocoach.data.config.AppPreferences;
import com.zalrano.hydrocoach.provider.HydrocoachProvider;
import com.zalrano.hydrocoach.obsolete.provider.LegacyTableUris;
import com.zalrano.hydrocoach.obsolete.settings.LegacyPreferences;
import com.zalrano.hydrocoach.obsolete.util.LegacyMigrations;
import com.zalrano.hydrocoach.obsolete.util.LegacyStats;
import com.zalrano.hydrocoach.obsolete.util.LegacyStringHelper;
import com.zalrano.hydrocoach.share.data.IconNameMapper;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.model.LifestyleRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DayRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerConnectionResult;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerSendState;
import com.zalrano.hydrocoach.share.data.model.PrefRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.model.PurchaseRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailyReminderTime;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.share.utils.DateUtils;
import com.zalrano.hydrocoach.share.utils.Logger;
import com.zalrano.hydrocoach.share.util.TemperatureFormatter;
import com.zalrano.hydrocoach.share.util.units.HydrationFactors;
import com.zalrano.hydrocoach.util.ActivityChecker;
import com.zalrano.hydrocoach.util.ActivityLaunchHelper;
import com.zalrano.hydrocoach.util.AppInfo;
import com.zalrano.hydrocoach.util.ErrorReporter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A started service only: onBind returns null, so all results reach other components as local
 * broadcasts with the actions v4.migrate.set.progress, v4.migrate.error and v4.migrate.success.
 * The fields below are shared between the worker thread that prepares the queue and the main
 * thread where onStartCommand, the upload callbacks and onDestroy run.
 */
public class V4MigrationService extends Service {

	/**
	 * Looper of the HandlerThread created in onCreate. The handler is bound to it, so runMigration
	 * runs on that thread; onDestroy quits it.
	 */
	private volatile Looper				looper;
	private volatile MigrationHandler	handler;

	/**
	 * Set just before the start message is posted and cleared in onDestroy. While it is true, a
	 * further start command returns without posting again, so one service instance runs at most
	 * one migration.
	 */
	private boolean						migrationRunning	= false;

	/**
	 * Legacy database opened once by openLegacyDatabase and null while opening has failed. It is
	 * used for index creation and for the local row updates in applyUploadedBatch, while all reads
	 * go through the content resolver.
	 */
	private SQLiteDatabase				database			= null;

	/**
	 * Batches built during preparation. Uploads take index 0 and remove it only after its local
	 * updates are applied, so batches go out in queue order, one at a time.
	 */
	private MigrationBatchQueue			migrationBatch;

	/**
	 * Unit type read from the legacy preferences at the start of runMigration. It filters cup
	 * rows, converts amounts and goes into the profile, so it has to be set before any prepare
	 * method runs.
	 */
	private int							unitTypeId;

	/**
	 * Assigned in runMigration; migratePreferences and migrateUserProperties read it and must run
	 * after that assignment.
	 */
	private LegacyPreferences			legacyPrefs;
	private NotificationManagerCompat	notificationManager;
	private NotificationCompat.Builder	progressNotification;
	/**
	 * progressPercent is the last integer percent published; completedSteps counts finished steps
	 * out of totalSteps. totalSteps starts at 100 and setProgress replaces it with a sum that
	 * includes 24 fixed steps, so the divisions in setProgress and advanceProgress never see zero.
	 */
	private int							progressPercent		= 0;
	private int							completedSteps		= 0;
	private int							totalSteps			= 100;
	/**
	 * Start time of the run, used for the duration that finishMigration logs.
	 */
	private long						startedAt;
	private long						phaseStartedAt;
	/**
	 * Row counts found by runMigration; finishMigration logs their sum as the total number of
	 * rows.
	 */
	private int							pendingCount;
	private int							migratedCount;
	/**
	 * Builds the only intent onStartCommand accepts; any other action, or a null intent, stops
	 * that start request at once.
	 */
	public static Intent createStartIntent(@NonNull Context ctx)
	{
		Intent i = new Intent(ctx, V4MigrationService.class);
		i.setAction("v4.migrate");
		return i;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		System.gc();
		// Preparation runs on this dedicated thread, not on the main thread; its looper backs the
		// handler that receives the start message.
		HandlerThread thread = new HandlerThread("V4MigrationThread");
		thread.start();
		looper = thread.getLooper();
		handler = new MigrationHandler(looper);
		// Channel creation runs before the foreground notification below is posted.
		ActivityLaunchHelper.createNotificationChannels(getApplicationContext());
		notificationManager = NotificationManagerCompat.from(V4MigrationService.this);
		// The notification starts as an indeterminate bar with a chronometer; setProgress and
		// advanceProgress later turn it into a percentage by updating this same builder.
		progressNotification = new NotificationCompat.Builder(getApplicationContext(), "miscellaneous-notification")
			.setContentTitle(getString(R.string.app_name))
			.setContentText(getString(R.string.v4_migration_progress_evaluating_message))
	                                                                                    .setLocalOnly(true)
		 .setUsesChronometer(true)
		 .setWhen(System.currentTimeMillis())
		 .setProgress(0, 0, true).setSmallIcon(R.drawable.md_sync_white_24dp);
		// Id 6 is reused by every progress update, so each notify replaces this foreground
		// notification instead of adding a second one.
		startForeground(6, progressNotification.build());
	}

	@Override
	public int onStartCommand(@Nullable Intent intent, int flags, int startId)
	{
		// The checks below run in this order, and each failing check stops only this start request
		// through stopSelf(startId). START_NOT_STICKY keeps the system from restarting the service
		// with a null intent after it has been killed.
		if (intent == null || TextUtils.isEmpty(intent.getAction()) || !intent.getAction().equals("v4.migrate"))
		{
			stopSelf(startId);
			return Service.START_NOT_STICKY;
		}
		if (!ActivityChecker.canStart(getApplicationContext(),"V4MigrationService22"))
		{
			stopSelf(startId);
			return Service.START_NOT_STICKY;
		}
		// Data already migrated: there is nothing left to do.
		if (AppInfo.isV4MigrationDone(getApplicationContext()))
		{
			stopSelf(startId);
			return Service.START_NOT_STICKY;
		}
		// A signed-in user with a non-empty uid is required before anything is uploaded.
		if ((FirebaseAuth.getInstance().getCurrentUser() == null
				 || TextUtils.isEmpty(FirebaseAuth.getInstance().getCurrentUser().getUid())))
		{
			stopSelf(startId);
			return Service.START_NOT_STICKY;
		}
		// A repeated start during a run is ignored without calling stopSelf(startId), so the
		// running migration keeps the service alive.
		if (migrationRunning)
		{
			return Service.START_NOT_STICKY;
		}
		// The legacy database must open before the run begins; openLegacyDatabase has already
		// logged any failure.
		if (!openLegacyDatabase())
		{
			stopSelf(startId);
			return Service.START_NOT_STICKY;
		}
		// Set on the main thread before the message is posted, so a start command that arrives
		// before the worker takes the message is already turned away.
		migrationRunning = true;
		// The message carries the start id; MigrationHandler calls runMigration on the worker
		// thread for it.
		Message msg = handler.obtainMessage();
		msg.arg1 = startId;
		handler.sendMessage(msg);
		return Service.START_NOT_STICKY;
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not offered; clients follow the run through local broadcasts.
		return null;
	}

	@Override
	public void onDestroy()
	{
		// Quitting the looper ends the worker thread, and any message not yet handled is dropped.
		looper.quit();

		// Runs on every destroy, after success as well as after an upload failure.
		Analytics.endTrace("migration_to_v4");
		migrationRunning = false;
		// The queue is still null when the service is destroyed before runMigration has created
		// it.
		if (migrationBatch != null)
		{
			migrationBatch.clear();
		}
		try
		{
			System.runFinalization();
		}
		catch (Exception e)
		{
			ErrorReporter.logException(e);
		}

		super.onDestroy();
	}

	/**
	 * Runs on the worker thread. Fills migrationBatch in a fixed order: table rows, start values,
	 * preferences and user properties, then starts the upload chain. Each prepared row and each
	 * preference or property block advances progress by one step, which is how the step total set
	 * below is made up.
	 */
	@WorkerThread
	private void runMigration()
	{
		startedAt = System.currentTimeMillis();
		Analytics.startTrace("migration_to_v4");

		// Called before anything else, and before finishMigration later asks
		// MigrationConnectivity.isConnected whether a later sync is needed.
		MigrationConnectivity.prepare(getApplicationContext());

		legacyPrefs = LegacyPreferences.getInstance(getApplicationContext());
		unitTypeId = legacyPrefs.getUnitTypeId();
		// Indexes are created at most once per install: the flag is set after the attempts whether
		// or not any of them threw, and IF NOT EXISTS keeps a repeat harmless. The indexed columns
		// are the ones the page queries below filter and sort on.
		if (!legacyPrefs.areIndexesCreated())
		{
			// Each index has its own try, so one failing statement doesn't skip the others.
			try
			{
				database.execSQL(
					"CREATE INDEX IF NOT EXISTS IX_DRINK_LOGS_INTAKE_DATE_TIME ON drink_logs" + "(intake_date_time);");
			}
			catch (Exception e)
			{
				ErrorReporter.logException(e);
			}
			try
			{
				database.execSQL(
					"CREATE INDEX IF NOT EXISTS IX_TARGET_AMOUNTS_CREATED ON target_amounts" + "(client_created_at);");
			}
			catch (Exception e)
			{
				ErrorReporter.logException(e);
			}
			try
			{
				database.execSQL(
					"CREATE INDEX IF NOT EXISTS IX_WEIGHTS_CREATED ON weights" + "(client_created_at);");
			}
			catch (Exception e)
			{
				ErrorReporter.logException(e);
			}
			try
			{
				database.execSQL(
					"CREATE INDEX IF NOT EXISTS IX_LIFESTYLES_CREATED ON lifestyles" + "(client_created_at);");
			}
			catch (Exception e)
			{
				ErrorReporter.logException(e);
			}
			try
			{
				database.execSQL(
					"CREATE INDEX IF NOT EXISTS IX_WEATHERS_CREATED ON weather" + "(client_created_at);");
			}
			catch (Exception e)
			{
				ErrorReporter.logException(e);
			}
			legacyPrefs.setIndexesCreated(true);
		}

		// Rows carried over by an earlier run; together with the pending rows they set where the
		// progress bar starts.
		int migratedDrinkLogRows =
			countMigratedRows(getApplicationContext(), LegacyTableUris.DrinkLogsTable.CONTENT_URI);
		int migratedCupRows = countMigratedRows(getApplicationContext(), LegacyTableUris.CupSizesTable.CONTENT_URI);

		migratedCount =
			migratedDrinkLogRows + countMigratedRows(getApplicationContext(), LegacyTableUris.DailyTargetsTable.CONTENT_URI) +
				countMigratedRows(getApplicationContext(), LegacyTableUris.WeightsTable.CONTENT_URI) +
				countMigratedRows(getApplicationContext(), LegacyTableUris.LifestylesTable.CONTENT_URI) +
				countMigratedRows(getApplicationContext(), LegacyTableUris.WeatherTable.CONTENT_URI) + migratedCupRows;

		// Pending counts per table. They also bound the page loops of the prepare methods.
		int drinkLogRows = countRows(getApplicationContext(), LegacyTableUris.DrinkLogsTable.CONTENT_URI);
		int cupRows = countRows(getApplicationContext(), LegacyTableUris.CupSizesTable.CONTENT_URI);
		int targetRows = countRows(getApplicationContext(), LegacyTableUris.DailyTargetsTable.CONTENT_URI);
		int weightRows = countRows(getApplicationContext(), LegacyTableUris.WeightsTable.CONTENT_URI);
		int lifestyleRows = countRows(getApplicationContext(), LegacyTableUris.LifestylesTable.CONTENT_URI);
		int weatherRows = countRows(getApplicationContext(), LegacyTableUris.WeatherTable.CONTENT_URI);
		pendingCount = drinkLogRows + targetRows + weightRows + lifestyleRows + weatherRows + cupRows;
		phaseStartedAt = System.currentTimeMillis();
		// Example for the setProgress call below: 300 migrated and 676 pending rows give 300 + 676
		// + 24 = 1000 steps, so the bar opens at 30 percent.
		AnalyticsTracker.getInstance(getApplicationContext()).logMigrationStarted(migratedCount, pendingCount);
		// 16 preference steps and 8 user property steps follow the table rows
		setProgress(migratedCount, migratedCount + pendingCount + 16 + 8);

		System.currentTimeMillis();
		System.currentTimeMillis();
		// A fresh queue for each run; everything prepared below is added to it.
		migrationBatch = new MigrationBatchQueue();
		// A table is prepared only when it has pending rows. This order sets the order of entries
		// in the queue, with cups first and drink logs last.
		if (pendingCount > 0)
		{
			System.currentTimeMillis();
			if (cupRows > 0)
			{
				prepareCupSizes(cupRows);
			}
			System.currentTimeMillis();
			if (targetRows > 0)
			{
				prepareDailyTargets(targetRows);
			}
			System.currentTimeMillis();
			if (weightRows > 0)
			{
				prepareWeights(weightRows);
			}
			System.currentTimeMillis();
			if (lifestyleRows > 0)
			{
				prepareLifestyles(lifestyleRows);
			}
			System.currentTimeMillis();
			if (weatherRows > 0)
			{
				prepareWeathers(weatherRows);
			}
			System.currentTimeMillis();
			if (drinkLogRows > 0)
			{
				prepareDrinkLogs(drinkLogRows);
			}
		}
		System.currentTimeMillis();
		// These three steps run even when no table rows are pending, so a run with nothing left in
		// the tables still queues start values, preferences and the default cup.
		prepareLastValues();
		System.currentTimeMillis();
		migratePreferences();
		System.currentTimeMillis();
		migrateUserProperties();
		// Uploading starts only once preparation has finished adding to the queue.
		uploadMigrationBatch();
	}

	/**
	 * Time at which the latest batch upload began; it is reset for each batch.
	 */
	long	uploadStartedAt;

	/**
	 * Uploads the head batch as one multi-path updateChildren call. On success applyUploadedBatch
	 * removes the head and calls back here, so batches go out strictly one after another until the
	 * queue is empty and finishMigration runs. On failure the error is reported with informUser
	 * set, which broadcasts it and stops the service; later batches are not sent, and their legacy
	 * rows keep their pending markers.
	 */
	private void uploadMigrationBatch()
	{
		// Row-level progress ends once uploading starts, so the bar switches to indeterminate.
		showIndeterminateProgress();
		if (migrationBatch.size() <= 0)
		{
			finishMigration();
			return;
		}
		uploadStartedAt = System.currentTimeMillis();
		// The Tasks API calls this listener on the main thread, so applyUploadedBatch and every
		// following upload call run there and not on the migration thread.
		FirebaseRefs.getUserDataRef().updateChildren(migrationBatch.get(0).getUpdates()).addOnCompleteListener(new OnCompleteListener<Void>()
		{
			@Override
			public void onComplete(@NonNull Task<Void> task)
			{
				if (!task.isSuccessful())
				{
					reportMigrationError(task.getException(), "commit v4migration package", true);
					return;
				}
				applyUploadedBatch();
			}
		});
	}

	/**
	 * Writes the local markers for the batch the server has just accepted: firebase_key for cups
	 * and drink logs, firebase_migrated=1 for the other tables. The count and page queries use
	 * these markers to tell moved rows from pending ones, which is why they are written only after
	 * a successful upload.
	 */
	private void applyUploadedBatch()
	{
		showIndeterminateProgress();
		System.currentTimeMillis();
		MigrationBatch commitedBatch = migrationBatch.get(0);
		// All updates of one batch share a transaction: when one of them throws,
		// setTransactionSuccessful is skipped and none are kept. That error is only logged, and
		// the chain goes on to the next batch.
		database.beginTransaction();
		try
		{
			for (PendingUpdate update : commitedBatch.getPendingUpdates())
			{
				database.update(update.table, update.values, update.whereClause, update.whereArgs);
			}
			database.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			reportMigrationError(e, "update db with firebase commit", false);
		}
		finally
		{
			database.endTransaction();
		}
		// Removing the head before the next call is what moves the chain forward; without it the
		// same batch would be uploaded again.
		migrationBatch.remove(0);
		uploadMigrationBatch();
	}

	/**
	 * Runs once the queue is empty. Clears the server-side v4mig flag without waiting for the
	 * write, marks the migration done and not running, sets the needs-sync flag when there is no
	 * connection, logs total rows and run time, broadcasts success and stops the service.
	 */
	private void finishMigration()
	{
		FirebaseRefs.getUserFlagsRef().child("v4mig").setValue(false);
		AppPreferences.getInstance(getApplicationContext()).setV4MigrationDone(true);
		AppPreferences.getInstance(getApplicationContext()).setV4MigrationNeedsSync(!MigrationConnectivity.isConnected(getApplicationContext()));
		AppPreferences.getInstance(getApplicationContext()).setV4MigrationRunning(false);
		AnalyticsTracker.getInstance(getApplicationContext()).logMigrationFinished(migratedCount + pendingCount, System.currentTimeMillis() - startedAt);
		Analytics.completeTrace("migration_to_v4");
		Intent successBroadcast = new Intent();
		successBroadcast.setAction("v4.migrate.success");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(successBroadcast);
		stopSelf();
	}

	/**
	 * Opens the legacy database once and keeps it in the field; later calls return true at once.
	 * The file name comes from LegacyMigrations.getDatabaseName. On failure the error is only
	 * logged, the field is left null and false is returned, which makes onStartCommand stop the
	 * request.
	 */
	private boolean openLegacyDatabase()
	{
		if (database != null)
		{
			return true;
		}
		try
		{
			database = openOrCreateDatabase(
				LegacyMigrations
					.getDatabaseName(LegacyStringHelper.decode(HydrocoachProvider.getAppContext())),
				Context.MODE_PRIVATE, null);
		}
		catch (Exception e)
		{
			reportMigrationError(e, "creating sqlite database", false);
			database = null;
		}
		return database != null;
	}

	/**
	 * Counts rows still to migrate using a count(*) projection. Cups are pending while
	 * firebase_key is null; drink logs also need an intake_date_time at or after a fixed cutoff;
	 * the other tables need firebase_migrated=0 and a client_created_at at or after a second
	 * cutoff. The result bounds the page loops of the prepare methods. Any failure returns 0, so
	 * that table is skipped.
	 */
	private static int countRows(Context context, Uri uri)
	{
		Cursor cursor = null;
		int count = 0;
		try
		{
			// The URI is compared with each table constant in turn; every table other than cups
			// and drink logs falls to the firebase_migrated filter.
			if (uri.equals(LegacyTableUris.CupSizesTable.CONTENT_URI))
			{
				cursor = context.getContentResolver().query(uri, new String[]{"count(*)"}, "is_deleted=0 AND firebase_key IS NULL", null, null);
			}
			else if (uri.equals(LegacyTableUris.DrinkLogsTable.CONTENT_URI))
			{
				cursor = context.getContentResolver().query(uri, new String[]{ "count(*)" }, "is_deleted=0 AND firebase_key IS NULL AND intake_date_time>=1483228800000", null, null);
			}
			else
			{
				cursor = context.getContentResolver().query(uri, new String[] { "count(*)" }, "is_deleted=0 AND firebase_migrated=0 AND client_created_at>=1514764800000", null, null);
			}
			if (cursor != null && cursor.moveToFirst())
			{
				count = cursor.getInt(0);
			}
		}
		catch (Exception e)
		{
			ErrorReporter.logException(e);
			Logger.error("V4MigrationService22", "error while migrating - row count", e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Counterpart of countRows for rows already carried over: a non-null firebase_key for drink
	 * logs and cups, firebase_migrated=1 for the rest, with no date cutoff. The result only feeds
	 * progress and analytics, and any failure counts as 0.
	 */
	private static int countMigratedRows(Context context, Uri uri)
	{
		Cursor cursor = null;
		int count = 0;
		try
		{
			if (uri.equals(LegacyTableUris.DrinkLogsTable.CONTENT_URI) || uri.equals(LegacyTableUris.CupSizesTable.CONTENT_URI))
			{
				cursor = context.getContentResolver().query(uri, new String[]{ "count(*)" },
				                                            "is_deleted=0 AND firebase_key IS NOT NULL", null, null);
			}
			else
			{
				cursor = context.getContentResolver().query(uri, new String[]{ "count(*)" },
				                                            "is_deleted=0 AND firebase_migrated=1", null, null);
			}
			if (cursor != null && cursor.moveToFirst())
			{
				count = cursor.getInt(0);
			}
		}
		catch (Exception e)
		{
			ErrorReporter.logException(e);
			Logger.error("V4MigrationService22", "error while migrating - row count", e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Pages through pending drink logs 100 at a time, newest first, turning each row into an
	 * IntakeEntry under a locally generated push key and queuing a firebase_key update for the
	 * row. OFFSET paging holds steady because no row loses its pending state until
	 * applyUploadedBatch runs after upload. A failing page is logged and the loop goes on with the
	 * next offset.
	 */
	private void prepareDrinkLogs(int count)
	{
		// Running day total carried across rows and pages. This works because rows arrive sorted
		// by intake time, so all logs of one day come one after another.
		String lastDateKey = null;
		long lastDateTotal = 0;
		for (int i = 0; i < count; i += 100)
		{
			Cursor cursor = null;
			try
			{
				System.currentTimeMillis();
				cursor = getContentResolver().query(LegacyTableUris.DrinkLogsTable.CONTENT_URI, DrinkLogColumns.projection,
				                                    "is_deleted=0 AND firebase_key IS NULL AND intake_date_time>=1483228800000", null, String.format(
						Locale.US, "intake_date_time DESC LIMIT 100 OFFSET %d", i));
				System.currentTimeMillis();
				if (cursor != null)
				{
					while (cursor.moveToNext())
					{
						System.currentTimeMillis();
						// Column indexes follow DrinkLogColumns.projection: 0 _id, 1 amount, 2
						// intake_date_time, 3 color, 4 title, 5 cup_type_id, 6 cup_theme_id, 7 and
						// 8 the max amounts, 9 hydration_factor.
						int _id = cursor.getInt(0);
						Integer color = IconNameMapper.toNullableInt(cursor.getInt(3));
						// two legacy colors are replaced by one current color
						if (color != null && (color == -1464167 || color == -14059009))
						{
							color = -16746753;
						}
						Integer cupThemeId = IconNameMapper
							.toNullableInt(cursor.getInt(6));
						// The cup type is remapped together with its theme, with theme 10 used
						// when the row has none.
						Integer cupTypeId = IconNameMapper.toNullableInt(cursor.getInt(5));
						if (cupTypeId != null)
						{
							cupTypeId = HydrationFactors.mapCupType(cupTypeId, cupThemeId != null ? cupThemeId : 10);
						}
						// The amount is converted with unitTypeId. The two max-amount arguments
						// are column 8 followed by column 7, and the intake time is read with
						// getLong while the amounts are read with getInt.
						IntakeEntry log = new IntakeEntry(
							IconNameMapper.toNullableString(cursor.getString(4)),
							IconNameMapper.toNullableLong(TemperatureFormatter.toUnitAmount(TemperatureFormatter.TimestampConverter.convert((long) cursor.getInt(1)), unitTypeId)), color,
							cupThemeId, cupTypeId,
							IconNameMapper.toNullableLong(TemperatureFormatter.TimestampConverter.convert((long) cursor.getInt(8))),
							IconNameMapper.toNullableLong(TemperatureFormatter.TimestampConverter.convert((long) cursor.getInt(7))),
							IconNameMapper.toNullableInt(cursor.getInt(9)),
							IconNameMapper
								.toNullableTimestamp(cursor.getLong(2)));
						// Partner fields come from columns 14 and 15. A nonzero state with an
						// entry id attaches partner data under "ftb". State 8 becomes a received
						// result whose value and old value both equal the log's amount; any other
						// state becomes a send state, set to 30 for states 2 or 4, to 20 for
						// states 9 or 10, and otherwise holding only the entry id.
						String partnerConnectionEntryId = IconNameMapper.toNullableString(cursor.getString(14));
						Integer partnerSendStateFtb = IconNameMapper.toNullableInt(cursor.getInt(15));
						if (partnerSendStateFtb != null && partnerSendStateFtb != 0 &&
							partnerConnectionEntryId != null)
						{
							if (partnerSendStateFtb == 8)
							{
								PartnerConnectionResult ftbRcvEntry = new PartnerConnectionResult();
								ftbRcvEntry.setId(partnerConnectionEntryId);
								ftbRcvEntry.setNotifiedUser(true);
								ftbRcvEntry.setValue(IntakeEntry.getAmountOrFallback(log, unitTypeId, 0));
								ftbRcvEntry.setOldValue(ftbRcvEntry.getValue());
								log.setPartnerConnectionResult(ftbRcvEntry);
								log.setFromPartnerConnection("ftb");
							}
							else
							{
								PartnerSendState ftbPendingState = new PartnerSendState("ftb");
								ftbPendingState.setEntryId(partnerConnectionEntryId);
								if (partnerSendStateFtb == 2 ||
										partnerSendStateFtb == 4)
								{
									ftbPendingState.setSendState(30);
									ftbPendingState.setSendStateUpdatedAt(System.currentTimeMillis());
								}
								else if (partnerSendStateFtb == 9 || partnerSendStateFtb == 10)
								{
									ftbPendingState.setSendState(20);
									ftbPendingState.setSendStateUpdatedAt(System.currentTimeMillis());
								}
								log.putPartnerConnectionSendState(ftbPendingState);
							}
						}
						// Columns 12 and 13 get the same handling under "smg", with 7 as the
						// result state. A send state is attached here only for states 2, 4, 9 and
						// 10; its time is column 11, or column 10 when that is null, or else the
						// current time.
						String partnerConnectionGoalEntryId = IconNameMapper.toNullableString(cursor.getString(12));
						Integer partnerSendStateGoal = IconNameMapper.toNullableInt(cursor.getInt(13));
						Long sentToPartnerAt = IconNameMapper.toNullableTimestamp(cursor.getLong(10));
						Long createdAtFtbRcv = IconNameMapper.toNullableTimestamp(cursor.getLong(11));
						if (partnerSendStateGoal != null && partnerSendStateGoal != 0 &&
							partnerConnectionGoalEntryId != null)
						{
							if (partnerSendStateGoal == 7)
							{
								PartnerConnectionResult rcvEntry = new PartnerConnectionResult();
								rcvEntry.setId(partnerConnectionGoalEntryId);
								rcvEntry.setNotifiedUser(true);
								rcvEntry.setValue(IntakeEntry.getAmountOrFallback(log, unitTypeId, 0));
								rcvEntry.setOldValue(rcvEntry.getValue());
								log.setPartnerConnectionResult(rcvEntry);
								log.setFromPartnerConnection("smg");
							}
							else
							{
								PartnerSendState sendStateSmg = new PartnerSendState("smg");
								sendStateSmg.setEntryId(partnerConnectionGoalEntryId);
								long updatedAt = createdAtFtbRcv != null ? createdAtFtbRcv : sentToPartnerAt != null ? sentToPartnerAt : System.currentTimeMillis();
								if (partnerSendStateGoal == 2 || partnerSendStateGoal == 4)
								{
									sendStateSmg.setSendState(30);
									sendStateSmg.setSendStateUpdatedAt(updatedAt);
									log.putPartnerConnectionSendState(sendStateSmg);
								}
								else if (partnerSendStateGoal == 9 || partnerSendStateGoal == 10)
								{
									sendStateSmg.setSendState(20);
									sendStateSmg.setSendStateUpdatedAt(updatedAt);
									log.putPartnerConnectionSendState(sendStateSmg);
								}
							}
						}
						System.currentTimeMillis();
						// The day key from the intake time sets both the storage path and which
						// running total applies. push().getKey() builds the key locally, without a
						// network round trip.
						String dateKey = FirebaseRefs.getDayKey(log.getIntakeDateTime());
						String rowKey = FirebaseRefs.getDrinkLogsRef(dateKey).push().getKey();
						System.currentTimeMillis();
						// Example: three logs of one day with factored amounts 200, 300 and 250
						// get day totals 200, 500 and 750, each queued with its own log; a new day
						// key restarts the total at that log's amount.
						long dateTotal = 0;
						// running total of all drink logs of the same day
						if (lastDateKey != null && lastDateKey.equals(dateKey))
						{
							dateTotal = lastDateTotal + IntakeEntry.getAmountWithFactorOrFallback(log, unitTypeId, 0);
						}
						else
						{
							dateTotal = IntakeEntry.getAmountWithFactorOrFallback(log, unitTypeId, 0);
						}
						lastDateTotal = dateTotal;
						lastDateKey = dateKey;
						System.currentTimeMillis();
						System.currentTimeMillis();
						ContentValues updateValues = new ContentValues();
						updateValues.put("firebase_key", rowKey);
						System.currentTimeMillis();
						System.currentTimeMillis();
						// The marker is applied only after upload and matched by _id, so it
						// touches just this row.
						PendingUpdate pendingUpdate = new PendingUpdate("drink_logs",
						                                                updateValues, "_id =?", new String[]{ _id + "" });
						System.currentTimeMillis();
						System.currentTimeMillis();
						// The log goes to drnk/<day>/<push key>; the running total goes with the
						// drnk-i/<day> index path, together with the pending update.
						migrationBatch.addIndexed("drnk/" + dateKey + "/" + rowKey, log, "drnk-i/" + dateKey, dateTotal, pendingUpdate);
						System.currentTimeMillis();
						advanceProgress();
					}
				}
			}
			catch (Exception e)
			{
				// The error is only logged; the rest of this page is lost and the loop goes on
				// with the next offset of 100.
				reportMigrationError(e, "prepare drinklogs for migration", false);
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}
	}

	/**
	 * Pages through cup sizes that have no firebase_key and belong to the current unit type. Each
	 * becomes a DrinkEntry under a new push key in cps/, with the key also set on the entry
	 * through withId, and a firebase_key update is queued for its row. The loop bound comes from
	 * countRows, whose cup query has no unit type filter; a page past the last row returns an
	 * empty cursor.
	 */
	private void prepareCupSizes(int count)
	{
		for (int i = 0; i < count; i += 100)
		{
			Cursor cursor = null;
			try
			{
				cursor = getContentResolver().query(LegacyTableUris.CupSizesTable.CONTENT_URI, CupSizeColumns.projection,
				                                    "is_deleted=0 AND firebase_key IS NULL AND unit_type_id=" + unitTypeId, null,
				                                    String.format(Locale.US, "_id DESC LIMIT 100 OFFSET %d", i));
				if (cursor != null)
				{
					while (cursor.moveToNext())
					{
						// Column indexes follow CupSizeColumns.projection; color and cup type get
						// the same remapping as in prepareDrinkLogs.
						int _id = cursor.getInt(0);
						Integer color = IconNameMapper.toNullableInt(cursor.getInt(2));
						// two legacy colors are replaced by one current color
						if (color != null && (color == -14059009 || color == -1464167))
						{
							color = -16746753;
						}
						Integer cupThemeId = IconNameMapper
							.toNullableInt(cursor.getInt(5));
						Integer cupTypeId = IconNameMapper.toNullableInt(cursor.getInt(4));
						if (cupTypeId != null)
						{
							cupTypeId = HydrationFactors.mapCupType(cupTypeId, cupThemeId != null ? cupThemeId : 10);
						}
						// Column 9 (is_favorit) becomes true for any nonzero value; column 11
						// (use_count) is passed as a long without the conversion the amounts get.
						DrinkEntry cup = new DrinkEntry(IconNameMapper.toNullableString(cursor.getString(3)),
							IconNameMapper.toNullableLong(TemperatureFormatter.TimestampConverter.convert((long) cursor.getInt(1))), color,
							cupThemeId, cupTypeId,
							IconNameMapper.toNullableInt(cursor.getInt(8)),
							cursor.getInt(9) != 0,
							IconNameMapper.toNullableLong(TemperatureFormatter.TimestampConverter.convert((long) cursor.getInt(7))),
							IconNameMapper.toNullableLong(TemperatureFormatter.TimestampConverter.convert((long) cursor.getInt(6))),
							IconNameMapper.toNullableInt(cursor.getInt(10)),
							IconNameMapper
								.toNullableLong((long) cursor.getInt(11)));
						String key = FirebaseRefs.getCupSizesRef().push().getKey();
						ContentValues updateValues = new ContentValues();
						updateValues.put("firebase_key", key);
						PendingUpdate pendingUpdate = new PendingUpdate("cup_sizes",
						                                                updateValues, "_id =?", new String[]{ _id + "" });
						migrationBatch.addWithUpdate("cps/" + key, cup.withId(key), pendingUpdate);
						advanceProgress();
					}
				}
			}
			catch (Exception e)
			{
				reportMigrationError(e, "prepare cupsizes for migration", false);
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}
	}

	/**
	 * Projections for the page queries. The readers fetch columns by position, so their index
	 * numbers depend on the exact order of these names; a new column added anywhere but the end
	 * shifts every later index.
	 */
	private interface CupSizeColumns
	{
		String[] projection = new String[]{ "_id", "amount", "color", "title", "cup_type_id", "cup_theme_id",
											"max_amount_ml", "max_amount_floz", "hydration_factor", "is_favorit",
											"unit_type_id", "use_count" };
	}

	/**
	 * Indexes 10 to 15 feed the partner fields in prepareDrinkLogs.
	 */
	private interface DrinkLogColumns
	{
		String[] projection = new String[]{ "_id", "amount", "intake_date_time", "color", "title", "cup_type_id",
											"cup_theme_id", "max_amount_ml", "max_amount_floz", "hydration_factor",
											"shealth_create_time", "shealth_update_time", "shealth_unique_id",
											"shealth_sync_state", "fitbit_log_id", "fitbit_sync_state" };
	}

	/**
	 * Index 1 is the amount, indexes 2 to 7 are value and static-flag pairs for weather, lifestyle
	 * and weight, and index 8 is the creation time used to date the row.
	 */
	private interface TargetColumns
	{
		String[] projection = new String[]{ "_id", "amount", "weather_amount", "weather_is_static", "lifestyle_amount",
											"lifestyle_is_static", "weight_amount", "weight_is_static",
											"client_created_at" };
	}

	/**
	 * Index 2 is the creation time that dates the weight.
	 */
	private interface WeightColumns
	{
		String[] projection = new String[]{ "_id", "weight", "client_created_at" };
	}

	/**
	 * Index 1 is the lifestyle value and index 2 the creation time that dates it.
	 */
	private interface LifestyleColumns
	{
		String[] projection = new String[]{ "_id", "lifestyle", "client_created_at" };
	}

	/**
	 * Read by weatherFromCursor; index 8 dates the row.
	 */
	private interface WeatherColumns
	{
		String[] projection = new String[]{ "_id", "temperature", "humidity", "is_auto_weather", "place_name",
											"latitude", "longitude", "icon_name", "client_created_at" };
	}

	/**
	 * Pages through unmigrated weights, newest first, storing each under wgt/<date key>. A row
	 * whose value comes back null from toNullableInt is not queued and keeps firebase_migrated=0,
	 * but it still advances progress. Two weights on the same date key are queued under the same
	 * path.
	 */
	private void prepareWeights(int count)
	{
		for (int i = 0; i < count; i += 100)
		{
			Cursor cursor = null;
			try
			{
				cursor = getContentResolver().query(LegacyTableUris.WeightsTable.CONTENT_URI, WeightColumns.projection,
				                                    "is_deleted=0 AND firebase_migrated=0 AND client_created_at>=1514764800000", null,
				                                    String.format(Locale.US, "client_created_at DESC LIMIT 100 OFFSET %d", i));
				if (cursor != null)
				{
					while (cursor.moveToNext())
					{
						DateTime theTimeOfDay = new DateTime(cursor.getLong(2));
						int _id = cursor.getInt(0);
						Integer rawValue = IconNameMapper.toNullableInt(cursor.getInt(1));
						if (rawValue != null)
						{
							// The entry holds the timestamp, the raw value and the time of day in
							// milliseconds.
							WaterEntry weight = new WaterEntry(theTimeOfDay.getMillis(), rawValue,
							                                     theTimeOfDay.getMillisOfDay());
							String dateKey = FirebaseRefs.getDateKey(theTimeOfDay);
							ContentValues updateValues = new ContentValues();
							updateValues.put("firebase_migrated", 1);
							PendingUpdate pendingUpdate = new PendingUpdate("weights",
							                                                updateValues,
							                                                "_id =?", new String[]{ _id + "" });
							migrationBatch.addWithUpdate("wgt/" + dateKey, weight, pendingUpdate);
						}
						advanceProgress();
					}
				}
			}
			catch (Exception e)
			{
				reportMigrationError(e, "prepare weights for migration", false);
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}
	}

	/**
	 * Seeds lfstl at the initial date key with 10 before the rows, then queues each lifestyle
	 * other than -1 under its date key together with a firebase_migrated update. Rows with -1 get
	 * no update and count as pending in later runs. prepareLastValues adds another value under the
	 * same initial-date path afterwards.
	 */
	private void prepareLifestyles(int count)
	{
		String theDay = FirebaseRefs.getInitialDateKey();
		migrationBatch.add("lfstl/" + theDay, 10);
		for (int i = 0; i < count; i += 100)
		{
			Cursor cursor = null;
			try
			{
				cursor = getContentResolver().query(LegacyTableUris.LifestylesTable.CONTENT_URI, LifestyleColumns.projection,
				                                    "is_deleted=0 AND firebase_migrated=0 AND client_created_at>=1514764800000", null,
				                                    String.format(Locale.US, "client_created_at DESC LIMIT 100 OFFSET %d", i));
				if (cursor != null)
				{
					while (cursor.moveToNext())
					{
						DateTime theTimeOfDay = new DateTime(cursor.getLong(2));
						int _id = cursor.getInt(0);
						int lifestyle = cursor.getInt(1);
						// -1 marks a row without a lifestyle.
						if (lifestyle != -1)
						{
							String dateKey = FirebaseRefs.getDateKey(theTimeOfDay);
							ContentValues updateValues = new ContentValues();
							updateValues.put("firebase_migrated", 1);
							PendingUpdate pendingUpdate = new PendingUpdate("lifestyles",
							                                                updateValues,
							                                                "_id =?", new String[]{ _id + "" });
							migrationBatch
								.addWithUpdate("lfstl/" + dateKey, lifestyle, pendingUpdate);
						}
						advanceProgress();
					}
				}
			}
			catch (Exception e)
			{
				reportMigrationError(e, "prepare lifestyles for migration", false);
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}
	}

	/**
	 * Same pattern for weather: a default entry with 20 under the initial date key, dated at the
	 * start constant's day as in prepareLastValues, then every paged row under wtr/<date key> with
	 * a firebase_migrated update.
	 */
	private void prepareWeathers(int count)
	{
		String theDay = FirebaseRefs.getInitialDateKey();
		migrationBatch.add("wtr/" + theDay,
		                new WeatherData(new DateTime(-5364666000000L).withTimeAtStartOfDay(),
		                                20));
		for (int i = 0; i < count; i += 100)
		{
			Cursor cursor = null;
			try
			{
				cursor = getContentResolver().query(LegacyTableUris.WeatherTable.CONTENT_URI, WeatherColumns.projection,
				                                    "is_deleted=0 AND firebase_migrated=0 AND client_created_at>=1514764800000", null,
				                                    String.format(Locale.US, "client_created_at DESC LIMIT 100 OFFSET %d", i));
				if (cursor != null)
				{
					while (cursor.moveToNext())
					{
						// Index 8 of WeatherColumns is client_created_at.
						DateTime theTimeOfDay = new DateTime(cursor.getLong(8));
						int _id = cursor.getInt(0);
						WeatherData weatherData = weatherFromCursor(cursor, theTimeOfDay);
						String dateKey = FirebaseRefs.getDateKey(theTimeOfDay);
						ContentValues updateValues = new ContentValues();
						updateValues.put("firebase_migrated", 1);
						PendingUpdate pendingUpdate = new PendingUpdate("weather",
						                                                updateValues, "_id =?",
						                                                new String[]{ _id + "" });
						migrationBatch.addWithUpdate("wtr/" + dateKey, weatherData,
						                pendingUpdate);
						advanceProgress();
					}
				}
			}
			catch (Exception e)
			{
				reportMigrationError(e, "prepare weathers for migration", false);
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}
	}

	/**
	 * Builds weather data from a row read with WeatherColumns.projection; the indexes must follow
	 * that order: 1 temperature, 2 humidity, 7 icon name, 4 place name, 5 and 6 the coordinates, 3
	 * the auto flag as a nonzero test. The time passed in replaces the row's own, which lets
	 * prepareLastValues put an older row under the start date.
	 */
	private WeatherData weatherFromCursor(Cursor cursor, DateTime theTimeOfDay)
	{
		WeatherData weatherData =
			new WeatherData(theTimeOfDay,
			                IconNameMapper
				                .toNullableTemperature(cursor.getInt(1)),
			                IconNameMapper
				                .toNullableInt(cursor.getInt(2)),
			                IconNameMapper
				                .toNullableString(cursor.getString(7)),
			                IconNameMapper
				                .toNullableString(cursor.getString(4)),
			                IconNameMapper
				                .toNullableDouble(cursor.getDouble(5)),
			                IconNameMapper
				                .toNullableDouble(cursor.getDouble(6)),
			                cursor.getInt(3) != 0,
			                true);
		return weatherData;
	}

	/**
	 * Pages through unmigrated targets, newest first, queuing each DailySummary under trgt/<date
	 * key> and its summed amount under the trgt-i/<date key> index path, together with a
	 * firebase_migrated update.
	 */
	private void prepareDailyTargets(int count)
	{
		for (int i = 0; i < count; i += 100)
		{
			Cursor cursor = null;
			try
			{
				cursor = getContentResolver().query(LegacyTableUris.DailyTargetsTable.CONTENT_URI, TargetColumns.projection,
				                                    "is_deleted=0 AND firebase_migrated=0 AND client_created_at>=1514764800000", null,
				                                    String.format(Locale.US, "client_created_at DESC LIMIT 100 OFFSET %d", i));
				if (cursor != null)
				{
					while (cursor.moveToNext())
					{
						DateTime theTimeOfDay = new DateTime(cursor.getLong(8));
						int _id = cursor.getInt(0);
						DailySummary dailyTento = dailyTargetFromCursor(cursor, theTimeOfDay);
						String dateKey = FirebaseRefs.getDateKey(theTimeOfDay);
						ContentValues updateValues = new ContentValues();
						updateValues.put("firebase_migrated", 1);
						PendingUpdate pendingUpdate = new PendingUpdate("target_amounts",
						                                                updateValues,
						                                                "_id =?", new String[]{ _id + "" });
						migrationBatch.addIndexed("trgt/" + dateKey, dailyTento,
										"trgt-i/" + dateKey, dailyTento.getSumAmount(), pendingUpdate);
						advanceProgress();
					}
				}
			}
			catch (Exception e)
			{
				reportMigrationError(e, "prepare dailytargets for migration", false);
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}
	}

	/**
	 * Reads a TargetColumns row into a DailySummary: the weight pair from indexes 6 and 7,
	 * lifestyle from 4 and 5, weather from 2 and 3, then the amount at 1. Each static flag is true
	 * for any nonzero value. The date comes from the caller, not from the row.
	 */
	private DailySummary dailyTargetFromCursor(Cursor cursor, DateTime theTimeOfDay)
	{
		DailySummary dailyTento;
		dailyTento = new DailySummary(theTimeOfDay, IconNameMapper
			.toNullableLong(TemperatureFormatter.TimestampConverter.convert((long) cursor.getInt(6))),
		                                   cursor.getInt(7) != 0,
		                                   IconNameMapper
			                                   .toNullableLong(TemperatureFormatter.TimestampConverter.convert((long) cursor.getInt(4))),
		                                   cursor.getInt(5) != 0,
		                                   IconNameMapper
			                                   .toNullableLong(TemperatureFormatter.TimestampConverter.convert((long) cursor.getInt(2))),
		                                   cursor.getInt(3) != 0,
		                                   IconNameMapper
			                                   .toNullableLong(TemperatureFormatter.TimestampConverter.convert((long) cursor.getInt(1))), false);
		return dailyTento;
	}

	/**
	 * Queues values under the initial date key so the data has a starting point before the first
	 * migrated day. It picks the newest target created at or before the fixed cutoff or, when
	 * there is none, the oldest target; with no target at all it returns and queues nothing.
	 * Weight, lifestyle and weather are the newest rows created no later than that target, with
	 * lifestyle 10 and weather 20 when none is found and no weight at all.
	 */
	private void prepareLastValues()
	{
		DateTime lastDate = new DateTime(-5364666000000L).withTimeAtStartOfDay();
		String fbLastDate = FirebaseRefs.getInitialDateKey();
		DailySummary lastTarget = null;
		Long lastTargetCreatedAt = null;
		LifestyleRecord lastLifestyle = new LifestyleRecord(lastDate.getMillis(), 10);
		WeatherData lastWeather = new WeatherData(lastDate, 20);
		WaterEntry lastWeight = null;

		Cursor cursor = null;
		try
		{
			// This query uses <= with the cutoff that the target page query tests with >=.
			cursor = getContentResolver().query(LegacyTableUris.DailyTargetsTable.CONTENT_URI, TargetColumns.projection,
			                                    "is_deleted=0 AND client_created_at<=1514764800000", null, "client_created_at DESC LIMIT 1");
			if (cursor != null && cursor.moveToFirst())
			{
				lastTargetCreatedAt = cursor.getLong(8);
				lastTarget = dailyTargetFromCursor(cursor, lastDate);
			}
		}
		catch (Exception e)
		{
			reportMigrationError(e, "prepare last dailytarget for migration", false);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		// Only targets after the cutoff exist, so the oldest one stands in.
		if (lastTarget == null)
		{
			try
			{
				cursor = getContentResolver().query(LegacyTableUris.DailyTargetsTable.CONTENT_URI, TargetColumns.projection, "is_deleted=0", null,
				                                    "client_created_at ASC LIMIT 1");
				if (cursor != null && cursor.moveToFirst())
				{
					lastTargetCreatedAt = cursor.getLong(8);
					lastTarget = dailyTargetFromCursor(cursor, lastDate);
				}
			}
			catch (Exception e)
			{
				reportMigrationError(e, "prepare last dailytarget for migration", false);
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}
		// Without a target nothing is queued here, not even the default lifestyle and weather.
		if (lastTarget == null || lastTargetCreatedAt == null)
		{
			return;
		}
		try
		{
			// The chosen target's creation time is joined into the SQL as a plain number.
			cursor = getContentResolver().query(LegacyTableUris.WeightsTable.CONTENT_URI, WeightColumns.projection, "is_deleted=0 AND client_created_at<=" + lastTargetCreatedAt, null, "client_created_at DESC LIMIT 1");
			if (cursor != null && cursor.moveToFirst())
			{
				Integer rawValue = IconNameMapper.toNullableInt(cursor.getInt(1));
				if (rawValue != null)
				{
					// Dated at the start day with time of day 0, unlike paged weights, which keep
					// their own time.
					lastWeight = new WaterEntry(lastDate.getMillis(), rawValue, 0);
				}
			}
		}
		catch (Exception e)
		{
			reportMigrationError(e, "prepare last weight for migration", false);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		try
		{
			cursor = getContentResolver().query(LegacyTableUris.LifestylesTable.CONTENT_URI, LifestyleColumns.projection, "is_deleted=0 AND client_created_at<=" + lastTargetCreatedAt, null, "client_created_at DESC LIMIT 1");
			if (cursor != null && cursor.moveToFirst())
			{
				Integer rawValue = IconNameMapper.toNullableInt(cursor.getInt(1));
				if (rawValue != null)
				{
					lastLifestyle = new LifestyleRecord(lastDate.getMillis(), rawValue);
				}
			}
		}
		catch (Exception e)
		{
			reportMigrationError(e, "prepare last lifestyle for migration", false);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		try
		{
			cursor = getContentResolver().query(LegacyTableUris.WeatherTable.CONTENT_URI,
			                                    WeatherColumns.projection,
			                                    "is_deleted=0 AND client_created_at<=" + lastTargetCreatedAt, null, "client_created_at DESC LIMIT 1");
			if (cursor != null && cursor.moveToFirst())
			{
				lastWeather = weatherFromCursor(cursor, lastDate);
			}
		}
		catch (Exception e)
		{
			reportMigrationError(e, "prepare last weather for migration", false);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		// The pending update is null because these entries have no legacy row to mark.
		migrationBatch.addIndexed("trgt/" + fbLastDate, lastTarget, "trgt-i/" + fbLastDate, lastTarget.getSumAmount(), null);
		if (lastWeight != null)
		{
			migrationBatch.add("wgt/" + fbLastDate, lastWeight);
		}
		migrationBatch.add("lfstl/" + fbLastDate, lastLifestyle.getLifestyle());
		migrationBatch.add("wtr/" + fbLastDate, lastWeather);
	}

	/**
	 * Turns legacy preferences into queued entries and local settings in 16 blocks, each ending
	 * with advanceProgress in a finally, so a failing block is logged, the remaining blocks still
	 * run and the step count stays at 16. Purchases, profile, pregnancy, nursing, notifications,
	 * rating flags, default cup and reminders go to the queue; last lifestyle, widget cup keys and
	 * the two sync switches are written straight to AppPreferences.
	 */
	private void migratePreferences()
	{
		long millis = System.currentTimeMillis();
		Context ctx = getApplicationContext();
		String pkg = ctx.getPackageName();
		// firebase paths are stored relative to the base reference
		int firebasePathOffset = FirebaseRefs.getBaseRef().getRef().toString().length();
		try
		{
			// Also switches on the no-ads analytics property right away, apart from the upload.
			if (legacyPrefs.hasNoAds())
			{
				AnalyticsLogger.setNoAds(ctx, true);
				migrationBatch.add(
					FirebaseRefs.getPurchaseRef("no_ads").toString().substring(firebasePathOffset),
					new PrefRecord("no_ads", millis, pkg));
			}
		}
		catch (Exception e)
		{
			reportMigrationError(e, "migrating pref no ads", false);
		}
		finally
		{
			advanceProgress();
		}
		try
		{
			// pro_only takes precedence: pro_upgrade is migrated only when pro_only isn't set. A
			// stored purchase time equal to the start constant is replaced by the current time.
			if (legacyPrefs.isProOnly())
			{
				long updatedAt = legacyPrefs.getProPurchaseTime();
				if (updatedAt == -5364666000000L)
				{
					updatedAt = millis;
				}
				migrationBatch.add(
					FirebaseRefs.getPurchaseRef("pro_only").toString().substring(firebasePathOffset),
					new PrefRecord("pro_only", updatedAt, pkg));
			}
			else if (legacyPrefs.hasProUpgrade())
			{
				long updatedAt = legacyPrefs.getProPurchaseTime();
				if (updatedAt == -5364666000000L)
				{
					updatedAt = millis;
				}
				migrationBatch.add(
					FirebaseRefs.getPurchaseRef("pro_upgrade").toString().substring(firebasePathOffset),
					new PrefRecord("pro_upgrade", updatedAt, pkg));
			}
		}
		catch (Exception e)
		{
			reportMigrationError(e, "migrating pref pro upgrade and pro", false);
		}
		finally
		{
			advanceProgress();
		}
		try
		{
			// Each theme purchase falls back to the app's own package when no installer package
			// was stored, and to the current time under the same start-constant rule.
			if (legacyPrefs.isThemePurchased("cuptheme_pinki"))
			{
				String installer = legacyPrefs.getThemePurchasePackage("cuptheme_pinki");
				if (TextUtils.isEmpty(installer))
				{
					installer = pkg;
				}
				long updatedAt = legacyPrefs.getThemePurchaseTime("cuptheme_pinki");
				if (updatedAt == -5364666000000L)
				{
					updatedAt = millis;
				}
				migrationBatch.add(FirebaseRefs.getPurchaseRef("cuptheme_pinki").toString().substring(firebasePathOffset),
				                 new PrefRecord("cuptheme_pinki", updatedAt, installer));
			}
		}
		catch (Exception e)
		{
			reportMigrationError(e, "migrating pref cup theme pinki", false);
		}
		finally
		{
			advanceProgress();
		}
		try
		{
			if (legacyPrefs.isThemePurchased("cuptheme_bubble"))
			{
				String installer = legacyPrefs.getThemePurchasePackage("cuptheme_bubble");
				if (TextUtils.isEmpty(installer))
				{
					installer = pkg;
				}
				long updatedAt = legacyPrefs.getThemePurchaseTime("cuptheme_bubble");
				if (updatedAt == -5364666000000L)
				{
					updatedAt = millis;
				}
				migrationBatch.add(FirebaseRefs.getPurchaseRef("cuptheme_bubble").toString().substring(firebasePathOffset),
				                 new PrefRecord("cuptheme_bubble", updatedAt, installer));
			}
		}
		catch (Exception e)
		{
			reportMigrationError(e, "migrating pref cup theme bubble", false);
		}
		finally
		{
			advanceProgress();
		}

		try
		{
			if (legacyPrefs.isThemePurchased("cuptheme_crunch"))
			{
				String installer = legacyPrefs.getThemePurchasePackage("cuptheme_crunch");
				if (TextUtils.isEmpty(installer))
				{
					installer = pkg;
				}
				long updatedAt = legacyPrefs.getThemePurchaseTime("cuptheme_crunch");
				if (updatedAt == -5364666000000L)
				{
					updatedAt = millis;
				}
				migrationBatch.add(FirebaseRefs.getPurchaseRef("cuptheme_crunch").toString().substring(firebasePathOffset),
				                 new PrefRecord("cuptheme_crunch", updatedAt, installer));
			}
		}
		catch (Exception e)
		{
			reportMigrationError(e, "migrating pref cup theme crunch", false);
		}
		finally
		{
			advanceProgress();
		}

		try
		{
			// Promo unlocks can queue the same path several times with equal records, for example
			// pro_upgrade from a code, from a promo and from the all-unlock. The last check queues
			// pro_upgrade with a different source string, so when it applies it is the latest add
			// to that path.
			if (legacyPrefs.isProUnlockedByCode())
			{
				migrationBatch.add(FirebaseRefs.getPromoPurchaseRef("pro_upgrade").toString().substring(firebasePathOffset),
				                 new PurchaseRecord("pro_upgrade", "redeem_code", millis, null, pkg));
			}
			if (legacyPrefs.isProUnlockedByPromo())
			{
				migrationBatch.add(FirebaseRefs.getPromoPurchaseRef("pro_upgrade").toString().substring(firebasePathOffset),
				                 new PurchaseRecord("pro_upgrade", "redeem_code", millis, null, pkg));
			}
			if (legacyPrefs.isNoAdsUnlockedByCode())
			{
				migrationBatch.add(FirebaseRefs.getPromoPurchaseRef("no_ads").toString().substring(firebasePathOffset),
				                 new PurchaseRecord("no_ads", "redeem_code", millis, null, pkg));
			}
			if (legacyPrefs.isAllUnlockedByCode())
			{
				migrationBatch.add(FirebaseRefs.getPromoPurchaseRef("pro_upgrade").toString().substring(firebasePathOffset),
				                 new PurchaseRecord("pro_upgrade", "redeem_code", millis, null, pkg));
				migrationBatch.add(FirebaseRefs.getPromoPurchaseRef("cuptheme_pinki").toString().substring(firebasePathOffset),
				                 new PurchaseRecord("cuptheme_pinki", "redeem_code", millis, null, pkg));
				migrationBatch.add(FirebaseRefs.getPromoPurchaseRef("cuptheme_bubble").toString().substring(firebasePathOffset),
				                 new PurchaseRecord("cuptheme_bubble", "redeem_code", millis, null, pkg));

				migrationBatch.add(FirebaseRefs.getPromoPurchaseRef("cuptheme_crunch").toString().substring(firebasePathOffset),
				                 new PurchaseRecord("cuptheme_crunch", "redeem_code", millis, null, pkg));
			}
			if (legacyPrefs.isAllThemesUnlockedByCode())
			{
				migrationBatch.add(FirebaseRefs.getPromoPurchaseRef("cuptheme_pinki").toString().substring(firebasePathOffset),
				                 new PurchaseRecord("cuptheme_pinki", "redeem_code", millis, null, pkg));
				migrationBatch.add(FirebaseRefs.getPromoPurchaseRef("cuptheme_bubble").toString().substring(firebasePathOffset),
				                 new PurchaseRecord("cuptheme_bubble", "redeem_code", millis, null, pkg));
				migrationBatch.add(FirebaseRefs.getPromoPurchaseRef("cuptheme_crunch").toString().substring(firebasePathOffset),
				                 new PurchaseRecord("cuptheme_crunch", "redeem_code", millis, null, pkg));
			}
			if (legacyPrefs.isThemeUnlockedByCode("cuptheme_pinki"))
			{
				migrationBatch.add(FirebaseRefs.getPromoPurchaseRef("cuptheme_pinki").toString().substring(firebasePathOffset),
				                 new PurchaseRecord("cuptheme_pinki",
				                                    "redeem_code", millis, null, pkg));
			}
			if (legacyPrefs.isThemeUnlockedByCode("cuptheme_bubble"))
			{
				migrationBatch.add(FirebaseRefs.getPromoPurchaseRef("cuptheme_bubble").toString().substring(firebasePathOffset),
				                 new PurchaseRecord("cuptheme_bubble",
				                                    "redeem_code", millis, null, pkg));
			}
			if (legacyPrefs.isThemeUnlockedByCode("cuptheme_crunch"))
			{
				migrationBatch.add(FirebaseRefs.getPromoPurchaseRef("cuptheme_crunch").toString().substring(firebasePathOffset),
				                 new PurchaseRecord("cuptheme_crunch",
				                                    "redeem_code", millis, null, pkg));
			}
			if (legacyPrefs.isAppTurboPromoUnlocked())
			{
				String key = FirebaseRefs.getPromoPurchaseRef("pro_upgrade").toString().substring(firebasePathOffset);
				migrationBatch.add(key, new PurchaseRecord("pro_upgrade", "app_turbo_2015", millis, null, pkg));
			}
		}
		catch (Exception e)
		{
			reportMigrationError(e, "migrating pref promo unlocked purchases", false);
		}
		finally
		{
			advanceProgress();
		}
		try
		{
			Integer unitType = unitTypeId;
			// -1 marks no stored body weight and becomes null; any other value goes through
			// DateUtils.convertWeight.
			Integer bodyWeight = legacyPrefs.getBodyWeight() == -1 ? null : DateUtils.convertWeight(legacyPrefs.getBodyWeight());
			String name = IconNameMapper.toNullableString(legacyPrefs.getProfileName());
			Long birthday = IconNameMapper
				.toNullableTimestamp(legacyPrefs.getBirthday());
			Integer lifestyle = IconNameMapper
				.toNullableInt(legacyPrefs.getProfileLifestyle());
			UserProfile profile = new UserProfile(unitType, bodyWeight, name, birthday, lifestyle);
			migrationBatch.add(FirebaseRefs.getProfileRef().toString().substring(firebasePathOffset), profile);
		}
		catch (Exception e)
		{
			reportMigrationError(e, "migrating pref profile", false);
		}
		finally
		{
			advanceProgress();
		}
		try
		{
			if (legacyPrefs.hasPregnantSetting())
			{
				// Pregnancy and nursing are keyed by today's date, not by any stored date.
				DateTime dateKey = new DateTime().withTimeAtStartOfDay();
				migrationBatch.add(FirebaseRefs.getPregnantRef(dateKey).toString().substring(firebasePathOffset),
				                 legacyPrefs.isPregnant());
			}
		}
		catch (Exception e)
		{
			reportMigrationError(e, "migrating pref isPregnant", false);
		}
		finally
		{
			advanceProgress();
		}
		try
		{
			if (legacyPrefs.hasNursingSetting())
			{
				DateTime dateKey = new DateTime().withTimeAtStartOfDay();
				migrationBatch.add(FirebaseRefs.getNursingRef(dateKey).toString().substring(firebasePathOffset),
				                 legacyPrefs.isNursing());
			}
		}
		catch (Exception e)
		{
			reportMigrationError(e, "migrating pref isNursing", false);
		}
		finally
		{
			advanceProgress();
		}
		try
		{
			// Each notification setting is read on its own and combined into one DayRecord under
			// the notification settings path.
			Boolean enabled = legacyPrefs.getNotificationsEnabled();
			Boolean isTwentyFourHour = legacyPrefs.getNotificationsAllDay();
			Integer startHour = IconNameMapper.toNullableInt(legacyPrefs.getNotificationStartHour());
			Integer endHour = IconNameMapper.toNullableInt(legacyPrefs.getNotificationEndHour());
			Boolean waterSound = legacyPrefs.getNotificationSound();
			Boolean waterVibrate = legacyPrefs.getNotificationVibrate();
			Boolean waterFlash = legacyPrefs.getNotificationLight();
			Boolean frequent = legacyPrefs.getNotificationFrequent();
			Boolean weightSound = legacyPrefs.getNotificationWeightSound();
			Integer intervalMinutes = IconNameMapper
				.toNullableInt(legacyPrefs.getNotificationInterval());

			DayRecord settings =
				new DayRecord(enabled, isTwentyFourHour, startHour, endHour,
				                         waterSound, waterVibrate, waterFlash, frequent,
				                         weightSound, intervalMinutes);
			migrationBatch
				.add(FirebaseRefs.getNotificationSettingsRef().toString().substring(firebasePathOffset),
				   settings);
		}
		catch (Exception e)
		{
			reportMigrationError(e, "migrating pref notifications", false);
		}
		finally
		{
			advanceProgress();
		}
		try
		{
			// A missing rating timestamp combined with a true asked flag is dated now. rateAt and
			// wantPly are both queued once either is known, so one of the two may be queued as
			// null.
			Long askedForRatingAt = legacyPrefs.getRateAskedAt((Long) null);
			if (askedForRatingAt == null)
			{
				Boolean askedForRating = legacyPrefs.getRateAsked((Boolean) null);
				if (askedForRating != null && askedForRating)
				{
					askedForRatingAt = System.currentTimeMillis();
				}
			}
			Boolean wantsToRate = legacyPrefs.getWantsToRate((Boolean) null);
			if (askedForRatingAt != null || wantsToRate != null)
			{
				migrationBatch.add(
					FirebaseRefs.getUserFlagsRef().child("rateAt").toString()
					            .substring(firebasePathOffset),
					askedForRatingAt);
				migrationBatch.add(FirebaseRefs.getUserFlagsRef().child("wantPly").toString()
				                             .substring(firebasePathOffset),
				                 wantsToRate);
			}
			// The last lifestyle goes straight to AppPreferences; -1 means there is none.
			int lifestyle = legacyPrefs.getLastLifestyle();
			if (lifestyle != -1)
			{
				AppPreferences.getInstance(ctx).setLastLifestyle(lifestyle);
			}
		}
		catch (Exception e)
		{
			reportMigrationError(e, "migrating pref flags", false);
		}
		finally
		{
			advanceProgress();
		}
		try
		{
			// Each one-cup widget's legacy cup id is swapped for that cup's firebase_key. That
			// column is written only by applyUploadedBatch after upload, so here a key is found
			// only for cups carried over by an earlier run; a widget without a key keeps its old
			// setting.
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
			int[] widgetIds = appWidgetManager.getAppWidgetIds(
				new ComponentName(ctx, HydrocoachOneCupAppWidgetProvider.class));
			if (widgetIds != null && widgetIds.length > 0)
			{
				for (int wId : widgetIds)
				{
					String key = countRowsKeyFor(ctx, LegacyTableUris.CupSizesTable.CONTENT_URI,
					                              legacyPrefs.getOneCupWidgetCupId(wId));
					if (!TextUtils.isEmpty(key))
					{
						AppPreferences.getInstance(ctx).setOneCupWidgetCupKey(wId, key);
					}
				}
			}
		}
		catch (Exception e)
		{
			reportMigrationError(e, "migrating pref one cup appwidget", false);
		}
		finally
		{
			advanceProgress();
		}
		try
		{
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
			int[] widgetIds = appWidgetManager.getAppWidgetIds(
				new ComponentName(ctx, HydrocoachProPieAppWidgetProvider.class));
			if (widgetIds != null && widgetIds.length > 0)
			{
				// Every pro-pie widget gets the same key list, built from the legacy id list with
				// -1 entries and keyless cups left out.
				ArrayList<Integer> propieCupSizesIds = legacyPrefs.getProPieCupIds();
				ArrayList<String> propieCupSizesKeys = new ArrayList<>();
				for (int legacyCupId : propieCupSizesIds)
				{
					if (legacyCupId != -1)
					{
						String key = countRowsKeyFor(ctx, LegacyTableUris.CupSizesTable.CONTENT_URI, legacyCupId);
						if (!TextUtils.isEmpty(key))
						{
							propieCupSizesKeys.add(key);
						}
					}
				}
				for (int wId : widgetIds)
				{
					AppPreferences.getInstance(ctx).setProPieWidgetCupKeys(wId, propieCupSizesKeys);
				}
			}
		}
		catch (Exception e)
		{
			reportMigrationError(e, "migrating pref pro pie appwidget", false);
		}
		finally
		{
			advanceProgress();
		}
		Cursor ccCursor = null;
        try
        {
            // Reads the default cup row by its legacy id. A cup without firebase_key is not
            // queued, and progress still advances in the finally when the cursor is empty.
            ccCursor = ctx.getContentResolver().query(LegacyTableUris.CupSizesTable.CONTENT_URI, null, "_id=?",
                                                      new String[]{
                                                           legacyPrefs.getDefaultCupId(ctx,
                                                                         unitTypeId)
                                                      }, null);
            if (ccCursor != null && ccCursor.getCount() > 0)
            {
                ccCursor.moveToFirst();
                String firebaseKey =
                    ccCursor.getString(ccCursor.getColumnIndex("firebase_key"));
                firebaseKey = IconNameMapper.toNullableString(firebaseKey);
                if (firebaseKey != null)
                {
                    migrationBatch.add(FirebaseRefs.getDefaultCupRef().toString().substring(firebasePathOffset), firebaseKey);
                }
            }
        }
        catch (Exception e)
        {
            reportMigrationError(e, "migrating pref default cup", false);
        }
        finally
        {
            if (ccCursor != null)
            {
                ccCursor.close();
            }
						advanceProgress();
        }
        try
        {
            // Reminder type 1 is queued first, then one start and end entry for each weekday 1 to
            // 7 in Joda numbering, Monday first, both stored as milliseconds of day. The end is
            // read with the start passed in.
            migrationBatch
                .add(FirebaseRefs.getReminderRef().child("typ").toString()
                                .substring(firebasePathOffset),
                   1);
            for (int dayOfWeek = 1; dayOfWeek <= 7; dayOfWeek++)
            {
                DateTime remindingFrom =
                    legacyPrefs.getReminderStart(new DateTime().withDayOfWeek(dayOfWeek));
                DateTime remindingTo =
                    legacyPrefs.getReminderEnd(new DateTime().withDayOfWeek(dayOfWeek),
                                  remindingFrom);
                DailyReminderTime dailyTimes =
                    new DailyReminderTime(dayOfWeek, remindingFrom.getMillisOfDay(),
                                     remindingTo.getMillisOfDay());
                migrationBatch.add(FirebaseRefs.getReminderTimesRef()
                                             .child(FirebaseRefs
                                                        .getDayOfWeekKey(dayOfWeek))
                                             .toString()
                                             .substring(firebasePathOffset),
                                 dailyTimes);
            }
        }
        catch (Exception e)
        {
            reportMigrationError(e, "migrating pref reminding times", false);
        }
        finally
        {
						advanceProgress();
        }
        try
        {
            // Nested checks: both switches need the connected and enabled flags. The write switch
            // (11) and the read switch (10) for "smg" are then set independently, each only when
            // both of its own conditions hold.
            if (legacyPrefs.isSamsungHealthConnected())
            {
                if (legacyPrefs.isSamsungHealthEnabled())
                {
                    if (legacyPrefs.canWriteSamsungHealthWater() && legacyPrefs.isSamsungHealthWaterSync())
                    {
                        AppPreferences.getInstance(ctx).setBrateVelEnabled(
                            "smg",
                            11, true);
                    }
                    if (legacyPrefs.canReadSamsungHealthWater() && legacyPrefs.isSamsungHealthReadSync())
                    {
                        AppPreferences.getInstance(ctx).setBrateVelEnabled(
                            "smg",
                            10, true);
                    }
                }
            }
        }
        catch (Exception e)
        {
            reportMigrationError(e,
                                "migrating pref samsung health pref", false);
        }
        finally
        {
						advanceProgress();
        }
	}

	/**
	 * Looks up one legacy row by _id and returns its firebase_key. Returns null for a null context
	 * or URI, id -1, a missing row or column, an empty key or an error, and any error is only
	 * logged.
	 */
	private String countRowsKeyFor(Context ctx, Uri tableUri, int id)
	{
		if (ctx == null || tableUri == null || id == -1)
		{
			return null;
		}
		String result = null;
		Cursor cursor = null;
		try
		{
			cursor = ctx.getContentResolver()
			            .query(tableUri, null, "_id=?",
			                   new String[]{ String.valueOf(id) }, "_id ASC LIMIT 1");
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				int colIndex = cursor.getColumnIndex("firebase_key");
				if (colIndex >= 0)
				{
					result = IconNameMapper.toNullableString(cursor.getString(colIndex));
				}
			}
		}
		catch (Exception e)
		{
			reportMigrationError(e, "get firebase key from old db id", false);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Sets analytics user properties from legacy data in 8 guarded blocks, each advancing progress
	 * once in its finally. Nothing here goes into the queue; the values go straight to
	 * AnalyticsLogger.
	 */
	private void migrateUserProperties()
	{
		long now = System.currentTimeMillis();
		final Context ctx = getApplicationContext();

		try
		{
			// The start constant marks a missing birthday; only the year is sent.
			long bWayOfDate = legacyPrefs.getBirthday();
			if (bWayOfDate != -5364666000000L)
			{
				AnalyticsLogger.setBirthYear(ctx, new DateTime(bWayOfDate).year().get());
			}
		}
		catch (Exception e)
		{
			reportMigrationError(e, "migrating user property birthday", false);
		}
		finally
		{
			advanceProgress();
		}

		try
		{
			// -1 from the LegacyStats lookups means no value, so the property is left unset.
			int lifestyle = LegacyStats.getLifestyle(ctx, now);
			if (lifestyle != -1)
			{
				AnalyticsLogger.setLifestyle(ctx, lifestyle);
			}
		}
		catch (Exception e)
		{
			reportMigrationError(e, "migrating user property lifestyle", false);
		}
		finally
		{
			advanceProgress();
		}

		try
		{
			int weatherInUse = LegacyStats.getWeather(ctx, now);
			if (weatherInUse != -1)
			{
				AnalyticsLogger.setWeather(ctx, weatherInUse);
			}
		}
		catch (Exception e)
		{
			reportMigrationError(e, "migrating user property weather", false);
		}
		finally
		{
			advanceProgress();
		}

		Cursor cursor = null;

		try
		{
			// The newest weather row up to the end of today decides the auto-weather flag.
			cursor = ctx.getContentResolver().query(LegacyTableUris.WeatherTable.contentUriFor(DateUtils.endOfDay(now)), new String[] { "is_auto_weather" }, "client_created_at<=? AND is_deleted=?", new String[] { String.valueOf(DateUtils.endOfDay(now)), String.valueOf(0) }, "client_created_at DESC");
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				boolean autoWeatherInUse = cursor.getInt(cursor.getColumnIndex("is_auto_weather")) != 0;
				AnalyticsLogger.setAutoWeatherInUse(ctx, autoWeatherInUse);
			}
		}
		catch (Exception e)
		{
			reportMigrationError(e, "migrating user property auto-weather-in-use", false);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			advanceProgress();
		}

		try
		{
			int weight = LegacyStats.getWeight(ctx, now);
			if (weight != -1)
			{
				AnalyticsLogger.setWeight(ctx, weight);
			}
		}
		catch (Exception e)
		{
			reportMigrationError(e, "migrating user property weight", false);
		}
		finally
		{
			advanceProgress();
		}

		try
		{
			// The newest target's amount is sent as the daily goal.
			cursor = ctx.getContentResolver().query(LegacyTableUris.DailyTargetsTable.CONTENT_URI, new String[] { "amount" }, "is_deleted=0", null, "client_created_at DESC LIMIT 1");
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				Integer actualGoal = IconNameMapper.toNullableInt(cursor.getInt(cursor.getColumnIndex("amount")));
				if (actualGoal != null)
				{
					AnalyticsLogger.setDailyGoal(ctx, (long) actualGoal.intValue());
				}
			}
		}
		catch (Exception e)
		{
			reportMigrationError(e, "migrating user property actual goal", false);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			advanceProgress();
		}

		try
		{
			// Counts the three purchasable themes, giving a value from 0 to 3.
			int purchasedThemeCount = 0;
			if (legacyPrefs.isThemePurchased("cuptheme_bubble"))
			{
				purchasedThemeCount++;
			}
			if (legacyPrefs.isThemePurchased("cuptheme_crunch"))
			{
				purchasedThemeCount++;
			}
			if (legacyPrefs.isThemePurchased("cuptheme_pinki"))
			{
				purchasedThemeCount++;
			}
			AnalyticsLogger.setThemePurchaseCount(ctx, purchasedThemeCount);
		}
		catch (Exception e)
		{
			reportMigrationError(e, "migrating user property theme purchase count", false);
		}
		finally
		{
			advanceProgress();
		}

		try
		{
			// These properties share one try, so a failure skips the ones after it in this block,
			// but progress still advances.
			AnalyticsLogger.setDataVersion(ctx, 30);
			AnalyticsLogger.setUnitType(ctx, unitTypeId);
			AnalyticsLogger.setPregnant(ctx, legacyPrefs.isPregnant());
			AnalyticsLogger.setNursing(ctx, legacyPrefs.isNursing());
			AnalyticsLogger.setRemindersEnabled(ctx, legacyPrefs.isReminderEnabled());
			AnalyticsLogger.setProUser(ctx, legacyPrefs.isProUser());
			AnalyticsLogger.setWeatherEnabled(ctx, legacyPrefs.isWeatherEnabled());
			AnalyticsLogger.setNoAds(ctx, legacyPrefs.isNoAdsActive());
		}
		catch (Exception e)
		{
			reportMigrationError(e, "migrating user property others", false);
		}
		finally
		{
			advanceProgress();
		}
	}

	/**
	 * Resets both counters and always publishes, unlike advanceProgress. Integer division rounds
	 * down: 301 of 1000 steps shows 30 percent. The broadcast always reports a maximum of 100.
	 */
	private void setProgress(int progress, int maxProgress)
	{
		completedSteps = progress;
		totalSteps = maxProgress;

		progressPercent = (completedSteps * 100) / totalSteps;
		progressNotification.setProgress(100, progressPercent, false);
		notificationManager.notify(6, progressNotification.build());
		Intent progressBroadcast = new Intent();
		progressBroadcast.setAction("v4.migrate.set.progress");
		progressBroadcast.putExtra("progress", progressPercent);
		progressBroadcast.putExtra("max.progress", 100);
		progressBroadcast.putExtra("indeterminate.progress", false);
		LocalBroadcastManager.getInstance(this).sendBroadcast(progressBroadcast);
	}

	/**
	 * Counts one step and publishes only when the rounded-down percent changes. Example: with 1000
	 * total steps, steps 301 to 309 stay at 30 and step 310 publishes 31, so about one call in ten
	 * reaches the notification manager.
	 */
	private void advanceProgress()
	{
		completedSteps++;
		int lastPercent = progressPercent;
		progressPercent = (completedSteps * 100) / totalSteps;
		if (lastPercent == progressPercent)
		{
			return;
		}
		progressNotification.setProgress(100, progressPercent, false);
		notificationManager.notify(6, progressNotification.build());
		Intent progressBroadcast = new Intent();
		progressBroadcast.setAction("v4.migrate.set.progress");
		progressBroadcast.putExtra("progress", progressPercent);
		progressBroadcast.putExtra("max.progress", 100);
		progressBroadcast.putExtra("indeterminate.progress", false);
		LocalBroadcastManager.getInstance(this).sendBroadcast(progressBroadcast);
	}

	/**
	 * Switches the notification and listeners to an indeterminate bar, broadcast with progress and
	 * maximum both 0; used once uploading starts.
	 */
	private void showIndeterminateProgress()
	{
		progressNotification.setProgress(0, 0, true);
		notificationManager.notify(6, progressNotification.build());
		Intent progressBroadcast = new Intent();
		progressBroadcast.setAction("v4.migrate.set.progress");
		progressBroadcast.putExtra("progress", 0);
		progressBroadcast.putExtra("max.progress", 0);
		progressBroadcast.putExtra("indeterminate.progress", true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(progressBroadcast);
	}

	/**
	 * Logs every error to the error reporter and analytics, using a generic exception and message
	 * when they are null or empty. Only with informUser set does it broadcast the message and stop
	 * the service; every other caller carries on after logging.
	 */
	private void reportMigrationError(@Nullable Exception fb, @Nullable String debugMessage, boolean informUser)
	{
		if (fb == null)
		{
			fb = new RuntimeException("V4MigrationService basic error");
		}
		if (TextUtils.isEmpty(debugMessage))
		{
			debugMessage = "basic error in migration";
		}
		ErrorReporter.log("V4MigrationService - error - " + debugMessage);
		ErrorReporter.logException(fb);
		AnalyticsTracker.getInstance(getApplicationContext()).logMigrationError(debugMessage);
		if (!informUser)
		{
			return;
		}
		Intent errorBroadcast = new Intent();
		errorBroadcast.setAction("v4.migrate.error");
		errorBroadcast.putExtra("error", debugMessage);
		LocalBroadcastManager.getInstance(this).sendBroadcast(errorBroadcast);
		stopSelf();
	}

	/**
	 * Bound to the worker looper, so handleMessage calls runMigration off the main thread for each
	 * message it receives.
	 */
	private final class MigrationHandler extends Handler
	{

		public MigrationHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			runMigration();
		}
	}
}
