// Stand-in for Android-Image-Cropper (com.vanniktech:android-image-cropper): every served version needs androidx.core
// 1.9+ and appcompat 1.5.1+, which conflict with the AndroidX stack aapt 1 can link here. The result of a crop.
package com.canhub.cropper;

import android.content.Context;
import android.net.Uri;

public class CropImageView {
    private CropImageView() {
    }

    public static class CropResult {
        private final Uri originalUri;
        private final Uri uriContent;
        private final Exception error;

        public CropResult(Uri originalUri, Uri uriContent, Exception error) {
            this.originalUri = originalUri;
            this.uriContent = uriContent;
            this.error = error;
        }

        public boolean isSuccessful() {
            return error == null && uriContent != null;
        }

        public Uri getOriginalUri() {
            return originalUri;
        }

        public Uri getUriContent() {
            return uriContent;
        }

        public Exception getError() {
            return error;
        }

        /** The path of the cropped image file, or null when there is none. */
        public String getUriFilePath(Context context, boolean uniqueName) {
            return uriContent == null ? null : uriContent.getPath();
        }
    }
}
