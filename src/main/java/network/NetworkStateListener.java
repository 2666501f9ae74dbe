/*
 * Callback that receives a connectivity handler together with a network event.
 */
package network;

import app.handlers.ConnectivityHandler;

public interface NetworkStateListener {
    void onNetworkStateChanged(ConnectivityHandler connectivityHandler, NetworkEvent networkEvent);
}
