// Stand-in for com.google.android.gms.wearable.DataItemBuffer (Wear OS Data Layer; see Wearable).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataItemBuffer implements Result, Iterable<DataItem> {

    private final Status status;
    private final List<DataItem> items;

    DataItemBuffer(Status status, List<DataItem> items) {
        this.status = status;
        this.items = new ArrayList<>(items);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return items.size();
    }

    public DataItem get(int position) {
        return items.get(position);
    }

    /**
     * Does nothing here, whereas the Wear OS buffer frees its data so that it can no longer be
     * read.
     */
    public void release() {
    }

    @Override
    public Iterator<DataItem> iterator() {
        return items.iterator();
    }
}
