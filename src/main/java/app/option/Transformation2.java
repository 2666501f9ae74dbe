/*
 * A cache Key that transforms a resource for a target width and height.
 */
package app.option;

import android.content.Context;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;

public interface Transformation2 extends Key {
   Resource transform(Context context, Resource resource, int width, int height);
}
