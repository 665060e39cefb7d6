package app.theme;

import android.graphics.Color;

import com.valletro.dzh.R;

/**
 * Every array here holds four entries in one fixed order, matching the resource suffixes: default
 * (no suffix), _dark, _female, _male. One index therefore picks the same theme's variant from any
 * array. An index of 4 or more throws ArrayIndexOutOfBoundsException, so a new theme needs a fifth
 * entry in every array.
 */
public class ThemeResourceSets {

    /**
     * R.color entries are resource ids, not ARGB values, and must be resolved through Resources
     * before drawing. They share the int type with the parsed colours further down, so passing one
     * where the other is expected compiles and only shows up as a wrong colour.
     */
    public static final int[] quoteSwitchTextColors2 = {R.color.quote_switch_text_color,
            R.color.gray_dark, R.color.gray_data_female, R.color.gray_male};

    public static final int[] hkdQuoteGreenBgs = {R.drawable.hkd_quote_green_bg,
            R.drawable.hkd_quote_green_bg_dark, R.drawable.hkd_quote_green_bg_female, R.drawable.hkd_quote_green_bg_male};


    public static final int[] hkdQuoteRedBgs = {R.drawable.hkd_quote_red_bg,
            R.drawable.hkd_quote_red_bg_dark, R.drawable.hkd_quote_red_bg_female, R.drawable.hkd_quote_red_bg_male};


    public static final int[] hkdQuoteGreyBgs = {R.drawable.hkd_quote_grey_bg,
            R.drawable.hkd_quote_grey_bg_dark, R.drawable.hkd_quote_grey_bg_female, R.drawable.hkd_quote_grey_bg_male};

    /**
     * Each price-alert arrow uses the same drawable in all four slots. The array keeps the
     * four-slot shape so callers index it the same way as the themed arrays.
     */
    public static final int[] priceAlertRedDownIcons = {R.drawable.price_alert_red_down, R.drawable.price_alert_red_down, R.drawable.price_alert_red_down, R.drawable.price_alert_red_down};
    public static final int[] priceAlertRedUpIcons = {R.drawable.price_alert_red_up, R.drawable.price_alert_red_up, R.drawable.price_alert_red_up, R.drawable.price_alert_red_up};
    public static final int[] priceAlertGreenUpIcons = {R.drawable.price_alert_green_up, R.drawable.price_alert_green_up, R.drawable.price_alert_green_up, R.drawable.price_alert_green_up};
    public static final int[] priceAlertGreenDownIcons = {R.drawable.price_alert_green_down, R.drawable.price_alert_green_down, R.drawable.price_alert_green_down, R.drawable.price_alert_green_down};

    public static final int[] priceAlertGreenColors = {R.color.price_alert_green, R.color.price_alert_green_dark, R.color.price_alert_green_female, R.color.price_alert_green_male};
    public static final int[] priceAlertRedColors = {R.color.price_alert_red, R.color.price_alert_red_dark, R.color.price_alert_red_female, R.color.price_alert_red_male};
    public static final int[] priceAlertConfigRightBgs = {R.drawable.price_alert_config_right_bg, R.drawable.price_alert_config_right_bg_dark, R.drawable.price_alert_config_right_bg_female, R.drawable.price_alert_config_right_bg_male};
    public static final int[] priceAlertRecordLeftBgs = {R.drawable.price_alert_record_left_bg, R.drawable.price_alert_record_left_bg_dark, R.drawable.price_alert_record_left_bg_female, R.drawable.price_alert_record_left_bg_male};
    public static final int[] priceAlertTabSelectedBgs = {R.drawable.price_alert_tab_bg_selected, R.drawable.price_alert_tab_bg_selected_dark, R.drawable.price_alert_tab_bg_selected_female, R.drawable.price_alert_tab_bg_selected_male};
    public static final int[] priceAlertConfigBgColors = {R.color.price_alert_config_bg_color_default, R.color.price_alert_config_bg_color_dark, R.color.price_alert_config_bg_color_female, R.color.price_alert_config_bg_color_male};
    /**
     * The default slot reuses the shared white colour. The other three slots use the
     * record-background colours of their own themes.
     */
    public static final int[] priceAlertRecordBgColors = {R.color.white, R.color.price_alert_record_bg_color_dark, R.color.price_alert_record_bg_color_female, R.color.price_alert_record_bg_color_male};

    /**
     * These are ARGB ints parsed once, when the class initialises, and unlike the R.color arrays
     * they need no resolving. A malformed string here makes parseColor throw
     * IllegalArgumentException during static initialisation, which breaks the first use of any
     * field in this class. Six-digit forms come back fully opaque, with alpha 0xff.
     */
    public static final int[] paletteColorsBlue = {Color.parseColor("#d1dbe2"), Color.parseColor("#1b2d3c"), Color.parseColor("#f6edf8"), Color.parseColor("#262e31")};
    /**
     * This differs from paletteColorsBlue only in the first two slots. The _female and _male
     * entries are the same in both palettes.
     */
    public static final int[] paletteColorsLightBlue = {Color.parseColor("#eff7ff"), Color.parseColor("#26435c"), Color.parseColor("#f6edf8"), Color.parseColor("#262e31")};

    public static final int[] menuShortcutHighlightTextColors = {R.color.menu_shortcut_edit_general_highlighted_text_color, R.color.menu_shortcut_edit_general_highlighted_text_color_dark, R.color.menu_shortcut_edit_general_highlighted_text_color_female, R.color.menu_shortcut_edit_general_highlighted_text_color_male};
    public static final int[] menuShortcutItemSelectedBgs = {R.drawable.menu_shortcut_edit_item_bg_selected, R.drawable.menu_shortcut_edit_item_bg_selected_dark, R.drawable.menu_shortcut_edit_item_bg_selected_female, R.drawable.menu_shortcut_edit_item_bg_selected_male};
    public static final int[] menuShortcutItemBgs = {R.drawable.menu_shortcut_edit_item_bg, R.drawable.menu_shortcut_edit_item_bg_dark, R.drawable.menu_shortcut_edit_item_bg_female,
            R.drawable.menu_shortcut_edit_item_bg_male};
    public static final int[] menuShortcutBadgeActiveTickIcons = {R.drawable.menu_shortcut_edit_item_badge_active_with_tick, R.drawable.menu_shortcut_edit_item_badge_active_with_tick_dark, R.drawable.menu_shortcut_edit_item_badge_active_with_tick_female, R.drawable.menu_shortcut_edit_item_badge_active_with_tick_male};
    public static final int[] menuShortcutItemBadgeIcons = {R.drawable.menu_shortcut_edit_item_badge, R.drawable.menu_shortcut_edit_item_badge_dark, R.drawable.menu_shortcut_edit_item_badge_female, R.drawable.menu_shortcut_edit_item_badge_male};

    public static final int[] teletextPopupDots = {R.drawable.teletext_bubble_popup_dot, R.drawable.teletext_bubble_popup_dot_dark, R.drawable.teletext_bubble_popup_dot_female, R.drawable.teletext_bubble_popup_dot_male};
    public static final int[] teletextPopupSelectedDots = {R.drawable.teletext_bubble_popup_dot_selected, R.drawable.teletext_bubble_popup_dot_selected_dark, R.drawable.teletext_bubble_popup_dot_selected_female, R.drawable.teletext_bubble_popup_dot_selected_male};

    public static final int[] delayIcons = {R.drawable.icon_delay, R.drawable.icon_delay_dark, R.drawable.icon_delay_female, R.drawable.icon_delay_male};
    public static final int[] defaultProfileIcons = new int[]{R.drawable.setting_default_profile_icon, R.drawable.setting_default_profile_icon_dark, R.drawable.setting_default_profile_icon_female, R.drawable.setting_default_profile_icon_male};

    public static final int[] leveragedLabelTextColors = {R.color.leveraged_label_text_color, R.color.leveraged_label_text_color_dark, R.color.leveraged_label_text_color_female, R.color.leveraged_label_text_color_male};
    public static final int[] inverseLabelTextColors = {R.color.inverse_label_text_color, R.color.inverse_label_text_color_dark, R.color.inverse_label_text_color_female, R.color.inverse_label_text_color_male};

    public static final int[] newsVideoThumbnailFallbacks = {R.drawable.news_video_thumbnail_fallback_default, R.drawable.news_video_thumbnail_fallback_dark, R.drawable.news_video_thumbnail_fallback_female, R.drawable.news_video_thumbnail_fallback_male};
    /**
     * These are parsed like the palette colours above, so the same static-initialisation rule
     * applies. They are indexed in the same theme order as newsVideoThumbnailFallbacks.
     */
    public static final int[] newsVideoPaletteColors = {Color.parseColor("#c0c0c0"), Color.parseColor("#043647"), Color.parseColor("#cbbcbb"), Color.parseColor("#1f2533")};

    public static final int[] newsVideoDotSelectors = new int[]{R.drawable.news_video_dot_selector, R.drawable.news_video_dot_selector, R.drawable.news_video_dot_selector_female, R.drawable.news_video_dot_selector};
    public static final int[] newsHotVideoDotSelectors = new int[]{R.drawable.news_main_page_hot_video_dot_selector, R.drawable.news_main_page_hot_video_dot_selector_dark, R.drawable.news_main_page_hot_video_dot_selector_female, R.drawable.news_main_page_hot_video_dot_selector_male};
    public static final int[] votingBarCircleRectBgs = new int[]{R.drawable.news_content_voting_bar_circle_rectangle_bg, R.drawable.news_content_voting_bar_circle_rectangle_bg_dark, R.drawable.news_content_voting_bar_circle_rectangle_bg_female, R.drawable.news_content_voting_bar_circle_rectangle_bg_male};
    /**
     * These are kept as strings, so each caller parses them itself. The eight-digit form is
     * #AARRGGBB, so "#e535779d" carries alpha e5, which is 229 of 255.
     */
    public static final String[] votingBarCircleRectColors = new String[]{"#e535779d", "#f225425a", "#e5c99cd9", "#f231466a"};
    public static final int[] votingBarCircleRectDimBgs = new int[]{R.drawable.news_content_voting_bar_circle_rectangle_dim_bg, R.drawable.news_content_voting_bar_circle_rectangle_dim_bg_dark, R.drawable.news_content_voting_bar_circle_rectangle_dim_bg_female, R.drawable.news_content_voting_bar_circle_rectangle_dim_bg_male};
    /**
     * The default and _female slots match, and so do the _dark and _male slots. Each value is
     * eight-digit, so it carries its own alpha.
     */
    public static final String[] votingBarCircleRectDimColors = new String[]{"#f2a0a0a0", "#f2707070", "#f2a0a0a0", "#f2707070"};

    /**
     * These six-digit strings carry no alpha and parse as fully opaque, unlike the dim and circle
     * colours above. The values pair up the same way as votingBarCircleRectDimColors.
     */
    public static final String[] votingBarCircleRectPlainColors = new String[]{"#f0f0f0", "#c0c0c0", "#f0f0f0", "#c0c0c0"};
    /**
     * The voting-bar like, good and bad icons, selected or not, are one drawable repeated in every
     * slot. The array exists so lookups by theme index stay uniform.
     */
    public static final int[] votingBarLikeIcons = new int[]{R.drawable.news_content_voting_bar_like, R.drawable.news_content_voting_bar_like, R.drawable.news_content_voting_bar_like, R.drawable.news_content_voting_bar_like};
    public static final int[] votingBarLikeSelectedIcons = new int[]{R.drawable.news_content_voting_bar_like_selected, R.drawable.news_content_voting_bar_like_selected, R.drawable.news_content_voting_bar_like_selected, R.drawable.news_content_voting_bar_like_selected};
    public static final int[] votingBarGoodIcons = new int[]{R.drawable.news_content_voting_bar_good, R.drawable.news_content_voting_bar_good, R.drawable.news_content_voting_bar_good, R.drawable.news_content_voting_bar_good};
    public static final int[] votingBarGoodSelectedIcons = new int[]{R.drawable.news_content_voting_bar_good_selected, R.drawable.news_content_voting_bar_good_selected, R.drawable.news_content_voting_bar_good_selected, R.drawable.news_content_voting_bar_good_selected};
    public static final int[] headlineUpvoteDisabledIcons = new int[]{R.drawable.news_headline_upvote_disabled_dark, R.drawable.news_headline_upvote_disabled_dark, R.drawable.news_headline_upvote_disabled_dark, R.drawable.news_headline_upvote_disabled_dark};
    public static final int[] votingBarBadIcons = new int[]{R.drawable.news_content_voting_bar_bad, R.drawable.news_content_voting_bar_bad, R.drawable.news_content_voting_bar_bad, R.drawable.news_content_voting_bar_bad};
    public static final int[] votingBarBadSelectedIcons = new int[]{R.drawable.news_content_voting_bar_bad_selected, R.drawable.news_content_voting_bar_bad_selected, R.drawable.news_content_voting_bar_bad_selected, R.drawable.news_content_voting_bar_bad_selected};
    public static final int[] headlineDownvoteDisabledIcons = new int[]{R.drawable.news_headline_downvote_disabled_dark, R.drawable.news_headline_downvote_disabled_dark, R.drawable.news_headline_downvote_disabled_dark, R.drawable.news_headline_downvote_disabled_dark};
    /**
     * The text and dim text colours are both per-theme resource ids, one per slot in the usual
     * order.
     */
    public static final int[] votingBarTextColors = new int[]{R.color.news_content_voting_bar_text_color, R.color.news_content_voting_bar_text_color_dark, R.color.news_content_voting_bar_text_color_female, R.color.news_content_voting_bar_text_color_male};
    public static final int[] votingBarTextDimColors = new int[]{R.color.news_content_voting_bar_text_dim_color, R.color.news_content_voting_bar_text_dim_color_dark, R.color.news_content_voting_bar_text_dim_color_female, R.color.news_content_voting_bar_text_dim_color_male};
    public static final int[] votingBarArrowIcons = new int[]{R.drawable.news_content_voting_bar_arrow, R.drawable.news_content_voting_bar_arrow_dark, R.drawable.news_content_voting_bar_arrow_female, R.drawable.news_content_voting_bar_arrow_male};
    public static final int[] votingBarArrowExpireIcons = new int[]{R.drawable.news_content_voting_bar_arrow_expire, R.drawable.news_content_voting_bar_arrow_expire_dark, R.drawable.news_content_voting_bar_arrow_expire_female, R.drawable.news_content_voting_bar_arrow_expire_male};
    public static final int[] votingBarVoteIcons = new int[]{R.drawable.news_content_voting_bar_vote, R.drawable.news_content_voting_bar_vote_dark, R.drawable.news_content_voting_bar_vote_female, R.drawable.news_content_voting_bar_vote_male};
    /**
     * The _en arrays sit beside the non-_en ones with matching slots. Choosing between them is a
     * separate decision from the theme index.
     */
    public static final int[] votingBarVoteEnIcons = new int[]{R.drawable.news_content_voting_bar_vote_en, R.drawable.news_content_voting_bar_vote_en_dark, R.drawable.news_content_voting_bar_vote_en_female, R.drawable.news_content_voting_bar_vote_en_male};
    public static final int[] votingBarVoteExpireIcons = new int[]{R.drawable.news_content_voting_bar_vote_expire, R.drawable.news_content_voting_bar_vote_expire_dark, R.drawable.news_content_voting_bar_vote_expire_female, R.drawable.news_content_voting_bar_vote_expire_male};
    public static final int[] votingBarVoteExpireEnIcons = new int[]{R.drawable.news_content_voting_bar_vote_expire_en, R.drawable.news_content_voting_bar_vote_expire_en_dark, R.drawable.news_content_voting_bar_vote_expire_en_female, R.drawable.news_content_voting_bar_vote_expire_en_male};
    /**
     * The headline vote tints are colour resource ids, one per theme. Each array follows the
     * standard slot order.
     */
    public static final int[] headlineVoteRecommendTints = new int[]{R.color.news_headline_vote_recommend_tint_color, R.color.news_headline_vote_recommend_tint_color_dark, R.color.news_headline_vote_recommend_tint_color_female, R.color.news_headline_vote_recommend_tint_color_male};
    public static final int[] headlineVoteBullTints = new int[]{R.color.news_headline_vote_bull_tint_color, R.color.news_headline_vote_bull_tint_color_dark, R.color.news_headline_vote_bull_tint_color_female, R.color.news_headline_vote_bull_tint_color_male};
    public static final int[] headlineVoteBearTints = new int[]{R.color.news_headline_vote_bear_tint_color, R.color.news_headline_vote_bear_tint_color_dark, R.color.news_headline_vote_bear_tint_color_female, R.color.news_headline_vote_bear_tint_color_male};
    public static final int[] headlineVoteDisableTints = new int[]{R.color.news_headline_vote_disable_tint_color, R.color.news_headline_vote_disable_tint_color_dark, R.color.news_headline_vote_disable_tint_color_female, R.color.news_headline_vote_disable_tint_color_male};
    public static final int[] headlineLargeVoteTints = new int[]{R.color.news_headline_large_vote_tint_color, R.color.news_headline_large_vote_tint_color_dark, R.color.news_headline_large_vote_tint_color_female, R.color.news_headline_large_vote_tint_color_male};
    public static final int[] newsMainPageRoundBorders = new int[]{R.drawable.news_main_page_image_round_border, R.drawable.news_main_page_image_round_border_dark, R.drawable.news_main_page_image_round_border_female, R.drawable.news_main_page_image_round_border_male};
    public static final int[] headlineFilterTextColors = new int[]{R.color.news_headline_filtering_item_text_color, R.color.news_headline_filtering_item_text_color_dark, R.color.news_headline_filtering_item_text_color_female, R.color.news_headline_filtering_item_text_color_male};
    public static final int[] headlineFilterSelectedTextColors = new int[]{R.color.news_headline_filtering_item_text_selected_color, R.color.news_headline_filtering_item_text_selected_color_dark, R.color.news_headline_filtering_item_text_selected_color_female, R.color.news_headline_filtering_item_text_selected_color_male};
    public static final int[] noteListAlertEnableTextColors = new int[]{R.color.note_list_alert_enable_text_color, R.color.note_list_alert_enable_text_color_dark, R.color.note_list_alert_enable_text_color_female, R.color.note_list_alert_enable_text_color_male};
    public static final int[] noteListAlertDisableTextColors = new int[]{R.color.note_list_alert_disable_text_color, R.color.note_list_alert_disable_text_color_dark, R.color.note_list_alert_disable_text_color_female, R.color.note_list_alert_disable_text_color_male};
    public static final int[] noteListAlertIcons = new int[]{R.drawable.note_list_item_alert_icon, R.drawable.note_list_item_alert_icon_dark, R.drawable.note_list_item_alert_icon_female, R.drawable.note_list_item_alert_icon_male};
    /**
     * The disabled alert icon is one drawable in every slot. Only the enabled icon in
     * noteListAlertIcons changes with the theme.
     */
    public static final int[] noteListAlertDisableIcons = new int[]{R.drawable.note_list_item_alert_disable_icon, R.drawable.note_list_item_alert_disable_icon, R.drawable.note_list_item_alert_disable_icon, R.drawable.note_list_item_alert_disable_icon};
    public static final int[] noteListSearchIcons = new int[]{R.drawable.note_list_search_box_search_icon, R.drawable.note_list_search_box_search_icon_dark, R.drawable.note_list_search_box_search_icon_female, R.drawable.note_list_search_box_search_icon_male};
}
