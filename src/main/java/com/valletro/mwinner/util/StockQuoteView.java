/*
 * Fills one stock quote row from a Stock. It shows a market flag, the name, the last price, the
 * change with percent, a direction arrow with colors, a New York timestamp for US pre/post
 * sessions, and broker logos on the bid and ask sides. For US stocks whose market_status is "PR",
 * "PT" or "DC" (case-insensitive), the us_pre_* or us_post_* fields replace the regular
 * last/change/pct_change fields throughout bind. lastText's tag carries the last shown price
 * between binds so that setAnimate(true) can flash changes. applyLargeTextSizes and setAnimate
 * return this and are meant to be chained before bind.
 */
package com.valletro.mwinner.util;

import android.content.res.ColorStateList;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import app.theme.ThemeResourceSets;
import org.joda.time.format.DateTimeFormat;

import java.util.Locale;

import org.joda.time.DateTimeZone;

public class StockQuoteView {

    /**
     * Only setVisible uses rootView after construction.
     */
    private View rootView;
    private final ImageView countryFlag;
    private final TextView despText;
    private final TextView lastText;
    private final TextView changeText;
    private final View prePostTimestampContainer;
    private final TextView prePostTimestamp;
    private final ImageView arrow;
    private final View preMarket;
    private final View postMarket;
    private final View buyButton;
    private final View sellButton;
    private final ImageView bidBrokerIcon;
    private final ImageView askBrokerIcon;
    private final ImageView buyButtonSpace;
    private final ImageView sellButtonSpace;

    /**
     * When true, bind flashes lastText against the price it showed on the previous bind.
     */
    private boolean animate = false;

    /**
     * Prints epoch milliseconds as HH:mm in New York time with a US locale, returning an empty
     * string if formatting throws.
     */
    private String formatTimestamp(long timestamp) {
        try {
            return DateTimeFormat.forPattern("HH:mm")
                    .withLocale(Locale.US)
                    .withZone(DateTimeZone.forID("America/New_York"))
                    .print(timestamp);
        } catch (Exception e) {}
        return "";
    }

    /**
     * All child views are resolved once here, so the root layout must contain each of these ids.
     */
    public StockQuoteView(View root) {
        rootView = root;
        countryFlag = root.findViewById(R.id.image_view_country_flag);
        despText = root.findViewById(R.id.text_view_desp);
        lastText = root.findViewById(R.id.text_view_last);
        changeText = root.findViewById(R.id.text_view_change);
        prePostTimestampContainer = root.findViewById(R.id.layout_us_pre_post_timestamp_container);
        prePostTimestamp = root.findViewById(R.id.text_view_pre_post_timestamp);
        arrow = root.findViewById(R.id.image_view_arrow);
        preMarket = root.findViewById(R.id.text_view_pre_market);
        postMarket = root.findViewById(R.id.text_view_post_market);
        buyButton = root.findViewById(R.id.view_buy_button);
        sellButton = root.findViewById(R.id.view_sell_button);
        bidBrokerIcon = root.findViewById(R.id.image_view_bid_broker_icon);
        askBrokerIcon = root.findViewById(R.id.image_view_ask_broker_icon);
        buyButtonSpace = root.findViewById(R.id.image_view_buy_button_space);
        sellButtonSpace = root.findViewById(R.id.image_view_sell_button_space);
    }

    /**
     * Sizes are in density-independent pixels: 20 for the name, and 17 for the last price and the
     * change.
     */
    public StockQuoteView applyLargeTextSizes() {
        despText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        lastText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        changeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        return this;
    }

    public StockQuoteView setAnimate(boolean enable) {
        animate = enable;
        return this;
    }

    public void bind(
            Stock stock,
            boolean reverseColor,
            String brokerCode,
            View.OnClickListener tradeClickListener
    ) {
        // A null stock leaves every view exactly as the previous bind left it.
        if (stock == null) return;

        boolean isAStock = false;
        boolean isUs = false;
        boolean isUsPre = false;
        boolean isUsPost = false;

        // Hong Kong and US stocks and the SZ/SH markets each get their own flag, with SZ and SH
        // sharing the China flag. UNDEFINE clears the flag image with resource id 0. The isAStock
        // and isUs flags set here later choose the digit argument for formatting.
        switch (StockCodes.detectMarket(stock.getStringExtra("code"))) {
            case HK:
                this.countryFlag.setImageResource(R.drawable.ic_flag_hk_small);
                break;
            case SZ:
            case SH:
                isAStock = true;
                this.countryFlag.setImageResource(R.drawable.ic_flag_cn_small);
                break;
            case US:
                isUs = true;
                this.countryFlag.setImageResource(R.drawable.ic_flag_us_small);
                String usMarketStatus = stock.getStringExtra("market_status");
                // Calling equalsIgnoreCase on the literal makes a null status count as neither pre
                // nor post, so the regular fields are used.
                isUsPre = "PR".equalsIgnoreCase(usMarketStatus);
                isUsPost = "PT".equalsIgnoreCase(usMarketStatus)
                        || "DC".equalsIgnoreCase(usMarketStatus);
                break;
            case UNDEFINE:
                this.countryFlag.setImageResource(0);
                break;
        }

        // stock name
        if (!TextUtils.isEmpty(stock.getStringExtra("desp_2"))) {
            despText.setText(stock.getStringExtra("desp_2"));
        } else {
            despText.setText(stock.getStringExtra("desp"));
        }

        // pre/post field
        String changeField = isUsPre ? "us_pre_change"
                : isUsPost ? "us_post_change" : "change";
        String pctChangeField = isUsPre ? "us_pre_pct_change"
                : isUsPost ? "us_post_pct_change" : "pct_change";
        String lastField = isUsPre ? "us_pre_last"
                : isUsPost ? "us_post_last" : "last";

        // color sign
        float changeAmount = stock.getFloatExtra(changeField, 0);
        int greenColor = ThemeResourceSets.greenPriceTextColors[AppUtils.marketType];
        int redColor = ThemeResourceSets.redPriceTextColors[AppUtils.marketType];
        int grayColor = ThemeResourceSets.grayPriceColors[AppUtils.marketType];

        // update text
        if (animate) {
            // resolve the previous price
            float previousPrice = Float.NaN;
            // Without a tag, previousPrice stays NaN, so the first bind of a fresh view never
            // flashes.
            if (lastText.getTag() != null) {
                previousPrice = (Float) lastText.getTag();
            }

            // check if we need to do an animation
            if (!Float.isNaN(previousPrice)) {
                // For example, a previous price of 10.0 and a new one of 10.2 flash with 0.2
                // multiplied by AppUtils.colorSign.
                float changeValue = stock.getFloatExtra(lastField, 0) - previousPrice;
                AppUtils.flashBackground(lastText, changeValue * AppUtils.colorSign);
            }
        }
        // The tag is refreshed even when animate is false, so turning animation on later compares
        // against the latest price.
        lastText.setTag(Float.valueOf(stock.getFloatExtra(lastField, 0)));

        // The digit is -10 for SZ/SH stocks, -100 for US stocks and -1 for everything else. The
        // same rule is reapplied for the change field.
        int digit = isAStock ? -10 : isUs ? -100 : -1;
        lastText.setText(Html.fromHtml(AppUtils.formatStockField(
                stock, lastField, digit, false, AppConstants.formatMode)));

        digit = isAStock ? -10 : isUs ? -100 : -1;
        // This local String shadows the changeText field, which is why the TextView is reached
        // through this.changeText. The result is treated as HTML by Html.fromHtml.
        String changeText = AppUtils.formatStockFieldFull(
                stock, changeField, digit, false, true, false, false, false, AppConstants.formatMode);
        changeText += "(" + AppUtils.formatStockFieldFull(
                stock, pctChangeField, 3, false, true, false, false, true, AppConstants.formatMode
        ) + ")";

        this.changeText.setText(Html.fromHtml(changeText));
        // A rise rotates the arrow 180 degrees and colors it red, or green when reverseColor is
        // true. A fall uses rotation 0 with the colors swapped. Zero hides the arrow but keeps its
        // space, and grays both texts.
        if (changeAmount > 0) {
            this.arrow.setVisibility(View.VISIBLE);
            this.arrow.setRotation(180);
            this.arrow.setImageTintList(
                    ColorStateList.valueOf(reverseColor ? greenColor : redColor));
            this.lastText.setTextColor(reverseColor ? greenColor : redColor);
            this.changeText.setTextColor(reverseColor ? greenColor : redColor);
        } else if (changeAmount < 0) {
            this.arrow.setVisibility(View.VISIBLE);
            this.arrow.setRotation(0);
            this.arrow.setImageTintList(
                    ColorStateList.valueOf(reverseColor ? redColor : greenColor));
            this.lastText.setTextColor(reverseColor ? redColor : greenColor);
            this.changeText.setTextColor(reverseColor ? redColor : greenColor);
        } else {
            this.arrow.setVisibility(View.INVISIBLE);
            this.lastText.setTextColor(grayColor);
            this.changeText.setTextColor(grayColor);
        }

        // The timestamp shows only when us_pre_last is positive (NaN fails > 0). Clearing last and
        // change here must come after the setText calls above, because it overrides them when the
        // session price is missing.
        if (isUsPre) {
            this.prePostTimestampContainer.setVisibility(View.VISIBLE);
            this.preMarket.setVisibility(View.VISIBLE);
            this.postMarket.setVisibility(View.GONE);
            this.prePostTimestamp.setText(
                    stock.getFloatExtra("us_pre_last", 0f) > 0 ?
                            formatTimestamp(stock.getLongExtra(
                                    "us_pre_timestamp", AppUtils.getServerTime())) : "");
            if (stock.getFloatExtra(lastField, 0) <= 0
                    || Float.isNaN(stock.getFloatExtra(lastField, 0))) {
                lastText.setText("");
                this.changeText.setText("");
            }
        } else if (isUsPost) {
            this.prePostTimestampContainer.setVisibility(View.VISIBLE);
            this.preMarket.setVisibility(View.GONE);
            this.postMarket.setVisibility(View.VISIBLE);
            this.prePostTimestamp.setText(
                    stock.getFloatExtra("us_post_last", 0f) > 0 ?
                            formatTimestamp(stock.getLongExtra(
                                    "us_post_timestamp", AppUtils.getServerTime())) : "");

            if (stock.getFloatExtra(lastField, 0) <= 0
                    || Float.isNaN(stock.getFloatExtra(lastField, 0))) {
                lastText.setText("");
                this.changeText.setText("");
            }
        } else {
            // INVISIBLE rather than GONE keeps the timestamp's space, so the row height stays the
            // same across statuses.
            this.prePostTimestampContainer.setVisibility(View.INVISIBLE);
        }

        // A null broker code becomes "", which falls to the default branch.
        String broker = brokerCode == null ? "" : brokerCode;
        // Visibilities are reset first because the default branch hides the icons and shows the
        // spacers, and that state would otherwise persist into a later bind with a known broker.
        bidBrokerIcon.setVisibility(View.VISIBLE);
        askBrokerIcon.setVisibility(View.VISIBLE);
        buyButtonSpace.setVisibility(View.GONE);
        sellButtonSpace.setVisibility(View.GONE);
        // Each known broker code puts the same logo, picked by AppUtils.marketType, on both the
        // bid and ask icons.
        switch (broker) {
            case "AATG":
                bidBrokerIcon
                        .setImageResource(
                                ThemeResourceSets
                                        .tradeWatchlistAatgLogosWithBg[AppUtils.marketType]
                        );
                askBrokerIcon
                        .setImageResource(
                                ThemeResourceSets
                                        .tradeWatchlistAatgLogosWithBg[AppUtils.marketType]
                        );
                break;
            case "BCHK":
                bidBrokerIcon
                        .setImageResource(
                                ThemeResourceSets
                                        .tradeWatchlistBocLogosWithBg[AppUtils.marketType]
                        );
                askBrokerIcon
                        .setImageResource(
                                ThemeResourceSets
                                        .tradeWatchlistBocLogosWithBg[AppUtils.marketType]
                        );
                break;
            case "BOCM":
                bidBrokerIcon
                        .setImageResource(
                                ThemeResourceSets
                                        .tradeWatchlistBocmLogosWithBg[AppUtils.marketType]
                        );
                askBrokerIcon
                        .setImageResource(
                                ThemeResourceSets
                                        .tradeWatchlistBocmLogosWithBg[AppUtils.marketType]
                        );
                break;
            case "CBHK":
                bidBrokerIcon
                        .setImageResource(
                                ThemeResourceSets
                                        .tradeWatchlistCitiLogosWithBg[AppUtils.marketType]
                        );
                askBrokerIcon
                        .setImageResource(
                                ThemeResourceSets
                                        .tradeWatchlistCitiLogosWithBg[AppUtils.marketType]
                        );
                break;
            case "KGCL":
                bidBrokerIcon
                        .setImageResource(
                                ThemeResourceSets
                                        .tradeWatchlistKaisaLogosWithBg[AppUtils.marketType]
                        );
                askBrokerIcon
                        .setImageResource(
                                ThemeResourceSets
                                        .tradeWatchlistKaisaLogosWithBg[AppUtils.marketType]
                        );
                break;
            // Unknown codes clear and hide both icons and show the spacer images in their place.
            default:
                bidBrokerIcon.setImageResource(0);
                askBrokerIcon.setImageResource(0);
                bidBrokerIcon.setVisibility(View.GONE);
                askBrokerIcon.setVisibility(View.GONE);
                buyButtonSpace.setVisibility(View.VISIBLE);
                sellButtonSpace.setVisibility(View.VISIBLE);
                break;
        }
        // A null listener leaves whatever listeners the buttons already had.
        if (tradeClickListener != null) {
            buyButton.setOnClickListener(tradeClickListener);
            sellButton.setOnClickListener(tradeClickListener);
        }
    }

    /**
     * GONE removes the row from layout entirely rather than just hiding it.
     */
    public void setVisible(boolean visible) {
        this.rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
