/*
 * Inflates the network error layout and exposes its try again button so a caller can attach its
 * own click handler.
 */
package com.valletro.aatv.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core2.LayoutRes;
import app.core2.ResourceIds;

public class NetworkConnectionErrorView extends LinearLayout implements View.OnClickListener {

    private Resources resources;
    private TextView tryAgainButton;

    public NetworkConnectionErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = context.getResources();

        LayoutInflater.from(context).inflate(LayoutRes.networkConnectionError, this);

        tryAgainButton = (TextView) findViewById(ResourceIds.tryAgainButton);

        tryAgainButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Replaces the view's own listener, whose onClick does nothing, so the caller's listener
     * becomes the only handler on the button.
     */
    public void setTryAgainButtonOnClickListener(View.OnClickListener listener) {
        tryAgainButton.setOnClickListener(listener);
    }

}
