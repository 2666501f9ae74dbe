/*
 * Wraps the blocking CloudBackend calls so each one runs on a new thread and its result or error
 * is posted to a handler on the main looper. subscribeToCloudMessage builds a query for the
 * topic's _CloudMessages entities, sorted newest first. It runs that query through the
 * asynchronous list and hands each message to the caller's handler one at a time.
 */
package com.zalrano.hydrocoach.backend.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The cloud backend with asynchronous calls (run on a worker thread, answered on the main thread) and cloud messages:
 * a topic's messages are the _CloudMessages entities of that topicId.
 */
public class CloudBackendMessaging extends CloudBackend {

    private final Handler mainHandler;

    public CloudBackendMessaging(Context context) {
        // The looper comes from the context's main looper, so callbacks run on the main thread
        // whichever thread made the call.
        mainHandler = new Handler(context.getMainLooper());
    }

    public void updateAll(final List<CloudEntity> entities, CloudCallbackHandler<List<CloudEntity>> handler) {
        run(new Callable<List<CloudEntity>>() {
            @Override
            public List<CloudEntity> call() throws IOException {
                // Inside the anonymous Callable this resolves to the inherited blocking
                // updateAll(List), not to this two-argument method, because the argument counts
                // differ.
                return updateAll(entities);
            }
        }, handler);
    }

    public void list(final CloudQuery query, CloudCallbackHandler<List<CloudEntity>> handler) {
        run(new Callable<List<CloudEntity>>() {
            @Override
            public List<CloudEntity> call() throws IOException {
                return list(query);
            }
        }, handler);
    }

    /**
     * Delivers the topic's latest messages (at most maxOfflineMessages), each one to the handler.
     */
    public void subscribeToCloudMessage(String topicId, final CloudCallbackHandler<CloudEntity> handler, int maxOfflineMessages) {
        // For example, maxOfflineMessages 20 asks for at most the 20 newest messages of the topic,
        // sorted by _createdAt descending, so the handler receives them newest first.
        CloudQuery query = new CloudQuery("_CloudMessages");
        query.setFilter(Filter.eq("topicId", topicId));
        query.setSort("_createdAt", CloudQuery.Order.DESC);
        query.setLimit(maxOfflineMessages);
        query.setScope(CloudQuery.Scope.FUTURE_AND_PAST);
        list(query, new CloudCallbackHandler<List<CloudEntity>>() {
            @Override
            public void onComplete(List<CloudEntity> messages) {
                for (CloudEntity message : messages) {
                    handler.onComplete(message);
                }
            }

            @Override
            public void onError(IOException exception) {
                // A failed query reaches the handler once through onError, and no message is
                // delivered.
                handler.onError(exception);
            }
        });
    }

    /**
     * Starts one new thread per call, with no pool and no cancellation. A result arriving after
     * the caller is gone is still posted to its handler.
     */
    private <T> void run(final Callable<T> call, final CloudCallbackHandler<T> handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = call.call();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onComplete(result);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Exceptions other than IOException, including runtime ones, are
                            // wrapped in an IOException, so handlers only ever see that one error
                            // type.
                            handler.onError(e instanceof IOException ? (IOException) e : new IOException(e));
                        }
                    });
                }
            }
        }).start();
    }
}
