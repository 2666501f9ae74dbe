/*
 * Defines what an image request needs from the place it displays into: lifecycle events, size
 * reporting through registered SizeReadyCallbacks, drawables for load start, failure and clearing,
 * delivery of the loaded resource, and storage of the request itself.
 */
package app.target;

import com.bumptech.glide.manager.LifecycleListener;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;

import com.bumptech.glide.load.DataSource;

import android.graphics.drawable.Drawable;

public interface RequestTarget extends LifecycleListener {
    Request getRequest();

    void getSize(SizeReadyCallback sizeReadyCallback);

    void onLoadCleared(Drawable drawable);

    void onLoadFailed(Drawable drawable);

    void onLoadStarted(Drawable drawable);

    void onResourceReady(Object resource, DataSource dataSource);

    void removeCallback(SizeReadyCallback sizeReadyCallback);

    void setRequest(Request request);
}
