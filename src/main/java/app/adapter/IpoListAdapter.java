/*
 * Binds IPO objects to rows of one shared layout and filters them by a search string. getView
 * picks a section by listType: 30 shows the listed-IPO section and any other value shows the
 * current/upcoming section, with 28 also showing a grey-market price. IpoFilter copies the
 * adapter's rows into allItems under lock, matches each row's lowercased name and code against the
 * constraint, and publishResults refills the adapter with the matches. The overridden mutators
 * hold the same lock as that copy. One click listener serves every clickable view, and each view's
 * tag carries an integer code or a Bundle.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.valletro.android.dm.model.IPO;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.common.LogonConfig;
import convert.CountParser;
import app.theme.ThemeResourceSets;

public class IpoListAdapter extends ArrayAdapter<IPO> {

	/**
	 * Starts as the constructor's list and is replaced by each published filter result; getView
	 * reads rows through getItem, not through this field.
	 */
	private List<IPO> items;

	/**
	 * Unfiltered rows that every search runs against; null until the first filtering pass.
	 */
	private ArrayList<IPO> allItems;

	// for thread-safe operations
	private final Object lock = new Object();

	/**
	 * Shared by the code, quote, industry and calculator views, so the listener has to tell them
	 * apart by view and tag.
	 */
	private View.OnClickListener clickListener;

	/**
	 * Defaults to 0, which selects the current/upcoming section without the grey price.
	 */
	private int listType;

	/**
	 * Nothing is redrawn here; the new type only shows in views bound after the call.
	 */
	public void setListType(int listType) {
		this.listType = listType;
	}

	/**
	 * Each mutator holds lock so the background copy in performFiltering never reads the list
	 * while it is being changed.
	 */
	@Override
	public void clear() {
		synchronized (lock) {
			super.clear();
		}
	}

	@Override
	public void add(IPO object) {
		synchronized (lock) {
			super.add(object);
		}
	}

	@Override
	public void insert(IPO object, int index) {
		synchronized (lock) {
			super.insert(object, index);
		}
	}

	@Override
	public void remove(IPO object) {
		synchronized (lock) {
			super.remove(object);
		}
	}

	public IpoListAdapter(Context context, List<IPO> objects, View.OnClickListener clickListener) {
		// ArrayAdapter fills text_view_desp with the item's toString, which getView then
		// overwrites with the name.
		super(context, R.layout.list_item_ipo, R.id.text_view_desp, objects);

		this.clickListener = clickListener;
		this.items = objects;
	}

	@Override
	public Filter getFilter() {
		// Created once and reused, so allItems survives from one search to the next.
		if (filter == null)
			filter = new IpoFilter();

		return filter;
	}

	private IpoFilter filter;

	private class IpoFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// The snapshot is taken again when the adapter holds rows it lacks, that is after the
			// list was reloaded; sorting or filtering keeps it. performFiltering runs off the UI
			// thread, so the copy shares the lock with the overridden mutators.
			synchronized (lock) {
				ArrayList<IPO> rows = new ArrayList<IPO>(getCount());
				for (int i = 0; i < getCount(); i++) {
					rows.add(getItem(i));
				}
				// With allItems [A, B, C] and a filtered adapter holding [A], the snapshot is
				// kept; after a reload that adds D, containsAll fails and the snapshot becomes the
				// current rows.
				if (allItems == null || !allItems.containsAll(rows)) {
					allItems = rows;
				}
			}

			// An empty or null constraint returns a copy of the whole snapshot, which restores
			// every row when the search box is cleared.
			if (constraint == null || constraint.length() == 0) {
				synchronized (lock) {
					ArrayList<IPO> list = new ArrayList<IPO>(allItems);
					results.values = list;
					results.count = list.size();
				}
			} else {
				String searchStr = constraint.toString().toLowerCase();

				ArrayList<IPO> list = allItems;
				int count = list.size();

				final ArrayList<IPO> newValues = new ArrayList<IPO>(count);

				for (int i = 0; i < count; i++) {
					final IPO value = list.get(i);

					// A row named "Alpha Holdings" with code 1234 gives "alpha holdings 1234". The
					// code is not zero-padded here, so "01234" does not match even if the row
					// shows it that way; a missing code contributes "0".
					String valueStr = ((IPO) value).getStringExtra("name").toLowerCase() + " "
							+ String.valueOf(((IPO) value).getIntExtra("code", 0));

					if (valueStr.contains(searchStr)) {
						// add if the value itself contains the search string
						newValues.add(value);
					} else {
						// add if a word in the value contains the search
						// string
						String[] words = valueStr.split(" ");
						int wordCount = words.length;
						for (int k = 0; k < wordCount; k++) {
							if (words[k].contains(searchStr)) {
								newValues.add(value);
								break;
							}
						}
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread; clear and add go through the locked overrides, so the adapter
			// ends up holding exactly the matched rows.
			items = (List) results.values;

			clear();
			int size = items.size();
			for (int i = 0; i < size; i++) {
				add(items.get(i));
			}

			// Zero matches invalidates the data set instead of only reporting a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both sections sit in every row and convertView may be recycled from the other type, so
		// each branch sets the visibility of both sections and resets tags and listeners it does
		// not use.
		View view = super.getView(position, convertView, parent);
		IPO ipo = getItem(position);

		if (listType == 30) {
			view.findViewById(R.id.linear_layout_current_upcoming_ipo).setVisibility(View.GONE);
			view.findViewById(R.id.linear_layout_listed_ipo).setVisibility(View.VISIBLE);

			((TextView) view.findViewById(R.id.text_view_desp)).setText(ipo.getStringExtra("name"));

			TextView textView = (TextView) view.findViewById(R.id.text_view_code);
			textView.setText(AppUtils.formatFixed(ipo.getIntExtra("code", 0), 5, false));
			textView.setTextColor(view.getResources().getColor(ThemeResourceSets.blueClickablePalette[AppUtils.marketType]));
			// The tag is the integer code, which the listener reads to know which stock was
			// tapped.
			textView.setTag(ipo.getIntExtra("code", 0));
			textView.setOnClickListener(clickListener);

			// related quote
			view.findViewById(R.id.button_related_quote).setVisibility(View.VISIBLE);
			view.findViewById(R.id.button_related_quote).setTag(ipo.getIntExtra("code", 0));
			view.findViewById(R.id.button_related_quote).setOnClickListener(clickListener);

			// industry
			textView = (TextView) view.findViewById(R.id.text_view_industry_2);
			textView.setText(ipo.getStringExtra("inductry_name"));

			// The industry code is made clickable only when NumberFormat consumes the whole
			// string, meaning the parse index reaches its length, and it parses as a plain
			// integer. Otherwise the listener is removed and the tag is reset to 0.
			ParsePosition position1 = new ParsePosition(0);
			String industryCode = ipo.getStringExtra("industry_code");
			// parse returns null instead of throwing when nothing can be read, and the index stays
			// 0.
			NumberFormat.getInstance().parse(industryCode, position1);
			if (industryCode.length() == position1.getIndex()) {
				// "12a" stops at index 2 of 3, so it is not clickable. "1,234" can be consumed in
				// full by a grouping locale but fails parseInt, and "" passes the length check but
				// also fails parseInt; both reach the catch and get tag 0.
				try {
					textView.setTag(Integer.parseInt(ipo.getStringExtra("industry_code")));
					textView.setOnClickListener(clickListener);
				} catch (NumberFormatException e) {
					textView.setOnClickListener(null);
					textView.setTag(0);
				}
			} else {
				textView.setOnClickListener(null);
				textView.setTag(0);
			}

			// issue price
			textView = (TextView) view.findViewById(R.id.text_view_issue);
			// NaN is the missing-value default, shown as the nan string instead of a number.
			float issuePrice = ipo.getFloatExtra("issue_price", Float.NaN);
			if (!Float.isNaN(issuePrice)) {
				textView.setText(AppUtils.formatDecimal(issuePrice, 3));
			} else {
				textView.setText(R.string.nan);
			}

			// last price
			textView = (TextView) view.findViewById(R.id.text_view_last);
			float last = ipo.getFloatExtra("last", Float.NaN);
			if (!Float.isNaN(last)) {
				textView.setText(AppUtils.formatDecimal(last, 3));
			} else {
				textView.setText(R.string.nan);
			}

			textView = (TextView) view.findViewById(R.id.text_view_pct_chg_on_list_day);
			float changeOnListingDate = ipo.getFloatExtra("per_change_in_listed_date", Float.NaN);
			if (!Float.isNaN(changeOnListingDate)) {
				// Digits come from getDefaultDigits for the value, and a percent sign is appended
				// after formatting.
				textView.setText(AppUtils.formatSigned((double) changeOnListingDate, true, AppUtils.getDefaultDigits((double) changeOnListingDate)) + "%");
				AppUtils.setChangeColor(view.getResources(), textView, changeOnListingDate);
			} else {
				textView.setText(R.string.nan);
				// A missing change is coloured from the green palette for the current marketType,
				// while the accumulated change at the next field uses the gray palette.
				textView.setTextColor(view.getResources().getColor(ThemeResourceSets.indicesBarGreenPalette[AppUtils.marketType]));
			}

			textView = (TextView) view.findViewById(R.id.text_view_change);
			float change = ipo.getFloatExtra("change", Float.NaN);
			if (!Float.isNaN(change)) {
				textView.setText(AppUtils.formatSigned(change, true, -1));
				AppUtils.setChangeColor(view.getResources(), textView, change);
			} else {
				textView.setText(R.string.nan);
				textView.setTextColor(view.getResources().getColor(ThemeResourceSets.indicesBarGreenPalette[AppUtils.marketType]));
			}

			textView = (TextView) view.findViewById(R.id.text_view_acc_pct_chg);
			float accumulatedChange = ipo.getFloatExtra("acc_per_change", Float.NaN);
			if (!Float.isNaN(accumulatedChange)) {
				textView.setText(AppUtils.formatSigned((double) accumulatedChange, true, AppUtils.getDefaultDigits((double) accumulatedChange)) + "%");
				AppUtils.setChangeColor(view.getResources(), textView, accumulatedChange);
			} else {
				textView.setText(R.string.nan);
				textView.setTextColor(view.getResources().getColor(ThemeResourceSets.grayPalette[AppUtils.marketType]));
			}

			textView = (TextView) view.findViewById(R.id.text_view_change_pct);
			float dayChange = ipo.getFloatExtra("pct_change", Float.NaN);
			if (!Float.isNaN(dayChange)) {
				textView.setText(AppUtils.formatSigned((double) dayChange, true, AppUtils.getDefaultDigits((double) dayChange)) + "%");
				AppUtils.setChangeColor(view.getResources(), textView, dayChange);
			} else {
				textView.setText(R.string.nan);
				textView.setTextColor(view.getResources().getColor(ThemeResourceSets.indicesBarGreenPalette[AppUtils.marketType]));
			}

			// over-sub rate
			textView = (TextView) view.findViewById(R.id.text_view_over_sub_rate);
			float overSubRate = ipo.getFloatExtra("over_sub_rate", Float.NaN);
			if (!Float.isNaN(overSubRate)) {
				textView.setText(AppUtils.formatDecimal(overSubRate, 1));
			} else {
				textView.setText(R.string.nan);
			}

			// 1-lot success
			textView = (TextView) view.findViewById(R.id.text_view_1_lot_success_rate);
			float oneLotSuccessRate = ipo.getFloatExtra("1_lot_success_rate", Float.NaN);
			if (!Float.isNaN(oneLotSuccessRate)) {
				textView.setText(AppUtils.formatDecimal(oneLotSuccessRate, 1));
			} else {
				textView.setText(R.string.nan);
			}

			// listed date
			textView = (TextView) view.findViewById(R.id.text_view_list_date_2);
			// A missing listed_date defaults to 0 and is shown as the epoch date, not left blank.
			textView.setText(LogonConfig.DIVIDEND_DATE_FORMAT.format(new Date(ipo.getLongExtra("listed_date", 0))));

			textView = (TextView) view.findViewById(R.id.text_view_trade_currency_2);
			textView.setText(AppUtils.getCurrencyName(view.getContext(), ipo.getStringExtra("trade_currency")));
		} else {
			view.findViewById(R.id.linear_layout_current_upcoming_ipo).setVisibility(View.VISIBLE);
			view.findViewById(R.id.linear_layout_listed_ipo).setVisibility(View.GONE);

			((TextView) view.findViewById(R.id.text_view_desp)).setText(ipo.getStringExtra("name"));

			TextView textView = (TextView) view.findViewById(R.id.text_view_code);
			textView.setText(AppUtils.formatFixed(ipo.getIntExtra("code", 0), 5, false));
			// Here the code is not clickable; the null listener and 0 tag clear state a recycled
			// listed row may carry.
			textView.setTextColor(view.getResources().getColor(ThemeResourceSets.darkBluePalette[AppUtils.marketType]));
			textView.setOnClickListener(null);
			textView.setTag(0);

			// related quote
			view.findViewById(R.id.button_related_quote).setVisibility(View.GONE);

			// industry
			textView = (TextView) view.findViewById(R.id.text_view_industry);
			textView.setText(ipo.getStringExtra("inductry_name"));

			ParsePosition position1 = new ParsePosition(0);
			String industryCode = ipo.getStringExtra("industry_code");
			NumberFormat.getInstance().parse(industryCode, position1);
			// Unlike the listed section, the tag is whatever CountParser.INSTANCE.parse returns,
			// with no catch around it.
			if (industryCode.length() == position1.getIndex()) {
				textView.setOnClickListener(clickListener);
				textView.setTag(CountParser.INSTANCE.parse(ipo.getStringExtra("industry_code")));
			} else {
				textView.setOnClickListener(null);
				textView.setTag(0);
			}

			// calculator
			Bundle tag = new Bundle();
			// The calculator button's tag is a Bundle rather than an Integer; missing fields
			// default to 0.0f instead of NaN.
			tag.putFloat("price", ipo.getFloatExtra("upper_limit", 0.0f));
			tag.putFloat("sfc_transaction_levy", ipo.getFloatExtra("transaction_levy", 0.0f));
			tag.putFloat("ex_trade_fee", ipo.getFloatExtra("ex_trade_fee", 0.0f));
			view.findViewById(R.id.button_calculator).setTag(tag);
			view.findViewById(R.id.button_calculator).setOnClickListener(clickListener);

			// offer date
			((TextView) view.findViewById(R.id.text_view_offer_date)).setText(ipo.getStringExtra("offer_day"));

			// offer price
			((TextView) view.findViewById(R.id.text_view_offer_price)).setText(ipo.getStringExtra("offer_price"));

			// trade currency
			((TextView) view.findViewById(R.id.text_view_trade_currency)).setText(AppUtils.getCurrencyName(view.getContext(), ipo.getStringExtra("trade_currency")));

			// lotsize
			long lotSize = ipo.getLongExtra("lotsize", Long.MIN_VALUE);
			TextView lotSizeView = (TextView) view.findViewById(R.id.text_view_lot_size);
			// Long.MIN_VALUE is the missing-lotsize default, so a real lot size of that value
			// would also show as nan.
			if (lotSize == Long.MIN_VALUE) {
				lotSizeView.setText(R.string.nan);
			} else {
				lotSizeView.setText(String.valueOf(lotSize));
			}

			// entry fee
			textView = (TextView) view.findViewById(R.id.text_view_entry_fee);
			// The fee is read twice: first with a NaN default to detect absence, then with 0.0f to
			// format the present value.
			if (!Float.isNaN(ipo.getFloatExtra("entry_fee", Float.NaN))) {
				textView.setText("$" + AppUtils.formatFixed(ipo.getFloatExtra("entry_fee", 0.0f), 1, true));
			} else {
				textView.setText(R.string.nan);
			}

			// listed date
			textView = (TextView) view.findViewById(R.id.text_view_list_date);
			textView.setText(LogonConfig.DIVIDEND_DATE_FORMAT.format(new Date(ipo.getLongExtra("listed_date", 0))));

			// grey market
			if (listType == 28) {
				((TextView) view.findViewById(R.id.text_view_grey_price_text)).setVisibility(View.VISIBLE);
				TextView greyPriceTextView = (TextView) view.findViewById(R.id.text_view_grey_price);
				greyPriceTextView.setVisibility(View.VISIBLE);
				float greyPrice = ipo.getFloatExtra("market_price", Float.NaN);
				if (!Float.isNaN(greyPrice)) {
					// Printed without rounding, so 1.5f shows as "1.5" unlike the formatted prices
					// in the listed section.
					greyPriceTextView.setText(String.valueOf(greyPrice));
				} else {
					greyPriceTextView.setText(R.string.nan);
				}
			} else {
				((TextView) view.findViewById(R.id.text_view_grey_price_text)).setVisibility(View.INVISIBLE);
				((TextView) view.findViewById(R.id.text_view_grey_price)).setVisibility(View.INVISIBLE);
			}
		}

		return view;
	}

}
