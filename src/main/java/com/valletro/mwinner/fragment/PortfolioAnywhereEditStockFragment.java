/*
 * Lets the user edit one stock holding in a portfolio. The holding details and the portfolio id
 * come from the fragment arguments. The screen reuses the add-stock layout, switched to its edit
 * section, and shows description, code, entry price and share count, with buy/sell toggles.
 * Tapping done checks the fields and sends request 224, built by onCreateRequest and then filled
 * with the edited values. A response with status 0 drops the first page-stack entry, saves it and
 * sends a back key to close the screen. mIsBuy is the state shared by the toggles, their selected
 * look and the "pos" value that is sent.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.PortfolioAnywhereDetails;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.User;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.dialog.NumberInputDialog;

import java.util.ArrayList;

public class PortfolioAnywhereEditStockFragment extends BaseFragment implements View.OnClickListener, NumberInputDialog.OnInputListener {

	private static final int JOB_EDIT_STOCK = 0;

	private LinearLayout mLayoutAddStock;
	private LinearLayout mLayoutEditStock;
	private LinearLayout mLayoutBuy;
	private LinearLayout mLayoutSell;

	private TextView mTextViewDesp;
	private TextView mTextViewCode;
	private TextView mTextViewEntry;
	private TextView mTextViewShare;
	private TextView mTextViewDone;

	private int mPortfolioId;
	private int mStockCode;
	private boolean mIsBuy;

	/**
	 * Set in onPreCreateView from the hosting MainActivity and the arguments, before any view is
	 * built.
	 */
	private Bundle mArgument;
	private PortfolioAnywhereDetails mPaDetails;
	private User mUser;
	private Setting mSetting;

	protected void onPreCreateView(Bundle savedInstanceState) {
		super.onPreCreateView(savedInstanceState);

		MainActivity activity = (MainActivity) getActivity();
		mArgument = getArguments();
		mUser = activity.getCurrentUser();
		mSetting = activity.getSetting();
	}

	/**
	 * Every job gets TAG as its action, but only JOB_EDIT_STOCK gets request id 224 and the member
	 * id; sendEditStockRequest adds the edited fields on top of this base.
	 */
	protected Request onCreateRequest(int jobId) {
		Request request = new com.valletro.android.dm.model.Request();
		request.setAction(TAG);
		switch (jobId) {
		case JOB_EDIT_STOCK:
			request.setRequestId(224);
			request.putExtra("member_id", mUser.getStringExtra("member_id"));
			break;

		default:
			break;
		}

		return request;
	}

	protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_portfolio_anywhere_add_stock, container, false);

		mTextViewDesp = (TextView) view.findViewById(R.id.text_view_desp);
		mTextViewCode = (TextView) view.findViewById(R.id.text_view_code);
		mTextViewEntry = (TextView) view.findViewById(R.id.text_view_entry);
		mTextViewShare = (TextView) view.findViewById(R.id.text_view_shares);
		mTextViewDone = (TextView) view.findViewById(R.id.text_view_done);
		mLayoutBuy = (LinearLayout) view.findViewById(R.id.linear_layout_portfolio_anywhere_buy);
		mLayoutSell = (LinearLayout) view.findViewById(R.id.linear_layout_portfolio_anywhere_sell);

		mLayoutAddStock = (LinearLayout) view.findViewById(R.id.linear_layout_add_stock);
		mLayoutEditStock = (LinearLayout) view.findViewById(R.id.linear_layout_edit_stock);

		return view;
	}

	protected void onInitView(View view) {
		// The arguments are expected to carry a "pa" parcelable and an "id"; onSetView reads
		// mPaDetails, so it needs this to have run with those arguments present.
		if (mArgument != null) {
			mPaDetails = mArgument.getParcelable("pa");
			mPortfolioId = mArgument.getInt("id");
			mStockCode = mPaDetails.getIntExtra("symbol", 0);
			// Only the string "1" marks a buy position; any other value is treated as sell.
			if (mPaDetails.getStringExtra("pos").equals("1")) {
				mIsBuy = true;
			} else {
				mIsBuy = false;
			}
		}
	}

	protected void onSetView(View view) {
		// The inflated layout is shared with adding a stock, so the add section is hidden and the
		// edit section shown.
		mLayoutAddStock.setVisibility(View.GONE);
		mLayoutEditStock.setVisibility(View.VISIBLE);

		mTextViewDesp.setText(mPaDetails.getStringExtra("desp"));
		mTextViewCode.setText(Util.format(mPaDetails.getIntExtra("symbol", 0), 5, false));
		mTextViewEntry.setText(Util.format(mPaDetails.getFloatExtra("entry", 0), 3));
		mTextViewShare.setText(String.valueOf(mPaDetails.getIntExtra("share", 0)));

		mTextViewEntry.setOnClickListener(this);
		mTextViewShare.setOnClickListener(this);
		mLayoutBuy.setOnClickListener(this);
		mLayoutSell.setOnClickListener(this);
		mTextViewDone.setOnClickListener(this);

		// Start with exactly one of buy and sell highlighted, matching the stored position.
		mLayoutBuy.setSelected(mIsBuy);
		mLayoutSell.setSelected(!mIsBuy);

	}

	@Override
	public void onClick(View v) {
		MainActivity activity = (MainActivity) getActivity();

		switch (v.getId()) {
		case R.id.text_view_entry:
			// Entry and shares open the same number dialog on the tapped view, told apart only by
			// the boolean flag.
			activity.showNumberInputDialog((TextView) v, this, true);
			break;

		case R.id.text_view_shares:
			activity.showNumberInputDialog((TextView) v, this, false);
			break;

		case R.id.linear_layout_portfolio_anywhere_buy:
			// mIsBuy and both selected states are changed together; sendEditStockRequest reads
			// only mIsBuy when choosing "pos".
			mIsBuy = true;
			mLayoutBuy.setSelected(mIsBuy);
			mLayoutSell.setSelected(!mIsBuy);
			break;

		case R.id.linear_layout_portfolio_anywhere_sell:
			mIsBuy = false;
			mLayoutBuy.setSelected(mIsBuy);
			mLayoutSell.setSelected(!mIsBuy);
			break;

		case R.id.text_view_done:
			// Nothing is sent unless the check passes; otherwise an invalid-value dialog is kept
			// in mDialog and shown.
			if (verifyInput()) {
				sendEditStockRequest();
			} else {
				mDialog = Util.getDialog(getActivity(), getString(R.string.portfolio_invalid_value), getString(R.string.ok), null);
				mDialog.show();
			}
			break;

		default:
			break;
		}
	}

	private void sendEditStockRequest() {
		Request request = obtainRequest(JOB_EDIT_STOCK);
		request.putExtra("code", mStockCode);
		// Entry and shares are read back from what the text views currently show, not from
		// mPaDetails, so dialog edits are what get sent.
		request.putExtra("entry", com.valletro.android.dm.Util.convertStringToFloat(mTextViewEntry.getText().toString()));
		request.putExtra("share", Integer.parseInt(mTextViewShare.getText().toString().trim()));
		if (mIsBuy) {
			// Position goes out as 1 for buy and 0 for sell.
			request.putExtra("pos", 1);
		} else {
			request.putExtra("pos", 0);
		}
		request.putExtra("portfolio_id", mPortfolioId);
		// seq_id comes from the original details, defaulting to 0 when absent.
		request.putExtra("seq_id", mPaDetails.getIntExtra("seq_id", 0));
		MainActivity activity = (MainActivity) getActivity();
		activity.execute(request, this);
	}

	private boolean verifyInput() {
		// Passes when a side is selected and both texts are non-empty; an empty entry field, for
		// example, fails and brings up the invalid-value dialog.
		return (mLayoutBuy.isSelected() || mLayoutSell.isSelected()) && !mTextViewEntry.getText().toString().equals("")
				&& !mTextViewShare.getText().toString().equals("");
	}

	@Override
	public boolean onInput(float number) {
		return true;
	}

	@Override
	public void onResponse(Response response) {
		// A missing status reads as 5, so only an explicit 0 counts as success; any other status
		// leaves the screen open.
		int status = response.getIntExtra("status", 5);
		if (status == 0) {
			MainActivity activity = (MainActivity) getActivity();

			// The page stack must be non-empty here; its first entry is removed, written back to
			// mSetting and persisted before the back key is sent.
			ArrayList<Integer> pageStack = mSetting.getIntegerArrayListExtra("page_stack");
			pageStack.remove(0);
			mSetting.putIntegerArrayListExtra("page_stack", pageStack);
			PreferenceStore.savePageStack(activity, mSetting);

			activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
}
