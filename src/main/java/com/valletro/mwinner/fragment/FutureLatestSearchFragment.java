/*
 * Shows a user-chosen list of futures contracts in sections and lets the user edit that list.
 * onDataRefresh builds contractMap once from two Market.HK data sets. loadLatestSearch matches the
 * saved "x,code" keys in settings against contractMap, sorts the matches and sends a request for
 * them. onResponse2 fills indexList from the reply and adds contract details from contractMap.
 * Event 20 switches between the display layout and an edit layout, where delete buttons drop keys
 * from selectedKeys; leaving edit mode saves those keys and reloads. settings must be set in
 * onRestoreState, and contractMap built, before loadLatestSearch runs.
 */
package com.valletro.mwinner.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.dm.model.FutureIndex;
import com.valletro.android.dm.model.Index;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MWinnerApplication;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.BounceListView;
import com.valletro.struc.Market;

import app.adapter.FutureIndexAdapter;
import app.adapter.FutureIndexAdapter2;
import app.adapter.FutureIndexAdapter3;
import container.ServiceContainer;
import app.model2.DataField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FutureLatestSearchFragment extends BaseDataFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Sort priority for contract codes. A code not in this list gets indexOf -1, so it sorts
	 * before every listed code.
	 */
	private static final List<String> futureCodes = Arrays.asList(new String[]{"221000", "221004", "221006", "221310"});

	/**
	 * Month names for indexes 0 to 11; onDataRefresh picks one with (field 30002 % 100) - 1.
	 */
	private static final int[] monthNameIds = {
			R.string.future_jan, R.string.future_feb, R.string.future_mar, R.string.future_apr, R.string.future_may,
			R.string.future_jun, R.string.future_jul, R.string.future_aug, R.string.future_sep, R.string.future_oct,
			R.string.future_nov, R.string.future_dec
	};

	private Setting settings;
	/**
	 * Contract details keyed by each record's field 30001 as text, built once in onDataRefresh. It
	 * is looked up by the second part of each saved key and by the code of each future in a
	 * response.
	 */
	private Map<String, FutureIndex> contractMap;

    /**
     * Sorting by code before remaining_day keeps contracts that share a code next to each other;
     * loadLatestSearch depends on this to emit one header entry per code.
     */
    private final Comparator<FutureIndex> contractComparator = new Comparator<FutureIndex>() {
        @Override
        public int compare(FutureIndex first, FutureIndex second) {
            // Example: "221000" against "221004" gives 0 - 1 = -1, so 221000 comes first. Ties
            // (such as two codes outside the list) are then broken by code, then by ascending
            // remaining_day.
            int value = futureCodes.indexOf(first.getStringExtra("code"))
                    - futureCodes.indexOf(second.getStringExtra("code"));
            if (value != 0) {
                return value;
            }

            value = first.getStringExtra("code").compareTo(second.getStringExtra("code"));
            if (value != 0) {
                return value;
            }

            value = first.getIntExtra("remaining_day", 0) - second.getIntExtra("remaining_day", 0);
            if (value != 0) {
                return value;
            }
            return 0;
        }
    };
    private View displayLayout;
    private View editLayout;
    private TextView lastUpdateView;
    private FutureIndexAdapter3 indexAdapter;
    private FutureIndexAdapter2 editAdapter;
    private BounceListView refreshListView;
    private List<FutureIndex> indexList;
    private ListView editListView;
    
    /**
     * Working copy of the saved keys while edit mode is open; it is written back to settings only
     * when event 20 leaves edit mode.
     */
    private ArrayList<String> selectedKeys;
    /**
     * Snapshot of indexList shown in edit mode; a delete button's tagged position indexes into
     * this list.
     */
    private List<FutureIndex> editList;

	/**
	 * Only mode 1 yields a request, carrying main flag 288, which onResponse2 switches on; any
	 * other mode returns null.
	 */
	@Override
	protected Request createRequest(int requestMode) {
		Request request = new Request();
		request.putExtra("language", settings.getIntExtra("language", 0));

		switch (requestMode) {
			case 1:
				request.addMainFlags(288);
				break;
			default:
				return null;
		}
		return request;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_future_latest_search, container, false);

		displayLayout = view.findViewById(R.id.layout_display);
		editLayout = view.findViewById(R.id.layout_edit);
		refreshListView = (BounceListView) view.findViewById(R.id.bounce_list_view);
		editListView = (ListView) view.findViewById(R.id.list_view_edit);
		lastUpdateView = (TextView) view.findViewById(R.id.text_view_last_update);
		
		return view;
	}

	@Override
	protected void onViewCreated(View view) {

		// The lists and adapters are created only on the first call and are then kept, so data
		// survives when the view is recreated; onBindViews attaches them to the new list views.
		if (indexAdapter == null) {
			indexList = new ArrayList<FutureIndex>();
			FutureIndexAdapter adapter = new FutureIndexAdapter(getActivity(), indexList);
			indexAdapter = new FutureIndexAdapter3(getActivity(), adapter);
			
			selectedKeys = new ArrayList<String>();
			editList = new ArrayList<FutureIndex>();
	        editAdapter = new FutureIndexAdapter2(getActivity(), editList, this);
		}
	}

	@Override
	public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
		// Back in edit mode, with no dialog showing, returns to the display layout without saving
		// selectedKeys, unlike event 20, which saves them.
		if (keyCode == KeyEvent.KEYCODE_BACK && !displayLayout.isShown()
				&& (progressDialog == null || !progressDialog.isShowing())) {
			MainActivity activity = (MainActivity) getActivity();
			displayLayout.setVisibility(View.VISIBLE);
			activity.forwardQuoteMode(R.string.edit);
			activity.setFragmentPage2(8);
			editLayout.setVisibility(View.GONE);
			return true;
		}
		return super.handleKeyEvent(keyCode, keyEvent);
	}

	@Override
	protected void onRestoreState(Bundle savedState) {
		super.onRestoreState(savedState);
		// Every other method here reads settings, so this must run before them.
		settings = ((MainActivity) getActivity()).getSetting();
	}

	@Override
	public void onReceiveEvent(int eventCode) {
		MainActivity activity = (MainActivity) getActivity();
		switch (eventCode) {
			case 1:
				loadLatestSearch();
				break;
			case 20:
		        // Entering edit mode copies the saved keys into selectedKeys and the shown
		        // contracts into editList, so deletions touch only these copies until the user
		        // confirms.
		        if (displayLayout.isShown()) {
		            displayLayout.setVisibility(View.GONE);
		            activity.forwardQuoteMode(R.string.done);
		            activity.setFragmentPage2(8);
		            
		            selectedKeys.clear();
		            ArrayList<String> savedKeys = settings.getStringArrayListExtra("future_latest_search");
		            if (savedKeys != null) {
		                selectedKeys.addAll(savedKeys);
		            }
		            editList.clear();
		            editList.addAll(indexList);
		            editAdapter.notifyDataSetChanged();
		            editLayout.setVisibility(View.VISIBLE);
		        } else {
		        	// Leaving edit mode stores a fresh copy of selectedKeys as the saved list,
		        	// persists it, then reloads the display.
		        	displayLayout.setVisibility(View.VISIBLE);
		            activity.forwardQuoteMode(R.string.edit);
		            activity.setFragmentPage2(8);

		            settings.putStringArrayListExtra("future_latest_search",
		                    new ArrayList<String>(selectedKeys));
		            PreferenceStore.saveFutureLatestSearch(activity, settings);

		            loadLatestSearch();
		            
		            editLayout.setVisibility(View.GONE);
		        }
		        loadLatestSearch();
				break;
			default:
				break;
		}
		super.onReceiveEvent(eventCode);
	}

	@Override
	protected void onBindViews(View view) {
		refreshListView.setAdapter(indexAdapter);
        editListView.setAdapter(editAdapter);
		
		refreshListView.setOnRefreshListener(this);
		refreshListView.setOnItemClickListener(this);
	}

	/**
	 * Called at the end of loadLatestSearch; reports a usage event whose address is the activity's
	 * base URL plus "futures_recent".
	 */
	@Override
	public void onRequestPrepared(Request request) {
		MainActivity activity = (MainActivity) getActivity();
		int language = activity.getSetting().getIntExtra("language", 0);
		activity.reportEvent(activity.getBaseUrl(activity.hasFullAccess(),language) + "futures_recent");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.button_delete:
				// The row position is read from the view tag. The key is rebuilt in the same
				// "underlying_index,code" form as the saved keys, so remove can match it.
				final int position = (Integer) view.getTag(R.string.tag_key_edit_position);
				FutureIndex index = editList.get(position);
				final String key = index.getStringExtra("underlying_index") + ","
						+ index.getStringExtra("code");

                progressDialog = AppUtils.createDialogWithNegative(getActivity(),
                        getString(R.string.portfolio_confirm_delete), getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                        	@Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The removal happens only when the user confirms, using the
                                // position and key captured when the button was clicked.
                                selectedKeys.remove(key);
                                editList.remove(position);
                                editAdapter.notifyDataSetChanged();
                            }
                        }, getString(R.string.cancel), null);
                progressDialog.show();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List header views count in the click position, so they are subtracted first; with one
		// header, a tap at position 3 reads item 2.
		position = position - refreshListView.getHeaderViewsCount();

		FutureIndex index = (FutureIndex) indexAdapter.getItem(position);
		Bundle bundle = new Bundle();
		bundle.putString("symbol", index.getStringExtra("code"));
        
        // The underlying symbol was copied into the index by onResponse2; it is persisted before
        // page 63 opens with the contract code.
        settings.putExtra("rt_future_index_symbol", index.getStringExtra("underlying_symbol"));
        PreferenceStore.saveFutureIndexSymbols(getActivity(), settings);
        
        MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.openPageWithArgs(63, bundle);
	}

	@Override
	public void onResponse2(Response response) {
		((MainActivity) getActivity()).dismissLoadingDialog();

		// A missing status defaults to 5 and counts as failure. The sections are cleared only when
		// the saved list is empty, refreshing stops, and super is skipped.
		if (response.getIntExtra("status", 5) != 0) {
			if (settings.getStringArrayListExtra("future_latest_search").size() == 0) {
				indexAdapter.clearSections();
				indexAdapter.notifyDataSetChanged();
			}
			stopRefreshing();
			return;
		}

		Request request = response.getParcelableExtra("request");
		switch (request.getMainFlags()) {
			case 288:
				indexAdapter.clearSections();
				indexList.clear();

				ArrayList<Index> body = response.getParcelableArrayListExtra("body");
				// Reads body.get(0), so a successful reply must hold at least one sector.
				lastUpdateView.setText(body.get(0).getStringExtra("last_update"));

				// Consecutive sectors with the same code share one header, placed at the index
				// where that sector's first future lands. For example, sectors A, A, B with 2, 3
				// and 1 futures get headers at 0 (A) and 5 (B).
				String lastCode = "";
				for (Index sector : body) {
					ArrayList<FutureIndex> futureList = sector.getParcelableArrayListExtra("future_list");

					if (!sector.getStringExtra("code").equals(lastCode)) {
						lastCode = sector.getStringExtra("code");
						indexAdapter.setItemAt(indexList.size(), sector);
					}
					indexList.addAll(futureList);

					// Futures whose code is in contractMap get its description, month, underlying
					// index, decimal places and, as underlying_symbol, the map entry's own code
					// field.
					for (FutureIndex index : futureList) {
						if (contractMap.containsKey(index.getStringExtra("code"))) {
							FutureIndex info = contractMap.get(index.getStringExtra("code"));

							index.putExtra("desp", info.getStringExtra("desp"));
							index.putExtra("contract_month", info.getStringExtra("contract_month"));
							index.putExtra("underlying_index", info.getStringExtra("underlying_index"));
							index.putExtra("underlying_symbol", info.getStringExtra("code"));
							index.putExtra("value_dp", info.getIntExtra("value_dp", 0));
						}
					}
				}
				indexAdapter.notifyDataSetChanged();

				if (refreshListView.isRefreshing()) {
					refreshListView.setRefreshing(false);
				}
				break;
			default:
				break;
		}
		super.onResponse2(response);
	}

	@Override
	protected void onDataRefresh() {
		// contractMap stays non-null after the first build, so later refreshes only reload.
		if (contractMap == null) {
			ServiceContainer manager = ((MWinnerApplication) getActivity().getApplication()).getDataManagerInstance();
			Map<CharSequence, DataField> futureCode = manager.<DataField>getDataMaster2("futuremapping", Market.HK).getMap();
			Map<CharSequence, DataField> futureComm = manager.<DataField>getDataMaster2("futurecomminfo", Market.HK).getMap();
			int count = futureCode.size();
			count = futureComm.size();

			// Maps setting language 0, 1 and 2 to label indexes 1, 3 and 2 for getLabel; any other
			// value uses 1.
			int language = 1;
			switch (settings.getIntExtra("language", 0)) {
				case 1:
					language = 3;
					break;
				case 2:
					language = 2;
					break;
				case 0:
				default:
					language = 1;
					break;
			}

            String[] monthNameSet = new String[12];
            for (int i = 0; i < 12; i++) {
                monthNameSet[i] = getString(monthNameIds[i]);
            }

			contractMap = new HashMap<String, FutureIndex>();
			// the numeric keys are field ids of the data set records
			for (DataField item : futureCode.values()) {
				// Only mapping records whose field 30000, as text, is a key of the second data set
				// are kept.
				if (futureComm.containsKey(item.getInt(30000) + "")) {
					DataField info = futureComm.get(item.getInt(30000) + "");

					FutureIndex futureIndex = new FutureIndex();
					futureIndex.putExtra("desp", info.getLabel(language));
					futureIndex.putExtra("remaining_day", item.getInt(30002));

					// The month comes from field 30002 % 100, minus one. For example, 1203 gives 3
					// - 1 = 2, which is future_mar. A remainder of 0 gives -1, and that record is
					// skipped.
					int nameCode = (item.getInt(30002) % 100) - 1;
		            if (nameCode < 0) {
		                continue;
		            }
		            futureIndex.putExtra("contract_month", monthNameSet[nameCode]);

					futureIndex.putExtra("underlying_index", info.getInt(30001) + "");
					futureIndex.putExtra("value_dp", info.getInt(30002));
					futureIndex.putExtra("code", item.getInt(30000) + "");
					futureIndex.putExtra("chart_id", item.getInt(30001) + "");
					// The map key is field 30001, which is also stored as chart_id, while code
					// holds field 30000.
					contractMap.put(item.getInt(30001) + "", futureIndex);
				}
			}
		}
		loadLatestSearch();
	}

	/**
	 * Builds and sends the request for the saved contracts; onResponse2 handles the reply.
	 */
	private void loadLatestSearch() {
		MainActivity activity = (MainActivity) getActivity();
		Request request = getRequest(1);
		request.putExtra("language", settings.getIntExtra("language", 0));

		ArrayList<String> futureLatestSearch = settings.getStringArrayListExtra("future_latest_search");
		// With no saved keys, refreshing stops through a post on the list view, the shown list is
		// cleared, and no request is sent.
		if (futureLatestSearch == null || futureLatestSearch.isEmpty()) {
			refreshListView.post(this::stopRefreshing);

			if (!indexList.isEmpty()) {
				indexList.clear();
				indexAdapter.notifyDataSetChanged();
			}
			return;
		}

		ArrayList<FutureIndex> temp = new ArrayList<FutureIndex>();
		for (String pair : futureLatestSearch) {
			String[] split = pair.split(",");
			// A key must split into exactly two parts, and its second part must be a contractMap
			// key; for example, "5,12345" looks up "12345". Other keys are dropped without notice.
			if (split.length == 2 && contractMap.containsKey(split[1])) {
				temp.add(contractMap.get(split[1]));
			}
		}
		Collections.sort(temp, contractComparator);

        // Each new code first adds "code,underlying_index" and then "code,chart_id" for every
        // contract with that code. Two contracts of 221000 give three entries: the header entry
        // followed by both chart ids.
        String lastCode = "";
        ArrayList<String> futureCodeList = new ArrayList<String>();
        for (FutureIndex index : temp) {
			if (!index.getStringExtra("code").equalsIgnoreCase(lastCode)) {
                lastCode = index.getStringExtra("code");
                futureCodeList.add(index.getStringExtra("code") + "," + index.getStringExtra("underlying_index"));
            }
            futureCodeList.add(index.getStringExtra("code") + "," + index.getStringExtra("chart_id"));
            AppUtils.logMessage(logTag, "formated ls add: "
                    + index.getStringExtra("code") + "," + index.getStringExtra("chart_id"));
		}
		// The request is sent, the progress dialog is shown, and only then is the usage event
		// reported.
		request.putExtra("code_list", futureCodeList);
		activity.sendRequest(request, this);
		activity.showProgressDialog();

		onRequestPrepared(request);
	}

	private void stopRefreshing() {
		refreshListView.setRefreshing(false);
	}
}
