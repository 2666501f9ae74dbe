package app.target;

import lifecycle.LifecycleListener;

import request.Request;

import source.DataSource;

import android.graphics.drawable.Drawable;

/**
 * Destination of a load: it holds its Request, answers size queries through a SizeReadyCallback
 * and receives drawables for each load state.
 */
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
