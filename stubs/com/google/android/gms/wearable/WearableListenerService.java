// Stand-in for com.google.android.gms.wearable.WearableListenerService (Wear OS Data Layer; see Wearable and
// LocalDataLayer). LocalDataLayer starts it with the data events it keeps for it; they are handed to onDataChanged
// on the service's own worker thread, as the Play services app does. No message or peer from another node arrives.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.google.android.gms.common.api.Status;

import java.util.List;

public abstract class WearableListenerService extends Service implements DataApi.DataListener {

    private HandlerThread thread;
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("WearableListenerService");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final List<DataEvent> events = LocalDataLayer.takeServiceEvents(getClass().getName());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!events.isEmpty())
                    onDataChanged(new DataEventBuffer(new Status(0), events));
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null here, since this service is only started, while the real service returns
        // the binder that Play services binds to.
        return null;
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    /** Messages from other nodes; none arrive here. */
    public void onMessageReceived(MessageEvent messageEvent) {
    }

    /** No other node connects or leaves here. */
    public void onPeerConnected(Node peer) {
    }

    public void onPeerDisconnected(Node peer) {
    }

    @Override
    public void onDestroy() {
        thread.quitSafely();
        super.onDestroy();
    }
}
