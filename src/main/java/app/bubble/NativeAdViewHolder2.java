/*
 * Holds the title, subtitle, call-to-action and icon views of one native ad layout, found once in
 * the constructor, and fills the three text views from a setting's string extras in bind. Any of
 * the four views may be null when the layout lacks its id, so bind checks each one; bind never
 * touches the icon, which callers reach through getIconView.
 */
package app.bubble;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.dzh.R;
import com.valletro.mwinner.model.OpenXSetting;

public class NativeAdViewHolder2 {
    public View view;
    public TextView titleView;
    public TextView subtitleView;
    public Button callToActionButton;
    public ImageView iconView;

    public NativeAdViewHolder2(View view) {
        this.view = view;
        titleView = (TextView) view.findViewById(R.id.text_view_native_ad_title);
        subtitleView = (TextView) view.findViewById(R.id.text_view_native_ad_sub_title);
        callToActionButton = (Button) view.findViewById(R.id.button_native_ad_call_to_action);
        iconView = (ImageView) view.findViewById(R.id.image_view_native_ad_icon);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public void bind(OpenXSetting openXSetting) {
        if(titleView != null) {
            titleView.setText(openXSetting.getStringExtra("banner_text"));
        }

        if(subtitleView != null) {
            subtitleView.setText(openXSetting.getStringExtra("banner_sponsor_text"));
        }

        if(callToActionButton != null) {
            callToActionButton.setText(openXSetting.getStringExtra("banner_button_text"));
        }
    }
}
