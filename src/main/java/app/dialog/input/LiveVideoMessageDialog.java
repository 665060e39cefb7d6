/*
 * Shows a fixed live-video message layout as a dialog with no request and no dynamic content.
 * Tapping the confirm button or the outer layout dismisses it, and tapping the centre panel does
 * nothing.
 */
package app.dialog.input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;

import app.fragments.BaseRequestFragment;

public class LiveVideoMessageDialog extends BaseRequestFragment implements View.OnClickListener {

    @Override
    protected Request createRequest(int code) {
        return null;
    }

    @Override
    protected View createView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        return layoutinflater.inflate(R.layout.dialog_live_video_message, viewgroup, false);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(2, R.style.CalculatorTheme);
    }

    @Override
    protected void initViews(View view) {

    }

    @Override
    protected void bindListeners(View view) {
        view.findViewById(R.id.button_confirm).setOnClickListener(this);
        // Taps on the outer layout reach onClick and dismiss the dialog.
        view.findViewById(R.id.linear_layout_popup_window).setOnClickListener(this);
        // Giving the centre panel a listener makes it clickable, so taps inside it stop there and
        // do not pass to the outer layout, which would dismiss.
        view.findViewById(R.id.linear_layout_popup_window_center).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks on the centre panel are consumed without closing the dialog
        switch (view.getId()) {
            case R.id.button_confirm:
            case R.id.linear_layout_popup_window:
                dismiss();
                break;
        }
    }
}
