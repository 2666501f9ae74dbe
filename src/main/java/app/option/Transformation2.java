package app.option;

import android.content.Context;

import app.resource.Resource;

/**
 * Produces a resource for the target width and height, and also supplies a cache key.
 */
public interface Transformation2 extends CacheKeySource {
   Resource transform(Context context, Resource resource, int width, int height);
}
