/*
 * Binds each Ah item to a list row that shows an H-share quote and an A-share quote side by side,
 * plus a premium. getView lets ArrayAdapter inflate or recycle the row, then overwrites each field
 * from the item's extras. NaN values show as "N/A", positive changes get a "+" prefix, and the
 * last price, change and percent change are coloured by the change's sign. Both share cells carry
 * the one listener passed in, with the symbol as the view tag, so the listener can tell which
 * share was tapped.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.dm.model.Ah;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;

import app.theme.ThemeResourceSets;

import java.util.List;

public class AhListAdapter extends ArrayAdapter<Ah> {

	private View.OnClickListener clickListener;

	public AhListAdapter(Context context, List<Ah> ahList, View.OnClickListener listener) {
		// ArrayAdapter gets the row layout and the text_view_desp id. Its own getView fills that
		// TextView from the item's toString, which is overwritten below.
		super(context, R.layout.list_item_ah, R.id.text_view_desp, ahList);
		clickListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reusing super.getView keeps convertView recycling, so every field below must be set on
		// each call or a recycled row would keep an earlier item's values.
		final View row = super.getView(position, convertView, parent);
		Ah ah = getItem(position);

		View hShareLayout = row.findViewById(R.id.layout_h_share);
		hShareLayout.setOnClickListener(clickListener);
		// The tag is the H symbol as text, "0" when the extra is absent.
		hShareLayout.setTag(String.valueOf(ah.getIntExtra("h_symbol", 0)));

		TextView textViewDesp = (TextView) row.findViewById(R.id.text_view_desp);
		// String.valueOf turns a missing name into the text "null" instead of throwing.
		textViewDesp.setText(String.valueOf(ah.getStringExtra("name")));

		TextView textViewHShare = (TextView) row.findViewById(R.id.text_view_h_share);
		textViewHShare.setText(AppUtils.formatFixed(ah.getIntExtra("h_symbol", 0), 5, false));

		TextView textViewHLast = (TextView) row.findViewById(R.id.text_view_h_last);
		TextView textviewHCh = (TextView) row.findViewById(R.id.text_view_h_change);
		TextView textViewHPChg = (TextView) row.findViewById(R.id.text_view_h_pct_change);

		if (Float.isNaN(ah.getFloatExtra("h_last", 0))) {
			textViewHLast.setText("N/A");
		} else {
			textViewHLast.setText(AppUtils.formatDecimal(ah.getFloatExtra("h_last", 0), 3));
		}

		// The sign of the H change picks the prefix: positive values such as 0.25 get a leading
		// "+", while negative and zero values take the formatter's output as is.
		float f = ah.getFloatExtra("h_ch", 0);
		if (Float.isNaN(f)) {
			textviewHCh.setText("N/A");
			textViewHPChg.setText("N/A");
		} else if (f < 0) {
			textviewHCh.setText(AppUtils.formatDecimal(ah.getFloatExtra("h_ch", 0), 3));
			textViewHPChg.setText(AppUtils.formatDecimal(ah.getFloatExtra("h_pct_ch", 0), 3));
		} else if (f > 0) {
			textViewHPChg.setText("+" + AppUtils.formatDecimal(ah.getFloatExtra("h_pct_ch", 0), 3));
			textviewHCh.setText("+" + AppUtils.formatDecimal(ah.getFloatExtra("h_ch", 0), 3));
		} else {
			textviewHCh.setText(AppUtils.formatDecimal(ah.getFloatExtra("h_ch", 0), 3));
			textViewHPChg.setText(AppUtils.formatDecimal(ah.getFloatExtra("h_pct_ch", 0), 3));
		}
		// The last price is coloured by the change, not by its own value, so all three H fields
		// share one colour.
		AppUtils.setChangeColor(row.getResources(), textviewHCh, f);
		AppUtils.setChangeColor(row.getResources(), textViewHPChg, f);
		AppUtils.setChangeColor(row.getResources(), textViewHLast, f);

		TextView textViewAShare = (TextView) row.findViewById(R.id.text_view_a_share);
		textViewAShare.setText(ah.getStringExtra("a_symbol"));
		// marketType indexes the theme arrays for both the icon and the text colour.
		textViewAShare.setCompoundDrawablesWithIntrinsicBounds(0, 0, ThemeResourceSets.ahClickableButtonIcons[AppUtils.marketType], 0);
		textViewAShare.setOnClickListener(clickListener);
		textViewAShare.setTag(ah.getStringExtra("a_symbol"));
		textViewAShare.setTextColor(getContext().getResources().getColor(ThemeResourceSets.blueClickableColors[AppUtils.marketType]));

		TextView textViewALast = (TextView) row.findViewById(R.id.text_view_a_last);
		TextView textViewACh = (TextView) row.findViewById(R.id.text_view_a_change);
		TextView textViewAPChg = (TextView) row.findViewById(R.id.text_view_a_pct_change);

		if (Float.isNaN(ah.getFloatExtra("a_last", 0))) {
			textViewALast.setText("N/A");
		} else {
			textViewALast.setText(AppUtils.formatDecimal(ah.getFloatExtra("a_last", 0), 3));
		}

		float aCh = ah.getFloatExtra("a_ch", 0);
		if (Float.isNaN(aCh)) {
			textViewACh.setText("N/A");
			textViewAPChg.setText("N/A");
		} else if (aCh > 0) {
			textViewACh.setText("+" + AppUtils.formatDecimal(ah.getFloatExtra("a_ch", 0), 3));
			textViewAPChg.setText("+" + AppUtils.formatDecimal(ah.getFloatExtra("a_pct_ch", 0), 3));
		} else {
			textViewACh.setText(AppUtils.formatDecimal(ah.getFloatExtra("a_ch", 0), 3));
			textViewAPChg.setText(AppUtils.formatDecimal(ah.getFloatExtra("a_pct_ch", 0), 3));
		}
		AppUtils.setChangeColor(row.getResources(), textViewACh, aCh);
		AppUtils.setChangeColor(row.getResources(), textViewAPChg, aCh);
		AppUtils.setChangeColor(row.getResources(), textViewALast, aCh);

		TextView textViewAhPremium = (TextView) row.findViewById(R.id.text_view_ah_pre);
		float premium = ah.getFloatExtra("premium", 0);
		// The colour is set before the NaN check, so a NaN premium is still passed to
		// setChangeColor. Its text comes from the nan string resource, not "N/A".
		AppUtils.setChangeColor(row.getResources(), textViewAhPremium, premium);

		if (Float.isNaN(ah.getFloatExtra("premium", 0))) {
			textViewAhPremium.setText(R.string.nan);
		} else if (premium > 0) {
			textViewAhPremium.setText("+" + AppUtils.formatDecimal(ah.getFloatExtra("premium", 0), 3) + "%");
		} else {
			textViewAhPremium.setText(AppUtils.formatDecimal(ah.getFloatExtra("premium", 0), 3) + "%");
		}
		return row;
	}
}
