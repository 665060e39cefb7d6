/*
 * Shows a fixed description panel as a dialog with CalculatorTheme and builds no request, since
 * createRequest returns null. bindListeners sends taps on three views to onClick, which dismisses
 * only for the confirm button and the outer layout, so a tap on either of those closes it.
 */
package app.dialog.input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;

import app.fragments.BaseRequestFragment;

public class FuturesDescriptionDialog extends BaseRequestFragment implements View.OnClickListener {

    @Override
    protected Request createRequest(int id) {
        // Returning null leaves this dialog without a request of its own; it only displays the
        // inflated layout.
        return null;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The third argument is false, so the layout is not attached to container here; the
        // returned view is handed back to the caller.
        return inflater.inflate(R.layout.dialog_rt_futures_description, container, false);
    }

    @Override
    protected void initViews(View view) {
    }

    @Override
    protected void bindListeners(View view) {
        view.findViewById(R.id.button_confirm).setOnClickListener(this);
        view.findViewById(R.id.linear_layout_popup_window).setOnClickListener(this);
        // The listener makes the center panel clickable, so taps on it are consumed there. onClick
        // ignores its id, so only the confirm button and the outer layout reach dismiss.
        view.findViewById(R.id.linear_layout_popup_window_center).setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, R.style.CalculatorTheme);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_confirm:
            case R.id.linear_layout_popup_window:
                dismiss();
                break;
        }
    }
}
