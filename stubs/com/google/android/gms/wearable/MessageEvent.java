// Stand-in for com.google.android.gms.wearable.MessageEvent (Wear OS Data Layer): a message from another node.
// No other node is reachable here (see LocalDataLayer), so none arrives.
package com.google.android.gms.wearable;

public interface MessageEvent {

    int getRequestId();

    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
