// Stand-in for Android-Image-Cropper (com.vanniktech:android-image-cropper): every served version needs androidx.core
// 1.9+ and appcompat 1.5.1+, which conflict with the AndroidX stack aapt 1 can link here. The image to crop (null: let the user pick one) and the options.
package com.canhub.cropper;

import android.net.Uri;

public class CropImageContractOptions {
    private final Uri uri;
    private final CropImageOptions cropImageOptions;

    public CropImageContractOptions(Uri uri, CropImageOptions cropImageOptions) {
        this.uri = uri;
        this.cropImageOptions = cropImageOptions;
    }

    public Uri getUri() {
        return uri;
    }

    public CropImageOptions getCropImageOptions() {
        return cropImageOptions;
    }
}
