/*
 * Base class for download-button styles. It keeps the application context and only a weak
 * reference to the button, so a style does not keep the view alive. attach runs the subclass hook
 * onAttach first and then updateStyle.
 */
package com.huawei.openalliance.ad.ppskit.template.downloadbuttonstyle;

import android.content.Context;

import com.huawei.openalliance.ad.ppskit.views.AppDownloadButton;

import java.lang.ref.WeakReference;

public abstract class BaseDwnButtonStyle {
    private static final String TAG = "BaseDwnButtonStyle";

    /**
     * May be cleared once the button is collected, so subclasses must check get() for null.
     */
    protected WeakReference<AppDownloadButton> button;

    protected Context context;

    /**
     * Not assigned in this class; any value comes from subclasses.
     */
    protected int styleId;

    public BaseDwnButtonStyle(Context context, AppDownloadButton button) {
        this.context = context.getApplicationContext();
        this.button = new WeakReference<AppDownloadButton>(button);
    }

    public void attach(Context context) {
        onAttach(context);
        updateStyle();
    }

    public abstract void updateStyle();

    protected abstract void onAttach(Context context);
}
