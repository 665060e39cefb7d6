/*
 * Binds a list of Stock records to recycled list rows, filling code, name, last price, day change,
 * day range, a price-break badge, a warrant/CBBC badge, bid/ask and one switchable secondary data
 * column. getView reads each value from the stock's extras by key, with missing numbers read as 0,
 * and picks colors and drawables from the sign of the change, Util.CHANGE_COLOR and Util.THEME. It
 * then passes the row to updateDataColume, which fills the two data fields for the mode held in
 * mDisplayDataColumn. The setter flags are read on every bind, so a change only shows on rows
 * bound after it. Every optional view has its visibility set on each bind, so a recycled row
 * carries no state from the stock it showed before.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.Res;
import com.valletro.mwinner.Util;

import java.util.List;

public class LiteStockAdapter extends ArrayAdapter<Stock> {

	/**
	 * Mode values for mDisplayDataColumn. Mode 0 shows the change layout. Every other mode shows
	 * the data-column layout with two fields. updateDataColume hides the data column for any value
	 * outside 0 to 9.
	 */
	public static final int DATA_COLUMN_CHG_CHG_PCT = 0;
	public static final int DATA_COLUMN_VOL_TURN = 1;
	public static final int DATA_COLUMN_PE_YIELD = 2;
	public static final int DATA_COLUMN_NAV_PREMIUM = 3;
	public static final int DATA_COLUMN_MARKET_CAP_CHG = 4;
	public static final int DATA_COLUMN_MONTH_CHG = 5;
	public static final int DATA_COLUMN_TODAY_YEAR_HI = 6;
	public static final int DATA_COLUMN_TODAY_YEAR_HI_CHG_PCT = 7;
	public static final int DATA_COLUMN_TODAY_YEAR_LO = 8;
	public static final int DATA_COLUMN_TODAY_YEAR_LO_CHG_PCT = 9;

	
	protected final String TAG = getClass().getSimpleName();

	protected LayoutInflater mInflater;
	protected int mLayoutResId;
	/**
	 * Both colors are looked up once, when the adapter is built, for the theme in force then.
	 * Field initializers run after the ArrayAdapter constructor has stored the context, so
	 * getContext() is already usable here.
	 */
	protected final int TEXT_COLOR_BLACK = getContext().getResources().getColor(Res.COLOR_BLACK_TO_ORANGE[Util.THEME]);
	protected final int TEXT_COLOR_GRAY = getContext().getResources().getColor(Res.COLOR_GRAY[Util.THEME]);
	
	/**
	 * Starts in DATA_COLUMN_CHG_CHG_PCT mode, so rows show the change box until
	 * setDisplayDataColumn picks another mode.
	 */
	protected int mDisplayDataColumn = 0;

	protected boolean bIsIndex = false;
	protected boolean bIsPaidUser = false;

	protected boolean bShowBullBear = false;
	protected boolean bIsWarrants = false;

	/**
	 * Subclasses can supply their own row layout here. The text-view resource passed to
	 * ArrayAdapter is 0 because getView inflates and fills the row itself and never uses the base
	 * class binding.
	 */
	protected LiteStockAdapter(Context context, List<Stock> listStock, int layoutResId) {
		super(context, 0, listStock);

		mInflater = LayoutInflater.from(context);
		mLayoutResId = layoutResId;
	}

	public LiteStockAdapter(Context context, List<Stock> listStock) {
		this(context, listStock, R.layout.lite_list_item_latest_search_stock);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Passing the parent with attachToRoot false gives the row the parent's layout params
			// without adding it, because the list view attaches rows itself.
			convertView = mInflater.inflate(mLayoutResId, parent, false);

		}

		Stock stock = getItem(position);
		float last = stock.getFloatExtra("last", 0);
		double dChg = stock.getFloatExtra("change", 0);
		double dPctChg = stock.getFloatExtra("pct_change", 0);

		// An index with no last price is drawn as unchanged: a gray box, the gray color and zero
		// change texts. The same condition hides the break badge further down.
		if (bIsIndex && last == 0) {
			dChg = 0;
			dPctChg = 0;
		}

		// find the change color
		int upDownColor = getUpDownColor(dChg);
		int changeBoxGrayImageResId = Res.WATCHLIST_CHG_BOX_GRAY[Util.THEME];
		int changeBoxImageResId;

		// Only the sign of the change picks the box, and zero is always gray. Util.CHANGE_COLOR
		// decides whether a rise gets the green or the red box.
		if (Util.CHANGE_COLOR == 1) {
			if (dChg > 0) {
				changeBoxImageResId = Res.WATCHLIST_CHG_BOX_GREEN_UP[Util.THEME];
			} else if (dChg < 0) {
				changeBoxImageResId = Res.WATCHLIST_CHG_BOX_RED_DOWN[Util.THEME];
			} else {
				changeBoxImageResId = Res.WATCHLIST_CHG_BOX_GRAY[Util.THEME];
			}
		} else {
			if (dChg > 0) {
				changeBoxImageResId = Res.WATCHLIST_CHG_BOX_RED_UP[Util.THEME];
			} else if (dChg < 0) {
				changeBoxImageResId = Res.WATCHLIST_CHG_BOX_GREEN_DOWN[Util.THEME];
			} else {
				changeBoxImageResId = Res.WATCHLIST_CHG_BOX_GRAY[Util.THEME];
			}

		}

		// Setup the basic info
		TextView tvCode = (TextView) convertView.findViewById(R.id.text_view_code);
		tvCode.setText(Util.format(stock.getIntExtra("code", 0), 5, false));
		// Indices have no code to show, so the view is removed with GONE and the name takes its
		// space.
		tvCode.setVisibility(bIsIndex ? View.GONE : View.VISIBLE);

		TextView tvDesp = (TextView) convertView.findViewById(R.id.text_view_desp);
		tvDesp.setText(stock.getStringExtra("desp"));

		// last price and Up/down color
		TextView tvLast = (TextView) convertView.findViewById(R.id.text_view_last);
		tvLast.setText(Util.format(last, 1, true, bIsIndex ? 2 : -1, true, 0.0, 0.0, ""));
		tvLast.setTextColor(upDownColor);

		// break mark
		TextView tvBreak = (TextView) convertView.findViewById(R.id.text_view_break);

		// Break badges are shown only for market_id 0 or 4 and are hidden for other markets. A low
		// read as 0 when missing never trips the outer test for a non-negative price. The low case
		// is tested first and wins if a price somehow also passes a high test.
		if (stock.getIntExtra("market_id", 0) == 0 || stock.getIntExtra("market_id", 0) == 4) {
			if ((last < stock.getFloatExtra("_1_week_low", 0))
					|| (last < stock.getFloatExtra("_2_week_low", 0))
					|| (last < stock.getFloatExtra("_1_month_low", 0))
					|| (last < stock.getFloatExtra("_3_month_low", 0))
					|| (last < stock.getFloatExtra("52_week_low", 0))) {
				// breaks price Lo
				if (Util.CHANGE_COLOR == 1) {
					tvBreak.setBackgroundResource(Res.WATCHLIST_BREAK_RED[Util.THEME]);
				} else {
					tvBreak.setBackgroundResource(Res.WATCHLIST_BREAK_GREEN[Util.THEME]);
				}
				// The longest period is chosen first. For example, with last 9.5, a 1-month low of
				// 10, a 52-week low of 8 and no 3-month low, the 52-week and 3-month tests fail
				// and the 1-month label is shown.
				if ((last < stock.getFloatExtra("52_week_low", 0))
						&& (stock.getFloatExtra("52_week_low", 0) > 0)) {
					tvBreak.setText(R.string.watchlist_break_52w_lo);
				} else if ((last < stock.getFloatExtra("_3_month_low", 0))
						&& (stock.getFloatExtra("_3_month_low", 0) > 0)) {
					tvBreak.setText(R.string.watchlist_break_3m_lo);
				} else if ((last < stock.getFloatExtra("_1_month_low", 0))
						&& (stock.getFloatExtra("_1_month_low", 0) > 0)) {
					tvBreak.setText(R.string.watchlist_break_1m_lo);
				} else if ((last < stock.getFloatExtra("_2_week_low", 0))
						&& (stock.getFloatExtra("_2_week_low", 0) > 0)) {
					tvBreak.setText(R.string.watchlist_break_10d_lo);
				} else if ((last < stock.getFloatExtra("_1_week_low", 0))
						&& (stock.getFloatExtra("_1_week_low", 0) > 0)) {
					tvBreak.setText(R.string.watchlist_break_5d_lo);
				}
				// With an index at 0 the outer low test passes against any positive low, so the
				// badge is hidden here. INVISIBLE keeps its space in the row.
				if (bIsIndex && last == 0) {
					tvBreak.setVisibility(View.INVISIBLE);
				} else {
					tvBreak.setVisibility(View.VISIBLE);
				}
			} else if (((last > stock.getFloatExtra("52_week_high", Float.MAX_VALUE)) && (stock
					.getFloatExtra("52_week_high", 0) > 0))
					|| ((last > stock.getFloatExtra("_3_month_high", Float.MAX_VALUE)) && (stock
							.getFloatExtra("_3_month_high", 0) > 0))
					|| ((last > stock.getFloatExtra("_1_month_high", Float.MAX_VALUE)) && (stock
							.getFloatExtra("_1_month_high", 0) > 0))
					|| ((last > stock.getFloatExtra("_2_week_high", Float.MAX_VALUE)) && (stock
							.getFloatExtra("_2_week_high", 0) > 0))
					|| ((last > stock.getFloatExtra("_1_week_high", Float.MAX_VALUE)) && stock
							.getFloatExtra("_1_week_high", 0) > 0)) {
				// breaks price Hi
				if (Util.CHANGE_COLOR == 1) {
					// The badge colors are the reverse of the low branch, so a high break uses
					// whichever color marks a rise under Util.CHANGE_COLOR.
					tvBreak.setBackgroundResource(Res.WATCHLIST_BREAK_GREEN[Util.THEME]);
				} else {
					tvBreak.setBackgroundResource(Res.WATCHLIST_BREAK_RED[Util.THEME]);
				}
				if ((last > stock.getFloatExtra("52_week_high", Float.MAX_VALUE))
						&& stock.getFloatExtra("52_week_high", 0) > 0) {
					tvBreak.setText(R.string.watchlist_break_52w_hi);
				} else if ((last > stock.getFloatExtra("_3_month_high", Float.MAX_VALUE))
						&& stock.getFloatExtra("_3_month_high", 0) > 0) {
					tvBreak.setText(R.string.watchlist_break_3m_hi);
				} else if ((last > stock.getFloatExtra("_1_month_high", Float.MAX_VALUE))
						&& stock.getFloatExtra("_1_month_high", 0) > 0) {
					tvBreak.setText(R.string.watchlist_break_1m_hi);
				} else if ((last > stock.getFloatExtra("_2_week_high", Float.MAX_VALUE))
						&& stock.getFloatExtra("_2_week_high", 0) > 0) {
					tvBreak.setText(R.string.watchlist_break_10d_hi);
				} else if ((last > stock.getFloatExtra("_1_week_high", Float.MAX_VALUE))
						&& stock.getFloatExtra("_1_week_high", 0) > 0) {
					tvBreak.setText(R.string.watchlist_break_5d_hi);
				}

				tvBreak.setVisibility(View.VISIBLE);
			} else {
				tvBreak.setVisibility(View.GONE);
			}
		} else {
			tvBreak.setVisibility(View.GONE);
		}

		TextView tvWarrantCBBC = (TextView) convertView.findViewById(R.id.text_view_warrant_cbbc_type);
		// The badge appears only when this adapter is set to show it and the stock has a bull_bear
		// extra. "C" in any case gives call or bull, and any other value gives put or bear.
		// bIsWarrants chooses which of those word pairs is used.
		if ((bShowBullBear) && (stock.hasExtra("bull_bear"))) {

			if (stock.getStringExtra("bull_bear").equalsIgnoreCase("C")) {
				// Warrants C =>call CBBC C => bull
				tvWarrantCBBC.setText(bIsWarrants ? R.string.related_warrants_call : R.string.related_warrants_bull);
				if (Util.CHANGE_COLOR == 1) {
					tvWarrantCBBC.setBackgroundResource(Res.WATCHLIST_WARRANT_CBBC_GREEN[Util.THEME]);
				} else {
					tvWarrantCBBC.setBackgroundResource(Res.WATCHLIST_WARRANT_CBBC_RED[Util.THEME]);
				}
			} else {
				// warrants P=>put CBBC P =>bear
				tvWarrantCBBC.setText(bIsWarrants ? R.string.related_warrants_put : R.string.related_warrants_bear);
				if (Util.CHANGE_COLOR == 1) {
					tvWarrantCBBC.setBackgroundResource(Res.WATCHLIST_WARRANT_CBBC_RED[Util.THEME]);
				} else {
					tvWarrantCBBC.setBackgroundResource(Res.WATCHLIST_WARRANT_CBBC_GREEN[Util.THEME]);
				}
			}
			tvWarrantCBBC.setVisibility(View.VISIBLE);
		} else {
			tvWarrantCBBC.setVisibility(View.GONE);
		}

		TextView tvRange = (TextView) convertView.findViewById(R.id.text_view_range);
		// The appearance is reset on every bind because updateDataColume may make this view bold
		// in portrait NAV-premium mode. setTextAppearance also resets the color, which is why the
		// gray color is set again after the text.
		tvRange.setTextAppearance(getContext(), R.style.textStyleNormal);
		// If either end of the range is 0, the range is left blank rather than showing a range
		// with a zero end.
		if (stock.getFloatExtra("high", 0) == 0 || stock.getFloatExtra("low", 0) == 0) {
			tvRange.setText("");
		} else {
			tvRange.setText(new StringBuilder().append(Util.format(stock.getFloatExtra("low", 0), 1, true, bIsIndex ? 2 : -1))
					.append("-").append(Util.format(stock.getFloatExtra("high", 0), 1, true, bIsIndex ? 2 : -1)).toString());
			tvRange.setTextColor(TEXT_COLOR_GRAY);
		}
		// Only some row layouts have the bid/ask block. Free users get INVISIBLE rather than GONE,
		// so the block keeps its space in the row, and the values are still written.
		if (convertView.findViewById(R.id.layout_bid_ask) != null) {
			convertView.findViewById(R.id.layout_bid_ask).setVisibility(bIsPaidUser ? View.VISIBLE : View.INVISIBLE);
			TextView tvBid = (TextView) convertView.findViewById(R.id.text_view_bid);
			tvBid.setText(Util.format(stock.getFloatExtra("bid", 0), -1));
			TextView tvAsk = (TextView) convertView.findViewById(R.id.text_view_ask);
			tvAsk.setText(Util.format(stock.getFloatExtra("ask", 0), -1));
		}

		// The box picked above is applied here, after the view lookups, using the same sign rule
		// as upDownColor.
		convertView.findViewById(R.id.image_view_change).setBackgroundResource(changeBoxImageResId);

		TextView tvChg = (TextView) convertView.findViewById(R.id.text_view_change);
		tvChg.setText(Util.format(dChg, true, bIsIndex ? 2 : 3));
		TextView tvPctChg = (TextView) convertView.findViewById(R.id.text_view_pct_change);
		tvPctChg.setText(new StringBuilder().append(Util.format(dPctChg, true, bIsIndex ? 2 : 3)).append("%").toString());

		TextView tvVolume = (TextView) convertView.findViewById(R.id.text_view_volume);
		// The volume and turnover views exist only in some layouts, hence the null checks. Volume
		// is hidden for indices but keeps its space.
		if (tvVolume != null) {
			tvVolume.setText(Util.format(stock.getLongExtra("volume", 0), false, 2, getContext()));
			tvVolume.setVisibility(bIsIndex ? View.INVISIBLE : View.VISIBLE);
		}

		TextView tvTurnover = (TextView) convertView.findViewById(R.id.text_view_turnover);
		if (tvTurnover != null) {
			long turnover = stock.getLongExtra("turnover", 0);
			tvTurnover.setText(Util.format(turnover, false, 2, getContext()));
		}

		// The data column is filled last because NAV-premium mode in portrait writes into the
		// range view, overriding the range set above.
		convertView = updateDataColume(mDisplayDataColumn, convertView, stock);

		return convertView;
	}

	/**
	 * Mode rows are driven only by the nDataColumn argument, and the screen orientation is read on
	 * each call so a rotation changes where the premium and currency are shown.
	 */
	protected View updateDataColume(int nDataColumn, View convertView, Stock stock) {
		boolean bIsPortrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? true : false;

		TextView tvPreOrDiscount = (TextView) convertView.findViewById(R.id.text_view_data_premium);
		if (tvPreOrDiscount != null) {
			// The premium view is hidden first because only NAV mode in landscape shows it. A
			// recycled row would otherwise keep it visible in other modes.
			tvPreOrDiscount.setVisibility(View.GONE);
		}

		View layoutChange = convertView.findViewById(R.id.layout_change);
		if (layoutChange != null) {
			// The change layout and the data-column layout are made mutually exclusive: mode 0
			// shows only the change layout and every other mode shows only the data column.
			convertView.findViewById(R.id.layout_change).setVisibility(nDataColumn == DATA_COLUMN_CHG_CHG_PCT ? View.VISIBLE : View.GONE);
		}

		View layoutDataColumn = convertView.findViewById(R.id.layout_data_column);
		if (layoutDataColumn != null) {
			convertView.findViewById(R.id.layout_data_column).setVisibility(nDataColumn == DATA_COLUMN_CHG_CHG_PCT ? View.GONE : View.VISIBLE);
		}

		// Field writes happen only when the layout has both data fields. Otherwise only the
		// visibility toggles above apply.
		if (convertView.findViewById(R.id.text_view_data_field_1) != null && convertView.findViewById(R.id.text_view_data_field_2) != null) {
			switch (nDataColumn) {
			// Mode 0 falls through to volume/turnover, so the hidden fields still hold volume and
			// turnover data if the layout is switched.
			case DATA_COLUMN_CHG_CHG_PCT:
			case DATA_COLUMN_VOL_TURN:
				TextView tvField01 = (TextView) convertView.findViewById(R.id.text_view_data_field_1);
				tvField01.setText(Util.format(stock.getLongExtra("volume", 0), false, 2, getContext()));
				tvField01.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.stock_item_secondary_text_size));
				tvField01.setTextColor(TEXT_COLOR_BLACK);

				TextView tvField02 = (TextView) convertView.findViewById(R.id.text_view_data_field_2);
				long llTurnOver = stock.getLongExtra("turnover", 0);
				tvField02.setText(Util.format(llTurnOver, false, 2, getContext()));
				tvField02.setTextColor(TEXT_COLOR_BLACK);
				tvField02.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.stock_item_secondary_text_size));
				break;
			case DATA_COLUMN_PE_YIELD:
				TextView tvPE = (TextView) convertView.findViewById(R.id.text_view_data_field_1);
				tvPE.setText(Util.format(stock.getFloatExtra("pe", 0), 2, true, 0, 0, ""));
				tvPE.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.stock_item_secondary_text_size));
				tvPE.setTextColor(TEXT_COLOR_BLACK);

				String sYield = Util.format(stock.getFloatExtra("yield", 0), 2, true, 0, 0, "");
				TextView tvYield = (TextView) convertView.findViewById(R.id.text_view_data_field_2);
				// The "%" sign is added only when the formatted yield is non-empty, so an empty
				// result stays blank.
				if (sYield.length() > 0) {
					tvYield.setText(new StringBuilder().append(sYield).append("%").toString());
				} else {
					tvYield.setText("");
				}
				tvYield.setTextColor(TEXT_COLOR_BLACK);
				tvYield.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getContext().getResources().getDimension(R.dimen.stock_item_secondary_text_size));
				break;

			case DATA_COLUMN_NAV_PREMIUM:
				float fPremium = stock.getFloatExtra("premium_pct", 0);

				// In portrait the premium replaces the day range in text_view_range. In landscape
				// it goes into its own view. A zero premium is blanked. Any other value is bold
				// and colored by sign, so for example +1.5 gets the rise color.
				TextView tvPre = (TextView) convertView
						.findViewById(bIsPortrait ? R.id.text_view_range : R.id.text_view_data_premium);
				tvPre.setVisibility(View.VISIBLE);

				if (fPremium == 0) {
					tvPre.setText("");
				} else {
					tvPre.setText(new StringBuilder().append(Util.format(fPremium, true, 2)).append("%").toString());
					tvPre.setTextAppearance(getContext(), R.style.textStyleBold);
					tvPre.setTextColor(getUpDownColor(fPremium));
				}

				TextView tvNav = (TextView) convertView.findViewById(R.id.text_view_data_field_1);
				String sCurrency = stock.getStringExtra("nav_currency");
				if (sCurrency == null) {
					sCurrency = "";
				}

				if (stock.getFloatExtra("etf_nav", 0) == 0) {
					tvNav.setText("");
				} else {
					// In portrait the currency follows the NAV after a space. In landscape the NAV
					// ends in "/" and the currency moves to the second field.
					tvNav.setText(new StringBuilder().append(Util.format(stock.getFloatExtra("etf_nav", 0), -1)).append(bIsPortrait ? " "
							+ sCurrency : "/").toString());
					// The NAV text size is used only when a portrait currency suffix makes the
					// text longer. All other cases use the normal secondary size.
					if (bIsPortrait && sCurrency.length() > 0) {
						tvNav.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								getContext().getResources().getDimension(R.dimen.stock_item_nav_text_size));
					} else {
						tvNav.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								getContext().getResources().getDimension(R.dimen.stock_item_secondary_text_size));
					}

					tvNav.setTextColor(TEXT_COLOR_BLACK);
				}

				TextView tvNavUpdate = (TextView) convertView.findViewById(R.id.text_view_data_field_2);
				String sLastTrade = stock.getStringExtra("nav_update");
				if (sLastTrade == null) {
					sLastTrade = "";
				}
				// In landscape the field shows the currency, then "@", then nav_update, for
				// example "USD@" followed by the update text. An empty currency drops the "@".
				// Portrait shows only the update text.
				tvNavUpdate.setText(new StringBuilder().append(bIsPortrait ? "" : sCurrency + (sCurrency.length() > 0 ? "@" : "")).append(
						sLastTrade).toString());
				tvNavUpdate.setTextColor(TEXT_COLOR_BLACK);
				tvNavUpdate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.stock_item_nav_text_size));
				break;

			case DATA_COLUMN_MARKET_CAP_CHG:
				float fl10DayChange = stock.getFloatExtra("10_day_change", 0);
				TextView tvC01 = (TextView) convertView.findViewById(R.id.text_view_data_field_1);
				long llCap = stock.getLongExtra("market_cap", 0);
				tvC01.setText(Util.format(llCap, true, 2, getContext()));
				tvC01.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.stock_item_secondary_text_size));
				tvC01.setTextColor(TEXT_COLOR_BLACK);

				TextView tvC02 = (TextView) convertView.findViewById(R.id.text_view_data_field_2);
				tvC02.setText(new StringBuilder().append(Util.format(fl10DayChange, true, 3)).append("%").toString());
				// Only the 10-day change is colored by sign. The market cap stays black.
				tvC02.setTextColor(getUpDownColor(fl10DayChange));
				tvC02.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.stock_item_secondary_text_size));
				break;

			case DATA_COLUMN_MONTH_CHG:
				float fl1MChg = stock.getFloatExtra("1_month_change", 0);

				TextView tvChg1 = (TextView) convertView.findViewById(R.id.text_view_data_field_1);
				tvChg1.setText(new StringBuilder().append(Util.format(fl1MChg, true, 3)).append("%").toString());
				tvChg1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.stock_item_secondary_text_size));
				// Each month change is colored by its own sign, so the two fields can differ.
				tvChg1.setTextColor(getUpDownColor(fl1MChg));

				float fl2MChg = stock.getFloatExtra("2_month_change", 0);

				TextView tvChg2 = (TextView) convertView.findViewById(R.id.text_view_data_field_2);
				tvChg2.setText(new StringBuilder().append(Util.format(fl2MChg, true, 3)).append("%").toString());
				tvChg2.setTextColor(getUpDownColor(fl2MChg));
				tvChg2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.stock_item_secondary_text_size));

				break;

			case DATA_COLUMN_TODAY_YEAR_HI:
				TextView tvH01 = (TextView) convertView.findViewById(R.id.text_view_data_field_1);
				tvH01.setText(Util.format(stock.getFloatExtra("high", 0), -1));
				tvH01.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.stock_item_secondary_text_size));
				tvH01.setTextColor(TEXT_COLOR_BLACK);

				TextView tvH02 = (TextView) convertView.findViewById(R.id.text_view_data_field_2);
				tvH02.setText(Util.format(stock.getFloatExtra("52_week_high", 0), -1));
				tvH02.setTextColor(TEXT_COLOR_BLACK);
				tvH02.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.stock_item_secondary_text_size));
				break;

			case DATA_COLUMN_TODAY_YEAR_HI_CHG_PCT:
				float flHigh = stock.getFloatExtra("high", 0);

				TextView tvDod = (TextView) convertView.findViewById(R.id.text_view_data_field_1);
				tvDod.setText(Util.format(flHigh, -1));
				tvDod.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.stock_item_secondary_text_size));
				tvDod.setTextColor(TEXT_COLOR_BLACK);

				float f52WeekHigh = stock.getFloatExtra("52_week_high", 0);
				TextView tvYeartoD = (TextView) convertView.findViewById(R.id.text_view_data_field_2);
				// A 52-week high of 0 leaves the field blank, which also avoids dividing by zero.
				if (f52WeekHigh == 0) {
					tvYeartoD.setText("");
				} else {
					// This is the relative gap to the 52-week high. For example, a high of 9
					// against 10 gives (9-10)/10 = -0.1, shown as -10 with a "%" sign.
					float flp52weekHigh = (flHigh - f52WeekHigh) / f52WeekHigh;
					tvYeartoD.setText(new StringBuilder().append(Util.format(flp52weekHigh * 100, true, 3)).append("%").toString());
				}
				tvYeartoD.setTextColor(TEXT_COLOR_BLACK);
				tvYeartoD.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.stock_item_secondary_text_size));

				break;

			case DATA_COLUMN_TODAY_YEAR_LO:
				TextView tvl01 = (TextView) convertView.findViewById(R.id.text_view_data_field_1);
				tvl01.setText(Util.format(stock.getFloatExtra("low", 0), -1));
				tvl01.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.stock_item_secondary_text_size));
				tvl01.setTextColor(TEXT_COLOR_BLACK);

				TextView tvl02 = (TextView) convertView.findViewById(R.id.text_view_data_field_2);
				tvl02.setText(Util.format(stock.getFloatExtra("52_week_low", 0), -1));
				tvl02.setTextColor(TEXT_COLOR_BLACK);
				tvl02.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.stock_item_secondary_text_size));
				break;

			case DATA_COLUMN_TODAY_YEAR_LO_CHG_PCT:
				float flLow = stock.getFloatExtra("low", 0);

				TextView tvDoDLow = (TextView) convertView.findViewById(R.id.text_view_data_field_1);
				tvDoDLow.setText(Util.format(flLow, -1));
				tvDoDLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.stock_item_secondary_text_size));
				tvDoDLow.setTextColor(TEXT_COLOR_BLACK);

				float f52WeekLow = stock.getFloatExtra("52_week_low", 0);
				TextView tvYeartoDLow = (TextView) convertView.findViewById(R.id.text_view_data_field_2);
				// A 52-week low of 0 blanks the field, the same guard as the high mode.
				if (f52WeekLow == 0) {
					tvYeartoDLow.setText("");
				} else {
					// For example, a day low of 11 against a 52-week low of 10 gives (11-10)/10 =
					// 0.1, shown as 10 with a "%" sign.
					float flp52weekLow = (flLow - f52WeekLow) / f52WeekLow;
					tvYeartoDLow.setText(new StringBuilder().append(Util.format(flp52weekLow * 100, true, 3)).append("%").toString());
				}
				tvYeartoDLow.setTextColor(TEXT_COLOR_BLACK);
				tvYeartoDLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.stock_item_secondary_text_size));

				break;

			default:
				// An unknown mode hides the data column as well, and the change layout was already
				// hidden above because the mode is not 0. The row then shows neither block.
				if (layoutDataColumn != null) {
					layoutDataColumn.setVisibility(View.GONE);
				}
				break;
			}
		}
		return convertView;
	}

	public void setDisplayDataColumn(int nDataColumn) {
		// The value is not range-checked. It applies at the next bind, and values outside 0 to 9
		// reach the default case.
		mDisplayDataColumn = nDataColumn;
	}

	public int getDisplayDataColumn() {
		return mDisplayDataColumn;
	}

	/**
	 * return color by Theme and UpDown
	 * 
	 */
	protected int getUpDownColor(double d) {
		// Zero gives gray under either setting. For example, with CHANGE_COLOR 0, d = -0.2 returns
		// green and d = 0.3 returns red.
		if (Util.CHANGE_COLOR == 1) {// 0 => RED UP; 1 => GREEN UP
			return getContext().getResources().getColor(
					d > 0 ? Res.COLOR_GREEN[Util.THEME] : d < 0 ? Res.COLOR_RED[Util.THEME] : Res.COLOR_GRAY[Util.THEME]);
		} else {
			return getContext().getResources().getColor(
					d > 0 ? Res.COLOR_RED[Util.THEME] : d < 0 ? Res.COLOR_GREEN[Util.THEME] : Res.COLOR_GRAY[Util.THEME]);
		}
	}

	public void setIsIndex(boolean bIsIndex) {

		// Besides hiding code and volume, this switches price and range formatting to the index
		// variant and turns on the zero-price handling in getView.
		this.bIsIndex = bIsIndex;
	}

	public void setIsWarrants(boolean bIsWarrants) {
		// Only picks call/put over bull/bear labels. Whether the badge shows at all is controlled
		// by setShowBullBear.
		this.bIsWarrants = bIsWarrants;
	}

	public void setIsPaidUser(boolean isPaidUser) {
		// Controls only the bid/ask block's visibility. Bid and ask values are written either way.
		bIsPaidUser = isPaidUser;

	}

	public void setShowBullBear(boolean bShowBullBear) {
		// Enables the warrant/CBBC badge, which appears only for stocks that also carry a
		// bull_bear extra.
		this.bShowBullBear = bShowBullBear;
	}
}
