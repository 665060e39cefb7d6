/*
 * Applies a bitmap transformation to a GIF by running it on the first frame only, then storing
 * both the transformation and that transformed frame on the drawable. The same resource is
 * returned, not a new one. Disk-cache keys, equality and hash code all delegate to the wrapped
 * bitmap transformation, so two instances that wrap equal transformations are interchangeable.
 */
package gif;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

public class GifDrawableTransformation implements Transformation<GifDrawable> {
    private final Transformation<Bitmap> frameTransformation;

    public GifDrawableTransformation(Transformation<Bitmap> atr_in) {
        this.frameTransformation = Preconditions.checkNotNull(atr_in);
    }

    // Transforms the first frame and hands the result to the drawable.
    @Override
    public Resource<GifDrawable> transform(Context context, Resource<GifDrawable> resource, int outWidth, int outHeight) {
        GifDrawable drawable = resource.get();

        Bitmap firstFrame = drawable.getFirstFrame();

        // Wrapping the first frame in a BitmapResource tied to the app-wide bitmap pool lets the
        // bitmap transformation consume it like any other bitmap resource.
        Resource<Bitmap> bitmapResource = new BitmapResource(firstFrame, Glide.get(context).getBitmapPool());

        Resource<Bitmap> transformed = frameTransformation.transform(context, bitmapResource, outWidth, outHeight);

        // If the transformation produced a new resource, the wrapper around the original frame is
        // recycled into the pool. If it returned the same resource, recycling it would release the
        // bitmap still being used.
        if (!bitmapResource.equals(transformed)) {
            bitmapResource.recycle();
        }

        Bitmap bmFirstFrameTransformed = transformed.get();

        drawable.setFrameTransformation(frameTransformation, bmFirstFrameTransformed);

        return resource;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        frameTransformation.updateDiskCacheKey(messageDigest);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GifDrawableTransformation)) return false;

        GifDrawableTransformation other = (GifDrawableTransformation) obj;
        return frameTransformation.equals(other.frameTransformation);
    }

    @Override
    public int hashCode() {
        return frameTransformation.hashCode();
    }

}
