/*
 * Shows a purchase cost calculator as a dialog fragment. The price and two rate percentages come
 * from a Bundle given to setInputBundle, which must be called before initViews reads it. The user
 * enters the quantity and the optional interest inputs through the activity's number pad. The
 * calculate button writes the amount, fees, interest and total into the result views, and
 * interestEnabled, flipped by a toggle button, decides both whether the interest inputs are
 * enabled and whether interest is added.
 */
package app.dialog.input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;

import app.fragments.BaseRequestFragment;

public class InterestCalculatorDialog extends BaseRequestFragment 
implements View.OnClickListener,
			 NumberInputDialog.ValueListener {
	
	private Bundle arguments;

	private Button interestToggleButton;
	
	private TextView quantityView;
	private TextView interestView;
	private TextView noOfDaysView;
	private TextView depositView;
	
	private TextView applicationAmountView;
	private TextView brokerageFeeView;
	private TextView sfcLevyView;
	private TextView pctTransactionLevyView;
	private TextView exchangeFeeView;
	private TextView pctExTradingFeeView;
	private TextView interestAmountView;
	private TextView totalView;
	
	
	private float price;
	private float sfcLevyRate;
	private float exTradeFeeRate;
	private boolean interestEnabled;
	
	/**
	 * Parses the two-decimal string from AppUtils.formatDecimal back into a float, so the result
	 * carries the displayed rounding.
	 */
	float roundToTwoDecimals(float value)
	  {
	    return Float.parseFloat(AppUtils.formatDecimal(value, 2));
	  }
	
	/**
	 * Keeps the toggle label and the three interest inputs in step with interestEnabled; call it
	 * after every change to the flag.
	 */
	private void updateInterestState() {
		if (this.interestEnabled) {
			this.interestToggleButton.setText(getString(R.string.cal_enable));
			this.interestView.setEnabled(true);
			this.noOfDaysView.setEnabled(true);
			this.depositView.setEnabled(true);
		} else {
			this.interestToggleButton.setText(getString(R.string.cal_disable));
			this.interestView.setEnabled(false);
			this.noOfDaysView.setEnabled(false);
			this.depositView.setEnabled(false);
		}
	}

	@Override
	protected Request createRequest(int requestCode) {
		return null;
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_calculator, container, false);
		
		this.interestToggleButton = ((Button) view.findViewById(R.id.button_enable_interest));
		
		this.quantityView = ((TextView) view.findViewById(R.id.text_view_quantity));
		this.interestView = ((TextView) view.findViewById(R.id.text_view_interest));
		this.noOfDaysView = ((TextView) view.findViewById(R.id.text_view_no_of_days));
		this.depositView = ((TextView) view.findViewById(R.id.text_view_deposit));
		
		this.applicationAmountView = ((TextView) view.findViewById(R.id.text_view_application_amount));
		this.brokerageFeeView = ((TextView) view.findViewById(R.id.text_view_brokerage_fee));
		this.sfcLevyView = ((TextView) view.findViewById(R.id.text_view_sfc_transaction_levy));
		this.pctTransactionLevyView = ((TextView) view.findViewById(R.id.text_view_pct_transaction_levy));
		this.exchangeFeeView = ((TextView) view.findViewById(R.id.text_view_exchange_trading_fee));
		this.pctExTradingFeeView = ((TextView) view.findViewById(R.id.text_view_pct_ex_trading_fee));
		this.interestAmountView = ((TextView) view.findViewById(R.id.text_view_interest_amount));
		this.totalView = ((TextView) view.findViewById(R.id.text_view_total));
		
		return view;
	}

	@Override
	protected void initViews(View view) {
		// Missing keys fall back to 0, which makes the amount or the matching fee zero.
		this.price = this.arguments.getFloat("price", 0.0F);
		this.sfcLevyRate = this.arguments.getFloat("sfc_transaction_levy", 0.0F);
		this.exTradeFeeRate = this.arguments.getFloat("ex_trade_fee", 0.0F);
		// Interest starts enabled each time the views are initialized.
		this.interestEnabled = true;
	}

	@Override
	protected void bindListeners(View view) {
		this.interestToggleButton.setOnClickListener(this);
		
		this.quantityView.setOnClickListener(this);
		this.interestView.setOnClickListener(this);
		this.noOfDaysView.setOnClickListener(this);
		this.depositView.setOnClickListener(this);
		
		view.findViewById(R.id.button_cancel).setOnClickListener(this);
		view.findViewById(R.id.button_calculate).setOnClickListener(this);
		
		// Rates are shown with three decimals plus a percent sign, using the values read in
		// initViews.
		this.pctTransactionLevyView.setText(getString(R.string.cal_pct_amount, AppUtils.formatDecimal(this.sfcLevyRate, 3) + "%"));
		this.pctExTradingFeeView.setText(getString(R.string.cal_pct_amount, AppUtils.formatDecimal(this.exTradeFeeRate, 3) + "%"));
		
		updateInterestState();
	}

	
	public void setInputBundle(Bundle bundle) {
		this.arguments = bundle;
		  }

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);
	    setStyle(2, R.style.CalculatorTheme);
	  }


	@Override
	public boolean onValueSet(float value) {
		// Returns false without using the value; the calculation reads its inputs from the text
		// views instead.
		return false;
	}


	@Override
	public void onClick(View v) {
		  switch (v.getId())
		    {
		    default:
		      return;
		    case R.id.text_view_quantity:
		      ((MainActivity)getActivity()).showNumberPad((TextView)v, this, true);
		      return;
		    case R.id.text_view_interest:
		    case R.id.text_view_no_of_days:
		    case R.id.text_view_deposit:
		      // These views are also disabled while interest is off, and this check keeps the
		      // number pad from opening for them too.
		      if (this.interestEnabled)
		        ((MainActivity)getActivity()).showNumberPad((TextView)v, this, true);
		      return;
		    case R.id.button_enable_interest:
		    	this.interestEnabled = (!this.interestEnabled);
		    	updateInterestState();
		    	return;
		    case R.id.button_cancel:
		    	dismiss();
		    	return;
		    case R.id.button_calculate:
		    	
		    	
				float quantity;
		    	  
				// An empty field counts as 0; any other text is parsed with Float.parseFloat.
				if (!this.quantityView.getText().toString().equals("")) {
					quantity = Float.parseFloat(this.quantityView.getText().toString());
			      	}else{
			      		quantity = 0.0F;
			      	}
				float applicationAmout = quantity * this.price;
				
				this.applicationAmountView.setText(AppUtils.formatFixed(applicationAmout, 0, true));
				
				// Brokerage is a flat 1% of the amount. Each rate is a percentage, so it is
				// divided by 100 before multiplying.
				float brokerageFee = applicationAmout / 100.0F;
			    float sfcTransactionLevy = this.sfcLevyRate / 100.0F * applicationAmout;
			    float exchangeTradingFee = this.exTradeFeeRate / 100.0F * applicationAmout;
			    // Each fee is rounded to two decimals before summing. For example, amount 10000
			    // with rates 0.0027 and 0.005 gives 100 + 0.27 + 0.5 = 100.77.
			    float roundFixedApplicationAmout = roundToTwoDecimals(brokerageFee) + roundToTwoDecimals(sfcTransactionLevy) + roundToTwoDecimals(exchangeTradingFee);
			    
			    float interest = 0.0F;
				if(this.interestEnabled){
					float deposit;
					
					if (this.depositView.getText().toString().equals("")) {
						deposit = 0.0F;
					}else{
						deposit = Float.parseFloat(this.depositView.getText().toString());
					}
					
					float interestPct;
					
					if (this.interestView.getText().toString().equals("")) {
						interestPct = 0.0F;
					}else{
						interestPct = Float.parseFloat(this.interestView.getText().toString());
					}
					
					float noOfDays;
					
					if (this.noOfDaysView.getText().toString().equals("")) {
						noOfDays = 0.0F;
					}else{
						noOfDays = Float.parseFloat(this.noOfDaysView.getText().toString());
					}
					
					// Interest applies to the part of amount plus fees not covered by the deposit
					// percentage, for noOfDays of a 365-day year. With fees of 100.77, deposit 10,
					// rate 5 and 7 days, 7/365 * (10100.77 * 0.9 * 0.05) is about 8.72.
					interest = noOfDays / 365.0F * ((applicationAmout + roundFixedApplicationAmout) * (1.0F - deposit / 100.0F) * (interestPct / 100.0F));
				}
					
			    // The total uses the rounded fee sum, while the fee views below format the
			    // unrounded values.
			    float total = applicationAmout + roundFixedApplicationAmout + interest;
			    
				
				this.brokerageFeeView.setText(AppUtils.formatDecimal(brokerageFee, 2));
				this.sfcLevyView.setText(AppUtils.formatDecimal(sfcTransactionLevy, 2));
				this.exchangeFeeView.setText(AppUtils.formatDecimal(exchangeTradingFee, 2));
				this.interestAmountView.setText(AppUtils.formatDecimal(interest, 2));
				this.totalView.setText(AppUtils.formatWithDigits(total, 0, true, 2));
		    	
		    	return;
		    }
		}
}
