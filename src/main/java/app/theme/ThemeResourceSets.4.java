package app.theme;

import com.valletro.dzh.R;

/**
 * Resource-ID arrays for the menu and tab selectors and the logo icons,
 * one entry per theme.
 */
public class ThemeResourceSets {
    /**
     * Corporate Event selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] menuCorporateEventSelectors = new int[]{
        R.drawable.menu_corporate_event_selector
        , R.drawable.menu_corporate_event_selector_dark
        , R.drawable.menu_corporate_event_selector_female
        , R.drawable.menu_corporate_event_selector_male
    };
    /**
     * Dividend History selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] menuDividendHistorySelectors = new int[]{
        R.drawable.menu_dividend_history_selector
        , R.drawable.menu_dividend_history_selector_dark
        , R.drawable.menu_dividend_history_selector_female
        , R.drawable.menu_dividend_history_selector_male
    };
    /**
     * Basic Fundamentals selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] menuBasicFundamentalsSelectors = new int[]{
        R.drawable.menu_basic_fundamentals_selector
        , R.drawable.menu_basic_fundamentals_selector_dark
        , R.drawable.menu_basic_fundamentals_selector_female
        , R.drawable.menu_basic_fundamentals_selector_male
    };
    /**
     * Market Calendar selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] menuMarketCalendarSelectors = new int[]{
        R.drawable.menu_market_calendar_selector
        , R.drawable.menu_market_calendar_selector_dark
        , R.drawable.menu_market_calendar_selector_female
        , R.drawable.menu_market_calendar_selector_male
    };
    /**
     * Investment Advice selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] menuInvestmentAdviceSelectors = new int[]{
        R.drawable.menu_investment_advice_selector
        , R.drawable.menu_investment_advice_selector_dark
        , R.drawable.menu_investment_advice_selector_female
        , R.drawable.menu_investment_advice_selector_male
    };
    /**
     * 52 Weeks High/Low selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] menu52WeeksHighLowSelectors = new int[]{
        R.drawable.menu_52_weeks_high_low_selector
        , R.drawable.menu_52_weeks_high_low_selector_dark
        , R.drawable.menu_52_weeks_high_low_selector_female
        , R.drawable.menu_52_weeks_high_low_selector_male
    };
    /**
     * Industry Top 20 selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] menuIndustryTop20Selectors = new int[]{
        R.drawable.menu_industry_top20_selector
        , R.drawable.menu_industry_top20_selector_dark
        , R.drawable.menu_industry_top20_selector_female
        , R.drawable.menu_industry_top20_selector_male
    };
    /**
     * Current IPOs selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] menuCurrentIposSelectors = new int[]{
        R.drawable.menu_current_ipos_selector
        , R.drawable.menu_current_ipos_selector_dark
        , R.drawable.menu_current_ipos_selector_female
        , R.drawable.menu_current_ipos_selector_male
    };
    /**
     * Upcoming IPOs selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] menuUpcomingIposSelectors = new int[]{
        R.drawable.menu_upcoming_ipos_selector
        , R.drawable.menu_upcoming_ipos_selector_dark
        , R.drawable.menu_upcoming_ipos_selector_female
        , R.drawable.menu_upcoming_ipos_selector_male
    };
    /**
     * Listed IPOs selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] menuListedIposSelectors = new int[]{
        R.drawable.menu_listed_ipos_selector
        , R.drawable.menu_listed_ipos_selector_dark
        , R.drawable.menu_listed_ipos_selector_female
        , R.drawable.menu_listed_ipos_selector_male
    };
    /**
     * IPO Calendar selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] menuIpoCalendarSelectors = new int[]{
        R.drawable.menu_ipo_calendar_selector
        , R.drawable.menu_ipo_calendar_selector_dark
        , R.drawable.menu_ipo_calendar_selector_female
        , R.drawable.menu_ipo_calendar_selector_male
    };
    /**
     * Sponsor Performance selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] menuSponsorPerformanceSelectors = new int[]{
        R.drawable.menu_sponsor_performance_selector
        , R.drawable.menu_sponsor_performance_selector_dark
        , R.drawable.menu_sponsor_performance_selector_female
        , R.drawable.menu_sponsor_performance_selector_male
    };
    /**
     * Trade selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] menuTradeSelectors = new int[]{
        R.drawable.menu_trade_selector
        , R.drawable.menu_trade_selector_dark
        , R.drawable.menu_trade_selector_female
        , R.drawable.menu_trade_selector_male
    };
    /**
     * A-Share Chart selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] menuAShareChartSelectors = new int[]{
        R.drawable.menu_a_share_chart_selector
        , R.drawable.menu_a_share_chart_selector_dark
        , R.drawable.menu_a_share_chart_selector_female
        , R.drawable.menu_a_share_chart_selector_male
    };
    /**
     * A-Share Latest Search selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] menuAShareLatestSearchSelectors = new int[]{
        R.drawable.menu_a_share_latest_search_selector
        , R.drawable.menu_a_share_latest_search_selector_dark
        , R.drawable.menu_a_share_latest_search_selector_female
        , R.drawable.menu_a_share_latest_search_selector_male
    };
    /**
     * A-Share My Portfolio selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] menuAShareMyPortfolioSelectors = new int[]{
        R.drawable.menu_a_share_my_portfolio_selector
        , R.drawable.menu_a_share_my_portfolio_selector_dark
        , R.drawable.menu_a_share_my_portfolio_selector_female
        , R.drawable.menu_a_share_my_portfolio_selector_male
    };
    /**
     * A-Share Active selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] menuAShareActiveSelectors = new int[]{
        R.drawable.menu_a_share_active_selector
        , R.drawable.menu_a_share_active_selector_dark
        , R.drawable.menu_a_share_active_selector_female
        , R.drawable.menu_a_share_active_selector_male
    };
    /**
     * A-Share News selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] menuAShareNewsSelectors = new int[]{
        R.drawable.menu_a_share_news_selector
        , R.drawable.menu_a_share_news_selector_dark
        , R.drawable.menu_a_share_news_selector_female
        , R.drawable.menu_a_share_news_selector_male
    };
    /**
     * HK Basic Quote selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] menuHkBasicQuoteSelectors = new int[]{
        R.drawable.menu_hk_basic_quote_selector
        , R.drawable.menu_hk_basic_quote_selector_dark
        , R.drawable.menu_hk_basic_quote_selector_female
        , R.drawable.menu_hk_basic_quote_selector_male
    };
    /**
     * HK Detail Quote selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] menuHkDetailQuoteSelectors = new int[]{
        R.drawable.menu_hk_detail_quote_selector
        , R.drawable.menu_hk_detail_quote_selector_dark
        , R.drawable.menu_hk_detail_quote_selector_female
        , R.drawable.menu_hk_detail_quote_selector_male
    };

    /**
     * Logo icons ordered by theme index, following [Default, Dark, Female, Male] like the selector
     * arrays in this class. Each of the four entries names its own drawable, including a separate
     * dark one, while most tab arrays below repeat the default selector at the Dark position.
     * Valid indexes are 0 to 3, and any other index throws ArrayIndexOutOfBoundsException, so a
     * new theme needs an entry here and in every other array, in the same position. The final
     * modifier only fixes the array reference; code holding it can still overwrite an element, and
     * that change would be seen everywhere the array is read.
     */
    public static final int[] aatvLogoSmallIcons = new int[]{
        R.drawable.aatv_logo_small
        , R.drawable.aatv_logo_small_dark
        , R.drawable.aatv_logo_small_female
        , R.drawable.aatv_logo_small_male
    };

    /**
     * HK Quote selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabHkQuoteSelectors = new int[]{
        R.drawable.tab_hk_quote_selector
        , R.drawable.tab_hk_quote_selector
        , R.drawable.tab_hk_quote_selector_female
        , R.drawable.tab_hk_quote_selector_male
    };
    /**
     * Teletext selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabTeletextSelectors = new int[]{
        R.drawable.tab_teletext_selector
        , R.drawable.tab_teletext_selector
        , R.drawable.tab_teletext_selector_female
        , R.drawable.tab_teletext_selector_male
    };
    /**
     * Stock Chart selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabStockChartSelectors = new int[]{
        R.drawable.tab_stock_chart_selector
        , R.drawable.tab_stock_chart_selector
        , R.drawable.tab_stock_chart_selector_female
        , R.drawable.tab_stock_chart_selector_male
    };
    /**
     * Dynamic Chart selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabDynamicChartSelectors = new int[]{
        R.drawable.tab_dynamic_chart_selector
        , R.drawable.tab_dynamic_chart_selector
        , R.drawable.tab_dynamic_chart_selector_female
        , R.drawable.tab_dynamic_chart_selector_male
    };
    /**
     * Latest Search selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabLatestSearchSelectors = new int[]{
        R.drawable.tab_latest_search_selector
        , R.drawable.tab_latest_search_selector
        , R.drawable.tab_latest_search_selector_female
        , R.drawable.tab_latest_search_selector_male
    };
    /**
     * My Portfolio selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabMyPortfolioSelectors = new int[]{
        R.drawable.tab_my_portfolio_selector
        , R.drawable.tab_my_portfolio_selector
        , R.drawable.tab_my_portfolio_selector_female
        , R.drawable.tab_my_portfolio_selector_male
    };
    /**
     * Portfolio Anywhere selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabPortfolioAnywhereSelectors = new int[]{
        R.drawable.tab_portfolio_anywhere_selector
        , R.drawable.tab_portfolio_anywhere_selector
        , R.drawable.tab_portfolio_anywhere_selector_female
        , R.drawable.tab_portfolio_anywhere_selector_male
    };
    /**
     * BMP Futures selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabBmpFuturesSelectors = new int[]{
        R.drawable.tab_bmp_futures_selector
        , R.drawable.tab_bmp_futures_selector
        , R.drawable.tab_bmp_futures_selector_female
        , R.drawable.tab_bmp_futures_selector_male
    };
    /**
     * Futures Chart selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabFuturesChartSelectors = new int[]{
        R.drawable.tab_futures_chart_selector
        , R.drawable.tab_futures_chart_selector
        , R.drawable.tab_futures_chart_selector_female
        , R.drawable.tab_futures_chart_selector_male
    };
    /**
     * Futures Latest Search selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabFuturesLatestSearchSelectors = new int[]{
        R.drawable.tab_futures_latest_search_selector
        , R.drawable.tab_futures_latest_search_selector
        , R.drawable.tab_futures_latest_search_selector_female
        , R.drawable.tab_futures_latest_search_selector_male
    };
    /**
     * Top20 selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabTop20Selectors = new int[]{
        R.drawable.tab_top20_selector
        , R.drawable.tab_top20_selector
        , R.drawable.tab_top20_selector_female
        , R.drawable.tab_top20_selector_male
    };
    /**
     * Index Constituents selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabIndexConstituentsSelectors = new int[]{
        R.drawable.tab_index_constituents_selector
        , R.drawable.tab_index_constituents_selector
        , R.drawable.tab_index_constituents_selector_female
        , R.drawable.tab_index_constituents_selector_male
    };
    /**
     * Industry Constituents selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabIndustryConstituentsSelectors = new int[]{
        R.drawable.tab_industry_constituents_selector
        , R.drawable.tab_industry_constituents_selector
        , R.drawable.tab_industry_constituents_selector_female
        , R.drawable.tab_industry_constituents_selector_male
    };
    /**
     * Related Warrants selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabRelatedWarrantsSelectors = new int[]{
        R.drawable.tab_related_warrants_selector
        , R.drawable.tab_related_warrants_selector
        , R.drawable.tab_related_warrants_selector_female
        , R.drawable.tab_related_warrants_selector_male
    };
    /**
     * Related CBBCs selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabRelatedCbbcsSelectors = new int[]{
        R.drawable.tab_related_cbbcs_selector
        , R.drawable.tab_related_cbbcs_selector
        , R.drawable.tab_related_cbbcs_selector_female
        , R.drawable.tab_related_cbbcs_selector_male
    };
    /**
     * ETFs selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabEtfsSelectors = new int[]{
        R.drawable.tab_etfs_selector
        , R.drawable.tab_etfs_selector
        , R.drawable.tab_etfs_selector_female
        , R.drawable.tab_etfs_selector_male
    };
    /**
     * A + H selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabAPlusHSelectors = new int[]{
        R.drawable.tab_a_plus_h_selector
        , R.drawable.tab_a_plus_h_selector
        , R.drawable.tab_a_plus_h_selector_female
        , R.drawable.tab_a_plus_h_selector_male
    };
    /**
     * ADR selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabAdrSelectors = new int[]{
        R.drawable.tab_adr_selector
        , R.drawable.tab_adr_selector
        , R.drawable.tab_adr_selector_female
        , R.drawable.tab_adr_selector_male
    };
    /**
     * US Quote selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabUsQuoteSelectors = new int[]{
        R.drawable.tab_us_quote_selector
        , R.drawable.tab_us_quote_selector
        , R.drawable.tab_us_quote_selector_female
        , R.drawable.tab_us_quote_selector_male
    };
    /**
     * US Portfolio selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabUsPortfolioSelectors = new int[]{
        R.drawable.tab_us_portfolio_selector
        , R.drawable.tab_us_portfolio_selector
        , R.drawable.tab_us_portfolio_selector_female
        , R.drawable.tab_us_portfolio_selector_male
    };
    /**
     * USD Index selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabUsdIndexSelectors = new int[]{
        R.drawable.tab_usd_index_selector
        , R.drawable.tab_usd_index_selector
        , R.drawable.tab_usd_index_selector_female
        , R.drawable.tab_usd_index_selector_male
    };
    /**
     * Currency Converter selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabCurrencyConverterSelectors = new int[]{
        R.drawable.tab_currency_converter_selector
        , R.drawable.tab_currency_converter_selector_dark
        , R.drawable.tab_currency_converter_selector_female
        , R.drawable.tab_currency_converter_selector_male
    };
    /**
     * FX selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabForexSelectors = new int[]{
        R.drawable.tab_forex_selector
        , R.drawable.tab_forex_selector
        , R.drawable.tab_forex_selector_female
        , R.drawable.tab_forex_selector_male
    };
    /**
     * FX Chart selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabForexChartSelectors = new int[]{
        R.drawable.tab_forex_chart_selector
        , R.drawable.tab_forex_chart_selector
        , R.drawable.tab_forex_chart_selector_female
        , R.drawable.tab_forex_chart_selector_male
    };
    /**
     * Commodities selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabCommoditiesSelectors = new int[]{
        R.drawable.tab_commodities_selector
        , R.drawable.tab_commodities_selector
        , R.drawable.tab_commodities_selector_female
        , R.drawable.tab_commodities_selector_male
    };
    /**
     * Indices selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabIndicesSelectors = new int[]{
        R.drawable.tab_indices_selector
        , R.drawable.tab_indices_selector
        , R.drawable.tab_indices_selector_female
        , R.drawable.tab_indices_selector_male
    };
    /**
     * News selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabNewsSelectors = new int[]{
        R.drawable.tab_news_selector
        , R.drawable.tab_news_selector
        , R.drawable.tab_news_selector_female
        , R.drawable.tab_news_selector_male
    };
    /**
     * Commentary selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabCommentarySelectors = new int[]{
        R.drawable.tab_commentary_selector
        , R.drawable.tab_commentary_selector
        , R.drawable.tab_commentary_selector_female
        , R.drawable.tab_commentary_selector_male
    };
    /**
     * Short Sell selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabShortSellSelectors = new int[]{
        R.drawable.tab_short_sell_selector
        , R.drawable.tab_short_sell_selector
        , R.drawable.tab_short_sell_selector_female
        , R.drawable.tab_short_sell_selector_male
    };
    /**
     * Corporate Event selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabCorporateEventSelectors = new int[]{
        R.drawable.tab_corporate_event_selector
        , R.drawable.tab_corporate_event_selector
        , R.drawable.tab_corporate_event_selector_female
        , R.drawable.tab_corporate_event_selector_male
    };
    /**
     * Corporate Event selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabCorporateEventSelectors2 = new int[]{
        R.drawable.tab_corporate_event_selector
        , R.drawable.tab_corporate_event_selector
        , R.drawable.tab_corporate_event_selector_female
        , R.drawable.tab_corporate_event_selector_male
    };
    /**
     * Dividend History selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabDividendHistorySelectors = new int[]{
        R.drawable.tab_dividend_history_selector
        , R.drawable.tab_dividend_history_selector
        , R.drawable.tab_dividend_history_selector_female
        , R.drawable.tab_dividend_history_selector_male
    };
    /**
     * Basic Fundamentals selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabBasicFundamentalsSelectors = new int[]{
        R.drawable.tab_basic_fundamentals_selector
        , R.drawable.tab_basic_fundamentals_selector
        , R.drawable.tab_basic_fundamentals_selector_female
        , R.drawable.tab_basic_fundamentals_selector_male
    };
    /**
     * Market Calendar selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabMarketCalendarSelectors = new int[]{
        R.drawable.tab_market_calendar_selector
        , R.drawable.tab_market_calendar_selector
        , R.drawable.tab_market_calendar_selector_female
        , R.drawable.tab_market_calendar_selector_male
    };
    /**
     * Investment Advice selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabInvestmentAdviceSelectors = new int[]{
        R.drawable.tab_investment_advice_selector
        , R.drawable.tab_investment_advice_selector
        , R.drawable.tab_investment_advice_selector_female
        , R.drawable.tab_investment_advice_selector_male
    };
    /**
     * 52 Weeks High/Low selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tab52WeeksHighLowSelectors = new int[]{
        R.drawable.tab_52_weeks_high_low_selector
        , R.drawable.tab_52_weeks_high_low_selector
        , R.drawable.tab_52_weeks_high_low_selector_female
        , R.drawable.tab_52_weeks_high_low_selector_male
    };
    /**
     * Industry Top 20 selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabIndustryTop20Selectors = new int[]{
        R.drawable.tab_industry_top20_selector
        , R.drawable.tab_industry_top20_selector
        , R.drawable.tab_industry_top20_selector_female
        , R.drawable.tab_industry_top20_selector_male
    };
    /**
     * Current IPOs selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabCurrentIposSelectors = new int[]{
        R.drawable.tab_current_ipos_selector
        , R.drawable.tab_current_ipos_selector
        , R.drawable.tab_current_ipos_selector_female
        , R.drawable.tab_current_ipos_selector_male
    };
    /**
     * Upcoming IPOs selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabUpcomingIposSelectors = new int[]{
        R.drawable.tab_upcoming_ipos_selector
        , R.drawable.tab_upcoming_ipos_selector
        , R.drawable.tab_upcoming_ipos_selector_female
        , R.drawable.tab_upcoming_ipos_selector_male
    };
    /**
     * Listed IPOs selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabListedIposSelectors = new int[]{
        R.drawable.tab_listed_ipos_selector
        , R.drawable.tab_listed_ipos_selector
        , R.drawable.tab_listed_ipos_selector_female
        , R.drawable.tab_listed_ipos_selector_male
    };
    /**
     * IPO Calendar selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabIpoCalendarSelectors = new int[]{
        R.drawable.tab_ipo_calendar_selector
        , R.drawable.tab_ipo_calendar_selector
        , R.drawable.tab_ipo_calendar_selector_female
        , R.drawable.tab_ipo_calendar_selector_male
    };
    /**
     * Sponsor Performance selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabSponsorPerformanceSelectors = new int[]{
        R.drawable.tab_sponsor_performance_selector
        , R.drawable.tab_sponsor_performance_selector
        , R.drawable.tab_sponsor_performance_selector_female
        , R.drawable.tab_sponsor_performance_selector_male
    };
    /**
     * Trade selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabTradeSelectors = new int[]{
        R.drawable.tab_trade_selector
        , R.drawable.tab_trade_selector
        , R.drawable.tab_trade_selector_female
        , R.drawable.tab_trade_selector_male
    };
    /**
     * A-Share Chart selectors ordered by theme index.
     * Order follows [Default, Dark, Female, Male].
     */
    public static final int[] tabAShareChartSelectors = new int[]{
        R.drawable.tab_a_share_chart_selector
        , R.drawable.tab_a_share_chart_selector_dark
        , R.drawable.tab_a_share_chart_selector_female
        , R.drawable.tab_a_share_chart_selector_male
    };
}
