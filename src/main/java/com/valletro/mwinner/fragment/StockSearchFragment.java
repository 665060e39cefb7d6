package com.valletro.mwinner.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.dm.BaseActivity;
import com.valletro.android.dm.model.MyPortfolioRecord;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.adapter.StockSearchAdapter;
import com.valletro.mwinner.model.Setting;

import java.util.ArrayList;

/**
 * The class <code>StockSearchFragment</code> is a fragment for searching stock
 * code.
 * 
 */
public class StockSearchFragment extends BaseFragment implements
		TextView.OnEditorActionListener, View.OnClickListener,
		AdapterView.OnItemClickListener, View.OnFocusChangeListener {

	/** The constant for identify the stock search job. */
	private static final int JOB_CODE_SEARCH = 0;

	private String mAndroidId;
	/**
	 * -1 means no portfolio is being edited, and the fragment then runs as a plain search;
	 * onSetView, onClick and onItemClick all branch on this value.
	 */
	private int mEditPortfolioId = -1;
	/**
	 * Position of mPortfolioRecord inside mListPortfolioRecord, passed to savePortfolioRecord so
	 * the edited entry can be identified.
	 */
	private int mEditPortfolioIndex = -1;

	private View mFocus;
	private EditText mEditTextStockSearch;
	private Button mButtonCancel;
	private ListView mListView;

	/** The adapter for showing stocks. */
	private StockSearchAdapter mAdapterCodeSearch;

	/** The list of searched stocks. */
	private ArrayList<Stock> mListStockSearch;

	private MyPortfolioRecord mPortfolioRecord;
	private ArrayList<MyPortfolioRecord> mListPortfolioRecord;

	/** The arguments of the fragment. */
	private Bundle mArguments;
	private Setting mSetting;

	/**
	 * Creates a request for the given job.
	 * 
	 * @param jobId the identification of the request
	 * @return the request for the specific job
	 */
	@Override
	protected Request onCreateRequest(int jobId) {
		Request request = new Request();
		request.setAction(TAG);
		switch (jobId) {
		case JOB_CODE_SEARCH:
			// onResponse matches this request id; only the first page, of at most 20 results, is
			// asked for.
			request.setRequestId(108, 0);
			request.putExtra("language", mSetting.getIntExtra("language", 0));
			request.putExtra("page_no", 1);
			request.putExtra("page_size", 20);
			break;
		default:
			// Unknown job ids produce no request.
			request = null;
			break;
		}
		return request;
	}

	/**
	 * Actions before creating the view.
	 * 
	 * @param savedInstanceState the saved state
	 */
	@Override
	protected void onPreCreateView(Bundle savedInstanceState) {
		super.onPreCreateView(savedInstanceState);
		mAndroidId = Settings.Secure.getString(getActivity().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// At or below FROYO the id read above is discarded, and the empty string is used for every
		// portfolio load and save.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mAndroidId = "";
		}

		mArguments = getArguments();
		// app setting
		mSetting = ((MainActivity) getActivity()).getSetting();
		if (mArguments != null) {
			// select the portfolio by id
			if (mArguments.containsKey("add_portfolio_record")) {
				// Any int stored under this key enables portfolio mode, unless it is -1.
				mEditPortfolioId = mArguments.getInt("add_portfolio_record", -1);
				mListPortfolioRecord = ((MainActivity) getActivity())
						.loadPortfolioRecord(mAndroidId, this);
			}
		}
	}

	/**
	 * Actions for creating the view.
	 * 
	 * @param inflater the layout inflater
	 * @param container a ViewGroup
	 * @param savedInstanceState the saved state
	 */
	@Override
	protected View onFindView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_stock_search, container,
				false);
		mFocus = (View) view.findViewById(R.id.view_focus);
		mEditTextStockSearch = (EditText) view
				.findViewById(R.id.edit_text_stock_search);
		mButtonCancel = (Button) view
				.findViewById(R.id.button_stock_search_cancel);
		mListView = (ListView) view.findViewById(R.id.list_view);
		return view;
	}

	/**
	 * Actions after creating the view.
	 * 
	 * @param view the view of the fragment
	 */
	@Override
	protected void onInitView(View view) {
		mListStockSearch = new ArrayList<Stock>();

		// select the portfolio by id
		if (mEditPortfolioId != -1) {
			mPortfolioRecord = null;
			// loop for finding the corresponding record
			for (int i = 0; i < mListPortfolioRecord.size(); i++) {
				if (mListPortfolioRecord.get(i).getIntExtra("my_portfolio_id",
						-1) == mEditPortfolioId) {
					mPortfolioRecord = mListPortfolioRecord.get(i);
					mEditPortfolioIndex = i;
					break;
				}
			}

			mAdapterCodeSearch = new StockSearchAdapter(getActivity(),
					mListStockSearch, StockSearchFragment.this,
					mPortfolioRecord);

			// With no matching record the fragment falls back to plain search, so add buttons stay
			// hidden and item clicks go to latest searches.
			if (mPortfolioRecord == null) {
				mEditPortfolioId = -1;
			}
		} else {
			// normal search mode
			mAdapterCodeSearch = new StockSearchAdapter(getActivity(),
					mListStockSearch);
		}

	}

	/**
	 * Actions after initializing the view.
	 * 
	 * @param view the view of the fragment
	 */
	@Override
	protected void onSetView(View view) {
		mEditTextStockSearch.setOnEditorActionListener(this);
		mEditTextStockSearch.setOnFocusChangeListener(this);
		mButtonCancel.setOnClickListener(this);
		// Add buttons appear only in portfolio mode.
		mAdapterCodeSearch.setShowAddButton(mEditPortfolioId != -1);
		mListView.setAdapter(mAdapterCodeSearch);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Actions after receiving the response from the server.
	 * 
	 * @param response the response of the request
	 */
	@Override
	public void onResponse(Response response) {
		// A response without a status reads as 5 and, like any non-zero status, is ignored,
		// leaving the previous results on screen.
		int status = response.getIntExtra("status", 5);
		if (status != 0) {
			return;
		}
		Request request = (Request) response.getParcelableExtra("request");
		int requestId = request.getRequestId();
		switch (requestId) {
		case 108:
			ArrayList<Stock> list = response
					.getParcelableArrayListExtra("body");

			// Results are replaced, not appended, so each search shows only its own page.
			mListStockSearch.clear();
			mListStockSearch.addAll(list);
			mAdapterCodeSearch.notifyDataSetChanged();
			break;
		case 196:
			switch (request.getIntExtra("type_id", 0)) {
			case 0:
				ArrayList<MyPortfolioRecord> rs = response
						.getParcelableArrayListExtra("body");

				mListPortfolioRecord.clear();
				mListPortfolioRecord.addAll(rs);
				mAdapterCodeSearch.notifyDataSetChanged();

				break;
			}
			break;
		}
	}

	/**
	 * The callback executed by the system when user pressed enter after inputting
	 * the search string.
	 * 
	 * @param view the view of the search text field
	 * @param actionId the action id
	 * @param event the key event
	 */
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Enter or Search key events start a search, as does a soft keyboard search or done
		// action that arrives without a KeyEvent.
		if ((event == null && (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_DONE))
				|| (event != null
				&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event
						.getKeyCode() == KeyEvent.KEYCODE_SEARCH))) {

			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditTextStockSearch.getWindowToken(),
					0);

			Request request = obtainRequest(JOB_CODE_SEARCH);
			request.putExtra("keyword", view.getText().toString());
			((BaseActivity) getActivity()).execute(request, this);

			// Moving focus off the field means the next tap on it fires onFocusChange with focused
			// set to true, which clears the old keyword.
			mFocus.requestFocus();
			
			return true;
		}
		return false;
	}

	@Override
	public void onFocusChange(View view, boolean focused) {
		switch (view.getId()) {
		case R.id.edit_text_stock_search:
			if(focused){
				mEditTextStockSearch.setText("");
			}
			break;
		}
	}

	@Override
	public void onStop() {
		// The keyword is cleared before stopping, so the field is empty when the fragment is shown
		// again.
		mEditTextStockSearch.setText("");
		super.onStop();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		switch (id) {
		case R.id.button_add:
			if (mEditPortfolioId != -1) {
				// The tag under R.id.button_add is read as the row index into mListStockSearch.
				int index = (Integer) view.getTag(R.id.button_add);
				Stock stock = mListStockSearch.get(index);
				int stockCode = stock.getIntExtra("code", 0);
				
				// insert the stock code to the top of the portfolio
				mPortfolioRecord.getIntegerArrayListExtra("my_portfolio_list")
						.add(0, stockCode);
				// The limit is checked after inserting, so the add that reaches 50 codes still
				// succeeds: 49 + 1 = 50 disables further adds.
				if (mPortfolioRecord.getIntegerArrayListExtra(
						"my_portfolio_list").size() >= 50) {
					mAdapterCodeSearch.setAddable(false);
				}

				// save the portfolio
				((MainActivity) getActivity()).savePortfolioRecord(mAndroidId,
						mListPortfolioRecord, this, mEditPortfolioIndex);

				mAdapterCodeSearch.notifyDataSetChanged();
			}
			break;
		case R.id.button_stock_search_cancel:
			// Cancel clears both the keyword and the results.
			mEditTextStockSearch.setText("");
			mListStockSearch.clear();
			mAdapterCodeSearch.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index,
			long id) {
		// Row clicks act only in plain search mode; in portfolio mode only the add button changes
		// anything.
		if (mEditPortfolioId == -1) {
			// add the stock code to the latest searches
			mSetting.addLatestSearch(mListStockSearch.get(index).getIntExtra(
					"code", 0));
			// The updated latest searches are persisted before switching fragments.
			PreferenceStore.saveLatestSearch(getActivity(), mSetting);
			((MainActivity) getActivity()).onChangeFragment(0);
		}
	}
}
