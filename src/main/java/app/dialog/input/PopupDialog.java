package app.dialog.input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;

import app.fragments.BaseRequestFragment;

/**
 * Shows a caller-supplied view under an optional title, with a close button. Title and content are
 * read in onStart(), so set them before that runs.
 */
public class PopupDialog extends BaseRequestFragment implements View.OnClickListener {

    private String titleValue;
    private TextView titleText;
    private Button closeButton;
    private FrameLayout containerLayout;
    private View contentView;

    @Override
    protected Request createRequest(int code) {
        return null;
    }

    @Override
    protected View createView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        View view = layoutinflater.inflate(R.layout.popup_window_with_control_button, viewgroup, false);
        titleText = view.findViewById(R.id.text_view_popup_title);
        closeButton = view.findViewById(R.id.button_close);
        containerLayout = view.findViewById(R.id.layout_popup_container);
        return view;
    }

    @Override
    protected void initViews(View view) {

    }

    @Override
    protected void bindListeners(View view) {
        closeButton.setOnClickListener(this);
    }

    public void setContentView(View view) {
        this.contentView = view;
    }

    public void setTitle(String title) {
        this.titleValue = title;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(2, R.style.DialogTheme);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (contentView == null) {
            // The content view is not kept across recreation, so close the popup instead.
            dismiss();
            return;
        }
        // Puts the supplied content into the popup container on every show
        containerLayout.removeAllViews();
        containerLayout.addView(contentView);
        // A null title hides the title row instead of showing blank text.
        titleText.setVisibility(titleValue == null ? View.GONE : View.VISIBLE);
        if (titleValue != null) {
            titleText.setText(titleValue);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_close:
                dismiss();
                break;
        }
    }
}
