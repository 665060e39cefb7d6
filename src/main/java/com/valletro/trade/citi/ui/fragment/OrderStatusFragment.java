/*
 * Shows the current state of one existing order and lets the user cancel it, both through
 * encrypted requests to brokerage endpoints. newInstance puts the reference number, price, stop
 * price and good-till date into the arguments, and onViewCreated reads them back into fields
 * before starting the status inquiry. The inquiry's anonymous callback decodes a list of orders,
 * binds the first one into label/value rows on the UI thread, and then enables the host
 * EditOrderActivity's buttons. cancelOrder runs sendCancelRequest on the trading executor, and
 * CancelOrderCallback reports success through postCancelResult or shows an error.
 */
package com.valletro.trade.citi.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.ApiResponse;
import app.model.EncryptedRequest;
import app.network.ApiClient;
import app.trading2.LanguageCodes;
import app.trading2.LayoutIds;
import app.trading2.StringIds;
import app.trading2.StringIds2;
import app.trading2.ThemeIds;
import app.trading2.TradingManager;
import app.util3.AppUtils;
import app.util3.Logger2;

import com.valletro.trade.citi.ui.EditOrderActivity;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import app.model.BaseRefData;
import app.model.OrderDetail;
import app.model.OrderLabel;
import app.model.OrderRequest;

public class OrderStatusFragment extends BaseOrderFragment {

	public static final String TAG = "u";

	private static final String KP = "kp";
	private static final String KP2 = "kp2";
	private static final String KRN = "krn";
	private static final String KGTD = "kgtd";

	/**
	 * Values go into arguments so they outlive framework recreation; the price, stop price and
	 * good-till date given here are what the screen shows, not those in the inquiry reply.
	 */
	public static OrderStatusFragment newInstance(final String referenceNumber, final String price, final String stopPrice,
		final String goodTillDate) {
		OrderStatusFragment fragment = new OrderStatusFragment();
		fragment.setOrderStep(OrderStep.CANCEL_ORDER);
		final Bundle arguments = new Bundle();

		arguments.putString(KRN, referenceNumber);
		arguments.putString(KP, price);
		arguments.putString(KP2, stopPrice);
		arguments.putString(KGTD, goodTillDate);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Container for the detail rows, and also the target for posting UI work from the network
	 * callback.
	 */
	private LinearLayout orderList;

	private String orderNumber;

	private String price;

	private String stopPrice;

	private String goodTillDate;

	public OrderStatusFragment() {

	}

	public void cancelOrder() {
		((EditOrderActivity) getActivity()).postProgress(true);
		TradingManager.getInstance().getExecutor().submit(this::sendCancelRequest);
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.fragmentOrderStatus;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		orderList = view.findViewById(StringIds.orderList);

		// Without arguments nothing is loaded, and the list stays empty.
		if (getArguments() == null) {
			return;
		}
		orderNumber = getArguments().getString(KRN);
		price = getArguments().getString(KP);
		stopPrice = getArguments().getString(KP2);
		goodTillDate = getArguments().getString(KGTD);

		fetchOrderStatus();
	}

	/**
	 * Called from onViewCreated, so building and encrypting the request happen on the calling
	 * thread; only the HTTP call is asynchronous. The language code comes from indexing the
	 * language table with the current language index.
	 */
	private void fetchOrderStatus() {
		((EditOrderActivity) getActivity()).postProgress(true);

		OrderRequest orderRequest = new OrderRequest();
		orderRequest.sessionId = TradingManager.getCitiTradingManager().getTokenData().sessionId;
		orderRequest.accountNumber = TradingManager.getCitiTradingManager().getSettlementAccounts().accountId;
		orderRequest.referenceNumber = orderNumber;
		orderRequest.language = LanguageCodes.languageCodes[TradingManager.getInstance().getLanguageIndex()];

		String payload;
		try {
			EncryptedRequest encryptedRequest = TradingManager.getCitiTradingManager().buildRequest(orderRequest);
			payload = TradingManager.getCitiTradingManager().getGson().toJson(encryptedRequest);

			ApiClient.getInstance().postJsonAsync("https://api.trading.example/api/SecuritiesBrokerageEquityOrdersInquiry",
				payload, new Callback() {

				private void bindOrderStatus(List<OrderDetail> orders) {
					// Only the first order in the reply is bound, and its price and stop price are
					// replaced with the argument values before parsePrices is called.
					final OrderDetail detail = orders.get(0);
					detail.price = price;
					detail.stopPrice = stopPrice;
					detail.parsePrices();

					int arrayId;
					switch (detail.orderType) {
					case "STOP_LOSS_MARKET_ORDER":
					case "STOP_LOSS_ORDER":
						arrayId = ThemeIds.stopLossOrderDetailLabels;
						break;

					default:
						arrayId = ThemeIds.orderDetailLabels;
					}

					// Values must line up with the labels. For other types the order is: stock at
					// 0, type at 1, side at 2, price at 3, then quantity, filled, outstanding,
					// order date, good-till date, status and remarks, ending at index 10.
					// Stop-loss types insert one value at index 4, which shifts the rest to end at
					// 11.
					final String[] labels = getResources().getStringArray(arrayId);
					final String[] values = new String[labels.length];

					values[0] = String.format("%s %s", detail.stockCode, detail.stockName);

					// set order type
					HashMap<String, OrderLabel> orderLabelHashMap = new HashMap<>();
					if (detail.isBuy()) {
						BaseRefData.indexByCode(TradingManager.getCitiTradingManager().getBaseRefData().buyOrderTypes, orderLabelHashMap);
					} else {
						BaseRefData.indexByCode(TradingManager.getCitiTradingManager().getBaseRefData().sellOrderTypes, orderLabelHashMap);
					}
					// The order-type label is looked up by code in the buy or sell table and shown
					// in the current language.
					values[1] = orderLabelHashMap.get(detail.orderType).getLabel(TradingManager.getInstance().getLanguageIndex());

					values[2] = getString(detail.isBuy() ? StringIds2.buy : StringIds2.sell);

					// i is the first slot after the price entries: 4 normally, or 5 once a
					// stop-loss order fills index 4.
					int i = 4;
					// set price
					switch (detail.orderType) {
					case "AT_AUCTION_MARKET_ORDER":
					case "MARKET_ORDER":
						values[3] = getString(StringIds2.atAuctionLabel);
						break;
					// Stop-loss market orders show the price at index 3 and a fixed market label
					// as the stop value.
					case "STOP_LOSS_MARKET_ORDER":
						values[3] = AppUtils.formatLabeledValue(detail.currency, detail.priceValue);
						values[4] = getString(StringIds2.stopLossMarketLabel);
						i = 5;
						break;

					default:
						values[3] = AppUtils.formatLabeledValue(detail.currency, detail.priceValue);
						// Stop-loss limit orders add the stop price from the arguments at index 4.
						if ("STOP_LOSS_ORDER".equals(detail.orderType)) {
							values[4] = AppUtils.formatLabeledValue(detail.currency, AppUtils.parseDoubleOrNaN(detail.stopPrice));
							i = 5;
						}
						break;
					}

					values[i++] = getString(StringIds2.quantityFormat, AppUtils.formatLong(detail.quantity));
					values[i++] = getString(StringIds2.quantityFormat, AppUtils.formatLong(detail.filledQuantity));
					values[i++] = getString(StringIds2.quantityFormat, AppUtils.formatLong(detail.outstandingQuantity));

					// Dates arrive as yyyy-MM-dd and are shown as dd/MM/yyyy; a parse failure, a
					// null date included, is logged and the raw string is shown.
					final SimpleDateFormat tsdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
					final SimpleDateFormat ssdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
					try {
						values[i] = tsdf.format(ssdf.parse(detail.orderDate));
					} catch (Exception e) {
						Logger2.error(TAG, e);
						values[i] = detail.orderDate;
					}
					i++;
					try {
						values[i] = tsdf.format(ssdf.parse(goodTillDate));
					} catch (Exception e) {
						Logger2.error(TAG, e);
						values[i] = goodTillDate;
					}
					i++;

					HashMap<String, OrderLabel> othersLabelHashMap = new HashMap<>();
					// A missing status entry throws inside this try block, so the raw status code
					// is shown instead of the bind stopping.
					try {
						BaseRefData.indexByCode(TradingManager.getCitiTradingManager().getBaseRefData().orderStatuses, othersLabelHashMap);
						values[i] = othersLabelHashMap.get(detail.orderStatus).getLabel(TradingManager.getInstance().getLanguageIndex());
					} catch (Exception e) {
						Logger2.error(TAG, e);
						values[i] = detail.orderStatus;
					}
					i++;
					values[i++] = detail.remarks;

					// Old rows are cleared first so that rebinding does not append a second set.
					orderList.removeAllViews();
					for (i = 0; i < labels.length; i++) {
						final View view = LayoutInflater.from(orderList.getContext()).inflate(
							LayoutIds.itemOrderDetail,
							orderList, false);
						final TextView label = view.findViewById(StringIds.label);
						final TextView value = view.findViewById(StringIds.value);
						label.setText(labels[i]);
						value.setText(values[i]);
						orderList.addView(view);
					}

					// Buttons are enabled only after a bind completes, and only while the host is
					// an EditOrderActivity.
					if (getActivity() instanceof EditOrderActivity) {
						((EditOrderActivity) getActivity()).setButtonsEnabled(true, true);
					}
				}

				private void showNetworkError() {
					AppUtils.showMessageDialog(getActivity(), StringIds2.networkError);
				}

				@Override
				public void onFailure(Call call, IOException e) {
					Logger2.warn(TAG, "[Network] GET_ORDER_STATUS", e);
					// The instanceof test also covers a detached fragment, whose activity is null.
					final Object host = getActivity();
					if (!(host instanceof EditOrderActivity)) {
						return;
					}
					((EditOrderActivity) host).postProgress(false);
					((EditOrderActivity) host).runOnUiThread(this::showNetworkError);
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					String responseString = response.body().string();

					((EditOrderActivity) getActivity()).postProgress(false);

					try {
						ApiResponse apiResponse = TradingManager.getCitiTradingManager().decryptResponse(responseString);
						switch (apiResponse.code) {
						// Data holds a JSON array of order details; binding is posted to the list
						// view because it touches views and this code runs off the UI thread.
						case "200":
							final Type orderListType = new TypeToken<ArrayList<OrderDetail>>() {
							}.getType();
							final List<OrderDetail> orders = TradingManager.getCitiTradingManager().getGson()
								.fromJson(apiResponse.data, orderListType);
							orderList.post(() -> bindOrderStatus(orders));
							break;

						default:
							if (!TradingManager.getCitiTradingManager().handleCommonError(getActivity(), apiResponse)) {
								final String message = getString(StringIds2.serverErrorFormat, apiResponse.code);
								orderList.post(() -> AppUtils.showMessageDialog(getActivity(), message));
							}
						}
					} catch (Exception e) {
						Logger2.warn(TAG, "[Network] GET_ORDER_STATUS Decryption", e);
						orderList.post(this::showNetworkError);
					}
				}
			});
		} catch (Exception e) {
			// Request building failed before any call was made, so only the progress indicator is
			// cleared.
			Logger2.warn(TAG, "[Network] GET_ORDER_STATUS Encryption", e);

			((EditOrderActivity) getActivity()).postProgress(false);
		}

	}

	/**
	 * Runs on the executor thread; unlike the inquiry, the delete request carries a transaction
	 * token and no language code.
	 */
	private void sendCancelRequest() {
		OrderRequest orderRequest = new OrderRequest();
		orderRequest.sessionId = TradingManager.getCitiTradingManager().getTokenData().sessionId;
		orderRequest.transactionToken = TradingManager.getCitiTradingManager().getTokenData().getTransactionToken();
		orderRequest.accountNumber = TradingManager.getCitiTradingManager().getSettlementAccounts().accountId;
		orderRequest.referenceNumber = orderNumber;

		String payload;
		try {
			EncryptedRequest encryptedRequest = TradingManager.getCitiTradingManager().buildRequest(orderRequest);
			payload = TradingManager.getCitiTradingManager().getGson().toJson(encryptedRequest);

			ApiClient.getInstance().postJsonAsync("https://api.trading.example/api/BrokerageEquityOrderDelete", payload,
				new CancelOrderCallback(this));
		} catch (Exception e) {
			Logger2.error(TAG, e);
			((EditOrderActivity) getActivity()).postProgress(false);
		}
	}

	/**
	 * Static nested callback with an explicit fragment reference; dialogs go through the
	 * activity's runOnUiThread because OkHttp calls back on its own thread.
	 */
	static class CancelOrderCallback implements Callback {

		final OrderStatusFragment fragment;

		CancelOrderCallback(OrderStatusFragment fragment) {
			this.fragment = fragment;
		}

		private void showServerError(ApiResponse apiResponse) {
			AppUtils.showMessageDialog(fragment.getActivity(), fragment.getString(StringIds2.serverErrorFormat, apiResponse.code));
		}

		private void showNetworkError() {
			AppUtils.showMessageDialog(fragment.getActivity(), StringIds2.networkError);
		}

		@Override
		public void onFailure(Call call, IOException e) {
			Logger2.warn(TAG, "[CANCEL_ORDER] Network ERROR", e);
			// Returns early for a detached fragment or a different host.
			if (!(fragment.getActivity() instanceof EditOrderActivity)) {
				return;
			}
			((EditOrderActivity) fragment.getActivity()).postProgress(false);
			fragment.getActivity().runOnUiThread(this::showNetworkError);
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			String responseString = response.body().string();
			((EditOrderActivity) fragment.getActivity()).postProgress(false);

			try {
				ApiResponse apiResponse = TradingManager.getCitiTradingManager().decryptResponse(responseString);
				// A "200" code tells the activity the cancel succeeded; other codes go to
				// handleCommonError first, and a server error dialog appears only when it returns
				// false.
				switch (apiResponse.code) {
				case "200":
					((EditOrderActivity) fragment.getActivity()).postCancelResult();
					break;

				default:
					if (!TradingManager.getCitiTradingManager().handleCommonError(fragment.getActivity(), apiResponse)) {
						fragment.getActivity().runOnUiThread(() -> showServerError(apiResponse));
					}
				}
			} catch (Exception e) {
				// Decryption or parse failures are logged and reported; progress was already cleared
				// above.
				Logger2.warn(TAG, "[CANCEL_ORDER] Cannot parse response", e);
				fragment.getActivity().runOnUiThread(this::showNetworkError);
			}
		}
	}
}
