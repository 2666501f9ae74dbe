// Stand-in for com.google.android.gms.wearable.DataMapItem (Wear OS Data Layer; see Wearable).
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataMapItem {

    private final Uri uri;
    private final DataMap dataMap;

    private DataMapItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        // Items not made by LocalDataLayer throw ClassCastException here, while the library
        // accepts any DataItem.
        return new DataMapItem(dataItem.getUri(), new DataMap(((LocalDataLayer.Item) dataItem).dataMap));
    }

    public Uri getUri() {
        return uri;
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
