/*
 * Mirrors the whole display into an ImageReader through MediaProjection. onCreate records the
 * screen size and density, creates the reader and asks the user for capture consent. When approval
 * comes back, onActivityResult turns it into a projection and a virtual display that writes into
 * the reader's surface. onDestroy tears these down again. The three callbacks share the fields, so
 * onActivityResult depends on onCreate having set the manager, reader and sizes first.
 */
package com.hd.viewcapture.capture.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

@TargetApi(21)
public class WindowCaptureFragment extends Fragment {

    private final String TAG = WindowCaptureFragment.class.getSimpleName();
    /**
     * Links the consent request made in onCreate to its answer in onActivityResult; other request
     * codes are ignored.
     */
    private final int captureRequestCode = 1;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private ImageReader imageReader;
    private VirtualDisplay virtualDisplay;

    private int screenDensity;
    private int screenWidth;
    private int screenHeight;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case captureRequestCode:
                // On denial or cancel no projection or display is made, and the reader stays open
                // until onDestroy.
                if (resultCode != Activity.RESULT_OK) {
                    Log.i(TAG, "User cancelled");
                    return;
                }
                Log.i(TAG, "Starting screen capture");
                // The projection can only be built from the exact result code and intent returned
                // by the consent screen.
                mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                // the screen is mirrored into the image reader; a projection must have a callback
                // before its display is made (targets of API 34)
                mediaProjection.registerCallback(new MediaProjection.Callback() {
                }, null);
                // The display uses the same width, height and density as the reader, so each
                // mirrored frame matches the reader's buffers.
                virtualDisplay = mediaProjection.createVirtualDisplay(TAG, screenWidth, screenHeight, screenDensity,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenDensity = metrics.densityDpi;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // The reader holds at most two frames at a time; a consumer must close the images it takes
        // before newer ones can be acquired.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
        projectionManager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Consent is requested as soon as the fragment is created, and the answer arrives in
        // onActivityResult.
        startActivityForResult(projectionManager.createScreenCaptureIntent(), captureRequestCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both may still be null if the user refused, so each is released only if it was created.
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
        // The reader is always created in onCreate. It is closed last, after the display that
        // writes into its surface has been released.
        imageReader.close();
    }
}
