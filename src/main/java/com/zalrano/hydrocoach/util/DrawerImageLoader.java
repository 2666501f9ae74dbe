/*
 * Plugs Glide into the material drawer's image loading: set starts a load with the placeholder,
 * and cancel stops it.
 */
package com.zalrano.hydrocoach.util;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;

/**
 * Loads the pictures of the navigation drawer's account header (the user's photo) with Glide, as
 * the main screen's drawer does.
 */
public class DrawerImageLoader extends AbstractDrawerImageLoader {

    @Override
    public void set(ImageView imageView, Uri uri, Drawable placeholder, String tag) {
        // Glide.with on the view's context ties the request to that context's lifecycle.
        Glide.with(imageView.getContext()).load(uri).placeholder(placeholder).into(imageView);
    }

    @Override
    public void cancel(ImageView imageView) {
        // clear cancels any pending load for the view and frees what it holds.
        Glide.with(imageView.getContext()).clear(imageView);
    }
}
