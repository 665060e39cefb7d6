/*
 * Fills each portfolio row from PortfolioAnywhereDetails extras: name, code, news count, buy/sell
 * badge, last, shares, change and percent change, entry, cap, cost, profit/loss and industry.
 * ArrayAdapter creates or reuses the row view, and getView then overwrites the fields. Badge and
 * change-box backgrounds come from theme arrays indexed by AppUtils.marketType. AppUtils.colorSign
 * decides whether rises use green or red boxes.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.dm.model.PortfolioAnywhereDetails;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;

import java.util.List;

import static app.theme.ThemeResourceSets.portfolioAnywhereBuyIcons;
import static app.theme.ThemeResourceSets.portfolioAnywhereSellIcons;
import static app.theme.ThemeResourceSets.watchlistChgBoxGrayIds;
import static app.theme.ThemeResourceSets.watchlistChgBoxGreenDownIds;
import static app.theme.ThemeResourceSets.watchlistChgBoxGreenUpIds;
import static app.theme.ThemeResourceSets.watchlistChgBoxRedDownIds;
import static app.theme.ThemeResourceSets.watchlistChgBoxRedUpIds;
import static com.valletro.mwinner.AppUtils.colorSign;
import static com.valletro.mwinner.AppUtils.marketType;

/**
 *  This adapter is to create the UI of portfolio details page.
 */
public class PortfolioDetailsAdapter extends ArrayAdapter<PortfolioAnywhereDetails> {

    public PortfolioDetailsAdapter(Context context,
                            List<PortfolioAnywhereDetails> objects) {
        // ArrayAdapter inflates the resource and first fills text_view_name with the item's
        // toString(), which getView then replaces with "desp".
        super(context, R.layout.list_item_portfolio_details, R.id.text_view_name, objects);

    }

    public PortfolioDetailsAdapter(Context context,
                            List<PortfolioAnywhereDetails> objects, int resource) {
        // Lets callers supply another row layout. It needs the same ids, except that the news
        // indicator may be missing.
        super(context, resource, R.id.text_view_name, objects);
    }

    @Override
    public boolean isEmpty() {
        // Always false, so the list never switches to an empty view, even with no items.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        PortfolioAnywhereDetails quote = getItem(position);
        ((TextView) v.findViewById(R.id.text_view_name)).setText(quote
                .getStringExtra("desp"));

        ((TextView) v
                .findViewById(R.id.text_view_code))
                .setText(AppUtils.formatFixed(quote.getIntExtra("symbol", 0), 5, false));

        TextView newsIndicator = ((TextView) v
                .findViewById(R.id.text_view_news_indicator));
        // The news view is optional. It shows the count only when has_news is above 0 and is
        // hidden otherwise.
        if(newsIndicator != null){
            if (quote.getIntExtra("has_news", 0) > 0) {
                newsIndicator.setVisibility(View.VISIBLE);
                newsIndicator.setText(quote.getIntExtra("has_news", 0) + "");
            } else {
                newsIndicator.setVisibility(View.GONE);
            }
        }
        TextView buySellIndicator = ((TextView) v
                .findViewById(R.id.text_view_buy_sell_indicator));
        // Only "1" gives the buy badge; any other value gives the sell badge.
        if (quote.getStringExtra("pos").equals("1")) { // Buy
            v.findViewById(R.id.layout_buy_sell_indicator).setBackgroundResource(portfolioAnywhereBuyIcons[marketType]);
            buySellIndicator.setText(R.string.portfolio_b);
        } else {
            v.findViewById(R.id.layout_buy_sell_indicator).setBackgroundResource(portfolioAnywhereSellIcons[marketType]);
            buySellIndicator.setText(R.string.portfolio_s);
        }

        ((TextView) v.findViewById(R.id.text_view_last)).setText(AppUtils
                .formatDecimal(quote.getFloatExtra("last", 0), 3));

        ((TextView) v.findViewById(R.id.text_view_shares)).setText(quote.getIntExtra("share", 0) + "");

        float chg  = quote.getFloatExtra("change", 0f);
        TextView chgTV = ((TextView) v.findViewById(R.id.text_view_change));
        // With colorSign 1 a rise gets a green-up box and a fall a red-down box; any other
        // colorSign swaps the colours. Decimal places come from AppUtils.getDefaultDigits, and "+"
        // is prepended only for rises.
        if (chg > 0) {
            if (colorSign == 1) {
                v.findViewById(R.id.relative_layout_chg).setBackgroundResource(watchlistChgBoxGreenUpIds[marketType]);
            } else {
                v.findViewById(R.id.relative_layout_chg).setBackgroundResource(watchlistChgBoxRedUpIds[marketType]);
            }
            chgTV.setText(
                    "+"
                            + AppUtils.formatDecimal(
                            (double) chg,
                            AppUtils.getDefaultDigits((double) chg)));

            ((TextView) v.findViewById(R.id.text_view_pct_change))
                    .setText(
                            "+" +
                                    AppUtils.formatDecimal(
                                            (double) quote.getFloatExtra("pct_change", 0f),
                                            AppUtils.getDefaultDigits((double) (quote
                                                    .getFloatExtra("pct_change", 0f))))
                                    + "%");
        } else if (chg < 0) {
            if (colorSign == 1) {
                v.findViewById(R.id.relative_layout_chg).setBackgroundResource(watchlistChgBoxRedDownIds[marketType]);
            } else {
                v.findViewById(R.id.relative_layout_chg).setBackgroundResource(watchlistChgBoxGreenDownIds[marketType]);
            }
            chgTV
                    .setText(AppUtils.formatDecimal(
                            (double) chg, AppUtils.getDefaultDigits((double) chg)));
            ((TextView) v.findViewById(R.id.text_view_pct_change))
                    .setText(AppUtils.formatDecimal((double) quote.getFloatExtra("pct_change", 0f),
                            AppUtils.getDefaultDigits((double) (quote
                                    .getFloatExtra("pct_change", 0f)))) + "%");
        } else {
            v.findViewById(R.id.relative_layout_chg).setBackgroundResource(watchlistChgBoxGrayIds[marketType]);
            chgTV
                    .setText(
                            (Float.isNaN(chg)) ?
                                    getContext().getString(R.string.nan) :
                                    "0.00");
            ((TextView) v.findViewById(R.id.text_view_pct_change))
                    .setText(
                            (Float.isNaN(chg)) ?
                                    getContext().getString(R.string.nan) :
                                    "0.00%");
        }

        ((TextView) v.findViewById(R.id.text_view_entry)).setText(AppUtils
                .formatDecimal(quote.getFloatExtra("entry", 0), 3));

        ((TextView) v.findViewById(R.id.text_view_cap)).setText(AppUtils
                .formatFixed(quote.getFloatExtra("cap", 0), 1, true));

        ((TextView) v.findViewById(R.id.text_view_cost)).setText(AppUtils
                .formatFixed(quote.getFloatExtra("cost", 0), 1, true));

        // Text is the formatted amount, "/", then the percent with one decimal. Only a positive
        // value adds "+" to both parts, so the negative and zero branches build the same text.
        float pl = quote.getFloatExtra("pl", 0);
        TextView plTv = ((TextView) v.findViewById(R.id.text_view_pl));
        if (pl > 0) {
            plTv.setText(
                    "+"
                            + AppUtils.formatFixed(
                            pl,
                            1, true)
                            + "/+"
                            + AppUtils.formatDecimal(quote.getFloatExtra("pct_pl", 0), 1) + "%");
        } else if (pl < 0) {
            plTv.setText(AppUtils.formatFixed(pl, 1, true)
                    + "/"
                    + AppUtils.formatDecimal(quote.getFloatExtra("pct_pl", 0), 1) + "%");
        } else {
            plTv.setText(AppUtils.formatFixed(pl, 1, true)
                    + "/"
                    + AppUtils.formatDecimal(quote.getFloatExtra("pct_pl", 0), 1) + "%");
        }
        // The colour follows the sign of pl and is applied after the text whatever branch ran.
        AppUtils.setChangeColor(
                v.getResources(),
                plTv,
                pl);

        ((TextView) v.findViewById(R.id.text_view_industry)).setText(quote.getStringExtra("industry_desp"));

        return v;
    }

}
