package app.theme;

import com.valletro.dzh.R;

/**
 * Holds the colour and drawable resource arrays for the themes. Each array lists the
 * default, dark, female and male variant of a resource, in that order.
 */
public class ThemeResourceSets {

	/**
	 * Callers pick an entry by theme index, so every array here must keep exactly four entries in
	 * the order the class comment gives. Adding a variant means extending every array, or a read
	 * at the new index throws ArrayIndexOutOfBoundsException. final fixes only the array
	 * reference: its entries can still be overwritten, and every user would see the change. In
	 * this array the female slot repeats the default and the male slot repeats the dark.
	 */
	public static final int[] whiteBlackAlternate = new int[] { R.color.white, R.color.black,
			R.color.white, R.color.black };

	public static final int[] blackWhitePurple = new int[] { R.color.black, R.color.white,
			R.color.purple, R.color.gray_white };
	
	/**
	 * The female slot holds gray_data_female, which grayDataPalette uses too, so changing that
	 * colour affects both arrays.
	 */
	public static final int[] grayPalette = new int[] { R.color.gray, 
														R.color.gray_dark,
														R.color.gray_data_female, 
														R.color.gray_male };

	public static final int[] grayDataPalette = new int[] { R.color.gray, R.color.gray_data_dark,
			R.color.gray_data_female,R.color.gray_data_male };

	public static final int[] greenPalette = new int[] {R.color.green, R.color.green_dark,
														R.color.green_female, R.color.green_male };

	public static final int[] redPalette = new int[] {R.color.red, R.color.red_dark,
														R.color.red_female, R.color.red_male };

	/**
	 * The female and male slots repeat the default and dark ids, so those themes show the same two
	 * blues.
	 */
	public static final int[] bluePalette = new int[] { R.color.blue, R.color.blue_dark,
			R.color.blue, R.color.blue_dark };

	public static final int[] blueLightBluePink = new int[] { R.color.blue, R.color.light_blue,
			R.color.dark_pink, R.color.gray_white };

	public static final int[] blackOrangePink = new int[] { R.color.black, R.color.orange_dark,
			R.color.dark_pink, R.color.gray_white };

	public static final int[] blackGrayPink = new int[] { R.color.black, R.color.gray_dark,
			R.color.dark_pink, R.color.gray_white };

	/**
	 * Differs from blackLightBluePink only in the male slot, which holds gray_male.
	 */
	public static final int[] blackLightBluePinkMale = new int[] { R.color.black, R.color.light_blue,
			R.color.dark_pink, R.color.gray_male };

	public static final int[] blackLightBluePink = new int[] { R.color.black, R.color.light_blue,
			R.color.dark_pink, R.color.gray_white };

	/**
	 * Differs from blackLightBluePink only in the default slot.
	 */
	public static final int[] darkBluePalette = new int[] { R.color.dark_blue, R.color.light_blue,
			R.color.dark_pink, R.color.gray_white };

	public static final int[] blueClickablePalette = new int[] { R.color.blue_clickable, R.color.light_blue,
		R.color.purple, R.color.orange_male };

	/**
	 * Differs from blueClickablePalette only in the dark slot.
	 */
	public static final int[] blueClickableDarkPalette= new int[] { R.color.blue_clickable, R.color.blue_dark,
		R.color.purple, R.color.orange_male };
	
	public static final int[] corporateEventOrangePalette = new int[] { R.color.corporate_event_orange,
																	   R.color.corporate_event_orange_dark,
																	   R.color.corporate_event_orange_female,
																	   R.color.corporate_event_orange_male };

	public static final int[] corporateEventGreenPalette = new int[] { R.color.corporate_event_green,
																	   R.color.corporate_event_green_dark,
																	   R.color.corporate_event_green_female,
																	   R.color.corporate_event_green_male };

	public static final int[] corporateEventBluePalette = new int[] { R.color.corporate_event_blue,
																	   R.color.corporate_event_blue_dark,
																	   R.color.corporate_event_blue_female,
																	   R.color.corporate_event_blue_male };
	
	public static final int[] corporateEventPalePalette = new int[] { R.color.corporate_event_pale,
																   R.color.corporate_event_pale_dark,
																   R.color.corporate_event_pale_female,
																   R.color.corporate_event_pale_male };
	
	public static final int[] calendarYearLinePalette = { R.color.calendar_year_line,
														  R.color.calendar_year_line_dark,
														  R.color.calendar_year_line_female,
														  R.color.calendar_year_line_male };

	public static final int[] calendarBluePalette = { R.color.calendar_blue, R.color.calendar_blue_dark,
		  												R.color.calendar_blue_female, R.color.calendar_blue_male};

	/**
	 * The dark slot is the shared orange_dark that orangePalette and blackOrangePink also use, so
	 * it has no calendar-specific colour.
	 */
	public static final int[] calendarOrangePalette = { R.color.calendar_orange, R.color.orange_dark,
		  												R.color.calendar_orange_female, R.color.calendar_orange_male };

	public static final int[] calendarGreenPalette = { R.color.calendar_green, R.color.calendar_green_dark,
		  													R.color.calendar_green_female, R.color.calendar_green_male };

	/**
	 * The default slot is the plain red shared with redPalette. Only the other three slots are
	 * calendar-specific.
	 */
	public static final int[] redCalendarPalette = { R.color.red, R.color.calendar_red_dark,
		  												R.color.calendar_red_female, R.color.calendar_red_male };

	/**
	 * Only the dark slot is specific to live picks. The default, female and male slots match
	 * greenPalette.
	 */
	public static final int[] livePickGreenPalette = {R.color.green, R.color.live_pick_green_dark,
		  													R.color.green_female, R.color.green_male };

	/**
	 * Only the dark slot is specific to live picks. The default, female and male slots match
	 * redPalette.
	 */
	public static final int[] livePickRedPalette = {R.color.red, R.color.live_pick_red_dark,
		  												R.color.red_female, R.color.red_male };

	public static final int[] grayBlackPalette = {R.color.gray, R.color.black,
	  													R.color.gray_female, R.color.gray_male };
	
	public static final int[] indicesBarGreenPalette = {R.color.indices_bar_green_color,
														R.color.indices_bar_green_color_dark, 
														R.color.indices_bar_green_color_female, 
														R.color.indices_bar_green_color_male};
	
	public static final int[] indicesBarRedPalette = {R.color.indices_bar_red_color,
														R.color.indices_bar_red_color_dark, 
														R.color.indices_bar_red_color_female, 
														R.color.indices_bar_red_color_male};
	
	public static final int[] indicesBarGrayPalette = {R.color.indices_bar_gray_color,
														R.color.indices_bar_gray_color_dark, 
														R.color.indices_bar_gray_color_female, 
														R.color.indices_bar_gray_color_male};
	/**
	 * The female slot holds purple, the same id used in blackWhitePurple and blueClickablePalette.
	 */
	public static final int[] orangePalette = { R.color.orange, R.color.orange_dark, R.color.purple, R.color.orange_male};

	public static final int[] whiteTeletextDarkPalette = {R.color.white, R.color.teletext_bg_color_dark, R.color.white, R.color.dark_gray_male };

	public static final int[] teletextOrangeBgPalette = {	R.color.teletext_orange_bg_color,
															R.color.teletext_orange_bg_color_dark,
															R.color.teletext_orange_bg_color_female,
															R.color.teletext_orange_bg_color_male};

	public static final int[] teletextRedBgPalette = {	R.color.teletext_red_bg_color, 
														R.color.teletext_red_bg_color_dark,
														R.color.teletext_red_bg_color_female,
														R.color.teletext_red_bg_color_male};

	public static final int[] teletextGreenBgPalette = {	R.color.teletext_green_bg_color,
															R.color.teletext_green_bg_color_dark,
															R.color.teletext_green_bg_color_female,
															R.color.teletext_green_bg_color_male};

	public static final int[] teletextBlueBgPalette = {	R.color.teletext_blue_bg_color,
															R.color.teletext_blue_bg_color_dark,
															R.color.teletext_blue_bg_color_female,
															R.color.teletext_blue_bg_color_male};

	public static final int[] teletextOrangeBorderPalette = {	R.color.teletext_orange_border_color,
																R.color.teletext_orange_border_color_dark,
																R.color.teletext_orange_border_color_female,
																R.color.teletext_orange_border_color_male};

	public static final int[] teletextRedBorderPalette = {	R.color.teletext_red_border_color,
															R.color.teletext_red_border_color_dark,
															R.color.teletext_red_border_color_female,
															R.color.teletext_red_border_color_male};

	public static final int[] teletextGreenBorderPalette = {	R.color.teletext_green_border_color,
																R.color.teletext_green_border_color_dark,
																R.color.teletext_green_border_color_female,
																R.color.teletext_green_border_color_male};

	/**
	 * Holds the same four ids as teletextBlueBgPalette, but as a separate array object, so writing
	 * into one array's entries leaves the other unchanged.
	 */
	public static final int[] teletextBlueBgSecondPalette = {	R.color.teletext_blue_bg_color,
																R.color.teletext_blue_bg_color_dark,
																R.color.teletext_blue_bg_color_female,
																R.color.teletext_blue_bg_color_male};

	public static final int[] quoteDetailedBidButtonBackgrounds = {R.drawable.quote_detailed_bid_button_background,
																	R.drawable.quote_detailed_bid_button_background_dark, 
																	R.drawable.quote_detailed_bid_button_background_female, 
																	R.drawable.quote_detailed_bid_button_background_male};
	
	/**
	 * Only the default slot has a delay-specific drawable. Dark, female and male reuse the
	 * detailed bid button drawables, so editing those drawables changes this array too.
	 */
	public static final int[] quoteDelayLeftButtonBackgrounds = {R.drawable.quote_delay_left_button_background,
																R.drawable.quote_detailed_bid_button_background_dark, 
																R.drawable.quote_detailed_bid_button_background_female, 
																R.drawable.quote_detailed_bid_button_background_male};	
	
	public static final int[] quoteDetailedBuyButtonTextColors = {R.color.quote_detailed_buy_button_text_color_default,
																R.color.quote_detailed_buy_button_text_color_dark,
																R.color.quote_detailed_buy_button_text_color_female, 
																R.color.quote_detailed_buy_button_text_color_male};

	/**
	 * Only the default colour is delay-specific. The other three slots share the detailed buy
	 * button text colours.
	 */
	public static final int[] quoteDelayLeftButtonTextColors = {R.color.quote_delay_left_button_text_color_default,
																R.color.quote_detailed_buy_button_text_color_dark,
																R.color.quote_detailed_buy_button_text_color_female, 
																R.color.quote_detailed_buy_button_text_color_male};
		
	public static final int[] quoteDetailedAskButtonBackgrounds = {R.drawable.quote_detailed_ask_button_background,
																	R.drawable.quote_detailed_ask_button_background_dark, 
																	R.drawable.quote_detailed_ask_button_background_female, 
																	R.drawable.quote_detailed_ask_button_background_male};
	
	/**
	 * Only the default slot differs from quoteDetailedAskButtonBackgrounds. The other variants
	 * reuse the detailed ask drawables.
	 */
	public static final int[] quoteDelayRightButtonBackgrounds = {R.drawable.quote_delay_right_button_background,
																	R.drawable.quote_detailed_ask_button_background_dark, 
																	R.drawable.quote_detailed_ask_button_background_female, 
																	R.drawable.quote_detailed_ask_button_background_male};
	
	public static final int[] quoteDetailedSellButtonTextColors = {R.color.quote_detailed_sell_button_text_color_default,
																R.color.quote_detailed_sell_button_text_color_dark, 
																R.color.quote_detailed_sell_button_text_color_female, 
																R.color.quote_detailed_sell_button_text_color_male};

	/**
	 * Only the default colour is delay-specific. The other three slots share the detailed sell
	 * button text colours.
	 */
	public static final int[] quoteDelayRightButtonTextColors = {R.color.quote_delay_right_button_text_color_default,
																R.color.quote_detailed_sell_button_text_color_dark, 
																R.color.quote_detailed_sell_button_text_color_female, 
																R.color.quote_detailed_sell_button_text_color_male};

	public static final int[] quoteTeletextBrokerBidShareBackgrounds = {R.drawable.quote_teletext_broker_bid_share_background,
																		R.drawable.quote_teletext_broker_bid_share_background_dark, 
																		R.drawable.quote_teletext_broker_bid_share_background_female, 
																		R.drawable.quote_teletext_broker_bid_share_background_male};

	public static final int[] quoteTeletextBrokerAskShareBackgrounds = {R.drawable.quote_teletext_broker_ask_share_background,
																		R.drawable.quote_teletext_broker_ask_share_background_dark, 
																		R.drawable.quote_teletext_broker_ask_share_background_female, 
																		R.drawable.quote_teletext_broker_ask_share_background_male};
	
	/**
	 * Differs from quoteTeletextBrokerBidShareBackgrounds only in the default slot. The other
	 * variants draw the same as trading shares.
	 */
	public static final int[] quoteTeletextBrokerBidNonTradingShareBackgrounds = {R.drawable.quote_teletext_broker_bid_non_trading_share_background,
																					R.drawable.quote_teletext_broker_bid_share_background_dark, 
																					R.drawable.quote_teletext_broker_bid_share_background_female, 
																					R.drawable.quote_teletext_broker_bid_share_background_male};
	
	/**
	 * Differs from quoteTeletextBrokerAskShareBackgrounds only in the default slot.
	 */
	public static final int[] quoteTeletextBrokerAskNonTradingShareBackgrounds = {R.drawable.quote_teletext_broker_ask_non_trading_share_background,
																					R.drawable.quote_teletext_broker_ask_share_background_dark, 
																					R.drawable.quote_teletext_broker_ask_share_background_female, 
																					R.drawable.quote_teletext_broker_ask_share_background_male};
	
	public static final int[] teletextBrokerQueueBidBgColors = {R.color.teletext_broker_queue_bid_bg_color,
																R.color.teletext_broker_queue_bid_bg_color_dark, 
																R.color.teletext_broker_queue_bid_bg_color_female, 
																R.color.teletext_broker_queue_bid_bg_color_male};

	public static final int[] teletextBrokerQueueAskBgColors = {R.color.teletext_broker_queue_ask_bg_color,
																R.color.teletext_broker_queue_ask_bg_color_dark, 
																R.color.teletext_broker_queue_ask_bg_color_female, 
																R.color.teletext_broker_queue_ask_bg_color_male};
	
	/**
	 * Only the default slot has a non-trading highlight. The other variants fall back to the bid
	 * background colours.
	 */
	public static final int[] teletextBrokerQueueBidNonTradingHighlightColors = {R.color.teletext_broker_queue_bid_non_trading_highlight_color,
																				R.color.teletext_broker_queue_bid_bg_color_dark, 
																				R.color.teletext_broker_queue_bid_bg_color_female, 
																				R.color.teletext_broker_queue_bid_bg_color_male};
	
	/**
	 * Only the default slot has a non-trading highlight. The other variants fall back to the ask
	 * background colours.
	 */
	public static final int[] teletextBrokerQueueAskNonTradingHighlightColors = {R.color.teletext_broker_queue_ask_non_trading_highlight_color,
																				R.color.teletext_broker_queue_ask_bg_color_dark, 
																				R.color.teletext_broker_queue_ask_bg_color_female, 
																				R.color.teletext_broker_queue_ask_bg_color_male};
	
	public static final int[] teletextBrokerQueueBidColors = {R.color.teletext_broker_queue_bid_color,
																R.color.teletext_broker_queue_bid_color_dark, 
																R.color.teletext_broker_queue_bid_color_female, 
																R.color.teletext_broker_queue_bid_color_male};
	
	public static final int[] teletextBrokerQueueAskColors = {R.color.teletext_broker_queue_ask_color,
																R.color.teletext_broker_queue_ask_color_dark, 
																R.color.teletext_broker_queue_ask_color_female, 
																R.color.teletext_broker_queue_ask_color_male};
	
	/**
	 * Only the default slot has a non-trading colour. The other variants use the bid colours.
	 */
	public static final int[] teletextBrokerQueueBidNonTradingColors = {R.color.teletext_broker_queue_bid_non_trading_color,
																	R.color.teletext_broker_queue_bid_color_dark, 
																	R.color.teletext_broker_queue_bid_color_female, 
																	R.color.teletext_broker_queue_bid_color_male};
	
	/**
	 * Only the default slot has a non-trading colour. The other variants use the ask colours.
	 */
	public static final int[] teletextBrokerQueueAskNonTradingColors = {R.color.teletext_broker_queue_ask_non_trading_color,
																	R.color.teletext_broker_queue_ask_color_dark, 
																	R.color.teletext_broker_queue_ask_color_female, 
																	R.color.teletext_broker_queue_ask_color_male};
	//ah cell border
	public static final int[] ahCellBottomBackgrounds = {R.drawable.ah_cell_bottom, R.drawable.ah_cell_bottom_dark, R.drawable.ah_cell_bottom_female, R.drawable.ah_cell_bottom_male};
	//dividend history list item back ground
	public static final int[] dividendHistoryListItemBackgrounds = {R.drawable.dividend_history_list_item_bg, R.drawable.dividend_history_list_item_bg_dark, 
																	R.drawable.corporate_event_list_item_middle_bg_female, R.drawable.corporate_event_list_item_middle_bg_male};
	
	//corporate event top list item back ground
	public static final int[] corporateEventListItemTopBackgrounds = {R.drawable.corporate_event_list_item_top, R.drawable.corporate_event_list_item_top_dark, 
		R.drawable.corporate_event_list_item_middle_bg_female, R.drawable.corporate_event_list_item_middle_bg_male};

	//corporate event endlist item back ground
	public static final int[] corporateEventListItemEndBackgrounds = {R.drawable.corporate_event_list_item_end_bg, R.drawable.corporate_event_list_item_end_bg_dark,
																	  R.drawable.corporate_event_list_item_end_bg_female,R.drawable.corporate_event_list_item_end_bg_male};
	//corporate event endlist item back ground, second variant
	public static final int[] corporateEventListItemEnd2Backgrounds = {R.drawable.corporate_event_list_item_end_2_bg, R.drawable.corporate_event_list_item_end_2_bg_dark, 
																		R.drawable.corporate_event_list_item_end_2_bg_female, R.drawable.corporate_event_list_item_end_2_bg_male};

	/**
	 * Takes each slot from a different family: the plain end background for default, the second
	 * end background's dark drawable for dark, and the middle backgrounds for female and male.
	 */
	public static final int[] corporateEventListItemEndMiddleBackgrounds = {R.drawable.corporate_event_list_item_end_bg, R.drawable.corporate_event_list_item_end_2_bg_dark, 
																			R.drawable.corporate_event_list_item_middle_bg_female, R.drawable.corporate_event_list_item_middle_bg_male};


	/**
	 * The female and male slots use the general list item backgrounds rather than
	 * individual-specific drawables.
	 */
	public static final int[] corporateEventListItemIndividualBackgrounds = {R.drawable.corporate_event_list_item_individual_bg, R.drawable.corporate_event_list_item_individual_bg_dark, R.drawable.corporate_event_list_item_bg_female, R.drawable.corporate_event_list_item_bg_male};

	//dividend history item back ground
	public static final int[] dividendHistoryListItemMiddleBackgrounds = { R.drawable.dividend_history_list_item_middle_bg, R.drawable.dividend_history_list_item_middle_bg_dark, R.drawable.corporate_event_list_item_middle_bg_female, R.drawable.corporate_event_list_item_middle_bg_male };

	/**
	 * Matches corporateEventListItemTopBackgrounds except in the male slot, which takes the dh
	 * middle background.
	 */
	public static final int[] corporateEventListItemTopMixedBackgrounds = {R.drawable.corporate_event_list_item_top, R.drawable.corporate_event_list_item_top_dark, 
																			R.drawable.corporate_event_list_item_middle_bg_female, R.drawable.dh_list_item_middle_bg_male};

	/**
	 * The default and dark slots match ahCellBottomBackgrounds. The female and male slots come
	 * from the dividend history end backgrounds.
	 */
	public static final int[] ahCellBottomDividendEndBackgrounds = {R.drawable.ah_cell_bottom, R.drawable.ah_cell_bottom_dark, 
																	R.drawable.dividend_history_list_item_end_bg_female, R.drawable.dividend_history_list_item_end_bg_male};

	/**
	 * The default and dark slots match corporateEventListItemEnd2Backgrounds. The female and male
	 * slots come from the dividend history end backgrounds.
	 */
	public static final int[] corporateEventListItemEnd2DividendBackgrounds = {R.drawable.corporate_event_list_item_end_2_bg, R.drawable.corporate_event_list_item_end_2_bg_dark, 
																				R.drawable.dividend_history_list_item_end_bg_female, R.drawable.dividend_history_list_item_end_bg_male};

	/**
	 * Matches corporateEventListItemEndBackgrounds except in the male slot, which takes the dh end
	 * background.
	 */
	public static final int[] corporateEventListItemEndDhBackgrounds = {R.drawable.corporate_event_list_item_end_bg, R.drawable.corporate_event_list_item_end_bg_dark, 
																			R.drawable.corporate_event_list_item_end_bg_female, R.drawable.dh_list_item_end_bg_male};

}
