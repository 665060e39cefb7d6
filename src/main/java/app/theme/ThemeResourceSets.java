/*
 * Static tables give each themed UI element four Android resource ids or colour values, one per
 * theme slot (0 default, 1 dark, 2 female, 3 male), so a screen finds its look with one lookup
 * such as table[themeIndex]. Most arrays hold R.color or R.drawable ids that still have to be
 * resolved through Resources. The arrays filled by Color.parseColor hold packed ARGB ints, and the
 * String arrays hold hex text that the caller parses. Near the end, alias fields point at the same
 * array objects under the names the screens use, so both names share one set of elements. The
 * class has no methods, and the only mutable state is the array elements, all built once when the
 * class initialises.
 */
package app.theme;

import android.graphics.Color;

import com.valletro.dzh.R;

/**
 * Holds the colour and drawable resource arrays for the themes. Each array lists the
 * default, dark, female and male variant of a resource, in that order.
 */
public class ThemeResourceSets {

	/**
	 * Only two resources appear here: default and female share one, and dark and male share the
	 * other. Switching between those paired themes leaves this colour unchanged. The entries are
	 * R.color ids, so they must go through Resources or ContextCompat.getColor before painting.
	 * Passed straight in as a colour int, an id gives an unrelated colour.
	 */
	public static final int[] whiteBlackAlternate = new int[] { R.color.white, R.color.black,
			R.color.white, R.color.black };

	/**
	 * Each slot names a different colour resource. teletextTextPalette, textColorNormal,
	 * textColorValue, quoteValueTextColors, normalTextColors and MONEYNESS_COLORS near the end all
	 * point at this same array object, so a write to one element here shows through every one of
	 * those names.
	 */
	public static final int[] blackWhitePurple = new int[] { R.color.black, R.color.white,
			R.color.purple, R.color.gray_white };
	
	/**
	 * Slot 2 is the gray_data_female resource, the same one grayDataPalette holds in slot 2.
	 * teletextGrayPalette, unchangedColors, NEUTRAL_COLORS and SET_PALETTE_8_S alias this array,
	 * so they read the same four elements.
	 */
	public static final int[] grayPalette = new int[] { R.color.gray, 
														R.color.gray_dark,
														R.color.gray_data_female, 
														R.color.gray_male };

	/**
	 * This palette shares slot 0 (gray) and slot 2 with grayPalette and differs only in the dark
	 * and male slots. With theme index 1 it yields gray_data_dark where grayPalette yields
	 * gray_dark.
	 */
	public static final int[] grayDataPalette = new int[] { R.color.gray, R.color.gray_data_dark,
			R.color.gray_data_female,R.color.gray_data_male };

	/**
	 * upColors, positiveTextColors and SET_PALETTE_8_R alias this array. livePickGreenPalette
	 * holds the same ids in slots 0, 2 and 3 but in a separate array, so editing one does not
	 * change the other.
	 */
	public static final int[] greenPalette = new int[] {R.color.green, R.color.green_dark,
														R.color.green_female, R.color.green_male };

	/**
	 * downColors, negativeTextColors and SET_PALETTE_8_G alias this array. livePickRedPalette
	 * repeats slots 0, 2 and 3 in its own array object.
	 */
	public static final int[] redPalette = new int[] {R.color.red, R.color.red_dark,
														R.color.red_female, R.color.red_male };

	/**
	 * Only two distinct resources are listed: the female slot repeats the default and the male
	 * slot repeats the dark one. For example, theme index 2 resolves to R.color.blue just as index
	 * 0 does. teletextLinkPalette is an alias of this array.
	 */
	public static final int[] bluePalette = new int[] { R.color.blue, R.color.blue_dark,
			R.color.blue, R.color.blue_dark };

	/**
	 * This array differs from blackLightBluePink only in slot 0. Slots 2 and 3 (dark_pink,
	 * gray_white) recur in many arrays of this class, so most of them can be told apart only by
	 * their first two slots.
	 */
	public static final int[] blueLightBluePink = new int[] { R.color.blue, R.color.light_blue,
			R.color.dark_pink, R.color.gray_white };

	/**
	 * Slot 1 is the generic orange_dark resource, which orangePalette and calendarOrangePalette
	 * also use. Changing that colour resource recolours all three arrays in the dark theme.
	 */
	public static final int[] blackOrangePink = new int[] { R.color.black, R.color.orange_dark,
			R.color.dark_pink, R.color.gray_white };

	/**
	 * Same default, female and male ids as blackLightBluePink, with gray_dark in the dark slot
	 * instead of light_blue.
	 */
	public static final int[] blackGrayPink = new int[] { R.color.black, R.color.gray_dark,
			R.color.dark_pink, R.color.gray_white };

	/**
	 * Identical to blackLightBluePink except slot 3, which uses gray_male, so only the male theme
	 * sees a difference between the two arrays.
	 */
	public static final int[] blackLightBluePinkMale = new int[] { R.color.black, R.color.light_blue,
			R.color.dark_pink, R.color.gray_male };

	/**
	 * blackLightBlueColors and blackLightBlueDarkPinkColors further down list the same four ids,
	 * but as separate array objects. A change to one element here does not reach them, unlike the
	 * alias fields at the end of the class, which share one object.
	 */
	public static final int[] blackLightBluePink = new int[] { R.color.black, R.color.light_blue,
			R.color.dark_pink, R.color.gray_white };

	/**
	 * Differs from blackLightBluePink only in slot 0 (dark_blue instead of black), so the dark,
	 * female and male themes resolve to the same colours as that array.
	 */
	public static final int[] darkBluePalette = new int[] { R.color.dark_blue, R.color.light_blue,
			R.color.dark_pink, R.color.gray_white };

	/**
	 * blueClickableColors further down holds the same four ids in a separate array. purple and
	 * orange_male in slots 2 and 3 are the pair that also ends orangePalette's neighbours such as
	 * grayPurpleColors and whitePurpleColors.
	 */
	public static final int[] blueClickablePalette = new int[] { R.color.blue_clickable, R.color.light_blue,
		R.color.purple, R.color.orange_male };

	/**
	 * This is blueClickablePalette with blue_dark in slot 1 instead of light_blue. The default,
	 * female and male entries are the same.
	 */
	public static final int[] blueClickableDarkPalette= new int[] { R.color.blue_clickable, R.color.blue_dark,
		R.color.purple, R.color.orange_male };
	
	/**
	 * This follows the regular pattern: a base resource plus its _dark, _female and _male forms,
	 * in slot order. Callers pick entries by position rather than by name, so a new palette has to
	 * keep this order or every theme after the misplaced entry resolves to the wrong resource.
	 */
	public static final int[] corporateEventOrangePalette = new int[] { R.color.corporate_event_orange,
																	   R.color.corporate_event_orange_dark,
																	   R.color.corporate_event_orange_female,
																	   R.color.corporate_event_orange_male };

	/**
	 * Same four-suffix pattern as corporateEventOrangePalette, built on the green corporate-event
	 * colour resources.
	 */
	public static final int[] corporateEventGreenPalette = new int[] { R.color.corporate_event_green,
																	   R.color.corporate_event_green_dark,
																	   R.color.corporate_event_green_female,
																	   R.color.corporate_event_green_male };

	/**
	 * Same four-suffix pattern, on the blue corporate-event colour resources.
	 */
	public static final int[] corporateEventBluePalette = new int[] { R.color.corporate_event_blue,
																	   R.color.corporate_event_blue_dark,
																	   R.color.corporate_event_blue_female,
																	   R.color.corporate_event_blue_male };
	
	/**
	 * Same four-suffix pattern, on the pale corporate-event colour resources.
	 */
	public static final int[] corporateEventPalePalette = new int[] { R.color.corporate_event_pale,
																   R.color.corporate_event_pale_dark,
																   R.color.corporate_event_pale_female,
																   R.color.corporate_event_pale_male };
	
	/**
	 * This uses the short initialiser form without new int[], which Java allows only in a
	 * declaration. The result is an ordinary four-element int array like the others.
	 */
	public static final int[] calendarYearLinePalette = { R.color.calendar_year_line,
														  R.color.calendar_year_line_dark,
														  R.color.calendar_year_line_female,
														  R.color.calendar_year_line_male };

	/**
	 * Regular pattern: calendar_blue and its _dark, _female and _male colour resources.
	 */
	public static final int[] calendarBluePalette = { R.color.calendar_blue, R.color.calendar_blue_dark,
		  												R.color.calendar_blue_female, R.color.calendar_blue_male};

	/**
	 * Slot 1 is the shared orange_dark resource rather than a calendar-specific one, while the
	 * other three slots use calendar_orange names. Recolouring orange_dark therefore also changes
	 * this palette in the dark theme.
	 */
	public static final int[] calendarOrangePalette = { R.color.calendar_orange, R.color.orange_dark,
		  												R.color.calendar_orange_female, R.color.calendar_orange_male };

	/**
	 * Regular pattern on the calendar_green colour resources.
	 */
	public static final int[] calendarGreenPalette = { R.color.calendar_green, R.color.calendar_green_dark,
		  													R.color.calendar_green_female, R.color.calendar_green_male };

	/**
	 * Slot 0 is the shared red resource, the same one redPalette and livePickRedPalette use. Slots
	 * 1 to 3 are calendar-specific.
	 */
	public static final int[] redCalendarPalette = { R.color.red, R.color.calendar_red_dark,
		  												R.color.calendar_red_female, R.color.calendar_red_male };

	/**
	 * Matches greenPalette in every slot except slot 1, which uses live_pick_green_dark. The two
	 * differ only in the dark theme.
	 */
	public static final int[] livePickGreenPalette = {R.color.green, R.color.live_pick_green_dark,
		  													R.color.green_female, R.color.green_male };

	/**
	 * Matches redPalette except slot 1 (live_pick_red_dark), so the two give different colours
	 * only for theme index 1.
	 */
	public static final int[] livePickRedPalette = {R.color.red, R.color.live_pick_red_dark,
		  												R.color.red_female, R.color.red_male };

	/**
	 * Slot 1 is the generic black resource, and slot 2 is gray_female, which whiteGrayColors also
	 * uses in slot 2.
	 */
	public static final int[] grayBlackPalette = {R.color.gray, R.color.black,
	  													R.color.gray_female, R.color.gray_male };
	
	/**
	 * Regular four-suffix pattern on the indices_bar green colour resources. The red and gray bars
	 * below follow it too.
	 */
	public static final int[] indicesBarGreenPalette = {R.color.indices_bar_green_color,
														R.color.indices_bar_green_color_dark, 
														R.color.indices_bar_green_color_female, 
														R.color.indices_bar_green_color_male};
	
	/**
	 * Regular pattern on the indices_bar red colour resources.
	 */
	public static final int[] indicesBarRedPalette = {R.color.indices_bar_red_color,
														R.color.indices_bar_red_color_dark, 
														R.color.indices_bar_red_color_female, 
														R.color.indices_bar_red_color_male};
	
	/**
	 * Regular pattern on the indices_bar gray colour resources.
	 */
	public static final int[] indicesBarGrayPalette = {R.color.indices_bar_gray_color,
														R.color.indices_bar_gray_color_dark, 
														R.color.indices_bar_gray_color_female, 
														R.color.indices_bar_gray_color_male};
	/**
	 * Slot 2 is purple, not an orange variant. purple and orange_male also fill slots 2 and 3 of
	 * blueClickablePalette, grayPurpleColors and whitePurpleColors.
	 */
	public static final int[] orangePalette = { R.color.orange, R.color.orange_dark, R.color.purple, R.color.orange_male};

	/**
	 * Default and female both resolve to white, while dark and male have their own resources.
	 * BACKGROUND_COLORS, backgroundColors and webViewBackgroundColors alias this array. The
	 * entries are colour resource ids, not packed colours.
	 */
	public static final int[] whiteTeletextDarkPalette = {R.color.white, R.color.teletext_bg_color_dark, R.color.white, R.color.dark_gray_male };

	/**
	 * Regular pattern on the teletext orange background colour resources.
	 */
	public static final int[] teletextOrangeBgPalette = {	R.color.teletext_orange_bg_color,
															R.color.teletext_orange_bg_color_dark,
															R.color.teletext_orange_bg_color_female,
															R.color.teletext_orange_bg_color_male};

	/**
	 * Regular pattern on the teletext red background colour resources.
	 */
	public static final int[] teletextRedBgPalette = {	R.color.teletext_red_bg_color, 
														R.color.teletext_red_bg_color_dark,
														R.color.teletext_red_bg_color_female,
														R.color.teletext_red_bg_color_male};

	/**
	 * Regular pattern on the teletext green background colour resources.
	 */
	public static final int[] teletextGreenBgPalette = {	R.color.teletext_green_bg_color,
															R.color.teletext_green_bg_color_dark,
															R.color.teletext_green_bg_color_female,
															R.color.teletext_green_bg_color_male};

	/**
	 * Regular pattern on the teletext blue background colour resources.
	 */
	public static final int[] teletextBlueBgPalette = {	R.color.teletext_blue_bg_color,
															R.color.teletext_blue_bg_color_dark,
															R.color.teletext_blue_bg_color_female,
															R.color.teletext_blue_bg_color_male};

	/**
	 * Regular pattern on the teletext orange border colour resources. The red and green borders
	 * below match it.
	 */
	public static final int[] teletextOrangeBorderPalette = {	R.color.teletext_orange_border_color,
																R.color.teletext_orange_border_color_dark,
																R.color.teletext_orange_border_color_female,
																R.color.teletext_orange_border_color_male};

	/**
	 * Regular pattern on the teletext red border colour resources.
	 */
	public static final int[] teletextRedBorderPalette = {	R.color.teletext_red_border_color,
															R.color.teletext_red_border_color_dark,
															R.color.teletext_red_border_color_female,
															R.color.teletext_red_border_color_male};

	/**
	 * Regular pattern on the teletext green border colour resources.
	 */
	public static final int[] teletextGreenBorderPalette = {	R.color.teletext_green_border_color,
																R.color.teletext_green_border_color_dark,
																R.color.teletext_green_border_color_female,
																R.color.teletext_green_border_color_male};

	/**
	 * Holds the same four ids as teletextBlueBgPalette, but as a separate array object. An edit to
	 * one leaves the other unchanged.
	 */
	public static final int[] teletextBlueBgSecondPalette = {	R.color.teletext_blue_bg_color,
																R.color.teletext_blue_bg_color_dark,
																R.color.teletext_blue_bg_color_female,
																R.color.teletext_blue_bg_color_male};

	/**
	 * These are drawable ids rather than colours. Apply them with setBackgroundResource or resolve
	 * them with Resources.getDrawable; passing one to a colour setter gives an unrelated colour.
	 */
	public static final int[] quoteDetailedBidButtonBackgrounds = {R.drawable.quote_detailed_bid_button_background,
																	R.drawable.quote_detailed_bid_button_background_dark, 
																	R.drawable.quote_detailed_bid_button_background_female, 
																	R.drawable.quote_detailed_bid_button_background_male};
	
	/**
	 * Only slot 0 has its own drawable. The dark, female and male slots reuse the detailed bid
	 * button backgrounds, so outside the default theme this button looks the same as the detailed
	 * bid button.
	 */
	public static final int[] quoteDelayLeftButtonBackgrounds = {R.drawable.quote_delay_left_button_background,
																R.drawable.quote_detailed_bid_button_background_dark, 
																R.drawable.quote_detailed_bid_button_background_female, 
																R.drawable.quote_detailed_bid_button_background_male};	
	
	/**
	 * Regular pattern on the detailed buy button text colour resources.
	 */
	public static final int[] quoteDetailedBuyButtonTextColors = {R.color.quote_detailed_buy_button_text_color_default,
																R.color.quote_detailed_buy_button_text_color_dark,
																R.color.quote_detailed_buy_button_text_color_female, 
																R.color.quote_detailed_buy_button_text_color_male};

	/**
	 * Slot 0 is specific to this button. Slots 1 to 3 equal quoteDetailedBuyButtonTextColors, so
	 * the two arrays differ only in the default theme.
	 */
	public static final int[] quoteDelayLeftButtonTextColors = {R.color.quote_delay_left_button_text_color_default,
																R.color.quote_detailed_buy_button_text_color_dark,
																R.color.quote_detailed_buy_button_text_color_female, 
																R.color.quote_detailed_buy_button_text_color_male};
		
	/**
	 * Regular pattern on the detailed ask button background drawables.
	 */
	public static final int[] quoteDetailedAskButtonBackgrounds = {R.drawable.quote_detailed_ask_button_background,
																	R.drawable.quote_detailed_ask_button_background_dark, 
																	R.drawable.quote_detailed_ask_button_background_female, 
																	R.drawable.quote_detailed_ask_button_background_male};
	
	/**
	 * Only slot 0 differs from quoteDetailedAskButtonBackgrounds. The other three slots reuse the
	 * ask button drawables.
	 */
	public static final int[] quoteDelayRightButtonBackgrounds = {R.drawable.quote_delay_right_button_background,
																	R.drawable.quote_detailed_ask_button_background_dark, 
																	R.drawable.quote_detailed_ask_button_background_female, 
																	R.drawable.quote_detailed_ask_button_background_male};
	
	/**
	 * Regular pattern on the detailed sell button text colour resources.
	 */
	public static final int[] quoteDetailedSellButtonTextColors = {R.color.quote_detailed_sell_button_text_color_default,
																R.color.quote_detailed_sell_button_text_color_dark, 
																R.color.quote_detailed_sell_button_text_color_female, 
																R.color.quote_detailed_sell_button_text_color_male};

	/**
	 * Slot 0 is its own resource, and slots 1 to 3 repeat quoteDetailedSellButtonTextColors.
	 */
	public static final int[] quoteDelayRightButtonTextColors = {R.color.quote_delay_right_button_text_color_default,
																R.color.quote_detailed_sell_button_text_color_dark, 
																R.color.quote_detailed_sell_button_text_color_female, 
																R.color.quote_detailed_sell_button_text_color_male};

	/**
	 * This is the trading form of the bid panel. bidContainerBgTrading,
	 * bidContainerTradingBackgrounds, bidLayoutBgTrading and bidPanelTradingBackgrounds alias this
	 * array.
	 */
	public static final int[] quoteTeletextBrokerBidShareBackgrounds = {R.drawable.quote_teletext_broker_bid_share_background,
																		R.drawable.quote_teletext_broker_bid_share_background_dark, 
																		R.drawable.quote_teletext_broker_bid_share_background_female, 
																		R.drawable.quote_teletext_broker_bid_share_background_male};

	/**
	 * This is the trading form of the ask panel. askContainerBgTrading,
	 * askContainerTradingBackgrounds, askLayoutBgTrading and askPanelTradingBackgrounds alias this
	 * array.
	 */
	public static final int[] quoteTeletextBrokerAskShareBackgrounds = {R.drawable.quote_teletext_broker_ask_share_background,
																		R.drawable.quote_teletext_broker_ask_share_background_dark, 
																		R.drawable.quote_teletext_broker_ask_share_background_female, 
																		R.drawable.quote_teletext_broker_ask_share_background_male};
	
	/**
	 * Only slot 0 differs from quoteTeletextBrokerBidShareBackgrounds. For theme index 1,
	 * bidContainerBg[1] and bidContainerBgTrading[1] both resolve to the bid_share_background_dark
	 * drawable, so the non-trading and trading panels look different only in the default theme.
	 */
	public static final int[] quoteTeletextBrokerBidNonTradingShareBackgrounds = {R.drawable.quote_teletext_broker_bid_non_trading_share_background,
																					R.drawable.quote_teletext_broker_bid_share_background_dark, 
																					R.drawable.quote_teletext_broker_bid_share_background_female, 
																					R.drawable.quote_teletext_broker_bid_share_background_male};
	
	/**
	 * This is the non-trading ask panel, aliased by askContainerBg, askContainerBackgrounds,
	 * askLayoutBg and askPanelBackgrounds. Its slots 1 to 3 equal the trading ask array, so only
	 * index 0 tells the two apart.
	 */
	public static final int[] quoteTeletextBrokerAskNonTradingShareBackgrounds = {R.drawable.quote_teletext_broker_ask_non_trading_share_background,
																					R.drawable.quote_teletext_broker_ask_share_background_dark, 
																					R.drawable.quote_teletext_broker_ask_share_background_female, 
																					R.drawable.quote_teletext_broker_ask_share_background_male};
	
	/**
	 * brokerBidHighlightTrading aliases this array.
	 * teletextBrokerQueueBidNonTradingHighlightColors reuses its slots 1 to 3.
	 */
	public static final int[] teletextBrokerQueueBidBgColors = {R.color.teletext_broker_queue_bid_bg_color,
																R.color.teletext_broker_queue_bid_bg_color_dark, 
																R.color.teletext_broker_queue_bid_bg_color_female, 
																R.color.teletext_broker_queue_bid_bg_color_male};

	/**
	 * brokerAskHighlightTrading aliases this array. The non-trading ask highlight shares its dark,
	 * female and male entries.
	 */
	public static final int[] teletextBrokerQueueAskBgColors = {R.color.teletext_broker_queue_ask_bg_color,
																R.color.teletext_broker_queue_ask_bg_color_dark, 
																R.color.teletext_broker_queue_ask_bg_color_female, 
																R.color.teletext_broker_queue_ask_bg_color_male};
	
	/**
	 * Slot 0 is a dedicated highlight resource, while slots 1 to 3 are the bid background colours.
	 * brokerBidHighlight and brokerBidHighlightTrading therefore resolve to the same colour in
	 * every theme except the default.
	 */
	public static final int[] teletextBrokerQueueBidNonTradingHighlightColors = {R.color.teletext_broker_queue_bid_non_trading_highlight_color,
																				R.color.teletext_broker_queue_bid_bg_color_dark, 
																				R.color.teletext_broker_queue_bid_bg_color_female, 
																				R.color.teletext_broker_queue_bid_bg_color_male};
	
	/**
	 * Same layout as the bid highlight above: a dedicated default entry, with the ask background
	 * colours in the other slots. brokerAskHighlight aliases it.
	 */
	public static final int[] teletextBrokerQueueAskNonTradingHighlightColors = {R.color.teletext_broker_queue_ask_non_trading_highlight_color,
																				R.color.teletext_broker_queue_ask_bg_color_dark, 
																				R.color.teletext_broker_queue_ask_bg_color_female, 
																				R.color.teletext_broker_queue_ask_bg_color_male};
	
	/**
	 * bidLabelColorTrading, bidLabelTradingColors and brokerBidLabelColorTrading all point at this
	 * array.
	 */
	public static final int[] teletextBrokerQueueBidColors = {R.color.teletext_broker_queue_bid_color,
																R.color.teletext_broker_queue_bid_color_dark, 
																R.color.teletext_broker_queue_bid_color_female, 
																R.color.teletext_broker_queue_bid_color_male};
	
	/**
	 * askLabelColorTrading, askLabelTradingColors and brokerAskLabelColorTrading all point at this
	 * array.
	 */
	public static final int[] teletextBrokerQueueAskColors = {R.color.teletext_broker_queue_ask_color,
																R.color.teletext_broker_queue_ask_color_dark, 
																R.color.teletext_broker_queue_ask_color_female, 
																R.color.teletext_broker_queue_ask_color_male};
	
	/**
	 * Only slot 0 differs from teletextBrokerQueueBidColors. bidLabelColor, bidLabelColors and
	 * brokerBidLabelColor alias this non-trading form.
	 */
	public static final int[] teletextBrokerQueueBidNonTradingColors = {R.color.teletext_broker_queue_bid_non_trading_color,
																	R.color.teletext_broker_queue_bid_color_dark, 
																	R.color.teletext_broker_queue_bid_color_female, 
																	R.color.teletext_broker_queue_bid_color_male};
	
	/**
	 * Only slot 0 differs from teletextBrokerQueueAskColors. askLabelColor, askLabelColors and
	 * brokerAskLabelColor alias it.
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
	 * This mixes three drawable families: the end background for default, the end_2 dark drawable
	 * for dark, and the middle backgrounds for female and male.
	 */
	public static final int[] corporateEventListItemEndMiddleBackgrounds = {R.drawable.corporate_event_list_item_end_bg, R.drawable.corporate_event_list_item_end_2_bg_dark, 
																			R.drawable.corporate_event_list_item_middle_bg_female, R.drawable.corporate_event_list_item_middle_bg_male};


	/**
	 * Slots 2 and 3 take the plain corporate_event_list_item_bg female and male drawables rather
	 * than _individual forms. Slots 0 and 1 are the individual backgrounds.
	 */
	public static final int[] corporateEventListItemIndividualBackgrounds = {R.drawable.corporate_event_list_item_individual_bg, R.drawable.corporate_event_list_item_individual_bg_dark, R.drawable.corporate_event_list_item_bg_female, R.drawable.corporate_event_list_item_bg_male};

	//dividend history item back ground
	public static final int[] dividendHistoryListItemMiddleBackgrounds = { R.drawable.dividend_history_list_item_middle_bg, R.drawable.dividend_history_list_item_middle_bg_dark, R.drawable.corporate_event_list_item_middle_bg_female, R.drawable.corporate_event_list_item_middle_bg_male };

	/**
	 * Identical to corporateEventListItemTopBackgrounds except slot 3, which takes the
	 * dh_list_item middle drawable, so only the male theme differs.
	 */
	public static final int[] corporateEventListItemTopMixedBackgrounds = {R.drawable.corporate_event_list_item_top, R.drawable.corporate_event_list_item_top_dark, 
																			R.drawable.corporate_event_list_item_middle_bg_female, R.drawable.dh_list_item_middle_bg_male};

	/**
	 * The default and dark slots repeat ahCellBottomBackgrounds, while female and male switch to
	 * the dividend history end drawables.
	 */
	public static final int[] ahCellBottomDividendEndBackgrounds = {R.drawable.ah_cell_bottom, R.drawable.ah_cell_bottom_dark, 
																	R.drawable.dividend_history_list_item_end_bg_female, R.drawable.dividend_history_list_item_end_bg_male};

	/**
	 * The end_2 drawables fill the default and dark slots, and the female and male slots use the
	 * dividend history end drawables, like ahCellBottomDividendEndBackgrounds.
	 */
	public static final int[] corporateEventListItemEnd2DividendBackgrounds = {R.drawable.corporate_event_list_item_end_2_bg, R.drawable.corporate_event_list_item_end_2_bg_dark, 
																				R.drawable.dividend_history_list_item_end_bg_female, R.drawable.dividend_history_list_item_end_bg_male};

	/**
	 * Matches corporateEventListItemEndBackgrounds except slot 3, which uses
	 * dh_list_item_end_bg_male.
	 */
	public static final int[] corporateEventListItemEndDhBackgrounds = {R.drawable.corporate_event_list_item_end_bg, R.drawable.corporate_event_list_item_end_bg_dark, 
																			R.drawable.corporate_event_list_item_end_bg_female, R.drawable.dh_list_item_end_bg_male};

    // Tables of drawable resource ids, one array per themed icon, each holding the default,
    // dark, female and male variants.

    public static final int[] corporateEventListItemEndBgIds = {R.drawable.corporate_event_list_item_end_2_bg,
                                                                R.drawable.corporate_event_list_item_end_2_bg_dark,
                                                                R.drawable.corporate_event_list_item_end_2_bg_female,
                                                                R.drawable.dh_list_item_end_2_bg_male};

    /**
     * Differs from dividendHistoryListItemMiddleBackgrounds only in slot 3 (the dh_list_item
     * middle drawable). Both are separate array objects.
     */
    public static final int[] dividendHistoryListItemMiddleBgIds = {R.drawable.dividend_history_list_item_middle_bg,
                                                                    R.drawable.dividend_history_list_item_middle_bg_dark,
                                                                    R.drawable.corporate_event_list_item_middle_bg_female,
                                                                    R.drawable.dh_list_item_middle_bg_male};

    /**
     * From here the watchlist change boxes, break marks and cbbc marks follow the plain base,
     * _dark, _female, _male drawable pattern.
     */
    public static final int[] watchlistChgBoxGrayIds = {R.drawable.watchlist_chg_box_gray,
                                                        R.drawable.watchlist_chg_box_gray_dark,
                                                        R.drawable.watchlist_chg_box_gray_female,
                                                        R.drawable.watchlist_chg_box_gray_male};

    /**
     * Green up change box for each theme slot, in the regular order.
     */
    public static final int[] watchlistChgBoxGreenUpIds = {R.drawable.watchlist_chg_box_green_up,
                                                           R.drawable.watchlist_chg_box_green_up_dark,
                                                           R.drawable.watchlist_chg_box_green_up_female,
                                                           R.drawable.watchlist_chg_box_green_up_male};

    /**
     * Green down change box for each theme slot, in the regular order.
     */
    public static final int[] watchlistChgBoxGreenDownIds = {R.drawable.watchlist_chg_box_green_down,
                                                             R.drawable.watchlist_chg_box_green_down_dark,
                                                             R.drawable.watchlist_chg_box_green_down_female,
                                                             R.drawable.watchlist_chg_box_green_down_male};

    /**
     * Red up change box for each theme slot, in the regular order.
     */
    public static final int[] watchlistChgBoxRedUpIds = {R.drawable.watchlist_chg_box_red_up,
                                                         R.drawable.watchlist_chg_box_red_up_dark,
                                                         R.drawable.watchlist_chg_box_red_up_female,
                                                         R.drawable.watchlist_chg_box_red_up_male};

    /**
     * Red down change box for each theme slot, in the regular order.
     */
    public static final int[] watchlistChgBoxRedDownIds = {R.drawable.watchlist_chg_box_red_down,
                                                           R.drawable.watchlist_chg_box_red_down_dark,
                                                           R.drawable.watchlist_chg_box_red_down_female,
                                                           R.drawable.watchlist_chg_box_red_down_male};

    /**
     * Regular pattern on the green break drawable.
     */
    public static final int[] watchlistBreakGreenIds = {R.drawable.watchlist_break_green,
                                                        R.drawable.watchlist_break_green_dark,
                                                        R.drawable.watchlist_break_green_female,
                                                        R.drawable.watchlist_break_green_male};

    /**
     * Regular pattern on the red break drawable.
     */
    public static final int[] watchlistBreakRedIds = {R.drawable.watchlist_break_red,
                                                      R.drawable.watchlist_break_red_dark,
                                                      R.drawable.watchlist_break_red_female,
                                                      R.drawable.watchlist_break_red_male};

    /**
     * Regular pattern on the premium gray drawable.
     */
    public static final int[] premiumGrayIds = {R.drawable.premium_gray,
                                                R.drawable.premium_gray_dark,
                                                R.drawable.premium_gray_female,
                                                R.drawable.premium_gray_male};

    /**
     * Regular pattern on the green warrant cbbc drawable.
     */
    public static final int[] watchlistWarrantCbbcGreenIds = {R.drawable.watchlist_warrant_cbbc_green,
                                                              R.drawable.watchlist_warrant_cbbc_green_dark,
                                                              R.drawable.watchlist_warrant_cbbc_green_female,
                                                              R.drawable.watchlist_warrant_cbbc_green_male};

    /**
     * Regular pattern on the red warrant cbbc drawable.
     */
    public static final int[] watchlistWarrantCbbcRedIds = {R.drawable.watchlist_warrant_cbbc_red,
                                                            R.drawable.watchlist_warrant_cbbc_red_dark,
                                                            R.drawable.watchlist_warrant_cbbc_red_female,
                                                            R.drawable.watchlist_warrant_cbbc_red_male};

    /**
     * Read marker for each theme slot. newsUnreadIds below is its counterpart, indexed the same
     * way, so a caller can swap between them with the same theme index.
     */
    public static final int[] newsReadIds = {R.drawable.news_read,
                                             R.drawable.news_read_dark,
                                             R.drawable.news_read_female,
                                             R.drawable.news_read_male};

    /**
     * Unread marker for each theme slot, in the same slot order as newsReadIds.
     */
    public static final int[] newsUnreadIds = {R.drawable.news_unread,
                                               R.drawable.news_unread_dark,
                                               R.drawable.news_unread_female,
                                               R.drawable.news_unread_male};

    /**
     * PDF headline icon after reading, one drawable per theme slot.
     */
    public static final int[] newsHeadlinePdfReadIds = {R.drawable.news_headline_pdf_read,
                                                        R.drawable.news_headline_pdf_read_dark,
                                                        R.drawable.news_headline_pdf_read_female,
                                                        R.drawable.news_headline_pdf_read_male};

    /**
     * PDF headline icon before reading, in the same slot order as the read form above.
     */
    public static final int[] newsHeadlinePdfIds = {R.drawable.news_headline_pdf,
                                                    R.drawable.news_headline_pdf_dark,
                                                    R.drawable.news_headline_pdf_female,
                                                    R.drawable.news_headline_pdf_male};

    /**
     * The drawable names carry an icon_ prefix, but the slot order is the usual one.
     */
    public static final int[] newsHeadlineVideoIds = {R.drawable.icon_news_headline_video,
                                                      R.drawable.icon_news_headline_video_dark,
                                                      R.drawable.icon_news_headline_video_female,
                                                      R.drawable.icon_news_headline_video_male};

    /**
     * This array and the ic_ arrays after it, down to suspendResumeIds, hold a base drawable
     * followed by its _dark, _female and _male forms.
     */
    public static final int[] newsAlertIds = {R.drawable.ic_news_alert,
                                              R.drawable.ic_news_alert_dark,
                                              R.drawable.ic_news_alert_female,
                                              R.drawable.ic_news_alert_male};

    /**
     * Regular pattern on the ic_most_read drawable.
     */
    public static final int[] mostReadIds = {R.drawable.ic_most_read,
                                             R.drawable.ic_most_read_dark,
                                             R.drawable.ic_most_read_female,
                                             R.drawable.ic_most_read_male};

    /**
     * Regular pattern on the ic_all_news drawable.
     */
    public static final int[] allNewsIds = {R.drawable.ic_all_news,
                                            R.drawable.ic_all_news_dark,
                                            R.drawable.ic_all_news_female,
                                            R.drawable.ic_all_news_male};

    /**
     * Regular pattern on the ic_real_time_news drawable.
     */
    public static final int[] realTimeNewsIds = {R.drawable.ic_real_time_news,
                                                 R.drawable.ic_real_time_news_dark,
                                                 R.drawable.ic_real_time_news_female,
                                                 R.drawable.ic_real_time_news_male};

    /**
     * Regular pattern on the ic_b_report drawable.
     */
    public static final int[] bReportIds = {R.drawable.ic_b_report,
                                            R.drawable.ic_b_report_dark,
                                            R.drawable.ic_b_report_female,
                                            R.drawable.ic_b_report_male};

    /**
     * Regular pattern on the ic_gossip drawable.
     */
    public static final int[] gossipIds = {R.drawable.ic_gossip,
                                           R.drawable.ic_gossip_dark,
                                           R.drawable.ic_gossip_female,
                                           R.drawable.ic_gossip_male};

    /**
     * Regular pattern on the ic_skill drawable.
     */
    public static final int[] skillIds = {R.drawable.ic_skill,
                                          R.drawable.ic_skill_dark,
                                          R.drawable.ic_skill_female,
                                          R.drawable.ic_skill_male};

    /**
     * Regular pattern on the ic_report drawable.
     */
    public static final int[] reportIds = {R.drawable.ic_report,
                                           R.drawable.ic_report_dark,
                                           R.drawable.ic_report_female,
                                           R.drawable.ic_report_male};

    /**
     * Regular pattern on the ic_financial_data drawable.
     */
    public static final int[] financialDataIds = {R.drawable.ic_financial_data,
                                                  R.drawable.ic_financial_data_dark,
                                                  R.drawable.ic_financial_data_female,
                                                  R.drawable.ic_financial_data_male};

    /**
     * Regular pattern on the ic_ipo_news drawable.
     */
    public static final int[] ipoNewsIds = {R.drawable.ic_ipo_news,
                                            R.drawable.ic_ipo_news_dark,
                                            R.drawable.ic_ipo_news_female,
                                            R.drawable.ic_ipo_news_male};

    /**
     * Regular pattern on the ic_stock_news drawable.
     */
    public static final int[] stockNewsIds = {R.drawable.ic_stock_news,
                                              R.drawable.ic_stock_news_dark,
                                              R.drawable.ic_stock_news_female,
                                              R.drawable.ic_stock_news_male};

    /**
     * Regular pattern on the ic_fluctuation drawable.
     */
    public static final int[] fluctuationIds = {R.drawable.ic_fluctuation,
                                                R.drawable.ic_fluctuation_dark,
                                                R.drawable.ic_fluctuation_female,
                                                R.drawable.ic_fluctuation_male};

    /**
     * ic_up in each theme. downIds below mirrors it slot for slot.
     */
    public static final int[] upIds = {R.drawable.ic_up,
                                       R.drawable.ic_up_dark,
                                       R.drawable.ic_up_female,
                                       R.drawable.ic_up_male};

    /**
     * ic_down in each theme, in the same order as upIds.
     */
    public static final int[] downIds = {R.drawable.ic_down,
                                         R.drawable.ic_down_dark,
                                         R.drawable.ic_down_female,
                                         R.drawable.ic_down_male};

    /**
     * Regular pattern on the ic_bulk_buy drawable.
     */
    public static final int[] bulkBuyIds = {R.drawable.ic_bulk_buy,
                                            R.drawable.ic_bulk_buy_dark,
                                            R.drawable.ic_bulk_buy_female,
                                            R.drawable.ic_bulk_buy_male};

    /**
     * Regular pattern on the ic_suspend_resume drawable.
     */
    public static final int[] suspendResumeIds = {R.drawable.ic_suspend_resume,
                                                  R.drawable.ic_suspend_resume_dark,
                                                  R.drawable.ic_suspend_resume_female,
                                                  R.drawable.ic_suspend_resume_male};

    /**
     * The A-share news category arrays, from here through aShareNewsTrustIds, each hold one
     * ic_a_share_news drawable and its three themed forms.
     */
    public static final int[] aShareNewsAllIndustriesIds = {R.drawable.ic_a_share_news_all_industries,
                                                            R.drawable.ic_a_share_news_all_industries_dark,
                                                            R.drawable.ic_a_share_news_all_industries_female,
                                                            R.drawable.ic_a_share_news_all_industries_male};

    /**
     * Banking category icon, in the regular slot order.
     */
    public static final int[] aShareNewsBankingIds = {R.drawable.ic_a_share_news_banking,
                                                      R.drawable.ic_a_share_news_banking_dark,
                                                      R.drawable.ic_a_share_news_banking_female,
                                                      R.drawable.ic_a_share_news_banking_male};

    /**
     * Brokerage category icon, in the regular slot order.
     */
    public static final int[] aShareNewsBrokerageIds = {R.drawable.ic_a_share_news_brokerage,
                                                        R.drawable.ic_a_share_news_brokerage_dark,
                                                        R.drawable.ic_a_share_news_brokerage_female,
                                                        R.drawable.ic_a_share_news_brokerage_male};

    /**
     * china_a_news category icon, in the regular slot order.
     */
    public static final int[] aShareNewsChinaANewsIds = {R.drawable.ic_a_share_news_china_a_news,
                                                         R.drawable.ic_a_share_news_china_a_news_dark,
                                                         R.drawable.ic_a_share_news_china_a_news_female,
                                                         R.drawable.ic_a_share_news_china_a_news_male};

    /**
     * china_all_news category icon, in the regular slot order.
     */
    public static final int[] aShareNewsChinaAllNewsIds = {R.drawable.ic_a_share_news_china_all_news,
                                                           R.drawable.ic_a_share_news_china_all_news_dark,
                                                           R.drawable.ic_a_share_news_china_all_news_female,
                                                           R.drawable.ic_a_share_news_china_all_news_male};

    /**
     * china_economy category icon, in the regular slot order.
     */
    public static final int[] aShareNewsChinaEconomyIds = {R.drawable.ic_a_share_news_china_economy,
                                                           R.drawable.ic_a_share_news_china_economy_dark,
                                                           R.drawable.ic_a_share_news_china_economy_female,
                                                           R.drawable.ic_a_share_news_china_economy_male};

    /**
     * china_top_news category icon, in the regular slot order.
     */
    public static final int[] aShareNewsChinaTopNewsIds = {R.drawable.ic_a_share_news_china_top_news,
                                                           R.drawable.ic_a_share_news_china_top_news_dark,
                                                           R.drawable.ic_a_share_news_china_top_news_female,
                                                           R.drawable.ic_a_share_news_china_top_news_male};

    /**
     * Energy category icon, in the regular slot order.
     */
    public static final int[] aShareNewsEnergyIds = {R.drawable.ic_a_share_news_energy,
                                                     R.drawable.ic_a_share_news_energy_dark,
                                                     R.drawable.ic_a_share_news_energy_female,
                                                     R.drawable.ic_a_share_news_energy_male};

    /**
     * Insurance category icon, in the regular slot order.
     */
    public static final int[] aShareNewsInsuranceIds = {R.drawable.ic_a_share_news_insurance,
                                                        R.drawable.ic_a_share_news_insurance_dark,
                                                        R.drawable.ic_a_share_news_insurance_female,
                                                        R.drawable.ic_a_share_news_insurance_male};

    /**
     * Mechanics category icon, in the regular slot order.
     */
    public static final int[] aShareNewsMechanicsIds = {R.drawable.ic_a_share_news_mechanics,
                                                        R.drawable.ic_a_share_news_mechanics_dark,
                                                        R.drawable.ic_a_share_news_mechanics_female,
                                                        R.drawable.ic_a_share_news_mechanics_male};

    /**
     * Real estate category icon, in the regular slot order.
     */
    public static final int[] aShareNewsRealEstateIds = {R.drawable.ic_a_share_news_real_estate,
                                                         R.drawable.ic_a_share_news_real_estate_dark,
                                                         R.drawable.ic_a_share_news_real_estate_female,
                                                         R.drawable.ic_a_share_news_real_estate_male};

    /**
     * Resources category icon, in the regular slot order.
     */
    public static final int[] aShareNewsResourcesIds = {R.drawable.ic_a_share_news_resources,
                                                        R.drawable.ic_a_share_news_resources_dark,
                                                        R.drawable.ic_a_share_news_resources_female,
                                                        R.drawable.ic_a_share_news_resources_male};

    /**
     * Retail category icon, in the regular slot order.
     */
    public static final int[] aShareNewsRetailIds = {R.drawable.ic_a_share_news_retail,
                                                     R.drawable.ic_a_share_news_retail_dark,
                                                     R.drawable.ic_a_share_news_retail_female,
                                                     R.drawable.ic_a_share_news_retail_male};

    /**
     * tmt category icon, in the regular slot order.
     */
    public static final int[] aShareNewsTmtIds = {R.drawable.ic_a_share_news_tmt,
                                                  R.drawable.ic_a_share_news_tmt_dark,
                                                  R.drawable.ic_a_share_news_tmt_female,
                                                  R.drawable.ic_a_share_news_tmt_male};

    /**
     * Transportation category icon, in the regular slot order.
     */
    public static final int[] aShareNewsTransportationIds = {R.drawable.ic_a_share_news_transportation,
                                                             R.drawable.ic_a_share_news_transportation_dark,
                                                             R.drawable.ic_a_share_news_transportation_female,
                                                             R.drawable.ic_a_share_news_transportation_male};

    /**
     * Trust category icon. It is the last of the A-share news category arrays.
     */
    public static final int[] aShareNewsTrustIds = {R.drawable.ic_a_share_news_trust,
                                                    R.drawable.ic_a_share_news_trust_dark,
                                                    R.drawable.ic_a_share_news_trust_female,
                                                    R.drawable.ic_a_share_news_trust_male};

    /**
     * The commentary arrays from here to commentaryFundIds follow the plain base, _dark, _female,
     * _male order.
     */
    public static final int[] commentaryDefaultIconIds = {R.drawable.commentary_default_icon,
                                                          R.drawable.commentary_default_icon_dark,
                                                          R.drawable.commentary_default_icon_female,
                                                          R.drawable.commentary_default_icon_male};

    /**
     * The commentary_preview_lbg drawable per theme. commentaryPreviewSbgIds below is its sbg
     * counterpart.
     */
    public static final int[] commentaryPreviewLbgIds = {R.drawable.commentary_preview_lbg,
                                                         R.drawable.commentary_preview_lbg_dark,
                                                         R.drawable.commentary_preview_lbg_female,
                                                         R.drawable.commentary_preview_lbg_male};

    /**
     * The commentary_preview_sbg drawable per theme, in the same order as the lbg array above.
     */
    public static final int[] commentaryPreviewSbgIds = {R.drawable.commentary_preview_sbg,
                                                         R.drawable.commentary_preview_sbg_dark,
                                                         R.drawable.commentary_preview_sbg_female,
                                                         R.drawable.commentary_preview_sbg_male};

    /**
     * Regular pattern on the commentary_stock drawable.
     */
    public static final int[] commentaryStockIds = {R.drawable.commentary_stock,
                                                    R.drawable.commentary_stock_dark,
                                                    R.drawable.commentary_stock_female,
                                                    R.drawable.commentary_stock_male};

    /**
     * Regular pattern on the commentary_etf drawable.
     */
    public static final int[] commentaryEtfIds = {R.drawable.commentary_etf,
                                                  R.drawable.commentary_etf_dark,
                                                  R.drawable.commentary_etf_female,
                                                  R.drawable.commentary_etf_male};

    /**
     * Regular pattern on the commentary_forex drawable.
     */
    public static final int[] commentaryForexIds = {R.drawable.commentary_forex,
                                                    R.drawable.commentary_forex_dark,
                                                    R.drawable.commentary_forex_female,
                                                    R.drawable.commentary_forex_male};

    /**
     * Regular pattern on the commentary_fund drawable.
     */
    public static final int[] commentaryFundIds = {R.drawable.commentary_fund,
                                                   R.drawable.commentary_fund_dark,
                                                   R.drawable.commentary_fund_female,
                                                   R.drawable.commentary_fund_male};

    /**
     * positiveSelectedTabBackgrounds near the end is an alias of this array.
     */
    public static final int[] livePickGreenButtonPressedIds = {R.drawable.live_pick_green_button_pressed,
                                                               R.drawable.live_pick_green_button_pressed_dark,
                                                               R.drawable.live_pick_green_button_pressed_female,
                                                               R.drawable.live_pick_green_button_pressed_male};

    /**
     * positiveTabBackgrounds aliases this array, and positiveSelectedTabBackgrounds holds the
     * pressed form in the same slot order.
     */
    public static final int[] livePickGreenButtonNormalIds = {R.drawable.live_pick_green_button_normal,
                                                              R.drawable.live_pick_green_button_normal_dark,
                                                              R.drawable.live_pick_green_button_normal_female,
                                                              R.drawable.live_pick_green_button_normal_male};

    /**
     * negativeSelectedTabBackgrounds aliases this array.
     */
    public static final int[] livePickRedButtonPressedIds = {R.drawable.live_pick_red_button_pressed,
                                                             R.drawable.live_pick_red_button_pressed_dark,
                                                             R.drawable.live_pick_red_button_pressed_female,
                                                             R.drawable.live_pick_red_button_pressed_male};

    /**
     * negativeTabBackgrounds aliases this array.
     */
    public static final int[] livePickRedButtonNormalIds = {R.drawable.live_pick_red_button_normal,
                                                            R.drawable.live_pick_red_button_normal_dark,
                                                            R.drawable.live_pick_red_button_normal_female,
                                                            R.drawable.live_pick_red_button_normal_male};

    /**
     * headShouldersBottomPositiveIcons aliases this green pressed set.
     */
    public static final int[] livePickHeadShoulderBottomPressedGreenIds = {R.drawable.live_pick_head_shoulder_bottom_pressed_green,
                                                                           R.drawable.live_pick_head_shoulder_bottom_pressed_green_dark,
                                                                           R.drawable.live_pick_head_shoulder_bottom_pressed_green_female,
                                                                           R.drawable.live_pick_head_shoulder_bottom_pressed_green_male};

    /**
     * headShouldersBottomNegativeIcons aliases this red pressed set.
     */
    public static final int[] livePickHeadShoulderBottomPressedRedIds = {R.drawable.live_pick_head_shoulder_bottom_pressed_red,
                                                                         R.drawable.live_pick_head_shoulder_bottom_pressed_red_dark,
                                                                         R.drawable.live_pick_head_shoulder_bottom_pressed_red_female,
                                                                         R.drawable.live_pick_head_shoulder_bottom_pressed_red_male};

    /**
     * headShouldersBottomIcons aliases this normal-state set.
     */
    public static final int[] livePickHeadShoulderBottomNormalIds = {R.drawable.live_pick_head_shoulder_bottom_normal,
                                                                     R.drawable.live_pick_head_shoulder_bottom_normal_dark,
                                                                     R.drawable.live_pick_head_shoulder_bottom_normal_female,
                                                                     R.drawable.live_pick_head_shoulder_bottom_normal_male};

    /**
     * goldenCrossIcons aliases this normal-state set.
     */
    public static final int[] livePickGoldenCrossNormalIds = {R.drawable.live_pick_golden_cross_normal,
                                                              R.drawable.live_pick_golden_cross_normal_dark,
                                                              R.drawable.live_pick_golden_cross_normal_female,
                                                              R.drawable.live_pick_golden_cross_normal_male};

    /**
     * goldenCrossPositiveIcons aliases this green pressed set.
     */
    public static final int[] livePickGoldenCrossPressedGreenIds = {R.drawable.live_pick_golden_cross_pressed_green,
                                                                    R.drawable.live_pick_golden_cross_pressed_green_dark,
                                                                    R.drawable.live_pick_golden_cross_pressed_green_female,
                                                                    R.drawable.live_pick_golden_cross_pressed_green_male};

    /**
     * goldenCrossNegativeIcons aliases this red pressed set.
     */
    public static final int[] livePickGoldenCrossPressedRedIds = {R.drawable.live_pick_golden_cross_pressed_red,
                                                                  R.drawable.live_pick_golden_cross_pressed_red_dark,
                                                                  R.drawable.live_pick_golden_cross_pressed_red_female,
                                                                  R.drawable.live_pick_golden_cross_pressed_red_male};


    /**
     * The comma after the last element is legal Java and adds no fifth entry, so the array still
     * has four slots. headShouldersTopIcons aliases it.
     */
    public static final int[] headShoulderTopNormalIcons = new int[]{
            R.drawable.live_pick_head_shoulder_top_normal,
            R.drawable.live_pick_head_shoulder_top_normal_dark,
            R.drawable.live_pick_head_shoulder_top_normal_female,
            R.drawable.live_pick_head_shoulder_top_normal_male,
    };

    /**
     * headShouldersTopNegativeIcons aliases this red pressed set.
     */
    public static final int[] headShoulderTopPressedRedIcons = new int[]{
            R.drawable.live_pick_head_shoulder_top_pressed_red,
            R.drawable.live_pick_head_shoulder_top_pressed_red_dark,
            R.drawable.live_pick_head_shoulder_top_pressed_red_female,
            R.drawable.live_pick_head_shoulder_top_pressed_red_male,
    };

    /**
     * headShouldersTopPositiveIcons aliases this green pressed set.
     */
    public static final int[] headShoulderTopPressedGreenIcons = new int[]{
            R.drawable.live_pick_head_shoulder_top_pressed_green,
            R.drawable.live_pick_head_shoulder_top_pressed_green_dark,
            R.drawable.live_pick_head_shoulder_top_pressed_green_female,
            R.drawable.live_pick_head_shoulder_top_pressed_green_male,
    };

    /**
     * deathCrossIcons aliases this normal-state set.
     */
    public static final int[] deathCrossNormalIcons = new int[]{
            R.drawable.live_pick_death_cross_normal,
            R.drawable.live_pick_death_cross_normal_dark,
            R.drawable.live_pick_death_cross_normal_female,
            R.drawable.live_pick_death_cross_normal_male,
    };

    /**
     * deathCrossNegativeIcons aliases this red pressed set.
     */
    public static final int[] deathCrossPressedRedIcons = new int[]{
            R.drawable.live_pick_death_cross_pressed_red,
            R.drawable.live_pick_death_cross_pressed_red_dark,
            R.drawable.live_pick_death_cross_pressed_red_female,
            R.drawable.live_pick_death_cross_pressed_red_male,
    };

    /**
     * deathCrossPositiveIcons aliases this green pressed set.
     */
    public static final int[] deathCrossPressedGreenIcons = new int[]{
            R.drawable.live_pick_death_cross_pressed_green,
            R.drawable.live_pick_death_cross_pressed_green_dark,
            R.drawable.live_pick_death_cross_pressed_green_female,
            R.drawable.live_pick_death_cross_pressed_green_male,
    };

    /**
     * Regular pattern on the live pick green list item background.
     */
    public static final int[] listItemGreenBgIcons = new int[]{
            R.drawable.live_pick_list_item_green_bg,
            R.drawable.live_pick_list_item_green_bg_dark,
            R.drawable.live_pick_list_item_green_bg_female,
            R.drawable.live_pick_list_item_green_bg_male,
    };

    /**
     * Regular pattern on the live pick red list item background, matching the green array slot for
     * slot.
     */
    public static final int[] listItemRedBgIcons = new int[]{
            R.drawable.live_pick_list_item_red_bg,
            R.drawable.live_pick_list_item_red_bg_dark,
            R.drawable.live_pick_list_item_red_bg_female,
            R.drawable.live_pick_list_item_red_bg_male,
    };

    /**
     * Regular pattern on the portfolio anywhere sell drawable.
     */
    public static final int[] portfolioAnywhereSellIcons =  new int[]{
            R.drawable.portfolio_anywhere_sell,
            R.drawable.portfolio_anywhere_sell_dark,
            R.drawable.portfolio_anywhere_sell_female,
            R.drawable.portfolio_anywhere_sell_male,
    };

    /**
     * Regular pattern on the portfolio anywhere buy drawable.
     */
    public static final int[] portfolioAnywhereBuyIcons = new int[]{
            R.drawable.portfolio_anywhere_buy,
            R.drawable.portfolio_anywhere_buy_dark,
            R.drawable.portfolio_anywhere_buy_female,
            R.drawable.portfolio_anywhere_buy_male,
    };

    /**
     * Slot 1 holds a colour resource, not a drawable. Resolved as a drawable it becomes a plain
     * colour fill, so the dark theme gets a transparent background here. Slots 2 and 3 borrow the
     * teletext bid/ask bid button drawables.
     */
    public static final int[] quoteFrameShortBgIcons = new int[]{
            R.drawable.quote_frame_short_bg,
            R.color.transparent,
            R.drawable.teletext_bid_ask_bid_button_female,
            R.drawable.teletext_bid_ask_bid_button_male,
    };


    /**
     * The calendar icon arrays from here to calendarMonthSelectedIcons all list a base drawable
     * and its _dark, _female and _male forms.
     */
    public static final int[] calendarTodayIcons =new int[]{
            R.drawable.calendar_today,
            R.drawable.calendar_today_dark,
            R.drawable.calendar_today_female,
            R.drawable.calendar_today_male,
    } ;
    /**
     * Regular pattern on the calendar_china_holiday drawable.
     */
    public static final int[] calendarChinaHolidayIcons =new int[] {
            R.drawable.calendar_china_holiday,
            R.drawable.calendar_china_holiday_dark,
            R.drawable.calendar_china_holiday_female,
            R.drawable.calendar_china_holiday_male,
    };

    /**
     * Regular pattern on the calendar_half_day_trade drawable.
     */
    public static final int[] calendarHalfDayTradeIcons =new int[]{
            R.drawable.calendar_half_day_trade,
            R.drawable.calendar_half_day_trade_dark,
            R.drawable.calendar_half_day_trade_female,
            R.drawable.calendar_half_day_trade_male,
    } ;

    /**
     * Regular pattern on the calendar_us_holiday drawable.
     */
    public static final int[] calendarUsHolidayIcons =new int[]{
            R.drawable.calendar_us_holiday,
            R.drawable.calendar_us_holiday_dark,
            R.drawable.calendar_us_holiday_female,
            R.drawable.calendar_us_holiday_male,
    } ;

    /**
     * Regular pattern on the calendar_event drawable.
     */
    public static final int[] calendarEventIcons=new int[]{
            R.drawable.calendar_event,
            R.drawable.calendar_event_dark,
            R.drawable.calendar_event_female,
            R.drawable.calendar_event_male,
    };
    /**
     * IPO start marker per theme. It pairs with calendarIpoEndIcons, which uses the same slot
     * order.
     */
    public static final int[] calendarIpoStartIcons=new int[]{
            R.drawable.calendar_ipo_start,
            R.drawable.calendar_ipo_start_dark,
            R.drawable.calendar_ipo_start_female,
            R.drawable.calendar_ipo_start_male,
    };
    /**
     * IPO end marker per theme.
     */
    public static final int[] calendarIpoEndIcons=new int[]{
            R.drawable.calendar_ipo_end,
            R.drawable.calendar_ipo_end_dark,
            R.drawable.calendar_ipo_end_female,
            R.drawable.calendar_ipo_end_male,
    };
    /**
     * Regular pattern on the calendar_ipo_in_progress drawable.
     */
    public static final int[] calendarIpoInProgressIcons=new int[]{
            R.drawable.calendar_ipo_in_progress,
            R.drawable.calendar_ipo_in_progress_dark,
            R.drawable.calendar_ipo_in_progress_female,
            R.drawable.calendar_ipo_in_progress_male,
    };

    /**
     * Regular pattern on the calendar_ipo_announce_date drawable.
     */
    public static final int[] calendarIpoAnnounceDateIcons=new int[]{
            R.drawable.calendar_ipo_announce_date,
            R.drawable.calendar_ipo_announce_date_dark,
            R.drawable.calendar_ipo_announce_date_female,
            R.drawable.calendar_ipo_announce_date_male,
    };
    /**
     * Regular pattern on the calendar_ipo_fixed_date drawable.
     */
    public static final int[] calendarIpoFixedDateIcons =new int[]{
            R.drawable.calendar_ipo_fixed_date,
            R.drawable.calendar_ipo_fixed_date_dark,
            R.drawable.calendar_ipo_fixed_date_female,
            R.drawable.calendar_ipo_fixed_date_male,
    };
    /**
     * Regular pattern on the calendar_ipo_listing_date drawable.
     */
    public static final int[] calendarIpoListingDateIcons = new int[]{
            R.drawable.calendar_ipo_listing_date,
            R.drawable.calendar_ipo_listing_date_dark,
            R.drawable.calendar_ipo_listing_date_female,
            R.drawable.calendar_ipo_listing_date_male,
    };


    /**
     * Regular pattern on the calendar_month_selected drawable.
     */
    public static final int[] calendarMonthSelectedIcons =new int[]{
            R.drawable.calendar_month_selected,
            R.drawable.calendar_month_selected_dark,
            R.drawable.calendar_month_selected_female,
            R.drawable.calendar_month_selected_male,
    };

    /**
     * The sponsor performance arrays from here to the green line follow the regular four-suffix
     * pattern.
     */
    public static final int[] sponsorPerformanceBestGreenIcons = new int[]{
            R.drawable.sponsor_performance_best_green,
            R.drawable.sponsor_performance_best_green_dark,
            R.drawable.sponsor_performance_best_green_female,
            R.drawable.sponsor_performance_best_green_male,
    };

    /**
     * Red form of the best-performance marker, one drawable per theme.
     */
    public static final int[] sponsorPerformanceBestRedIcons = new int[]{
            R.drawable.sponsor_performance_best_red,
            R.drawable.sponsor_performance_best_red_dark,
            R.drawable.sponsor_performance_best_red_female,
            R.drawable.sponsor_performance_best_red_male,
    };

    /**
     * Green form of the worst-performance marker.
     */
    public static final int[] sponsorPerformanceWorstGreenIcons = new int[]{
            R.drawable.sponsor_performance_worst_green,
            R.drawable.sponsor_performance_worst_green_dark,
            R.drawable.sponsor_performance_worst_green_female,
            R.drawable.sponsor_performance_worst_green_male,
    };

    /**
     * Red form of the worst-performance marker.
     */
    public static final int[] sponsorPerformanceWorstRedIcons = new int[]{
            R.drawable.sponsor_performance_worst_red,
            R.drawable.sponsor_performance_worst_red_dark,
            R.drawable.sponsor_performance_worst_red_female,
            R.drawable.sponsor_performance_worst_red_male,
    };

    /**
     * Regular pattern on the sponsor_performance_red_line drawable.
     */
    public static final int[] sponsorPerformanceRedLineIcons = new int[]{
            R.drawable.sponsor_performance_red_line,
            R.drawable.sponsor_performance_red_line_dark,
            R.drawable.sponsor_performance_red_line_female,
            R.drawable.sponsor_performance_red_line_male,
    };

    /**
     * Regular pattern on the sponsor_performance_green_line drawable.
     */
    public static final int[] sponsorPerformanceGreenLineIcons = new int[]{
            R.drawable.sponsor_performance_green_line,
            R.drawable.sponsor_performance_green_line_dark,
            R.drawable.sponsor_performance_green_line_female,
            R.drawable.sponsor_performance_green_line_male,
    };

    /**
     * Slots 0 and 1 hold the same selector, so the default and dark themes show one login button.
     * Only the female and male themes have their own drawables.
     */
    public static final int[] menuBtnTradLoginIcons = new int[]{
            R.drawable.menu_btn_trad_login_selector,
            R.drawable.menu_btn_trad_login_selector,
            R.drawable.menu_btn_trad_login_selector_female,
            R.drawable.menu_btn_trad_login_selector_male,
    };

    /**
     * Same shape as the login array: default and dark share one selector, and female and male each
     * have their own.
     */
    public static final int[] menuBtnTradLogoutIcons = new int[]{
            R.drawable.menu_btn_trad_logout_selector,
            R.drawable.menu_btn_trad_logout_selector,
            R.drawable.menu_btn_trad_logout_selector_female,
            R.drawable.menu_btn_trad_logout_selector_male,
    };

    /**
     * Regular pattern on main_menu_icon_blue.
     */
    public static final int[] mainMenuIconBlueIcons = new int[]{
            R.drawable.main_menu_icon_blue,
            R.drawable.main_menu_icon_blue_dark,
            R.drawable.main_menu_icon_blue_female,
            R.drawable.main_menu_icon_blue_male,
    };

    /**
     * Regular pattern on main_menu_icon_red.
     */
    public static final int[] mainMenuIconRedIcons = new int[]{
            R.drawable.main_menu_icon_red,
            R.drawable.main_menu_icon_red_dark,
            R.drawable.main_menu_icon_red_female,
            R.drawable.main_menu_icon_red_male,
    };

    /**
     * From here to menuShortSellIcons, each menu array lists a selector drawable in base, _dark,
     * _female, _male order. Many are re-exported near the end under upper-case names, for example
     * menuTeletextIcons as TELETEXT_ICONS.
     */
    public static final int[] menuHkQuoteIcons = new int[]{
            R.drawable.menu_hk_quote_selector,
            R.drawable.menu_hk_quote_selector_dark,
            R.drawable.menu_hk_quote_selector_female,
            R.drawable.menu_hk_quote_selector_male,
    };

    /**
     * TELETEXT_ICONS aliases this array.
     */
    public static final int[] menuTeletextIcons = new int[]{
            R.drawable.menu_teletext_selector,
            R.drawable.menu_teletext_selector_dark,
            R.drawable.menu_teletext_selector_female,
            R.drawable.menu_teletext_selector_male,
    };

    /**
     * STOCK_CHART_ICONS aliases this array.
     */
    public static final int[] menuStockChartIcons = new int[]{
            R.drawable.menu_stock_chart_selector,
            R.drawable.menu_stock_chart_selector_dark,
            R.drawable.menu_stock_chart_selector_female,
            R.drawable.menu_stock_chart_selector_male,
    };

    /**
     * DYNAMIC_CHART_ICONS aliases this array.
     */
    public static final int[] menuDynamicChartIcons = new int[]{
            R.drawable.menu_dynamic_chart_selector,
            R.drawable.menu_dynamic_chart_selector_dark,
            R.drawable.menu_dynamic_chart_selector_female,
            R.drawable.menu_dynamic_chart_selector_male,
    };
    /**
     * LATEST_SEARCH_ICONS aliases this array.
     */
    public static final int[] menuLatestSearchIcons = new int[]{
            R.drawable.menu_latest_search_selector,
            R.drawable.menu_latest_search_selector_dark,
            R.drawable.menu_latest_search_selector_female,
            R.drawable.menu_latest_search_selector_male,
    };

    /**
     * MY_PORTFOLIO_ICONS aliases this array.
     */
    public static final int[] menuMyPortfolioIcons = new int[]{
            R.drawable.menu_my_portfolio_selector,
            R.drawable.menu_my_portfolio_selector_dark,
            R.drawable.menu_my_portfolio_selector_female,
            R.drawable.menu_my_portfolio_selector_male,
    };
    /**
     * ANYWHERE_PORTFOLIO_ICONS aliases this array.
     */
    public static final int[] menuPortfolioAnywhereIcons = new int[]{
            R.drawable.menu_portfolio_anywhere_selector,
            R.drawable.menu_portfolio_anywhere_selector_dark,
            R.drawable.menu_portfolio_anywhere_selector_female,
            R.drawable.menu_portfolio_anywhere_selector_male,
    };
    /**
     * TOP_20_ICONS aliases this array.
     */
    public static final int[] menuTop20Icons = new int[]{
            R.drawable.menu_top20_selector,
            R.drawable.menu_top20_selector_dark,
            R.drawable.menu_top20_selector_female,
            R.drawable.menu_top20_selector_male,
    };
    /**
     * INDEX_CONSTITUENT_ICONS aliases this array.
     */
    public static final int[] menuIndexConstituentsIcons = new int[]{
            R.drawable.menu_index_constituents_selector,
            R.drawable.menu_index_constituents_selector_dark,
            R.drawable.menu_index_constituents_selector_female,
            R.drawable.menu_index_constituents_selector_male,
    };
    /**
     * INDUSTRY_CONSTITUENT_ICONS aliases this array.
     */
    public static final int[] menuIndustryConstituentsIcons = new int[]{
            R.drawable.menu_industry_constituents_selector,
            R.drawable.menu_industry_constituents_selector_dark,
            R.drawable.menu_industry_constituents_selector_female,
            R.drawable.menu_industry_constituents_selector_male,
    };
    /**
     * RELATED_WARRANTS_ICONS aliases this array.
     */
    public static final int[] menuRelatedWarrantsIcons = new int[]{
            R.drawable.menu_related_warrants_selector,
            R.drawable.menu_related_warrants_selector_dark,
            R.drawable.menu_related_warrants_selector_female,
            R.drawable.menu_related_warrants_selector_male,
    };
    /**
     * RELATED_CBBCS_ICONS aliases this array.
     */
    public static final int[] menuRelatedCbbcsIcons = new int[]{
            R.drawable.menu_related_cbbcs_selector,
            R.drawable.menu_related_cbbcs_selector_dark,
            R.drawable.menu_related_cbbcs_selector_female,
            R.drawable.menu_related_cbbcs_selector_male,
    };
    /**
     * ETFS_ICONS aliases this array.
     */
    public static final int[] menuEtfsIcons = new int[]{
            R.drawable.menu_etfs_selector,
            R.drawable.menu_etfs_selector_dark,
            R.drawable.menu_etfs_selector_female,
            R.drawable.menu_etfs_selector_male,
    };
    /**
     * AH_ICONS aliases this array.
     */
    public static final int[] menuAPlusHIcons = new int[]{
            R.drawable.menu_a_plus_h_selector,
            R.drawable.menu_a_plus_h_selector_dark,
            R.drawable.menu_a_plus_h_selector_female,
            R.drawable.menu_a_plus_h_selector_male,
    };
    /**
     * ADR_ICONS aliases this array.
     */
    public static final int[] menuAdrIcons = new int[]{
            R.drawable.menu_adr_selector,
            R.drawable.menu_adr_selector_dark,
            R.drawable.menu_adr_selector_female,
            R.drawable.menu_adr_selector_male,
    };
    /**
     * No upper-case alias points at this array, so screens refer to it by this name.
     */
    public static final int[] menuUsQuoteIcons = new int[]{
            R.drawable.menu_us_quote_selector,
            R.drawable.menu_us_quote_selector_dark,
            R.drawable.menu_us_quote_selector_female,
            R.drawable.menu_us_quote_selector_male,
    };
    /**
     * MY_US_PORTFOLIO_ICONS aliases this array.
     */
    public static final int[] menuUsPortfolioIcons = new int[]{
            R.drawable.menu_us_portfolio_selector,
            R.drawable.menu_us_portfolio_selector_dark,
            R.drawable.menu_us_portfolio_selector_female,
            R.drawable.menu_us_portfolio_selector_male,
    };
    /**
     * FOREX_ICONS aliases this array.
     */
    public static final int[] menuForexIcons = new int[]{
            R.drawable.menu_forex_selector,
            R.drawable.menu_forex_selector_dark,
            R.drawable.menu_forex_selector_female,
            R.drawable.menu_forex_selector_male,
    };
    /**
     * FUTURE_QUOTE_ICONS aliases this array.
     */
    public static final int[] menuBmpFuturesIcons = new int[]{
            R.drawable.menu_bmp_futures_selector,
            R.drawable.menu_bmp_futures_selector_dark,
            R.drawable.menu_bmp_futures_selector_female,
            R.drawable.menu_bmp_futures_selector_male,
    };
    /**
     * This streaming futures set has no upper-case alias near the end.
     */
    public static final int[] menuStreamingFuturesIcons = new int[]{
            R.drawable.menu_streaming_futures_selector,
            R.drawable.menu_streaming_futures_selector_dark,
            R.drawable.menu_streaming_futures_selector_female,
            R.drawable.menu_streaming_futures_selector_male,
    };
    /**
     * DXY_ICONS aliases this array.
     */
    public static final int[] menuUsdIndexIcons = new int[]{
            R.drawable.menu_usd_index_selector,
            R.drawable.menu_usd_index_selector_dark,
            R.drawable.menu_usd_index_selector_female,
            R.drawable.menu_usd_index_selector_male,
    };
    /**
     * This currency converter set has no upper-case alias; its tab counterpart,
     * tabCurrencyConverterSelectors, has a separate _dark drawable.
     */
    public static final int[] menuCurrencyConverterIcons = new int[]{
            R.drawable.menu_currency_converter_selector,
            R.drawable.menu_currency_converter_selector_dark,
            R.drawable.menu_currency_converter_selector_female,
            R.drawable.menu_currency_converter_selector_male,
    };
    /**
     * FOREX_CHART_ICONS aliases this array.
     */
    public static final int[] menuForexChartIcons = new int[]{
            R.drawable.menu_forex_chart_selector,
            R.drawable.menu_forex_chart_selector_dark,
            R.drawable.menu_forex_chart_selector_female,
            R.drawable.menu_forex_chart_selector_male,
    };
    /**
     * FUTURE_CHART_ICONS aliases this array.
     */
    public static final int[] menuFuturesChartIcons = new int[]{
            R.drawable.menu_futures_chart_selector,
            R.drawable.menu_futures_chart_selector_dark,
            R.drawable.menu_futures_chart_selector_female,
            R.drawable.menu_futures_chart_selector_male,
    };
    /**
     * FUTURE_LATEST_SEARCH_ICONS aliases this array.
     */
    public static final int[] menuFuturesLatestSearchIcons = new int[]{
            R.drawable.menu_futures_latest_search_selector,
            R.drawable.menu_futures_latest_search_selector_dark,
            R.drawable.menu_futures_latest_search_selector_female,
            R.drawable.menu_futures_latest_search_selector_male,
    };
    /**
     * COMMODITIES_ICONS aliases this array.
     */
    public static final int[] menuCommoditiesIcons = new int[]{
            R.drawable.menu_commodities_selector,
            R.drawable.menu_commodities_selector_dark,
            R.drawable.menu_commodities_selector_female,
            R.drawable.menu_commodities_selector_male,
    };
    /**
     * INDICES_ICONS aliases this array.
     */
    public static final int[] menuIndicesIcons = new int[]{
            R.drawable.menu_indices_selector,
            R.drawable.menu_indices_selector_dark,
            R.drawable.menu_indices_selector_female,
            R.drawable.menu_indices_selector_male,
    };
    /**
     * NEWS_ICONS aliases this array.
     */
    public static final int[] menuNewsIcons = new int[]{
            R.drawable.menu_news_selector,
            R.drawable.menu_news_selector_dark,
            R.drawable.menu_news_selector_female,
            R.drawable.menu_news_selector_male,
    };
    /**
     * COMMENTARY_ICONS aliases this array.
     */
    public static final int[] menuCommentaryIcons = new int[]{
            R.drawable.menu_commentary_selector,
            R.drawable.menu_commentary_selector_dark,
            R.drawable.menu_commentary_selector_female,
            R.drawable.menu_commentary_selector_male,
    };
    /**
     * SHORT_SELL_ICONS aliases this array.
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

    /**
     * Resource-ID arrays for the menu and tab selectors and the logo icons,
     * one entry per theme.
     */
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
     * TV_LABEL_ICONS points at this array, while TV_ICONS and TV_SELECTOR_ICONS point at the
     * all-zero NO_ICONS.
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

    // Per-theme resource ids; each array is indexed by theme: classic, dark, female, male.

  public static final int[] aShareLatestSearchTabIcons = new int[] {
      R.drawable.tab_a_share_latest_search_selector,
      R.drawable.tab_a_share_latest_search_selector_dark,
      R.drawable.tab_a_share_latest_search_selector_female,
      R.drawable.tab_a_share_latest_search_selector_male
  };

  /**
   * The A-share tab arrays list a separate _dark selector, unlike most tab...Selectors above,
   * where default and dark share one drawable. A_SHARE_MY_PORTFOLIO_SELECTOR_ICONS aliases this
   * array.
   */
  public static final int[] aShareMyPortfolioTabIcons = new int[] {
      R.drawable.tab_a_share_my_portfolio_selector,
      R.drawable.tab_a_share_my_portfolio_selector_dark,
      R.drawable.tab_a_share_my_portfolio_selector_female,
      R.drawable.tab_a_share_my_portfolio_selector_male
  };

  /**
   * TOP20_ACTIVE_A_SHARE_SELECTOR_ICONS aliases this array.
   */
  public static final int[] aShareActiveTabIcons = new int[] {
      R.drawable.tab_a_share_active_selector,
      R.drawable.tab_a_share_active_selector_dark,
      R.drawable.tab_a_share_active_selector_female,
      R.drawable.tab_a_share_active_selector_male
  };

  /**
   * STOCK_CONNECT_NEWS_SELECTOR_ICONS aliases this array.
   */
  public static final int[] aShareNewsTabIcons = new int[] {
      R.drawable.tab_a_share_news_selector,
      R.drawable.tab_a_share_news_selector_dark,
      R.drawable.tab_a_share_news_selector_female,
      R.drawable.tab_a_share_news_selector_male
  };

  /**
   * BASIC_QUOTE_SELECTOR_ICONS aliases this array. It has its own dark drawable, like the A-share
   * tab sets.
   */
  public static final int[] hkBasicQuoteTabIcons = new int[] {
      R.drawable.tab_hk_basic_quote_selector,
      R.drawable.tab_hk_basic_quote_selector_dark,
      R.drawable.tab_hk_basic_quote_selector_female,
      R.drawable.tab_hk_basic_quote_selector_male
  };

  /**
   * DETAILED_QUOTE_SELECTOR_ICONS aliases this array.
   */
  public static final int[] hkDetailQuoteTabIcons = new int[] {
      R.drawable.tab_hk_detail_quote_selector,
      R.drawable.tab_hk_detail_quote_selector_dark,
      R.drawable.tab_hk_detail_quote_selector_female,
      R.drawable.tab_hk_detail_quote_selector_male
  };

  /**
   * Differs from buySellSelectedIcons only in slot 1, where it takes the
   * list_item_pop_up_window_selected_dark drawable.
   */
  public static final int[] popUpBuySellSelectedIcons = new int[] {
      R.drawable.portfolio_anywhere_buy_sell_selected,
      R.drawable.list_item_pop_up_window_selected_dark,
      R.drawable.portfolio_anywhere_buy_sell_selected_female,
      R.drawable.portfolio_anywhere_buy_sell_selected_male
  };

  /**
   * Slots 0 and 1 are the pop-up window item drawables, and slots 2 and 3 equal
   * buySellNormalIcons, so the female and male themes reuse the buy/sell normal look.
   */
  public static final int[] popUpWindowItemIcons = new int[] {
      R.drawable.list_item_pop_up_window,
      R.drawable.list_item_pop_up_window_dark,
      R.drawable.portfolio_anywhere_buy_sell_normal_female,
      R.drawable.portfolio_anywhere_buy_sell_normal_male
  };

  /**
   * Regular pattern on the setting_box_bottom drawable.
   */
  public static final int[] settingBoxBottomIcons = new int[] {
      R.drawable.setting_box_bottom,
      R.drawable.setting_box_bottom_dark,
      R.drawable.setting_box_bottom_female,
      R.drawable.setting_box_bottom_male
  };

  /**
   * Only two drawables appear: slots 0 and 1 share the base login image, and slots 2 and 3 both
   * take the _female one, so the male theme shows the female-theme image.
   */
  public static final int[] facebookLoginIcons = new int[] {
      R.drawable.facebook_login,
      R.drawable.facebook_login,
      R.drawable.facebook_login_female,
      R.drawable.facebook_login_female
  };

  /**
   * Same pairing as the login array above, with the logout drawables.
   */
  public static final int[] facebookLogoutIcons = new int[] {
      R.drawable.facebook_logout,
      R.drawable.facebook_logout,
      R.drawable.facebook_logout_female,
      R.drawable.facebook_logout_female
  };

  /**
   * The four setting arrow arrays from here follow the regular base, _dark, _female, _male order.
   */
  public static final int[] settingRedDownIcons = new int[] {
      R.drawable.setting_red_down,
      R.drawable.setting_red_down_dark,
      R.drawable.setting_red_down_female,
      R.drawable.setting_red_down_male
  };

  /**
   * Red up setting arrow per theme, in the regular order.
   */
  public static final int[] settingRedUpIcons = new int[] {
      R.drawable.setting_red_up,
      R.drawable.setting_red_up_dark,
      R.drawable.setting_red_up_female,
      R.drawable.setting_red_up_male
  };

  /**
   * Green up setting arrow per theme, in the regular order.
   */
  public static final int[] settingGreenUpIcons = new int[] {
      R.drawable.setting_green_up,
      R.drawable.setting_green_up_dark,
      R.drawable.setting_green_up_female,
      R.drawable.setting_green_up_male
  };

  /**
   * Green down setting arrow per theme, in the regular order.
   */
  public static final int[] settingGreenDownIcons = new int[] {
      R.drawable.setting_green_down,
      R.drawable.setting_green_down_dark,
      R.drawable.setting_green_down_female,
      R.drawable.setting_green_down_male
  };

  /**
   * Slot 0 uses the _classic drawable, and slot 3 repeats the dark drawable, so the dark and male
   * themes show the same play icon.
   */
  public static final int[] playButtonIcons = new int[] {
      R.drawable.ic_btn_play_classic,
      R.drawable.ic_btn_play_dark,
      R.drawable.ic_btn_play_female,
      R.drawable.ic_btn_play_dark
  };

  /**
   * Mirrors playButtonIcons: classic, dark, female, then the dark drawable again for male.
   */
  public static final int[] pauseButtonIcons = new int[] {
      R.drawable.ic_btn_pause_classic,
      R.drawable.ic_btn_pause_dark,
      R.drawable.ic_btn_pause_female,
      R.drawable.ic_btn_pause_dark
  };

  /**
   * Every slot holds the same female drawable, so the theme index has no effect on this icon.
   * arrowDownRed further down uses the base drawable for slots 0 and 1 instead.
   */
  public static final int[] quoteArrowRedDownIcons = new int[] {
      R.drawable.quote_arrow_red_down_female,
      R.drawable.quote_arrow_red_down_female,
      R.drawable.quote_arrow_red_down_female,
      R.drawable.quote_arrow_red_down_female
  };

  /**
   * Slots 0 and 1 hold the red down arrow and slots 2 and 3 the red up arrow, so here the theme
   * index also changes the arrow direction.
   */
  public static final int[] quoteArrowRedDownUpIcons = new int[] {
      R.drawable.quote_arrow_red_down_female,
      R.drawable.quote_arrow_red_down_female,
      R.drawable.quote_arrow_red_up_female,
      R.drawable.quote_arrow_red_up_female
  };

  /**
   * All four slots hold one drawable, so any theme index from 0 to 3 gives the same green up
   * arrow.
   */
  public static final int[] quoteArrowGreenUpIcons = new int[] {
      R.drawable.quote_arrow_green_up_female,
      R.drawable.quote_arrow_green_up_female,
      R.drawable.quote_arrow_green_up_female,
      R.drawable.quote_arrow_green_up_female
  };

  /**
   * All four slots hold one drawable.
   */
  public static final int[] quoteArrowGreenDownIcons = new int[] {
      R.drawable.quote_arrow_green_down_female,
      R.drawable.quote_arrow_green_down_female,
      R.drawable.quote_arrow_green_down_female,
      R.drawable.quote_arrow_green_down_female
  };

  /**
   * Regular pattern on title_bar_zoom_in. titleBarZoomOutIcons below mirrors it.
   */
  public static final int[] titleBarZoomInIcons = new int[] {
      R.drawable.title_bar_zoom_in,
      R.drawable.title_bar_zoom_in_dark,
      R.drawable.title_bar_zoom_in_female,
      R.drawable.title_bar_zoom_in_male
  };

  /**
   * Regular pattern on title_bar_zoom_out.
   */
  public static final int[] titleBarZoomOutIcons = new int[] {
      R.drawable.title_bar_zoom_out,
      R.drawable.title_bar_zoom_out_dark,
      R.drawable.title_bar_zoom_out_female,
      R.drawable.title_bar_zoom_out_male
  };

  /**
   * titleEditBackgrounds aliases this array. Default and dark share one drawable, and female and
   * male share the _female one.
   */
  public static final int[] editBoxIcons = new int[]{
      R.drawable.portfolio_anywhere_edit_box,
      R.drawable.portfolio_anywhere_edit_box,
      R.drawable.portfolio_anywhere_edit_box_female,
      R.drawable.portfolio_anywhere_edit_box_female
  };

  /**
   * Slots 2 and 3 hold the same left_selector_invisible drawable that titleBarButtonLeftIcons and
   * titleBarButtonRightIcons use there.
   */
  public static final int[] titleBarButtonIcons = new int[] {
      R.drawable.title_bar_button_selector,
      R.drawable.title_bar_button_selector,
      R.drawable.title_bar_button_left_selector_invisible,
      R.drawable.title_bar_button_left_selector_invisible
  };

  /**
   * leftShortcutBackgrounds and leftToggleBackgrounds both alias this one array, so they always
   * resolve to the same drawable.
   */
  public static final int[] titleBarButtonLeftIcons = new int[] {
      R.drawable.title_bar_button_left_selector,
      R.drawable.title_bar_button_left_selector,
      R.drawable.title_bar_button_left_selector_invisible,
      R.drawable.title_bar_button_left_selector_invisible
  };

  /**
   * Slots 0 and 1 match titleBarButtonLeftIcons, and slots 2 and 3 switch to forex-specific
   * selectors.
   */
  public static final int[] titleBarForexLeftIcons = new int[] {
      R.drawable.title_bar_button_left_selector,
      R.drawable.title_bar_button_left_selector,
      R.drawable.title_bar_button_forex_left_selector_female,
      R.drawable.title_bar_button_forex_left_selector_male
  };

  /**
   * Slots 2 and 3 reuse the left_selector_invisible drawable, the same one the left-side arrays
   * hold there. rightShortcutBackgrounds and rightToggleBackgrounds alias this array.
   */
  public static final int[] titleBarButtonRightIcons = new int[] {
      R.drawable.title_bar_button_right_selector,
      R.drawable.title_bar_button_right_selector,
      R.drawable.title_bar_button_left_selector_invisible,
      R.drawable.title_bar_button_left_selector_invisible
  };

  /**
   * Slots 0 and 1 match titleBarButtonRightIcons, and slots 2 and 3 are forex-specific right
   * selectors.
   */
  public static final int[] titleBarForexRightIcons = new int[] {
      R.drawable.title_bar_button_right_selector,
      R.drawable.title_bar_button_right_selector,
      R.drawable.title_bar_button_forex_right_selector_female,
      R.drawable.title_bar_button_forex_right_selector_male
  };

  /**
   * Animation drawables. Default and dark share one, and female and male have their own.
   */
  public static final int[] mainMenuRedIndicatorAnimations = new int[] {
      R.drawable.main_menu_indicator_red_animation,
      R.drawable.main_menu_indicator_red_animation,
      R.drawable.main_menu_indicator_red_animation_female,
      R.drawable.main_menu_indicator_red_animation_male
  };

  /**
   * Same layout as the red indicator animation above, with the blue drawables.
   */
  public static final int[] mainMenuBlueIndicatorAnimations = new int[] {
      R.drawable.main_menu_indicator_blue_animation,
      R.drawable.main_menu_indicator_blue_animation,
      R.drawable.main_menu_indicator_blue_animation_female,
      R.drawable.main_menu_indicator_blue_animation_male
  };

  /**
   * These are colour resource ids, aliased by shortcutTextColors. Slots 2 and 3 are the purple and
   * orange_male resources seen in several palettes above.
   */
  public static final int[] titleBarButtonTextColors = new int[] {
      R.color.title_bar_button_text_color,
      R.color.title_bar_button_text_color,
      R.color.purple,
      R.color.orange_male
  };

  /**
   * Slot 2 names a _selector colour resource. Resolving it with getColorStateList keeps its
   * per-state colours, while getColor returns only its default colour. toggleTextColors aliases
   * this array.
   */
  public static final int[] titleBarForexButtonTextColors = new int[] {
      R.color.title_bar_button_text_color,
      R.color.title_bar_button_text_color,
      R.color.title_bar_forex_button_text_color_selector_female,
      R.color.orange_male
  };

  /**
   * The six stock chart type arrays from here share one layout: default and dark share a drawable,
   * and female and male have their own.
   */
  public static final int[] candleChartLargeIcons = new int[] {
      R.drawable.stock_chart_candle_large,
      R.drawable.stock_chart_candle_large,
      R.drawable.stock_chart_candle_large_female,
      R.drawable.stock_chart_candle_large_male
  };

  /**
   * Selected form of the large candle icon, in the same slot layout as the unselected array above.
   */
  public static final int[] candleChartLargeSelectedIcons = new int[] {
      R.drawable.stock_chart_candle_large_selected,
      R.drawable.stock_chart_candle_large_selected,
      R.drawable.stock_chart_candle_large_selected_female,
      R.drawable.stock_chart_candle_large_selected_male
  };

  /**
   * Large line chart icon in the shared layout.
   */
  public static final int[] lineChartLargeIcons = new int[] {
      R.drawable.stock_chart_line_large,
      R.drawable.stock_chart_line_large,
      R.drawable.stock_chart_line_large_female,
      R.drawable.stock_chart_line_large_male
  };

  /**
   * Selected large line chart icon in the shared layout.
   */
  public static final int[] lineChartLargeSelectedIcons = new int[] {
      R.drawable.stock_chart_line_large_selected,
      R.drawable.stock_chart_line_large_selected,
      R.drawable.stock_chart_line_large_selected_female,
      R.drawable.stock_chart_line_large_selected_male
  };

  /**
   * Large hlc chart icon in the shared layout.
   */
  public static final int[] hlcChartLargeIcons = new int[] {
      R.drawable.stock_chart_hlc_large,
      R.drawable.stock_chart_hlc_large,
      R.drawable.stock_chart_hlc_large_female,
      R.drawable.stock_chart_hlc_large_male
  };

  /**
   * Selected large hlc chart icon in the shared layout.
   */
  public static final int[] hlcChartLargeSelectedIcons = new int[] {
      R.drawable.stock_chart_hlc_large_selected,
      R.drawable.stock_chart_hlc_large_selected,
      R.drawable.stock_chart_hlc_large_selected_female,
      R.drawable.stock_chart_hlc_large_selected_male
  };

  /**
   * Three slots resolve to the black resource, and only the female slot differs.
   */
  public static final int[] blackPinkTextColors = new int[] {
      R.color.black,
      R.color.black,
      R.color.dark_pink,
      R.color.black
  };

  /**
   * Only slot 2 differs from the others, the same pattern position by position as
   * blackWhiteHexColors, which holds hex text instead of resource ids.
   */
  public static final int[] blackWhiteTextColors = new int[] {
      R.color.black,
      R.color.black,
      R.color.white,
      R.color.black
  };

  /**
   * Unlike its neighbours, this array holds unparsed strings. A caller parses them with
   * Color.parseColor, and a six-digit form gets full alpha, so "#FFFFFF" becomes 0xFFFFFFFF.
   */
  public static final String[] blackWhiteHexColors = new String[] {
      "#000000",
      "#000000",
      "#FFFFFF",
      "#000000"
  };

  /**
   * Slot 3 is gray_break_male, shared with whiteGreenColors and whiteGrayColors. In the default,
   * dark and male themes all three arrays resolve to the same colours; only the female slot tells
   * them apart.
   */
  public static final int[] whiteRedColors = new int[] {
      R.color.white,
      R.color.white,
      R.color.red_female,
      R.color.gray_break_male
  };

  /**
   * Female takes green_female, and the other slots match whiteRedColors.
   */
  public static final int[] whiteGreenColors = new int[] {
      R.color.white,
      R.color.white,
      R.color.green_female,
      R.color.gray_break_male
  };

  /**
   * Female takes gray_female, and the other slots match whiteRedColors.
   */
  public static final int[] whiteGrayColors = new int[] {
      R.color.white,
      R.color.white,
      R.color.gray_female,
      R.color.gray_break_male
  };

  /**
   * Same as blackLightBluePink except slot 1, which uses gray_data_dark.
   */
  public static final int[] blackGrayDataColors = new int[] {
      R.color.black,
      R.color.gray_data_dark,
      R.color.dark_pink,
      R.color.gray_white
  };

  /**
   * Holds the same ids as blackLightBluePink and blackLightBlueDarkPinkColors, in its own array
   * object.
   */
  public static final int[] blackLightBlueColors = new int[] {
      R.color.black,
      R.color.light_blue,
      R.color.dark_pink,
      R.color.gray_white
  };

  /**
   * Differs from grayPalette only in slot 2 (dark_pink in place of gray_data_female).
   */
  public static final int[] grayColors = new int[] {
      R.color.gray,
      R.color.gray_dark,
      R.color.dark_pink,
      R.color.gray_male
  };

  /**
   * Same as blackGrayPink except slot 2, which uses calendar_black_female.
   */
  public static final int[] calendarBlackColors = new int[] {
      R.color.black,
      R.color.gray_dark,
      R.color.calendar_black_female,
      R.color.gray_white
  };

  /**
   * Regular pattern on the ic_trading drawable.
   */
  public static final int[] tradingIcons = new int[] {
      R.drawable.ic_trading,
      R.drawable.ic_trading_dark,
      R.drawable.ic_trading_female,
      R.drawable.ic_trading_male
  };

  /**
   * Slot 2 repeats slot 0's gray, and slot 3 is gray_white, so this differs from grayDataPalette
   * in the female and male slots.
   */
  public static final int[] grayDataColors = new int[] {
      R.color.gray,
      R.color.gray_data_dark,
      R.color.gray,
      R.color.gray_white
  };

  /**
   * Same as whiteBlackAlternate in slots 0 to 2, with a month-selected colour in the male slot.
   */
  public static final int[] futureQuoteMonthColors = new int[] {
      R.color.white,
      R.color.black,
      R.color.white,
      R.color.future_quote_month_color_selected_male
  };

  /**
   * Default and dark both resolve to white, and female and male use selected-item colours.
   */
  public static final int[] stockChartTypeItemColors = new int[] {
      R.color.white,
      R.color.white,
      R.color.stock_chart_type_item_selected_female,
      R.color.stock_chart_type_item_selected_male
  };

  /**
   * gray fills the first two slots, and purple and orange_male fill the last two.
   */
  public static final int[] grayPurpleColors = new int[] {
      R.color.gray,
      R.color.gray,
      R.color.purple,
      R.color.orange_male
  };

  /**
   * white fills the first two slots, and dark_pink and gray_white the last two.
   */
  public static final int[] whiteDarkPinkColors = new int[] {
      R.color.white,
      R.color.white,
      R.color.dark_pink,
      R.color.gray_white
  };

  /**
   * Same last two slots as grayPurpleColors, with white in the first two.
   */
  public static final int[] whitePurpleColors = new int[] {
      R.color.white,
      R.color.white,
      R.color.purple,
      R.color.orange_male
  };

  /**
   * Differs from blueClickablePalette only in slot 0 (black instead of blue_clickable).
   */
  public static final int[] blackLightBluePurpleColors = new int[] {
      R.color.black,
      R.color.light_blue,
      R.color.purple,
      R.color.orange_male
  };

  /**
   * This is the third array holding black, light_blue, dark_pink, gray_white. Each is a separate
   * object.
   */
  public static final int[] blackLightBlueDarkPinkColors = new int[] {
      R.color.black,
      R.color.light_blue,
      R.color.dark_pink,
      R.color.gray_white
  };

  /**
   * buy_sell_normal drawables in regular order. popUpWindowItemIcons reuses slots 2 and 3.
   */
  public static final int[] buySellNormalIcons = new int[] {
      R.drawable.portfolio_anywhere_buy_sell_normal,
      R.drawable.portfolio_anywhere_buy_sell_normal_dark,
      R.drawable.portfolio_anywhere_buy_sell_normal_female,
      R.drawable.portfolio_anywhere_buy_sell_normal_male
  };

  /**
   * buy_sell_selected drawables in regular order, with its own _dark drawable, unlike
   * popUpBuySellSelectedIcons.
   */
  public static final int[] buySellSelectedIcons = new int[] {
      R.drawable.portfolio_anywhere_buy_sell_selected,
      R.drawable.portfolio_anywhere_buy_sell_selected_dark,
      R.drawable.portfolio_anywhere_buy_sell_selected_female,
      R.drawable.portfolio_anywhere_buy_sell_selected_male
  };

  /**
   * Regular pattern on main_menu_item_bg.
   */
  public static final int[] mainMenuItemBgIcons = new int[] {
      R.drawable.main_menu_item_bg,
      R.drawable.main_menu_item_bg_dark,
      R.drawable.main_menu_item_bg_female,
      R.drawable.main_menu_item_bg_male
  };

  /**
   * The four font size bar arrays each hold two drawables: default and dark share the base one,
   * and female and male share the _female one.
   */
  public static final int[] fontSizeBar1Icons = new int[] {
      R.drawable.setting_font_size_bar_1,
      R.drawable.setting_font_size_bar_1,
      R.drawable.setting_font_size_bar_1_female,
      R.drawable.setting_font_size_bar_1_female
  };

  /**
   * Bar 2 in the same two-drawable layout.
   */
  public static final int[] fontSizeBar2Icons = new int[] {
      R.drawable.setting_font_size_bar_2,
      R.drawable.setting_font_size_bar_2,
      R.drawable.setting_font_size_bar_2_female,
      R.drawable.setting_font_size_bar_2_female
  };

  /**
   * Bar 3 in the same two-drawable layout.
   */
  public static final int[] fontSizeBar3Icons = new int[] {
      R.drawable.setting_font_size_bar_3,
      R.drawable.setting_font_size_bar_3,
      R.drawable.setting_font_size_bar_3_female,
      R.drawable.setting_font_size_bar_3_female
  };

  /**
   * Bar 4 in the same two-drawable layout.
   */
  public static final int[] fontSizeBar4Icons= new int[] {
      R.drawable.setting_font_size_bar_4,
      R.drawable.setting_font_size_bar_4,
      R.drawable.setting_font_size_bar_4_female,
      R.drawable.setting_font_size_bar_4_female
  };

  /**
   * The four detailed quote switch arrays follow the regular four-suffix order, with selected and
   * unselected forms for the left and right halves.
   */
  public static final int[] detailedQuoteSwitchLeftSelectedIcons =  new int[] {
      R.drawable.detailed_quote_switch_left_selected,
      R.drawable.detailed_quote_switch_left_selected_dark,
      R.drawable.detailed_quote_switch_left_selected_female,
      R.drawable.detailed_quote_switch_left_selected_male
  };

  /**
   * Selected right half per theme.
   */
  public static final int[] detailedQuoteSwitchRightSelectedIcons = new int[] {
      R.drawable.detailed_quote_switch_right_selected,
      R.drawable.detailed_quote_switch_right_selected_dark,
      R.drawable.detailed_quote_switch_right_selected_female,
      R.drawable.detailed_quote_switch_right_selected_male
  };

  /**
   * Unselected left half per theme.
   */
  public static final int[] detailedQuoteSwitchLeftIcons = new int[] {
      R.drawable.detailed_quote_switch_left,
      R.drawable.detailed_quote_switch_left_dark,
      R.drawable.detailed_quote_switch_left_female,
      R.drawable.detailed_quote_switch_left_male
  };

  /**
   * Unselected right half per theme.
   */
  public static final int[] detailedQuoteSwitchRightIcons = new int[] {
      R.drawable.detailed_quote_switch_right,
      R.drawable.detailed_quote_switch_right_dark,
      R.drawable.detailed_quote_switch_right_female,
      R.drawable.detailed_quote_switch_right_male
  };

  /**
   * Like blackLightBluePink but with blue_dark in slot 1.
   */
  public static final int[] blackBlueDarkColors = new int[] {
      R.color.black,
      R.color.blue_dark,
      R.color.dark_pink,
      R.color.gray_white
  };

  /**
   * Same four ids as blueClickablePalette, held separately.
   */
  public static final int[] blueClickableColors = new int[] {
      R.color.blue_clickable,
      R.color.light_blue,
      R.color.purple,
      R.color.orange_male
  };

  /**
   * Regular pattern on ah_clickable_button.
   */
  public static final int[] ahClickableButtonIcons = new int[] {
      R.drawable.ah_clickable_button,
      R.drawable.ah_clickable_button_dark,
      R.drawable.ah_clickable_button_female,
      R.drawable.ah_clickable_button_male
  };

  /**
   * selectedTabTextColors aliases this array. Slot 0 comes from the quote_switch resource family
   * and slots 1 to 3 from default_quote_type.
   */
  public static final int[] quoteSwitchTextColors = new int[] {
      R.color.quote_switch_text_color_selected,
      R.color.default_quote_type_text_color_dark,
      R.color.default_quote_type_text_color_female,
      R.color.default_quote_type_text_color_male
  };


    /**
     * unselectedTabTextColors aliases this array. Slots 1 to 3 equal grayPalette's, so only the
     * default theme has a switch-specific colour.
     */
    public static final int[] quoteSwitchTextColors2 = {R.color.quote_switch_text_color,
            R.color.gray_dark, R.color.gray_data_female, R.color.gray_male};

    /**
     * Regular pattern on the hkd_quote green background drawable.
     */
    public static final int[] hkdQuoteGreenBgs = {R.drawable.hkd_quote_green_bg,
            R.drawable.hkd_quote_green_bg_dark, R.drawable.hkd_quote_green_bg_female, R.drawable.hkd_quote_green_bg_male};


    /**
     * Regular pattern on the hkd_quote red background drawable.
     */
    public static final int[] hkdQuoteRedBgs = {R.drawable.hkd_quote_red_bg,
            R.drawable.hkd_quote_red_bg_dark, R.drawable.hkd_quote_red_bg_female, R.drawable.hkd_quote_red_bg_male};


    /**
     * Regular pattern on the hkd_quote grey background drawable.
     */
    public static final int[] hkdQuoteGreyBgs = {R.drawable.hkd_quote_grey_bg,
            R.drawable.hkd_quote_grey_bg_dark, R.drawable.hkd_quote_grey_bg_female, R.drawable.hkd_quote_grey_bg_male};

    /**
     * All four slots name one drawable, so this icon is the same in every theme. The next three
     * price alert arrows are built the same way.
     */
    public static final int[] priceAlertRedDownIcons = {R.drawable.price_alert_red_down, R.drawable.price_alert_red_down, R.drawable.price_alert_red_down, R.drawable.price_alert_red_down};
    /**
     * Single drawable repeated in every slot.
     */
    public static final int[] priceAlertRedUpIcons = {R.drawable.price_alert_red_up, R.drawable.price_alert_red_up, R.drawable.price_alert_red_up, R.drawable.price_alert_red_up};
    /**
     * Single drawable repeated in every slot.
     */
    public static final int[] priceAlertGreenUpIcons = {R.drawable.price_alert_green_up, R.drawable.price_alert_green_up, R.drawable.price_alert_green_up, R.drawable.price_alert_green_up};
    /**
     * Single drawable repeated in every slot.
     */
    public static final int[] priceAlertGreenDownIcons = {R.drawable.price_alert_green_down, R.drawable.price_alert_green_down, R.drawable.price_alert_green_down, R.drawable.price_alert_green_down};

    /**
     * Colour resource ids in the regular four-suffix order. The next six price alert arrays follow
     * the same order.
     */
    public static final int[] priceAlertGreenColors = {R.color.price_alert_green, R.color.price_alert_green_dark, R.color.price_alert_green_female, R.color.price_alert_green_male};
    /**
     * Red price alert colour per theme, matching priceAlertGreenColors slot for slot.
     */
    public static final int[] priceAlertRedColors = {R.color.price_alert_red, R.color.price_alert_red_dark, R.color.price_alert_red_female, R.color.price_alert_red_male};
    /**
     * Drawable ids for the config panel's right background.
     */
    public static final int[] priceAlertConfigRightBgs = {R.drawable.price_alert_config_right_bg, R.drawable.price_alert_config_right_bg_dark, R.drawable.price_alert_config_right_bg_female, R.drawable.price_alert_config_right_bg_male};
    /**
     * Drawable ids for the record panel's left background.
     */
    public static final int[] priceAlertRecordLeftBgs = {R.drawable.price_alert_record_left_bg, R.drawable.price_alert_record_left_bg_dark, R.drawable.price_alert_record_left_bg_female, R.drawable.price_alert_record_left_bg_male};
    /**
     * Selected tab background drawable per theme.
     */
    public static final int[] priceAlertTabSelectedBgs = {R.drawable.price_alert_tab_bg_selected, R.drawable.price_alert_tab_bg_selected_dark, R.drawable.price_alert_tab_bg_selected_female, R.drawable.price_alert_tab_bg_selected_male};
    /**
     * Config background colour resource per theme.
     */
    public static final int[] priceAlertConfigBgColors = {R.color.price_alert_config_bg_color_default, R.color.price_alert_config_bg_color_dark, R.color.price_alert_config_bg_color_female, R.color.price_alert_config_bg_color_male};
    /**
     * Slot 0 is the shared white resource, and the other slots are record-specific.
     */
    public static final int[] priceAlertRecordBgColors = {R.color.white, R.color.price_alert_record_bg_color_dark, R.color.price_alert_record_bg_color_female, R.color.price_alert_record_bg_color_male};

    /**
     * Packed ARGB values parsed when the class initialises. A six-digit string gets alpha 0xFF. A
     * malformed string would make Color.parseColor throw IllegalArgumentException during static
     * init and leave the whole class unloadable. Slots 2 and 3 equal paletteColorsLightBlue's.
     */
    public static final int[] paletteColorsBlue = {Color.parseColor("#d1dbe2"), Color.parseColor("#1b2d3c"), Color.parseColor("#f6edf8"), Color.parseColor("#262e31")};
    /**
     * Differs from paletteColorsBlue only in slots 0 and 1. Both arrays hold ready-to-use colour
     * ints.
     */
    public static final int[] paletteColorsLightBlue = {Color.parseColor("#eff7ff"), Color.parseColor("#26435c"), Color.parseColor("#f6edf8"), Color.parseColor("#262e31")};

    /**
     * Colour resource ids for highlighted shortcut text, in regular order.
     */
    public static final int[] menuShortcutHighlightTextColors = {R.color.menu_shortcut_edit_general_highlighted_text_color, R.color.menu_shortcut_edit_general_highlighted_text_color_dark, R.color.menu_shortcut_edit_general_highlighted_text_color_female, R.color.menu_shortcut_edit_general_highlighted_text_color_male};
    /**
     * Selected shortcut item background drawables.
     */
    public static final int[] menuShortcutItemSelectedBgs = {R.drawable.menu_shortcut_edit_item_bg_selected, R.drawable.menu_shortcut_edit_item_bg_selected_dark, R.drawable.menu_shortcut_edit_item_bg_selected_female, R.drawable.menu_shortcut_edit_item_bg_selected_male};
    /**
     * Unselected shortcut item background drawables. The male entry wraps onto the next source
     * line but is still the fourth element.
     */
    public static final int[] menuShortcutItemBgs = {R.drawable.menu_shortcut_edit_item_bg, R.drawable.menu_shortcut_edit_item_bg_dark, R.drawable.menu_shortcut_edit_item_bg_female,
            R.drawable.menu_shortcut_edit_item_bg_male};
    /**
     * Active badge with tick, one drawable per theme.
     */
    public static final int[] menuShortcutBadgeActiveTickIcons = {R.drawable.menu_shortcut_edit_item_badge_active_with_tick, R.drawable.menu_shortcut_edit_item_badge_active_with_tick_dark, R.drawable.menu_shortcut_edit_item_badge_active_with_tick_female, R.drawable.menu_shortcut_edit_item_badge_active_with_tick_male};
    /**
     * Plain shortcut badge, one drawable per theme.
     */
    public static final int[] menuShortcutItemBadgeIcons = {R.drawable.menu_shortcut_edit_item_badge, R.drawable.menu_shortcut_edit_item_badge_dark, R.drawable.menu_shortcut_edit_item_badge_female, R.drawable.menu_shortcut_edit_item_badge_male};

    /**
     * Unselected popup dot per theme. teletextPopupSelectedDots holds the selected forms in the
     * same slot order.
     */
    public static final int[] teletextPopupDots = {R.drawable.teletext_bubble_popup_dot, R.drawable.teletext_bubble_popup_dot_dark, R.drawable.teletext_bubble_popup_dot_female, R.drawable.teletext_bubble_popup_dot_male};
    /**
     * Selected popup dot per theme.
     */
    public static final int[] teletextPopupSelectedDots = {R.drawable.teletext_bubble_popup_dot_selected, R.drawable.teletext_bubble_popup_dot_selected_dark, R.drawable.teletext_bubble_popup_dot_selected_female, R.drawable.teletext_bubble_popup_dot_selected_male};

    /**
     * Regular pattern on icon_delay.
     */
    public static final int[] delayIcons = {R.drawable.icon_delay, R.drawable.icon_delay_dark, R.drawable.icon_delay_female, R.drawable.icon_delay_male};
    /**
     * defaultProfileImages aliases this array.
     */
    public static final int[] defaultProfileIcons = new int[]{R.drawable.setting_default_profile_icon, R.drawable.setting_default_profile_icon_dark, R.drawable.setting_default_profile_icon_female, R.drawable.setting_default_profile_icon_male};

    /**
     * Leveraged label text colour resources in regular order.
     */
    public static final int[] leveragedLabelTextColors = {R.color.leveraged_label_text_color, R.color.leveraged_label_text_color_dark, R.color.leveraged_label_text_color_female, R.color.leveraged_label_text_color_male};
    /**
     * Inverse label text colour resources in regular order.
     */
    public static final int[] inverseLabelTextColors = {R.color.inverse_label_text_color, R.color.inverse_label_text_color_dark, R.color.inverse_label_text_color_female, R.color.inverse_label_text_color_male};

    /**
     * NEWS_VIDEO_THUMBNAIL_FALLBACKS aliases this array.
     */
    public static final int[] newsVideoThumbnailFallbacks = {R.drawable.news_video_thumbnail_fallback_default, R.drawable.news_video_thumbnail_fallback_dark, R.drawable.news_video_thumbnail_fallback_female, R.drawable.news_video_thumbnail_fallback_male};
    /**
     * Packed ARGB ints parsed once at class load, ready for direct use without a Resources lookup.
     */
    public static final int[] newsVideoPaletteColors = {Color.parseColor("#c0c0c0"), Color.parseColor("#043647"), Color.parseColor("#cbbcbb"), Color.parseColor("#1f2533")};

    /**
     * Slots 0, 1 and 3 hold the same base selector, so only the female theme gets a different dot.
     * videoDotBackgrounds aliases this array.
     */
    public static final int[] newsVideoDotSelectors = new int[]{R.drawable.news_video_dot_selector, R.drawable.news_video_dot_selector, R.drawable.news_video_dot_selector_female, R.drawable.news_video_dot_selector};
    /**
     * Regular pattern on the hot video dot selector, including a dark form.
     */
    public static final int[] newsHotVideoDotSelectors = new int[]{R.drawable.news_main_page_hot_video_dot_selector, R.drawable.news_main_page_hot_video_dot_selector_dark, R.drawable.news_main_page_hot_video_dot_selector_female, R.drawable.news_main_page_hot_video_dot_selector_male};
    /**
     * Voting bar rounded background drawables in regular order.
     */
    public static final int[] votingBarCircleRectBgs = new int[]{R.drawable.news_content_voting_bar_circle_rectangle_bg, R.drawable.news_content_voting_bar_circle_rectangle_bg_dark, R.drawable.news_content_voting_bar_circle_rectangle_bg_female, R.drawable.news_content_voting_bar_circle_rectangle_bg_male};
    /**
     * Eight-digit strings are read by Color.parseColor as #AARRGGBB, so the first byte is alpha.
     * For example "#e535779d" has alpha 0xe5, which is 229 of 255, or about 90% opaque. The caller
     * does the parsing.
     */
    public static final String[] votingBarCircleRectColors = new String[]{"#e535779d", "#f225425a", "#e5c99cd9", "#f231466a"};
    /**
     * Dim-state voting bar background drawables in regular order.
     */
    public static final int[] votingBarCircleRectDimBgs = new int[]{R.drawable.news_content_voting_bar_circle_rectangle_dim_bg, R.drawable.news_content_voting_bar_circle_rectangle_dim_bg_dark, R.drawable.news_content_voting_bar_circle_rectangle_dim_bg_female, R.drawable.news_content_voting_bar_circle_rectangle_dim_bg_male};
    /**
     * Slots 0 and 2 are equal, and so are 1 and 3. Every entry has alpha 0xf2, which is 242 of
     * 255.
     */
    public static final String[] votingBarCircleRectDimColors = new String[]{"#f2a0a0a0", "#f2707070", "#f2a0a0a0", "#f2707070"};

    /**
     * Six-digit strings, which parse as fully opaque. Slots alternate as in the dim array above.
     */
    public static final String[] votingBarCircleRectPlainColors = new String[]{"#f0f0f0", "#c0c0c0", "#f0f0f0", "#c0c0c0"};
    /**
     * One drawable in every slot, like the other voting bar like/good/bad icon arrays below, so
     * the theme does not change them.
     */
    public static final int[] votingBarLikeIcons = new int[]{R.drawable.news_content_voting_bar_like, R.drawable.news_content_voting_bar_like, R.drawable.news_content_voting_bar_like, R.drawable.news_content_voting_bar_like};
    /**
     * Selected like icon, the same drawable for every theme.
     */
    public static final int[] votingBarLikeSelectedIcons = new int[]{R.drawable.news_content_voting_bar_like_selected, R.drawable.news_content_voting_bar_like_selected, R.drawable.news_content_voting_bar_like_selected, R.drawable.news_content_voting_bar_like_selected};
    /**
     * Good icon, the same drawable for every theme.
     */
    public static final int[] votingBarGoodIcons = new int[]{R.drawable.news_content_voting_bar_good, R.drawable.news_content_voting_bar_good, R.drawable.news_content_voting_bar_good, R.drawable.news_content_voting_bar_good};
    /**
     * Selected good icon, the same drawable for every theme.
     */
    public static final int[] votingBarGoodSelectedIcons = new int[]{R.drawable.news_content_voting_bar_good_selected, R.drawable.news_content_voting_bar_good_selected, R.drawable.news_content_voting_bar_good_selected, R.drawable.news_content_voting_bar_good_selected};
    /**
     * All four slots take the _dark drawable, including the default and female themes.
     */
    public static final int[] headlineUpvoteDisabledIcons = new int[]{R.drawable.news_headline_upvote_disabled_dark, R.drawable.news_headline_upvote_disabled_dark, R.drawable.news_headline_upvote_disabled_dark, R.drawable.news_headline_upvote_disabled_dark};
    /**
     * Bad icon, the same drawable for every theme.
     */
    public static final int[] votingBarBadIcons = new int[]{R.drawable.news_content_voting_bar_bad, R.drawable.news_content_voting_bar_bad, R.drawable.news_content_voting_bar_bad, R.drawable.news_content_voting_bar_bad};
    /**
     * Selected bad icon, the same drawable for every theme.
     */
    public static final int[] votingBarBadSelectedIcons = new int[]{R.drawable.news_content_voting_bar_bad_selected, R.drawable.news_content_voting_bar_bad_selected, R.drawable.news_content_voting_bar_bad_selected, R.drawable.news_content_voting_bar_bad_selected};
    /**
     * All four slots take the _dark downvote-disabled drawable.
     */
    public static final int[] headlineDownvoteDisabledIcons = new int[]{R.drawable.news_headline_downvote_disabled_dark, R.drawable.news_headline_downvote_disabled_dark, R.drawable.news_headline_downvote_disabled_dark, R.drawable.news_headline_downvote_disabled_dark};
    /**
     * Voting bar text colour resources in regular order.
     */
    public static final int[] votingBarTextColors = new int[]{R.color.news_content_voting_bar_text_color, R.color.news_content_voting_bar_text_color_dark, R.color.news_content_voting_bar_text_color_female, R.color.news_content_voting_bar_text_color_male};
    /**
     * Dim voting bar text colour resources in regular order.
     */
    public static final int[] votingBarTextDimColors = new int[]{R.color.news_content_voting_bar_text_dim_color, R.color.news_content_voting_bar_text_dim_color_dark, R.color.news_content_voting_bar_text_dim_color_female, R.color.news_content_voting_bar_text_dim_color_male};
    /**
     * Voting bar arrow drawables in regular order. The expire form follows.
     */
    public static final int[] votingBarArrowIcons = new int[]{R.drawable.news_content_voting_bar_arrow, R.drawable.news_content_voting_bar_arrow_dark, R.drawable.news_content_voting_bar_arrow_female, R.drawable.news_content_voting_bar_arrow_male};
    /**
     * Expired arrow drawable per theme.
     */
    public static final int[] votingBarArrowExpireIcons = new int[]{R.drawable.news_content_voting_bar_arrow_expire, R.drawable.news_content_voting_bar_arrow_expire_dark, R.drawable.news_content_voting_bar_arrow_expire_female, R.drawable.news_content_voting_bar_arrow_expire_male};
    /**
     * Vote drawable per theme. The next three arrays add _en and _expire forms in the same slot
     * order.
     */
    public static final int[] votingBarVoteIcons = new int[]{R.drawable.news_content_voting_bar_vote, R.drawable.news_content_voting_bar_vote_dark, R.drawable.news_content_voting_bar_vote_female, R.drawable.news_content_voting_bar_vote_male};
    /**
     * _en vote drawable per theme.
     */
    public static final int[] votingBarVoteEnIcons = new int[]{R.drawable.news_content_voting_bar_vote_en, R.drawable.news_content_voting_bar_vote_en_dark, R.drawable.news_content_voting_bar_vote_en_female, R.drawable.news_content_voting_bar_vote_en_male};
    /**
     * Expired vote drawable per theme.
     */
    public static final int[] votingBarVoteExpireIcons = new int[]{R.drawable.news_content_voting_bar_vote_expire, R.drawable.news_content_voting_bar_vote_expire_dark, R.drawable.news_content_voting_bar_vote_expire_female, R.drawable.news_content_voting_bar_vote_expire_male};
    /**
     * Expired _en vote drawable per theme.
     */
    public static final int[] votingBarVoteExpireEnIcons = new int[]{R.drawable.news_content_voting_bar_vote_expire_en, R.drawable.news_content_voting_bar_vote_expire_en_dark, R.drawable.news_content_voting_bar_vote_expire_en_female, R.drawable.news_content_voting_bar_vote_expire_en_male};
    /**
     * Recommend tint colour resources in regular order. The bull, bear, disable and large tints
     * below follow it.
     */
    public static final int[] headlineVoteRecommendTints = new int[]{R.color.news_headline_vote_recommend_tint_color, R.color.news_headline_vote_recommend_tint_color_dark, R.color.news_headline_vote_recommend_tint_color_female, R.color.news_headline_vote_recommend_tint_color_male};
    /**
     * Bull tint per theme.
     */
    public static final int[] headlineVoteBullTints = new int[]{R.color.news_headline_vote_bull_tint_color, R.color.news_headline_vote_bull_tint_color_dark, R.color.news_headline_vote_bull_tint_color_female, R.color.news_headline_vote_bull_tint_color_male};
    /**
     * Bear tint per theme.
     */
    public static final int[] headlineVoteBearTints = new int[]{R.color.news_headline_vote_bear_tint_color, R.color.news_headline_vote_bear_tint_color_dark, R.color.news_headline_vote_bear_tint_color_female, R.color.news_headline_vote_bear_tint_color_male};
    /**
     * Disabled tint per theme.
     */
    public static final int[] headlineVoteDisableTints = new int[]{R.color.news_headline_vote_disable_tint_color, R.color.news_headline_vote_disable_tint_color_dark, R.color.news_headline_vote_disable_tint_color_female, R.color.news_headline_vote_disable_tint_color_male};
    /**
     * Large vote tint per theme.
     */
    public static final int[] headlineLargeVoteTints = new int[]{R.color.news_headline_large_vote_tint_color, R.color.news_headline_large_vote_tint_color_dark, R.color.news_headline_large_vote_tint_color_female, R.color.news_headline_large_vote_tint_color_male};
    /**
     * Round border drawables for news main page images.
     */
    public static final int[] newsMainPageRoundBorders = new int[]{R.drawable.news_main_page_image_round_border, R.drawable.news_main_page_image_round_border_dark, R.drawable.news_main_page_image_round_border_female, R.drawable.news_main_page_image_round_border_male};
    /**
     * Filter item text colour per theme. The selected form follows.
     */
    public static final int[] headlineFilterTextColors = new int[]{R.color.news_headline_filtering_item_text_color, R.color.news_headline_filtering_item_text_color_dark, R.color.news_headline_filtering_item_text_color_female, R.color.news_headline_filtering_item_text_color_male};
    /**
     * Selected filter item text colour per theme.
     */
    public static final int[] headlineFilterSelectedTextColors = new int[]{R.color.news_headline_filtering_item_text_selected_color, R.color.news_headline_filtering_item_text_selected_color_dark, R.color.news_headline_filtering_item_text_selected_color_female, R.color.news_headline_filtering_item_text_selected_color_male};
    /**
     * Enabled alert text colour per theme.
     */
    public static final int[] noteListAlertEnableTextColors = new int[]{R.color.note_list_alert_enable_text_color, R.color.note_list_alert_enable_text_color_dark, R.color.note_list_alert_enable_text_color_female, R.color.note_list_alert_enable_text_color_male};
    /**
     * Disabled alert text colour per theme.
     */
    public static final int[] noteListAlertDisableTextColors = new int[]{R.color.note_list_alert_disable_text_color, R.color.note_list_alert_disable_text_color_dark, R.color.note_list_alert_disable_text_color_female, R.color.note_list_alert_disable_text_color_male};
    /**
     * Alert icon drawables in regular order.
     */
    public static final int[] noteListAlertIcons = new int[]{R.drawable.note_list_item_alert_icon, R.drawable.note_list_item_alert_icon_dark, R.drawable.note_list_item_alert_icon_female, R.drawable.note_list_item_alert_icon_male};
    /**
     * One drawable in every slot, so the disabled alert icon ignores the theme, unlike the enabled
     * one above.
     */
    public static final int[] noteListAlertDisableIcons = new int[]{R.drawable.note_list_item_alert_disable_icon, R.drawable.note_list_item_alert_disable_icon, R.drawable.note_list_item_alert_disable_icon, R.drawable.note_list_item_alert_disable_icon};
    /**
     * Search box icon drawables in regular order.
     */
    public static final int[] noteListSearchIcons = new int[]{R.drawable.note_list_search_box_search_icon, R.drawable.note_list_search_box_search_icon_dark, R.drawable.note_list_search_box_search_icon_female, R.drawable.note_list_search_box_search_icon_male};


    /**
     * The note tag and note list colour arrays from here follow the regular four-suffix order of
     * colour resources.
     */
    public static final int[] noteTagCustomTextColors = new int[]{
            R.color.note_tag_custom_tag_text_color, R.color.note_tag_custom_tag_text_color_dark,
            R.color.note_tag_custom_tag_text_color_female, R.color.note_tag_custom_tag_text_color_male};

    /**
     * Custom tag border colour per theme.
     */
    public static final int[] noteTagCustomBorderColors = new int[]{
            R.color.note_tag_custom_tag_border_color, R.color.note_tag_custom_tag_border_color_dark,
            R.color.note_tag_custom_tag_border_color_female, R.color.note_tag_custom_tag_border_color_male};

    /**
     * Custom tag cross colour per theme.
     */
    public static final int[] noteTagCustomCrossColors = new int[]{
            R.color.note_tag_custom_tag_cross_color, R.color.note_tag_custom_tag_cross_color_dark,
            R.color.note_tag_custom_tag_cross_color_female, R.color.note_tag_custom_tag_cross_color_male};

    /**
     * Related-symbol tag text colour per theme.
     */
    public static final int[] noteTagRelatedSymbolTextColors = new int[]{
            R.color.note_tag_related_symbol_tag_text_color, R.color.note_tag_related_symbol_tag_text_color_dark,
            R.color.note_tag_related_symbol_tag_text_color_female, R.color.note_tag_related_symbol_tag_text_color_male};

    /**
     * Related-symbol tag border colour per theme.
     */
    public static final int[] noteTagRelatedSymbolBorderColors = new int[]{
            R.color.note_tag_related_symbol_tag_border_color, R.color.note_tag_related_symbol_tag_border_color_dark,
            R.color.note_tag_related_symbol_tag_border_color_female, R.color.note_tag_related_symbol_tag_border_color_male};

    /**
     * Highlight text colour for the total quantity, one resource per theme, each element on its
     * own line.
     */
    public static final int[] noteListTotalQtyHighlightTextColors = new int[]{
            R.color.note_list_total_qty_full_notes_highlight_text_color,
            R.color.note_list_total_qty_full_notes_highlight_text_color_dark,
            R.color.note_list_total_qty_full_notes_highlight_text_color_female,
            R.color.note_list_total_qty_full_notes_highlight_text_color_male};

    /**
     * Note list quantity text colour per theme.
     */
    public static final int[] noteListQtyTextColors = new int[]{
            R.color.note_list_qty_text_color, R.color.note_list_qty_text_color_dark,
            R.color.note_list_qty_text_color_female, R.color.note_list_qty_text_color_male};

    /**
     * Note edit text colour per theme. The disabled form follows.
     */
    public static final int[] noteEditTextColors = new int[]{
            R.color.note_edit_text_color, R.color.note_edit_text_color_dark,
            R.color.note_edit_text_color_female, R.color.note_edit_text_color_male};

    /**
     * Disabled note edit text colour per theme.
     */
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
     * Left trading arrow drawables, with _default as the slot 0 name.
     */
    public static final int[] tradingArrowLeftIcons = new int[] {R.drawable.trading_arrow_left_default,
                                                                    R.drawable.trading_arrow_left_dark,
                                                                    R.drawable.trading_arrow_left_female,
                                                                    R.drawable.trading_arrow_left_male};

    /**
     * TRADE_ARROW_ICONS and tradeThirdPartyEndIcon alias this array.
     */
    public static final int[] tradingArrowRightIcons = new int[] {R.drawable.trading_arrow_right_default,
                                                                    R.drawable.trading_arrow_right_dark,
                                                                    R.drawable.trading_arrow_right_female,
                                                                    R.drawable.trading_arrow_right_male};

    /**
     * The base and _dark logos alternate: female takes the base logo and male the dark one.
     * CBHK_ICONS, cbhkTradeNowLogos, tradeNowLogos, platformLogo1 and fourthBrokerLogos all point
     * at this one array.
     */
    public static final int[] tradeNowCitiLogos = new int[]{R.drawable.trade_now_citi_logo,
                                                            R.drawable.trade_now_citi_logo_dark,
                                                            R.drawable.trade_now_citi_logo,
                                                            R.drawable.trade_now_citi_logo_dark};

    /**
     * One drawable in every slot. BCHK_ICONS, bchkTradeNowLogos, platformLogo2 and
     * secondBrokerLogos alias it.
     */
    public static final int[] tradeNowBocLogos = new int[]{ R.drawable.trade_now_boc_logo,
                                                            R.drawable.trade_now_boc_logo,
                                                            R.drawable.trade_now_boc_logo,
                                                            R.drawable.trade_now_boc_logo};

    /**
     * Base and _dark alternate as in the CBHK set. USSL_ICONS, usslTradeNowLogos, platformLogo3
     * and sixthBrokerLogos alias it.
     */
    public static final int[] tradeNowUsmartLogos = new int[]{R.drawable.trade_now_usmart_logo,
                                                            R.drawable.trade_now_usmart_logo_dark,
                                                            R.drawable.trade_now_usmart_logo,
                                                            R.drawable.trade_now_usmart_logo_dark};

    /**
     * One drawable in every slot. BOCM_ICONS, bocmTradeNowLogos, platformLogo4 and
     * thirdBrokerLogos alias it.
     */
    public static final int[] tradeNowBocmLogos = new int[] {
            R.drawable.trade_now_bocm_logo, R.drawable.trade_now_bocm_logo,
            R.drawable.trade_now_bocm_logo, R.drawable.trade_now_bocm_logo };

    /**
     * Taken from the trade_watchlist drawables rather than trade_now, with one drawable in every
     * slot. KGCL_ICONS, kgclTradeNowLogos, platformLogo5 and fifthBrokerLogos alias it.
     */
    public static final int[] tradeWatchlistKaisaLogos = new int[]{R.drawable.trade_watchlist_kaisa_logo,
                                                            R.drawable.trade_watchlist_kaisa_logo,
                                                            R.drawable.trade_watchlist_kaisa_logo,
                                                            R.drawable.trade_watchlist_kaisa_logo};

    /**
     * One drawable in every slot. AATG_ICONS, aatgTradeNowLogos, platformLogo6 and
     * firstBrokerLogos alias it.
     */
    public static final int[] tradeNowAatgLogos = new int[] { R.drawable.trade_now_aatg_logo,
            R.drawable.trade_now_aatg_logo,
            R.drawable.trade_now_aatg_logo,
            R.drawable.trade_now_aatg_logo };

    /**
     * One drawable in every slot. MIVONIX_ICONS, mivonixTradeNowLogos, platformLogo7 and
     * seventhBrokerLogos alias it.
     */
    public static final int[] tradeNowMivonixLogos = new int[] {
            R.drawable.trade_now_mivonix_logo,
            R.drawable.trade_now_mivonix_logo,
            R.drawable.trade_now_mivonix_logo,
            R.drawable.trade_now_mivonix_logo };

    /**
     * One drawable in every slot. tradeWatchlistCbhkLogosWithBg aliases this array.
     */
    public static final int[] tradeWatchlistCitiLogosWithBg = new int[] {
    		R.drawable.trade_watchlist_citi_logo_with_bg,
    		R.drawable.trade_watchlist_citi_logo_with_bg,
    		R.drawable.trade_watchlist_citi_logo_with_bg,
    		R.drawable.trade_watchlist_citi_logo_with_bg
    };

    /**
     * One drawable in every slot. tradeWatchlistBchkLogosWithBg aliases this array.
     */
    public static final int[] tradeWatchlistBocLogosWithBg = new int[] {
    		R.drawable.trade_watchlist_boc_logo_with_bg,
    		R.drawable.trade_watchlist_boc_logo_with_bg,
    		R.drawable.trade_watchlist_boc_logo_with_bg,
    		R.drawable.trade_watchlist_boc_logo_with_bg
    };

    /**
     * One drawable in every slot. tradeWatchlistUsslLogosWithBg aliases this array.
     */
    public static final int[] tradeWatchlistUsmartLogosWithBg = new int[]{R.drawable.trade_watchlist_usmart_logo_with_bg,
            R.drawable.trade_watchlist_usmart_logo_with_bg,
            R.drawable.trade_watchlist_usmart_logo_with_bg,
            R.drawable.trade_watchlist_usmart_logo_with_bg};

    /**
     * One drawable in every slot. tradeWatchlistKgclLogosWithBg aliases this array.
     */
    public static final int[] tradeWatchlistKaisaLogosWithBg = new int[] {
    		R.drawable.trade_watchlist_kaisa_logo_with_bg,
    		R.drawable.trade_watchlist_kaisa_logo_with_bg,
    		R.drawable.trade_watchlist_kaisa_logo_with_bg,
    		R.drawable.trade_watchlist_kaisa_logo_with_bg
    };

    /**
     * One drawable in every slot. No alias refers to this array.
     */
    public static final int[] tradeWatchlistBocmLogosWithBg = new int[] { R.drawable.trade_watchlist_bocm_logo_with_bg,
            R.drawable.trade_watchlist_bocm_logo_with_bg,
            R.drawable.trade_watchlist_bocm_logo_with_bg,
            R.drawable.trade_watchlist_bocm_logo_with_bg };

    /**
     * One drawable in every slot.
     */
    public static final int[] tradeWatchlistAatgLogosWithBg = new int[] {
            R.drawable.trade_watchlist_aatg_logo_with_bg,
            R.drawable.trade_watchlist_aatg_logo_with_bg,
            R.drawable.trade_watchlist_aatg_logo_with_bg,
            R.drawable.trade_watchlist_aatg_logo_with_bg
    };

    /**
     * One drawable in every slot.
     */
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
     * The base and _dark drawables alternate, so female looks like default and male like dark.
     * emptyRowIcons1 aliases it.
     */
    public static final int[] mixPortfolioEmptyViewHkIcons = new int[]{
            R.drawable.mix_portfolio_empty_view_hk, R.drawable.mix_portfolio_empty_view_hk_dark,
            R.drawable.mix_portfolio_empty_view_hk, R.drawable.mix_portfolio_empty_view_hk_dark };

    /**
     * Same alternation as the HK set. emptyRowIcons2 aliases it.
     */
    public static final int[] mixPortfolioEmptyViewUsIcons = new int[]{
            R.drawable.mix_portfolio_empty_view_us, R.drawable.mix_portfolio_empty_view_us_dark,
            R.drawable.mix_portfolio_empty_view_us, R.drawable.mix_portfolio_empty_view_us_dark };

    /**
     * Same alternation. emptyRowIcons3 aliases it.
     */
    public static final int[] mixPortfolioEmptyViewCnIcons = new int[]{
            R.drawable.mix_portfolio_empty_view_cn, R.drawable.mix_portfolio_empty_view_cn_dark,
            R.drawable.mix_portfolio_empty_view_cn, R.drawable.mix_portfolio_empty_view_cn_dark };

    /**
     * Parsed colour values that alternate between slots 0/2 and 1/3. BUBBLE_COLORS and
     * actionBubbleFillColor alias this array. lightDarkTextColors holds the same values in a
     * separate array.
     */
    public static final int[] whiteDarkTextColors= new int[]{
            Color.parseColor("#ffffff"),
            Color.parseColor("#303030"),
            Color.parseColor("#ffffff"),
            Color.parseColor("#303030")};

    /**
     * sortingIcons aliases this array.
     */
    public static final int[] mixPortfolioSortIcons = new int[] {R.drawable.mix_portfolio_sort,
            R.drawable.mix_portfolio_sort_dark,
            R.drawable.mix_portfolio_sort_female,
            R.drawable.mix_portfolio_sort_male};

    /**
     * moreIcons aliases this array.
     */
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
     * Slot 3 repeats the _dark drawable, unlike the red counterpart, which has a _male one.
     */
    public static final int[] mixWatchlistHighLowGreenBgs = new int[] { R.drawable.mix_watchlist_high_low_indicator_green_bg,
            R.drawable.mix_watchlist_high_low_indicator_green_bg_dark,
            R.drawable.mix_watchlist_high_low_indicator_green_bg_female,
            R.drawable.mix_watchlist_high_low_indicator_green_bg_dark };

    /**
     * android.graphics.Color written out in full is the same class as the imported Color. Slots 0
     * and 1 parse to the same value.
     */
    public static final int[] highLowGreenTextColors = new int[]{
            android.graphics.Color.parseColor("#ffffff"),
            android.graphics.Color.parseColor("#ffffff"),
            android.graphics.Color.parseColor("#109e10"),
            android.graphics.Color.parseColor("#bababa")
    };

    /**
     * Regular four-suffix order, including a _male drawable.
     */
    public static final int[] mixWatchlistHighLowRedBgs = new int[] { R.drawable.mix_watchlist_high_low_indicator_red_bg,
            R.drawable.mix_watchlist_high_low_indicator_red_bg_dark,
            R.drawable.mix_watchlist_high_low_indicator_red_bg_female,
            R.drawable.mix_watchlist_high_low_indicator_red_bg_male};

    /**
     * Same layout as highLowGreenTextColors: equal default and dark values, followed by female and
     * male values.
     */
    public static final int[] highLowRedTextColors = new int[]{
            android.graphics.Color.parseColor("#ffffff"),
            android.graphics.Color.parseColor("#ffffff"),
            android.graphics.Color.parseColor("#d34c4d"),
            android.graphics.Color.parseColor("#bababa")
    };

    /**
     * Slots 1 and 3 parse the same string, so the dark and male themes share this accent.
     */
    public static final int[] accentColors1= new int[]{
            Color.parseColor("#0b4e69"),
            Color.parseColor("#e3b724"),
            Color.parseColor("#80608d"),
            Color.parseColor("#e3b724")};

    /**
     * As in accentColors1, slots 1 and 3 share one value.
     */
    public static final int[] accentColors2= new int[]{
            Color.parseColor("#048ecc"),
            Color.parseColor("#ccb25b"),
            Color.parseColor("#a366ba"),
            Color.parseColor("#ccb25b")};

    /**
     * Gray change background drawables in regular order.
     */
    public static final int[] mixWatchlistGrayChangeBgs = new int[]{R.drawable.mix_watchlist_gray_change_bg,
            R.drawable.mix_watchlist_gray_change_bg_dark,
            R.drawable.mix_watchlist_gray_change_bg_female,
            R.drawable.mix_watchlist_gray_change_bg_male};

    /**
     * Green change background drawables in regular order.
     */
    public static final int[] mixWatchlistGreenChangeBgs = new int[]{R.drawable.mix_watchlist_green_change_bg,
            R.drawable.mix_watchlist_green_change_bg_dark,
            R.drawable.mix_watchlist_green_change_bg_female,
            R.drawable.mix_watchlist_green_change_bg_male};

    /**
     * Red change background drawables in regular order.
     */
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
     * Two values alternate between slots 0/2 and 1/3. balloonBackgrounds aliases this array.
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
     * Regular pattern on btn_check_true.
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
     * Regular pattern on the ic_calculator_v2 drawables.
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
     * These are colour resource ids, while the neighbouring accent arrays hold parsed values.
     * Resolve these through Resources before use.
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
     * rightOfSelectedTabBackgrounds aliases this array.
     */
    public static final int[] homeMenuTabBgRightBottomCornerIcons = new int[] {
            R.drawable.home_menu_tab_bg_right_bottom_corner,
            R.drawable.home_menu_tab_bg_right_bottom_corner_dark,
            R.drawable.home_menu_tab_bg_right_bottom_corner_female,
            R.drawable.home_menu_tab_bg_right_bottom_corner_male };

    /**
     * leftOfSelectedTabBackgrounds aliases this array.
     */
    public static final int[] homeMenuTabBgLeftBottomCornerIcons = new int[] {
            R.drawable.home_menu_tab_bg_left_bottom_corner,
            R.drawable.home_menu_tab_bg_left_bottom_corner_dark,
            R.drawable.home_menu_tab_bg_left_bottom_corner_female,
            R.drawable.home_menu_tab_bg_left_bottom_corner_male };

    /**
     * tabBarColors aliases this array of colour resource ids.
     */
    public static final int[] menuTabBgCoverColors = new int[] {
            R.color.menu_tab_bg_color_cover_default, R.color.menu_tab_bg_color_cover_dark,
            R.color.menu_tab_bg_color_cover_female, R.color.menu_tab_bg_color_cover_male };

    /**
     * Combined translate icon, with _default naming slot 0.
     */
    public static final int[] newsTranslateCombinedIcons = new int[] {
            R.drawable.ic_news_translate_combined_default, R.drawable.ic_news_translate_combined_dark,
            R.drawable.ic_news_translate_combined_female, R.drawable.ic_news_translate_combined_male };

    /**
     * Large combined translate icon per theme.
     */
    public static final int[] newsTranslateLargeCombinedIcons = new int[] {
            R.drawable.ic_news_translate_large_combined_default, R.drawable.ic_news_translate_large_combined_dark,
            R.drawable.ic_news_translate_large_combined_female, R.drawable.ic_news_translate_large_combined_male };

    /**
     * Top news combined translate icon per theme.
     */
    public static final int[] topNewsTranslateCombinedIcons = new int[] {
            R.drawable.ic_top_news_translate_combined_default, R.drawable.ic_top_news_translate_combined_dark,
            R.drawable.ic_top_news_translate_combined_female, R.drawable.ic_top_news_translate_combined_male };

    /**
     * Large top news combined translate icon per theme.
     */
    public static final int[] topNewsTranslateLargeCombinedIcons = new int[] {
            R.drawable.ic_top_news_translate_large_combined_default, R.drawable.ic_top_news_translate_large_combined_dark,
            R.drawable.ic_top_news_translate_large_combined_female, R.drawable.ic_top_news_translate_large_combined_male };

    /**
     * Every slot parses the same string, so the colour does not change with theme.
     */
    public static final int[] upGreenColors = new int[] {Color.parseColor("#26b728"), Color.parseColor("#26b728"), Color.parseColor("#26b728"), Color.parseColor("#26b728")};
    /**
     * Two values alternate: default and female share one, and dark and male share the other.
     */
    public static final int[] downRedColors = new int[] {Color.parseColor("#f24040"), Color.parseColor("#ea5556"), Color.parseColor("#f24040"), Color.parseColor("#ea5556")};
    /**
     * Same alternation as downRedColors, with its own two values.
     */
    public static final int[] blackWhiteColors = new int[] {Color.parseColor("#000000"), Color.parseColor("#f7f7f7"), Color.parseColor("#000000"), Color.parseColor("#f7f7f7")};

    // ---- The same sets under the names the screens use (menu icon / tab selector pairs, trade
    // logos, teletext panels, change colours). Where no set holds the resource, the new array
    // lists the default, dark, female and male variant like the ones above. ----

    /** Menu pages shown without an icon (the menu items pass showIcon false). */
    private static final int[] NO_ICONS = new int[] { 0, 0, 0, 0 };

    /**
     * Each alias copies the array reference, not the elements, so ADR_ICONS and menuAdrIcons are
     * one object and a write through either name shows through both. final only stops the field
     * from being reassigned. Java rejects reading a static field by simple name before its
     * declaration, so every alias has to stay below its source array.
     */
    public static final int[] ADR_ICONS = menuAdrIcons;
    /**
     * Like most tab selector arrays, the source lists one drawable for both default and dark, so
     * ADR_SELECTOR_ICONS[0] and [1] are equal.
     */
    public static final int[] ADR_SELECTOR_ICONS = tabAdrSelectors;
    /**
     * The source is the a_plus_h menu set.
     */
    public static final int[] AH_ICONS = menuAPlusHIcons;
    /**
     * The source is the a_plus_h tab set.
     */
    public static final int[] AH_SELECTOR_ICONS = tabAPlusHSelectors;
    /**
     * The source is the portfolio anywhere menu set.
     */
    public static final int[] ANYWHERE_PORTFOLIO_ICONS = menuPortfolioAnywhereIcons;
    /**
     * The source is the portfolio anywhere tab set, where default and dark share one drawable.
     */
    public static final int[] ANYWHERE_PORTFOLIO_SELECTOR_ICONS = tabPortfolioAnywhereSelectors;
    /**
     * The source is menuAShareLatestSearchSelectors.
     */
    public static final int[] A_SHARE_LATEST_SEARCH_ICONS = menuAShareLatestSearchSelectors;
    /**
     * The A-share tab source has its own _dark drawable, so slots 0 and 1 differ here.
     */
    public static final int[] A_SHARE_LATEST_SEARCH_SELECTOR_ICONS = aShareLatestSearchTabIcons;
    /**
     * The source is menuAShareMyPortfolioSelectors.
     */
    public static final int[] A_SHARE_MY_PORTFOLIO_ICONS = menuAShareMyPortfolioSelectors;
    /**
     * The source is aShareMyPortfolioTabIcons.
     */
    public static final int[] A_SHARE_MY_PORTFOLIO_SELECTOR_ICONS = aShareMyPortfolioTabIcons;
    /**
     * Points at the basic fundamentals menu selectors.
     */
    public static final int[] BASIC_ANALYSIS_ICONS = menuBasicFundamentalsSelectors;
    /**
     * Points at the basic fundamentals tab selectors.
     */
    public static final int[] BASIC_ANALYSIS_SELECTOR_ICONS = tabBasicFundamentalsSelectors;
    /**
     * Points at the HK basic quote menu selectors.
     */
    public static final int[] BASIC_QUOTE_ICONS = menuHkBasicQuoteSelectors;
    /**
     * Points at hkBasicQuoteTabIcons, which has a separate dark drawable.
     */
    public static final int[] BASIC_QUOTE_SELECTOR_ICONS = hkBasicQuoteTabIcons;
    /**
     * Points at the market calendar menu selectors.
     */
    public static final int[] CALENDAR_ICONS = menuMarketCalendarSelectors;
    /**
     * Points at the market calendar tab selectors.
     */
    public static final int[] CALENDAR_SELECTOR_ICONS = tabMarketCalendarSelectors;
    /**
     * Points at menuCommentaryIcons.
     */
    public static final int[] COMMENTARY_ICONS = menuCommentaryIcons;
    /**
     * Points at tabCommentarySelectors.
     */
    public static final int[] COMMENTARY_SELECTOR_ICONS = tabCommentarySelectors;
    /**
     * Points at menuCommoditiesIcons.
     */
    public static final int[] COMMODITIES_ICONS = menuCommoditiesIcons;
    /**
     * Points at tabCommoditiesSelectors.
     */
    public static final int[] COMMODITIES_SELECTOR_ICONS = tabCommoditiesSelectors;
    /**
     * Points at menuCorporateEventSelectors, which lists the same ids as menuCorporateEventIcons
     * but is a different object.
     */
    public static final int[] CORPORATE_EVENTS_ICONS = menuCorporateEventSelectors;
    /**
     * Points at tabCorporateEventSelectors. tabCorporateEventSelectors2 holds the same ids
     * separately.
     */
    public static final int[] CORPORATE_EVENTS_SELECTOR_ICONS = tabCorporateEventSelectors;
    /**
     * Points at the current IPOs menu selectors.
     */
    public static final int[] CURRENT_IPOS_ICONS = menuCurrentIposSelectors;
    /**
     * Points at the current IPOs tab selectors.
     */
    public static final int[] CURRENT_IPOS_SELECTOR_ICONS = tabCurrentIposSelectors;
    /**
     * Points at the HK detail quote menu selectors.
     */
    public static final int[] DETAILED_QUOTE_ICONS = menuHkDetailQuoteSelectors;
    /**
     * Points at hkDetailQuoteTabIcons.
     */
    public static final int[] DETAILED_QUOTE_SELECTOR_ICONS = hkDetailQuoteTabIcons;
    /**
     * Points at the dividend history menu selectors.
     */
    public static final int[] DIVIDEND_HISTORY_ICONS = menuDividendHistorySelectors;
    /**
     * Points at the dividend history tab selectors.
     */
    public static final int[] DIVIDEND_HISTORY_SELECTOR_ICONS = tabDividendHistorySelectors;
    /**
     * Points at the usd_index menu set.
     */
    public static final int[] DXY_ICONS = menuUsdIndexIcons;
    /**
     * Points at the usd_index tab set.
     */
    public static final int[] DXY_SELECTOR_ICONS = tabUsdIndexSelectors;
    /**
     * Points at menuDynamicChartIcons.
     */
    public static final int[] DYNAMIC_CHART_ICONS = menuDynamicChartIcons;
    /**
     * Points at tabDynamicChartSelectors.
     */
    public static final int[] DYNAMIC_CHART_SELECTOR_ICONS = tabDynamicChartSelectors;
    /**
     * Points at menuEtfsIcons.
     */
    public static final int[] ETFS_ICONS = menuEtfsIcons;
    /**
     * Points at tabEtfsSelectors.
     */
    public static final int[] ETFS_SELECTOR_ICONS = tabEtfsSelectors;
    /**
     * Points at menuForexChartIcons.
     */
    public static final int[] FOREX_CHART_ICONS = menuForexChartIcons;
    /**
     * Points at tabForexChartSelectors.
     */
    public static final int[] FOREX_CHART_SELECTOR_ICONS = tabForexChartSelectors;
    /**
     * Points at menuForexIcons.
     */
    public static final int[] FOREX_ICONS = menuForexIcons;
    /**
     * Points at tabForexSelectors.
     */
    public static final int[] FOREX_SELECTOR_ICONS = tabForexSelectors;
    /**
     * Points at menuFuturesChartIcons.
     */
    public static final int[] FUTURE_CHART_ICONS = menuFuturesChartIcons;
    /**
     * Points at tabFuturesChartSelectors.
     */
    public static final int[] FUTURE_CHART_SELECTOR_ICONS = tabFuturesChartSelectors;
    /**
     * Points at menuFuturesLatestSearchIcons.
     */
    public static final int[] FUTURE_LATEST_SEARCH_ICONS = menuFuturesLatestSearchIcons;
    /**
     * Points at tabFuturesLatestSearchSelectors.
     */
    public static final int[] FUTURE_LATEST_SEARCH_SELECTOR_ICONS = tabFuturesLatestSearchSelectors;
    /**
     * Points at the bmp futures menu set.
     */
    public static final int[] FUTURE_QUOTE_ICONS = menuBmpFuturesIcons;
    /**
     * Points at the bmp futures tab set.
     */
    public static final int[] FUTURE_QUOTE_SELECTOR_ICONS = tabBmpFuturesSelectors;
    /**
     * Points at menuIndexConstituentsIcons.
     */
    public static final int[] INDEX_CONSTITUENT_ICONS = menuIndexConstituentsIcons;
    /**
     * Points at tabIndexConstituentsSelectors.
     */
    public static final int[] INDEX_CONSTITUENT_SELECTOR_ICONS = tabIndexConstituentsSelectors;
    /**
     * Points at menuIndicesIcons.
     */
    public static final int[] INDICES_ICONS = menuIndicesIcons;
    /**
     * Points at tabIndicesSelectors.
     */
    public static final int[] INDICES_SELECTOR_ICONS = tabIndicesSelectors;
    /**
     * Points at menuIndustryConstituentsIcons.
     */
    public static final int[] INDUSTRY_CONSTITUENT_ICONS = menuIndustryConstituentsIcons;
    /**
     * Points at tabIndustryConstituentsSelectors.
     */
    public static final int[] INDUSTRY_CONSTITUENT_SELECTOR_ICONS = tabIndustryConstituentsSelectors;
    /**
     * Points at the industry top20 menu selectors.
     */
    public static final int[] INDUSTRY_TOP_ICONS = menuIndustryTop20Selectors;
    /**
     * Points at the industry top20 tab selectors.
     */
    public static final int[] INDUSTRY_TOP_SELECTOR_ICONS = tabIndustryTop20Selectors;
    /**
     * Points at the investment advice menu selectors.
     */
    public static final int[] INVESTMENT_ADVICE_ICONS = menuInvestmentAdviceSelectors;
    /**
     * Points at the investment advice tab selectors.
     */
    public static final int[] INVESTMENT_ADVICE_SELECTOR_ICONS = tabInvestmentAdviceSelectors;
    /**
     * Points at the IPO calendar menu selectors.
     */
    public static final int[] IPO_CALENDAR_ICONS = menuIpoCalendarSelectors;
    /**
     * Points at the IPO calendar tab selectors.
     */
    public static final int[] IPO_CALENDAR_SELECTOR_ICONS = tabIpoCalendarSelectors;
    /**
     * Points at menuLatestSearchIcons.
     */
    public static final int[] LATEST_SEARCH_ICONS = menuLatestSearchIcons;
    /**
     * Points at tabLatestSearchSelectors.
     */
    public static final int[] LATEST_SEARCH_SELECTOR_ICONS = tabLatestSearchSelectors;
    /**
     * Points at the listed IPOs menu selectors.
     */
    public static final int[] LISTED_IPO_ICONS = menuListedIposSelectors;
    /**
     * Points at the listed IPOs tab selectors.
     */
    public static final int[] LISTED_IPO_SELECTOR_ICONS = tabListedIposSelectors;
    /**
     * Points at menuMyPortfolioIcons.
     */
    public static final int[] MY_PORTFOLIO_ICONS = menuMyPortfolioIcons;
    /**
     * Points at tabMyPortfolioSelectors.
     */
    public static final int[] MY_PORTFOLIO_SELECTOR_ICONS = tabMyPortfolioSelectors;
    /**
     * Points at menuUsPortfolioIcons.
     */
    public static final int[] MY_US_PORTFOLIO_ICONS = menuUsPortfolioIcons;
    /**
     * Points at tabUsPortfolioSelectors.
     */
    public static final int[] MY_US_PORTFOLIO_SELECTOR_ICONS = tabUsPortfolioSelectors;
    /**
     * Points at menuNewsIcons.
     */
    public static final int[] NEWS_ICONS = menuNewsIcons;
    /**
     * Points at tabNewsSelectors.
     */
    public static final int[] NEWS_SELECTOR_ICONS = tabNewsSelectors;
    /**
     * NO_ICONS holds 0 in every slot, and 0 is never a valid resource id. Resources.getDrawable(0)
     * throws Resources.NotFoundException, while ImageView.setImageResource(0) leaves no image, so
     * callers must handle zero. Since this public alias shares the private array, its elements can
     * be written through here.
     */
    public static final int[] NORTHBOUND_QUOTA_ICONS = NO_ICONS;
    /**
     * Also NO_ICONS, so the selector lookup gives 0 for every theme as well.
     */
    public static final int[] NORTHBOUND_QUOTA_SELECTOR_ICONS = NO_ICONS;
    /**
     * Points at menuRelatedCbbcsIcons.
     */
    public static final int[] RELATED_CBBCS_ICONS = menuRelatedCbbcsIcons;
    /**
     * Points at tabRelatedCbbcsSelectors.
     */
    public static final int[] RELATED_CBBCS_SELECTOR_ICONS = tabRelatedCbbcsSelectors;
    /**
     * Points at menuRelatedWarrantsIcons.
     */
    public static final int[] RELATED_WARRANTS_ICONS = menuRelatedWarrantsIcons;
    /**
     * Points at tabRelatedWarrantsSelectors.
     */
    public static final int[] RELATED_WARRANTS_SELECTOR_ICONS = tabRelatedWarrantsSelectors;
    /**
     * Four zeros from NO_ICONS, so no drawable resolves for any theme.
     */
    public static final int[] RESULTS_ANNOUNCEMENT_ICONS = NO_ICONS;
    /**
     * Four zeros from NO_ICONS.
     */
    public static final int[] RESULTS_ANNOUNCEMENT_SELECTOR_ICONS = NO_ICONS;
    /**
     * Points at menuShortSellIcons.
     */
    public static final int[] SHORT_SELL_ICONS = menuShortSellIcons;
    /**
     * Points at tabShortSellSelectors.
     */
    public static final int[] SHORT_SELL_SELECTOR_ICONS = tabShortSellSelectors;
    /**
     * Points at the sponsor performance menu selectors.
     */
    public static final int[] SPONSOR_PERFORM_ICONS = menuSponsorPerformanceSelectors;
    /**
     * Points at the sponsor performance tab selectors.
     */
    public static final int[] SPONSOR_PERFORM_SELECTOR_ICONS = tabSponsorPerformanceSelectors;
    /**
     * Points at menuStockChartIcons.
     */
    public static final int[] STOCK_CHART_ICONS = menuStockChartIcons;
    /**
     * Points at tabStockChartSelectors.
     */
    public static final int[] STOCK_CHART_SELECTOR_ICONS = tabStockChartSelectors;
    /**
     * Points at the A-share news menu selectors.
     */
    public static final int[] STOCK_CONNECT_NEWS_ICONS = menuAShareNewsSelectors;
    /**
     * Points at aShareNewsTabIcons.
     */
    public static final int[] STOCK_CONNECT_NEWS_SELECTOR_ICONS = aShareNewsTabIcons;
    /**
     * Points at menuTeletextIcons.
     */
    public static final int[] TELETEXT_ICONS = menuTeletextIcons;
    /**
     * Points at tabTeletextSelectors.
     */
    public static final int[] TELETEXT_SELECTOR_ICONS = tabTeletextSelectors;
    /**
     * Points at the A-share active menu selectors.
     */
    public static final int[] TOP20_ACTIVE_A_SHARE_ICONS = menuAShareActiveSelectors;
    /**
     * Points at aShareActiveTabIcons.
     */
    public static final int[] TOP20_ACTIVE_A_SHARE_SELECTOR_ICONS = aShareActiveTabIcons;
    /**
     * Points at menuTop20Icons.
     */
    public static final int[] TOP_20_ICONS = menuTop20Icons;
    /**
     * Points at tabTop20Selectors.
     */
    public static final int[] TOP_20_SELECTOR_ICONS = tabTop20Selectors;
    /**
     * NO_ICONS: zero in every slot.
     */
    public static final int[] TV_ICONS = NO_ICONS;
    /**
     * NO_ICONS: zero in every slot.
     */
    public static final int[] TV_SELECTOR_ICONS = NO_ICONS;
    /**
     * Unlike TV_ICONS, this resolves to real drawables, the aatvLogoSmallIcons set.
     */
    public static final int[] TV_LABEL_ICONS = aatvLogoSmallIcons;
    /**
     * Points at the upcoming IPOs menu selectors.
     */
    public static final int[] UPCOMING_IPO_ICONS = menuUpcomingIposSelectors;
    /**
     * Points at the upcoming IPOs tab selectors.
     */
    public static final int[] UPCOMING_IPO_SELECTOR_ICONS = tabUpcomingIposSelectors;
    /**
     * Points at the 52 weeks high/low menu selectors.
     */
    public static final int[] WEEK_HIGH_LOW_ICONS = menu52WeeksHighLowSelectors;
    /**
     * Points at the 52 weeks high/low tab selectors.
     */
    public static final int[] WEEK_HIGH_LOW_SELECTOR_ICONS = tab52WeeksHighLowSelectors;

    /**
     * Broker logos by broker code: AATG, BOCM and MIVONIX have their own; BCHK is the Bank of
     * China, CBHK Citibank, USSL uSmart and KGCL Kaisa set.
     */
    public static final int[] AATG_ICONS = tradeNowAatgLogos;
    /**
     * Shares its array with bchkTradeNowLogos, platformLogo2 and secondBrokerLogos, so all four
     * names always agree.
     */
    public static final int[] BCHK_ICONS = tradeNowBocLogos;
    /**
     * Same object as bocmTradeNowLogos, platformLogo4 and thirdBrokerLogos.
     */
    public static final int[] BOCM_ICONS = tradeNowBocmLogos;
    /**
     * Same object as cbhkTradeNowLogos, tradeNowLogos, platformLogo1 and fourthBrokerLogos.
     */
    public static final int[] CBHK_ICONS = tradeNowCitiLogos;
    /**
     * The source comes from the trade_watchlist logo family rather than a trade_now one.
     */
    public static final int[] KGCL_ICONS = tradeWatchlistKaisaLogos;
    /**
     * Same object as mivonixTradeNowLogos, platformLogo7 and seventhBrokerLogos.
     */
    public static final int[] MIVONIX_ICONS = tradeNowMivonixLogos;
    /**
     * Same object as usslTradeNowLogos, platformLogo3 and sixthBrokerLogos.
     */
    public static final int[] USSL_ICONS = tradeNowUsmartLogos;
    /**
     * Lower-case twin of AATG_ICONS; both names refer to one array.
     */
    public static final int[] aatgTradeNowLogos = tradeNowAatgLogos;
    /**
     * Lower-case twin of BCHK_ICONS.
     */
    public static final int[] bchkTradeNowLogos = tradeNowBocLogos;
    /**
     * Lower-case twin of BOCM_ICONS.
     */
    public static final int[] bocmTradeNowLogos = tradeNowBocmLogos;
    /**
     * Lower-case twin of CBHK_ICONS.
     */
    public static final int[] cbhkTradeNowLogos = tradeNowCitiLogos;
    /**
     * Lower-case twin of KGCL_ICONS.
     */
    public static final int[] kgclTradeNowLogos = tradeWatchlistKaisaLogos;
    /**
     * Lower-case twin of MIVONIX_ICONS.
     */
    public static final int[] mivonixTradeNowLogos = tradeNowMivonixLogos;
    /**
     * Lower-case twin of USSL_ICONS.
     */
    public static final int[] usslTradeNowLogos = tradeNowUsmartLogos;
    /**
     * Resolves to the CBHK logo set, the same object as CBHK_ICONS.
     */
    public static final int[] tradeNowLogos = tradeNowCitiLogos;
    /** By the switch order of the teletext page: 1 CBHK, 2 BCHK, 3 USSL, 4 BOCM, 5 KGCL, 6 AATG, 7 MIVONIX. */
    public static final int[] platformLogo1 = tradeNowCitiLogos;
    /**
     * The BCHK set, second in the teletext order.
     */
    public static final int[] platformLogo2 = tradeNowBocLogos;
    /**
     * The USSL set, third in the teletext order.
     */
    public static final int[] platformLogo3 = tradeNowUsmartLogos;
    /**
     * The BOCM set, fourth in the teletext order.
     */
    public static final int[] platformLogo4 = tradeNowBocmLogos;
    /**
     * The KGCL set, fifth in the teletext order.
     */
    public static final int[] platformLogo5 = tradeWatchlistKaisaLogos;
    /**
     * The AATG set, sixth in the teletext order.
     */
    public static final int[] platformLogo6 = tradeNowAatgLogos;
    /**
     * The MIVONIX set, last in the teletext order.
     */
    public static final int[] platformLogo7 = tradeNowMivonixLogos;
    /** By the switch order of the dual quote page: AATG, BCHK, BOCM, CBHK, KGCL, USSL, MIVONIX. */
    public static final int[] firstBrokerLogos = tradeNowAatgLogos;
    /**
     * The BCHK set, second in the dual quote order, while it is platformLogo2 in the teletext
     * order too.
     */
    public static final int[] secondBrokerLogos = tradeNowBocLogos;
    /**
     * The BOCM set, third here but fourth in the teletext numbering.
     */
    public static final int[] thirdBrokerLogos = tradeNowBocmLogos;
    /**
     * The CBHK set, fourth here but platformLogo1 in the teletext numbering. The two orders are
     * not interchangeable.
     */
    public static final int[] fourthBrokerLogos = tradeNowCitiLogos;
    /**
     * The KGCL set, fifth in both orders.
     */
    public static final int[] fifthBrokerLogos = tradeWatchlistKaisaLogos;
    /**
     * The USSL set, sixth here but third in the teletext numbering.
     */
    public static final int[] sixthBrokerLogos = tradeNowUsmartLogos;
    /**
     * The MIVONIX set, seventh in both orders.
     */
    public static final int[] seventhBrokerLogos = tradeNowMivonixLogos;
    /**
     * Broker-code name for the BCHK watchlist logo with background, sharing its array.
     */
    public static final int[] tradeWatchlistBchkLogosWithBg = tradeWatchlistBocLogosWithBg;
    /**
     * Broker-code name for the CBHK watchlist logo with background.
     */
    public static final int[] tradeWatchlistCbhkLogosWithBg = tradeWatchlistCitiLogosWithBg;
    /**
     * Broker-code name for the KGCL watchlist logo with background.
     */
    public static final int[] tradeWatchlistKgclLogosWithBg = tradeWatchlistKaisaLogosWithBg;
    /**
     * Broker-code name for the USSL watchlist logo with background.
     */
    public static final int[] tradeWatchlistUsslLogosWithBg = tradeWatchlistUsmartLogosWithBg;
    /** The third-party trade label shows no broker logo, only the arrow at its end. */
    public static final int[] THIRD_PARTY_TRADE_ICONS = NO_ICONS;
    /**
     * Zero in every slot, like THIRD_PARTY_TRADE_ICONS above, so callers must not pass it to a
     * resource lookup.
     */
    public static final int[] tradeThirdPartyIcon = NO_ICONS;
    /**
     * Points at tradingArrowRightIcons, so the arrow follows all four themes.
     */
    public static final int[] TRADE_ARROW_ICONS = tradingArrowRightIcons;
    /**
     * The same object as TRADE_ARROW_ICONS.
     */
    public static final int[] tradeThirdPartyEndIcon = tradingArrowRightIcons;

    /** Teletext bid/ask panels: trading (broker linked) and non-trading looks. */
    public static final int[] askContainerBg = quoteTeletextBrokerAskNonTradingShareBackgrounds;
    /**
     * The trading ask background. Its slots 1 to 3 equal askContainerBg's, so the two differ only
     * at index 0.
     */
    public static final int[] askContainerBgTrading = quoteTeletextBrokerAskShareBackgrounds;
    /**
     * A second name for the non-trading ask background array.
     */
    public static final int[] askContainerBackgrounds = quoteTeletextBrokerAskNonTradingShareBackgrounds;
    /**
     * A second name for the trading ask background array.
     */
    public static final int[] askContainerTradingBackgrounds = quoteTeletextBrokerAskShareBackgrounds;
    /**
     * The non-trading ask background again, under the layout name.
     */
    public static final int[] askLayoutBg = quoteTeletextBrokerAskNonTradingShareBackgrounds;
    /**
     * The trading ask background under the layout name.
     */
    public static final int[] askLayoutBgTrading = quoteTeletextBrokerAskShareBackgrounds;
    /**
     * The non-trading ask background under the panel name.
     */
    public static final int[] askPanelBackgrounds = quoteTeletextBrokerAskNonTradingShareBackgrounds;
    /**
     * The trading ask background under the panel name.
     */
    public static final int[] askPanelTradingBackgrounds = quoteTeletextBrokerAskShareBackgrounds;
    /**
     * Non-trading bid background. For theme index 0 it resolves to the bid non-trading drawable,
     * and for 1 to 3 to the same drawables as bidContainerBgTrading.
     */
    public static final int[] bidContainerBg = quoteTeletextBrokerBidNonTradingShareBackgrounds;
    /**
     * Trading bid background.
     */
    public static final int[] bidContainerBgTrading = quoteTeletextBrokerBidShareBackgrounds;
    /**
     * A second name for the non-trading bid background.
     */
    public static final int[] bidContainerBackgrounds = quoteTeletextBrokerBidNonTradingShareBackgrounds;
    /**
     * A second name for the trading bid background.
     */
    public static final int[] bidContainerTradingBackgrounds = quoteTeletextBrokerBidShareBackgrounds;
    /**
     * The non-trading bid background under the layout name.
     */
    public static final int[] bidLayoutBg = quoteTeletextBrokerBidNonTradingShareBackgrounds;
    /**
     * The trading bid background under the layout name.
     */
    public static final int[] bidLayoutBgTrading = quoteTeletextBrokerBidShareBackgrounds;
    /**
     * The non-trading bid background under the panel name.
     */
    public static final int[] bidPanelBackgrounds = quoteTeletextBrokerBidNonTradingShareBackgrounds;
    /**
     * The trading bid background under the panel name.
     */
    public static final int[] bidPanelTradingBackgrounds = quoteTeletextBrokerBidShareBackgrounds;
    /**
     * Non-trading ask label colour resource. Only its slot 0 differs from askLabelColorTrading.
     */
    public static final int[] askLabelColor = teletextBrokerQueueAskNonTradingColors;
    /**
     * Trading ask label colour resource.
     */
    public static final int[] askLabelColorTrading = teletextBrokerQueueAskColors;
    /**
     * Plural name for the same non-trading ask label array.
     */
    public static final int[] askLabelColors = teletextBrokerQueueAskNonTradingColors;
    /**
     * Plural name for the same trading ask label array.
     */
    public static final int[] askLabelTradingColors = teletextBrokerQueueAskColors;
    /**
     * Non-trading bid label colour. Only slot 0 differs from bidLabelColorTrading.
     */
    public static final int[] bidLabelColor = teletextBrokerQueueBidNonTradingColors;
    /**
     * Trading bid label colour resource.
     */
    public static final int[] bidLabelColorTrading = teletextBrokerQueueBidColors;
    /**
     * Plural name for the same non-trading bid label array.
     */
    public static final int[] bidLabelColors = teletextBrokerQueueBidNonTradingColors;
    /**
     * Plural name for the same trading bid label array.
     */
    public static final int[] bidLabelTradingColors = teletextBrokerQueueBidColors;
    /**
     * Broker-prefixed name for the non-trading ask label colours.
     */
    public static final int[] brokerAskLabelColor = teletextBrokerQueueAskNonTradingColors;
    /**
     * Broker-prefixed name for the trading ask label colours.
     */
    public static final int[] brokerAskLabelColorTrading = teletextBrokerQueueAskColors;
    /**
     * Broker-prefixed name for the non-trading bid label colours.
     */
    public static final int[] brokerBidLabelColor = teletextBrokerQueueBidNonTradingColors;
    /**
     * Broker-prefixed name for the trading bid label colours.
     */
    public static final int[] brokerBidLabelColorTrading = teletextBrokerQueueBidColors;
    /**
     * Non-trading ask highlight. Its slots 1 to 3 are the ask background colours that
     * brokerAskHighlightTrading holds, so for theme index 2 both names give the female ask
     * background colour.
     */
    public static final int[] brokerAskHighlight = teletextBrokerQueueAskNonTradingHighlightColors;
    /**
     * Trading ask highlight, the ask background colour array.
     */
    public static final int[] brokerAskHighlightTrading = teletextBrokerQueueAskBgColors;
    /**
     * Non-trading bid highlight, which matches brokerBidHighlightTrading outside the default
     * theme.
     */
    public static final int[] brokerBidHighlight = teletextBrokerQueueBidNonTradingHighlightColors;
    /**
     * Trading bid highlight, the bid background colour array.
     */
    public static final int[] brokerBidHighlightTrading = teletextBrokerQueueBidBgColors;
    /**
     * Colour resource ids, not packed colours, shared with textColorNormal and the other
     * blackWhitePurple aliases.
     */
    public static final int[] teletextTextPalette = blackWhitePurple;
    /**
     * The bluePalette array, in which female repeats default and male repeats dark.
     */
    public static final int[] teletextLinkPalette = bluePalette;
    /**
     * The grayPalette array, which is also unchangedColors and NEUTRAL_COLORS.
     */
    public static final int[] teletextGrayPalette = grayPalette;
    /**
     * Same object as teletextTextPalette.
     */
    public static final int[] textColorNormal = blackWhitePurple;
    /**
     * Same object as teletextTextPalette.
     */
    public static final int[] textColorValue = blackWhitePurple;
    /**
     * Same object as teletextTextPalette.
     */
    public static final int[] quoteValueTextColors = blackWhitePurple;
    /**
     * Same object as teletextTextPalette.
     */
    public static final int[] normalTextColors = blackWhitePurple;

    /** Colour resources for rises, falls and no change (AppUtils.setColorByChange). */
    public static final int[] upColors = greenPalette;
    /**
     * Colour resource ids from redPalette, resolved through Resources, unlike
     * SECONDARY_CHANGE_COLORS, which already holds colour values.
     */
    public static final int[] downColors = redPalette;
    /**
     * The grayPalette resource ids.
     */
    public static final int[] unchangedColors = grayPalette;
    /**
     * Same object as upColors.
     */
    public static final int[] positiveTextColors = greenPalette;
    /**
     * Same object as downColors.
     */
    public static final int[] negativeTextColors = redPalette;
    /**
     * Same object as unchangedColors.
     */
    public static final int[] NEUTRAL_COLORS = grayPalette;
    /**
     * The greenPalette ids under a palette-set name. It is resource ids, not colour values.
     */
    public static final int[] SET_PALETTE_8_R = greenPalette;
    /**
     * The redPalette ids.
     */
    public static final int[] SET_PALETTE_8_G = redPalette;
    /**
     * The grayPalette ids.
     */
    public static final int[] SET_PALETTE_8_S = grayPalette;
    /** Colour values for rises, falls and no change. */
    public static final int[] COLOR_ARRAY_FLOST = greenPriceTextColors;
    /**
     * Parsed colour values from redPriceTextColors, usable directly with setTextColor without a
     * Resources lookup.
     */
    public static final int[] COLOR_ARRAY_FLOST2 = redPriceTextColors;
    /**
     * Parsed gray values from grayPriceColors, also aliased by moreIconTints and
     * menuIconOffColors.
     */
    public static final int[] SET_PALETTE_COLOR = grayPriceColors;
    /**
     * Same object as COLOR_ARRAY_FLOST.
     */
    public static final int[] PRIMARY_CHANGE_COLORS = greenPriceTextColors;
    /**
     * Same object as COLOR_ARRAY_FLOST2.
     */
    public static final int[] SECONDARY_CHANGE_COLORS = redPriceTextColors;
    /** Flash backgrounds (colour values) for a rise and a fall, and their alternate pair. */
    public static final int[] SET_PALETTE_2_R = greenTransparentColors;
    /**
     * greenTintBgColors are six-digit values and therefore fully opaque, unlike the translucent
     * SET_PALETTE_2_R.
     */
    public static final int[] SET_PALETTE_2_S = greenTintBgColors;
    /**
     * Eight-digit values with alpha first: slot 0, "#20dc0214", has alpha 0x20, which is 32 of 255
     * or about 12.5% opacity, so the colour beneath shows through.
     */
    public static final int[] SET_PALETTE_2_G = redTransparentColors;
    /**
     * Opaque red tint values from redTintBgColors.
     */
    public static final int[] SET_PALETTE_2_M = redTintBgColors;

    /**
     * The base drawable fills the default and dark slots, and the _female one fills female and
     * male. quoteArrowGreenUpIcons uses _female in all four slots, so the two agree only at
     * indices 2 and 3.
     */
    public static final int[] arrowUpGreen = new int[] { R.drawable.quote_arrow_green_up, R.drawable.quote_arrow_green_up,
            R.drawable.quote_arrow_green_up_female, R.drawable.quote_arrow_green_up_female };
    /**
     * Same two-drawable layout, with the green down arrow.
     */
    public static final int[] arrowDownGreen = new int[] { R.drawable.quote_arrow_green_down, R.drawable.quote_arrow_green_down,
            R.drawable.quote_arrow_green_down_female, R.drawable.quote_arrow_green_down_female };
    /**
     * The red up arrow in the two-drawable layout. quoteArrowRedUpIcons aliases this array.
     */
    public static final int[] arrowUpRed = new int[] { R.drawable.quote_arrow_red_up, R.drawable.quote_arrow_red_up,
            R.drawable.quote_arrow_red_up_female, R.drawable.quote_arrow_red_up_female };
    /**
     * Red down arrow. Unlike the all-female quoteArrowRedDownIcons, slots 0 and 1 hold the base
     * drawable.
     */
    public static final int[] arrowDownRed = new int[] { R.drawable.quote_arrow_red_down, R.drawable.quote_arrow_red_down,
            R.drawable.quote_arrow_red_down_female, R.drawable.quote_arrow_red_down_female };
    /**
     * Same object as arrowUpRed, while quoteArrowRedDownIcons is a separate, all-female array.
     */
    public static final int[] quoteArrowRedUpIcons = arrowUpRed;

    /** Live pick signals: the normal icon, and the pressed one in the rise (green) or fall (red) colour. */
    public static final int[] goldenCrossIcons = livePickGoldenCrossNormalIds;
    /**
     * Green pressed golden cross.
     */
    public static final int[] goldenCrossPositiveIcons = livePickGoldenCrossPressedGreenIds;
    /**
     * Red pressed golden cross.
     */
    public static final int[] goldenCrossNegativeIcons = livePickGoldenCrossPressedRedIds;
    /**
     * Normal-state death cross.
     */
    public static final int[] deathCrossIcons = deathCrossNormalIcons;
    /**
     * Green pressed death cross.
     */
    public static final int[] deathCrossPositiveIcons = deathCrossPressedGreenIcons;
    /**
     * Red pressed death cross.
     */
    public static final int[] deathCrossNegativeIcons = deathCrossPressedRedIcons;
    /**
     * Normal-state head and shoulders bottom.
     */
    public static final int[] headShouldersBottomIcons = livePickHeadShoulderBottomNormalIds;
    /**
     * Green pressed head and shoulders bottom.
     */
    public static final int[] headShouldersBottomPositiveIcons = livePickHeadShoulderBottomPressedGreenIds;
    /**
     * Red pressed head and shoulders bottom.
     */
    public static final int[] headShouldersBottomNegativeIcons = livePickHeadShoulderBottomPressedRedIds;
    /**
     * Normal-state head and shoulders top.
     */
    public static final int[] headShouldersTopIcons = headShoulderTopNormalIcons;
    /**
     * Green pressed head and shoulders top.
     */
    public static final int[] headShouldersTopPositiveIcons = headShoulderTopPressedGreenIcons;
    /**
     * Red pressed head and shoulders top.
     */
    public static final int[] headShouldersTopNegativeIcons = headShoulderTopPressedRedIcons;
    /**
     * Pressed green live pick button drawables.
     */
    public static final int[] positiveSelectedTabBackgrounds = livePickGreenButtonPressedIds;
    /**
     * Normal green live pick button drawables.
     */
    public static final int[] positiveTabBackgrounds = livePickGreenButtonNormalIds;
    /**
     * Pressed red live pick button drawables.
     */
    public static final int[] negativeSelectedTabBackgrounds = livePickRedButtonPressedIds;
    /**
     * Normal red live pick button drawables.
     */
    public static final int[] negativeTabBackgrounds = livePickRedButtonNormalIds;

    /**
     * Same object as defaultProfileIcons.
     */
    public static final int[] defaultProfileImages = defaultProfileIcons;
    /**
     * The HK empty-view drawables, which alternate between base and _dark.
     */
    public static final int[] emptyRowIcons1 = mixPortfolioEmptyViewHkIcons;
    /**
     * The US empty-view drawables, also alternating.
     */
    public static final int[] emptyRowIcons2 = mixPortfolioEmptyViewUsIcons;
    /**
     * The CN empty-view drawables, also alternating.
     */
    public static final int[] emptyRowIcons3 = mixPortfolioEmptyViewCnIcons;
    /**
     * Same object as mixPortfolioMoreIcons.
     */
    public static final int[] moreIcons = mixPortfolioMoreIcons;
    /**
     * Same object as mixPortfolioSortIcons.
     */
    public static final int[] sortingIcons = mixPortfolioSortIcons;
    /**
     * Parsed gray colour values, not resource ids, so they can be used as a tint directly.
     */
    public static final int[] moreIconTints = grayPriceColors;
    /**
     * Same object as newsVideoDotSelectors, so only the female slot differs.
     */
    public static final int[] videoDotBackgrounds = newsVideoDotSelectors;
    /**
     * Upper-case name for newsVideoThumbnailFallbacks.
     */
    public static final int[] NEWS_VIDEO_THUMBNAIL_FALLBACKS = newsVideoThumbnailFallbacks;
    /**
     * The edit box drawables, where default and dark share one and female and male share another.
     */
    public static final int[] titleEditBackgrounds = editBoxIcons;
    /**
     * Left bottom-corner drawables beside the selected tab.
     */
    public static final int[] leftOfSelectedTabBackgrounds = homeMenuTabBgLeftBottomCornerIcons;
    /**
     * Right bottom-corner drawables beside the selected tab.
     */
    public static final int[] rightOfSelectedTabBackgrounds = homeMenuTabBgRightBottomCornerIcons;
    /**
     * Same object as leftToggleBackgrounds, both pointing at titleBarButtonLeftIcons.
     */
    public static final int[] leftShortcutBackgrounds = titleBarButtonLeftIcons;
    /**
     * Same object as leftShortcutBackgrounds.
     */
    public static final int[] leftToggleBackgrounds = titleBarButtonLeftIcons;
    /**
     * Same object as rightToggleBackgrounds.
     */
    public static final int[] rightShortcutBackgrounds = titleBarButtonRightIcons;
    /**
     * Same object as rightShortcutBackgrounds.
     */
    public static final int[] rightToggleBackgrounds = titleBarButtonRightIcons;
    /**
     * Colour resource ids from titleBarButtonTextColors.
     */
    public static final int[] shortcutTextColors = titleBarButtonTextColors;
    /**
     * The forex button colours, whose female slot is a _selector colour resource.
     */
    public static final int[] toggleTextColors = titleBarForexButtonTextColors;
    /**
     * The quoteSwitchTextColors ids.
     */
    public static final int[] selectedTabTextColors = quoteSwitchTextColors;
    /**
     * The quoteSwitchTextColors2 ids, which match grayPalette in slots 1 to 3.
     */
    public static final int[] unselectedTabTextColors = quoteSwitchTextColors2;
    /**
     * Colour resource ids, so resolve them before use.
     */
    public static final int[] tabBarColors = menuTabBgCoverColors;
    /**
     * Parsed accent values, so they can be used directly.
     */
    public static final int[] menuIconOnColors = accentBlueColors;
    /**
     * Parsed gray values, the same object as moreIconTints.
     */
    public static final int[] menuIconOffColors = grayPriceColors;
    /**
     * Same object as menuIconOnColors.
     */
    public static final int[] northboundTabStyles = accentBlueColors;
    /**
     * Color.parseColor ignores hex letter case, so "#2387e2" and "#2387E2" give the same int, and
     * this array equals northboundTabStyles value for value while being a separate object.
     */
    public static final int[] southboundTabStyles = accentBlueAltColors;

    /** Page backgrounds behind web content (colour resources). */
    public static final int[] BACKGROUND_COLORS = whiteTeletextDarkPalette;
    /**
     * Same object as BACKGROUND_COLORS.
     */
    public static final int[] backgroundColors = whiteTeletextDarkPalette;
    /**
     * Same object as BACKGROUND_COLORS, so all three page-background names stay in step.
     */
    public static final int[] webViewBackgroundColors = whiteTeletextDarkPalette;
    /** Bubbles, balloons and dividers take colour values. */
    public static final int[] BUBBLE_COLORS = whiteDarkTextColors;
    /**
     * Parsed values from lightGrayDarkGrayColors, also used for dividerColors.
     */
    public static final int[] BUBBLE_STROKE_COLORS = lightGrayDarkGrayColors;
    /**
     * Same object as BUBBLE_COLORS.
     */
    public static final int[] actionBubbleFillColor = whiteDarkTextColors;
    /**
     * Same object as BUBBLE_STROKE_COLORS.
     */
    public static final int[] actionBubbleStrokeColor = lightGrayDarkGrayColors;
    /**
     * Alternating values from themeDarkBackgroundColors.
     */
    public static final int[] balloonBackgrounds = themeDarkBackgroundColors;
    /**
     * Same object as BUBBLE_STROKE_COLORS.
     */
    public static final int[] dividerColors = lightGrayDarkGrayColors;
    /** The moneyness value's text colour (colour resources). */
    public static final int[] MONEYNESS_COLORS = blackWhitePurple;
}
