/*
 * Receives data layer changes on the watch and turns drink reminder items into a notification.
 * onCreate builds the Wearable client and starts connecting it; onDataChanged relies on that
 * client. Each batch is checked and the client made connected, then the local node id is fetched
 * so the watch's own writes are skipped, and the account name selects the reminder path. A changed
 * reminder item posts a notification with an open-app action and up to two favourite-cup buttons,
 * each a PendingIntent to WearSyncServiceOnWatch. A deleted reminder item cancels the
 * notification.
 */
package com.zalrano.hydrocoach.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zalrano.hydrocoach.MainActivity;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.data.DataLayerUtils;
import com.zalrano.hydrocoach.data.GoogleApiClientUtils;
import com.zalrano.hydrocoach.share.endpoints.Endpoints;
import com.zalrano.hydrocoach.share.sync.AccountUtils;
import com.zalrano.hydrocoach.share.sync.HydrationCalculator;
import com.zalrano.hydrocoach.share.sync.Logger;
import com.zalrano.hydrocoach.share.sync.Units;
import com.zalrano.hydrocoach.share.cup.CupIcons;
import com.zalrano.hydrocoach.share.cup.CupRecord;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.List;

public class WearDataListenerServiceOnWatch extends WearableListenerService {

    /**
     * The same channel id is used to create the channel and to build the notification, so the two
     * must match.
     */
    private static final String CHANNEL_DRINK_REMINDER = "drink_reminder";

    /**
     * Created in onCreate and disconnected in onDestroy; onDataChanged gives up while it is null.
     */
    private GoogleApiClient apiClient;

    /**
     * Reads the reminder text, mascot level, unit and two favourite cups from the map, then posts
     * the notification. Missing int keys read as -1, and a cup's button is added only when its id
     * is not -1.
     */
    private void showDrinkNotification(DataMap dataMap) {

        String title = dataMap.getString("title");
        String content = dataMap.getString("content");
        int level = dataMap.getInt("drink_reminder_level");
        int unitTypeId = dataMap.getInt("unit_type_id");

        // first favorite
        int first_cup_size_id = dataMap.getInt("first_cup_size_id", -1);
        int first_cup_amount = dataMap.getInt("first_cup_amount", -1);
        String first_cup_title = dataMap.getString("first_cup_title");
        // getBoolean without a default reads a missing key as false.
        boolean first_cup_is_favorit = dataMap.getBoolean("first_is_favorit");
        int first_cup_cup_type_id = dataMap.getInt("first_cup_cup_type_id", -1);
        int first_cup_cup_theme_id = dataMap.getInt("first_cup_cup_theme_id", -1);
        int first_cup_max_amount_ml = dataMap.getInt("first_cup_max_amount_ml", -1);
        int first_cup_max_amount_floz = dataMap.getInt("first_cup_max_amount_floz", -1);
        int first_cup_color = dataMap.getInt("first_cup_color", -1);
        int first_cup_hydration_factor = dataMap.getInt("first_cup_hydration_factor", -1);
        int first_cup_use_count = dataMap.getInt("first_cup_use_count", -1);

        CupRecord cup1 = new CupRecord(
                first_cup_size_id,
                first_cup_amount,
                first_cup_title,
                first_cup_is_favorit,
                first_cup_cup_type_id,
                first_cup_cup_theme_id,
                first_cup_max_amount_ml,
                first_cup_max_amount_floz,
                first_cup_color,
                first_cup_hydration_factor,
                first_cup_use_count
        );

        // second favorite
        int second_cup_size_id = dataMap.getInt("second_cup_size_id", -1);
        int second_cup_amount = dataMap.getInt("second_cup_amount", -1);
        String second_cup_title = dataMap.getString("second_cup_title");
        boolean second_cup_is_favorit = dataMap.getBoolean("second_is_favorit");
        int second_cup_cup_type_id = dataMap.getInt("second_cup_cup_type_id", -1);
        int second_cup_cup_theme_id = dataMap.getInt("second_cup_cup_theme_id", -1);
        int second_cup_max_amount_ml = dataMap.getInt("second_cup_max_amount_ml", -1);
        int second_cup_max_amount_floz = dataMap.getInt("second_cup_max_amount_floz", -1);
        int second_cup_color = dataMap.getInt("second_cup_color", -1);
        int second_cup_hydration_factor = dataMap.getInt("second_cup_hydration_factor", -1);
        int second_cup_use_count = dataMap.getInt("second_cup_use_count", -1);

        CupRecord cup2 = new CupRecord(
                second_cup_size_id,
                second_cup_amount,
                second_cup_title,
                second_cup_is_favorit,
                second_cup_cup_type_id,
                second_cup_cup_theme_id,
                second_cup_max_amount_ml,
                second_cup_max_amount_floz,
                second_cup_color,
                second_cup_hydration_factor,
                second_cup_use_count
        );

        // The pattern {1000, 1000} waits 1000 ms, then vibrates for 1000 ms.
        // Android 8 and later show a notification only in a channel.
        NotificationManagerCompat.from(this).createNotificationChannel(
                new NotificationChannelCompat.Builder(CHANNEL_DRINK_REMINDER, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                        .setName(getString(R.string.watch_drink_reminder_channel)).build());

        // "alarm" is the value of NotificationCompat.CATEGORY_ALARM. The title and content are
        // null if their keys are missing from the map.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_DRINK_REMINDER)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle((CharSequence) title)
                .setContentText(content)
                .setVibrate(new long[]{1000, 1000})
                .setCategory("alarm")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // The background is the mascot bitmap for the map's drink_reminder_level.
        NotificationCompat.WearableExtender wearableExtender =
                new NotificationCompat.WearableExtender()
                        .setBackground(HydrationCalculator.mascotBitmap(this, level));

        // main action

        Intent actionIntent = new Intent(this, MainActivity.class);
        // These extras ask MainActivity to open on row 0, column 2, which in MainPagerAdapter is
        // the IntakeFragment page. FLAG_ACTIVITY_NEW_TASK is set because the launch comes from a
        // notification, outside any activity.
        actionIntent.putExtra("STARTUP_ROW", 0);
        actionIntent.putExtra("STARTUP_COLUMN", 2);
        actionIntent.putExtra("FROM_NOTIFICATION", true);
        actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request codes 4 to 7 keep this method's four PendingIntents apart. The two favourite
        // intents differ only in extras, which PendingIntent matching ignores, so with a shared
        // code FLAG_UPDATE_CURRENT would let the second overwrite the first. FLAG_IMMUTABLE stops
        // the sender from filling in or altering the extras.
        PendingIntent addWaterPendingIntent = PendingIntent.getActivity(this,
                4,
                actionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        wearableExtender.addAction(
                new NotificationCompat.Action.Builder(R.drawable.action_wear_add,
                        getResources().getString(R.string.open_drink_input_screen_action_title),
                        addWaterPendingIntent).build());

        // add buttons from favorits

        // first favorite button
        if (cup1.id != -1) {

            // The extras copy the cup's fields under the keys that WearSyncServiceOnWatch reads
            // back, with -1 defaults, when it writes the drink log item.
            Intent serviceIntent = new Intent(this, WearSyncServiceOnWatch.class);
            serviceIntent.setAction(WearSyncServiceOnWatch.ACTION_ADD_DRINK_LOG);

            serviceIntent.putExtra("amount", cup1.amount);
            serviceIntent.putExtra("color", cup1.color);
            serviceIntent.putExtra("cup_theme_id", cup1.cupThemeId);
            serviceIntent.putExtra("cup_type_id", cup1.cupTypeId);
            serviceIntent.putExtra("title", cup1.title);
            serviceIntent.putExtra("max_amount_ml", cup1.maxAmountMl);
            serviceIntent.putExtra("max_amount_floz", cup1.maxAmountFloz);
            serviceIntent.putExtra("hydration_factor", cup1.hydrationFactor);

            PendingIntent addDrinkLogPendingIntent = PendingIntent.getService(this,
                    5,
                    serviceIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The button icon is the cup's drawable resource, and its label is the amount
            // formatted in the current unit.
            wearableExtender.addAction(
                    new NotificationCompat.Action.Builder(CupIcons.getRecordDrawableResId(this, unitTypeId, cup1, false, true),
                            Units.format3(cup1.amount, unitTypeId),
                            addDrinkLogPendingIntent).build());
        }

        // second favorite button
        if (cup2.id != -1) {

            // Built the same way as the first cup's intent, but sent with request code 6 so that
            // each button keeps its own extras.
            Intent serviceIntent = new Intent(this, WearSyncServiceOnWatch.class);
            serviceIntent.setAction(WearSyncServiceOnWatch.ACTION_ADD_DRINK_LOG);

            serviceIntent.putExtra("amount", cup2.amount);
            serviceIntent.putExtra("color", cup2.color);
            serviceIntent.putExtra("cup_theme_id", cup2.cupThemeId);
            serviceIntent.putExtra("cup_type_id", cup2.cupTypeId);
            serviceIntent.putExtra("title", cup2.title);
            serviceIntent.putExtra("max_amount_ml", cup2.maxAmountMl);
            serviceIntent.putExtra("max_amount_floz", cup2.maxAmountFloz);
            serviceIntent.putExtra("hydration_factor", cup2.hydrationFactor);

            PendingIntent addDrinkLogPendingIntent = PendingIntent.getService(this,
                    6,
                    serviceIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            wearableExtender.addAction(
                    new NotificationCompat.Action.Builder(CupIcons.getRecordDrawableResId(this, unitTypeId, cup2, false, true),
                            Units.format3(cup2.amount, unitTypeId),
                            addDrinkLogPendingIntent).build());
        }

        // extend writes the extender's state into the builder at this point, so it must follow the
        // last addAction.
        builder.extend(wearableExtender);

        // set delete intent
        Intent dismissIntent = new Intent(this, WearSyncServiceOnWatch.class);
        // Swiping the notification away runs ACTION_DISMISS, which deletes the reminder data item
        // from the data layer.
        dismissIntent.setAction(WearSyncServiceOnWatch.ACTION_DISMISS);
        PendingIntent dismissPendingIntent =
                PendingIntent.getService(this,
                        7,
                        dismissIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setDeleteIntent(dismissPendingIntent);

        NotificationManagerCompat nm = NotificationManagerCompat.from(this);
        // Id 3 is also what cancel(3) uses, both here on delete and in WearSyncServiceOnWatch
        // after a drink is logged. Posting again with the same id replaces the earlier reminder.
        nm.notify(3, builder.build());
    }

    /**
     * Wearable listener callbacks run on a background thread, which is why the blocking connect
     * and awaits below are allowed.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        if (dataEvents == null) {
            Logger.error("DataListenerServiceOnWatch","failed onDataChanged on watch - dataEvents NULL");
            return;
        }

        // Stays "-1" when the local node lookup fails, and the local-write checks below compare
        // event authorities against it.
        String localNodeId = "-1";

        if(apiClient == null) {
            Logger.error("DataListenerServiceOnWatch","failed onDataChanged on watch");
            dataEvents.release();
            return;
        }

        int numEvents = dataEvents.getCount();

        if (numEvents <= 0 || !GoogleApiClientUtils.ensureConnected(apiClient)) {
            Logger.error("DataListenerServiceOnWatch","failed onDataChanged on watch");
            dataEvents.release();
            return;
        }

        NodeApi.GetLocalNodeResult nodeResult = Wearable.NodeApi.getLocalNode(apiClient).await();
        if (nodeResult.getStatus().isSuccess()) {
            localNodeId = nodeResult.getNode().getId();
        } else {
            Logger.error("DataListenerServiceOnWatch","error requesting local node on phone");
        }

        // Freezing copies the events so they stay valid after dataEvents.release().
        List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
        // The account selects the reminder path. getAccountName returns "guest" when no name is
        // stored, and AccountUtils decides whether that counts as logged in.
        String account = DataLayerUtils.getAccountName(apiClient);
        if(!AccountUtils.isLoggedIn(account)) {
            Logger.error("DataListenerServiceOnWatch","user not authenticated on watch");
        } else {
            for (DataEvent event : events) {
                Uri uri = event.getDataItem().getUri();
                String path = uri.getPath();

                if (event.getType() == DataEvent.TYPE_CHANGED) {
                    // The URI authority is the id of the node that wrote the item. Items written
                    // by this watch, such as drink logs from the favourite buttons, are skipped.
                    String changedNodeId = uri.getAuthority();

                    if (changedNodeId.equals(localNodeId)) {
                        Logger.debug("DataListenerServiceOnWatch", "suppress local change on watch for " + path);
                        continue;
                    }

                    Logger.debug("DataListenerServiceOnWatch", "DataItem changed on watch: " + path);

                    // Only the current account's reminder item is acted on; other changed paths
                    // are just logged.
                    String notificationPath = Endpoints.DrinkNotificationEndpoint.path(account);
                    if (notificationPath.equals(path)) {
                        DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
                        showDrinkNotification(dataMap);
                    }
                } else if (event.getType() == DataEvent.TYPE_DELETED) {
                    Logger.debug("DataListenerServiceOnWatch","DataItem deleted on watch: " + path);

                    String deletedNodeId = uri.getAuthority();

                    // This watch's own deletes come from a dismissed notification or a logged
                    // drink, where the notification is already gone or is cancelled by
                    // WearSyncServiceOnWatch.
                    if (deletedNodeId.equals(localNodeId)) {
                        Logger.debug("DataListenerServiceOnWatch", "suppress local delete on watch for " + path);
                        continue;
                    }

                    String notificationPath = Endpoints.DrinkNotificationEndpoint.path(account);
                    if (notificationPath.equals(path)) {
                        NotificationManager notifyMgr =
                                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        // Id 3 matches the id used when posting, so a reminder deleted on another
                        // node clears the notification here too.
                        notifyMgr.cancel(3);
                    }
                }
            }

            dataEvents.release();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // connect() is asynchronous, so the client may still be connecting when events arrive;
        // ensureConnected then waits until it is usable.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();

        apiClient.connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

}
