// Stand-in for Android-Image-Cropper (com.vanniktech:android-image-cropper): every served version needs androidx.core
// 1.9+ and appcompat 1.5.1+, which conflict with the AndroidX stack aapt 1 can link here. Lets the user pick an image (or takes the one given), crops
// it about its centre to the set aspect ratio and writes it to a file in the cache directory; there is no crop screen.
package com.canhub.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageContract extends ActivityResultContract<CropImageContractOptions, CropImageView.CropResult> {
    private Context context;
    private CropImageContractOptions input;

    @Override
    public Intent createIntent(Context context, CropImageContractOptions input) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.input = input;
        if (input.getUri() != null) {
            return new Intent(Intent.ACTION_VIEW).setDataAndType(input.getUri(), "image/*");
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        return pick;
    }

    /**
     * Unlike the library, whose crop screen returns its result in the intent's extras, this stub
     * crops here using the context and options kept by createIntent, so the same contract instance
     * must have built the intent; without them, or with a result other than RESULT_OK, it returns
     * an error result.
     */
    @Override
    public CropImageView.CropResult parseResult(int resultCode, Intent intent) {
        Uri source = input != null && input.getUri() != null ? input.getUri() : intent == null ? null : intent.getData();
        if (resultCode != Activity.RESULT_OK || source == null || context == null) {
            return new CropImageView.CropResult(source, null, new Exception("cancelled"));
        }
        try {
            return new CropImageView.CropResult(source, Uri.fromFile(crop(source)), null);
        } catch (Exception e) {
            return new CropImageView.CropResult(source, null, e);
        }
    }

    private File crop(Uri source) throws Exception {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IllegalArgumentException("Not an image: " + source);
        }
        CropImageOptions options = input != null && input.getCropImageOptions() != null
                ? input.getCropImageOptions() : new CropImageOptions();
        if (options.fixAspectRatio && options.aspectRatioX > 0 && options.aspectRatioY > 0) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int cropW = w;
            int cropH = (int) ((long) w * options.aspectRatioY / options.aspectRatioX);
            if (cropH > h) {
                cropH = h;
                cropW = (int) ((long) h * options.aspectRatioX / options.aspectRatioY);
            }
            bitmap = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
        }
        File out = File.createTempFile("cropped", options.outputCompressFormat == Bitmap.CompressFormat.PNG ? ".png" : ".jpg",
                context.getCacheDir());
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(options.outputCompressFormat, options.outputCompressQuality, os);
        }
        return out;
    }
}
