package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * The chart page's stock code entry: a number typed in (SZ codes may be typed with a minus
 * sign) goes to the listener as the chosen stock.
 */
public class StockSearchDialog extends DialogFragment {

    public interface OnStockSelectedListener {
        void onStockSelected(int stockCode);

        void onCancel();
    }

    private OnStockSelectedListener listener;
    private View anchor;

    public void setListener(OnStockSelectedListener listener) {
        this.listener = listener;
    }

    /** The view showing the current code; its text shows as the entry's hint. */
    public void setAnchor(View anchor) {
        this.anchor = anchor;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(requireContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        if (anchor instanceof TextView) {
            input.setHint(((TextView) anchor).getText());
        }
        return new AlertDialog.Builder(requireContext())
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> select(input.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .create();
    }

    private void select(String text) {
        if (listener == null) {
            return;
        }
        try {
            listener.onStockSelected(Integer.parseInt(text));
        } catch (NumberFormatException e) {
            listener.onCancel();
        }
    }
}
