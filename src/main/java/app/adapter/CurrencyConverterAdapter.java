/*
 * Lists currencies, each with a flag, an amount, a label and an optional bullet, and can scale
 * every amount by one multiplier rate. Flag drawables and the symbol and name arrays are loaded
 * once in the constructor. They are indexed by each currency's "id" extra, so an id must fall
 * within all three. The flag and the data container carry the row position as their tag and share
 * one click listener. When the rate is NaN, the stored value is only reformatted; otherwise it is
 * multiplied by the rate first.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.android.dm.model.Currency;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;

import java.util.List;
import java.util.Locale;

public class CurrencyConverterAdapter extends ArrayAdapter<Currency> {

	private View.OnClickListener clickListener;
	private Drawable[] flagIcons;
	private int blankFlagResId;
	private String[] currencyNames;
	private String[] currencySymbols;
	private double rate;

	/**
	 * The constructor
	 */
	public CurrencyConverterAdapter(Context context, List<Currency> objects, View.OnClickListener clickListener) {
		// NaN marks "no rate", which getView treats as showing each currency's own value
		// unconverted.
		this(context, objects, clickListener, Double.NaN);
	}

	public CurrencyConverterAdapter(Context context, List<Currency> objects, View.OnClickListener clickListener, double rate) {
		// ArrayAdapter inflates and recycles list_item_currency_converter and writes the item's
		// text into the label view; getView later overwrites that label.
		super(context, R.layout.list_item_currency_converter, R.id.text_view_currency_label, objects);
		this.clickListener = clickListener;
		this.rate = rate;
		loadResources(context);
	}

	/**
	 * Loads resources
	 * 
	 * @param context
	 */
	private void loadResources(Context context) {
		blankFlagResId = R.drawable.currency_blank;

		// Slot order is the id order, so an id of 3 selects the fourth flag. The array has 14
		// slots, so a larger id is out of range.
		flagIcons = new Drawable[14];
		flagIcons[0] = context.getResources().getDrawable(R.drawable.currency_flag_hkd);
		flagIcons[1] = context.getResources().getDrawable(R.drawable.currency_flag_twd);
		flagIcons[2] = context.getResources().getDrawable(R.drawable.currency_flag_krw);
		flagIcons[3] = context.getResources().getDrawable(R.drawable.currency_flag_jpy);
		flagIcons[4] = context.getResources().getDrawable(R.drawable.currency_flag_cny);
		flagIcons[5] = context.getResources().getDrawable(R.drawable.currency_flag_thb);
		flagIcons[6] = context.getResources().getDrawable(R.drawable.currency_flag_sgd);
		flagIcons[7] = context.getResources().getDrawable(R.drawable.currency_flag_gbp);
		flagIcons[8] = context.getResources().getDrawable(R.drawable.currency_flag_eur);
		flagIcons[9] = context.getResources().getDrawable(R.drawable.currency_flag_usd);
		flagIcons[10] = context.getResources().getDrawable(R.drawable.currency_flag_aud);
		flagIcons[11] = context.getResources().getDrawable(R.drawable.currency_flag_cad);
		flagIcons[12] = context.getResources().getDrawable(R.drawable.currency_flag_nzd);
		flagIcons[13] = context.getResources().getDrawable(R.drawable.currency_flag_chf);

		// Symbols and names are looked up by the same id as the flags, so each array's order must
		// match the flag order above.
		currencySymbols = context.getResources().getStringArray(R.array.currency_symbol);
		currencyNames = context.getResources().getStringArray(R.array.currency_name);
	}

	/**
	 * Read on the next bind; passing NaN switches rows back to their unconverted values.
	 */
	public void setRate(double rate) {
		this.rate = rate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		Currency currency = this.getItem(position);
		int id = currency.getIntExtra("id", 0);

		ImageView viewBullet = (ImageView) convertView.findViewById(R.id.image_view_bullet);
		if (currency.getBooleanExtra("show_bullet", false)) {
			viewBullet.setVisibility(View.VISIBLE);
		} else {
			viewBullet.setVisibility(View.INVISIBLE);
		}
		ImageView viewFlag = (ImageView) convertView.findViewById(R.id.image_view_flag);
		viewFlag.setImageDrawable(flagIcons[id]);
		viewFlag.setTag(position);
		viewFlag.setOnClickListener(clickListener);

		View viewDataContainer = convertView.findViewById(R.id.layout_data_container);
		viewDataContainer.setTag(position);
		viewDataContainer.setOnClickListener(clickListener);

		// Stays empty if the conversion below throws, so the row then shows only the symbol and no
		// digits.
		String currencyValue = "";
		if (!Double.isNaN(rate)) {
			try {
				// Grouping commas are stripped before parsing, and Locale.US puts them back with a
				// dot decimal, which the split below relies on. For example, rate 0.128 times
				// "1,000" gives 128.0, shown as "128.000".
				currencyValue = String.format(Locale.US, "%,.3f", (rate * Double.parseDouble(currency.getStringExtra("value").replaceAll(",", ""))));
			} catch (Exception e) {
				AppUtils.logThrowable("CurrencyConverterAdapter", e);
			}
		} else {
			currencyValue = currency.getStringExtra("value");
			if (currencyValue != null) {
				// With no rate, a non-null value is normalised to the same three-decimal,
				// comma-grouped form; a null value becomes an empty amount.
				currencyValue = String.format(Locale.US, "%,.3f", Double.parseDouble(currencyValue.replaceAll(",", "")));
			} else {
				currencyValue = "";
			}
		}
		// Finds the split between integer and decimal text. For example, "1,234.500" splits into
		// "1,234" and ".500"; without a dot the whole string is the integer part and the decimal
		// part is empty.
		int posDecimal = currencyValue.indexOf(".");
		if (posDecimal < 0) {
			posDecimal = currencyValue.length();
		}

		// A clicked currency shows the whole amount in one view, without its symbol, on the blank
		// background, and hides the decimal view. Otherwise the symbol is prefixed to the integer
		// part and the decimals go in their own view.
		if (currency.getBooleanExtra("is_clicked", false)) {
			TextView textViewIntegerPart = (TextView) convertView.findViewById(R.id.text_view_integer_part);
			textViewIntegerPart.setText(currencyValue);
			textViewIntegerPart.setVisibility(View.VISIBLE);
			textViewIntegerPart.setBackgroundResource(blankFlagResId);
			TextView textViewDecimalPart = (TextView) convertView.findViewById(R.id.text_view_decimal_part);
			textViewDecimalPart.setVisibility(View.GONE);
		} else {
			TextView textViewIntegerPart = (TextView) convertView.findViewById(R.id.text_view_integer_part);
			textViewIntegerPart.setText(currencySymbols[id] + currencyValue.substring(0, posDecimal));
			textViewIntegerPart.setVisibility(View.VISIBLE);
			// Resource 0 clears the blank background that a recycled row may carry from the
			// clicked state.
			textViewIntegerPart.setBackgroundResource(0);
			TextView textViewDecimalPart = (TextView) convertView.findViewById(R.id.text_view_decimal_part);
			textViewDecimalPart.setVisibility(View.VISIBLE);
			textViewDecimalPart.setText(currencyValue.substring(posDecimal));
		}
		TextView textViewCurrencyLabel = (TextView) convertView.findViewById(R.id.text_view_currency_label);

		// A "name" extra on the item takes precedence; only when it is null does the label fall
		// back to the name from the resource array.
		textViewCurrencyLabel.setText(currency.getStringExtra("symbol") + " " + (currency.getStringExtra("name") == null ? currencyNames[id] : currency.getStringExtra("name")));

		return convertView;
	}
}
