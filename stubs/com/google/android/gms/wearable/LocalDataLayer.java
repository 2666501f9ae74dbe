// Stand-in for the Wear OS Data Layer service of the Google Play services app (the device link between watch and
// phone). It keeps the data items on this device: items written here, and items a test hands in as if another node
// had written them (putFromNode). Changes go to the listeners added through DataApi.addListener (on the main looper)
// and to the app's WearableListenerService (manifest action com.google.android.gms.wearable.BIND_LISTENER).
// No other node is ever reachable: capabilities have no nodes and messages are not delivered.
package com.google.android.gms.wearable;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class LocalDataLayer {

    public static final String LOCAL_NODE_ID = "local";
    static final String ACTION_BIND_LISTENER = "com.google.android.gms.wearable.BIND_LISTENER";

    private static final Status SUCCESS = new Status(0);
    private static final Status TARGET_NODE_NOT_CONNECTED = new Status(4000, "TARGET_NODE_NOT_CONNECTED");

    private static final Map<String, Item> items = new LinkedHashMap<>();
    private static final List<DataApi.DataListener> listeners = new ArrayList<>();
    private static final Map<String, List<DataEvent>> pendingServiceEvents = new HashMap<>();
    private static Context appContext;

    private LocalDataLayer() {
    }

    /** Test hook: stores an item as if the node {@code nodeId} (e.g. the phone) had written it, and delivers the change. */
    public static void putFromNode(String nodeId, String path, DataMap dataMap) {
        put(nodeId, path, new DataMap(dataMap));
    }

    /** Test hook: forgets every item and listener. */
    public static synchronized void resetForTests() {
        items.clear();
        listeners.clear();
        pendingServiceEvents.clear();
    }

    static Item put(String nodeId, String path, DataMap dataMap) {
        // Every put reports TYPE_CHANGED, even when the new map equals the stored one, while the
        // real Data Layer calls onDataChanged only when the data actually changes.
        Item item = new Item(new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME).authority(nodeId).path(path).build(), dataMap);
        synchronized (LocalDataLayer.class) {
            items.put(item.uri.toString(), item);
        }
        deliver(Collections.<DataEvent>singletonList(new Event(DataEvent.TYPE_CHANGED, item)));
        return item;
    }

    static synchronized List<DataItem> find(Uri uri, int filterType) {
        List<DataItem> found = new ArrayList<>();
        for (Item item : items.values())
            if (matches(item, uri, filterType))
                found.add(item);
        return found;
    }

    static int delete(Uri uri, int filterType) {
        List<DataEvent> events = new ArrayList<>();
        synchronized (LocalDataLayer.class) {
            for (DataItem item : find(uri, filterType)) {
                items.remove(item.getUri().toString());
                events.add(new Event(DataEvent.TYPE_DELETED, (Item) item));
            }
        }
        if (!events.isEmpty())
            deliver(events);
        return events.size();
    }

    private static boolean matches(Item item, Uri uri, int filterType) {
        String host = uri.getAuthority();
        if (host != null && !host.isEmpty() && !host.equals("*") && !host.equals(item.uri.getAuthority()))
            return false;
        String path = uri.getPath() == null ? "" : uri.getPath();
        return filterType == DataApi.FILTER_PREFIX ? item.uri.getPath().startsWith(path) : item.uri.getPath().equals(path);
    }

    private static void deliver(final List<DataEvent> events) {
        final List<DataApi.DataListener> targets;
        synchronized (LocalDataLayer.class) {
            targets = new ArrayList<>(listeners);
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (final DataApi.DataListener listener : targets)
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDataChanged(new DataEventBuffer(SUCCESS, events));
                }
            });

        Context context = appContext != null ? appContext : currentApplication();
        if (context == null)
            return;
        Intent query = new Intent(ACTION_BIND_LISTENER).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(query, 0)) {
            ComponentName service = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            synchronized (LocalDataLayer.class) {
                List<DataEvent> pending = pendingServiceEvents.get(service.getClassName());
                if (pending == null)
                    pendingServiceEvents.put(service.getClassName(), pending = new ArrayList<>());
                pending.addAll(events);
            }
            // The service is started here, while Play services binds to a WearableListenerService
            // instead.
            context.startService(new Intent(ACTION_BIND_LISTENER).setComponent(service));
        }
    }

    /** The running application, as the Play services app knows it, when no client has been built yet. */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    static synchronized List<DataEvent> takeServiceEvents(String serviceClassName) {
        List<DataEvent> pending = pendingServiceEvents.remove(serviceClassName);
        return pending == null ? Collections.<DataEvent>emptyList() : pending;
    }

    static final class Item implements DataItem {
        final Uri uri;
        final DataMap dataMap;

        Item(Uri uri, DataMap dataMap) {
            this.uri = uri;
            this.dataMap = dataMap;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public DataItem freeze() {
            // Returns the item itself, while the real freeze gives a copy that stays valid after
            // its buffer is released.
            return this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }

        @Override
        public String toString() {
            return "DataItem{" + uri + ", " + dataMap + "}";
        }
    }

    static final class Event implements DataEvent {
        private final int type;
        private final Item item;

        Event(int type, Item item) {
            this.type = type;
            this.item = item;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public DataItem getDataItem() {
            return item;
        }

        @Override
        public DataEvent freeze() {
            return this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }
    }

    static final class LocalNode implements Node {
        @Override
        public String getId() {
            // A fixed id and name here, while the real local node has a per-device id and the
            // device's name.
            return LOCAL_NODE_ID;
        }

        @Override
        public String getDisplayName() {
            return "this device";
        }

        @Override
        public boolean isNearby() {
            return true;
        }
    }

    /** A result that is ready at once; callbacks run on the main looper, as on a client built on it. */
    static final class ReadyResult<R extends Result> extends PendingResult<R> {
        private final R result;
        private boolean canceled;

        ReadyResult(R result) {
            this.result = result;
        }

        @Override
        public R await() {
            // Returns at once on any thread, while the real await throws IllegalStateException
            // when called on the main thread.
            return result;
        }

        @Override
        public R await(long time, TimeUnit unit) {
            return result;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void setResultCallback(final ResultCallback<? super R> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!canceled)
                        callback.onResult(result);
                }
            });
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
            setResultCallback(callback);
        }
    }

    static final class LocalDataApi implements DataApi {
        @Override
        public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
            final Item item = put(LOCAL_NODE_ID, request.path, request.dataMap);
            return new ReadyResult<DataItemResult>(new DataItemResult() {
                @Override
                public DataItem getDataItem() {
                    return item;
                }

                @Override
                public Status getStatus() {
                    return SUCCESS;
                }
            });
        }

        @Override
        public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri) {
            return getDataItems(client, uri, FILTER_LITERAL);
        }

        @Override
        public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri, int filterType) {
            return new ReadyResult<>(new DataItemBuffer(SUCCESS, find(uri, filterType)));
        }

        @Override
        public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) {
            return deleteDataItems(client, uri, FILTER_LITERAL);
        }

        @Override
        public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri, int filterType) {
            final int deleted = delete(uri, filterType);
            return new ReadyResult<DeleteDataItemsResult>(new DeleteDataItemsResult() {
                @Override
                public int getNumDeleted() {
                    return deleted;
                }

                @Override
                public Status getStatus() {
                    return SUCCESS;
                }
            });
        }

        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
            synchronized (LocalDataLayer.class) {
                if (!listeners.contains(listener))
                    listeners.add(listener);
            }
            return new ReadyResult<>(SUCCESS);
        }

        @Override
        public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
            synchronized (LocalDataLayer.class) {
                listeners.remove(listener);
            }
            return new ReadyResult<>(SUCCESS);
        }
    }

    static final class LocalCapabilityApi implements CapabilityApi {
        @Override
        public PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, final String capability, int nodeFilter) {
            // No other node is linked to this device, so no node offers the capability.
            final CapabilityInfo info = new CapabilityInfo() {
                @Override
                public String getName() {
                    return capability;
                }

                @Override
                public Set<Node> getNodes() {
                    // Always empty here, while the real result lists the connected nodes that
                    // declare the capability.
                    return new HashSet<>();
                }
            };
            return new ReadyResult<GetCapabilityResult>(new GetCapabilityResult() {
                @Override
                public CapabilityInfo getCapability() {
                    return info;
                }

                @Override
                public Status getStatus() {
                    return SUCCESS;
                }
            });
        }

        @Override
        public PendingResult<Status> addCapabilityListener(GoogleApiClient client, CapabilityListener listener, String capability) {
            // The listener is neither kept nor ever called here.
            return new ReadyResult<>(SUCCESS);
        }

        @Override
        public PendingResult<Status> removeCapabilityListener(GoogleApiClient client, CapabilityListener listener, String capability) {
            return new ReadyResult<>(SUCCESS);
        }
    }

    static final class LocalMessageApi implements MessageApi {
        @Override
        public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
            // Every send fails here, to any node id including the local one, while the real API
            // delivers to connected nodes.
            return new ReadyResult<SendMessageResult>(new SendMessageResult() {
                @Override
                public int getRequestId() {
                    return -1;
                }

                @Override
                public Status getStatus() {
                    return TARGET_NODE_NOT_CONNECTED;
                }
            });
        }
    }

    static final class LocalNodeApi implements NodeApi {
        @Override
        public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
            return new ReadyResult<GetLocalNodeResult>(new GetLocalNodeResult() {
                @Override
                public Node getNode() {
                    return new LocalNode();
                }

                @Override
                public Status getStatus() {
                    return SUCCESS;
                }
            });
        }
    }

    static final class ClientBuilder extends Api.AbstractClientBuilder<LocalClient, Api.ApiOptions.NoOptions> {
        @Override
        public LocalClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                       GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
            appContext = context.getApplicationContext();
            return new LocalClient(looper, callbacks);
        }
    }

    /** The client GoogleApiClient drives for Wearable.API: it needs no Play services app and connects at once. */
    static final class LocalClient implements Api.Client {
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        private volatile boolean connected;

        LocalClient(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            this.handler = new Handler(looper);
            this.callbacks = callbacks;
        }

        /** Reports on the GoogleApiClient's own thread, as a bound service would. */
        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks progress) {
            // Always succeeds here, even without Play services, where a real Wearable client fails
            // to connect.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connected = true;
                    progress.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                    callbacks.onConnected((Bundle) null);
                }
            });
        }

        @Override
        public void disconnect(String reason) {
            connected = false;
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            // Always false here, even while the posted connect is still pending, while the real
            // client reports true in that span.
            return false;
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public android.os.IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return null;
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }

        @Override
        public Set<Scope> getScopesForConnectionlessNonSignIn() {
            return Collections.emptySet();
        }

        @Override
        public String getLastDisconnectMessage() {
            return null;
        }
    }
}
