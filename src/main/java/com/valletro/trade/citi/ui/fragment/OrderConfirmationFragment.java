/*
 * Shows an already-priced order for a last review and, on confirmation, sends it to the brokerage
 * confirmation endpoint. newInstance stores the order in a field, and onViewCreated fills the
 * summary rows from it. confirmOrder shows progress and then runs submitOrder on the trading
 * executor thread, which encrypts a request built from the session, a transaction token and the
 * order's token. PlaceOrderCallback handles the reply and posts UI work through the fragment's
 * main-looper handler. A "200" reply hands the returned order reference number to
 * PlaceOrderActivity; other codes and failures end in an error dialog.
 */
package com.valletro.trade.citi.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.model.ApiResponse;
import app.model.EncryptedRequest;
import app.network.ApiClient;
import app.trading2.LayoutIds;
import app.trading2.StringIds;
import app.trading2.StringIds2;
import app.trading2.TradingManager;
import app.util3.AppUtils;
import app.util3.Logger2;

import com.valletro.trade.citi.ui.PlaceOrderActivity;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import app.model.AmendedOrderDetail;
import app.model.BaseRefData;
import app.model.OrderLabel;
import app.model.OrderRequest;

public class OrderConfirmationFragment extends BaseOrderFragment {

	public static final String TAG = "q0";

	/**
	 * The order is passed through a field rather than arguments, so a fragment the framework
	 * recreates from its empty constructor has no order, and onViewCreated backs out.
	 */
	public static OrderConfirmationFragment newInstance(final AmendedOrderDetail order) {
		OrderConfirmationFragment fragment = new OrderConfirmationFragment();
		fragment.setOrderStep(OrderStep.ORDER_CONFIRMATION);
		fragment.setOrder(order);
		return fragment;
	}

	private View checkBox;

	private View detailsView;

	/**
	 * Set only through setOrder; read on the main thread when binding and on the executor thread
	 * in submitOrder.
	 */
	private AmendedOrderDetail order;

	/**
	 * Main-looper handler that moves callback work from the OkHttp and executor threads back onto
	 * the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public OrderConfirmationFragment() {
		// Required empty public constructor
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.fragmentOrderConfirmation;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// A missing order, as after recreation, dismisses the screen with a back press instead of
		// binding.
		if (order == null && getActivity() != null) {
			getActivity().onBackPressed();
			return;
		}

		// populate data
		((TextView) view.findViewById(StringIds.stockCode)).setText(order.stockCode);
		((TextView) view.findViewById(StringIds.stockName)).setText(order.stockName);

		((TextView) view.findViewById(StringIds.orderSide)).setText(getString(order.isBuy() ? StringIds2.buy : StringIds2.sell));

		// One map is reused, first for order-type labels and then for good-till-date-type labels,
		// and it is cleared between the two lookups; when a code has no label entry, the raw code
		// is shown.
		HashMap<String, OrderLabel> orderLabelHashMap = new HashMap<>();
		// set order type
		BaseRefData.indexByCode(order.isBuy() ? TradingManager.getCitiTradingManager().getBaseRefData().buyOrderTypes
				: TradingManager.getCitiTradingManager().getBaseRefData().sellOrderTypes, orderLabelHashMap);
		((TextView) view.findViewById(StringIds.orderType))
				.setText(orderLabelHashMap.get(order.orderType) == null ? order.orderType
						: orderLabelHashMap.get(order.orderType).getLabel(TradingManager.getInstance().getLanguageIndex()));

		// set price
		switch (order.orderType) {
		// Market-style orders show a fixed label instead of a number, so no price is parsed.
		case "AT_AUCTION_MARKET_ORDER":
			((TextView) view.findViewById(StringIds.price)).setText(StringIds2.atAuctionLabel);
			break;
		case "MARKET_ORDER":
			((TextView) view.findViewById(StringIds.price)).setText(StringIds2.marketOrderLabel);
			break;
		// Both stop-loss variants swap the single price row for trigger and limit rows; the market
		// variant shows a market-price label as its limit and breaks before any numeric limit is
		// formatted.
		case "STOP_LOSS_ORDER":
		case "STOP_LOSS_MARKET_ORDER":
			view.findViewById(StringIds.priceRow).setVisibility(View.GONE);
			view.findViewById(StringIds.triggerPriceRow).setVisibility(View.VISIBLE);
			view.findViewById(StringIds.limitPriceRow).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(StringIds.triggerPrice)).setText(
					AppUtils.formatDecimal3(AppUtils.parseDoubleOrNaN(order.triggerPrice)));
			TextView limitTextView = view.findViewById(StringIds.limitPrice);
			if ("STOP_LOSS_MARKET_ORDER".equals(order.orderType)) {
				limitTextView.setText(StringIds2.marketPriceLabel);
				break;
			}
			limitTextView.setText(
					AppUtils.formatDecimal3(AppUtils.parseDoubleOrNaN(order.limitPrice)));
			break;

		// Any other type, limit orders included, shows its own price field.
		default:
			((TextView) view.findViewById(StringIds.price)).setText(
					AppUtils.formatDecimal3(AppUtils.parseDoubleOrNaN(order.price)));
		}

		// set quantity
		((TextView) view.findViewById(StringIds.quantity)).setText(
				AppUtils.formatLong(AppUtils.parseLongOrZero(order.quantity)));

		// set good till date
		final TextView gtdTextView = view.findViewById(StringIds.goodTillDate);
		// The good-till date arrives as yyyy-MM-dd and is shown as dd/MM/yyyy, and Locale.US keeps
		// parsing independent of the device locale. Any parse failure, a null date included, is
		// logged and the raw string is shown.
		try {
			final SimpleDateFormat ssdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			final SimpleDateFormat tsdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
			gtdTextView.setText(tsdf.format(ssdf.parse(order.goodTillDate)));
		} catch (Exception e) {
			Logger2.error(TAG, e);
			gtdTextView.setText(order.goodTillDate);
		}

		// set good till date type
		orderLabelHashMap.clear();
		BaseRefData.indexByCode(TradingManager.getCitiTradingManager().getBaseRefData().goodTillDateTypes, orderLabelHashMap);
		((TextView) view.findViewById(StringIds.goodTillDateType))
				.setText(orderLabelHashMap.get(order.goodTillDateType) == null ? order.goodTillDateType
						: orderLabelHashMap.get(order.goodTillDateType).getLabel(TradingManager.getInstance().getLanguageIndex()));

		// amounts

		TextView turnoverView = (TextView) view.findViewById(StringIds.turnover);
		// Turnover and total always appear in the order currency; the fee rows below are optional.
		turnoverView.setText(AppUtils.formatLabeledPrice(
				order.currency, AppUtils.parseDoubleOrNaN(order.turnover)));

		TextView totalView = (TextView) view.findViewById(StringIds.total);
		totalView.setText(AppUtils.formatLabeledPrice(
				order.currency, AppUtils.parseDoubleOrNaN(order.total)));

		TextView extraView = (TextView) view.findViewById(StringIds.extra);
		extraView.setText("");

		// Each fee row hides its parent container when that fee is null or empty, so only charges
		// the server sent are listed.
		TextView bStampDutyView = (TextView) view.findViewById(StringIds.buyStampDuty);
		if (TextUtils.isEmpty(order.buyStampDuty)) {
			((View) bStampDutyView.getParent()).setVisibility(View.GONE);
		} else {
			bStampDutyView.setText(AppUtils.formatLabeledPrice(
					order.currency, AppUtils.parseDoubleOrNaN(order.buyStampDuty)));
		}

		TextView sStampDutyView = (TextView) view.findViewById(StringIds.sellStampDuty);
		if (TextUtils.isEmpty(order.sellStampDuty)) {
			((View) sStampDutyView.getParent()).setVisibility(View.GONE);
		} else {
			sStampDutyView.setText(AppUtils.formatLabeledPrice(
					order.currency, AppUtils.parseDoubleOrNaN(order.sellStampDuty)));
		}

		TextView commissionView = (TextView) view.findViewById(StringIds.commission);
		if (TextUtils.isEmpty(order.commission)) {
			((View) commissionView.getParent()).setVisibility(View.GONE);
		} else {
			commissionView.setText(AppUtils.formatLabeledPrice(
					order.currency, AppUtils.parseDoubleOrNaN(order.commission)));
		}

		TextView sfcLevyView = (TextView) view.findViewById(StringIds.sfcLevy);
		if (TextUtils.isEmpty(order.sfcLevy)) {
			((View) sfcLevyView.getParent()).setVisibility(View.GONE);
		} else {
			sfcLevyView.setText(AppUtils.formatLabeledPrice(
					order.currency, AppUtils.parseDoubleOrNaN(order.sfcLevy)));
		}

		TextView expFeeView = (TextView) view.findViewById(StringIds.expFee);
		if (TextUtils.isEmpty(order.expFee)) {
			((View) expFeeView.getParent()).setVisibility(View.GONE);
		} else {
			expFeeView.setText(AppUtils.formatLabeledPrice(
					order.currency, AppUtils.parseDoubleOrNaN(order.expFee)));
		}

		TextView tradingLevyView = (TextView) view.findViewById(StringIds.tradingLevy);
		if (TextUtils.isEmpty(order.tradingLevy)) {
			((View) tradingLevyView.getParent()).setVisibility(View.GONE);
		} else {
			tradingLevyView.setText(AppUtils.formatLabeledPrice(
					order.currency, AppUtils.parseDoubleOrNaN(order.tradingLevy)));
		}

		// check box
		checkBox = view.findViewById(StringIds.checkBox);
		detailsView = view.findViewById(StringIds.details);

		checkBox.setOnClickListener(this::toggleDetails);

	}

	/**
	 * Public entry for confirming: progress is shown first on the calling thread, and the network
	 * work runs on the shared executor.
	 */
	public void confirmOrder() {
		((PlaceOrderActivity) getActivity()).setProgressVisible(true);
		TradingManager.getInstance().getExecutor().submit(this::submitOrder);
	}

	public void setOrder(final AmendedOrderDetail order) {
		this.order = order;
	}

	/**
	 * Runs on the executor thread; the order is identified to the server only by its order token,
	 * alongside the session and transaction token.
	 */
	private void submitOrder() {
		OrderRequest orderRequest = new OrderRequest();
		orderRequest.sessionId = TradingManager.getCitiTradingManager().getTokenData().sessionId;
		orderRequest.transactionToken = TradingManager.getCitiTradingManager().getTokenData().getTransactionToken();
		orderRequest.orderToken = order.orderToken;

		String payload;
		// buildRequest and serialization can throw; such a failure is handled like a network
		// failure, so progress clears and the error dialog appears.
		try {
			EncryptedRequest encryptedRequest = TradingManager.getCitiTradingManager().buildRequest(orderRequest);
			payload = TradingManager.getCitiTradingManager().getGson().toJson(encryptedRequest);

			ApiClient.getInstance()
					.postJsonAsync("https://api.trading.example/api/BrokerageEquityOrderConfirmation", payload,
							new PlaceOrderCallback(this));
		} catch (Exception e) {
			Logger2.error(TAG, e);
			mainHandler.post(new PlaceOrderCallback(this)::onNetworkFailure);
		}

	}

	/**
	 * The checkbox's selected state drives the panel: it is flipped and then read back, so the
	 * details panel always follows it.
	 */
	private void toggleDetails(View view) {
		checkBox.setSelected(!checkBox.isSelected());
		detailsView.setVisibility(checkBox.isSelected() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Static nested callback with an explicit fragment reference; several steps check the
	 * fragment's activity, which is null once the fragment is detached.
	 */
	static class PlaceOrderCallback implements Callback {

		final OrderConfirmationFragment fragment;

		PlaceOrderCallback(OrderConfirmationFragment fragment) {
			this.fragment = fragment;
		}

		private void hideProgress() {
			if (fragment.getActivity() != null) {
				((PlaceOrderActivity) fragment.getActivity()).setProgressVisible(false);
			}
		}

		/**
		 * Hides progress and shows the network error dialog, returning silently when the fragment
		 * has no activity.
		 */
		private void onNetworkFailure() {
			if (fragment.getActivity() == null) {
				return;
			}
			((PlaceOrderActivity) fragment.getActivity()).setProgressVisible(false);
			fragment.getActivity().runOnUiThread(this::showNetworkError);
		}

		private void showServerError(ApiResponse apiResponse) {
			AppUtils.showMessageDialog(fragment.getActivity(), fragment.getString(StringIds2.serverErrorFormat, apiResponse.code));
		}

		private void showNetworkError() {
			AppUtils.showMessageDialog(fragment.getActivity(), StringIds2.networkError);
		}

		@Override
		public void onFailure(Call call, IOException e) {
			Logger2.warn(TAG, "[Network] PLACE_ORDER", e);
			fragment.mainHandler.post(this::onNetworkFailure);
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			// The body is read on the OkHttp thread before anything is posted, because reading it
			// is blocking I/O.
			String responseString = response.body().string();

			// Progress is hidden before decryption, so it clears whether the reply is good, bad or
			// unreadable.
			fragment.mainHandler.post(this::hideProgress);

			try {
				ApiResponse apiResponse = TradingManager.getCitiTradingManager().decryptResponse(responseString);
				switch (apiResponse.code) {
				// Success data is a JSON object of string pairs; only orderReferenceNumber is
				// used, and it goes to the activity's acknowledgement step.
				case "200":
					final Type stringMapType = new TypeToken<HashMap<String, String>>() {
					}.getType();
					HashMap<String, String> resultMap = TradingManager.getCitiTradingManager().getGson()
							.fromJson(apiResponse.data, stringMapType);
					if (fragment.getActivity() != null) {
						((PlaceOrderActivity) fragment.getActivity()).postAcknowledgement((resultMap.get("orderReferenceNumber")));
					}
					break;

				default:
					// handleCommonError gets the first chance at the reply; only when it returns
					// false does a dialog show the code in the server error text.
					if (!TradingManager.getCitiTradingManager().handleCommonError(fragment.getActivity(), apiResponse)) {
						fragment.getActivity().runOnUiThread(() -> showServerError(apiResponse));
					}
				}
			} catch (Exception e) {
				// Decryption or parse errors are reported as network failures through the
				// main-thread handler.
				Logger2.warn(TAG, "[Network] PLACE_ORDER: decryption error", e);
				fragment.mainHandler.post(this::onNetworkFailure);
			}
		}
	}

}
