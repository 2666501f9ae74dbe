/*
 * Lazily creates one shared Volley RequestQueue behind a synchronized getInstance, and lets
 * callers add requests to it.
 */
package com.zalrano.hydrocoach.blog.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue (blog feeds, partner lists and the older web requests),
 * made on first use with the application context.
 */
public class BlogRequestManager {
    private static BlogRequestManager instance;
    private final RequestQueue requestQueue;

    private BlogRequestManager(Context context) {
        // The instance lives as long as the process, so the queue takes the application context
        // rather than keeping an activity alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * synchronized so that two threads calling first at the same time still make only one queue.
     * The context passed on later calls is ignored.
     */
    public static synchronized BlogRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new BlogRequestManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void enqueue(Request<T> request) {
        // Volley runs the request on its own threads and delivers the response on the main thread.
        requestQueue.add(request);
    }
}
