/*
 * Collects the R.string ids the trading screens use as static int fields, so code resolves text
 * through the resources by id and never holds the text itself. Several fields point at distinct
 * resources whose names look alike, and each of those can carry its own text.
 */
package app.trading2;

import com.valletro.dzh.R;

/**
 * String resource ids of the trading screens.
 */
public final class StringIds2 {
    /**
     * Upper-case fields name upper-case resources; the casing must match the resource name
     * exactly, since each field refers to R.string by that name.
     */
    public static final int CANCEL = R.string.CANCEL;
    public static final int NETWORK_ERROR = R.string.NETWORK_ERROR;
    public static final int SYMBOL_NOT_SUPPORTED = R.string.SYMBOL_NOT_SUPPORTED;
    public static final int VIEW_STOCK_LIST = R.string.VIEW_STOCK_LIST;
    public static final int ackMessagePrefix = R.string.ackMessagePrefix;
    public static final int ackTitle = R.string.ackTitle;
    public static final int amendOrderLeftButton = R.string.amendOrderLeftButton;
    public static final int amendOrderRightButton = R.string.amendOrderRightButton;
    public static final int amendOrderTitle = R.string.amendOrderTitle;
    /**
     * apiErrorFormat and serverErrorFormat are two distinct resources, so a change to one error
     * text leaves the other as it was.
     */
    public static final int apiErrorFormat = R.string.apiErrorFormat;
    public static final int atAuctionLabel = R.string.atAuctionLabel;
    public static final int at_auction_market_order = R.string.at_auction_market_order;
    public static final int backButtonText = R.string.backButtonText;
    public static final int buy = R.string.buy;
    public static final int cancelOrderBackButton = R.string.cancelOrderBackButton;
    public static final int cancelOrderLeftButton = R.string.cancelOrderLeftButton;
    public static final int cancelOrderRightButton = R.string.cancelOrderRightButton;
    public static final int cancelOrderTitle = R.string.cancelOrderTitle;
    public static final int cashMarketLabel = R.string.cashMarketLabel;
    public static final int closeButtonText = R.string.closeButtonText;
    /**
     * cnyLabel and currencyRmb are separate resources, as are hkdLabel with currencyHkd and
     * usdLabel with currencyUsd; editing one currency text does not update its partner.
     */
    public static final int cnyLabel = R.string.cnyLabel;
    /**
     * confirmButton and confirmButtonText point at different resources, even though the names
     * suggest one button.
     */
    public static final int confirmButton = R.string.confirmButton;
    public static final int confirmButtonText = R.string.confirmButtonText;
    public static final int confirmMessage = R.string.confirmMessage;
    public static final int currencyHkd = R.string.currencyHkd;
    public static final int currencyRmb = R.string.currencyRmb;
    public static final int currencyUsd = R.string.currencyUsd;
    public static final int defaultMessage = R.string.defaultMessage;
    /**
     * Seven ids whose names carry numbers; nothing here maps a numeric code to them, so each is
     * reached only by its field name.
     */
    public static final int errorCode2901 = R.string.errorCode2901;
    public static final int errorCode2902 = R.string.errorCode2902;
    public static final int errorCode2903 = R.string.errorCode2903;
    public static final int errorCode2904 = R.string.errorCode2904;
    public static final int errorCode2905 = R.string.errorCode2905;
    public static final int errorCode2906 = R.string.errorCode2906;
    public static final int errorCode2907 = R.string.errorCode2907;
    public static final int error_code = R.string.error_code;
    public static final int generalError = R.string.generalError;
    public static final int hkdLabel = R.string.hkdLabel;
    public static final int homeButtonText = R.string.homeButtonText;
    public static final int kltMessage = R.string.kltMessage;
    public static final int loadingLabel = R.string.loadingLabel;
    public static final int loginErrorMessage = R.string.loginErrorMessage;
    public static final int marketLabel = R.string.marketLabel;
    public static final int marketLabelC = R.string.marketLabelC;
    public static final int marketLabelOther = R.string.marketLabelOther;
    /**
     * marketOrderLabel, marketPrice, marketPriceLabel and market_order are four separate ids;
     * choose the one whose resource text fits rather than assuming they match.
     */
    public static final int marketOrderLabel = R.string.marketOrderLabel;
    public static final int marketPrice = R.string.marketPrice;
    public static final int marketPriceLabel = R.string.marketPriceLabel;
    public static final int market_order = R.string.market_order;
    public static final int mfaFailMessage = R.string.mfaFailMessage;
    public static final int mfaSuccessMessage = R.string.mfaSuccessMessage;
    public static final int modificationResultMessage = R.string.modificationResultMessage;
    /**
     * networkError, networkErrorMessage, network_error and NETWORK_ERROR are four distinct
     * resources, so the same failure can read differently depending on which field a screen uses.
     */
    public static final int networkError = R.string.networkError;
    public static final int networkErrorMessage = R.string.networkErrorMessage;
    public static final int network_error = R.string.network_error;
    public static final int noQuoteMessage = R.string.noQuoteMessage;
    public static final int noRecordsMessage = R.string.noRecordsMessage;
    public static final int orderStatusTitle = R.string.orderStatusTitle;
    public static final int placeOrderTitle = R.string.placeOrderTitle;
    public static final int positiveLabel = R.string.positiveLabel;
    public static final int quantityFormat = R.string.quantityFormat;
    public static final int quantity_shares = R.string.quantity_shares;
    public static final int quoteFormat = R.string.quoteFormat;
    public static final int quoteHeader = R.string.quoteHeader;
    public static final int resetButtonText = R.string.resetButtonText;
    public static final int resultLeftButton = R.string.resultLeftButton;
    public static final int resultRightButton = R.string.resultRightButton;
    public static final int sell = R.string.sell;
    public static final int serverErrorFormat = R.string.serverErrorFormat;
    public static final int statusFallback = R.string.statusFallback;
    public static final int stockNotFound = R.string.stockNotFound;
    public static final int stopLossMarketLabel = R.string.stopLossMarketLabel;
    public static final int stopLossMarketPrice = R.string.stopLossMarketPrice;
    public static final int submitButtonText = R.string.submitButtonText;
    public static final int usdLabel = R.string.usdLabel;

    /**
     * Private, leaving only static access to the ids.
     */
    private StringIds2() {
    }
}
