package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * A number typed for a chart parameter: whole numbers, or decimals when enabled. The typed text
 * goes to the listener (onValueTyped for the text, onSliderChanged for its value) and into the
 * target view.
 */
public class NumberInputDialog extends DialogFragment {

    public interface NumberInputListener {
        void onSliderChanged(float value);

        void onDismiss();

        void onPickerCancelled();

        void onValueTyped(String value);
    }

    private boolean decimalEnabled;
    private TextView targetView;
    private NumberInputListener listener;

    public void setDecimalEnabled(boolean decimalEnabled) {
        this.decimalEnabled = decimalEnabled;
    }

    public void setTargetView(TextView targetView) {
        this.targetView = targetView;
    }

    public void setListener(NumberInputListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(requireContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER
                | (decimalEnabled ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
        if (targetView != null) {
            input.setText(targetView.getText());
            input.setSelection(input.getText().length());
        }
        return new AlertDialog.Builder(requireContext())
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onTyped(input.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (listener != null) {
                        listener.onPickerCancelled();
                    }
                })
                .create();
    }

    private void onTyped(String text) {
        if (text.isEmpty()) {
            return;
        }
        if (targetView != null) {
            targetView.setText(text);
        }
        if (listener != null) {
            listener.onValueTyped(text);
            try {
                listener.onSliderChanged(Float.parseFloat(text));
            } catch (NumberFormatException e) {
                // not a number: the text alone was handed on
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
