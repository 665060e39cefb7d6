/*
 * Glide listener for the image of a single alert. Successful loads go on to the paired target. A
 * failed download is logged and the alert is still posted as a notification without an image.
 */
package com.valletro.dzh;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.GlideException;

import app.bubble.AlertMessage;

import com.valletro.mwinner.AppUtils;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

class SingleImageListener implements RequestListener<Bitmap> {

    final FCMService service;
    final AlertMessage alert;

    SingleImageListener(FCMService service, AlertMessage alert) {
        this.service = service;
        this.alert = alert;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        // false lets Glide hand the bitmap on to the target.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        AppUtils.logError(FCMService.getTag(), "fail to dl image: " + alert.imageUrl, e);

        FCMService.deliverNotification(service, alert);
        // true keeps Glide from also reporting the failure to the target.
        return true;
    }
}
