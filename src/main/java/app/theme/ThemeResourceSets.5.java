package app.theme;

import com.valletro.dzh.R;

// Per-theme resource ids; each array is indexed by theme: classic, dark, female, male.
public class ThemeResourceSets {

  /**
   * Every array here must hold exactly four entries in the theme order above; a theme index
   * outside 0 to 3 throws ArrayIndexOutOfBoundsException, and adding a theme means appending to
   * every array, the String one included. The arrays are final but their elements are not, so a
   * write from any caller changes the value for all users.
   */
  public static final int[] aShareLatestSearchTabIcons = new int[] {
      R.drawable.tab_a_share_latest_search_selector,
      R.drawable.tab_a_share_latest_search_selector_dark,
      R.drawable.tab_a_share_latest_search_selector_female,
      R.drawable.tab_a_share_latest_search_selector_male
  };

  public static final int[] aShareMyPortfolioTabIcons = new int[] {
      R.drawable.tab_a_share_my_portfolio_selector,
      R.drawable.tab_a_share_my_portfolio_selector_dark,
      R.drawable.tab_a_share_my_portfolio_selector_female,
      R.drawable.tab_a_share_my_portfolio_selector_male
  };

  public static final int[] aShareActiveTabIcons = new int[] {
      R.drawable.tab_a_share_active_selector,
      R.drawable.tab_a_share_active_selector_dark,
      R.drawable.tab_a_share_active_selector_female,
      R.drawable.tab_a_share_active_selector_male
  };

  public static final int[] aShareNewsTabIcons = new int[] {
      R.drawable.tab_a_share_news_selector,
      R.drawable.tab_a_share_news_selector_dark,
      R.drawable.tab_a_share_news_selector_female,
      R.drawable.tab_a_share_news_selector_male
  };

  public static final int[] hkBasicQuoteTabIcons = new int[] {
      R.drawable.tab_hk_basic_quote_selector,
      R.drawable.tab_hk_basic_quote_selector_dark,
      R.drawable.tab_hk_basic_quote_selector_female,
      R.drawable.tab_hk_basic_quote_selector_male
  };

  public static final int[] hkDetailQuoteTabIcons = new int[] {
      R.drawable.tab_hk_detail_quote_selector,
      R.drawable.tab_hk_detail_quote_selector_dark,
      R.drawable.tab_hk_detail_quote_selector_female,
      R.drawable.tab_hk_detail_quote_selector_male
  };

  /**
   * Only the dark entry comes from the pop-up list family; the other three match
   * buySellSelectedIcons at the same index, and the dark entry pairs with
   * list_item_pop_up_window_dark in popUpWindowItemIcons.
   */
  public static final int[] popUpBuySellSelectedIcons = new int[] {
      R.drawable.portfolio_anywhere_buy_sell_selected,
      R.drawable.list_item_pop_up_window_selected_dark,
      R.drawable.portfolio_anywhere_buy_sell_selected_female,
      R.drawable.portfolio_anywhere_buy_sell_selected_male
  };

  /**
   * The female and male entries are the buy/sell normal drawables, the same ids as
   * buySellNormalIcons at those indices, so a change to either array should be checked against the
   * other.
   */
  public static final int[] popUpWindowItemIcons = new int[] {
      R.drawable.list_item_pop_up_window,
      R.drawable.list_item_pop_up_window_dark,
      R.drawable.portfolio_anywhere_buy_sell_normal_female,
      R.drawable.portfolio_anywhere_buy_sell_normal_male
  };

  public static final int[] settingBoxBottomIcons = new int[] {
      R.drawable.setting_box_bottom,
      R.drawable.setting_box_bottom_dark,
      R.drawable.setting_box_bottom_female,
      R.drawable.setting_box_bottom_male
  };

  /**
   * There are no dark or male variants: dark reuses the classic drawable and male reuses the
   * female one, as in facebookLogoutIcons, editBoxIcons and the font size bar arrays.
   */
  public static final int[] facebookLoginIcons = new int[] {
      R.drawable.facebook_login,
      R.drawable.facebook_login,
      R.drawable.facebook_login_female,
      R.drawable.facebook_login_female
  };

  public static final int[] facebookLogoutIcons = new int[] {
      R.drawable.facebook_logout,
      R.drawable.facebook_logout,
      R.drawable.facebook_logout_female,
      R.drawable.facebook_logout_female
  };

  public static final int[] settingRedDownIcons = new int[] {
      R.drawable.setting_red_down,
      R.drawable.setting_red_down_dark,
      R.drawable.setting_red_down_female,
      R.drawable.setting_red_down_male
  };

  public static final int[] settingRedUpIcons = new int[] {
      R.drawable.setting_red_up,
      R.drawable.setting_red_up_dark,
      R.drawable.setting_red_up_female,
      R.drawable.setting_red_up_male
  };

  public static final int[] settingGreenUpIcons = new int[] {
      R.drawable.setting_green_up,
      R.drawable.setting_green_up_dark,
      R.drawable.setting_green_up_female,
      R.drawable.setting_green_up_male
  };

  public static final int[] settingGreenDownIcons = new int[] {
      R.drawable.setting_green_down,
      R.drawable.setting_green_down_dark,
      R.drawable.setting_green_down_female,
      R.drawable.setting_green_down_male
  };

  /**
   * The male entry reuses the dark drawable, as in pauseButtonIcons, so the two arrays should stay
   * paired.
   */
  public static final int[] playButtonIcons = new int[] {
      R.drawable.ic_btn_play_classic,
      R.drawable.ic_btn_play_dark,
      R.drawable.ic_btn_play_female,
      R.drawable.ic_btn_play_dark
  };

  public static final int[] pauseButtonIcons = new int[] {
      R.drawable.ic_btn_pause_classic,
      R.drawable.ic_btn_pause_dark,
      R.drawable.ic_btn_pause_female,
      R.drawable.ic_btn_pause_dark
  };

  /**
   * All four entries are the same female drawable, so this array returns one resource whatever the
   * theme; quoteArrowGreenUpIcons and quoteArrowGreenDownIcons below follow the same pattern.
   */
  public static final int[] quoteArrowRedDownIcons = new int[] {
      R.drawable.quote_arrow_red_down_female,
      R.drawable.quote_arrow_red_down_female,
      R.drawable.quote_arrow_red_down_female,
      R.drawable.quote_arrow_red_down_female
  };

  /**
   * Classic and dark get the down arrow while female and male get the up arrow, so the direction
   * this array shows depends on the theme as well as the data.
   */
  public static final int[] quoteArrowRedDownUpIcons = new int[] {
      R.drawable.quote_arrow_red_down_female,
      R.drawable.quote_arrow_red_down_female,
      R.drawable.quote_arrow_red_up_female,
      R.drawable.quote_arrow_red_up_female
  };

  public static final int[] quoteArrowGreenUpIcons = new int[] {
      R.drawable.quote_arrow_green_up_female,
      R.drawable.quote_arrow_green_up_female,
      R.drawable.quote_arrow_green_up_female,
      R.drawable.quote_arrow_green_up_female
  };

  public static final int[] quoteArrowGreenDownIcons = new int[] {
      R.drawable.quote_arrow_green_down_female,
      R.drawable.quote_arrow_green_down_female,
      R.drawable.quote_arrow_green_down_female,
      R.drawable.quote_arrow_green_down_female
  };

  public static final int[] titleBarZoomInIcons = new int[] {
      R.drawable.title_bar_zoom_in,
      R.drawable.title_bar_zoom_in_dark,
      R.drawable.title_bar_zoom_in_female,
      R.drawable.title_bar_zoom_in_male
  };

  public static final int[] titleBarZoomOutIcons = new int[] {
      R.drawable.title_bar_zoom_out,
      R.drawable.title_bar_zoom_out_dark,
      R.drawable.title_bar_zoom_out_female,
      R.drawable.title_bar_zoom_out_male
  };

  public static final int[] editBoxIcons = new int[]{
      R.drawable.portfolio_anywhere_edit_box,
      R.drawable.portfolio_anywhere_edit_box,
      R.drawable.portfolio_anywhere_edit_box_female,
      R.drawable.portfolio_anywhere_edit_box_female
  };

  public static final int[] titleBarButtonIcons = new int[] {
      R.drawable.title_bar_button_selector,
      R.drawable.title_bar_button_selector,
      R.drawable.title_bar_button_left_selector_invisible,
      R.drawable.title_bar_button_left_selector_invisible
  };

  public static final int[] titleBarButtonLeftIcons = new int[] {
      R.drawable.title_bar_button_left_selector,
      R.drawable.title_bar_button_left_selector,
      R.drawable.title_bar_button_left_selector_invisible,
      R.drawable.title_bar_button_left_selector_invisible
  };

  /**
   * Same as titleBarButtonLeftIcons for classic and dark; only the female and male entries switch
   * to the forex selectors.
   */
  public static final int[] titleBarForexLeftIcons = new int[] {
      R.drawable.title_bar_button_left_selector,
      R.drawable.title_bar_button_left_selector,
      R.drawable.title_bar_button_forex_left_selector_female,
      R.drawable.title_bar_button_forex_left_selector_male
  };

  /**
   * Female and male reuse the left invisible selector for the right button as well, the same id as
   * in titleBarButtonIcons and titleBarButtonLeftIcons.
   */
  public static final int[] titleBarButtonRightIcons = new int[] {
      R.drawable.title_bar_button_right_selector,
      R.drawable.title_bar_button_right_selector,
      R.drawable.title_bar_button_left_selector_invisible,
      R.drawable.title_bar_button_left_selector_invisible
  };

  /**
   * Same as titleBarButtonRightIcons for classic and dark; only the female and male entries switch
   * to the forex selectors.
   */
  public static final int[] titleBarForexRightIcons = new int[] {
      R.drawable.title_bar_button_right_selector,
      R.drawable.title_bar_button_right_selector,
      R.drawable.title_bar_button_forex_right_selector_female,
      R.drawable.title_bar_button_forex_right_selector_male
  };

  public static final int[] mainMenuRedIndicatorAnimations = new int[] {
      R.drawable.main_menu_indicator_red_animation,
      R.drawable.main_menu_indicator_red_animation,
      R.drawable.main_menu_indicator_red_animation_female,
      R.drawable.main_menu_indicator_red_animation_male
  };

  public static final int[] mainMenuBlueIndicatorAnimations = new int[] {
      R.drawable.main_menu_indicator_blue_animation,
      R.drawable.main_menu_indicator_blue_animation,
      R.drawable.main_menu_indicator_blue_animation_female,
      R.drawable.main_menu_indicator_blue_animation_male
  };

  /**
   * These are color resource ids rather than ARGB values, so they must be resolved through the
   * resources before use.
   */
  public static final int[] titleBarButtonTextColors = new int[] {
      R.color.title_bar_button_text_color,
      R.color.title_bar_button_text_color,
      R.color.purple,
      R.color.orange_male
  };

  /**
   * Same as titleBarButtonTextColors except at the female index, which names a selector resource.
   */
  public static final int[] titleBarForexButtonTextColors = new int[] {
      R.color.title_bar_button_text_color,
      R.color.title_bar_button_text_color,
      R.color.title_bar_forex_button_text_color_selector_female,
      R.color.orange_male
  };

  public static final int[] candleChartLargeIcons = new int[] {
      R.drawable.stock_chart_candle_large,
      R.drawable.stock_chart_candle_large,
      R.drawable.stock_chart_candle_large_female,
      R.drawable.stock_chart_candle_large_male
  };

  public static final int[] candleChartLargeSelectedIcons = new int[] {
      R.drawable.stock_chart_candle_large_selected,
      R.drawable.stock_chart_candle_large_selected,
      R.drawable.stock_chart_candle_large_selected_female,
      R.drawable.stock_chart_candle_large_selected_male
  };

  public static final int[] lineChartLargeIcons = new int[] {
      R.drawable.stock_chart_line_large,
      R.drawable.stock_chart_line_large,
      R.drawable.stock_chart_line_large_female,
      R.drawable.stock_chart_line_large_male
  };

  public static final int[] lineChartLargeSelectedIcons = new int[] {
      R.drawable.stock_chart_line_large_selected,
      R.drawable.stock_chart_line_large_selected,
      R.drawable.stock_chart_line_large_selected_female,
      R.drawable.stock_chart_line_large_selected_male
  };

  public static final int[] hlcChartLargeIcons = new int[] {
      R.drawable.stock_chart_hlc_large,
      R.drawable.stock_chart_hlc_large,
      R.drawable.stock_chart_hlc_large_female,
      R.drawable.stock_chart_hlc_large_male
  };

  public static final int[] hlcChartLargeSelectedIcons = new int[] {
      R.drawable.stock_chart_hlc_large_selected,
      R.drawable.stock_chart_hlc_large_selected,
      R.drawable.stock_chart_hlc_large_selected_female,
      R.drawable.stock_chart_hlc_large_selected_male
  };

  /**
   * Only the female entry differs; the other three themes use black.
   */
  public static final int[] blackPinkTextColors = new int[] {
      R.color.black,
      R.color.black,
      R.color.dark_pink,
      R.color.black
  };

  public static final int[] blackWhiteTextColors = new int[] {
      R.color.black,
      R.color.black,
      R.color.white,
      R.color.black
  };

  /**
   * Hex strings kept in step with blackWhiteTextColors, white only at the female index; when one
   * array changes, the other has to change with it because nothing ties them together.
   */
  public static final String[] blackWhiteHexColors = new String[] {
      "#000000",
      "#000000",
      "#FFFFFF",
      "#000000"
  };

  /**
   * The male entry is gray_break_male here and in whiteGreenColors and whiteGrayColors, so under
   * the male theme the three arrays give the same color.
   */
  public static final int[] whiteRedColors = new int[] {
      R.color.white,
      R.color.white,
      R.color.red_female,
      R.color.gray_break_male
  };

  public static final int[] whiteGreenColors = new int[] {
      R.color.white,
      R.color.white,
      R.color.green_female,
      R.color.gray_break_male
  };

  public static final int[] whiteGrayColors = new int[] {
      R.color.white,
      R.color.white,
      R.color.gray_female,
      R.color.gray_break_male
  };

  public static final int[] blackGrayDataColors = new int[] {
      R.color.black,
      R.color.gray_data_dark,
      R.color.dark_pink,
      R.color.gray_white
  };

  public static final int[] blackLightBlueColors = new int[] {
      R.color.black,
      R.color.light_blue,
      R.color.dark_pink,
      R.color.gray_white
  };

  public static final int[] grayColors = new int[] {
      R.color.gray,
      R.color.gray_dark,
      R.color.dark_pink,
      R.color.gray_male
  };

  public static final int[] calendarBlackColors = new int[] {
      R.color.black,
      R.color.gray_dark,
      R.color.calendar_black_female,
      R.color.gray_white
  };

  public static final int[] tradingIcons = new int[] {
      R.drawable.ic_trading,
      R.drawable.ic_trading_dark,
      R.drawable.ic_trading_female,
      R.drawable.ic_trading_male
  };

  /**
   * Female reuses the classic gray; only dark and male have their own entries.
   */
  public static final int[] grayDataColors = new int[] {
      R.color.gray,
      R.color.gray_data_dark,
      R.color.gray,
      R.color.gray_white
  };

  /**
   * Dark is the only theme given black here, the reverse of most color arrays in this class, where
   * dark keeps the classic light value.
   */
  public static final int[] futureQuoteMonthColors = new int[] {
      R.color.white,
      R.color.black,
      R.color.white,
      R.color.future_quote_month_color_selected_male
  };

  public static final int[] stockChartTypeItemColors = new int[] {
      R.color.white,
      R.color.white,
      R.color.stock_chart_type_item_selected_female,
      R.color.stock_chart_type_item_selected_male
  };

  public static final int[] grayPurpleColors = new int[] {
      R.color.gray,
      R.color.gray,
      R.color.purple,
      R.color.orange_male
  };

  public static final int[] whiteDarkPinkColors = new int[] {
      R.color.white,
      R.color.white,
      R.color.dark_pink,
      R.color.gray_white
  };

  public static final int[] whitePurpleColors = new int[] {
      R.color.white,
      R.color.white,
      R.color.purple,
      R.color.orange_male
  };

  public static final int[] blackLightBluePurpleColors = new int[] {
      R.color.black,
      R.color.light_blue,
      R.color.purple,
      R.color.orange_male
  };

  public static final int[] blackLightBlueDarkPinkColors = new int[] {
      R.color.black,
      R.color.light_blue,
      R.color.dark_pink,
      R.color.gray_white
  };

  public static final int[] buySellNormalIcons = new int[] {
      R.drawable.portfolio_anywhere_buy_sell_normal,
      R.drawable.portfolio_anywhere_buy_sell_normal_dark,
      R.drawable.portfolio_anywhere_buy_sell_normal_female,
      R.drawable.portfolio_anywhere_buy_sell_normal_male
  };

  public static final int[] buySellSelectedIcons = new int[] {
      R.drawable.portfolio_anywhere_buy_sell_selected,
      R.drawable.portfolio_anywhere_buy_sell_selected_dark,
      R.drawable.portfolio_anywhere_buy_sell_selected_female,
      R.drawable.portfolio_anywhere_buy_sell_selected_male
  };

  public static final int[] mainMenuItemBgIcons = new int[] {
      R.drawable.main_menu_item_bg,
      R.drawable.main_menu_item_bg_dark,
      R.drawable.main_menu_item_bg_female,
      R.drawable.main_menu_item_bg_male
  };

  /**
   * The four font size bar arrays share one layout: classic and dark share a drawable, and female
   * and male share the female drawable.
   */
  public static final int[] fontSizeBar1Icons = new int[] {
      R.drawable.setting_font_size_bar_1,
      R.drawable.setting_font_size_bar_1,
      R.drawable.setting_font_size_bar_1_female,
      R.drawable.setting_font_size_bar_1_female
  };

  public static final int[] fontSizeBar2Icons = new int[] {
      R.drawable.setting_font_size_bar_2,
      R.drawable.setting_font_size_bar_2,
      R.drawable.setting_font_size_bar_2_female,
      R.drawable.setting_font_size_bar_2_female
  };

  public static final int[] fontSizeBar3Icons = new int[] {
      R.drawable.setting_font_size_bar_3,
      R.drawable.setting_font_size_bar_3,
      R.drawable.setting_font_size_bar_3_female,
      R.drawable.setting_font_size_bar_3_female
  };

  public static final int[] fontSizeBar4Icons= new int[] {
      R.drawable.setting_font_size_bar_4,
      R.drawable.setting_font_size_bar_4,
      R.drawable.setting_font_size_bar_4_female,
      R.drawable.setting_font_size_bar_4_female
  };

  public static final int[] detailedQuoteSwitchLeftSelectedIcons =  new int[] {
      R.drawable.detailed_quote_switch_left_selected,
      R.drawable.detailed_quote_switch_left_selected_dark,
      R.drawable.detailed_quote_switch_left_selected_female,
      R.drawable.detailed_quote_switch_left_selected_male
  };

  public static final int[] detailedQuoteSwitchRightSelectedIcons = new int[] {
      R.drawable.detailed_quote_switch_right_selected,
      R.drawable.detailed_quote_switch_right_selected_dark,
      R.drawable.detailed_quote_switch_right_selected_female,
      R.drawable.detailed_quote_switch_right_selected_male
  };

  public static final int[] detailedQuoteSwitchLeftIcons = new int[] {
      R.drawable.detailed_quote_switch_left,
      R.drawable.detailed_quote_switch_left_dark,
      R.drawable.detailed_quote_switch_left_female,
      R.drawable.detailed_quote_switch_left_male
  };

  public static final int[] detailedQuoteSwitchRightIcons = new int[] {
      R.drawable.detailed_quote_switch_right,
      R.drawable.detailed_quote_switch_right_dark,
      R.drawable.detailed_quote_switch_right_female,
      R.drawable.detailed_quote_switch_right_male
  };

  public static final int[] blackBlueDarkColors = new int[] {
      R.color.black,
      R.color.blue_dark,
      R.color.dark_pink,
      R.color.gray_white
  };

  public static final int[] blueClickableColors = new int[] {
      R.color.blue_clickable,
      R.color.light_blue,
      R.color.purple,
      R.color.orange_male
  };

  public static final int[] ahClickableButtonIcons = new int[] {
      R.drawable.ah_clickable_button,
      R.drawable.ah_clickable_button_dark,
      R.drawable.ah_clickable_button_female,
      R.drawable.ah_clickable_button_male
  };

  /**
   * The classic entry is the only one named as a selected-state color; the other three are the
   * default quote type colors of their themes.
   */
  public static final int[] quoteSwitchTextColors = new int[] {
      R.color.quote_switch_text_color_selected,
      R.color.default_quote_type_text_color_dark,
      R.color.default_quote_type_text_color_female,
      R.color.default_quote_type_text_color_male
  };


}
