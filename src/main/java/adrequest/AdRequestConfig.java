/*
 * Margin layout parameters with a width chosen by the caller and a WRAP_CONTENT height, so the
 * view is as tall as its content; all margins start at zero.
 */
package adrequest;

import android.view.ViewGroup;

/**
 * The layout of a banner ad view that the settings screen puts into its banner container: the given
 * width and the banner's own height.
 */
public class AdRequestConfig extends ViewGroup.MarginLayoutParams {

    public AdRequestConfig(int width) {
        super(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
