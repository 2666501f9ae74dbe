// Stand-in for the Samsung Health tracker SDK's TrackerTile (see shealth.Shealth): a tile's title, value, unit,
// date, colour, icon and the intents of its content and button, as the app sets them.
package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class TrackerTile {

    final String trackerId;
    final String tileId;
    final int template;
    int titleResId;
    String contentValue;
    String contentUnit;
    Date date;
    int contentColor;
    int iconResId;
    Intent contentIntent;
    String buttonText;
    Intent buttonIntent;

    public TrackerTile(Context context, String trackerId, String tileId, int template) {
        if (trackerId == null || tileId == null) {
            throw new IllegalArgumentException("tracker id and tile id are needed");
        }
        this.trackerId = trackerId;
        this.tileId = tileId;
        this.template = template;
    }

    public TrackerTile setTitle(int resId) {
        titleResId = resId;
        return this;
    }

    public TrackerTile setContentValue(String value) {
        contentValue = value;
        return this;
    }

    public TrackerTile setContentUnit(String unit) {
        contentUnit = unit;
        return this;
    }

    public TrackerTile setDate(Date date) {
        this.date = date;
        return this;
    }

    public TrackerTile setContentColor(int color) {
        contentColor = color;
        return this;
    }

    public TrackerTile setIcon(int resId) {
        iconResId = resId;
        return this;
    }

    /**
     * The intentType is ignored in this stub, while the SDK uses it to tell whether the intent
     * starts an activity, a service or a broadcast.
     */
    public TrackerTile setContentIntent(int intentType, Intent intent) {
        contentIntent = intent;
        return this;
    }

    /**
     * Here too the intentType is dropped.
     */
    public TrackerTile setButtonIntent(String text, int intentType, Intent intent) {
        buttonText = text;
        buttonIntent = intent;
        return this;
    }
}
