// Stand-in for com.google.android.gms.wearable.DataEventBuffer (Wear OS Data Layer; see Wearable).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Result, Iterable<DataEvent> {

    private final Status status;
    private final List<DataEvent> events;

    DataEventBuffer(Status status, List<DataEvent> events) {
        this.status = status;
        this.events = new ArrayList<>(events);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return events.size();
    }

    public DataEvent get(int position) {
        return events.get(position);
    }

    /**
     * Does nothing here, whereas the Wear OS buffer frees its data so that it can no longer be
     * read.
     */
    public void release() {
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }
}
