/*
 * Glide request options whose chainable setters are overridden only to narrow their return type,
 * so a chain started on an ImageOptions keeps that type without casts at the call site. Each
 * override forwards unchanged to RequestOptions and casts the result. The cast holds as long as
 * the superclass returns this object or a clone of it. ImageRequestManager stores its defaults in
 * this type by wrapping any other options.
 */
package app.theme;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Request options whose chained calls return this type
 */
public final class ImageOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    @Override
    public ImageOptions apply(BaseRequestOptions<?> options) {
        // Copies the settings of the given options onto this one, which is how ImageRequestManager
        // turns a plain RequestOptions into an ImageOptions.
        return (ImageOptions) super.apply(options);
    }

    @Override
    public ImageOptions autoClone() {
        // Once auto-clone is on, later modifying calls act on a copy, so these overrides may
        // return a different instance from the one they were called on.
        return (ImageOptions) super.autoClone();
    }

    @Override
    public ImageOptions centerCrop() {
        return (ImageOptions) super.centerCrop();
    }

    @Override
    public ImageOptions clone() {
        // The copy keeps the runtime class ImageOptions, which is what lets the cast succeed.
        return (ImageOptions) super.clone();
    }

    @Override
    public ImageOptions decode(Class<?> resourceClass) {
        return (ImageOptions) super.decode(resourceClass);
    }

    @Override
    public ImageOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (ImageOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public ImageOptions downsample(DownsampleStrategy transformation) {
        return (ImageOptions) super.downsample(transformation);
    }

    @Override
    public ImageOptions error(Drawable drawable) {
        return (ImageOptions) super.error(drawable);
    }

    @Override
    public ImageOptions fitCenter() {
        return (ImageOptions) super.fitCenter();
    }

    @Override
    public ImageOptions format(DecodeFormat format) {
        return (ImageOptions) super.format(format);
    }

    @Override
    public ImageOptions optionalCenterCrop() {
        return (ImageOptions) super.optionalCenterCrop();
    }

    @Override
    public ImageOptions optionalCenterInside() {
        return (ImageOptions) super.optionalCenterInside();
    }

    @Override
    public ImageOptions optionalCircleCrop() {
        return (ImageOptions) super.optionalCircleCrop();
    }

    @Override
    public ImageOptions optionalFitCenter() {
        return (ImageOptions) super.optionalFitCenter();
    }

    @Override
    public ImageOptions override(int width, int height) {
        // Width and height are in pixels and fix the target size instead of taking it from the
        // view.
        return (ImageOptions) super.override(width, height);
    }

    @Override
    public ImageOptions placeholder(Drawable drawable) {
        return (ImageOptions) super.placeholder(drawable);
    }

    @Override
    public ImageOptions priority(Priority priority) {
        return (ImageOptions) super.priority(priority);
    }

    @Override
    public <Y> ImageOptions set(Option<Y> option, Y value) {
        // The type parameter ties the value to its option, so mismatched pairs fail to compile.
        return (ImageOptions) super.set(option, value);
    }

    @Override
    public ImageOptions signature(Key signature) {
        return (ImageOptions) super.signature(signature);
    }

    @Override
    public ImageOptions sizeMultiplier(float sizeMultiplier) {
        // Scales the loaded size by the multiplier; Glide rejects values outside 0 to 1 with an
        // IllegalArgumentException.
        return (ImageOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public ImageOptions skipMemoryCache(boolean skipMemoryCache) {
        return (ImageOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public ImageOptions theme(Resources.Theme theme) {
        return (ImageOptions) super.theme(theme);
    }

    @Override
    public ImageOptions transform(Transformation<Bitmap> transformation) {
        return (ImageOptions) super.transform(transformation);
    }

    @Override
    public ImageOptions useAnimationPool(boolean isCacheable) {
        return (ImageOptions) super.useAnimationPool(isCacheable);
    }
}
