package com.valletro.dzh;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.bubble.AlertMessage;

import imagetarget.ImageTargetBase;

import imagetransition.ImageTransition;

/**
 * Receives the downloaded image for a single alert and posts its notification with the image as
 * the large icon.
 */
class SingleImageTarget extends ImageTargetBase<Bitmap> {

    final FCMService service;
    final AlertMessage alert;

    SingleImageTarget(FCMService service, AlertMessage alert) {
        this.service = service;
        this.alert = alert;
    }

    @Override
    public void onCleared(Drawable placeholder) {
        // Don't process
    }

    @Override
    public void onLoaded(Bitmap resource, ImageTransition<? super Bitmap> transition) {
        // Must be assigned before posting, because showNotification reads it when building the
        // notification.
        alert.bitmap = resource;

        FCMService.deliverNotification(service, alert);
    }
}
