// Stand-in for Google Tag Manager's container holder (com.google.android.gms.tagmanager, not served).
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;

public interface ContainerHolder extends Result {

    Container getContainer();

    void refresh();
}
