/*
 * Lists IPOs for one of three pages, fetches them through the activity's request pipeline and, on
 * the listed-IPO page, recomputes price changes and sorts the rows. onRestoreState maps pageType
 * (27, 28, 30) to requestType (1, 2, 3). createRequest maps requestType to main flag 120, 124 or
 * 128, and onRequestPrepared maps that flag back to a reporting event name. Each resume or event 1
 * runs loadIpoList, which sends the request, shows progress and reports the event. onResponse2
 * clears and refills the ipos list that was handed to the adapter's constructor, then notifies the
 * adapter. sortMode is shared by the sort buttons, sortItems, updateSortButtons and the event
 * name, and onDestroy saves it.
 */
package app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.IPO;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MWinnerApplication;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.view.BounceListView;
import com.valletro.struc.Market;

import app.common.LogonConfig;
import app.model2.DataField;
import app.model2.TypedAccessor;

import app.adapter.IpoListAdapter;
import app.dialog.input.InterestCalculatorDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class IpoListFragment extends BaseDataFragment implements View.OnClickListener, Filter.FilterListener {
	/**
	 * Set only by the int constructor. The no-arg constructor leaves it 0, which matches no case
	 * in onRestoreState, so requestType is then left unchanged.
	 */
	private int pageType;
	/**
	 * 1 is the current page (flag 120, event "currentipo"), 2 the upcoming page (124,
	 * "upcomingipo") and 3 the listed page (128, "listedipo_*"). createRequest overwrites it with
	 * whatever id it receives.
	 */
	private int requestType;

	private IpoListAdapter adapter;
	/**
	 * Created once, in the first onViewCreated. Later view recreations reuse the same list and
	 * adapter, and sorting reorders this list in place.
	 */
	private ArrayList<IPO> ipos;
	private Setting settings;

	private Button sortByDayButton;
	private Button sortByListDateButton;
	private Button sortByAccButton;
	private TextView inputView;
	private LinearLayout headerButtons;
	private BounceListView listView;
	private RelativeLayout methodHeader;
	private TextView methodText;
	private TextView lastUpdateText;

	/**
	 * 1 sorts by listed date, newest first. 2 sorts by listed-date percent change, highest first.
	 * 3 sorts by accumulated percent change, highest first. Any other value leaves the order
	 * unchanged and reports an empty event suffix.
	 */
	private int sortMode;

	private InterestCalculatorDialog calculatorFragment;

	private TextWatcher textWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every keystroke re-runs the adapter's filter, with this fragment as the listener;
			// onFilterComplete does nothing with the count.
			adapter.getFilter().filter(s, IpoListFragment.this);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		public void afterTextChanged(Editable s) {}
	};

	public IpoListFragment() {}

	public IpoListFragment(int i) {
		super();
		pageType = i;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ipo, container, false);
		sortByDayButton = (Button) view.findViewById(R.id.button_sort_by_list_day);
		sortByListDateButton = (Button) view.findViewById(R.id.button_sort_by_list_date_pct_chg);
		sortByAccButton = (Button) view.findViewById(R.id.button_sort_by_acc_pct_chg);
		inputView = (TextView) view.findViewById(R.id.edit_text_input);
		headerButtons = (LinearLayout) view.findViewById(R.id.linear_layout_header_button);
		listView = (BounceListView) view.findViewById(R.id.list_view_ipo);
		methodHeader = (RelativeLayout) view.findViewById(R.id.relative_layout_header_method);
		methodText = (TextView) view.findViewById(R.id.text_view_method);
		lastUpdateText = (TextView) view.findViewById(R.id.text_view_last_update);
		return view;
	}

	@Override
	protected void onViewCreated(View view) {
		Activity activity = getActivity();
		// The null check keeps rows loaded earlier when only the view is rebuilt, and the existing
		// adapter is attached to the new list view.
		if (ipos == null) {
			ipos = new ArrayList<IPO>();
			adapter = new IpoListAdapter(activity, ipos, this);
		}
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		// sortMode is read from settings, which only onRestoreState assigns in this class.
		adapter.setListType(pageType);
		// Defaults to 1 (newest listed date). onDestroy writes the current mode back to settings.
		sortMode = settings.getIntExtra("listed_ipos_tab", 1);
	}

	@Override
	protected void onRestoreState(Bundle savedState) {
		super.onRestoreState(savedState);
		Activity activity = getActivity();
		settings = ((MainActivity) activity).getSetting();
		// Any pageType other than these three leaves requestType as it was.
		switch (pageType) {
		case 27:
			requestType = 1;
			break;
		case 28:
			requestType = 2;
			break;
		case 30:
			requestType = 3;
			break;
		}
	}

	@Override
	public void onReceiveEvent(int event) {
		switch (event) {
		// Event 1 forces a reload; every other event goes to the base class.
		case 1:
			loadIpoList();
			break;
		default:
			super.onReceiveEvent(event);
			break;
		}
	}

	@Override
	protected void onBindViews(View view) {
		// Only the listed page shows the sort buttons and the method header. It sorts straight
		// away with the restored sortMode so the rows match the highlighted button.
		if (requestType == 3) {
			headerButtons.setVisibility(View.VISIBLE);
			methodHeader.setVisibility(View.VISIBLE);
			sortByDayButton.setOnClickListener(this);
			sortByListDateButton.setOnClickListener(this);
			sortByAccButton.setOnClickListener(this);
			updateSortButtons();
			sortItems();
		} else {
			headerButtons.setVisibility(View.GONE);
			methodHeader.setVisibility(View.GONE);
		}
		inputView.addTextChangedListener(textWatcher);
		inputView.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// settings stays null if onRestoreState never ran; the sort mode is then not saved.
		if (settings != null) {
			settings.putExtra("listed_ipos_tab", sortMode);
			PreferenceStore.saveListedIpoTab(getActivity(), settings);
		}
	}

	@Override
	public void onRequestPrepared(Request request) {
		String event = null;
		Activity activity = getActivity();
		// Example: a request from createRequest(3) carries flag 128; with sortMode 2 the reported
		// URL is the base URL followed by "listedipo_perform". A flag other than these three
		// returns without reporting anything.
		switch (request.getMainFlags()) {
		case 124:
			event = "upcomingipo";
			break;
		case 120:
			event = "currentipo";
			break;
		case 128:
			// The listed page's event name depends on the current sortMode, which is why onClick
			// builds a bare 128 request just to report a mode change.
			switch(sortMode) {
			case 3:
				event = "listedipo_accperform";
				break;
			case 2:
				event = "listedipo_perform";
				break;
			case 1: 
				event = "listedipo_date";
				break;
			default:
				event = "";
				break;
			}
			break;
		default:
			return;
		}
		((MainActivity) activity).reportEvent(((MainActivity) activity).getBaseUrl(((MainActivity) activity).hasFullAccess(), ((MainActivity) activity).getSetting().getIntExtra("language", 0)) + event);
	}

	@Override
	protected Request createRequest(int id) {
		// Records the id as requestType, replacing the value derived from pageType.
		requestType = id;
		Request request = new Request();
		request.setAction(logTag);
		request.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));
		switch (requestType) {
		case 1:
			request.addMainFlags(120);
			break;
		case 2:
			request.addMainFlags(124);
			break;
		case 3:
			request.addMainFlags(128);
			break;
		}
		return request;
	}

	/**
	 * Serves as the tooltip callback in onClick. US and A-share codes get a message dialog and
	 * return false. Anything else, including empty input, is written into the field and returns
	 * true.
	 */
	private boolean validateInput(String input) {
		if (!TextUtils.isEmpty(input) && (StockCodes.isUsCode(input) || StockCodes.isAShare(input))) {
			progressDialog = AppUtils.createMessageDialog(getContext(), getContext().getString(R.string.available_for_hk_only), null, new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog(v);
				}
			});
			progressDialog.show();
			return false;
		}
		inputView.setText(input);
		return true;
	}

	/**
	 * Clears the input field, so a rejected code does not stay visible after its message is
	 * dismissed.
	 */
	private void dismissDialog(View v) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		inputView.setText("");
	}

	@Override
	public void onResponse2(Response resonse) {
		final Activity activity = getActivity();
		((MainActivity) activity).dismissLoadingDialog();
		listView.setRefreshing(false);
		// A missing status defaults to 5, which no branch handles, so only the refresh indicator
		// and loading dialog change. Status 6 shows the no-record dialog and keeps the old rows.
		// Only 0 replaces them.
		int status = resonse.getIntExtra("status", 5);
		if (status == 6) {
			progressDialog = AppUtils.createSimpleDialog(getActivity(), getString(R.string.ipo_no_record_message), getString(R.string.ok), null);
			progressDialog.show();
			return;
		}
		switch (status) {
		case 0:
			try {
				ArrayList<IPO> data = resonse.getParcelableArrayListExtra("body");
				// Clearing and refilling the list, instead of assigning a new one, keeps the
				// object the adapter was constructed with.
				ipos.clear();
				ipos.addAll(data);
				adapter.notifyDataSetChanged();
				// On the listed page, header quality "R" selects the real-time label and any other
				// value the delayed label. The last_update millis default to 0, which formats as
				// the epoch.
				if (pageType == 30) {
					Header header = (Header) resonse.getParcelableExtra("header");
					if (header.getStringExtra("quality").equals("R")) {
						methodText.setText(getResources().getString(R.string.real_time_request));
					} else {
						methodText.setText(getResources().getString(R.string.delay_15_mins));
					}
					lastUpdateText.setText(LogonConfig.dateTimeFormat.format(new Date(header.getLongExtra("last_update", 0))));
					// When the setting is enabled, onDataRefresh recomputes the changes and then
					// sorts; otherwise the rows are sorted as received.
					if (((MainActivity) activity).isSettingEnabled()) {
						onDataRefresh();
					} else {
						sortItems();
					}
				}
			} catch (Exception e) {
				AppUtils.logThrowable(logTag, e);
				ipos.clear();
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * Sorts ipos in place with the comparator for the current mode and notifies the adapter. Any
	 * mode other than 1 to 3 does neither.
	 */
	private void sortItems() {
		switch (sortMode) {
		case 1:
			Collections.sort(ipos, new ListedDateComparator());
			adapter.notifyDataSetChanged();
			break;
		case 2:
			Collections.sort(ipos, new PerChangeComparator());
			adapter.notifyDataSetChanged();
			break;
		case 3:
			Collections.sort(ipos, new AccPerChangeComparator());
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected void onDataRefresh() {
		// Only the listed page recomputes. For each entry in the HK "iponewlisting" map, it
		// matches IPOs by code and derives the four change fields from "last" and the offer price.
		// Example: last 12.0 and offer 10.0 give change 2.0 and 20.0 for all three percent keys.
		// An offer of 0 sets all four to NaN, so those rows sort last. A last price of 0 leaves
		// the fields untouched.
		if (pageType == 30) {
			try {
				// Recompute the changes of listed IPOs against their actual offer price
				Map dataFields = ((MWinnerApplication) getActivity().getApplication()).getDataManagerInstance().<DataField>getDataMaster2("iponewlisting", Market.HK).getMap();
				dataFields.size();
				Iterator iterator = dataFields.values().iterator();
				int code;
				float aprice;

				while (iterator.hasNext()) {
					TypedAccessor dataField = (DataField) iterator.next();
					code = AppUtils.parseIntSafe(dataField.getRef(30000).toString());
					aprice = dataField.getFloat(100001);
					for (IPO ipo : ipos) {
						if (code == ipo.getIntExtra("code", 0)) {
							if (Float.compare(aprice, 0) == 0) {
								ipo.putExtra("change", Float.NaN);
								ipo.putExtra("pct_change", Float.NaN);
								ipo.putExtra("per_change_in_listed_date", Float.NaN);
								ipo.putExtra("acc_per_change", Float.NaN);
							} else {
								float price = ipo.getFloatExtra("last", 0);
								if (Float.compare(price, 0) != 0) {
									float change = price - aprice;
									float pctChange = (change / aprice) * 100;
									ipo.putExtra("change", change);
									ipo.putExtra("pct_change", pctChange);
									ipo.putExtra("per_change_in_listed_date", pctChange);
									ipo.putExtra("acc_per_change", pctChange);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				AppUtils.logException(e);
			}
			// Sorting runs even if the recomputation threw part-way, so partly updated rows are
			// still ordered.
			sortItems();
		}
	}

	/**
	 * Orders by per_change_in_listed_date, descending, with NaN after every number; a missing
	 * value counts as 0. Example: 5.0, NaN, -2.0 sorts to 5.0, -2.0, NaN.
	 */
	static class PerChangeComparator implements Comparator<Object> {

		public int compare(Object lhs, Object rhs) {
			IPO lhsData = (IPO) lhs;
			IPO rhsData = (IPO) rhs;
			try {
				float pctChange1 = lhsData.getFloatExtra("per_change_in_listed_date", 0);
				float pctChange2 = rhsData.getFloatExtra("per_change_in_listed_date", 0);
				if (Float.isNaN(pctChange1) && Float.isNaN(pctChange2)) {
					return 0;
				} else if (Float.isNaN(pctChange1)) {
					return 1;
				} else if (Float.isNaN(pctChange2)) {
					return -1;
				}
				return Float.compare(pctChange2, pctChange1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	}

	/**
	 * Same ordering as PerChangeComparator, applied to acc_per_change.
	 */
	static class AccPerChangeComparator implements Comparator<Object> {

		public int compare(Object lhs, Object rhs) {
			IPO lhsData = (IPO) lhs;
			IPO rhsData = (IPO) rhs;
			try {
				float pctChange1 = lhsData.getFloatExtra("acc_per_change", 0);
				float pctChange2 = rhsData.getFloatExtra("acc_per_change", 0);
				if (Float.isNaN(pctChange1) && Float.isNaN(pctChange2)) {
					return 0;
				} else if (Float.isNaN(pctChange1)) {
					return 1;
				} else if (Float.isNaN(pctChange2)) {
					return -1;
				}
				return Float.compare(pctChange2, pctChange1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	}

	/**
	 * Orders by listed_date, descending, so the newest comes first. A missing date counts as 0 and
	 * sorts after any positive date.
	 */
	static class ListedDateComparator implements Comparator<Object> {

		public int compare(Object lhs, Object rhs) {
			IPO lhsData = (IPO) lhs;
			IPO rhsData = (IPO) rhs;
			try {
				long listedDate1 = lhsData.getLongExtra("listed_date", 0);
				long listedDate2 = rhsData.getLongExtra("listed_date", 0);
				return Long.compare(listedDate2, listedDate1);
			} catch (Exception e) {
			}
			return 0;
		}
	}

	/**
	 * One dialog instance is created lazily and reused. While it is already added, the call
	 * returns without applying the new bundle.
	 */
	public void showCalculator(Bundle bundle) {
		if (calculatorFragment == null) {
			calculatorFragment = new InterestCalculatorDialog();
		}
		if (calculatorFragment.isAdded()) {
			return;
		}
		calculatorFragment.setInputBundle(bundle);
		calculatorFragment.show(getActivity().getSupportFragmentManager(), calculatorFragment.getClass().getCanonicalName());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the calculator on pause, allowing state loss so the dismissal can still be
		// committed after the activity has saved its state.
		if (calculatorFragment != null) {
			calculatorFragment.dismissAllowingStateLoss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads the list from the server.
		loadIpoList();
	}

	/**
	 * Sends the request built for requestType, shows progress, then reports the analytics event
	 * for the same request.
	 */
	private void loadIpoList() {
		Request request = getRequest(requestType);
		Activity activity = getActivity();
		((MainActivity) activity).sendRequest(request, this);
		((MainActivity) activity).showProgressDialog();
		onRequestPrepared(request);
	}

	@Override
	public void onClick(View view) {
		Activity activity = getActivity();
		switch (view.getId()) {
		case R.id.edit_text_input:
			((MainActivity) activity).showTooltip((TextView) view, input -> validateInput(input), pageType == 30, 6, true, null);
			break;
		case R.id.button_sort_by_list_day:
			// Reacts only to a real mode change. It highlights the button, re-sorts the rows
			// already loaded without fetching, and reports the new mode.
			if (sortMode != 1) {
				sortMode = 1;
				updateSortButtons();
				sortItems();
				Request request = new Request();
				request.addMainFlags(128);
				onRequestPrepared(request);
			}
			break;
		case R.id.button_sort_by_list_date_pct_chg:
			if (sortMode != 2) {
				sortMode = 2;
				updateSortButtons();
				sortItems();
				Request request = new Request();
				request.addMainFlags(128);
				onRequestPrepared(request);
			}
			break;
		case R.id.button_sort_by_acc_pct_chg:
			if (sortMode != 3) {
				sortMode = 3;
				updateSortButtons();
				sortItems();
				Request request = new Request();
				request.addMainFlags(128);
				onRequestPrepared(request);
			}
			break;
		// The view's tag holds the Integer page id to open.
		case R.id.button_related_quote:
		case R.id.text_view_code:
			((MainActivity) activity).showPage((Integer) view.getTag());
			break;
		case R.id.text_view_industry:
		case R.id.text_view_industry_2:
			// The tag holds an industry position. It is written into the first slot of both stored
			// position arrays, each is saved, and then page 11 opens.
			int position = (Integer) view.getTag();
			int[] pos = settings.getIntArrayExtra("industry_constituent_type_position");
			pos[0] = position;
			settings.putExtra("industry_constituent_type_position", pos);
			PreferenceStore.saveMarketCategoryPositions(getActivity(), settings);
			pos = settings.getIntArrayExtra("industry_constituent_type_position_zoom");
			pos[0] = position;
			settings.putExtra("industry_constituent_type_position_zoom", pos);
			PreferenceStore.saveMarketCategoryPositions(getActivity(), settings);
			((MainActivity) getActivity()).openPage(11);
			break;
		case R.id.button_calculator:
			showCalculator((Bundle) view.getTag());
			break;
		}
	}

	/**
	 * Filter completion needs no follow-up.
	 */
	public void onFilterComplete(int count) {
	}

	/**
	 * For modes 1 to 3, exactly one sort button is selected. Any other value leaves the buttons as
	 * they were.
	 */
	private void updateSortButtons() {
		switch (sortMode) {
		case 1:
			sortByDayButton.setSelected(true);
			sortByListDateButton.setSelected(false);
			sortByAccButton.setSelected(false);
			break;
		case 2:
			sortByDayButton.setSelected(false);
			sortByListDateButton.setSelected(true);
			sortByAccButton.setSelected(false);
			break;
		case 3:
			sortByDayButton.setSelected(false);
			sortByListDateButton.setSelected(false);
			sortByAccButton.setSelected(true);
			break;
		}
	}

}
