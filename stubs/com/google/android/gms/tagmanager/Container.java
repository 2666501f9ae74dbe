// Stand-in for Google Tag Manager's container of values (com.google.android.gms.tagmanager, not served).
package com.google.android.gms.tagmanager;

public interface Container {

    boolean getBoolean(String key);

    String getString(String key);
}
