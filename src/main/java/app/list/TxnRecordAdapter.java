/*
 * Shows the user's orders, one row per OrderDetail, followed by a single footer row when the list
 * is non-empty. The constructor builds lookup tables from the trading manager's reference data
 * that map order-type, order-status and change-status codes to labels. onBindViewHolder uses these
 * tables with the current language index to fill each row, falling back to the raw code or a
 * fallback string when a lookup fails. Row clicks report onItemChanged, and the modify and
 * withdraw buttons report onItemClick with the clicked view, all through the optional listener.
 */
package app.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.BaseRefData;
import app.order.OrderDetail;
import app.model.OrderLabel;
import app.util3.AdapterListener;
import app.util3.AppUtils;
import app.util3.Logger2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.trading2.LayoutIds;
import app.trading2.StringIds;
import app.trading2.StringIds2;
import app.trading2.TradingManager;

/**
 * Adapter for the order record list; a footer row follows the orders.
 */
public class TxnRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "d";

    private List<OrderDetail> items;
    private AdapterListener<OrderDetail> listener;
    /**
     * Filled once by the constructor and afterwards only read. Keys are the code strings held in
     * OrderDetail's orderStatus, changeStatus and orderType fields.
     */
    private Map<String, OrderLabel> orderStatusMap = new HashMap<>();
    private Map<String, OrderLabel> changeStatusMap = new HashMap<>();
    private Map<String, OrderLabel> buyTypeMap = new HashMap<>();
    private Map<String, OrderLabel> sellTypeMap = new HashMap<>();
    /**
     * apiDateFormat reads the year-month-day strings carried by orders, and displayDateFormat
     * rewrites them as day/month/year. Both use Locale.US, so parsing and digits do not vary with
     * the device locale.
     */
    private SimpleDateFormat displayDateFormat;
    private SimpleDateFormat apiDateFormat;

    /**
     * Reads the reference data from the trading manager at construction, so the tables reflect
     * what it holds at that moment. Buy and sell order types get separate tables because an
     * order's type code is looked up in the table for its side.
     */
    public TxnRecordAdapter(List<OrderDetail> orders, AdapterListener<OrderDetail> listener) {
        items = orders;
        this.listener = listener;

        // Prepare date formatter
        displayDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // Prepare enum mapping tables
        BaseRefData.indexByCode(TradingManager.getCitiTradingManager().getBaseRefData().orderStatuses, orderStatusMap);
        BaseRefData.indexByCode(TradingManager.getCitiTradingManager().getBaseRefData().buyOrderTypes, buyTypeMap);
        BaseRefData.indexByCode(TradingManager.getCitiTradingManager().getBaseRefData().sellOrderTypes, sellTypeMap);
        BaseRefData.indexByCode(TradingManager.getCitiTradingManager().getBaseRefData().changeStatuses, changeStatusMap);
        Logger2.debug(TAG, "[ChangeStatusMap] " + changeStatusMap);
        Logger2.debug(TAG, "[OrderStatusMap] " + orderStatusMap);
        Logger2.debug(TAG, "[BuyTypeMap] " + buyTypeMap);
        Logger2.debug(TAG, "[SellTypeMap] " + sellTypeMap);
    }

    /**
     * Both button handlers call the same listener method, so the listener tells modify from
     * withdraw by the view it receives.
     */
    private void onPrimaryActionClick(int pos, OrderDetail item, View v) {
        // Forwards a modify-button click to the listener
        if (listener != null) {
            listener.onItemClick(v, pos, item);
        }
    }

    private void onSecondaryActionClick(int pos, OrderDetail item, View v) {
        // Forwards a withdraw-button click to the listener
        if (listener != null) {
            listener.onItemClick(v, pos, item);
        }
    }

    /**
     * Row clicks use onItemChanged rather than onItemClick, which keeps them apart from button
     * clicks.
     */
    private void onItemClick(int pos, OrderDetail item, View v) {
        // Forwards a row click to the listener
        if (listener != null) {
            listener.onItemChanged(pos, item);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer positions need no data, so only order rows are filled.
        switch (getItemViewType(position)) {
            case ITEM: {
                final TxnViewHolder vh = (TxnViewHolder) holder;
                final OrderDetail order = items.get(position);
                // Language index passed to every label lookup in this row.
                int lang = TradingManager.getInstance().getLanguageIndex();

                vh.stockNameText.setText(AppUtils.formatCode(order.stockCode, order.stockName));
                vh.sideText.setText(order.isBuy() ? StringIds2.buy : StringIds2.sell);

                // A code missing from its table makes get return null and getLabel throw. The
                // catch logs this and shows the raw order-type code instead.
                try {
                    final OrderLabel type = order.isBuy() ? buyTypeMap.get(order.orderType) : sellTypeMap.get(order.orderType);
                    vh.statusText.setText(type.getLabel(lang));
                }
                catch (Exception e) {
                    Logger2.error(TAG, e);
                    vh.statusText.setText(order.orderType);
                }

                // Chooses which price rows are visible and what the price text says. Stop-loss
                // orders show the limit row plus a stop price, which for the market variant is
                // fixed text. Market and at-auction orders show fixed market-price text, and any
                // other type shows the formatted price. The stop-loss row is shown and the market
                // row hidden in every case.
                switch (order.orderType) {
                    case "STOP_LOSS_MARKET_ORDER":
                    case "STOP_LOSS_ORDER": {
                        vh.stopLossRow.setVisibility(View.VISIBLE);
                        vh.marketRow.setVisibility(View.GONE);
                        vh.limitRow.setVisibility(View.VISIBLE);
                        vh.priceText.setText(AppUtils.formatLabeledValue(order.priceLabel, order.price));
                        if ("STOP_LOSS_MARKET_ORDER".equals(order.orderType)) {
                            vh.stopPriceText.setText(StringIds2.stopLossMarketPrice);
                        }
                        else {
                            // stopPrice is held as a string and is converted to a number before it
                            // is formatted with the price label.
                            vh.stopPriceText.setText(AppUtils.formatLabeledValue(order.priceLabel, AppUtils.parseDoubleOrNaN(order.stopPrice)));
                        }
                        break;
                    }

                    case "MARKET_ORDER":
                    case "AT_AUCTION_MARKET_ORDER": {
                        vh.stopLossRow.setVisibility(View.VISIBLE);
                        vh.marketRow.setVisibility(View.GONE);
                        vh.limitRow.setVisibility(View.GONE);
                        vh.priceText.setText(StringIds2.marketPrice);
                        break;
                    }

                    default:
                        vh.stopLossRow.setVisibility(View.VISIBLE);
                        vh.marketRow.setVisibility(View.GONE);
                        vh.limitRow.setVisibility(View.GONE);
                        vh.priceText.setText(AppUtils.formatLabeledValue(order.priceLabel, order.price));
                        break;
                }

                // Each quantity is formatted by AppUtils.formatLong and inserted into the same
                // quantityFormat string resource.
                vh.filledQtyText.setText(vh.filledQtyText.getResources().getString(StringIds2.quantityFormat,
                        AppUtils.formatLong(order.filledQty)));
                vh.pendingQtyText.setText(vh.pendingQtyText.getResources().getString(StringIds2.quantityFormat,
                        AppUtils.formatLong(order.pendingQty)));
                vh.cancelledQtyText.setText(vh.cancelledQtyText.getResources().getString(StringIds2.quantityFormat,
                        AppUtils.formatLong(order.cancelledQty)));
                // Parsing throws on a malformed or null date, and the row then shows the string
                // exactly as received. The order date below is handled the same way.
                try {
                    Date settleDate = apiDateFormat.parse(order.settleDate);
                    vh.settleDateText.setText(displayDateFormat.format(settleDate));
                }
                catch (Exception e) {
                    Logger2.error(TAG, e);
                    vh.settleDateText.setText(order.settleDate);
                }
                try {
                    Date orderDate = apiDateFormat.parse(order.orderDate);
                    vh.orderDateText.setText(displayDateFormat.format(orderDate));
                }
                catch (Exception e) {
                    Logger2.error(TAG, e);
                    vh.orderDateText.setText(order.orderDate);
                }
                // An unknown or missing status code gives a null lookup, and the catch shows the
                // generic fallback label.
                try {
                    vh.orderStatusText.setText(orderStatusMap.get(order.orderStatus).getLabel(lang));
                }
                catch (Exception e) {
                    Logger2.error(TAG, e);
                    vh.orderStatusText.setText(StringIds2.statusFallback);
                }

                // When there is no change status, the whole container of its text is hidden, so
                // the label takes no space.
                if (!TextUtils.isEmpty(order.changeStatus)) {
                    ((View) vh.changeStatusText.getParent()).setVisibility(View.VISIBLE);
                    try {
                        vh.changeStatusText.setText(changeStatusMap.get(order.changeStatus).getLabel(lang));
                    } catch (Exception e) {
                        Logger2.error(TAG, e);
                        vh.changeStatusText.setText(StringIds2.statusFallback);
                    }
                }
                else {
                    ((View) vh.changeStatusText.getParent()).setVisibility(View.GONE);
                }

                vh.accountText.setText(order.account);

                // When at least one action applies, the container is shown, and a button that does
                // not apply becomes INVISIBLE rather than GONE so the other keeps its position.
                // For example, a withdrawable but not modifiable order shows only the withdraw
                // button, in its usual place.
                if (order.isWithdrawable() || order.isModifiable()) {
                    vh.actionContainer.setVisibility(View.VISIBLE);
                    vh.modifyButton.setVisibility(order.isModifiable() ? View.VISIBLE : View.INVISIBLE);
                    vh.withdrawButton.setVisibility(order.isWithdrawable() ? View.VISIBLE : View.INVISIBLE);
                    vh.modifyButton.setOnClickListener((v) -> {
                        onPrimaryActionClick(position, order, v);
                    });
                    vh.withdrawButton.setOnClickListener((v) -> {
                        onSecondaryActionClick(position, order, v);
                    });
                }
                else {
                    vh.actionContainer.setVisibility(View.GONE);
                }

                // other listeners
                vh.itemView.setOnClickListener((v) -> {
                    onItemClick(position, order, v);
                });

                break;
            }

            // The footer's content comes entirely from its layout.
            case ADVERT: {
                break;
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case ADVERT: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.txnRecordFooter, parent, false);
                holder = new FooterViewHolder(itemView);
                break;
            }
            // Any unknown view type falls through to an order row, so holder is never returned
            // null.
            default:
            case ITEM: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.txnRecordItem, parent, false);
                holder = new TxnViewHolder(itemView);
                break;
            }
        }
        return holder;
    }

    /**
     * View types are 0 for an order row and 1 for the footer that follows the last order.
     */
    private static final int ADVERT = 1;
    private static final int ITEM = 0;

    @Override
    public int getItemCount() {
        // For example, three orders give four rows: positions 0 to 2 are orders and position 3 is
        // the footer. An empty or null list gives zero rows and no footer.
        return items != null && !items.isEmpty() ? items.size() + 1 : 0; // + 1 for the footer row
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or beyond the order count map to the footer; with three orders, only
        // position 3 does.
        if (position >= items.size()) {
            return ADVERT;
        }
        else {
            return ITEM;
        }
    }

    /**
     * Looks up every view of an order row once, when the row is inflated, and onBindViewHolder
     * then writes to these fields.
     */
    static class TxnViewHolder extends RecyclerView.ViewHolder {
        TextView stockNameText;
        TextView sideText;
        TextView statusText;
        TextView priceText;
        TextView stopPriceText;
        TextView filledQtyText;
        TextView pendingQtyText;
        TextView cancelledQtyText;
        TextView settleDateText;
        TextView orderDateText;
        TextView orderStatusText;
        TextView changeStatusText;
        TextView accountText;
        TextView infoText;
        View actionContainer;
        View modifyButton;
        View withdrawButton;
        View stopLossRow;
        View limitRow;
        View marketRow;

        TxnViewHolder(View itemView) {
            super(itemView);
            stockNameText = itemView.findViewById(StringIds.stockName);
            sideText = itemView.findViewById(StringIds.side);
            statusText = itemView.findViewById(StringIds.orderType);
            priceText = itemView.findViewById(StringIds.price);
            filledQtyText = itemView.findViewById(StringIds.filledQty);
            pendingQtyText = itemView.findViewById(StringIds.pendingQty);
            cancelledQtyText = itemView.findViewById(StringIds.cancelledQty);
            settleDateText = itemView.findViewById(StringIds.settleDate);
            orderDateText = itemView.findViewById(StringIds.orderDate);
            orderStatusText = itemView.findViewById(StringIds.orderStatus);
            changeStatusText = itemView.findViewById(StringIds.changeStatus);
            accountText = itemView.findViewById(StringIds.account);
            infoText = itemView.findViewById(StringIds.info);
            actionContainer = itemView.findViewById(StringIds.actionContainer);
            modifyButton = itemView.findViewById(StringIds.modifyButton);
            withdrawButton = itemView.findViewById(StringIds.withdrawButton);
            stopLossRow = itemView.findViewById(StringIds.stopLossRow);
            limitRow = itemView.findViewById(StringIds.limitRow);
            marketRow = itemView.findViewById(StringIds.marketRow);
            stopPriceText = itemView.findViewById(StringIds.stopPrice);
        }
    }

    /**
     * Holds the footer view only; nothing is bound to it.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
