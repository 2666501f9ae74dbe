// Stand-in for com.google.android.gms.wearable.Node (Wear OS Data Layer; see Wearable).
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();

    boolean isNearby();
}
