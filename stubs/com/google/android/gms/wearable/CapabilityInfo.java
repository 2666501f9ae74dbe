// Stand-in for com.google.android.gms.wearable.CapabilityInfo (Wear OS Data Layer; see Wearable).
package com.google.android.gms.wearable;

import java.util.Set;

public interface CapabilityInfo {
    String getName();

    Set<Node> getNodes();
}
