/*
 * Glide listener for the per-item images of a split type 301 alert. It leaves successful loads to
 * the paired target. On failure it logs the error and still posts the item's notification without
 * an image.
 */
package com.valletro.dzh;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.GlideException;

import app.bubble.AlertMessage;

import com.valletro.mwinner.AppUtils;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

class ListImageListener implements RequestListener<Bitmap> {

    final FCMService service;
    final AlertMessage alert;

    ListImageListener(FCMService service, AlertMessage alert) {
        this.service = service;
        this.alert = alert;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        AppUtils.logError(FCMService.getTag(), "fail to dl image: " + alert.imageUrl, e);

        FCMService.deliverNotification(service, alert);
        // Returning true marks the failure as handled, so Glide does not pass it on to the target.
        return true;
    }
}
