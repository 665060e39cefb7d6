/*
 * Collects a whole number from a keypad dialog and echoes each keystroke into a TextView attached
 * with setDisplay. setDisplay records the display's text, and onViewCreated records it again.
 * onStart empties the input without touching the display, so the old text stays until the first
 * key. OK passes the parsed input to the listener and marks the entry confirmed; any other
 * dismissal puts the recorded text back in onDismiss.
 */
package app.dialog2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.util3.Logger2;

import app.util3.AppUtils;

import app.trading2.LayoutIds;
import app.trading2.StringIds;
import app.trading2.ThemeIds2;

public class NumberPadFragment extends ThemedFragment implements View.OnClickListener {

    private TextView display;
    /**
     * Text to restore on an unconfirmed dismissal; refreshed on each setDisplay call.
     */
    private String originalText = "";
    /**
     * Becomes true only when OK is pressed with a listener set; without a listener, OK restores
     * the display the same way Cancel does.
     */
    private boolean confirmed = false;

    private OnNumberListener listener;
    /**
     * No length limit: keys append without bound, and key00 adds two characters.
     */
    private String input = "";

    public NumberPadFragment() {
    }

    private void updateDisplay() {
        if (display != null) {
            display.setText(input);
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.numberPad;
    }

    public void setListener(OnNumberListener listener) {
        this.listener = listener;
    }

    public void setDisplay(TextView display) {
        // Reads the display before storing it, so a null argument throws here.
        originalText = display.getText().toString();

        Logger2.info(getClass().getSimpleName(), "[setTextViewInput] ori input: " + originalText);
        this.display = display;


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, ThemeIds2.dialogTheme);
    }

    @Override
    public void onStart() {
        super.onStart();
        confirmed = false;
        input = "";
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(StringIds.keyCancel).setOnClickListener(this);

        view.findViewById(StringIds.key1).setOnClickListener(this);
        view.findViewById(StringIds.key2).setOnClickListener(this);
        view.findViewById(StringIds.key3).setOnClickListener(this);
        view.findViewById(StringIds.key4).setOnClickListener(this);
        view.findViewById(StringIds.key5).setOnClickListener(this);
        view.findViewById(StringIds.key6).setOnClickListener(this);
        view.findViewById(StringIds.key7).setOnClickListener(this);
        view.findViewById(StringIds.key8).setOnClickListener(this);
        view.findViewById(StringIds.key9).setOnClickListener(this);

        view.findViewById(StringIds.key00).setOnClickListener(this);
        view.findViewById(StringIds.key0).setOnClickListener(this);

        view.findViewById(StringIds.keyOk).setOnClickListener(this);
        view.findViewById(StringIds.keyDelete).setOnClickListener(this);

        // Calling setDisplay again makes the text shown at view creation the restore target,
        // replacing the text seen when the caller first attached the display.
        if (display != null) {
            setDisplay(display);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == StringIds.keyCancel) {
            dismiss();
        } else if (viewId == StringIds.key9) {
            input += "9";
            updateDisplay();
        } else if (viewId == StringIds.key8) {
            input += "8";
            updateDisplay();
        } else if (viewId == StringIds.key7) {
            input += "7";
            updateDisplay();
        } else if (viewId == StringIds.key6) {
            input += "6";
            updateDisplay();
        } else if (viewId == StringIds.key5) {
            input += "5";
            updateDisplay();
        } else if (viewId == StringIds.key4) {
            input += "4";
            updateDisplay();
        } else if (viewId == StringIds.key3) {
            input += "3";
            updateDisplay();
        } else if (viewId == StringIds.key2) {
            input += "2";
            updateDisplay();
        } else if (viewId == StringIds.key1) {
            input += "1";
            updateDisplay();
        } else if (viewId == StringIds.key0) {
            input += "0";
            updateDisplay();
        } else if (viewId == StringIds.key00) {
            input += "00";
            updateDisplay();
        } else if (viewId == StringIds.keyDelete) {
            if (!input.isEmpty()) {
                // Delete on empty input does nothing and does not redraw.
                input = input.substring(0, input.length() - 1);
                updateDisplay();
            }
        } else if (viewId == StringIds.keyOk) {
            if (listener != null) {
                listener.onNumberEntered(AppUtils.parseIntOrZero(input));
                // Set after the callback but before dismiss(), so onDismiss sees it and leaves the
                // display as typed.
                confirmed = true;
            }
            dismiss();

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Restore the original text unless a number was confirmed
        if (!confirmed && display != null) {
            display.setText(originalText);
        }
        super.onDismiss(dialog);
    }

    public interface OnNumberListener {
        void onNumberEntered(int number);
    }
}
