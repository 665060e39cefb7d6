package app.theme;

import com.valletro.dzh.R;

/**
 * Each array holds one themed resource in four variants, always in the same slot order: 0 base, 1
 * dark, 2 female, 3 male, matching the resource name suffixes. One slot number picks the same
 * theme from any array. Every array must therefore keep exactly four entries in this order. A
 * missing entry makes slot 3 go out of range, and a swapped pair shows another theme's icon. The
 * final modifier fixes only the array reference. The elements can still be written, and any write
 * is seen by every reader for the rest of the process.
 */
public class ThemeResourceSets {

    /**
     * The head-shoulder and death-cross icons come in three forms: normal, pressed red and pressed
     * green. Each form is its own four-slot array. Choosing between normal and pressed, and
     * between red and green, happens outside this class by picking the array. The slot picks only
     * the theme.
     */
    public static final int[] headShoulderTopNormalIcons = new int[]{
            R.drawable.live_pick_head_shoulder_top_normal,
            R.drawable.live_pick_head_shoulder_top_normal_dark,
            R.drawable.live_pick_head_shoulder_top_normal_female,
            R.drawable.live_pick_head_shoulder_top_normal_male,
    };

    public static final int[] headShoulderTopPressedRedIcons = new int[]{
            R.drawable.live_pick_head_shoulder_top_pressed_red,
            R.drawable.live_pick_head_shoulder_top_pressed_red_dark,
            R.drawable.live_pick_head_shoulder_top_pressed_red_female,
            R.drawable.live_pick_head_shoulder_top_pressed_red_male,
    };

    public static final int[] headShoulderTopPressedGreenIcons = new int[]{
            R.drawable.live_pick_head_shoulder_top_pressed_green,
            R.drawable.live_pick_head_shoulder_top_pressed_green_dark,
            R.drawable.live_pick_head_shoulder_top_pressed_green_female,
            R.drawable.live_pick_head_shoulder_top_pressed_green_male,
    };

    public static final int[] deathCrossNormalIcons = new int[]{
            R.drawable.live_pick_death_cross_normal,
            R.drawable.live_pick_death_cross_normal_dark,
            R.drawable.live_pick_death_cross_normal_female,
            R.drawable.live_pick_death_cross_normal_male,
    };

    public static final int[] deathCrossPressedRedIcons = new int[]{
            R.drawable.live_pick_death_cross_pressed_red,
            R.drawable.live_pick_death_cross_pressed_red_dark,
            R.drawable.live_pick_death_cross_pressed_red_female,
            R.drawable.live_pick_death_cross_pressed_red_male,
    };

    public static final int[] deathCrossPressedGreenIcons = new int[]{
            R.drawable.live_pick_death_cross_pressed_green,
            R.drawable.live_pick_death_cross_pressed_green_dark,
            R.drawable.live_pick_death_cross_pressed_green_female,
            R.drawable.live_pick_death_cross_pressed_green_male,
    };

    /**
     * These are list row backgrounds in green and red. The two arrays share slot order, so the
     * same slot gives a matching pair for one theme.
     */
    public static final int[] listItemGreenBgIcons = new int[]{
            R.drawable.live_pick_list_item_green_bg,
            R.drawable.live_pick_list_item_green_bg_dark,
            R.drawable.live_pick_list_item_green_bg_female,
            R.drawable.live_pick_list_item_green_bg_male,
    };

    public static final int[] listItemRedBgIcons = new int[]{
            R.drawable.live_pick_list_item_red_bg,
            R.drawable.live_pick_list_item_red_bg_dark,
            R.drawable.live_pick_list_item_red_bg_female,
            R.drawable.live_pick_list_item_red_bg_male,
    };

    /**
     * Sell and buy icons are kept as a pair with the same slot order. A new theme variant must be
     * added to both at the same slot, or one button will show another theme.
     */
    public static final int[] portfolioAnywhereSellIcons =  new int[]{
            R.drawable.portfolio_anywhere_sell,
            R.drawable.portfolio_anywhere_sell_dark,
            R.drawable.portfolio_anywhere_sell_female,
            R.drawable.portfolio_anywhere_sell_male,
    };

    public static final int[] portfolioAnywhereBuyIcons = new int[]{
            R.drawable.portfolio_anywhere_buy,
            R.drawable.portfolio_anywhere_buy_dark,
            R.drawable.portfolio_anywhere_buy_female,
            R.drawable.portfolio_anywhere_buy_male,
    };

    /**
     * Unlike the other sets, this one mixes resource kinds. Slot 1 is a color id (transparent)
     * rather than a drawable, and slots 2 and 3 reuse the teletext bid-button drawables instead of
     * quote-frame variants. Code that reads this set must accept a color id in slot 1. Editing
     * those teletext drawables also changes this background in two themes.
     */
    public static final int[] quoteFrameShortBgIcons = new int[]{
            R.drawable.quote_frame_short_bg,
            R.color.transparent,
            R.drawable.teletext_bid_ask_bid_button_female,
            R.drawable.teletext_bid_ask_bid_button_male,
    };


    /**
     * These are calendar markers. Each date kind has its own four-slot set: today, holidays,
     * half-day trading, events, the IPO stages and the selected month. A new date kind needs all
     * four variants, including dark, before it is added here.
     */
    public static final int[] calendarTodayIcons =new int[]{
            R.drawable.calendar_today,
            R.drawable.calendar_today_dark,
            R.drawable.calendar_today_female,
            R.drawable.calendar_today_male,
    } ;
    public static final int[] calendarChinaHolidayIcons =new int[] {
            R.drawable.calendar_china_holiday,
            R.drawable.calendar_china_holiday_dark,
            R.drawable.calendar_china_holiday_female,
            R.drawable.calendar_china_holiday_male,
    };

    public static final int[] calendarHalfDayTradeIcons =new int[]{
            R.drawable.calendar_half_day_trade,
            R.drawable.calendar_half_day_trade_dark,
            R.drawable.calendar_half_day_trade_female,
            R.drawable.calendar_half_day_trade_male,
    } ;

    public static final int[] calendarUsHolidayIcons =new int[]{
            R.drawable.calendar_us_holiday,
            R.drawable.calendar_us_holiday_dark,
            R.drawable.calendar_us_holiday_female,
            R.drawable.calendar_us_holiday_male,
    } ;

    public static final int[] calendarEventIcons=new int[]{
            R.drawable.calendar_event,
            R.drawable.calendar_event_dark,
            R.drawable.calendar_event_female,
            R.drawable.calendar_event_male,
    };
    /**
     * The IPO markers cover start, end, in progress, announce date, fixed date and listing date.
     * Each is a separate set, so a date that is both start and listing needs the caller to choose
     * one.
     */
    public static final int[] calendarIpoStartIcons=new int[]{
            R.drawable.calendar_ipo_start,
            R.drawable.calendar_ipo_start_dark,
            R.drawable.calendar_ipo_start_female,
            R.drawable.calendar_ipo_start_male,
    };
    public static final int[] calendarIpoEndIcons=new int[]{
            R.drawable.calendar_ipo_end,
            R.drawable.calendar_ipo_end_dark,
            R.drawable.calendar_ipo_end_female,
            R.drawable.calendar_ipo_end_male,
    };
    public static final int[] calendarIpoInProgressIcons=new int[]{
            R.drawable.calendar_ipo_in_progress,
            R.drawable.calendar_ipo_in_progress_dark,
            R.drawable.calendar_ipo_in_progress_female,
            R.drawable.calendar_ipo_in_progress_male,
    };

    public static final int[] calendarIpoAnnounceDateIcons=new int[]{
            R.drawable.calendar_ipo_announce_date,
            R.drawable.calendar_ipo_announce_date_dark,
            R.drawable.calendar_ipo_announce_date_female,
            R.drawable.calendar_ipo_announce_date_male,
    };
    public static final int[] calendarIpoFixedDateIcons =new int[]{
            R.drawable.calendar_ipo_fixed_date,
            R.drawable.calendar_ipo_fixed_date_dark,
            R.drawable.calendar_ipo_fixed_date_female,
            R.drawable.calendar_ipo_fixed_date_male,
    };
    public static final int[] calendarIpoListingDateIcons = new int[]{
            R.drawable.calendar_ipo_listing_date,
            R.drawable.calendar_ipo_listing_date_dark,
            R.drawable.calendar_ipo_listing_date_female,
            R.drawable.calendar_ipo_listing_date_male,
    };


    public static final int[] calendarMonthSelectedIcons =new int[]{
            R.drawable.calendar_month_selected,
            R.drawable.calendar_month_selected_dark,
            R.drawable.calendar_month_selected_female,
            R.drawable.calendar_month_selected_male,
    };

    /**
     * The sponsor performance images come in best and worst markers and line images, each in a
     * green and a red form. The colour is chosen by picking the array, and the slot picks the
     * theme.
     */
    public static final int[] sponsorPerformanceBestGreenIcons = new int[]{
            R.drawable.sponsor_performance_best_green,
            R.drawable.sponsor_performance_best_green_dark,
            R.drawable.sponsor_performance_best_green_female,
            R.drawable.sponsor_performance_best_green_male,
    };

    public static final int[] sponsorPerformanceBestRedIcons = new int[]{
            R.drawable.sponsor_performance_best_red,
            R.drawable.sponsor_performance_best_red_dark,
            R.drawable.sponsor_performance_best_red_female,
            R.drawable.sponsor_performance_best_red_male,
    };

    public static final int[] sponsorPerformanceWorstGreenIcons = new int[]{
            R.drawable.sponsor_performance_worst_green,
            R.drawable.sponsor_performance_worst_green_dark,
            R.drawable.sponsor_performance_worst_green_female,
            R.drawable.sponsor_performance_worst_green_male,
    };

    public static final int[] sponsorPerformanceWorstRedIcons = new int[]{
            R.drawable.sponsor_performance_worst_red,
            R.drawable.sponsor_performance_worst_red_dark,
            R.drawable.sponsor_performance_worst_red_female,
            R.drawable.sponsor_performance_worst_red_male,
    };

    public static final int[] sponsorPerformanceRedLineIcons = new int[]{
            R.drawable.sponsor_performance_red_line,
            R.drawable.sponsor_performance_red_line_dark,
            R.drawable.sponsor_performance_red_line_female,
            R.drawable.sponsor_performance_red_line_male,
    };

    public static final int[] sponsorPerformanceGreenLineIcons = new int[]{
            R.drawable.sponsor_performance_green_line,
            R.drawable.sponsor_performance_green_line_dark,
            R.drawable.sponsor_performance_green_line_female,
            R.drawable.sponsor_performance_green_line_male,
    };

    /**
     * Slots 0 and 1 name the same selector, so the dark theme shows the default login button. Only
     * slots 2 and 3 have their own variants. The repeated entry keeps this array at four slots
     * like every other set, so slot 3 still means male here.
     */
    public static final int[] menuBtnTradLoginIcons = new int[]{
            R.drawable.menu_btn_trad_login_selector,
            R.drawable.menu_btn_trad_login_selector,
            R.drawable.menu_btn_trad_login_selector_female,
            R.drawable.menu_btn_trad_login_selector_male,
    };

    /**
     * This follows the login set above: the dark slot repeats the default logout selector, and
     * only the female and male slots differ.
     */
    public static final int[] menuBtnTradLogoutIcons = new int[]{
            R.drawable.menu_btn_trad_logout_selector,
            R.drawable.menu_btn_trad_logout_selector,
            R.drawable.menu_btn_trad_logout_selector_female,
            R.drawable.menu_btn_trad_logout_selector_male,
    };

    /**
     * The main menu icon comes in blue and red sets with the same slot order.
     */
    public static final int[] mainMenuIconBlueIcons = new int[]{
            R.drawable.main_menu_icon_blue,
            R.drawable.main_menu_icon_blue_dark,
            R.drawable.main_menu_icon_blue_female,
            R.drawable.main_menu_icon_blue_male,
    };

    public static final int[] mainMenuIconRedIcons = new int[]{
            R.drawable.main_menu_icon_red,
            R.drawable.main_menu_icon_red_dark,
            R.drawable.main_menu_icon_red_female,
            R.drawable.main_menu_icon_red_male,
    };

    /**
     * From here on the menu sets name selector drawables, so the pressed and normal looks are
     * chosen inside each resource. The live-pick icons above instead keep normal and pressed forms
     * as separate arrays. A new menu entry needs one selector per theme, not one array per state.
     */
    public static final int[] menuHkQuoteIcons = new int[]{
            R.drawable.menu_hk_quote_selector,
            R.drawable.menu_hk_quote_selector_dark,
            R.drawable.menu_hk_quote_selector_female,
            R.drawable.menu_hk_quote_selector_male,
    };

    public static final int[] menuTeletextIcons = new int[]{
            R.drawable.menu_teletext_selector,
            R.drawable.menu_teletext_selector_dark,
            R.drawable.menu_teletext_selector_female,
            R.drawable.menu_teletext_selector_male,
    };

    public static final int[] menuStockChartIcons = new int[]{
            R.drawable.menu_stock_chart_selector,
            R.drawable.menu_stock_chart_selector_dark,
            R.drawable.menu_stock_chart_selector_female,
            R.drawable.menu_stock_chart_selector_male,
    };

    public static final int[] menuDynamicChartIcons = new int[]{
            R.drawable.menu_dynamic_chart_selector,
            R.drawable.menu_dynamic_chart_selector_dark,
            R.drawable.menu_dynamic_chart_selector_female,
            R.drawable.menu_dynamic_chart_selector_male,
    };
    public static final int[] menuLatestSearchIcons = new int[]{
            R.drawable.menu_latest_search_selector,
            R.drawable.menu_latest_search_selector_dark,
            R.drawable.menu_latest_search_selector_female,
            R.drawable.menu_latest_search_selector_male,
    };

    public static final int[] menuMyPortfolioIcons = new int[]{
            R.drawable.menu_my_portfolio_selector,
            R.drawable.menu_my_portfolio_selector_dark,
            R.drawable.menu_my_portfolio_selector_female,
            R.drawable.menu_my_portfolio_selector_male,
    };
    public static final int[] menuPortfolioAnywhereIcons = new int[]{
            R.drawable.menu_portfolio_anywhere_selector,
            R.drawable.menu_portfolio_anywhere_selector_dark,
            R.drawable.menu_portfolio_anywhere_selector_female,
            R.drawable.menu_portfolio_anywhere_selector_male,
    };
    public static final int[] menuTop20Icons = new int[]{
            R.drawable.menu_top20_selector,
            R.drawable.menu_top20_selector_dark,
            R.drawable.menu_top20_selector_female,
            R.drawable.menu_top20_selector_male,
    };
    public static final int[] menuIndexConstituentsIcons = new int[]{
            R.drawable.menu_index_constituents_selector,
            R.drawable.menu_index_constituents_selector_dark,
            R.drawable.menu_index_constituents_selector_female,
            R.drawable.menu_index_constituents_selector_male,
    };
    public static final int[] menuIndustryConstituentsIcons = new int[]{
            R.drawable.menu_industry_constituents_selector,
            R.drawable.menu_industry_constituents_selector_dark,
            R.drawable.menu_industry_constituents_selector_female,
            R.drawable.menu_industry_constituents_selector_male,
    };
    public static final int[] menuRelatedWarrantsIcons = new int[]{
            R.drawable.menu_related_warrants_selector,
            R.drawable.menu_related_warrants_selector_dark,
            R.drawable.menu_related_warrants_selector_female,
            R.drawable.menu_related_warrants_selector_male,
    };
    public static final int[] menuRelatedCbbcsIcons = new int[]{
            R.drawable.menu_related_cbbcs_selector,
            R.drawable.menu_related_cbbcs_selector_dark,
            R.drawable.menu_related_cbbcs_selector_female,
            R.drawable.menu_related_cbbcs_selector_male,
    };
    public static final int[] menuEtfsIcons = new int[]{
            R.drawable.menu_etfs_selector,
            R.drawable.menu_etfs_selector_dark,
            R.drawable.menu_etfs_selector_female,
            R.drawable.menu_etfs_selector_male,
    };
    public static final int[] menuAPlusHIcons = new int[]{
            R.drawable.menu_a_plus_h_selector,
            R.drawable.menu_a_plus_h_selector_dark,
            R.drawable.menu_a_plus_h_selector_female,
            R.drawable.menu_a_plus_h_selector_male,
    };
    public static final int[] menuAdrIcons = new int[]{
            R.drawable.menu_adr_selector,
            R.drawable.menu_adr_selector_dark,
            R.drawable.menu_adr_selector_female,
            R.drawable.menu_adr_selector_male,
    };
    public static final int[] menuUsQuoteIcons = new int[]{
            R.drawable.menu_us_quote_selector,
            R.drawable.menu_us_quote_selector_dark,
            R.drawable.menu_us_quote_selector_female,
            R.drawable.menu_us_quote_selector_male,
    };
    public static final int[] menuUsPortfolioIcons = new int[]{
            R.drawable.menu_us_portfolio_selector,
            R.drawable.menu_us_portfolio_selector_dark,
            R.drawable.menu_us_portfolio_selector_female,
            R.drawable.menu_us_portfolio_selector_male,
    };
    public static final int[] menuForexIcons = new int[]{
            R.drawable.menu_forex_selector,
            R.drawable.menu_forex_selector_dark,
            R.drawable.menu_forex_selector_female,
            R.drawable.menu_forex_selector_male,
    };
    public static final int[] menuBmpFuturesIcons = new int[]{
            R.drawable.menu_bmp_futures_selector,
            R.drawable.menu_bmp_futures_selector_dark,
            R.drawable.menu_bmp_futures_selector_female,
            R.drawable.menu_bmp_futures_selector_male,
    };
    public static final int[] menuStreamingFuturesIcons = new int[]{
            R.drawable.menu_streaming_futures_selector,
            R.drawable.menu_streaming_futures_selector_dark,
            R.drawable.menu_streaming_futures_selector_female,
            R.drawable.menu_streaming_futures_selector_male,
    };
    public static final int[] menuUsdIndexIcons = new int[]{
            R.drawable.menu_usd_index_selector,
            R.drawable.menu_usd_index_selector_dark,
            R.drawable.menu_usd_index_selector_female,
            R.drawable.menu_usd_index_selector_male,
    };
    public static final int[] menuCurrencyConverterIcons = new int[]{
            R.drawable.menu_currency_converter_selector,
            R.drawable.menu_currency_converter_selector_dark,
            R.drawable.menu_currency_converter_selector_female,
            R.drawable.menu_currency_converter_selector_male,
    };
    public static final int[] menuForexChartIcons = new int[]{
            R.drawable.menu_forex_chart_selector,
            R.drawable.menu_forex_chart_selector_dark,
            R.drawable.menu_forex_chart_selector_female,
            R.drawable.menu_forex_chart_selector_male,
    };
    public static final int[] menuFuturesChartIcons = new int[]{
            R.drawable.menu_futures_chart_selector,
            R.drawable.menu_futures_chart_selector_dark,
            R.drawable.menu_futures_chart_selector_female,
            R.drawable.menu_futures_chart_selector_male,
    };
    public static final int[] menuFuturesLatestSearchIcons = new int[]{
            R.drawable.menu_futures_latest_search_selector,
            R.drawable.menu_futures_latest_search_selector_dark,
            R.drawable.menu_futures_latest_search_selector_female,
            R.drawable.menu_futures_latest_search_selector_male,
    };
    public static final int[] menuCommoditiesIcons = new int[]{
            R.drawable.menu_commodities_selector,
            R.drawable.menu_commodities_selector_dark,
            R.drawable.menu_commodities_selector_female,
            R.drawable.menu_commodities_selector_male,
    };
    public static final int[] menuIndicesIcons = new int[]{
            R.drawable.menu_indices_selector,
            R.drawable.menu_indices_selector_dark,
            R.drawable.menu_indices_selector_female,
            R.drawable.menu_indices_selector_male,
    };
    public static final int[] menuNewsIcons = new int[]{
            R.drawable.menu_news_selector,
            R.drawable.menu_news_selector_dark,
            R.drawable.menu_news_selector_female,
            R.drawable.menu_news_selector_male,
    };
    public static final int[] menuCommentaryIcons = new int[]{
            R.drawable.menu_commentary_selector,
            R.drawable.menu_commentary_selector_dark,
            R.drawable.menu_commentary_selector_female,
            R.drawable.menu_commentary_selector_male,
    };
    /**
     * The short-sell and corporate-event sets at the end follow the same four-slot order as the
     * rest of the menu sets.
     */
    public static final int[] menuShortSellIcons = new int[]{
            R.drawable.menu_short_sell_selector,
            R.drawable.menu_short_sell_selector_dark,
            R.drawable.menu_short_sell_selector_female,
            R.drawable.menu_short_sell_selector_male,
    };
    //Corp. Event
    public static final int[] menuCorporateEventIcons = new int[]{
            R.drawable.menu_corporate_event_selector,
            R.drawable.menu_corporate_event_selector_dark,
            R.drawable.menu_corporate_event_selector_female,
            R.drawable.menu_corporate_event_selector_male,
    };
}
