/*
 * A numeric keypad dialog that types into a caller-supplied TextView and, when maxDigits is
 * positive, caps how many digits the text may hold, dots not counted. Callers set the flags,
 * description, limit, listener and target before the view is built, because bindListeners reads
 * them to show or hide the dot key and search bar and uses the "hand_mode" setting to order the
 * bottom row. onStart saves the target's text, onClick edits inputText and mirrors it into the pad
 * and the target when one is set, and onStop restores the saved text unless a non-empty value was
 * confirmed. onDismiss clears inputText and notifies ConfirmListener.
 */
package app.dialog.input;

import android.content.Context;
import android.content.DialogInterface;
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

public class LimitedNumberInputDialog extends BaseRequestFragment implements View.OnClickListener {

    private boolean showSearchBar = false;
    private boolean showDotButton = true;
    private TextView inputTextView;
    private TextView descriptionView;
    private TextView targetTextView;
    /**
     * Typed text, grown and shrunk by onClick; it survives stop and start and is cleared only in
     * onDismiss.
     */
    private CharSequence inputText = "";
    private ConfirmListener listener;
    private String description;
    private Setting settings;
    /**
     * Set by a non-empty confirm and read, then reset, by onStop to decide whether savedText goes
     * back into the target.
     */
    private boolean confirmed = false;
    /**
     * Zero or less means no limit; otherwise the most digits inputText may hold, the dot excluded.
     */
    private int maxDigits = 0;
    /**
     * Target text captured in onStart and put back by onStop when nothing was confirmed.
     */
    private String savedText;

    @Override
    protected Request createRequest(int id) {
        return null;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_number_input_2, container, false);
        inputTextView = (TextView) v.findViewById(R.id.text_view_input);
        descriptionView = (TextView) v.findViewById(R.id.text_view_input_desp);
        // The host activity must be a MainActivity or this cast throws; settings is read later in
        // bindListeners, so createView has to run first.
        settings = ((MainActivity) getActivity()).getSetting();
        return v;
    }

    @Override
    protected void initViews(View view) {
    }

    @Override
    protected void bindListeners(View view) {
        view.findViewById(R.id.layout_stock_search).setOnClickListener(this);
        view.findViewById(R.id.button_code_000).setOnClickListener(this);
        view.findViewById(R.id.button_code_00).setOnClickListener(this);
        view.findViewById(R.id.button_code_0).setOnClickListener(this);
        view.findViewById(R.id.button_code_1).setOnClickListener(this);
        view.findViewById(R.id.button_code_2).setOnClickListener(this);
        view.findViewById(R.id.button_code_3).setOnClickListener(this);
        view.findViewById(R.id.button_code_4).setOnClickListener(this);
        view.findViewById(R.id.button_code_5).setOnClickListener(this);
        view.findViewById(R.id.button_code_6).setOnClickListener(this);
        view.findViewById(R.id.button_code_7).setOnClickListener(this);
        view.findViewById(R.id.button_code_8).setOnClickListener(this);
        view.findViewById(R.id.button_code_9).setOnClickListener(this);
        View queding = view.findViewById(R.id.button_confirm);
        queding.setOnClickListener(this);
        View delete = view.findViewById(R.id.button_delete);
        delete.setOnClickListener(this);
        View dot = view.findViewById(R.id.button_dot);
        dot.setOnClickListener(this);
        View rightHand = view.findViewById(R.id.button_hand_setting_right);
        rightHand.setOnClickListener(this);
        View leftHand = view.findViewById(R.id.button_hand_setting_left);
        leftHand.setOnClickListener(this);

        // Both visibility flags are read here, so setDotButtonVisible and setSearchBarVisible only
        // take effect when called before the view is bound.
        if (showDotButton) {
            view.findViewById(R.id.button_dot).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.button_dot).setVisibility(View.GONE);
        }

        if (showSearchBar) {
            view.findViewById(R.id.layout_search_bar).setVisibility(View.VISIBLE);
            // The description is written only when the search bar is shown; otherwise it stays
            // unused.
            descriptionView.setText(description);
        } else {
            view.findViewById(R.id.layout_search_bar).setVisibility(View.GONE);
        }

        // Arrange the bottom row according to the hand mode setting.
        int handMode = settings.getIntExtra("hand_mode", 0);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.layout_bottom_input_container);
        LinearLayout innerContainer = (LinearLayout) view.findViewById(R.id.layout_bottom_input_inner_container);
        // Both containers are emptied so the same views can be re-added below in the order the
        // hand mode asks for.
        container.removeAllViews();
        innerContainer.removeAllViews();

        // Non-zero mode puts confirm first with its left margin removed, then dot, delete and the
        // left hand key; mode zero puts the inner row first with the right hand key, delete and
        // dot, then confirm. Only the hand key added for the current mode is made visible.
        if (handMode != 0) {
            ((LinearLayout.LayoutParams) queding.getLayoutParams()).leftMargin = 0;
            queding.invalidate();
            container.addView(queding);
            container.addView(innerContainer);
            innerContainer.addView(dot);
            innerContainer.addView(delete);
            innerContainer.addView(leftHand);
            leftHand.setVisibility(View.VISIBLE);
        } else {
            container.addView(innerContainer);
            container.addView(queding);
            innerContainer.addView(rightHand);
            innerContainer.addView(delete);
            innerContainer.addView(dot);
            rightHand.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sums five keypad rows and, when the search bar is shown, one search row, then rounds to
     * whole pixels; with 50 px rows and a 40 px search row that is 250, or 290 with the bar.
     */
    public int calculatePopupHeight(Context context) {
        float horizontalBarHeight = context.getResources().getDimension(R.dimen.dialog_numpad_row_height) * 5;
        int combinedHeight = Math.round(showSearchBar ? (horizontalBarHeight
                + context.getResources().getDimension(R.dimen.dialog_numpad_row_search_height)) : horizontalBarHeight);
        return combinedHeight;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMaxDigits(int maxDigits) {
        this.maxDigits = maxDigits;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, R.style.NumberPadTheme);
    }

    public void setSearchBarVisible(boolean visible) {
        showSearchBar = visible;
    }

    public void setDotButtonVisible(boolean visible) {
        showDotButton = visible;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void setTargetTextView(TextView targetTextView) {
        this.targetTextView = targetTextView;
    }

    // Remember the target's text and show it while the input is empty.
    @Override
    public void onStart() {
        super.onStart();
        // The pad sits at the foot of the page, the field it writes into in sight above it.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        // Each showing starts unconfirmed, so onStop restores the target unless this showing
        // confirms.
        confirmed = false;
        if (targetTextView != null) {
            savedText = targetTextView.getText().toString();
            // Text typed before a stop is shown again; otherwise both the pad and the target show
            // the saved text.
            if (inputText.length() != 0) {
                targetTextView.setText(inputText);
                inputTextView.setText(inputText);
            } else {
                targetTextView.setText(savedText);
                inputTextView.setText(savedText);
            }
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
        // Cleared here too, so a confirm does not carry over to the next showing.
        confirmed = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The hand keys close the pad and open a full-screen page; return skips the digit
            // limit and the display update below.
            case R.id.button_hand_setting_right:
            case R.id.button_hand_setting_left:
                dismiss();
                Bundle b = new Bundle();
                b.putInt("page", 22);
                ((MainActivity) getActivity()).showFullScreen(54, b, R.id.container_surface);
                return;
        }

        // Once the digit limit is reached only delete, confirm and the search layout are accepted.
        if (maxDigits > 0 && inputText.toString().replace(".", "").length() >= maxDigits
                && v.getId() != R.id.button_delete && v.getId() != R.id.button_confirm
                && v.getId() != R.id.layout_stock_search) {
            // The dot is not counted, yet the dot key is blocked too. With
            // maxDigits 4, "12.34" accepts only delete, confirm and the search layout.
            return;
        }

        switch (v.getId()) {
            case R.id.button_code_1:
                inputText = inputText + "1";
                break;
            case R.id.button_code_2:
                inputText = inputText + "2";
                break;
            case R.id.button_code_3:
                inputText = inputText + "3";
                break;
            case R.id.button_code_4:
                inputText = inputText + "4";
                break;
            case R.id.button_code_5:
                inputText = inputText + "5";
                break;
            case R.id.button_code_6:
                inputText = inputText + "6";
                break;
            case R.id.button_code_7:
                inputText = inputText + "7";
                break;
            case R.id.button_code_8:
                inputText = inputText + "8";
                break;
            case R.id.button_code_9:
                inputText = inputText + "9";
                break;
            case R.id.button_code_0:
                inputText = inputText + "0";
                break;
            // The limit check above lets through only text with fewer than maxDigits digits, so
            // adding two zeros overshoots by at most one and one trim is enough: maxDigits 4 turns
            // "123" into "12300", trimmed to "1230".
            case R.id.button_code_00:
                if (maxDigits > 0) {
                    inputText = inputText + "00";
                    if (inputText.toString().replace(".", "").length() > maxDigits) {
                        inputText = inputText.subSequence(0, inputText.length() - 1);
                    }
                } else {
                    inputText = inputText + "00";
                }
                break;
            // Three zeros can overshoot by up to two, hence the loop; each trim removes an
            // appended zero, never the dot. With maxDigits 4, "12" becomes "12000", then "1200".
            case R.id.button_code_000:
                if (maxDigits > 0) {
                    inputText = inputText + "000";
                    while (inputText.toString().replace(".", "").length() > maxDigits) {
                        inputText = inputText.subSequence(0, inputText.length() - 1);
                    }
                } else {
                    inputText = inputText + "000";
                }
                break;
            // A dot needs at least one character before it and is added only once.
            case R.id.button_dot:
                if (inputText.length() != 0) {
                    if (!inputText.toString().contains(".")) {
                        inputText = inputText + ".";
                    }
                }
                break;
            case R.id.button_confirm:
            case R.id.layout_stock_search:
                // confirmed is set for any non-empty input, even unparsable. Only the confirm button
                // calls the listener; parse errors are swallowed.
                if (v.getId() == R.id.button_confirm) {
                    confirmed = inputText.length() != 0;
                    if (listener != null && inputText.length() != 0) {
                        try {
                            listener.onValueSet(Float.parseFloat(inputText.toString()));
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
        }

        // Also runs after confirm; after an empty confirm onStop restores the saved text.
        if (targetTextView != null) {
            if (inputText.length() != 0) {
                inputTextView.setText(inputText);
                targetTextView.setText(inputText);
            } else {
                inputTextView.setText("");
                targetTextView.setText("");
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // inputText is cleared once the dialog closes, so the next onStart shows the target's
        // saved text; the listener's onDismiss runs after a confirm as well as after a cancel.
        super.onDismiss(dialog);
        inputText = "";
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * Callback for the confirmed value; this dialog ignores the boolean onValueSet returns.
     */
    public interface ConfirmListener {
        public boolean onValueSet(float f);

        void onDismiss();
    }
}
