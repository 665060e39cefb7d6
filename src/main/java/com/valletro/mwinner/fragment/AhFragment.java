/*
 * Fetches a list of Ah entries and shows them in a pull-to-refresh list that can be sorted by H
 * symbol or by premium. onResume sends the default request through MainActivity. onResponse2
 * replaces the list contents, re-applies the current sort and fills in the header texts and the
 * exchange-rate footer. Each of the two sort buttons keeps its sort order in its view tag. onClick
 * turns that tag into an icon, a sort and a saved setting. onBindViews replays the saved choice by
 * clicking a button, and like onClick it reads `setting`, which onRestoreState assigns from
 * MainActivity.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.adapter.AhListAdapter;
import app.common.LogonConfig;

import com.valletro.android.dm.model.Ah;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.view.BounceListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class AhFragment extends BaseDataFragment implements View.OnClickListener {

	private TextView hMethodText;
	private TextView aMethodText;
	private TextView hLastUpdateText;
	private TextView aLastUpdateText;
	private Button symbolButton;
	private Button premiumButton;
	private BounceListView listView;
	private TextView exchangeRateText;

	// 100: sort by H symbol, 101: sort by premium
	private int sortBy = 100;
	/**
	 * The adapter is built over this same list object, so responses clear and refill it in place
	 * rather than replacing the reference, which would leave the adapter showing the old list.
	 */
	private ArrayList<Ah> ahList;
	private AhListAdapter adapter;

	/**
	 * The two comparators are created once and reused; sortAhList sets their direction just before
	 * each sort.
	 */
	private SymbolComparator symbolComparator;
	private PremiumComparator premiumComparator;

	private Setting setting;

	/**
	 * The three icon arrays are indexed by the "theme" setting, so that value must stay within 0
	 * to 3.
	 */
	private static final int[] DESC_ICONS = {
			R.drawable.ah_sort_button_desc,
			R.drawable.ah_sort_button_desc_dark, 
			R.drawable.ah_sort_button_desc_female,
			R.drawable.ah_sort_button_desc_male };

	private static final int[] ASC_ICONS = {
			R.drawable.ah_sort_button_asc, 
			R.drawable.ah_sort_button_asc_dark,
			R.drawable.ah_sort_button_asc_female, 
			R.drawable.ah_sort_button_asc_male };

	private static final int[] DISABLE_ICONS = {
			R.drawable.ah_sort_button_disable,
			R.drawable.ah_sort_button_disable_dark, 
			R.drawable.ah_sort_button_disable_female,
			R.drawable.ah_sort_button_disable_male };
	
	@Override
	protected Request createRequest(int order) {
		Request req = new Request();
		req.setAction(logTag);
		switch (order) {
		case 0:
			req.addMainFlags(24);
			MainActivity activity = (MainActivity) getActivity();
			int language = activity.getSetting().getIntExtra("language", 2);
			req.putExtra("language", language);
			break;
		default:
			break;
		}
		return req;
	}
	
	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanseState) {
		View v = inflater.inflate(R.layout.fragment_ah, container, false);
		hMethodText = (TextView) v.findViewById(R.id.text_view_method_h);
		aMethodText = (TextView) v.findViewById(R.id.text_view_method_a);
		hLastUpdateText = (TextView) v.findViewById(R.id.text_view_last_update_h);
		aLastUpdateText = (TextView) v.findViewById(R.id.text_view_last_update_a);
		symbolButton = (Button) v.findViewById(R.id.button_order_by_symbol);
		premiumButton = (Button) v.findViewById(R.id.button_order_by_premium);
		listView = (BounceListView) v.findViewById(R.id.bounce_list_view);
		View footerView = inflater.inflate(R.layout.list_item_a_h_footer, null);
		exchangeRateText = (TextView) footerView.findViewById(R.id.text_view_exchange_rate);
		// The footer is added as not selectable and holds the exchange-rate text that each
		// successful response rewrites.
		listView.addFooterView(footerView, null, false);
		return v;
	}
	
	@Override
	protected void onViewCreated(View v) {
		// The guard keeps the list, its adapter and the comparators when the view is created
		// again, so loaded data and sort direction survive.
		if (ahList == null) {
			ahList = new ArrayList<Ah>();
			adapter = new AhListAdapter(getActivity(), ahList, this);
		}
		
		if (symbolComparator == null) {
			symbolComparator = new SymbolComparator();
		}
		if (premiumComparator == null) {
			premiumComparator = new PremiumComparator();
		}
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		setting = ((MainActivity) getActivity()).getSetting();
	}

	@Override
	protected void onBindViews(View v) {
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		symbolButton.setOnClickListener(this);
		premiumButton.setOnClickListener(this);
		int lastSortBy = setting.getIntExtra("a_h_sort_by", 100);
		int lastSortOrder = setting.getIntExtra("a_h_sort_order", 0);
		// performClick() flips the tag, so start from the opposite order
		switch (lastSortBy) {
		case 100:
			// Example: a saved order of 1 (descending) sets the tag to 0, the click takes the 0
			// branch and leaves a descending icon with tag 1; a saved 0 gives tag 1, then an
			// ascending icon with tag 0.
			symbolButton.setTag(lastSortOrder == 0 ? 1 : 0);
			symbolButton.performClick();
			break;
		case 101:
			premiumButton.setTag(lastSortOrder == 0 ? 1 : 0);
			premiumButton.performClick();
			break;
		// Any other saved value clicks nothing, so both buttons keep null tags and later responses
		// are left unsorted.
		default:
			break;
		}
	}

	@Override
	public void onRequestPrepared(Request rq) {
		MainActivity activity = (MainActivity) getActivity();
		int language = activity.getSetting().getIntExtra("language", 0);
		// Reports a usage event made of the activity's base URL for the access level and language,
		// followed by "ah".
		activity.reportEvent(activity.getBaseUrl(activity.hasFullAccess(), language) + "ah");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The data is requested again every time the fragment resumes, and the progress dialog
		// stays up until onResponse2 dismisses it.
		Request rq = getDefaultRequest();
		MainActivity activity = (MainActivity) getActivity();
		activity.sendRequest(rq, this);
		activity.showProgressDialog();
		onRequestPrepared(rq);
	}
	
	@Override
	public void onClick(View v) {
		// Button tags hold the sort order: 0 ascending, 1 descending, 2 none
		switch (v.getId()) {
		case R.id.button_order_by_symbol: {
			Integer sortOrder = (Integer) v.getTag();
			int colorGroupIndex = setting.getIntExtra("theme", 0);
			sortBy = 100;
			// On the symbol button a missing tag counts as "none", which the next switch turns
			// into ascending.
			if (sortOrder == null) {
				sortOrder = 2;
				symbolButton.setTag(sortOrder);
			}
			switch (sortOrder) {
			case 2:
				symbolButton.setBackgroundResource(ASC_ICONS[colorGroupIndex]);
				symbolButton.setTag(0);
				break;
			case 0:
				symbolButton.setBackgroundResource(DESC_ICONS[colorGroupIndex]);
				symbolButton.setTag(1);
				break;
			case 1:
				symbolButton.setBackgroundResource(ASC_ICONS[colorGroupIndex]);
				symbolButton.setTag(0);
				break;
			default:
				break;
			}
			sortAhList(v.getId(), (Integer) symbolButton.getTag());
			// Sorting the symbol column turns the premium button off; its tag of 2 makes its next
			// click start at descending.
			premiumButton.setBackgroundResource(DISABLE_ICONS[colorGroupIndex]);
			premiumButton.setTag(2);
			
			// The chosen column and the new tag are stored in the shared setting and saved, so
			// onBindViews can restore them later.
			setting.putExtra("a_h_sort_by", sortBy);
			setting.putExtra("a_h_sort_order", (Integer) symbolButton.getTag());
			PreferenceStore.saveAhSortSetting(getActivity(), setting);
		}
			break;
		case R.id.button_order_by_premium: {
			Integer sortOrder = (Integer) v.getTag();
			int colorGroupIndex = setting.getIntExtra("theme", 0);
			sortBy = 101;
			// A null tag on the premium button ends the click here: sortBy is already 101, but
			// nothing is re-iconed, sorted or saved.
			if (sortOrder == null) {
				break;
			}
			switch (sortOrder) {
			// From "none" and from ascending alike, the premium button moves to descending.
			case 2:
				premiumButton.setBackgroundResource(DESC_ICONS[colorGroupIndex]);
				premiumButton.setTag(1);
				break;
			case 0:
				premiumButton.setBackgroundResource(DESC_ICONS[colorGroupIndex]);
				premiumButton.setTag(1);
				break;
			case 1:
				premiumButton.setBackgroundResource(ASC_ICONS[colorGroupIndex]);
				premiumButton.setTag(0);
				break;
			default:
				break;
			}
			sortAhList(v.getId(), (Integer) premiumButton.getTag());
			symbolButton.setBackgroundResource(DISABLE_ICONS[colorGroupIndex]);
			symbolButton.setTag(2);
			
			setting.putExtra("a_h_sort_by", sortBy);
			setting.putExtra("a_h_sort_order", (Integer) premiumButton.getTag());
			PreferenceStore.saveAhSortSetting(getActivity(), setting);
		}
			break;
		case R.id.layout_h_share: {
			String tag = (String) v.getTag();
			// The tag holds a stock code string; its suffix is stripped and the rest parsed to an
			// int for the quote screen.
			int symbol = AppUtils.parseIntSafe(StockCodes.stripSuffix(tag));
			((MainActivity) getActivity()).openQuote(symbol);
		}
			break;
		case R.id.text_view_a_share: {
			String tag = (String) v.getTag();
			int symbol = AppUtils.parseIntSafe(StockCodes.stripSuffix(tag));
			((MainActivity) getActivity()).selectQuoteType(tag.endsWith("SZ") ? -symbol : symbol);
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponse2(Response rsp) {
		MainActivity activity = ((MainActivity) getActivity());
		// The loading dialog is dismissed before the status is checked, so failed responses close
		// it too.
		activity.dismissLoadingDialog();

		// A missing status defaults to 5, which is treated like any non-zero status: nothing but
		// the refresh indicator is updated.
		int status = rsp.getIntExtra("status", 5);
		switch (status) {
		case 0: {
			java.util.ArrayList<Ah> list = rsp.getParcelableArrayListExtra("body");
			ahList.clear();
			ahList.addAll(list);

			// Auto sort
			if (sortBy == 100) {
				sortAhList(symbolButton.getId(), (Integer) symbolButton.getTag());
			} else {
				sortAhList(premiumButton.getId(), (Integer) premiumButton.getTag());
			}

			Header header = rsp.getParcelableExtra("header");
			// Quality "R" marks the H-share data as realtime; the A-share label reads delayed in
			// both branches.
			if (header.getStringExtra("quality").equals("R")) {
				hMethodText.setText(R.string.ah_h_share_data_realtime);
				aMethodText.setText(R.string.ah_a_share_data_delay);
			} else {
				hMethodText.setText(R.string.ah_h_share_data_delay);
				aMethodText.setText(R.string.ah_a_share_data_delay);
			}
			// Both timestamps are read as milliseconds for Date, so a missing value shows the
			// epoch.
			hLastUpdateText.setText(LogonConfig.dateTimeFormat.format(new Date(header.getLongExtra("last_update", 0))));
			aLastUpdateText.setText(LogonConfig.dateTimeFormat.format(new Date(header.getLongExtra("last_update_extra", 0))));
			// The float exchange rate is turned into a string and placed into the formatted
			// resource text.
			String exchangeRate = getString(R.string.ah_rmb_hkd_exchange_rate, 
					"" + header.getFloatExtra("exchange_rate", 0f));
			exchangeRateText.setText(exchangeRate);
			if (listView.isRefreshing()) {
				listView.setRefreshing(false);
			}
		}
			break;
		default:
			if (listView.isRefreshing()) {
				listView.setRefreshing(false);
			}
			break;
		}
	}

	/**
	 * Does nothing when the list is null or empty or the order is null. An order of 2 matches no
	 * case, so the list keeps its order but the adapter is still notified. The sort runs on the UI
	 * thread because it changes the list the adapter draws from and shares the comparators'
	 * direction.
	 */
	private void sortAhList(final int id, final Integer sortOrder) {
		if (ahList == null || ahList.size() == 0 || sortOrder == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (sortOrder) {
				case 0:
					if (id == R.id.button_order_by_symbol) {
						symbolComparator.setDescending(false);
						Collections.sort(ahList, symbolComparator);
					} else if (id == R.id.button_order_by_premium) {
						premiumComparator.setDescending(false);
						Collections.sort(ahList, premiumComparator);
					}
					break;
				case 1:
					if (id == R.id.button_order_by_symbol) {
						symbolComparator.setDescending(true);
						Collections.sort(ahList, symbolComparator);
					} else if (id == R.id.button_order_by_premium) {
						premiumComparator.setDescending(true);
						Collections.sort(ahList, premiumComparator);
					}
					break;
				default:
					break;
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Orders entries by their integer "h_symbol" extra; a missing symbol counts as 0.
	 */
	private class SymbolComparator implements Comparator<Ah> {

		/**
		 * Direction multiplier: 1 keeps natural order and -1 reverses it, e.g. symbols 5 and 3
		 * compare as 1 ascending and -1 descending.
		 */
		private int order = 1;

		@Override
		public int compare(Ah ah1, Ah ah2) {
			int symbol1 = ah1.getIntExtra("h_symbol", 0);
			int symbol2 = ah2.getIntExtra("h_symbol", 0);
			if (symbol1 > symbol2) {
				return 1 * order;
			} else if (symbol1 < symbol2) {
				return -1 * order;
			} else {
				return 0;
			}
		}

		public void setDescending(boolean isDescending) {
			if (isDescending) {
				order = -1;
			} else {
				order = 1;
			}
		}
	}

	/**
	 * Orders entries by their float "premium" extra, with a missing value counting as 0; values
	 * for which neither < nor > holds, such as NaN, compare as equal.
	 */
	private class PremiumComparator implements Comparator<Ah> {

		private int order = 1;

		@Override
		public int compare(Ah ah1, Ah ah2) {
			float premium1 = ah1.getFloatExtra("premium", 0f);
			float premium2 = ah2.getFloatExtra("premium", 0f);
			if (premium1 > premium2) {
				return 1 * order;
			} else if (premium1 < premium2) {
				return -1 * order;
			} else {
				return 0;
			}
		}

		public void setDescending(boolean isDescending) {
			if (isDescending) {
				order = -1;
			} else {
				order = 1;
			}
		}
	}
}
