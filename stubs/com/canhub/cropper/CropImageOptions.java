// Stand-in for Android-Image-Cropper (com.vanniktech:android-image-cropper): every served version needs androidx.core
// 1.9+ and appcompat 1.5.1+, which conflict with the AndroidX stack aapt 1 can link here. The options the app sets.
package com.canhub.cropper;

import android.graphics.Bitmap;

public class CropImageOptions {
    /** Whether the crop keeps aspectRatioX:aspectRatioY. */
    public boolean fixAspectRatio;
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;
    public Bitmap.CompressFormat outputCompressFormat = Bitmap.CompressFormat.JPEG;
    public int outputCompressQuality = 90;
}
