/*
 * Shows the inherited disclaimer dialog with an optional logo, subtitle, message and second
 * action, and routes clicks to a three-method listener. The setters only store values, and onStart
 * copies each one into an inherited view. A value is applied only when it is set: a non-zero image
 * id, a non-null text, or showButton true. Unset values leave the parent's content as it is. Click
 * ids that are not handled here fall through to the parent's onClick.
 */
package app.dialog.input;

import android.view.View;

import com.valletro.dzh.R;

public class ButtonMessageDialog extends TradingDisclaimerDialog {

    private boolean showButton;
    private ActionListener2 listener;
    private String message;
    private String subtitle;
    private int imageResId;

    public void setShowButton(boolean show) {
        this.showButton = show;
    }

    public void setListener(ActionListener2 listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setImageResource(int id) {
        this.imageResId = id;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (imageResId != 0) {
            logoView.setImageResource(imageResId);
        }
        if (subtitle != null) {
            messageView.setText(subtitle);
        }
        if (message != null) {
            disclaimerView.setText(message);
        }
        // A false showButton does not hide the second action. It only skips making it visible.
        if (showButton) {
            disclaimerView2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_view_disclaimer:
                if (listener != null) {
                    listener.onDisclaimer();
                }
                break;
            // Confirm is the only action here that also closes the dialog. It calls the listener
            // first and then dismisses. The disclaimer and secondary actions leave the dialog
            // open.
            case R.id.button_right:
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                break;
            case R.id.text_view_disclaimer_2:
                if (listener != null) {
                    listener.onSecondaryAction();
                }
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    public interface ActionListener2 {
        void onConfirm();

        void onSecondaryAction();

        void onDisclaimer();
    }
}
