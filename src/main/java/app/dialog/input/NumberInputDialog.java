/*
 * A numeric keypad dialog that types into a caller-supplied TextView, clamps the value to maxValue
 * when that is positive and, when enabled, limits decimal places by the size of the value through
 * canAppendDigit. Callers set flags, description, limits, listener and target before the view is
 * built, because bindListeners reads them to show either the dot key or the double-zero key, show
 * or hide the search bar, and order the bottom row by the "hand_mode" setting. onStart saves the
 * target's text, onClick edits inputText and mirrors it into pad and target, and onStop restores
 * the saved text unless the search button confirmed.
 */
package app.dialog.input;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.model.Setting;

import app.fragments.BaseRequestFragment;

public class NumberInputDialog extends BaseRequestFragment implements View.OnClickListener {

    /**
     * Decimal places allowed for values below 10, from 10 to 100, and above 100, read in that
     * order by canAppendDigit.
     */
    public static final int[] DEFAULT_DECIMAL_LIMITS = {3, 2, 1};
    private boolean showSearchBar;
    private boolean showDotButton;
    private TextView inputTextView;
    private TextView inputDescriptionView;
    private TextView targetTextView;
    private CharSequence inputText = "";
    private ValueListener valueListener;
    private String searchDescription;
    private Setting settings;
    private boolean confirmed = false;
    /**
     * Zero or less disables the cap; otherwise the display step replaces any larger value with
     * this one.
     */
    private int maxValue = 0;
    private String savedText;
    private boolean decimalLimitEnabled = false;
    /**
     * Must hold at least three entries, since canAppendDigit reads indexes 0 to 2 outside its try
     * block.
     */
    private int[] decimalLimits = DEFAULT_DECIMAL_LIMITS;

    // The number of decimal places allowed depends on the size of the value.
    private boolean canAppendDigit() {
        if (!decimalLimitEnabled) {
            return true;
        }

        // Java's split drops trailing empty parts, so "12." gives one part and a digit right after
        // the dot is always allowed; text without a dot is likewise unrestricted.
        String[] texts = inputText.toString().split("\\.");
        if (texts.length == 1) {
            return true;
        }

        // Despite its name, the first entry limits the decimals of values below 10.
        int integerLimit = decimalLimits[0];
        int decimalLimit10 = decimalLimits[1];
        int decimalLimit100 = decimalLimits[2];

        try {
            // The whole text, decimals included, picks the band: with {3, 2, 1}, "5.12" may grow
            // to "5.123", "50.12" and "150.1" are full, and "100.0" falls in the middle band
            // because 100 is not above 100. A parse failure allows the digit.
            double d = Double.parseDouble(inputText.toString());

            if (d < 10) {
                if (texts[1].length() >= integerLimit) {
                    return false;
                }
            } else if (d > 100) {
                if (texts[1].length() >= decimalLimit100) {
                    return false;
                }
            } else {
                if (texts[1].length() >= decimalLimit10) {
                    return false;
                }
            }

        } catch (Exception e) {
        }

        return true;
    }

    @Override
    protected Request createRequest(int id) {
        return null;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_number_input, container, false);
        inputTextView = (TextView) v.findViewById(R.id.text_view_input);
        inputDescriptionView = (TextView) v.findViewById(R.id.text_view_input_desp);
        // The host activity must be a MainActivity or this cast throws; bindListeners reads
        // settings, so createView must run before it.
        settings = ((MainActivity) getActivity()).getSetting();
        return v;
    }

    @Override
    protected void initViews(View view) {
    }

    @Override
    protected void bindListeners(View view) {
        view.findViewById(R.id.layout_stock_search).setOnClickListener(this);
        view.findViewById(R.id.button_code_1).setOnClickListener(this);
        view.findViewById(R.id.button_code_2).setOnClickListener(this);
        view.findViewById(R.id.button_code_3).setOnClickListener(this);
        view.findViewById(R.id.button_code_4).setOnClickListener(this);
        view.findViewById(R.id.button_code_5).setOnClickListener(this);
        view.findViewById(R.id.button_code_6).setOnClickListener(this);
        view.findViewById(R.id.button_code_7).setOnClickListener(this);
        view.findViewById(R.id.button_code_8).setOnClickListener(this);
        view.findViewById(R.id.button_code_9).setOnClickListener(this);
        View code0 = view.findViewById(R.id.button_code_0);
        code0.setOnClickListener(this);
        View code00 = view.findViewById(R.id.button_code_00);
        code00.setOnClickListener(this);
        View search = view.findViewById(R.id.button_search);
        search.setOnClickListener(this);
        View delete = view.findViewById(R.id.button_delete);
        delete.setOnClickListener(this);
        View dot = view.findViewById(R.id.button_dot);
        dot.setOnClickListener(this);
        View rightHand = view.findViewById(R.id.button_hand_setting_right);
        rightHand.setOnClickListener(this);
        View leftHand = view.findViewById(R.id.button_hand_setting_left);
        leftHand.setOnClickListener(this);

        // The dot and the double-zero key are never both visible; which one shows follows
        // showDotButton.
        if (showDotButton) {
            dot.setVisibility(View.VISIBLE);
            code00.setVisibility(View.GONE);
        } else {
            dot.setVisibility(View.GONE);
            code00.setVisibility(View.VISIBLE);
        }

        if (showSearchBar) {
            view.findViewById(R.id.layout_search_bar).setVisibility(View.VISIBLE);
            // The description is written only when the search bar is shown.
            inputDescriptionView.setText(searchDescription);
        } else {
            view.findViewById(R.id.layout_search_bar).setVisibility(View.GONE);
        }

        // Arrange the bottom row according to the hand mode setting.
        int handMode = settings.getIntExtra("hand_mode", 0);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.layout_bottom_input_container);
        LinearLayout innerContainer = (LinearLayout) view.findViewById(R.id.layout_bottom_input_inner_container);
        // Both containers are emptied so the views can be re-added in the order the hand mode asks
        // for.
        container.removeAllViews();
        innerContainer.removeAllViews();

        // Non-zero mode puts search first with its left margin removed, then 0, 00, dot, delete
        // and the left hand key; mode zero puts the inner row first with the right hand key,
        // delete, 00, dot and 0, then search. Only the hand key added for the current mode is made
        // visible.
        if (handMode != 0) {
            ((LinearLayout.LayoutParams) search.getLayoutParams()).leftMargin = 0;
            search.invalidate();
            container.addView(search);
            container.addView(innerContainer);
            innerContainer.addView(code0);
            innerContainer.addView(code00);
            innerContainer.addView(dot);
            innerContainer.addView(delete);
            innerContainer.addView(leftHand);
            leftHand.setVisibility(View.VISIBLE);
        } else {
            container.addView(innerContainer);
            container.addView(search);
            innerContainer.addView(rightHand);
            innerContainer.addView(delete);
            innerContainer.addView(code00);
            innerContainer.addView(dot);
            innerContainer.addView(code0);
            rightHand.setVisibility(View.VISIBLE);
        }
    }

    public void setDecimalLimitEnabled(boolean enabled) {
        setDecimalLimits(enabled, DEFAULT_DECIMAL_LIMITS);
    }

    /**
     * The array itself is stored, not copied, so later changes by the caller reach canAppendDigit.
     */
    public void setDecimalLimits(boolean enabled, int[] limits) {
        this.decimalLimitEnabled = enabled;
        this.decimalLimits = limits;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, R.style.NumberPadTheme);
    }

    public void setSearchDescription(String description) {
        this.searchDescription = description;
    }

    /**
     * Read on every key press; values above it are cut to it only while a target view is set.
     */
    public void setMaxValue(int value) {
        this.maxValue = value;
    }

    public void setSearchBarVisible(boolean visible) {
        showSearchBar = visible;
    }

    public void setDotButtonVisible(boolean visible) {
        showDotButton = visible;
    }

    public void setValueListener(ValueListener listener) {
        this.valueListener = listener;
    }

    public void setTargetTextView(TextView targetTextView) {
        this.targetTextView = targetTextView;
    }

    // Remember the target's text and start with an empty input.
    @Override
    public void onStart() {
        super.onStart();
        // The pad sits at the foot of the page, the field it writes into in sight above it.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        // Each showing starts unconfirmed so onStop restores the target unless this showing
        // confirms.
        confirmed = false;
        if (targetTextView != null) {
            // A new pad's input is empty, so typing starts blank; after a stop the typed text is
            // shown again. savedText is what onStop restores.
            savedText = targetTextView.getText().toString();
            targetTextView.setText(inputText);
            inputTextView.setText(inputText);
        }
    }

    // Restore the target's text unless a value was confirmed.
    @Override
    public void onStop() {
        super.onStop();
        if (!confirmed) {
            if (targetTextView != null) {
                targetTextView.setText(savedText);
            }
        }
        // Cleared again so a confirm does not carry over to the next showing.
        confirmed = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_code_1:
                // Every digit key asks canAppendDigit first, so decimal places stop growing once
                // the band's limit is reached; before the dot any number of digits is allowed.
                if (canAppendDigit()) {
                    inputText = inputText + "1";
                }
                break;
            case R.id.button_code_2:
                if (canAppendDigit()) {
                    inputText = inputText + "2";
                }
                break;
            case R.id.button_code_3:
                if (canAppendDigit()) {
                    inputText = inputText + "3";
                }
                break;
            case R.id.button_code_4:
                if (canAppendDigit()) {
                    inputText = inputText + "4";
                }
                break;
            case R.id.button_code_5:
                if (canAppendDigit()) {
                    inputText = inputText + "5";
                }
                break;
            case R.id.button_code_6:
                if (canAppendDigit()) {
                    inputText = inputText + "6";
                }
                break;
            case R.id.button_code_7:
                if (canAppendDigit()) {
                    inputText = inputText + "7";
                }
                break;
            case R.id.button_code_8:
                if (canAppendDigit()) {
                    inputText = inputText + "8";
                }
                break;
            case R.id.button_code_9:
                if (canAppendDigit()) {
                    inputText = inputText + "9";
                }
                break;
            case R.id.button_code_0:
                if (canAppendDigit()) {
                    inputText = inputText + "0";
                }
                break;
            case R.id.button_code_00:
                // Each zero is checked, so with {3, 2, 1} the text "12.3" becomes "12.30".
                if (canAppendDigit()) {
                    inputText = inputText + "0";
                    if (canAppendDigit()) {
                        inputText = inputText + "0";
                    }
                }
                break;
            case R.id.button_dot:
                // A dot needs at least one character before it and is added only once.
                if (inputText.length() != 0) {
                    if (!inputText.toString().contains(".")) {
                        inputText = inputText + ".";
                    }
                }
                break;
            case R.id.button_search:
            case R.id.layout_stock_search:
                // When the listener is a PriceAlertDialog, a tap on the search layout is turned
                // into a click on the search button, which runs this method again to confirm and
                // dismiss; break then lets the display step run.
                if (valueListener instanceof PriceAlertDialog && v.getId() != R.id.button_search) {
                    getView().findViewById(R.id.button_search).performClick();
                    break;
                }
                // Only the search button confirms; the search layout reaches dismiss with confirmed
                // still false. confirmed is set even when the input is empty or fails to parse,
                // and the listener's return value is not read.
                if (v.getId() == R.id.button_search) {
                    confirmed = true;
                    if (valueListener != null && inputText.length() != 0) {
                        try {
                            valueListener.onValueSet(Float.parseFloat(inputText.toString()));
                        } catch (Exception e) {
                        }
                    }
                }
                dismiss();
                break;
            case R.id.button_delete:
                // Removes the last character, dot included; on empty input nothing changes.
                if (inputText.length() != 0) {
                    inputText = inputText.subSequence(0, inputText.length() - 1);
                }
                break;
            // The hand keys close the pad and open a full-screen page; return skips the display
            // step.
            case R.id.button_hand_setting_right:
            case R.id.button_hand_setting_left:
                dismiss();
                Bundle b = new Bundle();
                b.putInt("page", 22);
                ((MainActivity) getActivity()).showFullScreen(54, b, R.id.container_surface);
                return;
        }

        // The whole display step, clamp included, runs only with a target view; without one the
        // pad's own text is not refreshed either.
        if (targetTextView != null) {
            if (inputText.length() != 0) {
                try {
                    float f = Float.parseFloat(inputText.toString());
                    // Clamping replaces the text with the whole number maxValue, dropping
                    // decimals: with maxValue 500, "5000" and "500.5" both become "500". A parse
                    // failure skips the update.
                    if (f > maxValue && maxValue > 0) {
                        inputText = maxValue + "";
                    }
                    inputTextView.setText(inputText);
                    targetTextView.setText(inputText);
                } catch (Exception e) {
                }
            } else {
                inputTextView.setText("");
                targetTextView.setText("");
            }
        }
    }

    /**
     * Receives the parsed value when the search button confirms.
     */
    public interface ValueListener {
        boolean onValueSet(float f);
    }
}
