/*
 * Maps the trading screens' R.layout ids to static fields for inflating or setting as content
 * views; some fields use camel case and some snake case, each pointing at the resource by its
 * exact name.
 */
package app.trading2;

import com.valletro.dzh.R;

/**
 * Layout resource ids of the trading screens and panels.
 */
public final class LayoutIds {
    public static final int decimalPad = R.layout.decimal_pad;
    public static final int editOrderActivity = R.layout.edit_order_activity;
    public static final int fragmentOrderConfirmation = R.layout.fragment_order_confirmation;
    public static final int fragmentOrderStatus = R.layout.fragment_order_status;
    public static final int fragmentSimpleMessage = R.layout.fragment_simple_message;
    /**
     * A separate snake-case field beside the camel-case ones, so renaming it does not touch the
     * others.
     */
    public static final int fragment_amend_order = R.layout.fragment_amend_order;
    public static final int infoPopup = R.layout.info_popup;
    /**
     * itemOrderDetail and item_order_detail hold the same id, R.layout.item_order_detail, so both
     * inflate one layout; pointing one at another layout leaves the other unchanged.
     */
    public static final int itemOrderDetail = R.layout.item_order_detail;
    public static final int item_order_detail = R.layout.item_order_detail;
    public static final int listPicker = R.layout.list_picker;
    public static final int loginActivity = R.layout.login_activity;
    public static final int mfaActivity = R.layout.mfa_activity;
    public static final int numberPad = R.layout.number_pad;
    public static final int optionItem = R.layout.option_item;
    public static final int orderStatusLayout = R.layout.order_status_layout;
    public static final int placeOrderFragment = R.layout.place_order_fragment;
    public static final int placeOrderLayout = R.layout.place_order_layout;
    public static final int quoteRowItem = R.layout.quote_row_item;
    public static final int slidePanel = R.layout.slide_panel;
    public static final int stockQuoteFragment = R.layout.stock_quote_fragment;
    public static final int stockQuoteLayout = R.layout.stock_quote_layout;
    public static final int tradingBrowser = R.layout.trading_browser;
    public static final int txnRecordFooter = R.layout.txn_record_footer;
    public static final int txnRecordItem = R.layout.txn_record_item;

    /**
     * Private, so the class is only a static holder.
     */
    private LayoutIds() {
    }
}
