package com.valletro.dzh;

import android.graphics.Bitmap;

import app.image.ImageOrigin;

import imageerror.LoadError;

import app.bubble.AlertMessage;

import com.valletro.mwinner.AppUtils;

import imageload.LoadListener;

import imagetarget.ImageTarget;

/**
 * Failure path for a single alert's image: the alert is still posted, as a text-only notification.
 */
class SingleImageListener implements LoadListener<Bitmap> {

    final FCMService service;
    final AlertMessage alert;

    SingleImageListener(FCMService service, AlertMessage alert) {
        this.service = service;
        this.alert = alert;
    }

    @Override
    public boolean onReady(Bitmap resource, Object model, ImageTarget<Bitmap> target, ImageOrigin dataSource, boolean isFirstResource) {
        // false lets the loaded bitmap reach SingleImageTarget, which does the posting.
        return false;
    }

    @Override
    public boolean onFailed(LoadError e, Object model, ImageTarget<Bitmap> target, boolean isFirstResource) {
        AppUtils.logError(FCMService.getTag(), "fail to dl image: " + alert.imageUrl, e);

        // Posted here because onLoaded is not called when loading fails; the bitmap stays unset.
        FCMService.deliverNotification(service, alert);
        // true reports the failure as handled.
        return true;
    }
}
