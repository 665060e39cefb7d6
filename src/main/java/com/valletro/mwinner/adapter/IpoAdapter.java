/*
 * Binds IPO records into list rows in one of two layouts, and filters those rows by a search text.
 * The value set through setType decides, on every getView call, whether a row shows the listed
 * block (page id 30) or the current/upcoming block. Clickable parts of a row carry an id or a
 * Bundle as their tag and share the one click listener given to the constructor. Filtering copies
 * the adapter's list the first time it runs and always searches that copy. It then refills the
 * adapter with the matches through clear and add, which hold the same lock as insert and remove.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.valletro.android.dm.C;
import com.valletro.android.dm.model.IPO;
import com.valletro.dzh.R;
import com.valletro.mwinner.Res;
import com.valletro.mwinner.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter to handle IPO screen
 */
public class IpoAdapter extends ArrayAdapter<IPO> {
	// The lock that synchronizes on.
	private final Object mLock = new Object();

	/**
	 * Shared by every clickable view in every row; it tells the views apart by their id and reads
	 * the stock code, industry code or calculator Bundle from their tag.
	 */
	private View.OnClickListener mOnClickListener;

	/** ArrayList which made a copy of the objects when concatenating a filter */
	private ArrayList<IPO> mOriginalValues;

	/** The filter used to filter entity */
	private ArrayFilter mFilter;
	/**
	 * Starts as the constructor's list, and is replaced by each filter result in publishResults.
	 */
	private List<IPO> mIpoList;
	/**
	 * Read on each getView call: 30 selects the listed layout, and 28 also changes the offer-price
	 * colour and shows the grey-price fields. It stays 0 until setType is called.
	 */
	private int mPageId;

	/**
	 * Constructor
	 */
	public IpoAdapter(Context context, List<IPO> entry, View.OnClickListener l) {
		// The layout and the text_view_desp id let the base adapter create or reuse the row;
		// getView then overwrites that text with the record's name.
		super(context, R.layout.list_item_ipo, R.id.text_view_desp, entry);
		mOnClickListener = l;
		mIpoList = entry;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);

		IPO entity = getItem(position);

		// Both branches set the visibility of both layout blocks, so a row recycled from the other
		// mode is reset before it is filled.
		if (this.mPageId == 30) {
			// listed IPO

			row.findViewById(R.id.linear_layout_current_upcoming_ipo).setVisibility(View.GONE);
			row.findViewById(R.id.linear_layout_listed_ipo).setVisibility(View.VISIBLE);

			// desp
			TextView textViewDesp = (TextView) row.findViewById(R.id.text_view_desp);
			textViewDesp.setText(entity.getStringExtra("name"));

			// code
			TextView tvCode = (TextView) row.findViewById(R.id.text_view_code);
			tvCode.setText(Util.format(entity.getIntExtra("code", 0), 5, false));
			tvCode.setTextColor(row.getResources()
					.getColor(Res.COLOR_BLUE_CLICKABLE_TO_BLUE_NON_DATA[Util.THEME]));
			// Tagged with the numeric code so the shared listener can tell which stock was tapped;
			// the related-quote button gets the same tag below.
			tvCode.setTag(entity.getIntExtra("code", 0));
			tvCode.setOnClickListener(this.mOnClickListener);

			row.findViewById(R.id.button_related_quote).setVisibility(View.VISIBLE);
			row.findViewById(R.id.button_related_quote).setTag(
					entity.getIntExtra("code", 0));
			row.findViewById(R.id.button_related_quote).setOnClickListener(this.mOnClickListener);

			// industry
			TextView tvIndustry = (TextView) row.findViewById(R.id.text_view_industry_2);
			tvIndustry.setText(entity.getStringExtra("inductry_name"));
			tvIndustry.setTag(entity.getIntExtra("industry_code", 0));
			tvIndustry.setOnClickListener(this.mOnClickListener);

			float tempNum;

			// issue price
			TextView textViewIssuePrice = (TextView) row.findViewById(R.id.text_view_issue);
			// NaN is the sentinel for a missing value; a missing price shows R.string.nan instead
			// of a number.
			tempNum = entity.getFloatExtra("issue_price", Float.NaN);
			if (!Float.isNaN(tempNum)) {
				textViewIssuePrice.setText(Util.format(tempNum, 3));
			} else {
				textViewIssuePrice.setText(R.string.nan);
			}

			// last
			TextView textViewLast = (TextView) row.findViewById(R.id.text_view_last);
			tempNum = entity.getFloatExtra("last", Float.NaN);
			if (!Float.isNaN(tempNum)) {
				textViewLast.setText(Util.format(tempNum, 3));
			} else {
				textViewLast.setText(R.string.nan);
			}

			// % change on list day
			TextView tvPctChgOnListDay = (TextView) row
					.findViewById(R.id.text_view_pct_chg_on_list_day);

			tempNum = entity.getFloatExtra("per_change_in_listed_date", Float.NaN);
			if (!Float.isNaN(tempNum)) {

				// Only positive values get an explicit "+"; negative and zero values are passed to
				// Util.format with no prefix. For example 3.5 becomes "+" followed by the
				// formatted value and "%".
				if (tempNum > 0) {
					tvPctChgOnListDay.setText("+" + Util.format(tempNum, 2) + "%");
				} else if (tempNum < 0) {
					tvPctChgOnListDay.setText(Util.format(tempNum, 2) + "%");
				} else {
					tvPctChgOnListDay.setText(Util.format(tempNum, 2) + "%");
				}
				// The colour follows the sign of the value; with no value, the else branch uses a
				// fixed theme colour instead.
				Util.setChangeColor(row.getResources(), tvPctChgOnListDay, tempNum);
			} else {
				tvPctChgOnListDay.setText(R.string.nan);
				tvPctChgOnListDay.setTextColor(row.getResources().getColor(
						Res.COLOR_BLACK_TO_ORANGE[Util.THEME]));
			}

			// change
			TextView tvChg = (TextView) row.findViewById(R.id.text_view_change);

			tempNum = entity.getFloatExtra("change", Float.NaN);
			if (!Float.isNaN(tempNum)) {
				if (tempNum > 0) {
					tvChg.setText("+" + Util.format(tempNum, 3));
				} else if (tempNum < 0) {
					tvChg.setText(Util.format(tempNum, 3));
				} else {
					tvChg.setText(Util.format(tempNum, 3));
				}
				Util.setChangeColor(row.getResources(), tvChg, tempNum);
			} else {
				tvChg.setText(R.string.nan);
				tvChg.setTextColor(row.getResources().getColor(
						Res.COLOR_BLACK_TO_ORANGE[Util.THEME]));
			}

			// acc change pct
			TextView tvAccPctChg = (TextView) row.findViewById(R.id.text_view_acc_pct_chg);

			tempNum = entity.getFloatExtra("acc_per_change", Float.NaN);
			if (!Float.isNaN(tempNum)) {

				if (tempNum > 0) {
					tvAccPctChg.setText("+" + Util.format(tempNum, 2) + "%");
				} else if (tempNum < 0) {
					tvAccPctChg.setText(Util.format(tempNum, 2) + "%");
				} else {
					tvAccPctChg.setText(Util.format(tempNum, 2) + "%");
				}
				Util.setChangeColor(row.getResources(), tvAccPctChg, tempNum);
			} else {
				tvAccPctChg.setText(R.string.nan);
				tvAccPctChg.setTextColor(row.getResources().getColor(
						Res.COLOR_BLACK_TO_ORANGE[Util.THEME]));
			}

			// change pct
			TextView tvPctChg = (TextView) row.findViewById(R.id.text_view_change_pct);

			// Percentage change is formatted to 3 decimals, while the list-day and accumulated
			// percentages above use 2.
			tempNum = entity.getFloatExtra("pct_change", Float.NaN);
			if (!Float.isNaN(tempNum)) {
				if (tempNum > 0) {
					tvPctChg.setText("+" + Util.format(tempNum, 3) + "%");
				} else if (tempNum < 0) {
					tvPctChg.setText(Util.format(tempNum, 3) + "%");
				} else {
					tvPctChg.setText(Util.format(tempNum, 3) + "%");
				}
				Util.setChangeColor(row.getResources(), tvPctChg, tempNum);
			} else {
				tvPctChg.setText(R.string.nan);
				tvPctChg.setTextColor(row.getResources().getColor(
						Res.COLOR_BLACK_TO_ORANGE[Util.THEME]));
			}

			// over subscribe rate
			TextView textViewOverSubscribeRate = (TextView) row
					.findViewById(R.id.text_view_over_sub_rate);
			tempNum = entity.getFloatExtra("over_sub_rate", Float.NaN);
			if (!Float.isNaN(tempNum)) {
				textViewOverSubscribeRate.setText(Util.format(tempNum, 1));
			} else {
				textViewOverSubscribeRate.setText(R.string.nan);
			}
			// 1_lot_success_rate

			TextView text_view_1_lot_success_rate = (TextView) row
					.findViewById(R.id.text_view_1_lot_success_rate);
			tempNum = entity.getFloatExtra("1_lot_success_rate", Float.NaN);
			if (!Float.isNaN(tempNum)) {
				text_view_1_lot_success_rate.setText(Util.format(tempNum, 1));
			} else {
				text_view_1_lot_success_rate.setText(R.string.nan);
			}

			// list date
			TextView tvListDate = (TextView) row.findViewById(R.id.text_view_list_date_2);
			// A missing listed_date falls back to 0L, which formats as the epoch date, not as a
			// blank.
			tvListDate.setText(C.DATE_FORMAT_NO_TIME_2.format(new Date(entity
					.getLongExtra("listed_date", 0L))));

			// currency
			TextView tvCurrency = (TextView) row.findViewById(R.id.text_view_trade_currency_2);
			tvCurrency.setText(Util.getCurrencyDisplay(row.getContext(),
					entity.getStringExtra("trade_currency")));

		} else {
			// current/upcoming IPO

			row.findViewById(R.id.linear_layout_current_upcoming_ipo).setVisibility(View.VISIBLE);
			row.findViewById(R.id.linear_layout_listed_ipo).setVisibility(View.GONE);

			// desp
			TextView textViewDesp = (TextView) row.findViewById(R.id.text_view_desp);
			textViewDesp.setText(entity.getStringExtra("name"));

			// code
			TextView tvCode = (TextView) row.findViewById(R.id.text_view_code);
			tvCode.setText(Util.format(entity.getIntExtra("code", 0), 5, false));
			tvCode.setTextColor(row.getResources().getColor(
					Res.COLOR_DARK_BLUE_TO_BLUE_NON_DATA[Util.THEME]));
			// Clears a listener that a recycled listed-mode row may have set, so the code is not
			// clickable in this mode.
			tvCode.setOnClickListener(null);

			row.findViewById(R.id.button_related_quote).setVisibility(View.GONE);

			// industry
			TextView tvIndustry = (TextView) row.findViewById(R.id.text_view_industry);
			tvIndustry.setText(entity.getStringExtra("inductry_name"));
			tvIndustry.setTag(entity.getIntExtra("industry_code", 0));
			tvIndustry.setOnClickListener(this.mOnClickListener);

			// calculator
			Bundle preData = new Bundle();
			// The calculator gets its inputs from the button's tag: the upper limit as price, plus
			// the levy and fee. Missing values default to 0 rather than NaN.
			preData.putFloat("price",
					entity.getFloatExtra("upper_limit", 0));
			preData.putFloat("sfc_transaction_levy",
					entity.getFloatExtra("transaction_levy", 0));
			preData.putFloat("ex_trade_fee",
					entity.getFloatExtra("ex_trade_fee", 0));
			row.findViewById(R.id.button_calculator).setTag(preData);
			row.findViewById(R.id.button_calculator).setOnClickListener(mOnClickListener);

			// offer date
			TextView tvOfferDate = (TextView) row.findViewById(R.id.text_view_offer_date);
			tvOfferDate.setText(entity.getStringExtra("offer_day"));

			// offer price
			TextView tvOfferPrice = (TextView) row.findViewById(R.id.text_view_offer_price);
			String offerPriceString = entity.getStringExtra("offer_price");
			tvOfferPrice.setText(offerPriceString);
			// On page 28 an offer price of "N/A", in any letter case, gets the breaking-news
			// colour; every other page, and any other value, uses green.
			if (mPageId == 28) {
				if (offerPriceString.equalsIgnoreCase("N/A")) {
					tvOfferPrice.setTextColor(this.getContext().getResources()
							.getColor(Res.NEWS_BREAKING_NEWS_COLOR[Util.THEME]));
				} else {
					tvOfferPrice.setTextColor(this.getContext().getResources()
							.getColor(Res.COLOR_GREEN[Util.THEME]));
				}
			} else {
				tvOfferPrice.setTextColor(this.getContext().getResources()
						.getColor(Res.COLOR_GREEN[Util.THEME]));
			}

			// currency
			TextView tvCurrency = (TextView) row.findViewById(R.id.text_view_trade_currency);
			tvCurrency.setText(Util.getCurrencyDisplay(row.getContext(),
					entity.getStringExtra("trade_currency")));

			// lot size
			long lotSize = entity.getLongExtra("lotsize", Long.MIN_VALUE);
			TextView tvLotSize = (TextView) row.findViewById(R.id.text_view_lot_size);
			// Long.MIN_VALUE marks a missing lot size and shows R.string.nan; any other value is
			// shown as a plain decimal.
			if (lotSize == Long.MIN_VALUE) {
				tvLotSize.setText(R.string.nan);
			} else {
				tvLotSize.setText(String.valueOf(lotSize));
			}

			// fee
			TextView tvEntryFee = (TextView) row.findViewById(R.id.text_view_entry_fee);
			tvEntryFee.setText("$" + Util.format(entity.getFloatExtra("entry_fee", 0), 1, true));

			// list date
			TextView tvListDate = (TextView) row.findViewById(R.id.text_view_list_date);
			tvListDate.setText(C.DATE_FORMAT_NO_TIME_2.format(new Date(entity
					.getLongExtra("listed_date", 0L))));

			// grey market price
			if (mPageId == 28) {
				TextView textViewText = (TextView) row.findViewById(R.id.text_view_grey_price_text);
				textViewText.setVisibility(View.VISIBLE);

				TextView textViewGreyPrice = (TextView) row.findViewById(R.id.text_view_grey_price);
				textViewGreyPrice.setVisibility(View.VISIBLE);
				float greyPrice = entity.getFloatExtra("market_price", Float.NaN);

				if (!Float.isNaN(greyPrice)) {
					textViewGreyPrice.setText(String.valueOf(greyPrice));
				} else {
					textViewGreyPrice.setText(R.string.nan);
				}
			} else {
				TextView textViewText = (TextView) row.findViewById(R.id.text_view_grey_price_text);
				textViewText.setVisibility(View.INVISIBLE);

				TextView textViewGreyPrice = (TextView) row.findViewById(R.id.text_view_grey_price);
				textViewGreyPrice.setVisibility(View.INVISIBLE);
			}

		}

		return row;
	}

	/**
	 * Set the type of the listView show "Current and Upcoming" or "Listed"
	 * 
	 * @param pageId
	 */
	public void setType(int pageId) {
		// Takes effect only when rows are next drawn; nothing here triggers a redraw.
		mPageId = pageId;
	}

	/**
	 * Get the filter of the list, creating it on first use
	 */
	@Override
	public Filter getFilter() {
		// Created lazily and reused, so the snapshot in mOriginalValues lasts across searches.
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	/**
	 * <p>
	 * An array filter constrains the content of the array adapter with a prefix.
	 * Each item whose name and code do not contain the supplied prefix is removed from the list.
	 * </p>
	 */
	private class ArrayFilter extends Filter {

		/**
		 * Runs off the UI thread, so the snapshot copy is taken under mLock. The first call copies
		 * mIpoList, and every later search filters that same copy.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = new ArrayList<IPO>(mIpoList);
				}
			}

			// An empty or null search returns a fresh copy of the full snapshot, which restores
			// the whole list.
			if (prefix == null || prefix.length() == 0) {
				ArrayList<IPO> list;
				synchronized (mLock) {
					list = new ArrayList<IPO>(mOriginalValues);
				}
				results.values = list;
				results.count = list.size();
			} else {
				// Matching is case-insensitive: the search text and each record's "name code"
				// string are lowercased.
				String prefixString = prefix.toString().toLowerCase();

				ArrayList<IPO> values = mOriginalValues;
				int count = values.size();

				ArrayList<IPO> newValues = new ArrayList<IPO>(count);

				for (int i = 0; i < count; i++) {
					IPO value = values.get(i);
					// The code is appended as a plain decimal, so name "Alpha Ltd" with code 700
					// gives "alpha ltd 700"; a search for "ltd" or "70" matches it.
					String valueText = value.getStringExtra("name").toLowerCase() + " "
							+ String.valueOf(value.getIntExtra("code", 0));

					// First match against the whole, non-splitted value
					if (valueText.contains(prefixString)) {
						newValues.add(value);
					} else {
						final String[] words = valueText.split(" ");
						final int wordCount = words.length;

						// Start at index 0, in case valueText starts with space(s)
						for (int k = 0; k < wordCount; k++) {
							if (words[k].contains(prefixString)) {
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

		/**
		 * Runs on the UI thread. It rebuilds the adapter's contents from the result list one add
		 * at a time.
		 */
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// noinspection unchecked
			mIpoList = (List<IPO>) results.values;
			IpoAdapter.this.clear();
			int n = mIpoList.size();
			for (int i = 0; i < n; i++) {
				IpoAdapter.this.add(mIpoList.get(i));
			}
			// An empty result invalidates the data set instead of reporting a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * Each mutating override holds mLock so the base list is not changed while performFiltering is
	 * copying it.
	 */
	@Override
	public void add(IPO object) {
		synchronized (mLock) {
			super.add(object);
		}
	}

	@Override
	public void clear() {
		synchronized (mLock) {
			super.clear();
		}
	}

	@Override
	public void insert(IPO object, int index) {
		synchronized (mLock) {
			super.insert(object, index);
		}
	}

	@Override
	public void remove(IPO object) {
		synchronized (mLock) {
			super.remove(object);
		}
	}
}
