// Stand-in for com.google.android.gms.wearable.Wearable (Wear OS Data Layer, a device link served by the Google
// Play services app on the device). The data items live in LocalDataLayer on this device; no other node is reached.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Wearable.API", new LocalDataLayer.ClientBuilder(), new Api.ClientKey<LocalDataLayer.LocalClient>());

    public static final DataApi DataApi = new LocalDataLayer.LocalDataApi();
    public static final CapabilityApi CapabilityApi = new LocalDataLayer.LocalCapabilityApi();
    public static final MessageApi MessageApi = new LocalDataLayer.LocalMessageApi();
    public static final NodeApi NodeApi = new LocalDataLayer.LocalNodeApi();

    private Wearable() {
    }
}
