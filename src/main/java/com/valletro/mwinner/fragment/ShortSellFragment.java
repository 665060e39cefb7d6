/*
 * Downloads stocks' short sell figures each time the fragment resumes and shows them in a bounce
 * list, topped by a section header carrying the last-update time. onCreateRequest builds the
 * download request, the hosting MainActivity executes it, and onResponse copies the rows into
 * mOrigStockList. setComparator then copies those rows into mOrderedListStock, which backs the
 * adapter, and sorts them. Tapping a column header switches between sorting on that column and the
 * original server order, and the choice is saved in the "short_sell_sorting" setting. Tapping a
 * stock row records its code as a latest search and asks the activity to change to fragment 0.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valletro.android.dm.C;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Res;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.adapter.HashSectionListAdapter;
import com.valletro.mwinner.adapter.ShortSellAdapter;
import com.valletro.mwinner.comparator.StockFieldComparator;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.BounceListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Shows short sell details of stocks.
 */
public class ShortSellFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Id of the only job; onCreateRequest returns null for any other id.
	 */
	private static final int JOB_DOWNLOAD_SHORT_SELL = 0;

	/**
	 * Column headers, one per sort mode 1 to 4; setComparator marks the active one as selected.
	 */
	private View mSortCode, mSortShortSell, mSortTotalTurn, mSortShortSellPct;
	private BounceListView mListView;
	private Setting mSetting;
	/**
	 * mOrigStockList keeps rows in server order. mOrderedListStock is the list given to
	 * ShortSellAdapter and is rebuilt from the original on every sort change, so mode 0 can
	 * restore server order.
	 */
	private ArrayList<Stock> mOrigStockList, mOrderedListStock;
	/**
	 * Wraps ShortSellAdapter and adds section headers; onResponse puts the last-update header at
	 * position 0.
	 */
	private HashSectionListAdapter<Stock, String> mAdapter;
	private StockFieldComparator mStockFieldComparator;

	@Override
	protected Request onCreateRequest(int jobId) {
		Request request = new Request();
		request.putExtra("language", mSetting.getIntExtra("language", 0));

		switch (jobId) {
		case JOB_DOWNLOAD_SHORT_SELL:
			// trackView recognises id 188 and names this view from it.
			request.setRequestId(188, 0);
			break;
		default:
			request = null;
			break;
		}

		return request;
	}

	@Override
	protected void onPreCreateView(Bundle savedInstanceState) {
		super.onPreCreateView(savedInstanceState);
		// mSetting is read by onCreateRequest, onResponse and the sort code, so it is set here
		// before any of them run. The cast requires the host to be a MainActivity.
		mSetting = ((MainActivity) getActivity()).getSetting();

	}

	@Override
	protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_short_sell, container, false);
		mSortCode = view.findViewById(R.id.text_view_sort_code);
		mSortShortSell = view.findViewById(R.id.text_view_sort_short_sell_value);
		mSortTotalTurn = view.findViewById(R.id.text_view_sort_total_turn);
		mSortShortSellPct = view.findViewById(R.id.text_view_sort_short_sell_pct);
		mListView = (BounceListView) view.findViewById(R.id.bounce_list_view);
		return view;
	}

	@Override
	protected void onInitView(View view) {
		// The lists and adapters are created only once, so when the view is recreated the rows
		// already loaded are reused. The comparator, by contrast, is replaced each time.
		if (mOrderedListStock == null) {
			mOrderedListStock = new ArrayList<Stock>();
			mOrigStockList = new ArrayList<Stock>();
			ShortSellAdapter adapter = new ShortSellAdapter(getActivity(), mOrderedListStock);
			mAdapter = new HashSectionListAdapter<Stock, String>(getActivity(), adapter);
		}
		mStockFieldComparator = new StockFieldComparator();
	}

	@Override
	protected void onSetView(View view) {
		mSortCode.setOnClickListener(this);
		mSortShortSell.setOnClickListener(this);
		mSortTotalTurn.setOnClickListener(this);
		mSortShortSellPct.setOnClickListener(this);

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Every resume downloads the data again.
		Request request = obtainRequest(JOB_DOWNLOAD_SHORT_SELL);
		((MainActivity) getActivity()).execute(request, this);
		trackView(request);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponse(Response response) {
		super.onResponse(response);

		// check update status
		int status = response.getIntExtra("status", 5);
		// A missing status reads as 5, so only an explicit 0 replaces the list; otherwise the old
		// rows stay as they are. The refresh indicator stops either way.
		if (status == 0) {
			ArrayList<Stock> stockList = response.getParcelableArrayListExtra("body");
			// Clearing the adapter drops the old header as well, so a fresh last-update header is
			// added below.
			mAdapter.clear();
			mOrigStockList.clear();
			mOrigStockList.addAll(stockList);

			Header header = (Header) response.getParcelableExtra("header");
			// The header text is the label, a ";" and the time without seconds. A missing
			// "last_update" formats as time 0.
			String lastUpdate = getString(R.string.last_update) + ";"
					+ C.DATE_FORMAT_NO_SECOND.format(new Date(header.getLongExtra("last_update", 0L)));
			mAdapter.addHeader(0, lastUpdate);

			// Reapplies the saved sort. This also copies mOrigStockList into mOrderedListStock,
			// which is what actually fills the visible list.
			setComparator(mSetting.getIntExtra("short_sell_sorting", 0));
		}
		mListView.setRefreshing(false);
	}

	@Override
	public void onClick(View view) {
		int comparator = mSetting.getIntExtra("short_sell_sorting", 0);

		// Each header toggles its own mode. For example, with mode 2 active, tapping the short
		// sell header gives 0, while tapping the code header gives 1.
		switch (view.getId()) {
		case R.id.text_view_sort_code:
			switch (comparator) {
			case 1:
				setComparator(0);
				break;
			default:
				setComparator(1);
				break;
			}
			break;
		case R.id.text_view_sort_short_sell_value:
			switch (comparator) {
			case 2:
				setComparator(0);
				break;
			default:
				setComparator(2);
				break;
			}
			break;
		case R.id.text_view_sort_total_turn:
			switch (comparator) {
			case 3:
				setComparator(0);
				break;
			default:
				setComparator(3);
				break;
			}
			break;
		case R.id.text_view_sort_short_sell_pct:
			switch (comparator) {
			case 4:
				setComparator(0);
				break;
			default:
				setComparator(4);
				break;

			}
			break;
		default:

			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position includes the list's header views, so these are subtracted to get the
		// adapter index. Taps on those header views give a negative index and are ignored, and the
		// instanceof check skips the section header row.
		final int index = position - mListView.getHeaderViewsCount();
		if (index >= 0) {
			Object object = mAdapter.getItem(index);
			if (object instanceof Stock) {
				int stockCode = ((Stock) object).getIntExtra("code", 0);
				// Records the code and persists it before changing fragment.
				mSetting.addLatestSearch(stockCode);
				PreferenceStore.saveLatestSearch(getActivity(), mSetting);
				((MainActivity) getActivity()).onChangeFragment(0);
			}
		}
	}

	@Override
	public void onReceiveEvent(int eventID) {
		super.onReceiveEvent(eventID);
	}

	/**
	 * Applies the given sorting, saves it and re-sorts the list.
	 * 
	 * @param comparatorSetting sorting mode, 0 for original order
	 */
	private void setComparator(int comparatorSetting) {
		// All four headers are reset to unselected with the theme's white shadow before the chosen
		// one is highlighted in black. Res.COLOR_WHITE is indexed by Util.THEME.
		mSortCode.setSelected(false);
		((TextView) mSortCode).setShadowLayer(1f, 1f, 1f,
				getResources().getColor(Res.COLOR_WHITE[Util.THEME]));

		mSortShortSell.setSelected(false);
		((TextView) mSortShortSell).setShadowLayer(1f, 1f, 1f,
				getResources().getColor(Res.COLOR_WHITE[Util.THEME]));

		mSortTotalTurn.setSelected(false);
		((TextView) mSortTotalTurn).setShadowLayer(1f, 1f, 1f,
				getResources().getColor(Res.COLOR_WHITE[Util.THEME]));

		mSortShortSellPct.setSelected(false);
		((TextView) mSortShortSellPct).setShadowLayer(1f, 1f, 1f,
				getResources().getColor(Res.COLOR_WHITE[Util.THEME]));

		switch (comparatorSetting) {
		case 1:
			mSortCode.setSelected(true);
			((TextView) mSortCode).setShadowLayer(1f, 1f, 1f, getResources().getColor(R.color.black));
			// Code sorts ascending, while the three value columns below sort descending.
			mStockFieldComparator.setAscending(true);
			mStockFieldComparator.setCompareField("code", 0);
			break;
		case 2:
			mSortShortSell.setSelected(true);
			((TextView) mSortShortSell).setShadowLayer(1f, 1f, 1f, getResources().getColor(R.color.black));
			mStockFieldComparator.setAscending(false);
			mStockFieldComparator.setCompareField("short_sell", 1);
			break;
		case 3:
			mSortTotalTurn.setSelected(true);
			((TextView) mSortTotalTurn).setShadowLayer(1f, 1f, 1f, getResources().getColor(R.color.black));
			mStockFieldComparator.setAscending(false);
			mStockFieldComparator.setCompareField("total_turn", 1);
			break;
		case 4:
			mSortShortSellPct.setSelected(true);
			((TextView) mSortShortSellPct).setShadowLayer(1f, 1f, 1f, getResources().getColor(R.color.black));
			mStockFieldComparator.setAscending(false);
			mStockFieldComparator.setCompareField("short_sell_pct", 1);
			break;
		// Mode 0, or any unknown mode, leaves no header selected and the comparator unchanged.
		default:
			break;
		}

		// The mode is saved and persisted, including 0.
		mSetting.putExtra("short_sell_sorting", comparatorSetting);
		PreferenceStore.saveSortingSettings(getActivity(), mSetting);

		// Rebuilding from the original list on each call is what lets mode 0 show server order
		// again.
		mOrderedListStock.clear();
		mOrderedListStock.addAll(mOrigStockList);
		// Mode 0 skips sorting and keeps the copied order.
		if (comparatorSetting > 0) {
			Collections.sort(mOrderedListStock, mStockFieldComparator);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void trackView(Request request) {

		// Only request 188 is tracked, under the activity's prefix followed by "shortsell".
		int requestId = request.getRequestId();

		switch (requestId) {
		case 188: {

			MainActivity activity = (MainActivity) getActivity();
			int lang = activity.getSetting().getIntExtra("language", 0);

			StringBuffer viewName = new StringBuffer(activity.getTrackViewPrefix(activity.isPaidUser(), lang, false, true, true));
			viewName.append("shortsell");
			activity.trackView(viewName.toString());
			break;
		}
		}

	}

}
