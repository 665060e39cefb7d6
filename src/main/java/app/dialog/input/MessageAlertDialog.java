/*
 * Shows an alert with a message, a confirm button and an optional cancel button, and reports the
 * choice to an AlertListener. setMessage stores the texts and updates the views if they are
 * attached. initViews applies whatever was stored before that, so the call order against showing
 * does not matter.
 */
package app.dialog.input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;

import app.fragments.BaseRequestFragment;

public class MessageAlertDialog extends BaseRequestFragment implements View.OnClickListener {

    TextView messageView;
    RelativeLayout cancelLayout;
    RelativeLayout confirmLayout;
    Button cancelButton;
    Button confirmButton;

    /**
     * An empty label means the string resource default (cancel or confirm) is shown instead.
     */
    String message = "";
    String confirmText = "";
    String cancelText = "";
    boolean showCancel = false;

    private AlertListener listener = null;

    /**
     * Skipped until isAdded() holds; the later initViews call applies whatever was stored.
     */
    private void updateViews() {
        if (isAdded()) {
            messageView.setText(message);
            // GONE removes the whole cancel layout from the layout, not just the button.
            cancelLayout.setVisibility(showCancel ? View.VISIBLE : View.GONE);
            cancelButton.setText(cancelText.isEmpty() ? getString(R.string.cancel) : cancelText);
            confirmButton.setText(confirmText.isEmpty() ? getString(R.string.confirm) : confirmText);
        }
    }

    @Override
    protected Request createRequest(int code) {
        return null;
    }

    @Override
    protected View createView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        View view = layoutinflater.inflate(R.layout.dialog_message_alert, viewgroup, false);
        messageView = view.findViewById(R.id.text_view_message);
        cancelLayout = view.findViewById(R.id.layout_cancel);
        confirmLayout = view.findViewById(R.id.layout_confirm);
        cancelButton = view.findViewById(R.id.button_cancel);
        confirmButton = view.findViewById(R.id.button_confirm);
        return view;
    }

    @Override
    protected void initViews(View view) {
        updateViews();
    }

    @Override
    protected void bindListeners(View view) {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void setListener(AlertListener listener) {
        this.listener = listener;
    }

    /**
     * A null argument keeps the previously stored text, so a later call can change only some
     * parts. showCancel is always overwritten.
     */
    public void setMessage(String message, boolean showCancel, String confirmText, String cancelText) {
        if (message != null) {
            this.message = message;
        }
        if (confirmText != null) {
            this.confirmText = confirmText;
        }
        if (cancelText != null) {
            this.cancelText = cancelText;
        }
        this.showCancel = showCancel;
        updateViews();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(2, R.style.DialogTheme);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_confirm:
                // In both branches dismiss() runs before the listener, so the callback always comes
                // after it. The listener is optional.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }

                break;
            case R.id.button_cancel:
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                break;
        }
    }

    public interface AlertListener {
        void onConfirm();

        void onCancel();
    }
}
