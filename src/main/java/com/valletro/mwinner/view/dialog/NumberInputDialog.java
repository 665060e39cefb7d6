/*
 * A numeric pad pinned to the bottom of the screen that types straight into a target TextView
 * given by setTextViewInput. onStart saves the field's text and clears it, and each key edits the
 * mChar buffer and mirrors it into the field. The confirm button parses the buffer, passes the
 * number to the OnInputListener and closes the pad. Closing any other way makes onStop put the
 * saved text back, so the field keeps new text only after a confirmed entry.
 */
package com.valletro.mwinner.view.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.fragment.BaseDialogFragment;

public class NumberInputDialog extends BaseDialogFragment implements View.OnClickListener {

	/**
	 * Set through setIsShowDot before the view is set up; decides whether the decimal point key is
	 * shown.
	 */
	private boolean mIsShow;
	private TextView mTextViewInput;
	/**
	 * Text typed so far; each key press replaces it with a new String.
	 */
	private CharSequence mChar;
	private String mDefaultValue;
	private OnInputListener mOnInputListener;
	/**
	 * Set by the confirm button and cleared by onStart and onStop; onStop uses it to decide
	 * between keeping the new text and restoring the saved one.
	 */
	private boolean mIsOk = false;

	public interface OnInputListener {
		public boolean onInput(float value);
	}
	
	@Override
	protected Request onCreateRequest(int id) {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.NumberPadTheme);
	}

	@Override
	protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_number_input, container, false);
	}

	@Override
	protected void onInitView(View view) {
	}

	@Override
	protected void onSetView(View view) {
		// Tapping the area around the pad closes it without confirming, so the field gets its old
		// text back.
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
		view.findViewById(R.id.button_dot).setOnClickListener(this);
		if (mIsShow) {
			view.findViewById(R.id.button_dot).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.button_dot).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_stock_search:
			dismiss();
			break;
		case R.id.button_code_1:
			mChar = mChar + "1";
			break;
		case R.id.button_code_2:
			mChar = mChar + "2";
			break;
		case R.id.button_code_3:
			mChar = mChar + "3";
			break;
		case R.id.button_code_4:
			mChar = mChar + "4";
			break;
		case R.id.button_code_5:
			mChar = mChar + "5";
			break;
		case R.id.button_code_6:
			mChar = mChar + "6";
			break;
		case R.id.button_code_7:
			mChar = mChar + "7";
			break;
		case R.id.button_code_8:
			mChar = mChar + "8";
			break;
		case R.id.button_code_9:
			mChar = mChar + "9";
			break;
		case R.id.button_search:
			mIsOk = true;
			// Confirming with an empty buffer calls no listener but still closes as confirmed,
			// leaving the field empty.
			if (mOnInputListener != null && mChar.length()!= 0) {
				float value;
				try {
					// Text such as "1.2." or a lone "." fails to parse here.
					value = Float.parseFloat(mChar.toString());
				} catch (NumberFormatException e) {
					// Not a number yet; keep the pad open so the input can be corrected.
					mIsOk = false;
					break;
				}
				// The listener's return value is ignored.
				mOnInputListener.onInput(value);
			}
			dismiss();
			break;
		case R.id.button_dot:
			mChar = mChar + ".";
			break;
		case R.id.button_code_0:
			mChar = mChar + "0";
			break;
		case R.id.button_delete:
			// Removes the last character; on an empty buffer it does nothing.
			int index = mChar.length();
			if (index != 0) {
				mChar = mChar.subSequence(0, index-1);
			}
			
			break;
		default:
			break;
		}
		
		// Runs after every key, including a failed confirm, so the field always shows the buffer.
		if (mTextViewInput != null) {
			if (mChar.length() != 0) {
				mTextViewInput.setText(mChar);
			} else {
				mTextViewInput.setText("");
			}
		}
	}

	public void setTextViewInput(TextView textViewInput) {
		mTextViewInput = textViewInput;
	}
	
	public void setIsShowDot(boolean isShow) {
		mIsShow = isShow;
	}
	
	public void setOnInputListener(OnInputListener onInputListener) {
		mOnInputListener = onInputListener;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (!mIsOk) {
			if (mTextViewInput != null) {
				mTextViewInput.setText(mDefaultValue);
			}
		}
		mIsOk = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The pad sits at the foot of the page, the field it writes into in sight above it.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getDialog().getWindow().setGravity(Gravity.BOTTOM);
		mIsOk = false;
		if (mTextViewInput != null) {
			// Saved so onStop can restore it if the pad closes without a confirm.
			mDefaultValue = mTextViewInput.getText().toString();
			mChar = "";
			mTextViewInput.setText("");
		}
	}
}
