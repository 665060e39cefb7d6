package app.theme;

import android.graphics.Color;

import com.valletro.dzh.R;

/**
 * Per-theme lookup tables. Every array has exactly four entries, indexed by theme in the order the
 * comments below list them: 0 Default, 1 Dark, 2 Female, 3 Male. Callers index directly, so an
 * index outside 0..3 throws ArrayIndexOutOfBoundsException. Adding a theme or reordering one means
 * changing every array the same way. Two kinds of int live here: R.color and R.drawable entries
 * are resource IDs that still have to be resolved through Resources, while Color.parseColor
 * entries are ready ARGB values. Passing one kind where the other is expected compiles but draws
 * the wrong thing. All parseColor calls run when the class is first loaded, so a malformed string
 * throws IllegalArgumentException during static initialization and the whole class fails to load.
 */
public class ThemeResourceSets {

    /**
     * Color resource IDs, not colors; resolve them against the current Context before use. The
     * same holds for every R.color array in this class.
     */
    public static final int[] noteTagCustomTextColors = new int[]{
            R.color.note_tag_custom_tag_text_color, R.color.note_tag_custom_tag_text_color_dark,
            R.color.note_tag_custom_tag_text_color_female, R.color.note_tag_custom_tag_text_color_male};

    /**
     * Read with the same theme index as noteTagCustomTextColors, so text, border and cross of a
     * custom tag change together.
     */
    public static final int[] noteTagCustomBorderColors = new int[]{
            R.color.note_tag_custom_tag_border_color, R.color.note_tag_custom_tag_border_color_dark,
            R.color.note_tag_custom_tag_border_color_female, R.color.note_tag_custom_tag_border_color_male};

    public static final int[] noteTagCustomCrossColors = new int[]{
            R.color.note_tag_custom_tag_cross_color, R.color.note_tag_custom_tag_cross_color_dark,
            R.color.note_tag_custom_tag_cross_color_female, R.color.note_tag_custom_tag_cross_color_male};

    /**
     * Related-symbol tags keep their own text and border sets, separate from the custom tag sets
     * above.
     */
    public static final int[] noteTagRelatedSymbolTextColors = new int[]{
            R.color.note_tag_related_symbol_tag_text_color, R.color.note_tag_related_symbol_tag_text_color_dark,
            R.color.note_tag_related_symbol_tag_text_color_female, R.color.note_tag_related_symbol_tag_text_color_male};

    public static final int[] noteTagRelatedSymbolBorderColors = new int[]{
            R.color.note_tag_related_symbol_tag_border_color, R.color.note_tag_related_symbol_tag_border_color_dark,
            R.color.note_tag_related_symbol_tag_border_color_female, R.color.note_tag_related_symbol_tag_border_color_male};

    /**
     * Resource IDs like the note arrays above, not parsed colors.
     */
    public static final int[] noteListTotalQtyHighlightTextColors = new int[]{
            R.color.note_list_total_qty_full_notes_highlight_text_color,
            R.color.note_list_total_qty_full_notes_highlight_text_color_dark,
            R.color.note_list_total_qty_full_notes_highlight_text_color_female,
            R.color.note_list_total_qty_full_notes_highlight_text_color_male};

    public static final int[] noteListQtyTextColors = new int[]{
            R.color.note_list_qty_text_color, R.color.note_list_qty_text_color_dark,
            R.color.note_list_qty_text_color_female, R.color.note_list_qty_text_color_male};

    public static final int[] noteEditTextColors = new int[]{
            R.color.note_edit_text_color, R.color.note_edit_text_color_dark,
            R.color.note_edit_text_color_female, R.color.note_edit_text_color_male};

    public static final int[] noteEditTextDisableColors = new int[]{
            R.color.note_edit_text_disable_color, R.color.note_edit_text_disable_color_dark,
            R.color.note_edit_text_disable_color_female, R.color.note_edit_text_disable_color_male};


    /** Default     #067b09
     *  Dark        #fe3232
     *  Female      #4cb64c
     *  Male        #12b512
     */
    public static final int[] priceGreenRedColors= new int[]{
            Color.parseColor("#067b09"),
            Color.parseColor("#fe3232"),
            Color.parseColor("#4cb64c"),
            Color.parseColor("#12b512")};

    /** Default     #ed2323
     *  Dark        #fe3232
     *  Female      #df6a6a
     *  Male        #ff5d5d
     */
    public static final int[] redPriceColors= new int[]{
            Color.parseColor("#ed2323"),
            Color.parseColor("#fe3232"),
            Color.parseColor("#df6a6a"),
            Color.parseColor("#ff5d5d")};

    /** Default     #767676
     *  Dark        #b8b8b8
     *  Female      #727272
     *  Male        #a1a1a1
     */
    public static final int[] grayTextColors= new int[]{
            Color.parseColor("#767676"),
            Color.parseColor("#b8b8b8"),
            Color.parseColor("#727272"),
            Color.parseColor("#a1a1a1")};

    /**
     * Drawable resource IDs, one distinct asset per theme; the right arrow at 87 follows the same
     * order.
     */
    public static final int[] tradingArrowLeftIcons = new int[] {R.drawable.trading_arrow_left_default,
                                                                    R.drawable.trading_arrow_left_dark,
                                                                    R.drawable.trading_arrow_left_female,
                                                                    R.drawable.trading_arrow_left_male};

    public static final int[] tradingArrowRightIcons = new int[] {R.drawable.trading_arrow_right_default,
                                                                    R.drawable.trading_arrow_right_dark,
                                                                    R.drawable.trading_arrow_right_female,
                                                                    R.drawable.trading_arrow_right_male};

    /**
     * Only two assets: Female reuses the light logo at index 0 and Male the dark logo at index 1.
     * Keeping four slots lets callers index by theme without checking which themes have their own
     * file.
     */
    public static final int[] tradeNowCitiLogos = new int[]{R.drawable.trade_now_citi_logo,
                                                            R.drawable.trade_now_citi_logo_dark,
                                                            R.drawable.trade_now_citi_logo,
                                                            R.drawable.trade_now_citi_logo_dark};

    /**
     * All four slots name the same drawable, so this logo does not change with theme. The array
     * still needs four entries because it is read with the same theme index as every other set.
     */
    public static final int[] tradeNowBocLogos = new int[]{ R.drawable.trade_now_boc_logo,
                                                            R.drawable.trade_now_boc_logo,
                                                            R.drawable.trade_now_boc_logo,
                                                            R.drawable.trade_now_boc_logo};

    /**
     * Same light and dark pairing as tradeNowCitiLogos: index 2 repeats index 0 and index 3
     * repeats index 1.
     */
    public static final int[] tradeNowUsmartLogos = new int[]{R.drawable.trade_now_usmart_logo,
                                                            R.drawable.trade_now_usmart_logo_dark,
                                                            R.drawable.trade_now_usmart_logo,
                                                            R.drawable.trade_now_usmart_logo_dark};

    /**
     * Single asset repeated four times, like tradeNowBocLogos; the same holds for the logo arrays
     * that follow through 165.
     */
    public static final int[] tradeNowBocmLogos = new int[] {
            R.drawable.trade_now_bocm_logo, R.drawable.trade_now_bocm_logo,
            R.drawable.trade_now_bocm_logo, R.drawable.trade_now_bocm_logo };

    public static final int[] tradeWatchlistKaisaLogos = new int[]{R.drawable.trade_watchlist_kaisa_logo,
                                                            R.drawable.trade_watchlist_kaisa_logo,
                                                            R.drawable.trade_watchlist_kaisa_logo,
                                                            R.drawable.trade_watchlist_kaisa_logo};

    public static final int[] tradeNowAatgLogos = new int[] { R.drawable.trade_now_aatg_logo,
            R.drawable.trade_now_aatg_logo,
            R.drawable.trade_now_aatg_logo,
            R.drawable.trade_now_aatg_logo };

    public static final int[] tradeNowMivonixLogos = new int[] {
            R.drawable.trade_now_mivonix_logo,
            R.drawable.trade_now_mivonix_logo,
            R.drawable.trade_now_mivonix_logo,
            R.drawable.trade_now_mivonix_logo };

    /**
     * The with-background logos are all theme-independent; each keeps four identical slots so the
     * shared theme index stays valid.
     */
    public static final int[] tradeWatchlistCitiLogosWithBg = new int[] {
    		R.drawable.trade_watchlist_citi_logo_with_bg,
    		R.drawable.trade_watchlist_citi_logo_with_bg,
    		R.drawable.trade_watchlist_citi_logo_with_bg,
    		R.drawable.trade_watchlist_citi_logo_with_bg
    };

    public static final int[] tradeWatchlistBocLogosWithBg = new int[] {
    		R.drawable.trade_watchlist_boc_logo_with_bg,
    		R.drawable.trade_watchlist_boc_logo_with_bg,
    		R.drawable.trade_watchlist_boc_logo_with_bg,
    		R.drawable.trade_watchlist_boc_logo_with_bg
    };

    public static final int[] tradeWatchlistUsmartLogosWithBg = new int[]{R.drawable.trade_watchlist_usmart_logo_with_bg,
            R.drawable.trade_watchlist_usmart_logo_with_bg,
            R.drawable.trade_watchlist_usmart_logo_with_bg,
            R.drawable.trade_watchlist_usmart_logo_with_bg};

    public static final int[] tradeWatchlistKaisaLogosWithBg = new int[] {
    		R.drawable.trade_watchlist_kaisa_logo_with_bg,
    		R.drawable.trade_watchlist_kaisa_logo_with_bg,
    		R.drawable.trade_watchlist_kaisa_logo_with_bg,
    		R.drawable.trade_watchlist_kaisa_logo_with_bg
    };

    public static final int[] tradeWatchlistBocmLogosWithBg = new int[] { R.drawable.trade_watchlist_bocm_logo_with_bg,
            R.drawable.trade_watchlist_bocm_logo_with_bg,
            R.drawable.trade_watchlist_bocm_logo_with_bg,
            R.drawable.trade_watchlist_bocm_logo_with_bg };

    public static final int[] tradeWatchlistAatgLogosWithBg = new int[] {
            R.drawable.trade_watchlist_aatg_logo_with_bg,
            R.drawable.trade_watchlist_aatg_logo_with_bg,
            R.drawable.trade_watchlist_aatg_logo_with_bg,
            R.drawable.trade_watchlist_aatg_logo_with_bg
    };

    public static final int[] tradeWatchlistMivonixLogosWithBg = new int[] {
            R.drawable.trade_watchlist_mivonix_logo_with_bg,
            R.drawable.trade_watchlist_mivonix_logo_with_bg,
            R.drawable.trade_watchlist_mivonix_logo_with_bg,
            R.drawable.trade_watchlist_mivonix_logo_with_bg
    };

    /** Default     #48ca21
     *  Dark        #48ca21
     *  Female      #69b359
     *  Male        #53b238
     */
    public static final int[] greenChangeTextColors = new int[]{
            Color.parseColor("#48ca21"),
            Color.parseColor("#48ca21"),
            Color.parseColor("#69b359"),
            Color.parseColor("#53b238")
    };

    /** Default     #f2594c
     *  Dark        #f2594c
     *  Female      #d0706d
     *  Male        #ec6863
     */
    public static final int[] redChangeTextColors = new int[]{
            Color.parseColor("#f2594c"),
            Color.parseColor("#f2594c"),
            Color.parseColor("#d0706d"),
            Color.parseColor("#ec6863")
    };

    /**
     * Hong Kong, US and mainland empty-view icons all use the light asset for Default and Female
     * and the dark asset for Dark and Male.
     */
    public static final int[] mixPortfolioEmptyViewHkIcons = new int[]{
            R.drawable.mix_portfolio_empty_view_hk, R.drawable.mix_portfolio_empty_view_hk_dark,
            R.drawable.mix_portfolio_empty_view_hk, R.drawable.mix_portfolio_empty_view_hk_dark };

    public static final int[] mixPortfolioEmptyViewUsIcons = new int[]{
            R.drawable.mix_portfolio_empty_view_us, R.drawable.mix_portfolio_empty_view_us_dark,
            R.drawable.mix_portfolio_empty_view_us, R.drawable.mix_portfolio_empty_view_us_dark };

    public static final int[] mixPortfolioEmptyViewCnIcons = new int[]{
            R.drawable.mix_portfolio_empty_view_cn, R.drawable.mix_portfolio_empty_view_cn_dark,
            R.drawable.mix_portfolio_empty_view_cn, R.drawable.mix_portfolio_empty_view_cn_dark };

    /**
     * Two values only: #ffffff for Default and Female, #303030 for Dark and Male.
     * lightDarkTextColors below holds the same four values.
     */
    public static final int[] whiteDarkTextColors= new int[]{
            Color.parseColor("#ffffff"),
            Color.parseColor("#303030"),
            Color.parseColor("#ffffff"),
            Color.parseColor("#303030")};

    /**
     * Sort and more icons at 219 have a distinct drawable for every theme.
     */
    public static final int[] mixPortfolioSortIcons = new int[] {R.drawable.mix_portfolio_sort,
            R.drawable.mix_portfolio_sort_dark,
            R.drawable.mix_portfolio_sort_female,
            R.drawable.mix_portfolio_sort_male};

    public static final int[] mixPortfolioMoreIcons = new int[] {R.drawable.mix_portfolio_more,
            R.drawable.mix_portfolio_more_dark,
            R.drawable.mix_portfolio_more_female,
            R.drawable.mix_portfolio_more_male};

    /** Default     #75cedb
     *  Dark        #00a7ff
     *  Female      #d090ef
     *  Male        #feba01
     */
    public static final int[] chartSeriesColors= new int[]{
            Color.parseColor("#75cedb"),
            Color.parseColor("#00a7ff"),
            Color.parseColor("#d090ef"),
            Color.parseColor("#feba01")};

    /**
     * Read with the same index as highLowGreenTextColors at 240, so a background and its text
     * color for one theme should be changed together. The Male slot points at the _dark drawable.
     */
    public static final int[] mixWatchlistHighLowGreenBgs = new int[] { R.drawable.mix_watchlist_high_low_indicator_green_bg,
            R.drawable.mix_watchlist_high_low_indicator_green_bg_dark,
            R.drawable.mix_watchlist_high_low_indicator_green_bg_female,
            R.drawable.mix_watchlist_high_low_indicator_green_bg_dark };

    /**
     * White for Default and Dark, theme-specific colors for Female and Male.
     * android.graphics.Color is the same class as the imported Color.
     */
    public static final int[] highLowGreenTextColors = new int[]{
            android.graphics.Color.parseColor("#ffffff"),
            android.graphics.Color.parseColor("#ffffff"),
            android.graphics.Color.parseColor("#109e10"),
            android.graphics.Color.parseColor("#bababa")
    };

    /**
     * Paired by index with highLowRedTextColors at 252; here each theme has its own drawable.
     */
    public static final int[] mixWatchlistHighLowRedBgs = new int[] { R.drawable.mix_watchlist_high_low_indicator_red_bg,
            R.drawable.mix_watchlist_high_low_indicator_red_bg_dark,
            R.drawable.mix_watchlist_high_low_indicator_red_bg_female,
            R.drawable.mix_watchlist_high_low_indicator_red_bg_male};

    /**
     * Male uses the same #bababa as the green set, so on that theme high and low text differ only
     * by background.
     */
    public static final int[] highLowRedTextColors = new int[]{
            android.graphics.Color.parseColor("#ffffff"),
            android.graphics.Color.parseColor("#ffffff"),
            android.graphics.Color.parseColor("#d34c4d"),
            android.graphics.Color.parseColor("#bababa")
    };

    /**
     * Dark and Male share #e3b724; Default and Female have their own values. accentColors2 at 265
     * follows the same pattern with #ccb25b.
     */
    public static final int[] accentColors1= new int[]{
            Color.parseColor("#0b4e69"),
            Color.parseColor("#e3b724"),
            Color.parseColor("#80608d"),
            Color.parseColor("#e3b724")};

    public static final int[] accentColors2= new int[]{
            Color.parseColor("#048ecc"),
            Color.parseColor("#ccb25b"),
            Color.parseColor("#a366ba"),
            Color.parseColor("#ccb25b")};

    /**
     * Gray, green and red change backgrounds at 271, 276 and 281 share one index order, so a row
     * can switch between them without changing theme index.
     */
    public static final int[] mixWatchlistGrayChangeBgs = new int[]{R.drawable.mix_watchlist_gray_change_bg,
            R.drawable.mix_watchlist_gray_change_bg_dark,
            R.drawable.mix_watchlist_gray_change_bg_female,
            R.drawable.mix_watchlist_gray_change_bg_male};

    public static final int[] mixWatchlistGreenChangeBgs = new int[]{R.drawable.mix_watchlist_green_change_bg,
            R.drawable.mix_watchlist_green_change_bg_dark,
            R.drawable.mix_watchlist_green_change_bg_female,
            R.drawable.mix_watchlist_green_change_bg_male};

    public static final int[] mixWatchlistRedChangeBgs = new int[]{R.drawable.mix_watchlist_red_change_bg,
            R.drawable.mix_watchlist_red_change_bg_dark,
            R.drawable.mix_watchlist_red_change_bg_female,
            R.drawable.mix_watchlist_red_change_bg_male};

    /** Default     #ffffff
     *  Dark        #eef3ef
     *  Female      #ffffff
     *  Male        #cacaca
     */
    public static final int[] watchlistRowBgColors = new int[]{
            Color.parseColor("#ffffff"),
            Color.parseColor("#eef3ef"),
            Color.parseColor("#ffffff"),
            Color.parseColor("#cacaca")
    };

    /** Default     #009900
     *  Dark        #03c306
     *  Female      #4cb54c
     *  Male        #11b514
     */
    public static final int[] greenPriceTextColors= new int[]{
            Color.parseColor("#009900"),
            Color.parseColor("#03c306"),
            Color.parseColor("#4cb54c"),
            Color.parseColor("#11b514")};

    /** Default     #dc0214
     *  Dark        #fe3132
     *  Female      #df6969
     *  Male        #ff5d5d
     */
    public static final int[] redPriceTextColors= new int[]{
            Color.parseColor("#dc0214"),
            Color.parseColor("#fe3132"),
            Color.parseColor("#df6969"),
            Color.parseColor("#ff5d5d")};

    /** Default     #808080
     *  Dark        #b8b8b8
     *  Female      #727272
     *  Male        #a1a1a1
     */
    public static final int[] grayPriceColors= new int[]{
            Color.parseColor("#808080"),
            Color.parseColor("#b8b8b8"),
            Color.parseColor("#727272"),
            Color.parseColor("#a1a1a1")};

    /** Default     #eeeeef
     *  Dark        #2f465a
     *  Female      #cdcdcd
     *  Male        #404040
     */
    public static final int[] themeBackgroundColors= new int[]{
            Color.parseColor("#eeeeef"),
            Color.parseColor("#2f465a"),
            Color.parseColor("#cdcdcd"),
            Color.parseColor("#404040")};

    /**
     * Unlike themeBackgroundColors, only two values: #eeeeef for Default and Female, #1f1f1f for
     * Dark and Male.
     */
    public static final int[] themeDarkBackgroundColors = new int[]{
            Color.parseColor("#eeeeef"),
            Color.parseColor("#1f1f1f"),
            Color.parseColor("#eeeeef"),
            Color.parseColor("#1f1f1f")
    };

    /** Default     #000000
     *  Dark        #ff9900
     *  Female      #53355f
     *  Male        #e1e1e1
     */
    public static final int[] chartLineColors= new int[]{
            Color.parseColor("#000000"),
            Color.parseColor("#ff9900"),
            Color.parseColor("#53355f"),
            Color.parseColor("#e1e1e1")};

    /** Default     #25009900
     *  Dark        #3003c306
     *  Female      #304cb54c
     *  Male        #3811b514
     */
    public static final int[] greenTransparentColors= new int[]{
            Color.parseColor("#25009900"),
            Color.parseColor("#3003c306"),
            Color.parseColor("#304cb54c"),
            Color.parseColor("#3811b514")};

    /** Default     #20dc0214
     *  Dark        #30fe3132
     *  Female      #20df6969
     *  Male        #30ff5d5d
     */
    public static final int[] redTransparentColors= new int[]{
            Color.parseColor("#20dc0214"),
            Color.parseColor("#30fe3132"),
            Color.parseColor("#20df6969"),
            Color.parseColor("#30ff5d5d")};

    /** Default     #ddf2e3
     *  Dark        #0c4924
     *  Female      #deede1
     *  Male        #274b2a
     */
    public static final int[] greenTintBgColors = new int[] {
            Color.parseColor("#ddf2e3"),
            Color.parseColor("#0c4924"),
            Color.parseColor("#deede1"),
            Color.parseColor("#274b2a")
    };

    /** Default     #f5e6ea
     *  Dark        #55282f
     *  Female      #f3efe4
     *  Male        #553738
     */
    public static final int[] redTintBgColors = new int[] {
            Color.parseColor("#f5e6ea"),
            Color.parseColor("#55282f"),
            Color.parseColor("#f3efe4"),
            Color.parseColor("#553738")
    };

    /** Default     #e0f3e0
     *  Dark        #15502f
     *  Female      #deeedd
     *  Male        #1f5328
     */
    public static final int[] greenLightBgColors = new int[] {
            Color.parseColor("#e0f3e0"),
            Color.parseColor("#15502f"),
            Color.parseColor("#deeedd"),
            Color.parseColor("#1f5328")
    };

    /** Default     #feeded
     *  Dark        #592e39
     *  Female      #f6e2e2
     *  Male        #623b3d
     */
    public static final int[] redLightBgColors = new int[] {
            Color.parseColor("#feeded"),
            Color.parseColor("#592e39"),
            Color.parseColor("#f6e2e2"),
            Color.parseColor("#623b3d")
    };

    /** Default     #2387E2
     *  Dark        #00A7FF
     *  Female      #D090EF
     *  Male        #FEBA01
     */
    public static final int[] accentBlueColors = new int[] {
            Color.parseColor("#2387E2"),
            Color.parseColor("#00A7FF"),
            Color.parseColor("#D090EF"),
            Color.parseColor("#FEBA01")
    };

    /**
     * Checked checkbox drawable, one asset per theme.
     */
    public static final int[] checkBoxTrueIcons = new int[] {R.drawable.btn_check_true,
            R.drawable.btn_check_true_dark,
            R.drawable.btn_check_true_female,
            R.drawable.btn_check_true_male};

    /** Default     #ffffff
     *  Dark        #303030
     *  Female      #ffffff
     *  Male        #303030
     */
    public static final int[] lightDarkTextColors= new int[]{
            Color.parseColor("#ffffff"),
            Color.parseColor("#303030"),
            Color.parseColor("#ffffff"),
            Color.parseColor("#303030")};

    /** Default     #e0e0e0
     *  Dark        #3f3f3f
     *  Female      #e0e0e0
     *  Male        #3f3f3f
     */
    public static final int[] lightGrayDarkGrayColors= new int[]{
            Color.parseColor("#e0e0e0"),
            Color.parseColor("#3f3f3f"),
            Color.parseColor("#e0e0e0"),
            Color.parseColor("#3f3f3f")};

    /**
     * Calculator icon, one asset per theme.
     */
    public static final int[] calculatorIcons = new int[] {R.drawable.ic_calculator_v2,
            R.drawable.ic_calculator_v2_dark,
            R.drawable.ic_calculator_v2_female,
            R.drawable.ic_calculator_v2_male};

    /** Default     #2387E2
     *  Dark        #00A7FF
     *  Female      #D090EF
     *  Male        #FEBA01
     */
    public static final int[] accentBlueAltColors = new int[] {
            Color.parseColor("#2387e2"),
            Color.parseColor("#00A7FF"),
            Color.parseColor("#D090EF"),
            Color.parseColor("#FEBA01")
    };

    /** Default     #A0A0A0
     *  Dark        #A0A0A0
     *  Female      #A0A0A0
     *  Male        #A0A0A0
     */
    public static final int[] grayColors2 = new int[] {
            Color.parseColor("#A0A0A0"),
            Color.parseColor("#A0A0A0"),
            Color.parseColor("#A0A0A0"),
            Color.parseColor("#A0A0A0")
    };

    /**
     * Color resource IDs, not parsed colors, even though the neighbouring arrays hold ARGB values;
     * resolve before use.
     */
    public static final int[] numpadHighlightColors = new int[] {R.color.numpad_highlight_v2,
            R.color.numpad_highlight_v2_dark,
            R.color.numpad_highlight_v2_female,
            R.color.numpad_highlight_v2_male};


    /** Default     #142387e2
     *  Dark        #1400A7FF
     *  Female      #14D090EF
     *  Male        #14FEBA01
     */
    public static final int[] accentTransparentColors = new int[]{
            Color.parseColor("#142387e2"),
            Color.parseColor("#1400A7FF"),
            Color.parseColor("#14D090EF"),
            Color.parseColor("#14FEBA01")
    };

    /**
     * Paired with the left corner set at 522; both should use the same theme index so the two
     * corners of a tab match.
     */
    public static final int[] homeMenuTabBgRightBottomCornerIcons = new int[] {
            R.drawable.home_menu_tab_bg_right_bottom_corner,
            R.drawable.home_menu_tab_bg_right_bottom_corner_dark,
            R.drawable.home_menu_tab_bg_right_bottom_corner_female,
            R.drawable.home_menu_tab_bg_right_bottom_corner_male };

    public static final int[] homeMenuTabBgLeftBottomCornerIcons = new int[] {
            R.drawable.home_menu_tab_bg_left_bottom_corner,
            R.drawable.home_menu_tab_bg_left_bottom_corner_dark,
            R.drawable.home_menu_tab_bg_left_bottom_corner_female,
            R.drawable.home_menu_tab_bg_left_bottom_corner_male };

    /**
     * Color resource IDs for the tab cover, to be resolved before use.
     */
    public static final int[] menuTabBgCoverColors = new int[] {
            R.color.menu_tab_bg_color_cover_default, R.color.menu_tab_bg_color_cover_dark,
            R.color.menu_tab_bg_color_cover_female, R.color.menu_tab_bg_color_cover_male };

    /**
     * The large variant at 536 must keep the same theme order so switching size does not switch
     * theme.
     */
    public static final int[] newsTranslateCombinedIcons = new int[] {
            R.drawable.ic_news_translate_combined_default, R.drawable.ic_news_translate_combined_dark,
            R.drawable.ic_news_translate_combined_female, R.drawable.ic_news_translate_combined_male };

    public static final int[] newsTranslateLargeCombinedIcons = new int[] {
            R.drawable.ic_news_translate_large_combined_default, R.drawable.ic_news_translate_large_combined_dark,
            R.drawable.ic_news_translate_large_combined_female, R.drawable.ic_news_translate_large_combined_male };

    /**
     * Top-news icons mirror the news icons above, with their own large variant at 544 in the same
     * order.
     */
    public static final int[] topNewsTranslateCombinedIcons = new int[] {
            R.drawable.ic_top_news_translate_combined_default, R.drawable.ic_top_news_translate_combined_dark,
            R.drawable.ic_top_news_translate_combined_female, R.drawable.ic_top_news_translate_combined_male };

    public static final int[] topNewsTranslateLargeCombinedIcons = new int[] {
            R.drawable.ic_top_news_translate_large_combined_default, R.drawable.ic_top_news_translate_large_combined_dark,
            R.drawable.ic_top_news_translate_large_combined_female, R.drawable.ic_top_news_translate_large_combined_male };

    /**
     * All four values are #26b728, so up-green does not vary by theme; four slots keep it
     * indexable like the rest.
     */
    public static final int[] upGreenColors = new int[] {Color.parseColor("#26b728"), Color.parseColor("#26b728"), Color.parseColor("#26b728"), Color.parseColor("#26b728")};
    /**
     * Alternates by light and dark: #f24040 at indexes 0 and 2, #ea5556 at 1 and 3.
     */
    public static final int[] downRedColors = new int[] {Color.parseColor("#f24040"), Color.parseColor("#ea5556"), Color.parseColor("#f24040"), Color.parseColor("#ea5556")};
    /**
     * #000000 for Default and Female, #f7f7f7 for Dark and Male, giving contrast against the light
     * or dark background of each pair.
     */
    public static final int[] blackWhiteColors = new int[] {Color.parseColor("#000000"), Color.parseColor("#f7f7f7"), Color.parseColor("#000000"), Color.parseColor("#f7f7f7")};

}
