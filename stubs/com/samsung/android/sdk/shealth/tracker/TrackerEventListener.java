// Stand-in for the Samsung Health tracker SDK's TrackerEventListener (see shealth.Shealth): the tracker app's calls
// to the app's tracker; there is no tracker app here to make them.
package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;

public interface TrackerEventListener {

    void onCreate(Context context, String trackerId);

    void onSubscribed(Context context, String trackerId);

    void onUnsubscribed(Context context, String trackerId);

    void onPaused(Context context, String trackerId);

    void onTileRequested(Context context, String trackerId, String tileId);

    void onTileRemoved(Context context, String trackerId, String tileId);
}
