/*
 * Binds each Adr item to one list row that shows a home-market code, change and price next to the
 * ADR symbol, ADR change, USD and HKD prices, conversion ratio and premium. Every value is read
 * from the item by string key; float fields default to NaN, so a missing value shows a placeholder
 * in black instead of a number. Both code labels share one click listener and carry their code as
 * the view tag, so the listener can tell which code was tapped from the view it receives.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.dm.model.Adr;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;

import java.util.List;

public class AdrAdapter extends ArrayAdapter<Adr> {

    /**
     * Shared by both code labels of every row; the home-code tag is an Integer and the ADR tag is
     * a String, so the listener sees a different tag type depending on which label was tapped.
     */
    private OnClickListener clickListener;

    public AdrAdapter(Context context, List<Adr> list, OnClickListener listener) {
        super(context, R.layout.list_item_adr, R.id.text_view_desp, list);
        clickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter inflates list_item_adr or reuses convertView, and writes item.toString()
        // into text_view_desp; the next lines overwrite that text with the name extra.
        View result = super.getView(position, convertView, parent);

        Adr item = getItem(position);
        TextView label = (TextView) result.findViewById(R.id.text_view_desp);
        label.setText(item.getStringExtra("name"));

        label = (TextView) result.findViewById(R.id.text_view_h_code);
        // A missing h_symbol gives 0, which is still formatted with width argument 5 and stored as
        // an Integer tag.
        label.setText(AppUtils.formatFixed(item.getIntExtra("h_symbol", 0), 5, false));
        label.setOnClickListener(clickListener);
        label.setTag(item.getIntExtra("h_symbol", 0));

        label = (TextView) result.findViewById(R.id.text_view_h_change);
        // NaN marks a missing value. Each float field below either shows a placeholder and resets
        // the colour to black, or shows the value to 3 decimals coloured by setChangeColor. The
        // black reset matters because a recycled row may still carry the previous row's colour.
        float pctChange = item.getFloatExtra("h_pct_ch", Float.NaN);
        if (Float.isNaN(pctChange)) {
            label.setText(R.string.nan);
            label.setTextColor(result.getResources().getColor(R.color.black));
        } else {
            // Only a positive value gets an explicit "+" prefix; the negative and zero branches
            // set the same text.
            if (pctChange > 0) {
                label.setText("+" + AppUtils.formatDecimal(pctChange, 3));
            } else if (pctChange < 0) {
                label.setText(AppUtils.formatDecimal(pctChange, 3));
            } else {
                label.setText(AppUtils.formatDecimal(pctChange, 3));
            }
            AppUtils.setChangeColor(result.getResources(), label, pctChange);
        }

        label = (TextView) result.findViewById(R.id.text_view_h_price);
        float last = item.getFloatExtra("h_last", Float.NaN);
        if (Float.isNaN(last)) {
            label.setText(R.string.nan);
            label.setTextColor(result.getResources().getColor(R.color.black));
        } else {
            label.setText(AppUtils.formatDecimal(last, 3));
            // The home price is coloured by the home percent change, which pctChange still holds
            // here, not by the price itself.
            AppUtils.setChangeColor(result.getResources(), label, pctChange);
        }

        label = (TextView) result.findViewById(R.id.text_view_adr_code);
        label.setText(item.getStringExtra("adr_symbol"));
        label.setOnClickListener(clickListener);
        label.setTag(item.getStringExtra("adr_symbol"));

        label = (TextView) result.findViewById(R.id.text_view_adr_change);
        // pctChange is reused for the ADR change, so the USD and HKD prices below are coloured by
        // the ADR change rather than the home one.
        pctChange = item.getFloatExtra("adr_pct_ch", Float.NaN);
        if (Float.isNaN(pctChange)) {
            // The ADR fields use a literal "N/A", while the home fields use the R.string.nan
            // resource.
            label.setText("N/A");
            label.setTextColor(result.getResources().getColor(R.color.black));
        } else {
            if (pctChange > 0) {
                label.setText("+" + AppUtils.formatDecimal(pctChange, 3));
            } else if (pctChange < 0) {
                label.setText(AppUtils.formatDecimal(pctChange, 3));
            } else {
                label.setText(AppUtils.formatDecimal(pctChange, 3));
            }
            AppUtils.setChangeColor(result.getResources(), label, pctChange);
        }

        label = (TextView) result.findViewById(R.id.text_view_adr_price_usd);
        float lastUsd = item.getFloatExtra("adr_last_usd", Float.NaN);
        if (Float.isNaN(lastUsd)) {
            label.setText("N/A");
            label.setTextColor(result.getResources().getColor(R.color.black));
        } else {
            label.setText(AppUtils.formatDecimal(lastUsd, 3));
            AppUtils.setChangeColor(result.getResources(), label, pctChange);
        }

        label = (TextView) result.findViewById(R.id.text_view_adr_price_hkd);
        // The key is "adr_last_HKD" with that exact case.
        float hkdUsd = item.getFloatExtra("adr_last_HKD", Float.NaN);
        if (Float.isNaN(hkdUsd)) {
            label.setText("N/A");
            label.setTextColor(result.getResources().getColor(R.color.black));
        } else {
            label.setText(AppUtils.formatDecimal(hkdUsd, 3));
            AppUtils.setChangeColor(result.getResources(), label, pctChange);
        }

        label = (TextView) result.findViewById(R.id.text_view_conversion_ratio);
        label.setText(item.getStringExtra("ratio"));

        label = (TextView) result.findViewById(R.id.text_view_premium);
        float premium = item.getFloatExtra("premium", Float.NaN);
        if (Float.isNaN(premium)) {
            label.setText("N/A");
            label.setTextColor(result.getResources().getColor(R.color.black));
        } else {
            if (premium > 0) {
                label.setText("+" + AppUtils.formatDecimal(premium, 3));
            } else if (premium < 0) {
                label.setText(AppUtils.formatDecimal(premium, 3));
            } else {
                label.setText(AppUtils.formatDecimal(premium, 3));
            }
            // Unlike the prices, the premium is coloured by its own sign.
            AppUtils.setChangeColor(result.getResources(), label, premium);
        }

        return result;
    }
}
