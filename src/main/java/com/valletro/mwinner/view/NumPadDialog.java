/*
 * A dialog keypad for typing a short number. createEditPadView tags each button with its value (0
 * to 9, NUM_GO or NUM_DEL) and routes every click to one listener, which appends a digit, deletes
 * the character before the cursor, or on go parses the text, passes it to the OnEditListener,
 * clears the field and dismisses. onKey maps hardware keys to the same buttons through
 * performClick, so keyboard and touch input share one path.
 */
package com.valletro.mwinner.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valletro.dzh.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Number Pad keyboard Dialog
 * 
 */
public class NumPadDialog extends Dialog implements DialogInterface.OnKeyListener {

	/**
	 * Go button number
	 */
	public static final int NUM_GO = 10;

	/**
	 * Delete button number
	 */
	public static final int NUM_DEL = 11;

	/**
	 * Most digits the input field takes; the digit branch stops appending once the text reaches
	 * this length.
	 */
	public static final int MAX_EDT_LENGTH = 5;

	/**
	 * The Layout Inflater
	 */
	private LayoutInflater mInflater;

	/**
	 * Input EditText
	 */
	private EditText mEditTextInput;
	/**
	 * On Edit Listener
	 */
	private OnEditListener onEditListener;

	/**
	 * Button collections
	 */
	private Map<Integer, Button> buttons = new HashMap<Integer, Button>();

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context
	 */
	public NumPadDialog(Context context) {
		super(context);

		// The inflater must be set before createEditPadView runs below.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		((TextView) super.findViewById(android.R.id.title)).setVisibility(View.GONE);
		// Fullscreen flag applied to the dialog window.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(createEditPadView());
		// Registers this dialog so hardware keys reach onKey.
		setOnKeyListener(this);
	}

	/**
	 * Set On Edit Listener
	 * 
	 * @param listener
	 *            On Edit Listener
	 */
	public void setOnEditListener(OnEditListener listener) {
		this.onEditListener = listener;
	}

	/**
	 * Handles clicks on the keypad buttons: digits, go and delete
	 */
	private View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every button was tagged with its Integer value in createEditPadView, so the tag
			// identifies the key.
			Integer number = (Integer) v.getTag();
			if (number >= 0 && number <= 9) {
				String btnText = number + "";
				StringBuffer editText = new StringBuffer();
				String originalText = mEditTextInput.getText().toString();
				editText.append(originalText);
				if (editText.length() < MAX_EDT_LENGTH) {
					// Each digit is one character and the text is under 5 long here, so this check
					// passes whenever the outer one does; the text grows to at most 5 digits.
					if ((editText.length() + btnText.length())<=6) editText.append(btnText);
				}
				// setText resets the cursor, so it is moved back to the end to keep the next
				// delete removing the last digit.
				mEditTextInput.setText(editText.toString());
				Selection.setSelection(mEditTextInput.getText(), editText.length());
			}
			else if (number == NUM_GO) {
				String code = mEditTextInput.getText().toString();
				// Empty input shows a message, and still clears and dismisses below.
				if (code.length() == 0) {

					Toast.makeText(NumPadDialog.this.getContext(), R.string.incorrect_input,
							Toast.LENGTH_LONG).show();
				}
				else if (onEditListener != null) {
					// At most 5 digits always fit an int; leading zeros drop out, e.g. "00123"
					// gives 123.
					onEditListener.onEdit(Integer.parseInt(code));
				}
				// Cleared so the dialog starts empty next time it is shown.
				mEditTextInput.setText("");
				dismiss();
			}
			else if (number == NUM_DEL) {
				// Cursor position; at 0 there is no character before it to delete.
				int nindx = Selection.getSelectionStart(mEditTextInput.getText());
				if (nindx > 0) {
					StringBuffer bf = new StringBuffer();
					String text = mEditTextInput.getText().toString();
					// Removes the character just before the cursor; e.g. text "1234" with cursor 2
					// gives head "1" and tail "34", so "134" with the cursor at 1.
					String head = text.substring(0, nindx - 1);
					String tail = "";
					if (nindx < text.length()) {
						tail = text.substring(nindx, text.length());
					}
					bf.append(head);
					bf.append(tail);
					mEditTextInput.setText(bf.toString());
					Selection.setSelection(mEditTextInput.getText(), nindx - 1);	
				}
			}
		}
	};

	/**
	 * Create stock edit pad
	 * 
	 * @return the generated number pad dialog view
	 */
	private View createEditPadView() {
		View v = mInflater.inflate(R.layout.num_pad_dialog, null);
		mEditTextInput = (EditText)v.findViewById(R.id.et_input);
		
		buttons.put(1, (Button) v.findViewById(R.id.button_1));
		buttons.put(2, (Button) v.findViewById(R.id.button_2));
		buttons.put(3, (Button) v.findViewById(R.id.button_3));
		buttons.put(4, (Button) v.findViewById(R.id.button_4));
		buttons.put(5, (Button) v.findViewById(R.id.button_5));
		buttons.put(6, (Button) v.findViewById(R.id.button_6));
		buttons.put(7, (Button) v.findViewById(R.id.button_7));
		buttons.put(8, (Button) v.findViewById(R.id.button_8));
		buttons.put(9, (Button) v.findViewById(R.id.button_9));
		buttons.put(0, (Button) v.findViewById(R.id.button_0));
		buttons.put(NUM_GO, (Button) v.findViewById(R.id.button_search));
		buttons.put(NUM_DEL, (Button) v.findViewById(R.id.button_delete));

		// Map order does not matter, since each button carries its own tag.
		for (Integer k : buttons.keySet()) {
			Button b = buttons.get(k);
			b.setTag(k);
			b.setOnClickListener(editClickListener);
		}

		return v;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		// Only key-down is handled, so one press makes one click instead of one for down and one
		// for up.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			Button btn = null;
			// digit keys and the top letter row of a hardware keyboard (P, Q, W, ... O) map to digits 0-9
			switch (keyCode) {

				case KeyEvent.KEYCODE_DEL:
					btn = buttons.get(NUM_DEL);
					break;
				case KeyEvent.KEYCODE_ENTER:
					btn = buttons.get(NUM_GO);
					break;
				case KeyEvent.KEYCODE_0:
				case KeyEvent.KEYCODE_P:
					btn = buttons.get(0);
					break;
				case KeyEvent.KEYCODE_1:
				case KeyEvent.KEYCODE_Q:
					btn = buttons.get(1);
					break;
				case KeyEvent.KEYCODE_2:
				case KeyEvent.KEYCODE_W:
					btn = buttons.get(2);
					break;
				case KeyEvent.KEYCODE_3:
				case KeyEvent.KEYCODE_E:
					btn = buttons.get(3);
					break;
				case KeyEvent.KEYCODE_4:
				case KeyEvent.KEYCODE_R:
					btn = buttons.get(4);
					break;
				case KeyEvent.KEYCODE_5:
				case KeyEvent.KEYCODE_T:
					btn = buttons.get(5);
					break;
				case KeyEvent.KEYCODE_6:
				case KeyEvent.KEYCODE_Y:
					btn = buttons.get(6);
					break;
				case KeyEvent.KEYCODE_7:
				case KeyEvent.KEYCODE_U:
					btn = buttons.get(7);
					break;
				case KeyEvent.KEYCODE_8:
				case KeyEvent.KEYCODE_I:
					btn = buttons.get(8);
					break;
				case KeyEvent.KEYCODE_9:
				case KeyEvent.KEYCODE_O:
					btn = buttons.get(9);
					break;
				default:
					break;
			}
			if (btn != null) {
				// performClick runs the same click listener as a touch, and returning true
				// consumes the key.
				btn.performClick();
				return true;
			}

		}
		// Returns false for unmapped keys, so default key handling still runs.
		return false;
	}


	/**
	 * OnEditListener
	 */
	public interface OnEditListener {
		/**
		 * Called with the entered number
		 * 
		 * @param value entered number
		 * @return listener result
		 */
		boolean onEdit(int value);
	}

}
