/*
 * Glide request manager that hands out ImageRequestBuilder instances and keeps its default options
 * as ImageOptions. This keeps requests and options started from it in these types. as() is the one
 * place builders are constructed. The as* and load overrides only cast what the superclass
 * returns, relying on those inherited methods creating their builders through as().
 */
package app.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Image request manager
 */
public class ImageRequestManager extends RequestManager {

    public ImageRequestManager(Glide glide, Lifecycle lifeCycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifeCycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(
            com.bumptech.glide.request.RequestOptions options) {
        if (options instanceof ImageOptions) {
            // Already an ImageOptions, so the options are stored as given.
            super.setRequestOptions(options);
        } else {
            // Wrap other options so that chained calls return ImageOptions.
            super.setRequestOptions(new ImageOptions().apply(options));
        }
    }

    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> as(
            Class<ResourceType> resourceClass) {
        // Passing this manager ties the builder's requests to this manager's lifecycle, and every
        // typed variant below ends up here.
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
    public ImageRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable> asGif() {
        return (ImageRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable>) super.asGif();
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
