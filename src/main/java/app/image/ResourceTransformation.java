/*
 * Transforms a Resource to a target width and height; because it is a Key, it also takes part in
 * cache keys.
 */
package app.image;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

public interface ResourceTransformation<T> extends Key {

  Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight);
}
