package dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.valletro.dzh.R;

/**
 * A number typed for a chart parameter on the number pad at the foot of the page: whole numbers,
 * or decimals when enabled. Each key shows the typed text in the target view; the confirm key
 * hands it to the listener (onValueTyped for the text, onSliderChanged for its value), any other
 * close puts the target's text back.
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
    private String typed = "";
    private CharSequence savedText;
    private boolean confirmed;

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.NumberPadTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View pad = inflater.inflate(R.layout.dialog_number_input, container, false);
        pad.findViewById(R.id.layout_search_bar).setVisibility(View.GONE);
        pad.findViewById(decimalEnabled ? R.id.button_code_00 : R.id.button_dot).setVisibility(View.GONE);
        int[] keys = {R.id.button_code_0, R.id.button_code_1, R.id.button_code_2, R.id.button_code_3, R.id.button_code_4,
                R.id.button_code_5, R.id.button_code_6, R.id.button_code_7, R.id.button_code_8, R.id.button_code_9,
                R.id.button_code_00, R.id.button_dot};
        for (int key : keys) {
            // each key adds its own text; a dot only once, after a digit
            pad.findViewById(key).setOnClickListener(v -> {
                String text = ((TextView) v).getText().toString();
                if (!text.equals(".") || !typed.isEmpty() && !typed.contains(".")) {
                    show(typed + text);
                }
            });
        }
        pad.findViewById(R.id.button_delete).setOnClickListener(v -> show(typed.isEmpty() ? typed : typed.substring(0, typed.length() - 1)));
        pad.findViewById(R.id.button_search).setOnClickListener(v -> {
            confirmed = !typed.isEmpty();
            onTyped(typed);
            dismiss();
        });
        if (targetView != null) {
            savedText = targetView.getText().toString();
        }
        return pad;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The pad sits at the foot of the page, the field it writes into in sight above it.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
    }

    private void show(String text) {
        typed = text;
        if (targetView != null) {
            targetView.setText(text);
        }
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
        if (!confirmed) {
            if (targetView != null) {
                targetView.setText(savedText);
            }
            if (listener != null) {
                listener.onPickerCancelled();
            }
        }
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
