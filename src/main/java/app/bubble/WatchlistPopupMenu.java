/*
 * Shows a bubble popup menu over a watchlist row with news and delete entries and an optional
 * buy/sell section for one stock, and passes taps on those entries to an ActionListener2. The
 * constructor inflates the layout once and keeps it; each show call builds a new PopupWindow
 * around that same layout after detaching it from any earlier parent. updateTradingMenu and
 * updateItemVisibility switch sections and dividers on or off, and updateItemVisibility also
 * re-measures the layout, whose measured size show uses for placement. Every click notifies the
 * listener where one is set and then dismisses the popup.
 */
package app.bubble;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.daasuu.bl.BubbleLayout;

import app.theme.ThemeResourceSets;

import popup.PopupHelper;

/**
 * Popup menu for a watchlist item
 *
 */
public class WatchlistPopupMenu implements View.OnClickListener {

    /**
     * Initialize a new {@link WatchlistPopupMenu} instance.
     *
     * @param context the Context
     * @param isShowTrading trading function change,buy and sell
     */
    public WatchlistPopupMenu(Context context, ActionListener2 listener, boolean isShowTrading,String brokerID) {
        this.listener = listener;

        // Inflated with no parent so the view can later be handed to each new PopupWindow as its
        // content.
        menuLayout = (BubbleLayout) LayoutInflater.from(context).inflate(R.layout.view_watchlist_popup_menu, null);
        dividerView = menuLayout.findViewById(R.id.view_divider);

        newsView = menuLayout.findViewById(R.id.text_view_news);
        deleteView = menuLayout.findViewById(R.id.layout_delete);
        tradingLayout = menuLayout.findViewById(R.id.layout_trading_function);
        buyView = menuLayout.findViewById(R.id.view_buy);
        sellView = menuLayout.findViewById(R.id.view_sell);
        secondDividerView = menuLayout.findViewById(R.id.view_divider_2);
        buyImage = menuLayout.findViewById(R.id.image_view_buy);
        sellImage = menuLayout.findViewById(R.id.image_view_sell);

        deleteView.setOnClickListener(this);
        newsView.setOnClickListener(this);
        // Runs before any show, so tradingEnable is already set when updateItemVisibility decides
        // which dividers to show.
        updateTradingMenu(isShowTrading,brokerID);

    }

    public void dismiss() {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
    }

    /**
     * When shown, buy and sell get click handlers and the broker code picks a logo array indexed
     * by AppUtils.marketType; an unmatched broker leaves both images visible with their current
     * drawable, and a null broker hides them.
     */
    public void updateTradingMenu(boolean isShow ,String watchlistTradingBroker){
        tradingEnable = isShow;
        if (tradingEnable) {
            tradingLayout.setVisibility(View.VISIBLE);
            buyView.setOnClickListener(this);
            sellView.setOnClickListener(this);
            if( watchlistTradingBroker != null) {
                buyImage.setVisibility(View.VISIBLE);
                sellImage.setVisibility(View.VISIBLE);
                switch (watchlistTradingBroker){
                    case "AATG":
                        buyImage.setImageResource(ThemeResourceSets.tradeWatchlistAatgLogosWithBg[AppUtils.marketType]);
                        sellImage.setImageResource(ThemeResourceSets.tradeWatchlistAatgLogosWithBg[AppUtils.marketType]);
                        break;
                    case "BOCM":
                        buyImage.setImageResource(ThemeResourceSets.tradeWatchlistBocmLogosWithBg[AppUtils.marketType]);
                        sellImage.setImageResource(ThemeResourceSets.tradeWatchlistBocmLogosWithBg[AppUtils.marketType]);
                        break;
                    case "CBHK":
                        buyImage.setImageResource(ThemeResourceSets.tradeWatchlistCbhkLogosWithBg[AppUtils.marketType]);
                        sellImage.setImageResource(ThemeResourceSets.tradeWatchlistCbhkLogosWithBg[AppUtils.marketType]);
                        break;
                    case "BCHK":
                        buyImage.setImageResource(ThemeResourceSets.tradeWatchlistBchkLogosWithBg[AppUtils.marketType]);
                        sellImage.setImageResource(ThemeResourceSets.tradeWatchlistBchkLogosWithBg[AppUtils.marketType]);
                        break;
                    case "KGCL":
                        buyImage.setImageResource(ThemeResourceSets.tradeWatchlistKgclLogosWithBg[AppUtils.marketType]);
                        sellImage.setImageResource(ThemeResourceSets.tradeWatchlistKgclLogosWithBg[AppUtils.marketType]);
                        break;
                    case "USSL":
                        buyImage.setImageResource(ThemeResourceSets.tradeWatchlistUsslLogosWithBg[AppUtils.marketType]);
                        sellImage.setImageResource(ThemeResourceSets.tradeWatchlistUsslLogosWithBg[AppUtils.marketType]);
                        break;
                    case "MIVONIX":
                        buyImage.setImageResource(R.drawable.trading_mivonix_menu_logo);
                        sellImage.setImageResource(R.drawable.trading_mivonix_menu_logo);
                        break;
                }
            }else{
                buyImage.setVisibility(View.GONE);
                sellImage.setVisibility(View.GONE);
            }

        }else{
            tradingLayout.setVisibility(View.GONE);
        }
    }
    public boolean isShowing() {
        return this.popupWindow != null && this.popupWindow.isShowing();
    }

    /**
     * Needs a prior show call, because popupWindow stays null until then and this would throw a
     * NullPointerException.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.popupWindow.setOnDismissListener(onDismissListener);
    }

    public void updateItemVisibility(boolean displayNews, boolean displayDelete) {
        this.newsView.setVisibility(displayNews ? View.VISIBLE : View.GONE);
        this.deleteView.setVisibility(displayDelete ? View.VISIBLE : View.GONE);

        // The first divider appears only when news is shown and something follows it; for example
        // news true, delete false, trading true gives VISIBLE, while news true with both others
        // false gives GONE.
        this.dividerView.setVisibility(
                (displayNews && (displayDelete || tradingEnable))
                        ? View.VISIBLE
                        : View.GONE);
        // The second divider follows the delete entry only while trading is enabled; otherwise its
        // visibility is left as it was.
        if(tradingEnable) {
            this.secondDividerView.setVisibility(displayDelete ? View.VISIBLE : View.GONE);
        }
        // update outer layout sizes
        menuLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    }

    /**
     * Stores the stock so later clicks report it to the listener.
     */
    public void show(View anchor, Stock object) {
        this.stock = object;

        // Window coordinates fit showAtLocation with NO_GRAVITY, whose x and y offsets are
        // measured from the window.
        int []containerLocation=new int[2];
        anchor.getLocationInWindow(containerLocation);

        // Closes a popup still open from an earlier show before a new window is made for the same
        // layout.
        if (this.popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // A view can have only one parent, so the layout must leave any earlier popup's container
        // before the new window can take it.
        if (menuLayout.getParent() != null) {
            ((ViewGroup) menuLayout.getParent()).removeView(menuLayout);
        }

        this.popupWindow = PopupHelper.createPopupWindow(anchor.getContext(), menuLayout);

        // Focusable lets the popup take focus and key events such as back.
        this.popupWindow.setFocusable(true);
        // Placement uses the size from the last measure, done in updateItemVisibility; with anchor
        // x=100, width 300, menu 200x90, x is 100+50=150 and y is anchorY-66, because 90/4 rounds
        // down to 22 before times 3.
        this.popupWindow.update();

        // centre horizontally over the anchor and overlap it by three quarters of the menu height
        this.popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, containerLocation[0]+(anchor.getWidth()-menuLayout.getMeasuredWidth())/2, containerLocation[1]-menuLayout.getMeasuredHeight()/4*3);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_view_news:
                if (listener != null) {
                    listener.onNewsClick(stock);
                }
                break;
            case R.id.layout_delete:
                if (listener != null) {
                    listener.onDeleteClick(stock);
                }
                break;
            case R.id.view_buy:
                if (listener != null) {
                    Stock stockTmp=stock;
                    // For a stock flagged by isStockCodeType or holding us_code, a new Stock is
                    // passed with stock_code_type 1, the code without ".US" (AAPL.US gives AAPL)
                    // and last price, 0 if missing; the original stock is left as it is.
                    if(stock.isStockCodeType() || stock.hasExtra("us_code")){
                        stockTmp=new Stock();
                        stockTmp.putExtra("stock_code_type", 1);
                        stockTmp.putExtra("code", stock.getStringExtra("code").replace(".US",""));
                        stockTmp.putExtra("last",stock.getFloatExtra("last",0));

                    }
                    listener.onTradeClick(stockTmp, true);
                }
                break;
            case R.id.view_sell:
                if (listener != null) {
                    Stock stockTmp=stock;
                    if(stock.isStockCodeType() || stock.hasExtra("us_code")){
                        stockTmp=new Stock();
                        stockTmp.putExtra("stock_code_type", 1);
                        stockTmp.putExtra("code", stock.getStringExtra("code").replace(".US",""));
                        stockTmp.putExtra("last",stock.getFloatExtra("last",0));

                    }
                    listener.onTradeClick(stockTmp, false);
                }
                break;
        }

        // Dismisses after every click, including ids not matched above.
        dismiss();
    }

    /**
     * The interface to receive events while clicking item menu
     *
     */
    public interface ActionListener2 {

        /**
         * Fired while click delete menu
         *
         * @param object the target stock
         */
        void onDeleteClick(Stock object);

        /**
         * Fired while click buy or sell menu
         *
         * @param object the target stock
         * @param isBuy true for buy, false for sell
         */
        void onTradeClick(Stock object,boolean isBuy);

        /**
         * Fired while click news menu
         *
         * @param object the target stock
         */
        void onNewsClick(Stock object);
    }

    /**
     * The host popup window
     */
    private PopupWindow popupWindow;

    /**
     * The popup menu layout
     */
    private BubbleLayout menuLayout;

    /**
     * The view reference
     */
    private View dividerView;

    /**
     * The view reference
     */
    private View newsView;

    /**
     * The container view
     */
    private View deleteView;

    /**
     * The action listener
     */
    private ActionListener2 listener;

    /**
     * The target stock
     */
    private Stock stock;

    /**
     * Trading function menu
     */
    private View tradingLayout;
    /**
     * Buy and sell tap areas, the divider between trading and delete, and the broker logo images,
     * all found inside the inflated menu layout.
     */
    private View buyView;
    private View sellView;
    private View secondDividerView;
    private ImageView buyImage;
    private ImageView sellImage;

    /**
     * flag to indicate if trading menu is shown
     */
    private boolean tradingEnable = false;
}
