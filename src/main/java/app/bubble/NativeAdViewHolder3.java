/*
 * Binds one Vpon native ad's data to the title, subtitle, call-to-action and icon views of an item
 * view. The constructor looks those views up once, and bind fills them from the ad data, so bind
 * can be called again for a new ad without new lookups.
 */
package app.bubble;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.dzh.R;
import com.vpon.ads.VponNativeAd;

import com.nostra13.universalimageloader.core.ImageLoader;

public class NativeAdViewHolder3 {

    public NativeAdViewHolder3(View itemView) {
        this.itemView = itemView;

        this.titleView = itemView.findViewById(R.id.text_view_native_ad_title);
        this.subTitleView = itemView.findViewById(R.id.text_view_native_ad_sub_title);
        this.ctaButton = itemView.findViewById(R.id.button_native_ad_call_to_action);
        this.iconView = itemView.findViewById(R.id.image_view_native_ad_icon);
    }

    public void bind(VponNativeAd.NativeAdData adData) {
        // Each text view is filled only when the layout supplied it; findViewById returns null for
        // ids the inflated layout lacks.
        if (this.titleView != null) {
            this.titleView.setText(adData.getTitle());
        }

        if (this.subTitleView != null) {
            // The subtitle always shows the fixed ad string resource rather than any field of the
            // ad data.
            this.subTitleView.setText(R.string.ad);
        }

        if (this.ctaButton != null) {
            this.ctaButton.setText(adData.getCallToAction());
        }

        ImageLoader.getInstance().displayImage(adData.getIcon().getUrl(), this.iconView);
    }

    public View itemView;

    public TextView titleView;
    public TextView subTitleView;
    public Button ctaButton;
    public ImageView iconView;
}
