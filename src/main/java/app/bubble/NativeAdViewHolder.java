/*
 * Binds the asset views of a Google Mobile Ads NativeAdView once, then fills them from a NativeAd
 * and registers the ad. The constructor looks up the views and hands them to the NativeAdView.
 * populate sets the text and icon before calling setNativeAd, and applyTheme recolors the
 * container and texts to fixed light colors. The title, body, button and icon views are used
 * without null checks, while the media and store views may be absent from the layout.
 */
package app.bubble;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.dzh.R;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeAdViewHolder{

    public NativeAdViewHolder(NativeAdView adViewBackground){
        adView = adViewBackground;
        // Locate the asset views and register them with the NativeAdView.
        headlineView      = adView.findViewById(R.id.text_view_title);
        bodyView          = (TextView)adView.findViewById(R.id.text_view_body);
        ctaView           = (Button)adView.findViewById(R.id.button_action);
        iconView          = (ImageView)adView.findViewById(R.id.image_view_native_ad);
        mediaView         = (MediaView)adView.findViewById(R.id.image_view_native_ad_large);
        storeView         = (TextView)adView.findViewById(R.id.text_view_sponsor);
        adView.setHeadlineView(headlineView);
        adView.setBodyView(bodyView);
        adView.setCallToActionView(ctaView);
        adView.setIconView(iconView);
        if(mediaView != null)
            adView.setMediaView(mediaView);
        if(storeView != null)
            adView.setStoreView(storeView);
    }

    public void applyTheme(){
        View layoutContainer = null;
        View layoutDivider   = null;
        if(adView != null){
            layoutContainer = adView.findViewById(R.id.layout_container);
            layoutDivider = adView.findViewById(R.id.view_divider);
        }
        // Nothing is recolored unless the layout has layout_container, and the divider is shown
        // only under that same condition.
        if(layoutContainer != null){
            layoutContainer.setBackgroundColor(Color.parseColor("#f9f9f9"));
            if(headlineView != null)
                headlineView.setTextColor(Color.parseColor("#1c1c1c"));
            if(bodyView != null)
                bodyView.setTextColor(Color.parseColor("#1c1c1c"));
            if(layoutDivider != null){
                layoutDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Can be called again for a new ad on the same holder, since every view is overwritten, the
     * icon in both branches.
     */
    public void populate(NativeAd nativeAd){
        // Populate the native ad view with the native ad assets.
        headlineView.setText(nativeAd.getHeadline());
        bodyView.setText(nativeAd.getBody());
        ctaView.setText(nativeAd.getCallToAction());
        // With no icon, the image is cleared with resource 0 and the view is set to GONE so it
        // takes no space.
        if(nativeAd.getIcon() != null){
            iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            iconView.setVisibility(View.VISIBLE);
        }
        else{
            iconView.setImageResource(0);
            iconView.setVisibility(View.GONE);
        }
        if(storeView != null)
            storeView.setText(nativeAd.getStore());
        // Register the native ad with the NativeAdView.
        if(adView != null)
            adView.setNativeAd(nativeAd);
    }

    /**
     * Kept for the theme lookups and for registering each ad in populate.
     */
    private NativeAdView adView;
    public   TextView    headlineView;
    public   TextView    bodyView;
    public   Button      ctaView;
    public   ImageView   iconView;
    private  MediaView   mediaView;
    public   TextView    storeView;
}
