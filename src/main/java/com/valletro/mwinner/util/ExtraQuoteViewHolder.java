/*
 * Fills a quote card that compares a parent stock with an underlying stock listed in another
 * market. The constructor looks up each child view once from the given root. bindStock then reads
 * string, float and boolean extras from the two Stock objects and writes labels, premium, prices,
 * flag icon and update time into those views. Market names come from detecting each code's market,
 * and buildMarketNames puts the pair in a fixed display order for the premium label. The
 * invertColor value given at construction decides whether a positive premium is drawn green or
 * red, while bind and setOnClickListener only forward to bindStock and setExtraClickListener.
 */
package com.valletro.mwinner.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.util.StockCodes.Market;

import app.theme.ThemeResourceSets;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class ExtraQuoteViewHolder {
    private final View rootView;

    private final TextView codeText;
    private final TextView extraLabel;
    private final TextView changeText;
    private final TextView lastUpdateText;
    private final TextView lastText;
    private final TextView lastHkdText;

    private final TextView lastLabel;
    private final TextView lastHkdLabel;

    private final ImageView arrowImage;

    private final View containerLayout;
    private final View innerLayout;

    /**
     * Zero means a positive premium uses the green colors and backgrounds; any other value swaps
     * them to red.
     */
    private final int invertColor;
    private Stock underlyingStock;

    public ExtraQuoteViewHolder(View rootView, int invertColor) {
        this.rootView = rootView;
        this.invertColor = invertColor;
        this.codeText = (TextView) rootView.findViewById(R.id.text_view_code);
        this.extraLabel = (TextView) rootView.findViewById(R.id.text_view_extra_quote_label);
        this.changeText = (TextView) rootView.findViewById(R.id.text_view_extra_quote_change);
        this.lastUpdateText = (TextView) rootView.findViewById(R.id.text_view_last_update);
        this.lastText = (TextView) rootView.findViewById(R.id.text_view_extra_quote_last);
        this.lastHkdText = (TextView) rootView.findViewById(R.id.text_view_extra_quote_last_in_hkd);

        this.lastLabel = (TextView) rootView.findViewById(R.id.text_view_extra_quote_last_label);
        this.lastHkdLabel = (TextView) rootView.findViewById(R.id.text_view_extra_quote_last_in_hkd_label);

        this.arrowImage = (ImageView) rootView.findViewById(R.id.image_view_change_arrow);

        this.containerLayout = rootView.findViewById(R.id.layout_extra_quote_container);
        this.innerLayout = rootView.findViewById(R.id.layout_extra_quote_container_inner);
    }

    /**
     * Returns the app's display name for a currency code through AppUtils; bindStock uses it for
     * both price lines.
     */
    private String getLocalizedString(Context context, String currency) {
        return AppUtils.getCurrencyName(context, currency);
    }

    /**
     * Reads a "yyyy-MM-dd HH:mm:ss" string as fixed UTC+8 time and prints it back in the same zone
     * as "yyyy/MM/dd HH:mm", so only the separators change and the seconds are dropped. Input that
     * does not match the pattern makes Joda throw IllegalArgumentException. bindStock uses it for
     * HK, SH and SZ targets.
     */
    private String parseHkTime(String timeString) {
        DateTimeZone hkTimezone = DateTimeZone.forOffsetHours(8);

        return DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withZone(hkTimezone).parseDateTime(timeString)
                .toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm").withLocale(Locale.US).withZone(hkTimezone));
    }

    /**
     * Parses and reprints the same way as parseHkTime but in the America/New_York zone. The output
     * pattern adds the zone's short name through "z", so the shown time carries its
     * daylight-saving or standard label.
     */
    private String parseUsTime(String timeString) {
        DateTimeZone usTimezone = DateTimeZone.forID("America/New_York");

        return DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withZone(usTimezone).parseDateTime(timeString)
                .toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm z").withLocale(Locale.US).withZone(usTimezone));
    }

    /**
     * HK, SH/SZ and US each map to one string resource, with SH and SZ sharing the mainland label;
     * any other market, such as UNDEFINE, gives an empty string.
     */
    private String getMarketName(Context context, Market market) {
        switch (market) {
            case HK:
                return context.getString(R.string.hk_stock);
            case SZ:
            case SH:
                return context.getString(R.string.cn_stock);
            case US:
                return context.getString(R.string.us_stock);
        }

        return "";
    }

    /**
     * Sorts the given markets into display order and maps each one to its name, so the premium
     * label lists the pair the same way whichever stock is the parent.
     */
    private String[] buildMarketNames(Context context, Market... marketArray) {
        ArrayList<Market> marketArrayList = Lists.newArrayList(marketArray);
        // The comparator ranks HK first, US second and SH/SZ last. Pairs it does not name, such as
        // SH with SZ or anything with UNDEFINE, compare as 0, and Collections.sort is stable, so
        // they keep their input order. Example: (SH, HK) sorts to (HK, SH), and (US, SZ) stays
        // (US, SZ).
        Collections.sort(marketArrayList, (m1, m2) -> {
            int order = 0;

            switch (m1) {
                case HK:
                    switch (m2) {
                        case SH:
                        case SZ:
                        case US:
                            order = -1;
                            break;
                    }
                    break;
                case SH:
                case SZ:
                    switch (m2) {
                        case HK:
                        case US:
                            order = 1;
                            break;
                    }
                    break;
                case US:
                    switch (m2) {
                        case HK:
                            order = 1;
                            break;
                        case SH:
                        case SZ:
                            order = -1;
                            break;
                    }
            }

            return order;
        });

        AppUtils.logInfo(getClass().getSimpleName(), "marketArrayList: " + marketArrayList);

        // One name per input market, in sorted order; bindStock always passes two markets, so
        // indexes 0 and 1 exist there.
        String[] marketNames = new String[marketArrayList.size()];
        int index = 0;

        for (Market market : marketArrayList) {
            marketNames[index++] = getMarketName(context, market);
        }

        return marketNames;
    }

    public View getView() {
        return rootView;
    }

    /**
     * Only the code text reacts to taps; the rest of the card is not wired to the listener.
     */
    public void setExtraClickListener(View.OnClickListener listener) {
        codeText.setOnClickListener(listener);
    }

    /**
     * @param parent     usually the stock been displayed
     * @param underlying target stock to be displayed
     */
    public void bindStock(Stock parent, Stock underlying) {
        // The "code" extra of each stock is run through StockCodes.detectMarket, and the target
        // market then steers the price precision, the flag icon and the time format below.
        AppUtils.logInfo(getClass().getSimpleName(), "[setStock] parent: " + parent.getStringExtra("code") + " / underlying: " + underlying.getStringExtra("code"));
        this.underlyingStock = underlying;

        Context context = rootView.getContext();
        // The parent's currency labels the relative price line and the underlying's currency
        // labels the last price line, matching how lastHkdText and lastText are filled further
        // down.
        String localStockCurrency = getLocalizedString(rootView.getContext(), parent.getStringExtra("currency"));
        String extraStockCurrency = getLocalizedString(rootView.getContext(), underlying.getStringExtra("currency"));
        Market localMarket = StockCodes.detectMarket(parent.getStringExtra("code"));
        Market targetMarket = StockCodes.detectMarket(underlying.getStringExtra("code"));
        String[] marketNames = buildMarketNames(context, localMarket, targetMarket);
        String localMarketName = getMarketName(context, localMarket);
        String targetMarketName = getMarketName(context, targetMarket);

        // Both color lists come from the theme arrays indexed by AppUtils.marketType; the upper
        // list is used for a positive premium and the lower list for a negative one. With
        // invertColor 0, a premium of 1.5 tints the arrow green and a premium of -1.5 tints it
        // red; with any other value those colors swap.
        boolean isUpperSideGreen = (invertColor == 0);
        final ColorStateList upperSideColorList = ColorStateList.valueOf(isUpperSideGreen ? ThemeResourceSets.greenPriceTextColors[AppUtils.marketType] : ThemeResourceSets.redPriceTextColors[AppUtils.marketType]);
        final ColorStateList lowerSideColorList = ColorStateList.valueOf(isUpperSideGreen ? ThemeResourceSets.redPriceTextColors[AppUtils.marketType] : ThemeResourceSets.greenPriceTextColors[AppUtils.marketType]);

        codeText.setText(context.getString(R.string.quote_extra_quote_symbol_label, targetMarketName, underlying.getStringExtra("code")));
        // marketNames comes from the sorted pair, so the label order is fixed: an HK parent with a
        // US underlying and a US parent with an HK underlying both show the HK name first.
        extraLabel.setText(context.getString(R.string.quote_extra_quote_premium_label, marketNames[0], marketNames[1]));

        // A missing premium reads as 0, which takes the neutral branch.
        float fPremium = underlying.getFloatExtra("premium", 0.0f);
        AppUtils.logInfo(getClass().getSimpleName(), "fPremium: " + fPremium + " / isGreenUp: " + isUpperSideGreen);

        // A positive premium gets the up text, an arrow pointing up (rotation 0) and the
        // upper-side backgrounds.
        if (fPremium > 0.0f) {
            changeText.setText(
                    context.getString(R.string.quote_extra_quote_premium_vale,
                            context.getString(R.string.quote_up),
                            AppUtils.formatWithDigits(fPremium, 1, false, 2)
                    )
            );

            arrowImage.setImageTintList(upperSideColorList);
            arrowImage.setVisibility(View.VISIBLE);
            arrowImage.setRotation(0f);
            containerLayout.setBackgroundResource(isUpperSideGreen ? R.drawable.quote_extra_quote_container_green_bg : R.drawable.quote_extra_quote_container_red_bg);
            innerLayout.setBackgroundResource(isUpperSideGreen ? R.drawable.quote_extra_quote_green_bg : R.drawable.quote_extra_quote_red_bg);

        } else if (fPremium < 0.0f) {
            // A negative premium has its magnitude formatted with the down text, the arrow turned
            // 180 degrees and the opposite backgrounds chosen. For -2.5 the value passed to the
            // formatter is 2.5.
            changeText.setText(
                    context.getString(R.string.quote_extra_quote_premium_vale,
                            context.getString(R.string.quote_down),
                            AppUtils.formatWithDigits(Math.abs(fPremium), 1, false, 2)
                    )
            );

            arrowImage.setImageTintList(lowerSideColorList);
            arrowImage.setVisibility(View.VISIBLE);
            arrowImage.setRotation(180f);
            containerLayout.setBackgroundResource(!isUpperSideGreen ? R.drawable.quote_extra_quote_container_green_bg : R.drawable.quote_extra_quote_container_red_bg);
            innerLayout.setBackgroundResource(!isUpperSideGreen ? R.drawable.quote_extra_quote_green_bg : R.drawable.quote_extra_quote_red_bg);
        } else {
            // A premium of exactly zero hides the arrow but keeps its space, as INVISIBLE does,
            // and resource id 0 removes both backgrounds.
            changeText.setText("0.00%");
            arrowImage.setVisibility(View.INVISIBLE);

            containerLayout.setBackgroundResource(0);
            innerLayout.setBackgroundResource(0);
        }
        // Runs after every branch, so the change text color always follows the sign of the
        // premium.
        AppUtils.setChangeTextColor(context.getResources(), changeText, fPremium);

        // A "market_status" of "DC" switches the label to the closing-price wording; any other
        // value, including none, keeps the last-price wording.
        boolean isPriceClosing = "DC".equals(underlying.getStringExtra("market_status"));
        lastLabel.setText(context.getString(isPriceClosing ? R.string.quote_extra_quote_close_label : R.string.quote_extra_quote_last_label, targetMarketName));
        lastHkdLabel.setText(context.getString(R.string.quote_extra_quote_relative_last_label, targetMarketName));

        // The last argument to formatWithDigits depends on the target market: -100 for US, -1 for
        // HK and -10 for every other market, including SH, SZ and UNDEFINE. A missing "last" extra
        // shows as 0 formatted this way.
        lastText.setText(
                context.getString(R.string.quote_extra_quote_last_value,
                        AppUtils.formatWithDigits(underlying.getFloatExtra("last", 0f), 1, false, targetMarket == Market.US ? -100 : (targetMarket == Market.HK) ? -1 : -10),
                        extraStockCurrency
                )
        );

        // The "last_2" value is always formatted with -1 and labelled with the parent's currency,
        // whatever the target market.
        lastHkdText.setText(
                context.getString(R.string.quote_extra_quote_last_value,
                        AppUtils.formatWithDigits(underlying.getFloatExtra("last_2", 0f), 1, false, -1),
                        localStockCurrency
                )
        );

        // The target market picks the flag icon and the update-time text. HK and mainland markets
        // use the realtime label with UTC+8 time, and US picks the delay or streaming label from
        // "is_delay". For UNDEFINE only the flag is cleared, so lastUpdateText keeps whatever it
        // showed before this call.
        switch (targetMarket) {
            case HK:
                codeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_flag_hk_small, 0, 0, 0);
                lastUpdateText.setText(
                        context.getString(R.string.quote_extra_quote_last_update_realtime_label,
                                targetMarketName,
                                parseHkTime(underlying.getStringExtra("last_update"))
                        )
                );
                break;
            case SZ:
            case SH:
                codeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_flag_cn_small, 0, 0, 0);
                lastUpdateText.setText(
                        context.getString(R.string.quote_extra_quote_last_update_realtime_label,
                                targetMarketName,
                                parseHkTime(underlying.getStringExtra("last_update"))
                        )
                );
                break;
            case US:
                codeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_flag_us_small, 0, 0, 0);

                // A missing "is_delay" extra counts as false and gives the streaming label.
                if (underlying.getBooleanExtra("is_delay", false)) {
                    lastUpdateText.setText(
                            context.getString(R.string.quote_extra_quote_last_update_delay_label,
                                    targetMarketName,
                                    parseUsTime(underlying.getStringExtra("last_update"))
                            )
                    );
                } else {
                    lastUpdateText.setText(
                            context.getString(R.string.quote_extra_quote_last_update_streaming_label,
                                    targetMarketName,
                                    parseUsTime(underlying.getStringExtra("last_update"))
                            )
                    );
                }
                break;
            case UNDEFINE:
                codeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
        }
    }

    public void bind(Stock parent, Stock underlying) {
        bindStock(parent, underlying);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        setExtraClickListener(listener);
    }
}
