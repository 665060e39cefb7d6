/*
 * Binds FutureIndex items to rows showing description, contract month, last price, day range,
 * change, percent change and a premium/discount badge. Colours come from ThemeResourceSets arrays
 * indexed by AppUtils.marketType. AppUtils.colorSign decides whether green or red means a rise,
 * and zero is always gray. Every text size is a dimension in pixels plus textSizeDelta, which
 * getView recomputes on each call from AppUtils.layoutStyle and the is_tablet resource. The
 * protected constructor lets a subclass inflate a different row layout, which must contain the
 * same view ids.
 */
package app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.dm.model.FutureIndex;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;

import java.util.List;

import app.theme.ThemeResourceSets;

public class FutureIndexAdapter extends ArrayAdapter<FutureIndex> {

    protected final String className = getClass().getCanonicalName();
    protected final int upColor = getContext().getResources().getColor(
            ThemeResourceSets.blackOrangePink[AppUtils.marketType]);
    /**
     * Resolved once during field initialisation using the market type at construction; a later
     * change of AppUtils.marketType does not affect it. It is used as the colour of the range
     * text.
     */
    protected final int downColor = getContext().getResources().getColor(
            ThemeResourceSets.grayDataPalette[AppUtils.marketType]);
    // Extra text size in pixels, depending on the layout style
    protected float textSizeDelta = 0;

    protected LayoutInflater inflater;
    /**
     * Row layout inflated when no recycled view is available.
     */
    protected int layoutResId;

    public FutureIndexAdapter(Context context, List<FutureIndex> objects) {
        // The public constructor uses the lite latest-search future row layout.
        this(context, objects, R.layout.lite_list_item_latest_search_future);
    }

    protected FutureIndexAdapter(Context context, List<FutureIndex> objects, int layout) {
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
        layoutResId = layout;
    }

    /**
     * With colorSign 1, a rise is green and a fall is red; any other colorSign swaps them, and
     * zero is gray either way. For example, change 0.5 with colorSign 1 gives
     * greenPalette[marketType], resolved to a colour int.
     */
    protected int getChangeColor(double change) {
        if (AppUtils.colorSign == 1) {
            return getContext().getResources()
                    .getColor((change > 0 ? ThemeResourceSets.greenPalette[AppUtils.marketType] : (change < 0 ? ThemeResourceSets.redPalette[AppUtils.marketType]
                            : ThemeResourceSets.grayPalette[AppUtils.marketType])));
        } else {
            return getContext().getResources()
                    .getColor((change > 0 ? ThemeResourceSets.redPalette[AppUtils.marketType] : (change < 0 ? ThemeResourceSets.greenPalette[AppUtils.marketType]
                            : ThemeResourceSets.grayPalette[AppUtils.marketType])));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
                View result;
                if(convertView == null){
                        result = inflater.inflate(layoutResId, parent, false);
                    }else{
                        result = convertView;
                    }
                // The field is reset on every call, so a size left from an earlier layout style
                // does not carry over. Style 4 adds 7 px, style 3 adds 5, style 1 subtracts 5, and
                // any other style adds nothing.
                textSizeDelta = 0;
                switch(AppUtils.layoutStyle){
                    case 4:
                         textSizeDelta = 7;
                         break;
                   case 3:
                         textSizeDelta = 5;
                         break;
                        case 1:
                                   textSizeDelta = -5;
                                   break;
                }
                // Tablets scale the size delta up
                if(this.getContext().getString(R.string.is_tablet).equals("true")){
                     // Tablets scale the delta, so style 4 on a tablet gives 7 × 1.65625 =
                     // 11.59375 px.
                     textSizeDelta = textSizeDelta *1.65625f;
                }

        FutureIndex item = getItem(position);
        int valueDP = item.getIntExtra("value_dp", 0);
        // A value_dp of -1 is replaced by 2 decimal places, and a missing value_dp gives 0.
        valueDP = valueDP == -1 ? 2 : valueDP;
        float last = item.getFloatExtra("last", 0);
        // A missing change reads as 0, which gives gray text and the gray change box.
        double change = item.getFloatExtra("change", 0);
        double pctChange = item.getFloatExtra("pct_change", 0);
        int changeColor = getChangeColor(change);

        int changeBgRsrId;
        // The change box background follows the same colorSign rule as getChangeColor: an up box
        // for a rise, a down box for a fall, gray for zero.
        int changeGrayID = ThemeResourceSets.watchlistChgBoxGrayIds[AppUtils.marketType];

        if (AppUtils.colorSign == 1) {
            changeBgRsrId = change > 0 ? ThemeResourceSets.watchlistChgBoxGreenUpIds[AppUtils.marketType] : change < 0 ? ThemeResourceSets.watchlistChgBoxRedDownIds[AppUtils.marketType]
                    : changeGrayID;
        } else {
            changeBgRsrId = change > 0 ? ThemeResourceSets.watchlistChgBoxRedUpIds[AppUtils.marketType] : change < 0 ? ThemeResourceSets.watchlistChgBoxGreenDownIds[AppUtils.marketType]
                    : changeGrayID;
        }

        TextView tv = (TextView) result.findViewById(R.id.text_view_desp);
        tv.setText(item.getStringExtra("desp"));
        // Sizes are set in raw pixels; for example, a 30 px dimension with style 4 on a phone
        // becomes 37 px.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                result.getResources().getDimensionPixelSize(R.dimen.future_latest_search_item_desp_text_size)
                +textSizeDelta);

        tv = (TextView) result.findViewById(R.id.text_view_contract_mth);
        tv.setText(item.getStringExtra("contract_month"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                result.getResources().getDimensionPixelSize(R.dimen.stock_item_secondary_text_size)
                +textSizeDelta);

        tv = (TextView) result.findViewById(R.id.text_view_last);
        tv.setText(AppUtils.formatNumberFull(last, 1, true, valueDP, true, 0, 0, ""));
        tv.setTextColor(changeColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                result.getResources().getDimensionPixelSize(R.dimen.stock_item_primary_text_size)
                +textSizeDelta);

        tv = (TextView) result.findViewById(R.id.text_view_range);
        // Applying the style resets the text's look on every bind, including on recycled rows. Its
        // text size is set afterwards so that the delta-adjusted size wins.
        tv.setTextAppearance(getContext(), R.style.textStyleNormal);
        // The range is shown only when both high and low are nonzero. For example, low 19850 and
        // high 20100 become "19850-20100", each formatted with valueDP digits; otherwise the text
        // is empty.
        if (item.getFloatExtra("high", 0) != 0 && item.getFloatExtra("low", 0) != 0) {
            tv.setText(AppUtils.formatWithDigits(item.getFloatExtra("low", 0), 1, true, valueDP) + "-"
                    + AppUtils.formatWithDigits(item.getFloatExtra("high", 0), 1, true, valueDP));
            tv.setTextColor(downColor);
        } else {
            tv.setText("");
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                result.getResources().getDimensionPixelSize(R.dimen.stock_item_secondary_text_size)
                +textSizeDelta);

        result.findViewById(R.id.image_view_change).setBackgroundResource(changeBgRsrId);

        tv = (TextView) result.findViewById(R.id.text_view_change);
        // The change uses the item's decimal places, while the percent change always uses 3 and
        // gets a trailing "%".
        tv.setText(AppUtils.formatSigned(change, true, valueDP));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                result.getResources().getDimensionPixelSize(R.dimen.stock_item_secondary_text_size)
                +textSizeDelta);

        tv = (TextView) result.findViewById(R.id.text_view_pct_change);
        tv.setText(AppUtils.formatSigned(pctChange, true, 3) + "%");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                result.getResources().getDimensionPixelSize(R.dimen.stock_item_secondary_text_size)
                +textSizeDelta);

        // The absolute value is shown; the sign is carried instead by the badge background, the
        // text colours and the discount/premium label.
        String premiumString = AppUtils.formatWithDigits(Math.abs(item.getFloatExtra("premium", 0)), 1, true, valueDP);

        // A negative premium is shown as a discount
        if (item.getFloatExtra("premium", 0) < 0) {
            // A discount takes the falling colour, red when colorSign is 1 and green otherwise,
            // for its background, value and label.
            if (AppUtils.colorSign == 1) {
                result.findViewById(R.id.layout_premium).setBackgroundResource(
                        ThemeResourceSets.watchlistBreakRedIds[AppUtils.marketType]);
            } else {
                result.findViewById(R.id.layout_premium).setBackgroundResource(
                        ThemeResourceSets.watchlistBreakGreenIds[AppUtils.marketType]);
            }

            TextView premiumText = (TextView) result.findViewById(R.id.text_view_premium);
            premiumText.setText(premiumString);

            if (AppUtils.colorSign == 1) {
                premiumText.setTextColor(result.getResources().getColor(
                        ThemeResourceSets.whiteRedColors[AppUtils.marketType]));
            } else {
                premiumText.setTextColor(result.getResources().getColor(
                        ThemeResourceSets.whiteGreenColors[AppUtils.marketType]));
            }

            TextView premiumStateText = (TextView) result.findViewById(R.id.text_view_premium_state);
                            premiumStateText.setText(this.getContext().getString(R.string.indices_bar_dis));
            if (AppUtils.colorSign == 1) {
                premiumStateText.setTextColor(result.getResources().getColor(
                        ThemeResourceSets.whiteRedColors[AppUtils.marketType]));
            } else {
                premiumStateText.setTextColor(result.getResources().getColor(
                        ThemeResourceSets.whiteGreenColors[AppUtils.marketType]));
            }

        } else {
            // Zero and positive premiums both land here and are labelled as a premium, in the
            // rising colour.
            if (AppUtils.colorSign == 1) {
                result.findViewById(R.id.layout_premium).setBackgroundResource(
                        ThemeResourceSets.watchlistBreakGreenIds[AppUtils.marketType]);
            } else {
                result.findViewById(R.id.layout_premium).setBackgroundResource(
                        ThemeResourceSets.watchlistBreakRedIds[AppUtils.marketType]);
            }

            TextView premiumText = (TextView) result.findViewById(R.id.text_view_premium);
            premiumText.setText(premiumString);
            if (AppUtils.colorSign == 1) {
                premiumText.setTextColor(result.getResources().getColor(
                        ThemeResourceSets.whiteGreenColors[AppUtils.marketType]));
            } else {
                premiumText.setTextColor(result.getResources().getColor(
                        ThemeResourceSets.whiteRedColors[AppUtils.marketType]));
            }

            TextView premiumStateText = (TextView) result.findViewById(R.id.text_view_premium_state);
                            premiumStateText.setText(this.getContext().getString(R.string.indices_bar_pre));
            if (AppUtils.colorSign == 1) {
                premiumStateText.setTextColor(result.getResources().getColor(
                        ThemeResourceSets.whiteGreenColors[AppUtils.marketType]));
            } else {
                premiumStateText.setTextColor(result.getResources().getColor(
                        ThemeResourceSets.whiteRedColors[AppUtils.marketType]));
            }
        }
        ((TextView) result.findViewById(R.id.text_view_premium)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                result.getResources().getDimensionPixelSize(R.dimen.future_latest_search_item_preimum_text_size)
                +textSizeDelta);

        ((TextView) result.findViewById(R.id.text_view_premium_state)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                result.getResources().getDimensionPixelSize(R.dimen.stock_item_secondary_text_size)
                +textSizeDelta);

        // Both premium views get their sizes after either branch, so the badge always follows
        // textSizeDelta.
        return result;

    }

}
