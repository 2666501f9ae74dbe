// Stand-in for com.google.android.gms.wearable.DataItem (Wear OS Data Layer; see Wearable).
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.data.Freezable;

public interface DataItem extends Freezable<DataItem> {
    Uri getUri();
}
