package app.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import app.image.f_2;
import app.image.g_2;
import app.image.l_2;

import java.io.File;

import o9.o_2;

import x9.a_2;

/**
 * Theme image request builder
 */
public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Creates a builder
     *
     * @param glide          The Glide instance.
     * @param requestManager The RequestManager that is used to resume/pause requests based on
     *                       lifecycle events.
     * @param resourceClass  The {@link Class} resource that will be
     *                       returned upon successful load.
     * @param context        The context associated with this builder.
     */
    ImageRequestBuilder(Glide glide, RequestManager requestManager,
                               Class<TranscodeType> resourceClass, Context context) {
        super(glide, requestManager, resourceClass, context);
    }

    /**
     * Copies the state of another builder under a new transcode class. getDownloadOnlyRequest uses
     * it to turn this builder into a File builder.
     */
    ImageRequestBuilder(Class<TranscodeType> thumbClass, RequestBuilder<?> other) {
        super(thumbClass, other);
    }

    /**
     * Overridden so that download-only requests, which Glide builds through this method, also come
     * back as ImageRequestBuilder, with the library's download-only options applied to the File
     * copy.
     */
    @Override
    protected ImageRequestBuilder<File> getDownloadOnlyRequest() {
        return new ImageRequestBuilder<>(File.class, this)
                .a(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * The overrides below only narrow the return type. Each cast needs the superclass to return
     * this builder or a clone of it. A method the superclass adds without an override here returns
     * a plain RequestBuilder, which breaks chaining on this type.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> load(Uri uri) {
        return (ImageRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(String string) {
        return (ImageRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> K0(
            x9.h_2<TranscodeType> requestListener) {
        return (ImageRequestBuilder<TranscodeType>) super.K0(requestListener);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> c1(
            x9.h_2<TranscodeType> requestListener) {
        return (ImageRequestBuilder<TranscodeType>) super.c1(requestListener);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> a(a_2<?> options) {
        return (ImageRequestBuilder<TranscodeType>) super.a(options);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> c() {
        return (ImageRequestBuilder<TranscodeType>) super.c();
    }

    /**
     * RequestBuilder.clone copies the options set so far, so the copy can be changed without
     * altering this builder.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> e(Class<?> resourceClass) {
        return (ImageRequestBuilder<TranscodeType>) super.e(resourceClass);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> g(h9.j_2 diskCacheStrategy) {
        return (ImageRequestBuilder<TranscodeType>) super.g(diskCacheStrategy);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> h(o_2 transformation) {
        return (ImageRequestBuilder<TranscodeType>) super.h(transformation);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> i(Drawable drawable) {
        return (ImageRequestBuilder<TranscodeType>) super.i(drawable);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> Z() {
        return (ImageRequestBuilder<TranscodeType>) super.Z();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> a0() {
        return (ImageRequestBuilder<TranscodeType>) super.a0();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> b0() {
        return (ImageRequestBuilder<TranscodeType>) super.b0();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> c0() {
        return (ImageRequestBuilder<TranscodeType>) super.c0();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> f0(int width, int height) {
        return (ImageRequestBuilder<TranscodeType>) super.f0(width, height);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> g0(Drawable drawable) {
        return (ImageRequestBuilder<TranscodeType>) super.g0(drawable);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> h0(Priority priority) {
        return (ImageRequestBuilder<TranscodeType>) super.h0(priority);
    }

    @Override
    public <Y> ImageRequestBuilder<TranscodeType> n0(g_2<Y> option, Y value) {
        return (ImageRequestBuilder<TranscodeType>) super.n0(option, value);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> o0(f_2 signature) {
        return (ImageRequestBuilder<TranscodeType>) super.o0(signature);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> q0(float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.q0(sizeMultiplier);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> r0(boolean skipMemoryCache) {
        return (ImageRequestBuilder<TranscodeType>) super.r0(skipMemoryCache);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> u0(Resources.Theme theme) {
        return (ImageRequestBuilder<TranscodeType>) super.u0(theme);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> v0(l_2<Bitmap> transformation) {
        return (ImageRequestBuilder<TranscodeType>) super.v0(transformation);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> I0(boolean isCacheable) {
        return (ImageRequestBuilder<TranscodeType>) super.I0(isCacheable);
    }
}
