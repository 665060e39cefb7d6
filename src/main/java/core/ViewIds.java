/*
 * Mirrors thirty-nine R.id values as int constants, so order-screen code has one class to read its
 * view ids from. The class holds no state or logic and cannot be instantiated.
 */
package core;

import com.valletro.dzh.R;

/**
 * View ids of the order placing screen.
 */
public final class ViewIds {
    /**
     * Each constant takes the R.id value of the same name, so renaming or removing a view id in
     * the layouts must be matched here, or this class no longer compiles.
     */
    public static final int amountText = R.id.amountText;
    public static final int avgPriceText = R.id.avgPriceText;
    public static final int buyTab = R.id.buyTab;
    public static final int buyingPowerLabel = R.id.buyingPowerLabel;
    public static final int buyingPowerPanel = R.id.buyingPowerPanel;
    public static final int buyingPowerRow = R.id.buyingPowerRow;
    public static final int buyingPowerText = R.id.buyingPowerText;
    public static final int confirmContainer = R.id.confirmContainer;
    public static final int dateRow = R.id.dateRow;
    public static final int dateText = R.id.dateText;
    public static final int decreaseButton = R.id.decreaseButton;
    public static final int delayedQuotePanel = R.id.delayedQuotePanel;
    public static final int increaseButton = R.id.increaseButton;
    public static final int infoButton = R.id.infoButton;
    public static final int lotSizeText = R.id.lotSizeText;
    public static final int orderTypeRow = R.id.orderTypeRow;
    public static final int orderTypeText = R.id.orderTypeText;
    public static final int popupText = R.id.popupText;
    public static final int pricePanel = R.id.pricePanel;
    public static final int priceRow = R.id.priceRow;
    public static final int priceText = R.id.priceText;
    public static final int profitPercentText = R.id.profitPercentText;
    public static final int profitText = R.id.profitText;
    public static final int quantityRow = R.id.quantityRow;
    public static final int quantityText = R.id.quantityText;
    public static final int quoteContainer = R.id.quoteContainer;
    public static final int scrollView = R.id.scrollView;
    public static final int sellTab = R.id.sellTab;
    public static final int sellableQtyText = R.id.sellableQtyText;
    public static final int statusText = R.id.statusText;
    public static final int stockNameText = R.id.stockNameText;
    public static final int stockPanel = R.id.stockPanel;
    public static final int stopLimitPriceText = R.id.stopLimitPriceText;
    public static final int stopLimitRow = R.id.stopLimitRow;
    public static final int stopPriceRow = R.id.stopPriceRow;
    public static final int stopPriceText = R.id.stopPriceText;
    /**
     * Constants are sorted by name rather than by where their views sit on screen, so a new id
     * goes in by its name.
     */
    public static final int tabContent = R.id.tabContent;
    public static final int updateTimeText = R.id.updateTimeText;
    public static final int watchlistPanel = R.id.watchlistPanel;

    /**
     * Private and empty, so the class serves only as a holder of constants.
     */
    private ViewIds() {
    }
}
