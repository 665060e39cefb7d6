/*
 * Collects a decimal or whole-number amount from a keypad dialog and mirrors each keystroke into a
 * TextView that the caller attaches with setDisplay. Callers set it up with setDigitLimits,
 * setAllowDecimal and setListener before it is shown. onStart saves and blanks the display,
 * onClick edits the input string and redraws it, and Done hands the parsed value to the listener.
 * The confirmed flag links onClick to onStop: unless Done was pressed, onStop puts the saved text
 * back. Every dismissal, confirmed or not, ends in listener.onDismiss().
 */
package app.dialog2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.trading2.LayoutIds;
import app.trading2.StringIds;
import app.trading2.ThemeIds2;

import app.util3.AppUtils;

public class DecimalPadFragment extends ThemedFragment implements View.OnClickListener {
    /**
     * May be null, and every listener call is guarded. An OnTextListener also receives the
     * original text when Done is pressed on empty input.
     */
    private OnValueListener listener;
    /**
     * Read only in onViewCreated, so it must be set before the view is created to change which key
     * is shown.
     */
    private boolean allowDecimal = true;
    /**
     * Set by Done, then read and cleared by onStop; onStart also clears it, so each showing starts
     * unconfirmed.
     */
    private boolean confirmed = false;

    private TextView display;
    /**
     * Digits typed since onStart, holding at most one '.', which keyDot never places first.
     */
    private String input = "";
    /**
     * Display text captured in onStart. onStop puts it back when the entry is not confirmed, and
     * Done puts it back on empty input.
     */
    private String originalText = "";

    /**
     * Maximum digits before the point, applied only while input has no '.'; 0 means no limit.
     */
    private int maxLength = 0;
    /**
     * Maximum digits after the point; 0 means no limit on the fractional part.
     */
    private int maxDecimals = 0;

    public DecimalPadFragment() {
    }

    // Append digits while respecting the integer-length and decimal-places limits
    private void appendInput(String str) {
        // Example: with maxDecimals 2, input "12.5" and str "00", decimals is 1, so only "0" is
        // kept and input becomes "12.50"; at "12.50" nothing more is added. With maxDecimals 0 and
        // a '.' already typed, neither limit applies and the else path appends freely.
        if (maxDecimals > 0 && input.contains(".")) {
            int decimals = 0;
            // A trailing '.' counts as zero fractional digits.
            if (!input.endsWith(".")) {
                decimals = input.substring(input.indexOf(".") + 1).length();
            }

            if (decimals < maxDecimals) {
                input = input.concat(str.substring(0, Math.min(maxDecimals - decimals, str.length())));
            }

        } else if (maxLength > 0 && !input.contains(".")) {
            // Example: with maxLength 3 and input "12", str "00" appends just "0" to give "120".
            // Once the integer part is full, the keystroke is dropped without any notice.
            if (input.length() < maxLength) {
                input = input.concat(str.substring(0, Math.min(maxLength - input.length(), str.length())));
            }
        } else {
            input = input.concat(str);
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.decimalPad;
    }

    /**
     * Both limits act in appendInput on later keystrokes and do not trim input that is already
     * typed.
     */
    public void setDigitLimits(int mLength, int mDecimals) {
        this.maxLength = mLength;
        this.maxDecimals = mDecimals;
    }

    public void setAllowDecimal(boolean allowDecimal) {
        this.allowDecimal = allowDecimal;
    }

    public void setListener(OnValueListener listener) {
        this.listener = listener;
    }

    public void setDisplay(TextView display) {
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
        // Every onStart() starts from empty input. It saves the display's current text and clears the
        // display, so that text can be put back if the entry is not confirmed.
        confirmed = false;
        if (display != null) {
            originalText = display.getText().toString();
            input = "";
            display.setText("");
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (!confirmed && display != null) {
            display.setText(originalText);
        }
        confirmed = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(StringIds.keyCancel).setOnClickListener(this);

        view.findViewById(StringIds.key00).setOnClickListener(this);

        view.findViewById(StringIds.key0).setOnClickListener(this);
        view.findViewById(StringIds.key1).setOnClickListener(this);
        view.findViewById(StringIds.key2).setOnClickListener(this);
        view.findViewById(StringIds.key3).setOnClickListener(this);
        view.findViewById(StringIds.key4).setOnClickListener(this);
        view.findViewById(StringIds.key5).setOnClickListener(this);
        view.findViewById(StringIds.key6).setOnClickListener(this);
        view.findViewById(StringIds.key7).setOnClickListener(this);
        view.findViewById(StringIds.key8).setOnClickListener(this);
        view.findViewById(StringIds.key9).setOnClickListener(this);

        view.findViewById(StringIds.keyDone).setOnClickListener(this);
        view.findViewById(StringIds.keyDelete).setOnClickListener(this);
        view.findViewById(StringIds.keyDot).setOnClickListener(this);

        // Exactly one of keyDot and key00 is visible: decimal entry shows the point, and
        // whole-number entry shows the double zero.
        if (allowDecimal) {
            view.findViewById(StringIds.keyDot).setVisibility(View.VISIBLE);

            view.findViewById(StringIds.key00).setVisibility(View.GONE);
        } else {
            view.findViewById(StringIds.keyDot).setVisibility(View.GONE);

            view.findViewById(StringIds.key00).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Every edit branch changes input first and then redraws the display from it, so the
        // display shows the whole input string.
        int viewId = view.getId();
        if (viewId == StringIds.keyCancel) {
            dismiss();
        } else if (viewId == StringIds.key9) {
            appendInput("9");
            if (display != null) {
                display.setText(input);
            }
        } else if (viewId == StringIds.key8) {
            appendInput("8");
            if (display != null) {
                display.setText(input);
            }
        } else if (viewId == StringIds.key7) {
            appendInput("7");
            if (display != null) {
                display.setText(input);
            }
        } else if (viewId == StringIds.key6) {
            appendInput("6");
            if (display != null) {
                display.setText(input);
            }
        } else if (viewId == StringIds.key5) {
            appendInput("5");
            if (display != null) {
                display.setText(input);
            }
        } else if (viewId == StringIds.key4) {
            appendInput("4");
            if (display != null) {
                display.setText(input);
            }
        } else if (viewId == StringIds.key3) {
            appendInput("3");
            if (display != null) {
                display.setText(input);
            }
        } else if (viewId == StringIds.key2) {
            appendInput("2");
            if (display != null) {
                display.setText(input);
            }
        } else if (viewId == StringIds.key1) {
            appendInput("1");
            if (display != null) {
                display.setText(input);
            }
        } else if (viewId == StringIds.key0) {
            appendInput("0");
            if (display != null) {
                display.setText(input);
            }
        } else if (viewId == StringIds.key00) {
            appendInput("00");
            if (display != null) {
                display.setText(input);
            }
        } else if (viewId == StringIds.keyDot) {
            // A point is refused on empty input or when one is already present, so the value never
            // starts with '.' and never holds two.
            if (input.length() != 0 && !input.contains(".")) {
                input += ".";
                if (display != null) {
                    display.setText(input);
                }
            }
        } else if (viewId == StringIds.keyDelete) {
            if (!input.isEmpty()) {
                // Deleting the '.' returns the input to whole-number mode, where maxLength applies
                // again.
                input = input.substring(0, input.length() - 1);
                if (display != null) {
                    display.setText(input);
                }
            }
        } else if (viewId == StringIds.keyDone) {
            // Set before the listener check, so onStop() keeps whatever the display shows even when
            // there is no listener.
            confirmed = true;

            if (listener != null) {
                if (!TextUtils.isEmpty(input)) {
                    // Non-empty input is parsed and handed to onValueEntered. The display keeps
                    // the typed text because confirmed is already true.
                    listener.onValueEntered(AppUtils.parseDoubleOrNaN(input));
                } else {
                    // Nothing typed: restore the previous text
                    if (display != null) {
                        display.setText(originalText);
                    }
                    // A plain OnValueListener gets no value callback for empty input, only the
                    // later onDismiss.
                    if (listener instanceof OnTextListener) {
                        ((OnTextListener) listener).onTextEntered(originalText);
                    }
                }
            }
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public interface OnValueListener {
        void onValueEntered(double value);

        void onDismiss();
    }

    public interface OnTextListener extends OnValueListener {
        void onTextEntered(String textEntered);
    }

    public static final String TAG = "p";

}
