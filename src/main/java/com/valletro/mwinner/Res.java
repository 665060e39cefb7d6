/*
 * Gives the screens one constant name for each theme-indexed array of resource ids, so a screen
 * reads, say, NEWS_UNREAD[theme] without reaching into ThemeResourceSets. All but three fields
 * take the reference of a ThemeResourceSets array, not a copy. Both names therefore point at one
 * array, an element written through either shows through both, and the reference is captured once,
 * when Res is initialised. COLOR_BLUE_NON_DATA, COLOR_INDICES_UP and COLOR_INDICES_DOWN are built
 * here from R ids instead, and the two indices arrays are picked by the change-colour setting, not
 * by theme.
 */
package com.valletro.mwinner;

import com.valletro.dzh.R;

import app.theme.ThemeResourceSets;

/**
 * Theme-indexed resource ids (index Util.THEME) under the names the screens use; each is the
 * ThemeResourceSets array that holds the same resources.
 */
public final class Res {

    /**
     * Only static arrays live here, so the private constructor keeps anyone from creating an
     * instance; nothing in the class is per-object.
     */
    private Res() {
    }

    /**
     * Each alias is a plain field initialiser, run in textual order when Res is first used. That
     * first use also initialises ThemeResourceSets if it has not been yet, so the value read is
     * whatever that class holds by then. A later reassignment of a ThemeResourceSets field would
     * not reach the reference stored here.
     */
    public static final int[] AH_CELL_BOTTOM = ThemeResourceSets.ahCellBottomBackgrounds;
    public static final int[] CALENDAR_CHINA_HOLIDAY = ThemeResourceSets.calendarChinaHolidayIcons;
    public static final int[] CALENDAR_EVENT = ThemeResourceSets.calendarEventIcons;
    public static final int[] CALENDAR_HALF_DAY_TRADE = ThemeResourceSets.calendarHalfDayTradeIcons;
    public static final int[] CALENDAR_IPO_ANNOUNCE_DATE = ThemeResourceSets.calendarIpoAnnounceDateIcons;
    public static final int[] CALENDAR_IPO_END = ThemeResourceSets.calendarIpoEndIcons;
    public static final int[] CALENDAR_IPO_FIXED_DATE = ThemeResourceSets.calendarIpoFixedDateIcons;
    public static final int[] CALENDAR_IPO_IN_PROGRESS = ThemeResourceSets.calendarIpoInProgressIcons;
    public static final int[] CALENDAR_IPO_LISTING_DATE = ThemeResourceSets.calendarIpoListingDateIcons;
    public static final int[] CALENDAR_IPO_START = ThemeResourceSets.calendarIpoStartIcons;
    public static final int[] CALENDAR_US_HOLIDAY = ThemeResourceSets.calendarUsHolidayIcons;
    /**
     * The five CE_LIST_ITEM names do not line up word for word with their sources: _BG reads the
     * end-middle backgrounds, _BOTTOM the end ones and _BOTTOM_2 the end2 ones. When changing a
     * list's backgrounds, go by the right-hand array.
     */
    public static final int[] CE_LIST_ITEM_BG = ThemeResourceSets.corporateEventListItemEndMiddleBackgrounds;
    public static final int[] CE_LIST_ITEM_BOTTOM = ThemeResourceSets.corporateEventListItemEndBackgrounds;
    public static final int[] CE_LIST_ITEM_BOTTOM_2 = ThemeResourceSets.corporateEventListItemEnd2Backgrounds;
    public static final int[] CE_LIST_ITEM_INDIVIDUAL = ThemeResourceSets.corporateEventListItemIndividualBackgrounds;
    public static final int[] CE_LIST_ITEM_TOP = ThemeResourceSets.corporateEventListItemTopBackgrounds;
    /**
     * The COLOR_ fields describe a colour change as X_TO_Y, yet what each theme gets is set only
     * by the entries of the ThemeResourceSets array on the right. A screen that shows an
     * unexpected colour in one theme has to be traced to that array, not to this name.
     */
    public static final int[] COLOR_BLACK_TO_BLUE_NON_DATA = ThemeResourceSets.blackLightBlueColors;
    public static final int[] COLOR_BLACK_TO_GRAY = ThemeResourceSets.blackGrayPink;
    public static final int[] COLOR_BLACK_TO_ORANGE = ThemeResourceSets.blackOrangePink;
    public static final int[] COLOR_BLUE = ThemeResourceSets.bluePalette;
    public static final int[] COLOR_BLUE_CLICKABLE = ThemeResourceSets.blueClickablePalette;
    /**
     * COLOR_BLUE_CLICKABLE and this field are two different arrays (blueClickablePalette and
     * blueClickableColors), so swapping one for the other can change the colour in some themes
     * even though both names start the same.
     */
    public static final int[] COLOR_BLUE_CLICKABLE_TO_BLUE_NON_DATA = ThemeResourceSets.blueClickableColors;
    public static final int[] COLOR_CALENDAR_BLUE = ThemeResourceSets.calendarBluePalette;
    public static final int[] COLOR_CE_BLUE = ThemeResourceSets.corporateEventBluePalette;
    public static final int[] COLOR_CE_GREEN = ThemeResourceSets.corporateEventGreenPalette;
    public static final int[] COLOR_CE_ORANGE = ThemeResourceSets.corporateEventOrangePalette;
    public static final int[] COLOR_CE_PALE = ThemeResourceSets.corporateEventPalePalette;
    public static final int[] COLOR_DARK_BLUE_TO_BLUE_NON_DATA = ThemeResourceSets.darkBluePalette;
    public static final int[] COLOR_GRAY = ThemeResourceSets.grayPalette;
    public static final int[] COLOR_GRAY_DATA = ThemeResourceSets.grayDataPalette;
    public static final int[] COLOR_GREEN = ThemeResourceSets.greenPalette;
    public static final int[] COLOR_LIVE_PICK_GREEN = ThemeResourceSets.livePickGreenPalette;
    public static final int[] COLOR_LIVE_PICK_RED = ThemeResourceSets.livePickRedPalette;
    /**
     * COLOR_RED and NEWS_BREAKING_NEWS_COLOR below hold the very same redPalette array, so
     * COLOR_RED == NEWS_BREAKING_NEWS_COLOR is true. Giving the breaking-news colour its own
     * values needs a separate array, not an edit of this one, which would change both.
     */
    public static final int[] COLOR_RED = ThemeResourceSets.redPalette;
    /**
     * COLOR_WHITE takes whiteBlackAlternate, so the colour a screen gets is that array's entry for
     * the current theme, whatever the name on this side says.
     */
    public static final int[] COLOR_WHITE = ThemeResourceSets.whiteBlackAlternate;
    /**
     * DH_LIST_ITEM_BOTTOM draws on a corporate-event array (its Dh variant) while
     * DH_LIST_ITEM_MIDDLE draws on a dividend-history array, so the two parts of one list come
     * from differently named families.
     */
    public static final int[] DH_LIST_ITEM_BOTTOM = ThemeResourceSets.corporateEventListItemEndDhBackgrounds;
    public static final int[] DH_LIST_ITEM_MIDDLE = ThemeResourceSets.dividendHistoryListItemMiddleBackgrounds;
    public static final int[] IA_LIST_ITEM_GREEN_BG = ThemeResourceSets.listItemGreenBgIcons;
    public static final int[] IA_LIST_ITEM_RED_BG = ThemeResourceSets.listItemRedBgIcons;
    /**
     * Main menu entries point either at a ...Selectors array or at an ...Icons array. The names on
     * this side do not show which kind a screen gets, so check the right-hand array before reusing
     * one entry in place of another.
     */
    public static final int[] MAIN_MENU_52_WEEK_HIGH_LOW = ThemeResourceSets.menu52WeeksHighLowSelectors;
    public static final int[] MAIN_MENU_ADR = ThemeResourceSets.menuAdrIcons;
    public static final int[] MAIN_MENU_BASIC_FUNDAMENTALS = ThemeResourceSets.menuBasicFundamentalsSelectors;
    public static final int[] MAIN_MENU_COMMODITIES = ThemeResourceSets.menuCommoditiesIcons;
    public static final int[] MAIN_MENU_CORPORATE_EVENT = ThemeResourceSets.menuCorporateEventSelectors;
    public static final int[] MAIN_MENU_CURRENT_IPOS = ThemeResourceSets.menuCurrentIposSelectors;
    public static final int[] MAIN_MENU_DIVIDEND_HISTORY = ThemeResourceSets.menuDividendHistorySelectors;
    public static final int[] MAIN_MENU_ETFS = ThemeResourceSets.menuEtfsIcons;
    public static final int[] MAIN_MENU_FOREX = ThemeResourceSets.menuForexIcons;
    public static final int[] MAIN_MENU_FUTURE_CHART = ThemeResourceSets.menuFuturesChartIcons;
    public static final int[] MAIN_MENU_FUTURE_QUOTE = ThemeResourceSets.menuStreamingFuturesIcons;
    public static final int[] MAIN_MENU_HK_QUOTE = ThemeResourceSets.menuHkQuoteIcons;
    public static final int[] MAIN_MENU_ICON_BLUE = ThemeResourceSets.mainMenuIconBlueIcons;
    public static final int[] MAIN_MENU_ICON_RED = ThemeResourceSets.mainMenuIconRedIcons;
    public static final int[] MAIN_MENU_INDEX_CONSTITUENTS = ThemeResourceSets.menuIndexConstituentsIcons;
    public static final int[] MAIN_MENU_INDICES = ThemeResourceSets.menuIndicesIcons;
    public static final int[] MAIN_MENU_INDUSTRY_CONSTITUENTS = ThemeResourceSets.menuIndustryConstituentsIcons;
    public static final int[] MAIN_MENU_INDUSTRY_TOP_20 = ThemeResourceSets.menuIndustryTop20Selectors;
    public static final int[] MAIN_MENU_INVESTMENT_ADVICE = ThemeResourceSets.menuInvestmentAdviceSelectors;
    public static final int[] MAIN_MENU_IPO_CALENDAR = ThemeResourceSets.menuIpoCalendarSelectors;
    public static final int[] MAIN_MENU_LATEST_SEARCH = ThemeResourceSets.menuLatestSearchIcons;
    public static final int[] MAIN_MENU_LISTED_IPOS = ThemeResourceSets.menuListedIposSelectors;
    public static final int[] MAIN_MENU_MARKET_CALENDAR = ThemeResourceSets.menuMarketCalendarSelectors;
    public static final int[] MAIN_MENU_MY_PORTFOLIO = ThemeResourceSets.menuMyPortfolioIcons;
    public static final int[] MAIN_MENU_NEWS = ThemeResourceSets.menuNewsIcons;
    public static final int[] MAIN_MENU_PORTFOLIO_ANYWHERE = ThemeResourceSets.menuPortfolioAnywhereIcons;
    public static final int[] MAIN_MENU_RELATED_CBBCS = ThemeResourceSets.menuRelatedCbbcsIcons;
    public static final int[] MAIN_MENU_RELATED_WARRANTS = ThemeResourceSets.menuRelatedWarrantsIcons;
    public static final int[] MAIN_MENU_SHORT_SELL = ThemeResourceSets.menuShortSellIcons;
    public static final int[] MAIN_MENU_SPONSOR_PERFORMANCE = ThemeResourceSets.menuSponsorPerformanceSelectors;
    public static final int[] MAIN_MENU_STOCK_CHART = ThemeResourceSets.menuStockChartIcons;
    public static final int[] MAIN_MENU_TELETEXT = ThemeResourceSets.menuTeletextIcons;
    public static final int[] MAIN_MENU_TOP20 = ThemeResourceSets.menuTop20Icons;
    public static final int[] MAIN_MENU_TRADE = ThemeResourceSets.menuTradeSelectors;
    public static final int[] MAIN_MENU_UPCOMING_IPOS = ThemeResourceSets.menuUpcomingIposSelectors;
    public static final int[] MAIN_MENU_US_QUOTE = ThemeResourceSets.menuUsQuoteIcons;
    public static final int[] NEWS_BREAKING_NEWS_COLOR = ThemeResourceSets.redPalette;
    /**
     * Each NEWS_MENU entry aliases one ...Ids array of ThemeResourceSets. Like every array here,
     * its length must cover every theme index a screen passes, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] NEWS_MENU_ALL_NEWS = ThemeResourceSets.allNewsIds;
    public static final int[] NEWS_MENU_BULK_BUY = ThemeResourceSets.bulkBuyIds;
    public static final int[] NEWS_MENU_B_REPORT = ThemeResourceSets.bReportIds;
    public static final int[] NEWS_MENU_DOWN = ThemeResourceSets.downIds;
    public static final int[] NEWS_MENU_FINANCIAL_DATA = ThemeResourceSets.financialDataIds;
    public static final int[] NEWS_MENU_FLUCTUATION = ThemeResourceSets.fluctuationIds;
    public static final int[] NEWS_MENU_GOSSIP = ThemeResourceSets.gossipIds;
    public static final int[] NEWS_MENU_IPO_NEWS = ThemeResourceSets.ipoNewsIds;
    public static final int[] NEWS_MENU_MOST_READ = ThemeResourceSets.mostReadIds;
    public static final int[] NEWS_MENU_NEWS_ALERT = ThemeResourceSets.newsAlertIds;
    public static final int[] NEWS_MENU_REAL_TIME_NEWS = ThemeResourceSets.realTimeNewsIds;
    public static final int[] NEWS_MENU_REPORT = ThemeResourceSets.reportIds;
    public static final int[] NEWS_MENU_SKILL = ThemeResourceSets.skillIds;
    public static final int[] NEWS_MENU_STOCK_NEWS = ThemeResourceSets.stockNewsIds;
    public static final int[] NEWS_MENU_SUSPEND_RESUME = ThemeResourceSets.suspendResumeIds;
    public static final int[] NEWS_MENU_UP = ThemeResourceSets.upIds;
    public static final int[] NEWS_READ = ThemeResourceSets.newsReadIds;
    public static final int[] NEWS_UNREAD = ThemeResourceSets.newsUnreadIds;
    public static final int[] PA_INDICATOR_BUY = ThemeResourceSets.portfolioAnywhereBuyIcons;
    public static final int[] PA_INDICATOR_SELL = ThemeResourceSets.portfolioAnywhereSellIcons;
    public static final int[] POPUP_LIST_ITEM_BG = ThemeResourceSets.popUpWindowItemIcons;
    public static final int[] POPUP_LIST_ITEM_SELECTED_BG = ThemeResourceSets.popUpBuySellSelectedIcons;
    public static final int[] SP_BEST_RED = ThemeResourceSets.sponsorPerformanceBestRedIcons;
    public static final int[] SP_GREEN_LINE = ThemeResourceSets.sponsorPerformanceGreenLineIcons;
    public static final int[] SP_RED_LINE = ThemeResourceSets.sponsorPerformanceRedLineIcons;
    public static final int[] SP_WORST_GREEN = ThemeResourceSets.sponsorPerformanceWorstGreenIcons;
    public static final int[] WATCHLIST_BREAK_GREEN = ThemeResourceSets.watchlistBreakGreenIds;
    public static final int[] WATCHLIST_BREAK_RED = ThemeResourceSets.watchlistBreakRedIds;
    public static final int[] WATCHLIST_CHG_BOX_GRAY = ThemeResourceSets.watchlistChgBoxGrayIds;
    public static final int[] WATCHLIST_CHG_BOX_GREEN_DOWN = ThemeResourceSets.watchlistChgBoxGreenDownIds;
    public static final int[] WATCHLIST_CHG_BOX_GREEN_UP = ThemeResourceSets.watchlistChgBoxGreenUpIds;
    public static final int[] WATCHLIST_CHG_BOX_RED_DOWN = ThemeResourceSets.watchlistChgBoxRedDownIds;
    public static final int[] WATCHLIST_CHG_BOX_RED_UP = ThemeResourceSets.watchlistChgBoxRedUpIds;
    public static final int[] WATCHLIST_WARRANT_CBBC_GREEN = ThemeResourceSets.watchlistWarrantCbbcGreenIds;
    public static final int[] WATCHLIST_WARRANT_CBBC_RED = ThemeResourceSets.watchlistWarrantCbbcRedIds;

    // Laid out like bluePalette, with the non-data blue of the dark theme.
    public static final int[] COLOR_BLUE_NON_DATA = {R.color.blue, R.color.blue_non_data_dark, R.color.blue, R.color.blue_non_data_dark};

    // Index 0 when rises are green (Util.CHANGE_COLOR == 1), index 1 when rises are red.
    public static final int[] COLOR_INDICES_UP = {R.color.indices_bar_green_color, R.color.indices_bar_red_color};
    /**
     * Mirror of COLOR_INDICES_UP. With rises green (Util.CHANGE_COLOR == 1), index 0 gives green
     * for up and red here for down; index 1 swaps both. The two arrays must stay reversed copies
     * of each other, or up and down would share a colour.
     */
    public static final int[] COLOR_INDICES_DOWN = {R.color.indices_bar_red_color, R.color.indices_bar_green_color};
    /**
     * Declared after the literal arrays, but as a static field read from another class, its value
     * does not depend on its place in the file.
     */
    public static final int[] MAIN_MENU_AH = ThemeResourceSets.menuAPlusHIcons;
    /**
     * SP_BEST_GREEN and SP_WORST_RED pair with SP_BEST_RED and SP_WORST_GREEN above. Each of the
     * four names takes the ThemeResourceSets array of the same rank and colour, so changing one
     * colour of a rank leaves its partner untouched.
     */
    public static final int[] SP_BEST_GREEN = ThemeResourceSets.sponsorPerformanceBestGreenIcons;
    public static final int[] SP_WORST_RED = ThemeResourceSets.sponsorPerformanceWorstRedIcons;
}
