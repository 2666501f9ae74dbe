/*
 * Carries out the two actions that the drink reminder's PendingIntents send: dismissing the
 * reminder and logging a favourite cup. Each intent is handled on the IntentService worker thread,
 * which connects the client built in onCreate, resolves the account and then blocks on data layer
 * calls. Dismissing deletes the account's reminder data item. Logging writes a new drink log item;
 * on success it also deletes the reminder item, cancels notification 3 and shows a success
 * confirmation.
 */
package com.zalrano.hydrocoach.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import androidx.core.app.NotificationManagerCompat;
import android.support.wearable.activity.ConfirmationActivity;
import android.text.TextUtils;

import com.zalrano.hydrocoach.data.DataLayerUtils;
import com.zalrano.hydrocoach.data.GoogleApiClientUtils;
import com.zalrano.hydrocoach.share.endpoints.Endpoints;
import com.zalrano.hydrocoach.share.sync.Logger;
import com.zalrano.hydrocoach.share.sync.SecureRandomUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

public class WearSyncServiceOnWatch extends IntentService {

    /**
     * Built in onCreate without connecting. Each intent connects it through ensureConnected, and
     * onDestroy disconnects it.
     */
    private GoogleApiClient apiClient;

    /**
     * These strings must match the actions set on the notification's intents; any other action
     * falls through both branches and does nothing.
     */
    public static final String ACTION_DISMISS = "com.zalrano.hydrocoach.wear.drinknotification.DISMISS";
    public static final String ACTION_ADD_DRINK_LOG = "com.zalrano.hydrocoach.wear.drinknotification.ADD_DRINK_LOG";

    /**
     * The system creates the service through this no-argument constructor, and the name labels the
     * worker thread.
     */
    public WearSyncServiceOnWatch() {
        super("WearSyncServiceOnWatch");
    }

    public WearSyncServiceOnWatch(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any missing piece ends the intent with only a log entry. The connect blocks here, which
        // is allowed because onHandleIntent runs off the main thread.
        if (intent == null || apiClient == null || TextUtils.isEmpty(intent.getAction()) || !GoogleApiClientUtils.ensureConnected(apiClient)) {
            Logger.error("WearSyncServiceOnWatch","failed onHandleIntent on watch");
            return;
        }

        String action = intent.getAction();

        String account = DataLayerUtils.getAccountName(apiClient);

        if (ACTION_DISMISS.equals(action)) {
            // With no authority, the delete matches the reminder item at this path from every
            // node.
            Uri uri = new Uri.Builder()
                    .scheme("wear")
                    .path(Endpoints.DrinkNotificationEndpoint.path(account))
                    .build();
            Logger.debug("WearSyncServiceOnWatch","Deleting Uri on watch: " + uri.toString());

            DataApi.DeleteDataItemsResult dataItemResult = Wearable.DataApi.deleteDataItems(apiClient, uri).await();

            if (!dataItemResult.getStatus().isSuccess()) {
                Logger.error("WearSyncServiceOnWatch","ACTION_DISMISS: failed to delete DataItem on watch");
            }

        } else if(ACTION_ADD_DRINK_LOG.equals(action)) {

            // The intake time is stored in the map and is also part of the path, together with a
            // random long. Two logs in the same millisecond therefore still get distinct paths,
            // and neither overwrites the other.
            long intake_date_time = System.currentTimeMillis();

            PutDataMapRequest putDataMapRequest =
                    PutDataMapRequest.create(
                            Endpoints.DrinkLogsEndpoint.pathForRange(
                                    account,
                                    intake_date_time,
                                    SecureRandomUtil.nextRandomLong()
                            )
                    );

            DataMap dataMap = putDataMapRequest.getDataMap();
            // Missing extras become -1, and a missing title becomes null, matching the defaults
            // the notification used when it read the cup.
            dataMap.putInt("amount", intent.getIntExtra("amount", -1));
            dataMap.putInt("color", intent.getIntExtra("color", -1));
            dataMap.putInt("cup_theme_id", intent.getIntExtra("cup_theme_id", -1));
            dataMap.putInt("cup_type_id", intent.getIntExtra("cup_type_id", -1));
            dataMap.putString("title", intent.getStringExtra("title"));
            dataMap.putInt("max_amount_ml", intent.getIntExtra("max_amount_ml", -1));
            dataMap.putInt("max_amount_floz", intent.getIntExtra("max_amount_floz", -1));
            dataMap.putInt("hydration_factor", intent.getIntExtra("hydration_factor", -1));
            dataMap.putLong("intake_date_time", intake_date_time);

            PutDataRequest request = putDataMapRequest.asPutDataRequest();
            // await blocks until the data layer reports the result of the write.
            DataApi.DataItemResult dataItemResult = Wearable.DataApi.putDataItem(apiClient, request).await();

            if (!dataItemResult.getStatus().isSuccess()) {
                Logger.error("WearSyncServiceOnWatch","ACTION_ADD_DRINK_LOG: failed to add DataItem on watch");
            } else {
                Uri uri = new Uri.Builder()
                        .scheme("wear")
                        .path(Endpoints.DrinkNotificationEndpoint.path(account))
                        .build();

                Logger.debug("WearSyncServiceOnWatch","Deleting Uri on watch: " + uri.toString());

                // The reminder item is removed only after the log was stored, so a failed write
                // leaves the reminder in place.
                DataApi.DeleteDataItemsResult dataItemResult2 = Wearable.DataApi.deleteDataItems(apiClient, uri).await();

                if (!dataItemResult2.getStatus().isSuccess()) {
                    Logger.error("WearSyncServiceOnWatch","ACTION_DISMISS: failed to delete DataItem on watch");
                } else {
                    // Cancels id 3, the id the listener service posts with, then shows
                    // ConfirmationActivity's success animation. FLAG_ACTIVITY_NEW_TASK is needed
                    // because an activity is started from a service.
                    NotificationManagerCompat.from(this).cancel(3);

                    Intent confirmIntent = new Intent(this, ConfirmationActivity.class);
                    confirmIntent.putExtra("animation_type", ConfirmationActivity.SUCCESS_ANIMATION);
                    confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(confirmIntent);
                }
            }
        }
    }
}
