/*
 * Pushes the phone's hydration data to the wearable data layer. Static notify and request methods
 * wrap each change in an Intent with one action and start this service. onHandleIntent runs on the
 * IntentService worker thread and turns each action into blocking put or delete calls on data
 * items, whose paths come from Endpoints and the current account id. Drink log and cup size
 * actions carry only a row id, so the handler re-reads the row from the content provider and sends
 * its state at handling time. Apart from the account change, every action is dropped unless the
 * current account is authenticated.
 */
package com.zalrano.hydrocoach.wear;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.settings.PrefsFileNames;
import com.zalrano.hydrocoach.share.cup.CupItem;
import com.zalrano.hydrocoach.share.cup.CupRecord;
import com.zalrano.hydrocoach.share.sync.cup.CupSizeColumns;
import com.zalrano.hydrocoach.share.endpoints.Endpoints;
import com.zalrano.hydrocoach.share.sync.HydrationCalculator;
import com.zalrano.hydrocoach.share.sync.UniqueIds;
import com.zalrano.hydrocoach.share.util.schedule.DaySchedule;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.provider.DrinkLogUris;
import com.zalrano.hydrocoach.util.ApiClientUtils;
import com.zalrano.hydrocoach.util.NotificationGate;
import com.zalrano.hydrocoach.util.account.UserAccounts;
import com.zalrano.hydrocoach.util.target.IntakeStateCache;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;

/**
 * Each public static method builds an explicit Intent for this class, so all wear sync work is
 * queued and handled one intent at a time off the caller's thread.
 */
public class WearSyncServiceOnPhone  extends IntentService {
	/**
	 * The action strings are the only link between the static senders below and the branches of
	 * onHandleIntent, so a renamed action must change in both places.
	 */
	private static final String ACTION_NOTIFY_SETTINGS_CHANGED = "com.zalrano.hydrocoach.wear.SETTINGS_CHANGED";
	private static final String ACTION_NOTIFY_REMINDING_TIMES_CHANGED = "com.zalrano.hydrocoach.wear.REMINDING_TIMES_CHANGED";
	private static final String ACTION_NOTIFY_CUP_SIZE_CHANGED = "com.zalrano.hydrocoach.wear.CUP_SIZE_CHANGED";
	private static final String ACTION_NOTIFY_DRINK_LOG_CHANGED = "com.zalrano.hydrocoach.wear.DRINK_LOG_CHANGED";
	private static final String ACTION_NOTIFY_CURRENT_ACCOUNT_CHANGED = "com.zalrano.hydrocoach.wear.CURRENT_ACCOUNT_CHANGED";
	private static final String ACTION_NOTIFY_DRINK_NOTIFICATION = "com.zalrano.hydrocoach.wear.drinknotification.NOTIFY";
	private static final String ACTION_NOTIFY_DRINK_NOTIFICATION_DISMISSED = "com.zalrano.hydrocoach.wear.drinknotification.DISMISS";
	private static final String ACTION_NOTIFY_DRINK_LOG_RESYNC = "com.zalrano.hydrocoach.wear.DRINK_LOG_RESYNC";
	private static final String LOG_TAG = "WearSyncServiceOnPhone";
	// marks that no intake date time was passed
	private static final long NO_INTAKE_DATE_TIME = -5364666000000L;
	/**
	 * Built in onCreate and disconnected in onDestroy; onHandleIntent drops any intent that
	 * arrives while it is not connected.
	 */
	private GoogleApiClient apiClient;

	/**
	 * The no-argument constructor names the worker thread after LOG_TAG, which Android needs in
	 * order to instantiate the service from a manifest entry.
	 */
	public WearSyncServiceOnPhone() {
		super(LOG_TAG);
	}

	@SuppressWarnings("unused")
	public WearSyncServiceOnPhone(final String name) {
		super(name);
	}

	/**
	 * The client is built with only the Wearable API, which serves both the DataApi and NodeApi
	 * calls made in onHandleIntent.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		apiClient = new GoogleApiClient.Builder(this)
				.addApi(Wearable.API)
				.build();
	}

	/**
	 * Runs on the IntentService worker thread, so the blocking await() calls on every DataApi
	 * result are allowed here and never block the UI thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent, a missing action or an unconnected client ends handling with only a log
		// entry, so a change sent at that moment never reaches the watch.
		if(intent == null || apiClient == null || TextUtils.isEmpty(intent.getAction()) || !ApiClientUtils.isConnected(apiClient)) {
			HydrationCalculator.logError(LOG_TAG, "failed onHandleIntent on phone");
			return;
		}

		final String action = intent.getAction();
		// This branch acts only when the new current account is not authenticated; switching to an
		// authenticated account deletes nothing here.
		if(ACTION_NOTIFY_CURRENT_ACCOUNT_CHANGED.equals(action)) {
			final String currentAccId = PrefsFileNames.getCurrentAccountId(this);
			// without an authenticated account all data items are removed
			if(!NotificationGate.isAuthenticated(currentAccId)) {
				// A path of "/" with FILTER_PREFIX matches every data item under the wear scheme,
				// so the delete below clears settings, logs, cup sizes and notifications alike.
				final Uri allOnWearUri = new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME).path("/")
						.build();
				new StringBuilder("Deleting Uri on phone: ").append(allOnWearUri.toString());
				final DataApi.DeleteDataItemsResult result = Wearable.DataApi
						.deleteDataItems(apiClient, allOnWearUri, DataApi.FILTER_PREFIX)
						.await();
				if (!result.getStatus().isSuccess())
					HydrationCalculator.logError(LOG_TAG, "failed to delete all on phone with status: " + result.getStatus().getStatusCode());
			}
		} else {
			final String currentAccountId;
			// The current account id is read once and used as the path prefix for every endpoint
			// in the branches below, so each account's items stay apart on the data layer.
			if(NotificationGate.isAuthenticated(currentAccountId = PrefsFileNames.getCurrentAccountId(this))) {
				if(ACTION_NOTIFY_DRINK_LOG_RESYNC.equals(action)) {
					// The resync first removes every drink log item under the account's prefix,
					// then performInitialSync rewrites them with freshly generated wear ids;
					// running the steps in the other order would delete the new items.
					final Uri allOnWearUri = new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME)
							.path(Endpoints.DrinkLogsEndpoint.path(currentAccountId))
							.build();
					new StringBuilder("Deleting Uri on phone: ").append(allOnWearUri.toString());
					final DataApi.DeleteDataItemsResult result = Wearable.DataApi
							.deleteDataItems(apiClient, allOnWearUri, DataApi.FILTER_PREFIX)
							.await();
					if (!result.getStatus().isSuccess())
						HydrationCalculator.logError(LOG_TAG, "failed to delete all on phone with status: " + result.getStatus().getStatusCode());

					performInitialSync(currentAccountId);
				} else if(ACTION_NOTIFY_DRINK_NOTIFICATION_DISMISSED.equals(action)) {
					// Removes only the single notification item at the exact path, with no prefix
					// filter.
					final Uri toBeDeleted = new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME)
							.path(Endpoints.DrinkNotificationEndpoint.path(currentAccountId)).build();
					new StringBuilder("Deleting Uri on phone: ").append(toBeDeleted.toString());
					final DataApi.DeleteDataItemsResult result = Wearable.DataApi
							.deleteDataItems(apiClient, toBeDeleted)
							.await();
					if (!result.getStatus().isSuccess())
						HydrationCalculator.logError(LOG_TAG, "failed to delete drink_notification on phone with status: " + result.getStatus().getStatusCode());
				} else if(ACTION_NOTIFY_DRINK_NOTIFICATION.equals(action)) {
					// Each cup field is read from its own extra, and a missing extra falls back to
					// -1, false or null, which is what the watch receives when
					// notifyDrinkNotification was given a null cup.
					final PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(Endpoints.DrinkNotificationEndpoint.path(currentAccountId));
					putDataMapRequest.getDataMap().putString("title", intent.getStringExtra("title"));
					putDataMapRequest.getDataMap().putString("content", intent.getStringExtra("content"));
					putDataMapRequest.getDataMap().putInt("drink_reminder_level", intent.getIntExtra("drink_reminder_level", -1));
					putDataMapRequest.getDataMap().putInt("unit_type_id", intent.getIntExtra("unit_type_id", -1));
					putDataMapRequest.getDataMap().putInt("first_cup_size_id", intent.getIntExtra("first_cup_size_id", -1));
					putDataMapRequest.getDataMap().putInt("first_cup_amount", intent.getIntExtra("first_cup_amount", -1));
					putDataMapRequest.getDataMap().putString("first_cup_title", intent.getStringExtra("first_cup_title"));
					putDataMapRequest.getDataMap().putBoolean("first_is_favorit", intent.getBooleanExtra("first_is_favorit", false));
					putDataMapRequest.getDataMap().putInt("first_cup_cup_type_id", intent.getIntExtra("first_cup_cup_type_id", -1));
					putDataMapRequest.getDataMap().putInt("first_cup_cup_theme_id", intent.getIntExtra("first_cup_cup_theme_id", -1));
					putDataMapRequest.getDataMap().putInt("first_cup_max_amount_ml", intent.getIntExtra("first_cup_max_amount_ml", -1));
					putDataMapRequest.getDataMap().putInt("first_cup_max_amount_floz", intent.getIntExtra("first_cup_max_amount_floz", -1));
					putDataMapRequest.getDataMap().putInt("first_cup_color", intent.getIntExtra("first_cup_color", -1));
					putDataMapRequest.getDataMap().putInt("first_cup_hydration_factor", intent.getIntExtra("first_cup_hydration_factor", -1));
					putDataMapRequest.getDataMap().putInt("first_cup_use_count", intent.getIntExtra("first_cup_use_count", -1));

					putDataMapRequest.getDataMap().putInt("second_cup_size_id", intent.getIntExtra("second_cup_size_id", -1));
					putDataMapRequest.getDataMap().putInt("second_cup_amount", intent.getIntExtra("second_cup_amount", -1));
					putDataMapRequest.getDataMap().putString("second_cup_title", intent.getStringExtra("second_cup_title"));
					putDataMapRequest.getDataMap().putBoolean("second_is_favorit", intent.getBooleanExtra("second_is_favorit", false));
					putDataMapRequest.getDataMap().putInt("second_cup_cup_type_id", intent.getIntExtra("second_cup_cup_type_id", -1));
					putDataMapRequest.getDataMap().putInt("second_cup_cup_theme_id", intent.getIntExtra("second_cup_cup_theme_id", -1));
					putDataMapRequest.getDataMap().putInt("second_cup_max_amount_ml", intent.getIntExtra("second_cup_max_amount_ml", -1));
					putDataMapRequest.getDataMap().putInt("second_cup_max_amount_floz", intent.getIntExtra("second_cup_max_amount_floz", -1));
					putDataMapRequest.getDataMap().putInt("second_cup_color", intent.getIntExtra("second_cup_color", -1));
					putDataMapRequest.getDataMap().putInt("second_cup_hydration_factor", intent.getIntExtra("second_cup_hydration_factor", -1));
					putDataMapRequest.getDataMap().putInt("second_cup_use_count", intent.getIntExtra("second_cup_use_count", -1));

					PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();
					// Urgent requests are delivered at once rather than batched by the data layer,
					// which matters for a reminder shown on the watch.
					putDataRequest.setUrgent();
					final DataApi.DataItemResult result = Wearable.DataApi.putDataItem(apiClient, putDataRequest)
							.await();
					if (!result.getStatus().isSuccess())
						HydrationCalculator.logError(LOG_TAG, "failed to add drink_notification on phone with status" + result.getStatus().getStatusCode());
				} else if (ACTION_NOTIFY_DRINK_LOG_CHANGED.equals(action)) {
					// Callers pass the phone row id; -1 is the default when the extra is absent
					// and stops handling before any query.
					final long phoneId = intent.getLongExtra("_id", -1);
					if (phoneId == -1) {
						HydrationCalculator.logError(LOG_TAG, "phone id is empty");
						return;
					}

					Cursor cursor = null;
					try {
						// Re-reads the row by _id with CupItem.PROJECTION; the index reads below
						// depend on that projection's column order.
						cursor = getContentResolver().query(HydrocoachContract.DrinkLogs.CONTENT_URI,
								CupItem.PROJECTION,
								BaseColumns._ID + "=?", new String[]{String.valueOf(phoneId)}, null);

						// no matching log -> nothing to sync
						if (cursor == null || !cursor.moveToFirst())
							return;

						// In this projection, index 13 holds the wear id, 9 the intake time, 12
						// the deletion flag, and 10 and 11 the two update times compared below.
						final long wearId = cursor.getLong(13);
						final long intakeDateTime = cursor.getLong(9);
						final boolean isDeleted = cursor.getInt(12) > 0;
						// A deleted row with wear id -1 was never sent to the watch, so nothing is
						// removed and the method just returns.
						if (isDeleted) {
							if(wearId != -1) {
								final Uri toBeDeleted = new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME)
										.path(Endpoints.DrinkLogsEndpoint.pathForRange(currentAccountId, intakeDateTime, wearId)).build();
								// The deleted path is recorded through PrefsFileNames.markDeleted
								// before the data layer delete is issued.
								PrefsFileNames.markDeleted(this, toBeDeleted);
								new StringBuilder("Deleting Uri on phone: ").append(toBeDeleted.toString());

								final DataApi.DeleteDataItemsResult result = Wearable.DataApi
										.deleteDataItems(apiClient, toBeDeleted)
										.await();
								if (!result.getStatus().isSuccess())
									HydrationCalculator.logError(LOG_TAG, "failed to delete drink logs on phone with status: " + result.getStatus().getStatusCode());
							}
							return;
						} else {
							// a log without wear id gets a new one
							long wId = wearId != -1 ? wearId : UniqueIds.newId();
							// A row without a wear id gets the value from UniqueIds.newId written
							// back, so later changes to the same row address the same data item
							// path.
							if (wearId == -1) {
								final ContentValues wearIdValues = new ContentValues();
								wearIdValues.put("wear_id", wId);
								// The write goes through the URI returned by
								// DrinkLogUris.withoutSync with the same _id selection as the
								// query, and it stores only the wear_id column.
								getContentResolver().update(DrinkLogUris.withoutSync(HydrocoachContract.DrinkLogs.CONTENT_URI),
										wearIdValues,
										BaseColumns._ID+"=?",
										new String[]{String.valueOf(phoneId)});
							}

							final long lastDbUpdateTime = cursor.getLong(10);
							final long lastPhoneUpdatetime = cursor.getLong(11);
							// Stale items are cleaned up only when the phone update time (index
							// 11) is newer than the database update time (index 10); otherwise the
							// code goes straight to the put below.
							if(lastPhoneUpdatetime > lastDbUpdateTime) {
								// The extra holds the intake time passed by
								// notifyDrinkLogChangedWithTime, or the sentinel when the caller
								// had none.
								final long newIntakeDateTime = intent.getLongExtra("intake_date_time", NO_INTAKE_DATE_TIME);
								if(newIntakeDateTime != NO_INTAKE_DATE_TIME && newIntakeDateTime != intakeDateTime) {
									// the passed intake time differs -> remove the item stored under that time
									final Uri toBeDeleted = new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME)
											.path(Endpoints.DrinkLogsEndpoint.pathForRange(currentAccountId, newIntakeDateTime, wId)).build();
									// Example: a log moved from 08:00 to 09:00 is sent with one of
									// those times in the extra while the row holds the other; the
									// item built from the extra's time and the same wear id is
									// deleted, and the put below writes the item at the row's
									// time.
									PrefsFileNames.markDeleted(this, toBeDeleted);
									new StringBuilder("Deleting Uri on phone: ").append(toBeDeleted.toString());

									final DataApi.DeleteDataItemsResult result = Wearable.DataApi
											.deleteDataItems(apiClient, toBeDeleted)
											.await();
									if (!result.getStatus().isSuccess())
										HydrationCalculator.logError(LOG_TAG, "failed to delete drink_logs on phone with status: " + result.getStatus().getStatusCode());
								} else {
									// When no different time was passed, the item at the row's
									// current path is fetched to check which node wrote it.
									final Uri drinkLogsUri = new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME)
											.path(Endpoints.DrinkLogsEndpoint.pathForRange(currentAccountId, intakeDateTime, wId)).build();
									final DataItemBuffer dataItems = Wearable.DataApi.getDataItems(apiClient, drinkLogsUri).await();

									boolean needToSend = false;
									if (!dataItems.getStatus().isSuccess()) {
										HydrationCalculator.logError("WearSyncServiceOnPhone", "failed to get data item drink_log on phone with status: " + dataItems.getStatus().getStatusCode());
									} else if (dataItems.getCount() > 0) {
										// If the local node lookup fails, localNode stays "-1" and
										// matches no authority, so any existing item counts as
										// written by another node and is replaced.
										String localNode = "-1";
										final NodeApi.GetLocalNodeResult localNodeResult = Wearable.NodeApi.getLocalNode(apiClient).await();
										if (localNodeResult.getStatus().isSuccess())
											localNode = localNodeResult.getNode().getId();
										else {
											HydrationCalculator.logError("WearSyncServiceOnPhone", "error requesting local node on phone");
										}

										// A data item URI's authority is the id of the node that
										// wrote it, so a mismatch means the watch or another node
										// owns the item now at this path.
										for (DataItem di : dataItems) {
											// an item written by another node has to be replaced
											if (!localNode.equals(di.getUri().getAuthority())) {
												needToSend = true;
												break;
											}
										}
									}
									// The buffer must be released on every path once it has been
									// read, including when the status check failed.
									dataItems.release();

									if (needToSend) {
										new StringBuilder("Deleting Uri on phone: ").append(drinkLogsUri.toString());
										// The old item is deleted before the put below, so the
										// rewritten item comes from this node and not from the
										// watch's copy.
										PrefsFileNames.markDeleted(this, drinkLogsUri);

										final DataApi.DeleteDataItemsResult result = Wearable.DataApi
												.deleteDataItems(apiClient, drinkLogsUri)
												.await();
										if (!result.getStatus().isSuccess())
											HydrationCalculator.logError(LOG_TAG, "failed to delete drink_logs on phone with status: " + result.getStatus().getStatusCode());
									}
								}
							}

							// The put always runs for a row that is not deleted, even when no
							// stale item was found, and it overwrites any item this node already
							// holds at the same path.
							PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(Endpoints.DrinkLogsEndpoint.pathForRange(currentAccountId, intakeDateTime, wId));
							putDataMapRequest.getDataMap().putLong("wear_id", wId);
							// Cursor indices 1 to 8 hold the cup fields in CupItem.PROJECTION
							// order, and they go into the same keys that performInitialSync uses.
							putDataMapRequest.getDataMap().putInt("amount", cursor.getInt(1));
							putDataMapRequest.getDataMap().putInt("color", cursor.getInt(2));
							putDataMapRequest.getDataMap().putInt("cup_theme_id", cursor.getInt(3));
							putDataMapRequest.getDataMap().putInt("cup_type_id", cursor.getInt(4));
							putDataMapRequest.getDataMap().putString("title", cursor.getString(5));
							putDataMapRequest.getDataMap().putInt("max_amount_ml", cursor.getInt(6));
							putDataMapRequest.getDataMap().putInt("max_amount_floz", cursor.getInt(7));
							putDataMapRequest.getDataMap().putInt("hydration_factor", cursor.getInt(8));
							putDataMapRequest.getDataMap().putLong("intake_date_time", intakeDateTime);

							final PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();
							putDataRequest.setUrgent();
							final DataApi.DataItemResult result = Wearable.DataApi.putDataItem(apiClient, putDataRequest)
									.await();
							if (!result.getStatus().isSuccess())
								HydrationCalculator.logError(LOG_TAG, "failed to add drink log on phone with status" + result.getStatus().getStatusCode());
						}

					} catch (Exception e) {
						// Any exception in the query, update or data layer calls is logged and
						// handling ends; the finally block still closes the cursor, including
						// after the early returns above.
						HydrationCalculator.logException(LOG_TAG, "error put drink log on phone", e);
					} finally {
						if (cursor != null)
							cursor.close();
					}
				} else if (ACTION_NOTIFY_CUP_SIZE_CHANGED.equals(action)) {
					// Same id contract as the drink log branch: -1 means no id was supplied.
					final long phoneId = intent.getLongExtra("_id", -1);
					if (phoneId == -1) {
						HydrationCalculator.logError(LOG_TAG, "phone id for cup sizes is empty");
						return;
					}

					Cursor cursor = null;
					try {
						// CupSizeColumns.PROJECTION fixes the column order read below, with index
						// 12 as the deletion flag and 0 to 11 as the fields sent.
						cursor = getContentResolver().query(HydrocoachContract.CupSizes.CONTENT_URI,
								CupSizeColumns.PROJECTION,
								BaseColumns._ID+" = ? ",
								new String[]{String.valueOf(phoneId)},
								null);
						if(cursor == null || !cursor.moveToFirst())
							return;
						final boolean isDeleted = cursor.getInt(12) > 0;
						if(isDeleted) {
							// Cup size items are keyed by the phone row id; for example, row 42
							// lives at the cup sizes path for the account followed by "/42", so
							// the put and the delete address the same item.
							final Uri toBeDeleted = new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME)
									.path(Endpoints.CupSizesEndpoint.path(currentAccountId) + "/" + phoneId).build();
							new StringBuilder("Deleting Uri on phone: ").append(toBeDeleted.toString());

							final DataApi.DeleteDataItemsResult result = Wearable.DataApi
									.deleteDataItems(apiClient, toBeDeleted)
									.await();
							if (!result.getStatus().isSuccess())
								HydrationCalculator.logError(LOG_TAG, "failed to delete cup size on phone with status: " + result.getStatus().getStatusCode());
							return;
						}
						final PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(Endpoints.CupSizesEndpoint.path(currentAccountId) + "/" + phoneId);
						putDataMapRequest.getDataMap().putInt("id", cursor.getInt(0));
						putDataMapRequest.getDataMap().putInt("amount", cursor.getInt(1));
						putDataMapRequest.getDataMap().putString("title", cursor.getString(2));
						putDataMapRequest.getDataMap().putBoolean("is_favorit", cursor.getInt(3) > 0);
						putDataMapRequest.getDataMap().putInt("cup_type_id", cursor.getInt(4));
						putDataMapRequest.getDataMap().putInt("cup_theme_id", cursor.getInt(5));
						putDataMapRequest.getDataMap().putInt("max_amount_ml", cursor.getInt(6));
						putDataMapRequest.getDataMap().putInt("max_amount_floz", cursor.getInt(7));
						putDataMapRequest.getDataMap().putInt("color", cursor.getInt(8));
						putDataMapRequest.getDataMap().putInt("hydration_factor", cursor.getInt(9));
						putDataMapRequest.getDataMap().putInt("use_count", cursor.getInt(10));
						putDataMapRequest.getDataMap().putInt("unit_type_id", cursor.getInt(11));
						// Unlike drink logs and notifications, cup size, settings and reminding
						// time puts are not marked urgent, so the data layer may deliver them
						// later.
						final PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();
						final DataApi.DataItemResult dataItemResult = Wearable.DataApi.putDataItem(apiClient, putDataRequest).await();
						if(!dataItemResult.getStatus().isSuccess())
							HydrationCalculator.logError(LOG_TAG, "failed to update/insert cup size data on phone");
					} catch(Exception e) {
						HydrationCalculator.logException(LOG_TAG, "query cup sizes from db failed", e);
					} finally {
						if (cursor != null)
							cursor.close();
					}
				}else if(ACTION_NOTIFY_SETTINGS_CHANGED.equals(action)) {
					// The target amount is taken from IntakeStateCache for the account's day
					// schedule, so the watch receives the computed target rather than a stored
					// preference.
					final DaySchedule daySchedule = UserAccounts.getDaySchedule(this);
					final AppSettings appSettings = AppSettings.getInstance(this);
					final int unitTypeId = appSettings.getUnitTypeId();

					final PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(Endpoints.SettingsEndpoint.path(currentAccountId));
					putDataMapRequest.getDataMap().putInt("target_amount", IntakeStateCache.getInstance().getTarget(this, daySchedule).amount);
					putDataMapRequest.getDataMap().putInt("unit_type_id", unitTypeId);
					// The default cup size is looked up for the current unit type, and the same
					// unit type id is sent alongside it.
					putDataMapRequest.getDataMap().putInt("default_cup_size_id", appSettings.getDefaultCupSizeId(this, unitTypeId));
					final PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();

					final DataApi.DataItemResult result = Wearable.DataApi.putDataItem(apiClient, putDataRequest).await();
					if(!result.getStatus().isSuccess()) {
						HydrationCalculator.logError(LOG_TAG, "failed to put settings on phone");
					}
				} else if(ACTION_NOTIFY_REMINDING_TIMES_CHANGED.equals(action)) {
					// Days 1 to 7 each get their own item at the reminding times path plus "/" and
					// the day number, so seven puts run in sequence and a failure on one day does
					// not stop the others.
					for(int dayOfWeek=1; dayOfWeek <= 7; dayOfWeek++) {
						final PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(Endpoints.RemindingTimesEndpoint.path(currentAccountId) + "/" + dayOfWeek);
						putDataMapRequest.getDataMap().putInt("day_of_week", dayOfWeek);
						putDataMapRequest.getDataMap().putString("start_time", AppSettings.getInstance(this).getReminderStartTime(dayOfWeek));
						putDataMapRequest.getDataMap().putString("end_time", AppSettings.getInstance(this).getReminderEndTime(dayOfWeek));

						final PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();
						final DataApi.DataItemResult dataItemResult = Wearable.DataApi.putDataItem(apiClient, putDataRequest).await();
						if (!dataItemResult.getStatus().isSuccess()) {
							HydrationCalculator.logError(LOG_TAG, "failed to put reminding time on phone");
						}
					}
				}
			} else {
				// Every action except the account change ends here with only a log entry when the
				// account is not authenticated.
				HydrationCalculator.logError(LOG_TAG, "failed onDataChanged - not authenticated");
			}
		}
	}

	/**
	 * Disconnecting when the service is destroyed releases the client built in onCreate;
	 * IntentService stops itself once its queue is empty.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (apiClient != null)
			apiClient.disconnect();
	}

	/**
	 * Resolves the phone row id for a content provider change in three steps: parse
	 * selectionArgs[0] as a number, else take "_id" from the values, else look up the row whose
	 * server_id equals selectionArgs[0]; null means no id was found.
	 */
	private static Long resolveDrinkLogId(final Context context,
										  final String[] selectionArgs,
										  final ContentValues contentValues,
										  final Uri contentUri) {
		Long phoneId = null;
		if(selectionArgs != null && selectionArgs.length > 0) {
			// Example: selectionArgs {"17"} yields 17; {"abc"} fails to parse, the failure is
			// logged, and the lookup falls through to the later steps.
			try { phoneId = Long.valueOf(selectionArgs[0]); } catch(Exception e) {
				HydrationCalculator.logException(LOG_TAG, "OnPhone: phoneId empty -> not in selection args", e);
			}
		}

		// The values and server id steps run only when parsing did not produce an id.
		if(phoneId == null && contentValues != null) {
			if (contentValues.containsKey("_id")) {
				phoneId = contentValues.getAsLong("_id");
			} else {
				// look the row up by its server id
				Cursor cursor = null;
				// Any failure in this lookup, including missing selectionArgs, is caught and
				// logged and leaves phoneId null.
				try {
					cursor = context.getContentResolver().query(
							contentUri,
							new String[]{"_id"},
							"server_id =?",
							new String[]{selectionArgs[0]}, null);
					// Only the first matching row is used when more than one row shares the server
					// id.
					if(cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						phoneId = cursor.getLong(cursor.getColumnIndex("_id"));
					}
				} catch (Exception e) {
					HydrationCalculator.logError(LOG_TAG, e.getMessage());
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
		}

		// Callers treat null as "no notification" and start no service.
		return phoneId;
	}

	/**
	 * Sends the sentinel as the intake time, so the handler will not delete any item under a
	 * different time.
	 */
	public static void notifyDrinkLogChanged(final Context context, final long id) {
		sendDrinkLogChanged(context, id, NO_INTAKE_DATE_TIME);
	}
	/**
	 * The intake time extra is always set, with the sentinel when none applies, so the handler can
	 * compare it without checking whether the extra exists.
	 */
	private static void sendDrinkLogChanged(final Context context, final long id, long newIntakeTime) {
		final Intent intent = new Intent(context, WearSyncServiceOnPhone.class);
		intent.setAction(ACTION_NOTIFY_DRINK_LOG_CHANGED);
		intent.putExtra("_id", id);
		intent.putExtra("intake_date_time", newIntakeTime);
		context.startService(intent);
	}

	/**
	 * The variant for callers that have only selection arguments or content values instead of a
	 * row id.
	 */
	public static void notifyDrinkLogChangedByArgs(final Context context, final String[] selectionArgs, final ContentValues contentValues) {
		notifyDrinkLogChangedWithTime(context, selectionArgs, contentValues, NO_INTAKE_DATE_TIME);
	}
	/**
	 * When the id cannot be resolved, the change is silently dropped and the watch keeps its
	 * current item.
	 */
	public static void notifyDrinkLogChangedWithTime(final Context context, final String[] selectionArgs, final ContentValues contentValues, long newIntakeTime) {
		final long phoneId;
		final Long resolvedPhoneId = resolveDrinkLogId(context, selectionArgs, contentValues, HydrocoachContract.DrinkLogs.CONTENT_URI);
		if(resolvedPhoneId != null) {
			phoneId = resolvedPhoneId;

			sendDrinkLogChanged(context, phoneId, newIntakeTime);
		}
	}

	/**
	 * Triggers the handler's full drink log rebuild: delete everything under the account's drink
	 * log prefix, then resend recent logs.
	 */
	public static void requestDrinkLogResync(final Context context) {
		final Intent intent = new Intent(context, WearSyncServiceOnPhone.class);
		intent.setAction(ACTION_NOTIFY_DRINK_LOG_RESYNC);
		context.startService(intent);
	}

	/**
	 * Carries no extras; the handler reads the current account id from preferences when the intent
	 * is handled.
	 */
	public static void notifyAccountChanged(final Context context) {
		final Intent intent = new Intent(context, WearSyncServiceOnPhone.class);
		intent.setAction(ACTION_NOTIFY_CURRENT_ACCOUNT_CHANGED);
		context.startService(intent);
	}

	/**
	 * Only the row id travels in the intent; the handler re-reads the row, so the watch gets the
	 * row's state at handling time.
	 */
	public static void notifyCupSizeChanged(final Context context, final long id) {
		final Intent intent = new Intent(context, WearSyncServiceOnPhone.class);
		intent.setAction(ACTION_NOTIFY_CUP_SIZE_CHANGED);
		intent.putExtra("_id", id);
		context.startService(intent);
	}
	/**
	 * Uses the same three step id resolution as drink logs, but against the cup sizes table.
	 */
	public static void notifyCupSizeChangedByArgs(final Context context, final String[] selectionArgs, final ContentValues contentValues) {
		final Long resolvedPhoneId = resolveDrinkLogId(context, selectionArgs, contentValues, HydrocoachContract.CupSizes.CONTENT_URI);
		if(resolvedPhoneId != null) {
			notifyCupSizeChanged(context, resolvedPhoneId);
		}
	}

	/**
	 * No values travel in the intent; target, unit type and default cup size are read when the
	 * intent is handled.
	 */
	public static void notifySettingsChanged(final Context context) {
		final Intent intent = new Intent(context, WearSyncServiceOnPhone.class);
		intent.setAction(ACTION_NOTIFY_SETTINGS_CHANGED);
		context.startService(intent);
	}

	public static void dismissDrinkNotification(final Context context) {
		final Intent intent = new Intent(context, WearSyncServiceOnPhone.class);
		intent.setAction(ACTION_NOTIFY_DRINK_NOTIFICATION_DISMISSED);
		context.startService(intent);
	}

	/**
	 * The two cup records are flattened into prefixed extras that the handler copies one by one
	 * into the notification data map; a null record adds none of its extras.
	 */
	public static void notifyDrinkNotification(final Context context, final CupRecord firstCupSize,
											   final CupRecord secondCupSize, String title, String content, int drinkReminderLevel, int unitTypeId) {

		final Intent intent = new Intent(context, WearSyncServiceOnPhone.class);
		intent.setAction(ACTION_NOTIFY_DRINK_NOTIFICATION);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("drink_reminder_level", drinkReminderLevel);
		intent.putExtra("unit_type_id", unitTypeId);
		// The keys here must match those read in the drink notification branch of onHandleIntent,
		// including the first_is_favorit and second_is_favorit spellings.
		if(firstCupSize != null) {
			intent.putExtra("first_cup_size_id", firstCupSize.id);
			intent.putExtra("first_cup_amount", firstCupSize.amount);
			intent.putExtra("first_cup_title", firstCupSize.title);
			intent.putExtra("first_is_favorit", firstCupSize.isFavorit);
			intent.putExtra("first_cup_cup_type_id", firstCupSize.cupTypeId);
			intent.putExtra("first_cup_cup_theme_id", firstCupSize.cupThemeId);
			intent.putExtra("first_cup_max_amount_ml", firstCupSize.maxAmountMl);
			intent.putExtra("first_cup_max_amount_floz", firstCupSize.maxAmountFloz);
			intent.putExtra("first_cup_color", firstCupSize.color);
			intent.putExtra("first_cup_hydration_factor", firstCupSize.hydrationFactor);
			intent.putExtra("first_cup_use_count", firstCupSize.useCount);
		}

		if(secondCupSize != null) {
			intent.putExtra("second_cup_size_id", secondCupSize.id);
			intent.putExtra("second_cup_amount", secondCupSize.amount);
			intent.putExtra("second_cup_title", secondCupSize.title);
			intent.putExtra("second_is_favorit", secondCupSize.isFavorit);
			intent.putExtra("second_cup_cup_type_id", secondCupSize.cupTypeId);
			intent.putExtra("second_cup_cup_theme_id", secondCupSize.cupThemeId);
			intent.putExtra("second_cup_max_amount_ml", secondCupSize.maxAmountMl);
			intent.putExtra("second_cup_max_amount_floz", secondCupSize.maxAmountFloz);
			intent.putExtra("second_cup_color", secondCupSize.color);
			intent.putExtra("second_cup_hydration_factor", secondCupSize.hydrationFactor);
			intent.putExtra("second_cup_use_count", secondCupSize.useCount);
		}

		context.startService(intent);
	}

	/**
	 * The handler rewrites all seven days, so one call is enough for any change to the reminder
	 * times.
	 */
	public static void notifyRemindingTimesChanged(final Context context) {
		final Intent intent = new Intent(context, WearSyncServiceOnPhone.class);
		intent.setAction(ACTION_NOTIFY_REMINDING_TIMES_CHANGED);
		context.startService(intent);
	}

	/**
	 * Rebuilds the watch's drink logs day by day. For each day it queries non-deleted logs, gives
	 * each a new wear id, stores that id on the row, and then puts one item per log, so every row
	 * in the window ends up with a fresh id and item path.
	 */
	@SuppressWarnings("Duplicates")
	private void performInitialSync(final String currentAccountId) {
		// Drink logs from two weeks back to tomorrow are queried and sent one day at a time.
		LocalDate currentDate = LocalDate.now();
		// Example: run on day D, the loop covers D-14 up to D+1, because the end is exclusive at
		// D+2; that makes 16 daily passes.
		final LocalDate endDate = currentDate.plusDays(2);
		currentDate = currentDate.minusDays(14);

		final List<DataItem> existingItems = new ArrayList<>();
		while (currentDate.isBefore(endDate)) {

			final DateTime startOfMonth = currentDate.toDateTimeAtStartOfDay();
			// The window runs from the start of the day to the last millisecond before the next
			// day, and both ends are included by the query.
			final DateTime closeOfMonth = currentDate.plusDays(1).toDateTimeAtStartOfDay().minusMillis(1);
			final List<PutDataRequest> putDataRequests = new ArrayList<>();
			Cursor cursor = null;
			try {
				// Rows are read in ascending intake time, so the items for each day are sent in
				// chronological order.
				cursor = getContentResolver().query(HydrocoachContract.DrinkLogs.CONTENT_URI,
						CupItem.PROJECTION,
						"is_deleted=0 AND intake_date_time>=? AND intake_date_time<=?",
						new String[]{String.valueOf(startOfMonth.getMillis()), String.valueOf(closeOfMonth.getMillis())},
						"intake_date_time ASC");

				if (cursor != null) {
					while (cursor.moveToNext()) {
						// Each pass assigns a new id even when the row already had one; the resync
						// handler deleted the previous items beforehand, so the old ids no longer
						// match any item.
						final long wearId = UniqueIds.newId();
						final long phoneId = cursor.getLong(0);
						final long intakeDateTime = cursor.getLong(9);

						final PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(Endpoints.DrinkLogsEndpoint.pathForRange(currentAccountId, intakeDateTime, wearId));
						putDataMapRequest.getDataMap().putLong("wear_id", wearId);
						putDataMapRequest.getDataMap().putInt("amount", cursor.getInt(1));
						putDataMapRequest.getDataMap().putInt("color", cursor.getInt(2));
						putDataMapRequest.getDataMap().putInt("cup_theme_id", cursor.getInt(3));
						putDataMapRequest.getDataMap().putInt("cup_type_id", cursor.getInt(4));
						putDataMapRequest.getDataMap().putString("title", cursor.getString(5));
						putDataMapRequest.getDataMap().putInt("max_amount_ml", cursor.getInt(6));
						putDataMapRequest.getDataMap().putInt("max_amount_floz", cursor.getInt(7));
						putDataMapRequest.getDataMap().putInt("hydration_factor", cursor.getInt(8));
						putDataMapRequest.getDataMap().putLong("intake_date_time", intakeDateTime);

						final PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();
						putDataRequest.setUrgent();
						putDataRequests.add(putDataRequest);

						// A failed wear id update for one row is logged and does not stop the
						// other rows or the put already queued for that row.
						try {
							final ContentValues contentValues = new ContentValues();
							contentValues.put("wear_id", wearId);
							getContentResolver().update(DrinkLogUris.withoutSync(HydrocoachContract.DrinkLogs.CONTENT_URI),
									contentValues,
									BaseColumns._ID+"=?",
									new String[]{String.valueOf(phoneId)});
						} catch (Exception e) {
							HydrationCalculator.logException(LOG_TAG, "failed to update wear id in initial syn on phone", e);
						}
					}
				}
			} catch(Exception e) {
				HydrationCalculator.logException(LOG_TAG, "failed to query drink logs", e);
			} finally {
				if (cursor != null)
					cursor.close();
				// The date advances here, so a failed query still moves on to the next day.
				currentDate = currentDate.plusDays(1);
			}

			// The puts for a day are sent only after its cursor is closed, each awaited in turn,
			// and a failed put is logged without a retry.
			for(PutDataRequest putDataRequest : putDataRequests) {
				final DataApi.DataItemResult dataItemResult = Wearable.DataApi.putDataItem(apiClient, putDataRequest).await();
				if(!dataItemResult.getStatus().isSuccess())
					HydrationCalculator.logError(LOG_TAG, "INITIAL SYNC: failed to put data on phone");
			}
		}
	}
}
