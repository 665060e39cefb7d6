/*
 * Drives an on-screen numeric keypad that edits a number shown in a target TextView and hands the
 * parsed float to a listener on confirm. The constructor calls bindButtons, which wires every key
 * to onClick and orders the bottom row by the saved hand mode. show must be called before keys are
 * pressed, because it picks the target view, market and listener and resets the inputText that
 * onClick edits. Each key changes inputText, with digits checked against market-specific decimal
 * limits by isWithinDecimalLimit, and onClick then copies the result into the target view. cancel
 * restores the text the view had when show was called.
 */
package com.valletro.mwinner.util;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.model.Setting;

import app.theme.ThemeResourceSets;

public class NumericKeypad implements OnClickListener {

    /**
     * Maximum fractional digits for the low, middle and high value bands, read at indexes 0 to 2
     * by isWithinDecimalLimit.
     */
    public static final int[] DECIMAL_PLACES = { 3, 2, 1 };

    private Setting settings;
    private View rootView;
    private View inputLayout;
    private TextView targetView;
    /**
     * Text of the target view when show was called, which cancel writes back.
     */
    private String originalText;
    /**
     * Characters typed since show. It starts empty and is the source that onClick copies into
     * targetView.
     */
    private CharSequence inputText;
    private StockCodes.Market market;
    private ConfirmListener listener;
    private boolean confirmed = false, editing = false;
    private int[] decimalLimits = DECIMAL_PLACES;
    private int maxValue = 0;

    public interface ConfirmListener {
        void onConfirm(float value);
    }

    public NumericKeypad(View rootView, Setting settings) {
        this.rootView = rootView;
        this.settings = settings;
        bindButtons();
    }

    /**
     * Decides whether one more digit may be appended by testing the digits already after the dot
     * against the limit for the value's band. A limit of 3 lets a third decimal in but not a
     * fourth.
     */
    private boolean isWithinDecimalLimit() {
        String[] arr = inputText.toString().split("\\.");
        // Java's split drops trailing empty strings, so "12." also lands here and the first
        // decimal digit is always allowed, as is any digit on empty input.
        if (arr.length == 1) { // no dot
            return true;
        }
        try {
            // A parse failure is caught below and lets the digit through.
            double f = Double.parseDouble(inputText.toString());
            switch (market) {
                case HK: // limits below 10, up to 100 and above 100, then the general limits too
                    if (f < 10) {
                        if (arr[1].length() >= decimalLimits[0]) {
                            return false;
                        }
                    } else if (f <= 100) {
                        if (arr[1].length() >= decimalLimits[1]) {
                            return false;
                        }
                    } else {
                        if (arr[1].length() >= decimalLimits[2]) {
                            return false;
                        }
                    }
                // US example: at "12.34" the value is under 1000 and its 2 decimals are below
                // decimalLimits[0] of 3, so a digit is allowed, while at "12.345" the next one is
                // refused. From 100000 up no band matches and the digit is allowed.
                case US: // limits below 1000, 10000 and 100000
                    if (f < 1000) {
                        if (arr[1].length() >= decimalLimits[0]) {
                            return false;
                        }
                    } else if (f < 10000) {
                        if (arr[1].length() >= decimalLimits[1]) {
                            return false;
                        }
                    } else if (f < 100000) {
                        if (arr[1].length() >= decimalLimits[2]) {
                            return false;
                        }
                    }
                    break;
                // Markets other than HK and US have no decimal limit.
                default:
                    return true;
            }
        } catch (Exception e) {

        }
        return true;
    }


    /**
     * Runs once, from the constructor, so a change of hand mode only shows once a new
     * NumericKeypad is made.
     */
    private void bindButtons() {
        inputLayout = rootView.findViewById(R.id.layout_input_code);
        rootView.findViewById(R.id.button_code_1).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_2).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_3).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_4).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_5).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_6).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_7).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_8).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_9).setOnClickListener(this);
        View zeroButton = rootView.findViewById(R.id.button_code_0);
        zeroButton.setOnClickListener(this);
        View doubleZeroButton = rootView.findViewById(R.id.button_code_00);
        doubleZeroButton.setOnClickListener(this);

        Button btnSearch = (Button) rootView.findViewById(R.id.button_search);
        btnSearch.setOnClickListener(this);
        // The accent colour is taken from the theme array at index marketType, so marketType must
        // be a valid index into it.
        btnSearch.setTextColor(ThemeResourceSets.accentBlueAltColors[AppUtils.marketType]);

        View btnDelete = rootView.findViewById(R.id.button_delete);
        btnDelete.setOnClickListener(this);

        View btnDecimal = rootView.findViewById(R.id.button_dot);
        btnDecimal.setOnClickListener(this);

        // Hand mode 0 adds the bottom row as delete, dot, 0, confirm, and any other value adds
        // them in the reverse order so confirm sits at the other end.
        int handMode = settings.getIntExtra("hand_mode", 0);

        LinearLayout bottomInputContainer = rootView.findViewById(R.id.layout_bottom_input_container);
        // The container is emptied first so the four buttons can be re-added in the chosen order;
        // a view still attached to another parent would make addView throw.
        bottomInputContainer.removeAllViews();
        if (handMode == 0) {
            bottomInputContainer.addView(btnDelete);
            bottomInputContainer.addView(btnDecimal);
            bottomInputContainer.addView(zeroButton);
            bottomInputContainer.addView(btnSearch);
        } else {
            bottomInputContainer.addView(btnSearch);
            bottomInputContainer.addView(zeroButton);
            bottomInputContainer.addView(btnDecimal);
            bottomInputContainer.addView(btnDelete);
        }
    }

    /**
     * Unlike hide, this also restores the original text and uses GONE, so the input layout gives
     * up its space.
     */
    public void cancel() {
        if (targetView != null) {
            inputText = originalText;
            targetView.setText(inputText);
        }
        inputLayout.setVisibility(View.GONE);
    }

    /**
     * With a null targetView the layout is still shown, but inputText and the target's text are
     * not reset.
     */
    public void show(TextView targetView, StockCodes.Market market, ConfirmListener confirmListener) {
        inputLayout.setVisibility(View.VISIBLE);
        this.targetView = targetView;
        this.market = market;
        this.listener = confirmListener;
        confirmed = false;

        if (this.targetView == null) {
            return;
        }

        originalText = targetView.getText().toString();

        // Input starts empty rather than from the existing value, and the old text is kept only
        // for cancel.
        inputText = "";
        this.targetView.setText(inputText);
    }

    /**
     * INVISIBLE keeps the layout's space, and inputText and the target view are left unchanged.
     */
    public void hide() {
        inputLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_code_0:
            	if (isWithinDecimalLimit()) {
                    inputText += "0";
            	}
                break;
            case R.id.button_code_1:
            	if (isWithinDecimalLimit()) {
                	inputText += "1";
            	}
                break;
            case R.id.button_code_2:
            	if (isWithinDecimalLimit()) {
                	inputText += "2";
            	}
                break;
            case R.id.button_code_3:
            	if (isWithinDecimalLimit()) {
                	inputText += "3";
            	}
                break;
            case R.id.button_code_4:
            	if (isWithinDecimalLimit()) {
                	inputText += "4";
            	}
                break;
            case R.id.button_code_5:
            	if (isWithinDecimalLimit()) {
                    inputText += "5";
            	}
                break;
            case R.id.button_code_6:
            	if (isWithinDecimalLimit()) {
                    inputText += "6";
            	}
                break;
            case R.id.button_code_7:
            	if (isWithinDecimalLimit()) {
                    inputText += "7";
            	}
                break;
            case R.id.button_code_8:
            	if (isWithinDecimalLimit()) {
                    inputText += "8";
            	}
                break;
            case R.id.button_code_9:
            	if (isWithinDecimalLimit()) {
                	inputText += "9";
            	}
                break;
            // Each zero is checked on its own, so a band limit can stop after one: in the US band
            // under 1000, "1.23" becomes "1.230" and the second zero is refused.
            case R.id.button_code_00:
            	if (isWithinDecimalLimit()) {
                	inputText += "0";
                	if (isWithinDecimalLimit()) {
                    	inputText += "0";
                	}
            	}
                break;
            // A float parse failure is swallowed, and the listener is then not called. Empty input
            // or a missing listener counts as a cancel and restores the original text.
            case R.id.button_search:
                confirmed = true;
                if (listener != null && inputText.length() != 0) {
                    try {
                        listener.onConfirm(Float.parseFloat(inputText.toString()));
                    } catch (Exception e) {

                    }
                } else {
                    cancel();
                }
                // The layout is hidden with GONE in every case, after the listener has run.
                inputLayout.setVisibility(View.GONE);
                break;
            // For US, "123456" is at or above 100000, so no dot is added; isWithinDecimalLimit has
            // no band from 100000 up either.
            case R.id.button_dot:
                // the value is only parsed once the input is known to be a non-empty whole number
                if (inputText.length() != 0 && !inputText.toString().contains(".")
                        && (market != StockCodes.Market.US || !(Double.parseDouble(inputText.toString()) >= 100000))) {
                    inputText += ".";
                }
                break;
            // Removes the last character, which may be the dot, after which the dot key's
            // whole-number check applies again.
            case R.id.button_delete:
                if (inputText.length() != 0) {
                    inputText = inputText.subSequence(0, inputText.length() - 1);
                }
                break;
        }

        // Runs after every key, confirm included: after a cancel, inputText holds the original
        // text, so the view shows it again.
        if (targetView != null) {
            if (inputText.length() > 0) {
                try {
                    float value = Float.parseFloat(inputText.toString());
                    // A positive maxValue replaces any larger input with that value as an integer
                    // string, for example 250 with maxValue 200 becomes "200"; at 0 no cap
                    // applies.
                    if (value > maxValue && maxValue > 0) {
                        inputText = "" + maxValue;
                    }
                    this.targetView.setText(inputText);
                } catch (Exception e) {

                }
            } else {
                targetView.setText("");
            }
        }
    }
}
