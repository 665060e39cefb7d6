package com.valletro.dzh;

import android.graphics.Bitmap;

import app.image.ImageOrigin;

import imageerror.LoadError;

import app.bubble.AlertMessage;

import com.valletro.mwinner.AppUtils;

import imageload.LoadListener;

import imagetarget.ImageTarget;

/**
 * Failure path for a 301 item's image: the item is still posted, without an image.
 */
class ListImageListener implements LoadListener<Bitmap> {

    final FCMService service;
    final AlertMessage alert;

    ListImageListener(FCMService service, AlertMessage alert) {
        this.service = service;
        this.alert = alert;
    }

    @Override
    public boolean onReady(Bitmap resource, Object model, ImageTarget<Bitmap> target, ImageOrigin dataSource, boolean isFirstResource) {
        // false leaves success handling to the target, which posts the notification.
        return false;
    }

    @Override
    public boolean onFailed(LoadError e, Object model, ImageTarget<Bitmap> target, boolean isFirstResource) {
        AppUtils.logError(FCMService.getTag(), "fail to dl image: " + alert.imageUrl, e);

        // Posted here because the target's onLoaded never runs on failure; the alert's bitmap
        // stays unset.
        FCMService.deliverNotification(service, alert);
        // true reports the failure as handled.
        return true;
    }
}
