/*
 * Backs a list-view main menu with three kinds of row, chosen for each item by boolean extras:
 * ordinary menu rows, a trading-quota row and an ad row. getView asks getItemViewType for the kind
 * and hands the recycled view to the matching bind method. Each bind method inflates its own
 * layout only when convertView is null, and otherwise rewrites each view state it controls,
 * because a recycled row still shows the previous item's values. setShortcutMode sets
 * shortcutBackground and shortcutFilter, which bindMenuItem reads on each bind to decide which
 * shortcut icons get the background image. Shortcut taps go back through the callback given to the
 * constructor, and default-quote taps and trading-quota row taps go through the click listener
 * given to it.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.theme.ThemeResourceSets;

import com.valletro.android.dm.model.TradingQuota;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.model.MenuItem;
import com.valletro.mwinner.model.Setting;

import java.util.List;
import java.util.Locale;

public class MenuAdapter extends ArrayAdapter<MenuItem> {

    /**
     * Read on every bind for price_alert_count and up_down_color, so rows show the setting's
     * current values whenever they are rebound.
     */
    private final Setting setting;
    /**
     * Receives shortcut taps from shortcutClickListener; when it is null those taps are ignored.
     */
    private final MenuItemCallback actionListener;
    /**
     * Set on the default-quote label of menu rows, whose plain tag carries the row position, and
     * on the root of the trading-quota row.
     */
    private final View.OnClickListener defaultQuoteListener;
    /**
     * Set to true in the constructor; bindMenuItem hides layout_shortcut only when it is false.
     */
    private final boolean showShortcut;
    /**
     * Image resource drawn behind shortcut icons; it is 0 until setShortcutMode sets it.
     */
    private int shortcutBackground = 0;
    /**
     * Which rows get shortcutBackground: 0 means every row that shows an icon, -1 only rows whose
     * shortcut extra is false, 1 only rows whose shortcut extra is true.
     */
    private int shortcutFilter = 0;

    /**
     * Passes 0 as the layout resource because every bind method inflates its own layout; the given
     * list becomes the adapter's backing data.
     */
    public MenuAdapter(Context context, Setting setting, List<MenuItem> touchGestureName, MenuItemCallback listener, View.OnClickListener defaultQoteListener) {
        super(context, 0, touchGestureName);
        this.setting = setting;
        this.actionListener = listener;
        this.defaultQuoteListener = defaultQoteListener;
        this.showShortcut = true;
    }

    public void setEnabledState(boolean enableState) {
    }

    @Override
    public int getItemViewType(int position) {
        // The trading-quota flag is checked first, so an item with both flags set becomes type 1;
        // a null item, or one with neither flag, is type 0.
        MenuItem item = getItem(position);
        if (item != null) {
            if (item.getBooleanExtra("is_tarding_quota", false)) {
                return 1;
            }
            if (item.getBooleanExtra("is_dynamic_ad", false)) {
                return 2;
            }
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // The count must be at least one more than the largest value getItemViewType returns (2),
        // so that recycled views are only handed to rows of the same type.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem item = getItem(position);
        // Any type outside 0 to 2 falls through to the ordinary menu row below.
        switch (getItemViewType(position)) {
            case 0:
                return bindMenuItem(position, convertView, parent, item);
            case 1:
                return bindTradingQuota(position, convertView, parent, item);
            case 2:
                return bindAdItem(position, convertView, parent, item);
        }
        return bindMenuItem(position, convertView, parent, item);
    }

    /**
     * Fills an ad row from string extras, setting both text lines on every bind so a recycled row
     * drops the previous ad's text.
     */
    private View bindAdItem(int position, View convertView, ViewGroup parent, MenuItem item) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_menu_ad, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.text_view_title)).setText(item.getStringExtra("menu_display_name"));
        ((TextView) convertView.findViewById(R.id.text_view_sub_title)).setText(item.getStringExtra("menu_extra_object"));

        // Without an image path the logo is cleared so a recycled row keeps no other ad's picture;
        // when decoding fails decodeFile returns null, and setImageBitmap(null) clears it too.
        if (item.getStringExtra("menu_ad_image_path") != null) {
            Bitmap bm = BitmapFactory.decodeFile(item.getStringExtra("menu_ad_image_path"));
            if (bm != null) {
                // Marks the bitmap as 320 dpi so it is scaled against the screen density when
                // drawn.
                bm.setDensity(320);
            }
            ((ImageView) convertView.findViewById(R.id.image_view_logo)).setImageBitmap(bm);
        } else {
            ((ImageView) convertView.findViewById(R.id.image_view_logo)).setImageDrawable(null);
        }

        // The row's own tag carries the ad's content URL, so code that handles this view can read
        // it back.
        convertView.setTag(item.getStringExtra("dynamic_ad_content_url"));

        // News Flag
        ImageView ivNewsFlag = (ImageView) convertView.findViewById(R.id.image_view_news_flag);
        // is_new wins over is_hot; with neither flag set, the label is removed from the layout.
        if (item.getBooleanExtra("is_new", false)) {
            ivNewsFlag.setVisibility(View.VISIBLE);
            ivNewsFlag.setImageResource(R.drawable.label_new);
        } else if (item.getBooleanExtra("is_hot", false)) {
            ivNewsFlag.setVisibility(View.VISIBLE);
            ivNewsFlag.setImageResource(R.drawable.label_hot);
        } else {
            ivNewsFlag.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The shortcut button's listener and focusability are set only at inflation;
     * setFocusable(false) keeps the embedded button from taking focus so the row itself can still
     * be clicked as a list item.
     */
    private View bindMenuItem(int position, View convertView, ViewGroup parent, MenuItem item) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_menu, parent, false);
            convertView.findViewById(R.id.button_shortcut).setFocusable(false);
            convertView.findViewById(R.id.button_shortcut).setOnClickListener(shortcutClickListener);
        }
        // shortcut image button
        ImageButton ib = (ImageButton) convertView.findViewById(R.id.button_shortcut);
        ib.setSelected(item.getBooleanExtra("shortcut", false));
        ib.setImageResource(item.getIntExtra("menu_image", 0));
        // The position is stored under the button_shortcut key on every bind, so the listener
        // attached at inflation reports the row's current position after recycling.
        ib.setTag(R.id.button_shortcut, position);

        // INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
        if (item.getBooleanExtra("show_icon", true)) {
            ib.setVisibility(View.VISIBLE);
        } else {
            ib.setVisibility(View.INVISIBLE);
        }

        // Title Bar Right Icon
        ImageView titleRightIcon = (ImageView) convertView.findViewById(R.id.image_view_title_right_icon);
        titleRightIcon.setImageResource(item.getIntExtra("menu_image_title_right_icon", 0));
        // A missing icon extra reads as 0, which hides the right icon.
        if (item.getIntExtra("menu_image_title_right_icon", 0) == 0) {
            titleRightIcon.setVisibility(View.GONE);
        } else {
            titleRightIcon.setVisibility(View.VISIBLE);
        }

        // Default Quote Button
        TextView default_quote = (TextView) convertView.findViewById(R.id.text_view_default_quote);
        // The label shows only for show_default items that are not teletext; its plain tag gives
        // defaultQuoteListener the position, and menu_default_btn_text, when present, replaces the
        // stock text.
        if (item.getBooleanExtra("show_default", false) && (!item.getBooleanExtra("is_teletext", false))) {
            default_quote.setVisibility(View.VISIBLE);
            default_quote.setTag(position);
            default_quote.setOnClickListener(defaultQuoteListener);
            if (item.hasExtra("menu_default_btn_text")) {
                default_quote.setText(item.getStringExtra("menu_default_btn_text"));
            } else {
                default_quote.setText(R.string.main_menu_default_quote);
            }
        } else {
            default_quote.setVisibility(View.GONE);
        }

        // Only page 95 shows a count badge, taken from the setting's price_alert_count; a missing
        // count reads as -1 and, like 0, hides it, while a count of 3 shows "3".
        if (item.getIntExtra("page_id", -1) == 95) {
            if (setting.getIntExtra("price_alert_count", -1) > 0) {
                convertView.findViewById(R.id.text_view_indicator).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.text_view_indicator)).setText(setting.getIntExtra("price_alert_count", -1) + "");
            } else {
                convertView.findViewById(R.id.text_view_indicator).setVisibility(View.GONE);
            }
        } else {
            convertView.findViewById(R.id.text_view_indicator).setVisibility(View.GONE);
        }

        // menu_display_name wins; otherwise menu_name is read as a string resource id.
        if (!item.hasExtra("menu_display_name")) {
            ((TextView) convertView.findViewById(R.id.text_view_title)).setText(item.getIntExtra("menu_name", 0));
        } else {
            ((TextView) convertView.findViewById(R.id.text_view_title)).setText(item.getStringExtra("menu_display_name"));
        }

        if (!showShortcut) {
            convertView.findViewById(R.id.layout_shortcut).setVisibility(View.GONE);
        }

        // Example: after setShortcutMode with a resource not in mainMenuIconRedIcons the filter is
        // -1, so a row with shortcut false and show_icon true gets the background, a shortcut row
        // gets none, and rows without an icon never get it.
        if (item.getBooleanExtra("show_icon", true)) {
            if ((shortcutFilter == -1 && !item.getBooleanExtra("shortcut", false)) || (shortcutFilter == 1 && item.getBooleanExtra("shortcut", false)) || shortcutFilter == 0) {
                ((ImageView) convertView.findViewById(R.id.view_shortcut_bg)).setImageResource(shortcutBackground);
            } else {
                ((ImageView) convertView.findViewById(R.id.view_shortcut_bg)).setImageDrawable(null);
            }
        } else {
            ((ImageView) convertView.findViewById(R.id.view_shortcut_bg)).setImageDrawable(null);
        }

        // News Flag
        ImageView ivNewsFlag = (ImageView) convertView.findViewById(R.id.image_view_news_flag);
        // Same is_new-before-is_hot order as the ad row.
        if (item.getBooleanExtra("is_new", false)) {
            ivNewsFlag.setVisibility(View.VISIBLE);
            ivNewsFlag.setImageResource(R.drawable.label_new);
        } else if (item.getBooleanExtra("is_hot", false)) {
            ivNewsFlag.setVisibility(View.VISIBLE);
            ivNewsFlag.setImageResource(R.drawable.label_hot);
        } else {
            ivNewsFlag.setVisibility(View.GONE);
        }

        TextView tvRealTime = (TextView) convertView.findViewById(R.id.text_view_real_time);
        tvRealTime.setVisibility(item.getBooleanExtra("real_time", false) ? View.VISIBLE : View.GONE);

        // The listed page ids always get the streaming label. Page 10 picks by market: us gives
        // streaming and cn the plain label, and any other market leaves the text the view already
        // held. Every other page gets the plain label.
        switch (item.getIntExtra("page_id", -1)) {
            case 100:
            case 15:
            case 134:
            case 140:
            case 125:
            case 126:
            case 127:
            case 128:
                tvRealTime.setText(R.string.main_menu_item_real_time_streaming);
                break;
            case 10:
                if ("us".equalsIgnoreCase(item.getStringExtra("market"))) {
                    tvRealTime.setText(R.string.main_menu_item_real_time_streaming);
                } else if ("cn".equalsIgnoreCase(item.getStringExtra("market"))) {
                    tvRealTime.setText(R.string.main_menu_item_real_time);
                }
                break;
            default:
                tvRealTime.setText(R.string.main_menu_item_real_time);
                break;
        }

        // A custom background image path wins; otherwise the theme's menu-item background for the
        // current AppUtils.marketType is used.
        if (item.getStringExtra("background_image_path") != null) {
            convertView.setBackgroundDrawable(Drawable.createFromPath(item.getStringExtra("background_image_path")));
        } else {
            convertView.setBackgroundResource(ThemeResourceSets.mainMenuItemBgIcons[AppUtils.marketType]);
        }

        return convertView;
    }

    /**
     * Returns {number, unit}. The caller passes the magnitude and shows the direction separately.
     * Any English locale (the app applies en-US) takes the B/M branch; other languages get the
     * Chinese units. In that branch 1,234,567,890 becomes 1.23456789 (formatted to
     * 2 places) with unit B. Below 1,000,000 the unit is still M, so 500,000 becomes 0.5 M.
     */
    private String[] formatAmount(long value) {

        String[] split = new String[]{"", ""};
        // The locale comes from this context's resource configuration, so it follows the locale
        // applied to the app's resources rather than the JVM default.
        Locale current = getContext().getResources().getConfiguration().locale;
        if (current.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            if (value >= 1000000000) {
                split[0] = AppUtils.formatSigned(((double) value / 1000000000.0D), false, 2);
                split[1] = "B";
            } else {
                split[0] = AppUtils.formatSigned(((double) value / 1000000.0D), false, 2);
                split[1] = "M";
            }
        } else {//zh
            // Example: 250,000,000 passes 2.5 with the yi string, 25,000,000 passes 2.5 with
            // qianwan, 2,500,000 passes 2.5 with baiwan, and 500,000 passes 0.5 with baiwan.
            if (value >= 100000000) {
                split[0] = AppUtils.formatSigned(((double) value / 100000000.0D), false, 2);
                split[1] = getContext().getString(R.string.yi);
            } else if (value >= 10000000) {
                split[0] = AppUtils.formatSigned(((double) value / 10000000.0D), false, 2);
                split[1] = getContext().getString(R.string.qianwan);
            } else {
                split[0] = AppUtils.formatSigned(((double) value / 1000000.0D), false, 2);
                split[1] = getContext().getString(R.string.baiwan);
            }
        }
        return split;
    }

    /**
     * Reads the position saved by bindMenuItem under the button_shortcut key and reports it with
     * action code 1; the id switch acts only for the shortcut button itself.
     */
    private final View.OnClickListener shortcutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionListener != null) {
                final int position = (Integer) v.getTag(R.id.button_shortcut);
                MenuItem item = getItem(position);
                switch (v.getId()) {
                    case R.id.button_shortcut:
                        actionListener.onMenuItemSelected(1, position, item);
                        break;
                }
            }
        }
    };

    /**
     * Stores resId as the shortcut background and derives shortcutFilter: 0 when resId is 0, 1
     * when resId matches any entry of mainMenuIconRedIcons, and -1 otherwise. Rows pick up the
     * change only when they are next bound.
     */
    public void setShortcutMode(int resId) {
        shortcutBackground = resId;
        if (resId == 0) {
            shortcutFilter = 0;
        } else {
            shortcutFilter = -1;
            // The loop does not stop at a match; the result is the same because it only ever sets
            // 1.
            for (int i = 0; i < ThemeResourceSets.mainMenuIconRedIcons.length; i++) {
                if (resId == ThemeResourceSets.mainMenuIconRedIcons[i]) {
                    shortcutFilter = 1;
                }
            }
        }
    }

    /**
     * The holder is built once per inflated view and kept in its tag, so rebinding skips the
     * findViewById calls. When has_error is set or the menu_extra_object parcel is absent, nothing
     * below runs and the row keeps what it last showed.
     */
    public View bindTradingQuota(int position, View convertView, ViewGroup parent, MenuItem item) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_main_menu_trading_quota_2, parent, false);
            convertView.setTag(new TradingQuotaHolder(convertView));
        }

        TradingQuota content = item.getParcelableExtra("menu_extra_object");

        TradingQuotaHolder holder = (TradingQuotaHolder) convertView.getTag();
        // A tap anywhere on the row goes to defaultQuoteListener; no position tag is set here.
        holder.root.setOnClickListener(defaultQuoteListener);

        if (!item.getBooleanExtra("has_error", false) && content != null) {
            // upDownFlag is 1 when up_down_color is 0 or missing. With flag 1, a negative sb is
            // drawn in the red colour and a zero or positive sb in the green colour; with flag 0
            // the two colours swap.
            int upDownFlag = setting.getIntExtra("up_down_color", 0) == 0 ? 1 : 0;
            // Only the string "1" in SB_status shows the amounts; any other value, null included,
            // shows the inactive layout with SB_message.
            if ("1".equals(content.getStringExtra("SB_status"))) {
                holder.activeValueLayout.setVisibility(View.VISIBLE);
                holder.activeTotalLayout.setVisibility(View.VISIBLE);
                holder.inactiveLayout.setVisibility(View.GONE);

                // Missing values read as 0, which shows the in label with the amount for 0 in the
                // lowest unit.
                long shHk = content.getLongExtra("SH_HK", 0);
                long szHk = content.getLongExtra("SZ_HK", 0);
                long sb = content.getLongExtra("SH_SZ_SB_TOTAL", 0);

                // Only magnitudes go to formatAmount, and the sign survives only in the in/out
                // label set next; for example -3,000,000 shows out beside the number for
                // 3,000,000.
                String[] amountSplit1 = formatAmount(Math.abs(shHk));
                String[] amountSplit2 = formatAmount(Math.abs(szHk));
                String[] amountSplit3 = formatAmount(Math.abs(sb));

                holder.shHkSideView.setText(shHk >= 0 ? R.string.trading_quota_in : R.string.trading_quota_out);
                holder.szHkSideView.setText(szHk >= 0 ? R.string.trading_quota_in : R.string.trading_quota_out);
                holder.sbSideView.setText(sb >= 0 ? R.string.trading_quota_in : R.string.trading_quota_out);

                holder.shHkAmountView.setText(amountSplit1[0]);
                holder.szHkAmountView.setText(amountSplit2[0]);
                holder.sbAmountView.setText(amountSplit3[0]);

                holder.shHkUnitView.setText(amountSplit1[1]);
                holder.szHkUnitView.setText(amountSplit2[1]);
                holder.sbUnitView.setText(amountSplit3[1]);

                // Only the sb views are coloured here; the shHk and szHk views keep the colours
                // from their layout.
                if (sb < 0) {
                    holder.sbSideView.setTextColor(upDownFlag == 0 ? ThemeResourceSets.greenChangeTextColors[AppUtils.marketType] : ThemeResourceSets.redChangeTextColors[AppUtils.marketType]);
                    holder.sbAmountView.setTextColor(upDownFlag == 0 ? ThemeResourceSets.greenChangeTextColors[AppUtils.marketType] : ThemeResourceSets.redChangeTextColors[AppUtils.marketType]);
                    holder.sbUnitView.setTextColor(upDownFlag == 0 ? ThemeResourceSets.greenChangeTextColors[AppUtils.marketType] : ThemeResourceSets.redChangeTextColors[AppUtils.marketType]);
                } else {
                    holder.sbSideView.setTextColor(upDownFlag != 0 ? ThemeResourceSets.greenChangeTextColors[AppUtils.marketType] : ThemeResourceSets.redChangeTextColors[AppUtils.marketType]);
                    holder.sbAmountView.setTextColor(upDownFlag != 0 ? ThemeResourceSets.greenChangeTextColors[AppUtils.marketType] : ThemeResourceSets.redChangeTextColors[AppUtils.marketType]);
                    holder.sbUnitView.setTextColor(upDownFlag != 0 ? ThemeResourceSets.greenChangeTextColors[AppUtils.marketType] : ThemeResourceSets.redChangeTextColors[AppUtils.marketType]);
                }

            } else {
                holder.activeValueLayout.setVisibility(View.GONE);
                holder.activeTotalLayout.setVisibility(View.GONE);
                holder.inactiveLayout.setVisibility(View.VISIBLE);
                // SB_message is parsed as HTML so its markup is rendered in the message view.
                holder.messageView.setText(Html.fromHtml(content.getStringExtra("SB_message")));
            }
        }
        return convertView;
    }

    /**
     * Caches the trading-quota row's views, looking each one up once in the constructor.
     */
    private static class TradingQuotaHolder {
        View root;
        TextView sbSideView;
        TextView shHkSideView;
        TextView szHkSideView;
        TextView sbAmountView;
        TextView shHkAmountView;
        TextView szHkAmountView;
        TextView sbUnitView;
        TextView shHkUnitView;
        TextView szHkUnitView;
        TextView messageView;
        View activeValueLayout;
        View activeTotalLayout;
        View inactiveLayout;

        TradingQuotaHolder(View rootView) {
            root = rootView;
            activeValueLayout = rootView.findViewById(R.id.layout_active_value);
            activeTotalLayout = rootView.findViewById(R.id.layout_active_total);
            inactiveLayout = rootView.findViewById(R.id.layout_sb_inactive);
            messageView = (TextView) rootView.findViewById(R.id.text_view_sb_message);
            shHkSideView = (TextView) rootView.findViewById(R.id.text_view_sh_hk_side);
            szHkSideView = (TextView) rootView.findViewById(R.id.text_view_sz_hk_side);
            sbSideView = (TextView) rootView.findViewById(R.id.text_view_sb_side);
            shHkAmountView = (TextView) rootView.findViewById(R.id.text_view_sh_hk_amount);
            szHkAmountView = (TextView) rootView.findViewById(R.id.text_view_sz_hk_amount);
            sbAmountView = (TextView) rootView.findViewById(R.id.text_view_sb_amount);
            shHkUnitView = (TextView) rootView.findViewById(R.id.text_view_sh_hk_unit);
            szHkUnitView = (TextView) rootView.findViewById(R.id.text_view_sz_hk_unit);
            sbUnitView = (TextView) rootView.findViewById(R.id.text_view_sb_unit);
        }
    }

    /**
     * Looks up a banner row's views and sets up its WebView once. When the is_tablet string equals
     * "true" in any case, the view starts at AppConstants.WEB_VIEW_INITIAL_SCALE. Every instance
     * enables JavaScript and the wide viewport, uses single-column layout and hides both scroll
     * bars.
     */
    public static class AdBannerHolder {

        public View root;
        public View bannerContainer;
        public ImageView backgroundImage;
        public TextView titleView;
        public WebView webView;
        public View expandCollapseButton;
        public View liveIcon;
        public View webContainer;

        public AdBannerHolder(View rootView) {
            root = rootView;
            bannerContainer = rootView.findViewById(R.id.layout_banner_container);
            backgroundImage = (ImageView) rootView.findViewById(R.id.image_view_bg);
            titleView = (TextView) rootView.findViewById(R.id.text_view_title);
            webView = (WebView) rootView.findViewById(R.id.web_view);
            expandCollapseButton = rootView.findViewById(R.id.button_expand_collapse_table);
            liveIcon = rootView.findViewById(R.id.view_live_icon);
            webContainer = rootView.findViewById(R.id.container_web_view);

            if (root.getContext().getString(R.string.is_tablet).equalsIgnoreCase("true")) {
                webView.setInitialScale(AppConstants.WEB_VIEW_INITIAL_SCALE);
            }
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
        }
    }
}
