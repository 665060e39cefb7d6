/*
 * Runs a stock keyword search and, when the arguments carry "add_portfolio_record", lets the user
 * add results to one portfolio. onRestoreState reads the arguments into portfolioId, fromPage and
 * maxSize, and onViewCreated and onBindViews then use portfolioId to choose between the plain
 * adapter and the one with add buttons. Pressing Enter or Search sends the request built by
 * createRequest(0) with the keyword and a market id, and onResponse2 replaces the result list. In
 * add mode, tapping a row's add button puts the stock at the front of the portfolio's list, while
 * tapping the row itself does nothing; otherwise tapping a row opens its quote.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.dm.model.MyPortfolioRecord;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.BaseActivity;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;

import app.adapter.StockSearchAdapter;

import java.util.ArrayList;

public class StockSearchFragment extends BaseDataFragment implements
		TextView.OnEditorActionListener, View.OnClickListener, AdapterView.OnItemClickListener,
		View.OnFocusChangeListener {

	private View focusView;
	private EditText searchInput;
	private Button cancelButton;
	private ListView resultList;

	private ArrayList<Stock> results;
	private StockSearchAdapter adapter;
	private Bundle args;
	private String androidId;
	private Setting setting;
	/**
	 * -1 means plain search mode; any other value is the id of the portfolio that stocks are added
	 * to.
	 */
	private int portfolioId = -1;
	private int portfolioIndex = -1;
	private ArrayList<MyPortfolioRecord> portfolios;
	private MyPortfolioRecord currentPortfolio;
	/**
	 * Stays 0 unless the arguments set add mode, so a plain search falls through to the default
	 * market id in onEditorAction.
	 */
	private int fromPage;
	private int maxSize;

	@Override
	protected Request createRequest(int requestCode) {
		Request request = new Request();
		request.setAction(logTag);

		switch (requestCode) {
			case 0:
				// Always asks for the first page of at most 20 results, so a search never shows
				// more than 20 rows.
				request.addMainAndModeFlags(108, 0);
				request.putExtra("language", setting.getIntExtra("language", 0));
				request.putExtra("page_no", 1);
				request.putExtra("page_size", 20);
				return request;
		}

		return null;
	}

	@Override
	protected View onCreateContentView(
			LayoutInflater inflater,
			ViewGroup parent,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_stock_search, parent, false);

		focusView = contentView.findViewById(R.id.view_focus);
		searchInput = (EditText) contentView.findViewById(R.id.edit_text_stock_search);
		cancelButton = (Button) contentView.findViewById(R.id.button_stock_search_cancel);
		resultList = (ListView) contentView.findViewById(R.id.list_view);

		return contentView;
	}

	@Override
	protected void onViewCreated(View contentView) {
		results = new ArrayList<Stock>();

		// If no portfolio has a matching "my_portfolio_id", portfolioId is reset to -1, so the add
		// buttons stay hidden and row taps open quotes as in plain search.
		if (portfolioId != -1) {
			currentPortfolio = null;
			for (int i = 0; portfolios != null && i < portfolios.size(); i++) {
				if (portfolios.get(i).getIntExtra("my_portfolio_id", -1) == portfolioId) {
					currentPortfolio = portfolios.get(i);
					portfolioIndex = i;
					break;
				}
			}
			adapter = new StockSearchAdapter(getActivity(), results, this, currentPortfolio, maxSize);
			if (currentPortfolio == null) {
				portfolioId = -1;
			}
			return;
		}
		adapter = new StockSearchAdapter(getActivity(), results);
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);

		MainActivity activity = ((MainActivity) getActivity());
		androidId = Settings.Secure.getString(
				getActivity().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		args = getArguments();
		setting = activity.getSetting();
		// Add mode starts only when this key is present, and fromPage defaults to 2 when
		// "from_page" is absent.
		if (args != null && args.containsKey("add_portfolio_record")) {
			portfolioId = args.getInt("add_portfolio_record", -1);
			fromPage = 2;
			if (args.containsKey("from_page")) {
				fromPage = args.getInt("from_page", 2);
			}
			if (fromPage == 100) {
				portfolios = new ArrayList<MyPortfolioRecord>();
				maxSize = 60;
			} else if (fromPage == 77) {
				maxSize = 60;
			} else {
				maxSize = 60;
			}
			activity.setNavigationVisibility(View.GONE);
			activity.setTitle(R.string.add_stock);
		}
	}

	@Override
	protected void onBindViews(View contentView) {
		searchInput.setOnEditorActionListener(this);
		searchInput.setOnFocusChangeListener(this);
		cancelButton.setOnClickListener(this);
		adapter.setShowAddButton(portfolioId != -1);
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(this);
	}

	@Override
	public void onStop() {
		// Clears the query so that the next visit starts with an empty box.
		searchInput.setText("");
		super.onStop();
	}

	@Override
	public void onClick(View view) {
		MainActivity activity = (MainActivity) getActivity();
		int id = view.getId();
		switch (id) {
			case R.id.button_stock_search_cancel:
				searchInput.setText("");
				results.clear();
				adapter.notifyDataSetChanged();
				break;
			case R.id.button_add:
				if (portfolioId != -1) {
					// The adapter tags each add button with its row index, which selects the stock
					// in results.
					int index = (Integer) view.getTag(R.id.button_add);
					Stock s = results.get(index);
					// Shenzhen codes are kept as negative numbers
					int code = s.getIntExtra("code", 0)
							* (s.getStringExtra("exchange") != null
									&& s.getStringExtra("exchange").contains("SZ") ? -1 : 1);
					// Portfolios opened from page 100 keep the raw code string; all others keep
					// the signed integer, for example code 1 with exchange "SZ" becomes -1.
					String stockId;
					if (fromPage == 100) {
						stockId = s.getStringExtra("code");
					} else {
						stockId = "" + code;
					}

					// The two list types differ by fromPage, so the same branch must be used when
					// reading the list back. New entries go to index 0, and once the size reaches
					// maxSize (for example the 60th entry with maxSize 60), the adapter stops
					// offering adds.
					if (fromPage == 100) {
						currentPortfolio.getStringArrayListExtra("my_portfolio_list").add(0, stockId);
						if (currentPortfolio.getStringArrayListExtra("my_portfolio_list").size() >= maxSize) {
							adapter.setCanAdd(false);
						}
					} else {
						currentPortfolio.getIntegerArrayListExtra("my_portfolio_list").add(0, code);
						if (currentPortfolio.getIntegerArrayListExtra("my_portfolio_list").size() >= maxSize) {
							adapter.setCanAdd(false);
						}
					}
					adapter.notifyDataSetChanged();
				}
				break;
		}
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Only a real Enter or Search key event starts a search; an editor action with a null
		// event returns false and is left to the default handling.
		if (event != null
				&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {

			InputMethodManager imm = (
					InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

			Request request = getRequest(0);
			request.putExtra("keyword", view.getText().toString());
			// Maps fromPage 2 to 1, 77 to 2 and 100 to 7; any other value, including the 0 of
			// plain search, gives 3.
			if (fromPage == 2) {
				request.putExtra("market_id", 1);
			} else if (fromPage == 77) {
				request.putExtra("market_id", 2);
			} else if (fromPage == 100) {
				request.putExtra("market_id", 7);
			} else {
				request.putExtra("market_id", 3);
			}
			((BaseActivity) getActivity()).sendRequest(request, this);

			// Moves focus off the input, so tapping it again fires onFocusChange and clears the
			// old query.
			focusView.requestFocus();
			return true;
		}
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == R.id.edit_text_stock_search) {
			if (hasFocus) {
				searchInput.setText("");
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MainActivity activity = (MainActivity) getActivity();
		// In add mode rows are changed only through their add buttons.
		if (portfolioId != -1) {
			return;
		}
		int code = results.get(position).getIntExtra("code", 0);
		String ex = results.get(position).getStringExtra("exchange");
		// Shenzhen codes are passed negated, for example 2 on "SZ" opens -2.
		activity
				.openQuote(ex != null && ex.contains("SZ") ? -1 * code : code);
	}

	@Override
	public void onResponse2(Response response) {
		// A missing status reads as 5 and is ignored, and only a status of 0 replaces the results.
		if (response.getIntExtra("status", 5) == 0) {
			Request request = response.getParcelableExtra("request");
			switch (request.getMainFlags()) {
				case 108:
					ArrayList<Stock> stocks = response.getParcelableArrayListExtra("body");
					results.clear();
					results.addAll(stocks);
					adapter.notifyDataSetChanged();
					break;
			}
		}
	}
}
