/*
 * Glide target for a single alert's image. The loaded bitmap is stored on the alert, which is then
 * posted as a notification with it as large icon.
 */
package com.valletro.dzh;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.bubble.AlertMessage;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

class SingleImageTarget extends CustomTarget<Bitmap> {

    final FCMService service;
    final AlertMessage alert;

    SingleImageTarget(FCMService service, AlertMessage alert) {
        this.service = service;
        this.alert = alert;
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        // Don't process
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        alert.bitmap = resource;

        // Posting happens here rather than in the listener, so the notification always includes
        // the bitmap.
        FCMService.deliverNotification(service, alert);
    }
}
