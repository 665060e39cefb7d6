/*
 * Exposes R.styleable attribute arrays under the constant names the custom views read. Each field
 * refers to the same array object it is assigned from.
 */
package com.valletro.dzh;

/**
 * Styleable attribute sets that the custom views read, by view.
 */
public final class ButtonAttrs {
    public static final int[] GRADIENT_BUTTON = R.styleable.GradientButton;
    public static final int[] ATTRS = R.styleable.QuoteItemView;
    public static final int[] askQueueView = R.styleable.AskQueueView;
    public static final int[] TRADE_ITEM_VIEW = R.styleable.TradeItemView;
    public static final int[] TradeItemView2 = R.styleable.TradeItemView2;
    public static final int[] TOUCH_INTERCEPTOR_NEW = R.styleable.TouchInterceptorNew;
    public static final int[] calendarMiniView = R.styleable.MarketPlusCalendarMiniView;

    /**
     * Private, so the holder of constants is never instantiated.
     */
    private ButtonAttrs() {
    }
}
