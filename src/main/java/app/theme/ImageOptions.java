package app.theme;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;

import app.image.b_2;
import app.image.f_2;
import app.image.g_2;
import app.image.l_2;

import o9.o_2;

import x9.a_2;

/**
 * Request options whose chained calls return this type
 */
public final class ImageOptions extends x9.i_2 implements Cloneable {

    /**
     * Each override below only calls the superclass and casts the result, so chained calls keep
     * the ImageOptions type. The cast needs the superclass to return this instance or another of
     * the same class. A new option method added to the superclass also needs an override here, or
     * chaining through it loses the type.
     */
    @Override
    public ImageOptions a(a_2<?> options) {
        return (ImageOptions) super.a(options);
    }

    @Override
    public ImageOptions b() {
        return (ImageOptions) super.b();
    }

    @Override
    public ImageOptions c() {
        return (ImageOptions) super.c();
    }

    /**
     * The cast needs the superclass clone to keep the runtime class, which Object.clone does.
     */
    @Override
    public ImageOptions clone() {
        return (ImageOptions) super.clone();
    }

    @Override
    public ImageOptions e(Class<?> resourceClass) {
        return (ImageOptions) super.e(resourceClass);
    }

    @Override
    public ImageOptions g(h9.j_2 diskCacheStrategy) {
        return (ImageOptions) super.g(diskCacheStrategy);
    }

    @Override
    public ImageOptions h(o_2 transformation) {
        return (ImageOptions) super.h(transformation);
    }

    @Override
    public ImageOptions i(Drawable drawable) {
        return (ImageOptions) super.i(drawable);
    }

    @Override
    public ImageOptions j() {
        return (ImageOptions) super.j();
    }

    @Override
    public ImageOptions k(b_2 format) {
        return (ImageOptions) super.k(format);
    }

    @Override
    public ImageOptions Z() {
        return (ImageOptions) super.Z();
    }

    @Override
    public ImageOptions a0() {
        return (ImageOptions) super.a0();
    }

    @Override
    public ImageOptions b0() {
        return (ImageOptions) super.b0();
    }

    @Override
    public ImageOptions c0() {
        return (ImageOptions) super.c0();
    }

    @Override
    public ImageOptions f0(int width, int height) {
        return (ImageOptions) super.f0(width, height);
    }

    @Override
    public ImageOptions g0(Drawable drawable) {
        return (ImageOptions) super.g0(drawable);
    }

    @Override
    public ImageOptions h0(Priority priority) {
        return (ImageOptions) super.h0(priority);
    }

    @Override
    public <Y> ImageOptions n0(g_2<Y> option, Y value) {
        return (ImageOptions) super.n0(option, value);
    }

    @Override
    public ImageOptions o0(f_2 signature) {
        return (ImageOptions) super.o0(signature);
    }

    @Override
    public ImageOptions q0(float sizeMultiplier) {
        return (ImageOptions) super.q0(sizeMultiplier);
    }

    @Override
    public ImageOptions r0(boolean skipMemoryCache) {
        return (ImageOptions) super.r0(skipMemoryCache);
    }

    @Override
    public ImageOptions u0(Resources.Theme theme) {
        return (ImageOptions) super.u0(theme);
    }

    @Override
    public ImageOptions v0(l_2<Bitmap> transformation) {
        return (ImageOptions) super.v0(transformation);
    }

    @Override
    public ImageOptions I0(boolean isCacheable) {
        return (ImageOptions) super.I0(isCacheable);
    }
}
