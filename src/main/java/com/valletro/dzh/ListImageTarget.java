/*
 * Glide target for the per-item images of a split type 301 alert. A loaded bitmap is attached to
 * the item, which is then posted as a notification.
 */
package com.valletro.dzh;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.bubble.AlertMessage;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

class ListImageTarget extends CustomTarget<Bitmap> {

    final FCMService service;
    final AlertMessage alert;

    ListImageTarget(FCMService service, AlertMessage alert) {
        this.service = service;
        this.alert = alert;
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        // Don't process
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        // Set before posting so showNotification can use it as the large icon.
        alert.bitmap = resource;
        FCMService.deliverNotification(service, alert);
    }
}
