/*
 * Shows a US stock's pre-market or post-market quote beside its regular-session price, or hides
 * itself and shows a placeholder view when no such quote applies. bindUsPrePost, also reached
 * through bind, reads the market from the stock's code and its market_status. It then fills the
 * regular last price and percent change with an arrow, plus the pre or post last price, change and
 * a New York HH:mm timestamp. Colors come from tintByChange and opacities from alphaForChange,
 * both keyed by the shared AppUtils.marketType. The previously shown pre/post price is kept in
 * lastText's tag, so a later bind can flash the difference when animation is enabled through
 * setAnimate or setStreaming.
 */
package com.valletro.mwinner.util;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import app.theme.ThemeResourceSets;
import org.joda.time.format.DateTimeFormat;

import java.util.Locale;

import org.joda.time.DateTimeZone;

public class PrePostQuoteView {

    /**
     * Every path through bindUsPrePost sets these two views opposite to each other, so exactly one
     * of them is visible after a bind.
     */
    private final View rootView;
    private final View placeholderView;
    private final ImageView arrow;
    private final TextView originalText;
    private final TextView changeText;
    private final TextView lastText;
    private final TextView preLabel;
    private final TextView postLabel;
    private final TextView timestampText;

    /**
     * When true, a bind flashes lastText by comparing the new pre/post price with the Float stored
     * in its tag by the previous bind.
     */
    private boolean animate = false;

    /**
     * Child views are looked up once from rootView, so the layout passed in must contain every one
     * of these ids.
     */
    public PrePostQuoteView(View rootView, View placeholderView) {
        this.rootView = rootView;
        this.placeholderView = placeholderView;
        arrow = rootView.findViewById(R.id.image_view_pre_post_original_arrow);
        originalText = rootView.findViewById(R.id.text_view_pre_post_original);
        changeText = rootView.findViewById(R.id.text_view_pre_post_change);
        lastText = rootView.findViewById(R.id.text_view_pre_post_last);
        preLabel = rootView.findViewById(R.id.text_view_pre_label);
        postLabel = rootView.findViewById(R.id.text_view_post_label);
        timestampText = rootView.findViewById(R.id.text_view_pre_post_timestamp);
    }

    /**
     * Picks the text color from the sign of value: positive gives red, negative gives green, and
     * reverseColor swaps the two. Zero gives gray. For example, value 0.3 with reverseColor false
     * gives redPriceTextColors[marketType], and with reverseColor true gives
     * greenPriceTextColors[marketType].
     */
    private void tintByChange(TextView target, boolean reverseColor, float value) {
        if (value > 0) {
            target.setTextColor(
                    reverseColor ?
                            ThemeResourceSets.greenPriceTextColors[AppUtils.marketType] :
                            ThemeResourceSets.redPriceTextColors[AppUtils.marketType]
            );
        } else if (value < 0) {
            target.setTextColor(
                    !reverseColor ?
                            ThemeResourceSets.greenPriceTextColors[AppUtils.marketType] :
                            ThemeResourceSets.redPriceTextColors[AppUtils.marketType]
            );
        } else {
            target.setTextColor(
                    ThemeResourceSets.grayPriceColors[AppUtils.marketType]
            );
        }
    }

    /**
     * Prints epoch milliseconds as hours and minutes in New York time with a US locale. For
     * example, 0 prints "19:00", because the epoch falls at 19:00 on the previous evening in that
     * zone (UTC-5). Any exception thrown while building or printing the format yields an empty
     * string instead.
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
     * Opacity depends on AppUtils.marketType, and the sign matters only for types 1 and 3. For
     * example, type 1 with 2.0 gives 0.75 and with -2.0 gives 0.8. Type 0 always gives 0.65, type
     * 2 gives 0.85, and any other type gives 0.5.
     */
    private float alphaForChange(float colorSignNormalized) {
        switch (AppUtils.marketType) {
            case 0:
                return 0.65f;
            case 1:
            case 3:
                return colorSignNormalized > 0 ? 0.75f : 0.8f;
            case 2:
                return 0.85f;
            default:
                return 0.5f;
        }
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public PrePostQuoteView setAnimate(boolean enable) {
        animate = enable;
        return this;
    }

    /**
     * Returns true when the pre/post row is shown and false when the placeholder is shown instead.
     * A row whose pre/post price is missing still returns true, showing only the regular-session
     * part.
     */
    public boolean bindUsPrePost(
            Stock stock,
            boolean reverseColor
    ) {
        StockCodes.Market market = StockCodes.detectMarket(
                stock.getStringExtra("code")
        );

        // Stocks outside the US market never have a pre/post quote, so the placeholder replaces
        // the row.
        if (market != StockCodes.Market.US) {
            rootView.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
            return false;
        }

        String marketStatus = stock.getStringExtra("market_status");
        // A null status is rejected here before the switch below, which could not handle a null
        // string.
        if (marketStatus == null) {
            rootView.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
            return false;
        }

        // Matching is exact and case-sensitive: "PR" selects the pre branch, "PT" and "DC" select
        // the post branch, and any other value shows the placeholder.
        switch (marketStatus) {
            case "PR":
                float lastUsPre = stock.getFloatExtra("us_pre_last", 0);
                rootView.setVisibility(View.VISIBLE);
                placeholderView.setVisibility(View.GONE);
                preLabel.setVisibility(View.VISIBLE);
                postLabel.setVisibility(View.GONE);

                // The original line pairs the regular last price with the regular pct_change.
                // Math.abs drops the sign of pct_change before formatting, so only the color and
                // the arrow convey the direction. The sign of the regular change, not of the pre
                // price, drives that color.
                float originalChangeValue = stock.getFloatExtra("change", 0);
                String originalChangeText = AppUtils.formatWithDigits(
                        stock.getFloatExtra("last", 0), 1, true, -100)
                        + "(" + AppUtils.formatWithDigits(
                        Math.abs(stock.getFloatExtra("pct_change", 0)), 1, false, 3) + "%)";
                originalText.setText(originalChangeText);
                tintByChange(originalText, reverseColor, originalChangeValue);
                // The same sign-adjusted value gives the text and the arrow the same opacity.
                originalText.setAlpha(
                        alphaForChange(originalChangeValue * AppUtils.colorSign)
                );
                arrow.setAlpha(
                        alphaForChange(originalChangeValue * AppUtils.colorSign)
                );

                // A rise points the arrow up (rotation 0) and a fall flips it by 180 degrees. The
                // tint is green for a rise when AppUtils.isColorSignPositive() is true and red
                // otherwise. This choice ignores reverseColor.
                if (originalChangeValue > 0) {
                    arrow.setVisibility(View.VISIBLE);
                    arrow.setRotation(0);
                    arrow.setImageTintList(ColorStateList.valueOf(
                            AppUtils.isColorSignPositive() ?
                                    ThemeResourceSets.greenPriceTextColors[AppUtils.marketType] :
                                    ThemeResourceSets.redPriceTextColors[AppUtils.marketType]
                    ));
                } else if (originalChangeValue < 0) {
                    arrow.setVisibility(View.VISIBLE);
                    arrow.setRotation(180);
                    arrow.setImageTintList(ColorStateList.valueOf(
                            AppUtils.isColorSignPositive() ?
                                    ThemeResourceSets.redPriceTextColors[AppUtils.marketType] :
                                    ThemeResourceSets.greenPriceTextColors[AppUtils.marketType]
                    ));
                } else {
                    // INVISIBLE keeps the arrow's space in the layout, so the text beside it does
                    // not shift when the change is zero.
                    arrow.setVisibility(View.INVISIBLE);
                }

                // NaN is tested separately because NaN <= 0 is false. On this early return the tag
                // keeps the older price, so the next valid price flashes against that one.
                if (lastUsPre <= 0 || Float.isNaN(lastUsPre)) {
                    lastText.setText("");
                    changeText.setText("");
                    timestampText.setText("");
                    return true;
                }

                // flash against the previously shown price
                if (animate && lastText.getTag() != null) {
                    // The cast holds because the tag is only ever set with a float boxed to Float
                    // in this class.
                    float previousPrice = (Float) lastText.getTag();
                    AppUtils.flashBackground(lastText, (lastUsPre - previousPrice) * AppUtils.colorSign);
                }
                // The tag is updated after the flash so the flash compares against the old value,
                // and the next bind compares against this one.
                lastText.setTag(lastUsPre);
                lastText.setText(AppUtils.formatWithDigits(lastUsPre, 1, true, -100));

                float changeValue = stock.getFloatExtra("us_pre_change", 0);
                float pctChangeValue = stock.getFloatExtra("us_pre_pct_change", 0);
                // The change text is built as formatted change + "(" + absolute percent + "%)".
                // The closing parenthesis is already appended to pctChangeValueText, which is why
                // only "(" is added when the two are joined.
                String changeValueText = AppUtils.formatNumberFlag(
                        changeValue, 1, true, -100, true);
                String pctChangeValueText = AppUtils.formatWithDigits(
                        Math.abs(pctChangeValue), 1, false, 3) + "%)";
                this.changeText.setText(changeValueText + "(" + pctChangeValueText);

                // The last price and the change are colored by the pre-market change, while
                // originalText above is colored by the regular change.
                tintByChange(lastText, reverseColor, changeValue);
                tintByChange(changeText, reverseColor, changeValue);

                // AppUtils.getServerTime() is passed as the default value for us_pre_timestamp.
                timestampText.setText(
                        formatTimestamp(stock.getLongExtra(
                                "us_pre_timestamp",
                                AppUtils.getServerTime()
                        ))
                );
                return true;
            // "PT" and "DC" share one branch that mirrors the pre branch, using us_post_* fields
            // and the post label instead.
            case "PT":
            case "DC":
                float lastUsPost = stock.getFloatExtra("us_post_last", 0);
                rootView.setVisibility(View.VISIBLE);
                placeholderView.setVisibility(View.GONE);
                preLabel.setVisibility(View.GONE);
                postLabel.setVisibility(View.VISIBLE);

                float originalChangeUsPostValue = stock.getFloatExtra("change", 0);
                String originalChangeText2 = AppUtils.formatWithDigits(
                        stock.getFloatExtra("last", 0), 1, true, -100)
                        + "(" + AppUtils.formatWithDigits(
                        Math.abs(stock.getFloatExtra("pct_change", 0)), 1, false, 3) + "%)";
                originalText.setText(originalChangeText2);
                tintByChange(originalText, reverseColor, originalChangeUsPostValue);
                originalText.setAlpha(
                        alphaForChange(originalChangeUsPostValue * AppUtils.colorSign)
                );
                arrow.setAlpha(
                        alphaForChange(originalChangeUsPostValue * AppUtils.colorSign)
                );

                if (originalChangeUsPostValue > 0) {
                    arrow.setVisibility(View.VISIBLE);
                    arrow.setRotation(0);
                    arrow.setImageTintList(ColorStateList.valueOf(
                            AppUtils.isColorSignPositive() ?
                                    ThemeResourceSets.greenPriceTextColors[AppUtils.marketType] :
                                    ThemeResourceSets.redPriceTextColors[AppUtils.marketType]
                    ));
                } else if (originalChangeUsPostValue < 0) {
                    arrow.setVisibility(View.VISIBLE);
                    arrow.setRotation(180);
                    arrow.setImageTintList(ColorStateList.valueOf(
                            AppUtils.isColorSignPositive() ?
                                    ThemeResourceSets.redPriceTextColors[AppUtils.marketType] :
                                    ThemeResourceSets.greenPriceTextColors[AppUtils.marketType]
                    ));
                } else {
                    arrow.setVisibility(View.INVISIBLE);
                }

                // As in the pre branch, a missing, non-positive or NaN post price leaves the post
                // fields blank while the row stays visible.
                if (lastUsPost <= 0 || Float.isNaN(lastUsPost)) {
                    lastText.setText("");
                    changeText.setText("");
                    timestampText.setText("");
                    return true;
                }

                // flash against the previously shown price
                if (animate && lastText.getTag() != null) {
                    float previousPrice = (Float) lastText.getTag();
                    AppUtils.flashBackground(lastText, (lastUsPost - previousPrice) * AppUtils.colorSign);
                }
                // Pre and post prices share this tag, so the first bind after a switch from one
                // status to the other flashes against the other session's price.
                lastText.setTag(lastUsPost);
                lastText.setText(AppUtils.formatWithDigits(lastUsPost, 1, true, -100));

                float changeValuePost = stock.getFloatExtra("us_post_change", 0);
                float pctChangeValuePost = stock.getFloatExtra("us_post_pct_change", 0);
                String changeValueTextPost = AppUtils.formatNumberFlag(
                        changeValuePost, 1, true, -100, true);
                String pctChangeValueTextPost = AppUtils.formatWithDigits(
                        Math.abs(pctChangeValuePost), 1, false, 3) + "%)";
                this.changeText.setText(changeValueTextPost + "(" + pctChangeValueTextPost);

                tintByChange(lastText, reverseColor, changeValuePost);
                tintByChange(changeText, reverseColor, changeValuePost);

                timestampText.setText(
                        formatTimestamp(stock.getLongExtra(
                                "us_post_timestamp",
                                AppUtils.getServerTime()
                        )));
                return true;
            // Unrecognised statuses fall back to the placeholder, just like non-US stocks.
            default:
                rootView.setVisibility(View.GONE);
                placeholderView.setVisibility(View.VISIBLE);
                return false;
        }
    }

    /**
     * Streaming quotes animate their changes.
     */
    public PrePostQuoteView setStreaming(boolean streaming) {
        // Returns this, so it chains the same way as setAnimate.
        return setAnimate(streaming);
    }

    public boolean bind(Stock stock, boolean reverseColor) {
        // Delegates directly, so it returns the same visibility result as bindUsPrePost.
        return bindUsPrePost(stock, reverseColor);
    }
}
