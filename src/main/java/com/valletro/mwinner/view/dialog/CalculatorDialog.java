/*
 * Estimates the cost of an IPO application. The price, levy rate and trading-fee rate come in a
 * Bundle handed over through setData. The user fills in quantity, deposit, interest rate and day
 * count by tapping fields that open the activity's number pad. The calculate button then turns
 * those field texts into an application amount, three fees, financing interest and a total. The
 * Bundle is kept across recreation through the saved instance state, and the interest toggle
 * decides whether fees and interest are added at all.
 */
package com.valletro.mwinner.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.fragment.BaseDialogFragment;

public class CalculatorDialog extends BaseDialogFragment implements View.OnClickListener, NumberInputDialog.OnInputListener {

	public static final String EXTRA_IPO_PRICE = "price";
	public static final String EXTRA_SFC_TRANSACTION_LEVY = "sfc_transaction_levy";
	public static final String EXTRA_EXCHANGE_TRADING_FEE = "ex_trade_fee";
	/**
	 * Key under which mBundle is saved, so the price and rates survive the fragment being
	 * recreated.
	 */
	private static final String STATE_DATA = "calculator_data";

	private float mTransactionLevy;
	private float mExTradeFee;
	private float mStockPrice;

	private TextView mTextViewQuantity;
	private TextView mTextViewInterest;
	private TextView mTextViewDeposit;
	private TextView mTextViewNoOfDays;
	private TextView mTextViewApplicationAmount;
	private TextView mTextViewBrokerageFee;
	private TextView mTextViewSfcTransactionLevy;
	private TextView mTextViewExTradingFee;
	private TextView mTextViewInterestAmount;
	private TextView mTextViewTotal;

	private TextView mTextViewPctSfcTransactionLevy;
	private TextView mTExtViewPctExTradingFee;

	private Button mButtonInterestEnable;
	private boolean mIsInterestEnable;
	/**
	 * Source of the price and rates; it must be set through setData or restored from saved state
	 * before onInitView reads it.
	 */
	private Bundle mBundle;

	@Override
	protected Request onCreateRequest(int id) {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.CalculatorTheme);
		// Restoring only while mBundle is still null lets a bundle passed in through setData take
		// precedence over the saved copy.
		if (savedInstanceState != null && mBundle == null) {
			mBundle = savedInstanceState.getBundle(STATE_DATA);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle(STATE_DATA, mBundle);
	}

	@Override
	protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_calculator, container, false);
		mButtonInterestEnable = (Button) view.findViewById(R.id.button_enable_interest);
		mTextViewQuantity = (TextView) view.findViewById(R.id.text_view_quantity);
		mTextViewInterest = (TextView) view.findViewById(R.id.text_view_interest);
		mTextViewNoOfDays = (TextView) view.findViewById(R.id.text_view_no_of_days);
		mTextViewDeposit = (TextView) view.findViewById(R.id.text_view_deposit);
		mTextViewApplicationAmount = (TextView) view.findViewById(R.id.text_view_application_amount);
		mTextViewBrokerageFee = (TextView) view.findViewById(R.id.text_view_brokerage_fee);
		mTextViewSfcTransactionLevy = (TextView) view.findViewById(R.id.text_view_sfc_transaction_levy);
		mTextViewPctSfcTransactionLevy = (TextView) view.findViewById(R.id.text_view_pct_transaction_levy);
		mTextViewExTradingFee = (TextView) view.findViewById(R.id.text_view_exchange_trading_fee);
		mTExtViewPctExTradingFee = (TextView) view.findViewById(R.id.text_view_pct_ex_trading_fee);
		mTextViewInterestAmount = (TextView) view.findViewById(R.id.text_view_interest_amount);
		mTextViewTotal = (TextView) view.findViewById(R.id.text_view_total);
		return view;
	}

	@Override
	protected void onInitView(View view) {
		// Missing keys fall back to 0, which makes the application amount or the matching fee 0.
		mStockPrice = mBundle.getFloat(EXTRA_IPO_PRICE, 0);
		mTransactionLevy = mBundle.getFloat(EXTRA_SFC_TRANSACTION_LEVY, 0);
		mExTradeFee = mBundle.getFloat(EXTRA_EXCHANGE_TRADING_FEE, 0);
		// Every freshly built view starts with interest enabled, whatever the toggle was before.
		mIsInterestEnable = true;
	}

	@Override
	protected void onSetView(View view) {
		mButtonInterestEnable.setOnClickListener(this);
		mTextViewQuantity.setOnClickListener(this);
		mTextViewInterest.setOnClickListener(this);
		mTextViewNoOfDays.setOnClickListener(this);
		mTextViewDeposit.setOnClickListener(this);
		view.findViewById(R.id.button_cancel).setOnClickListener(this);
		view.findViewById(R.id.button_calculate).setOnClickListener(this);
		// Rates are shown to three decimals with a percent sign, through the
		// R.string.cal_pct_amount template.
		mTextViewPctSfcTransactionLevy.setText(getString(R.string.cal_pct_amount, Util.format(mTransactionLevy, 3) + "%"));
		mTExtViewPctExTradingFee.setText(getString(R.string.cal_pct_amount, Util.format(mExTradeFee, 3) + "%"));
		setButtonText();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_enable_interest:
			mIsInterestEnable = !mIsInterestEnable;
			setButtonText();
			break;
		case R.id.text_view_quantity:
			((MainActivity) getActivity()).showNumberInputDialog((TextView)view, this, true);
			break;
		case R.id.text_view_interest:
		case R.id.text_view_no_of_days:
		case R.id.text_view_deposit:
			if (mIsInterestEnable) {
				((MainActivity) getActivity()).showNumberInputDialog((TextView)view, this, true);
			}
			break;
		case R.id.button_cancel:
			dismiss();
			break;
		case R.id.button_calculate:
			float interestAmount = 0f;
			float quantity = 0f;
			float applicationAmount = 0f;
			float brokerageFee = 0f;
			float sfc = 0f;
			float exTradingFee = 0f;
			
			float ipoCaculate = 0;
			
			// An empty field counts as 0; Float.parseFloat throws NumberFormatException for any
			// other text it cannot read.
			if (!mTextViewQuantity.getText().toString().equals("")) {
				quantity = Float.parseFloat(mTextViewQuantity.getText().toString());
				applicationAmount = quantity * mStockPrice;
			}
			mTextViewApplicationAmount.setText(Util.format(applicationAmount, 0, true));
			// With interest off, brokerage, levy and trading fee also stay 0, so the total is just
			// the application amount.
			if (mIsInterestEnable) {
				float deposit = 0f;
				float interest = 0f;
				float noOfDays = 0f;
				// Brokerage is fixed at 1% of the application amount; the levy and trading fee use
				// rates given in percent, so they are divided by 100.
				brokerageFee = (applicationAmount / 100);
				sfc = applicationAmount * (mTransactionLevy / 100);
				exTradingFee = applicationAmount * (mExTradeFee / 100);
				
				// Each fee is rounded to two decimals before summing, so the fee total agrees with
				// the two-decimal figures shown.
				ipoCaculate = roundTo2Dp(brokerageFee) + roundTo2Dp(sfc) + roundTo2Dp(exTradingFee);
				
				if (!mTextViewDeposit.getText().toString().equals("")) {
					deposit = Float.parseFloat(mTextViewDeposit.getText().toString());
				}
				if (!mTextViewInterest.getText().toString().equals("")) {
					interest = Float.parseFloat(mTextViewInterest.getText().toString());
				}
				if (!mTextViewNoOfDays.getText().toString().equals("")) {
					noOfDays = Float.parseFloat(mTextViewNoOfDays.getText().toString());
				}
				// Interest is charged only on the part not covered by the deposit, over a 365-day
				// year. For example, quantity 1000 at price 10 gives 10000, and fees at levy
				// 0.003% and fee 0.005% give 100 + 0.3 + 0.5 = 100.8. With deposit 10, rate 5 and
				// 7 days, interest is 10100.8 × 0.9 × 0.05 × 7/365 ≈ 8.72, for a total ≈ 10109.52.
				interestAmount = (applicationAmount + ipoCaculate) * (1 - (deposit / 100)) * (interest / 100) * (noOfDays / 365);
			}
			float total = applicationAmount + ipoCaculate + interestAmount;
			mTextViewBrokerageFee.setText(Util.format(brokerageFee, 2));
			mTextViewSfcTransactionLevy.setText(Util.format(sfc, 2));
			mTextViewExTradingFee.setText(Util.format(exTradingFee, 2));
			mTextViewInterestAmount.setText(Util.format(interestAmount, 2));
			mTextViewTotal.setText(Util.format(total, 0, true, 2));
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps the toggle label and the enabled state of the three interest fields in step with
	 * mIsInterestEnable.
	 */
	private void setButtonText() {
		if (mIsInterestEnable) {
			mButtonInterestEnable.setText(getString(R.string.cal_enable));
			mTextViewInterest.setEnabled(true);
			mTextViewNoOfDays.setEnabled(true);
			mTextViewDeposit.setEnabled(true);
		} else {
			mButtonInterestEnable.setText(getString(R.string.cal_disable));
			mTextViewInterest.setEnabled(false);
			mTextViewNoOfDays.setEnabled(false);
			mTextViewDeposit.setEnabled(false);
		}
	}

	/**
	 * Must be called before the dialog is first shown; the reference is stored as given and saved
	 * with the instance state.
	 */
	public void setData(Bundle bundle) {
		mBundle = bundle;
	}

	@Override
	public boolean onInput(float value) {
		return false;
	}

	/**
	 * Round-trips through Util.format, so the formatted text must be something Float.parseFloat
	 * accepts.
	 */
	float roundTo2Dp(float f) {
		return Float.parseFloat(Util.format(f, 2));
	}

}
