/*
 * Provides a numeric keypad dialog that builds a stock code of up to five digits and hands it to
 * an OnEditListener when the search key is pressed. Each digit or delete tap updates mStockCode,
 * shows it in the dialog's own box and mirrors it into the caller's TextView given through
 * setTextViewInput. onInitView captures that view's text so that onDismiss can put it back when
 * the dialog closes without a search. setTextViewInput and setInputBoxDespText take effect only if
 * called before onInitView and onSetView run.
 */
package com.valletro.mwinner.view.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.fragment.BaseDialogFragment;

public class SimpleStockSearchDialog extends BaseDialogFragment implements View.OnClickListener {
    
    public interface OnEditListener {
        boolean onEdit(int stockCode);
    }

    /**
     * Digit values 0 to 9 equal what the fall-through in onClick yields for the buttons of the
     * same digits; SEARCH and DELETE are its two non-digit results.
     */
    protected static final int CODE_0 = 0;
    protected static final int CODE_1 = 1;
    protected static final int CODE_2 = 2;
    protected static final int CODE_3 = 3;
    protected static final int CODE_4 = 4;
    protected static final int CODE_5 = 5;
    protected static final int CODE_6 = 6;
    protected static final int CODE_7 = 7;
    protected static final int CODE_8 = 8;
    protected static final int CODE_9 = 9;
    protected static final int SEARCH = -2;
    protected static final int DELETE = -1;

    /**
     * Box inside the dialog that shows the digits typed so far; it is cleared when a search is
     * sent.
     */
    private TextView mTextViewInputBox;

    private TextView mTextViewInputBoxDesp;
    /**
     * Caller-owned view that mirrors the typed code; when null, only the dialog's own box changes.
     */
    private TextView mTextViewInput;
    private int mStockCode;
    private OnEditListener mOnEditListener;
    private String mInputBoxDesp;
    /**
     * Text that mTextViewInput held when the view was initialised; onDismiss restores it unless a
     * search happened.
     */
    private String mOriginalText;
    /**
     * Set once a search is sent, so onDismiss leaves the caller's view showing the chosen code.
     */
    private boolean mSearched;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
    }
    
    @Override
    protected Request onCreateRequest(int taskId) {
        // Returns no request, so this keypad never loads data through the request framework.
        return null;
    }
    
    @Override
    protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_simple_stock_input, container, false);
        
        mTextViewInputBox = (TextView) view.findViewById(R.id.text_view_input);
        mTextViewInputBoxDesp = (TextView) view.findViewById(R.id.text_view_input_desp);
        
        return view;
    }

    @Override
    protected void onInitView(View view) {
        // Each new view starts from an empty code, so digits from an earlier showing are not
        // carried over.
        mStockCode = 0;
        mOriginalText = mTextViewInput != null ? mTextViewInput.getText().toString() : null;
    }

    @Override
    protected void onSetView(View view) {
        view.findViewById(R.id.layout_stock_search).setOnClickListener(this);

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
        view.findViewById(R.id.button_search).setOnClickListener(this);
        view.findViewById(R.id.button_delete).setOnClickListener(this);
        
        mTextViewInputBoxDesp.setText(mInputBoxDesp);
    }

    @Override
    public void onClick(View v) {
        // code starts at SEARCH (-2) and each case passed adds one: search stays at -2, delete
        // ends at -1, digit 0 at 0, and digit 9 reaches 9 after eleven increments.
        int code = SEARCH;
        switch (v.getId()) {
        // Tapping the outer layout closes the dialog without a search, so onDismiss restores the
        // caller's text.
        case R.id.layout_stock_search:
            this.dismiss();
            break;

        // digit buttons fall through, each step adding one to the code
        case R.id.button_code_9:
            code++;
        case R.id.button_code_8:
            code++;
        case R.id.button_code_7:
            code++;
        case R.id.button_code_6:
            code++;
        case R.id.button_code_5:
            code++;
        case R.id.button_code_4:
            code++;
        case R.id.button_code_3:
            code++;
        case R.id.button_code_2:
            code++;
        case R.id.button_code_1:
            code++;
        case R.id.button_code_0:
            code++;
        case R.id.button_delete:
            code++;
        case R.id.button_search:
            if (code == SEARCH) { // search
                mTextViewInputBox.setText("");
                mSearched = true;
                
                if (mOnEditListener != null) {
                    mOnEditListener.onEdit(mStockCode);
                }

                this.dismiss();
            } else {
                if (code == DELETE) {
                    // Integer division drops the last digit, e.g. 123 becomes 12; at 0 the code
                    // stays 0.
                    mStockCode /= 10;
                } else {
                    // log10 of 0 is negative infinity, so the first digit is accepted; 9999 gives
                    // about 3.9999 and takes a fifth digit, while 10000 gives exactly 4 and
                    // further digits are ignored. Zeros typed while the code is 0 leave it at 0.
                    if (Math.log10(mStockCode) < 4) {// allow at most five digits
                        mStockCode *= 10;
                        mStockCode += code;
                    }
                }
                
                // A code of 0 is shown as an empty box rather than "0".
                String text = mStockCode > 0 ? String.valueOf(mStockCode) : "";
                mTextViewInputBox.setText(text);
                if (mTextViewInput != null) {
                    mTextViewInput.setText(text);
                }
            }

            break;
        default:
            break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closed without search: the caller's view gets back the text it had before typing.
        if (!mSearched && mTextViewInput != null && mOriginalText != null) {
            mTextViewInput.setText(mOriginalText);
        }
    }

    public void setTextViewInput(TextView textViewInput) {
        mTextViewInput = textViewInput;
    }
    
    public void setInputBoxDespText(String desp) {
    	mInputBoxDesp = desp;
    }

    public void setOnEditListener(OnEditListener l) {
        mOnEditListener = l;
    }
}
