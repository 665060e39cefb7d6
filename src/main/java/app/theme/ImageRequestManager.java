package app.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import u9.j_2;
import u9.p_2;

/**
 * Image request manager
 */
public class ImageRequestManager extends RequestManager {

    public ImageRequestManager(Glide glide, j_2 lifeCycle, p_2 treeNode, Context context) {
        super(glide, lifeCycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(
            x9.i_2 options) {
        // Storing options of another type would make later chained option calls return that type
        // instead of ImageOptions.
        if (options instanceof ImageOptions) {
            super.setRequestOptions(options);
        } else {
            // Wrap other options so that chained calls return ImageOptions.
            super.setRequestOptions(new ImageOptions().a(options));
        }
    }

    /**
     * Every builder this manager makes comes from here. Glide's asBitmap, asDrawable, asGif and
     * load all go through as(), which keeps the casts in the overrides below valid.
     */
    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> as(
            Class<ResourceType> resourceClass) {
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public ImageRequestBuilder<s9.c_2> asGif() {
        return (ImageRequestBuilder<s9.c_2>) super.asGif();
    }

    @Override
    public ImageRequestBuilder<Drawable> load(Uri uri) {
        return (ImageRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    public ImageRequestBuilder<Drawable> load(
            Integer resourceId) {
        return (ImageRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Override
    public ImageRequestBuilder<Drawable> load(
            String string) {
        return (ImageRequestBuilder<Drawable>) super.load(string);
    }
}
