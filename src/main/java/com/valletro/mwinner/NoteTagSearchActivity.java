/*
 * Lets the user pick stock codes as tags for a note and returns the final list to the caller. The
 * caller passes in the current codes and, optionally, related symbol codes. onCreate binds the
 * views, builds the lists and the adapter, then sends request 528 to turn those codes into "code
 * name" tags. Tapping the search bar swaps to a search page, where each edit sends request 492 and
 * tapping a result appends a tag. Both replies come back through onResponse2, which picks the
 * branch from the original request's main flags. Confirm returns selectedCodes under the same
 * extra key it was read from.
 */
package com.valletro.mwinner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.tagview.TagContainerLayout;
import com.valletro.mwinner.view.tagview.TagView;

import app.adapter.StockTagSearchAdapter;
import app.common.RequestHandler;
import app.theme.ThemeResourceSets;

import java.util.ArrayList;

public class NoteTagSearchActivity extends BaseActivity implements View.OnClickListener, RequestHandler {

	/**
	 * Backs the result adapter and is passed to it at construction, so it is only changed in place
	 * with clear and addAll, never reassigned.
	 */
	private ArrayList<Stock> searchResults;

	/**
	 * Kept in the same order as the custom tags, so a tag's position is also its index here; the
	 * cross-click removal relies on this.
	 */
	private ArrayList<String> selectedCodes;
	private ArrayList<String> relatedSymbolCodes;
	/**
	 * Holds the stocks from the last non-empty 528 reply.
	 */
	private ArrayList<Stock> matchedStocks;

	private LinearLayout mainPageLayout;
	private LinearLayout searchPageLayout;
	private RelativeLayout searchLayout;

	private TagContainerLayout customTagLayout;
	private TagContainerLayout relatedSymbolTagLayout;

	private TextView relatedSymbolLabel;
	private EditText searchInput;

	private View clearButton;
	private TextView confirmButton;
	private TextView cancelButton;
	private TextView tagSearchCancelButton;
	private RecyclerView resultList;

	private StockTagSearchAdapter searchAdapter;

	protected Dialog loadingDialog;
	private Setting settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Theme and locale are applied before setContentView so the inflated layout picks them up.
		settings = PreferenceStore.getSetting(this);
		AppUtils.applyThemeStyle(this, settings.getIntExtra("theme", 0));
		AppUtils.setLocaleContext(this, settings.getIntExtra("language", 2));
		setContentView(R.layout.activity_note_tag_search);

		// The order matters: initData touches views bound here, and setupListeners attaches the
		// adapter built in initData and sends the first request.
		bindViews();
		initData();
		setupListeners();
	}

	/*=====================================================*/
	/*                                                     */
	/*                      Initialise                     */
	/*                                                     */
	/*=====================================================*/

	public void bindViews() {
		mainPageLayout = findViewById(R.id.layout_tag_main_page);
		searchPageLayout = findViewById(R.id.layout_tag_search_page);
		searchLayout = findViewById(R.id.layout_tag_search);
		confirmButton = findViewById(R.id.text_view_confirm);
		cancelButton = findViewById(R.id.text_view_cancel);
		tagSearchCancelButton = findViewById(R.id.text_view_tag_search_cancel);
		relatedSymbolLabel = findViewById(R.id.text_view_related_symbol_tag);
		clearButton = findViewById(R.id.view_tag_search_clear_button);
		searchInput = findViewById(R.id.edit_text_tag_search_input);
		resultList = findViewById(R.id.recycler_tag_search_result);
		customTagLayout = findViewById(R.id.custom_tag);
		relatedSymbolTagLayout = findViewById(R.id.related_symbol_tag);
	}

	public void initData() {
		searchResults = new ArrayList<>();
		selectedCodes = new ArrayList<>();
		relatedSymbolCodes = new ArrayList<>();
		matchedStocks = new ArrayList<>();

		// Without this extra selectedCodes stays empty and confirm starts disabled, so the caller
		// cannot confirm an empty selection until a tag is picked.
		if (getIntent().getStringArrayListExtra("w10001") != null) {
			selectedCodes = getIntent().getStringArrayListExtra("w10001");
		}
		else {
			confirmButton.setEnabled(false);
		}

		// The related-symbol label and tag row are shown only when the caller supplies these
		// codes.
		if (getIntent().getStringArrayListExtra("w10002") != null) {
			relatedSymbolLabel.setVisibility(View.VISIBLE);
			relatedSymbolTagLayout.setVisibility(View.VISIBLE);
			relatedSymbolCodes = getIntent().getStringArrayListExtra("w10002");
		}
		else {
			relatedSymbolLabel.setVisibility(View.GONE);
			relatedSymbolTagLayout.setVisibility(View.GONE);
		}

		// A tapped result is appended as a tag unless its code is already selected, which shows an
		// alert instead; either way the screen returns to the main page.
		searchAdapter = new StockTagSearchAdapter(this, searchResults, new StockTagSearchAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				Stock stock = searchResults.get(position);
				String code = stock.getStringExtra("us_code");
				// Fall back to the plain code when there is no US code
				if (code == null || TextUtils.isEmpty(code)) {
					code = stock.getStringExtra("code");
				}

				String name = stock.getStringExtra("desp");

				// The duplicate check is an exact, case-sensitive string match on the resolved
				// code.
				if (!selectedCodes.contains(code)) {
					selectedCodes.add(code);
					customTagLayout.addTag(code + " " + name);
				}
				else {
					new AlertDialog.Builder(NoteTagSearchActivity.this,
							android.R.style.Theme_DeviceDefault_Light_Dialog)
							.setMessage("你所選的股票已經標注")
							.setPositiveButton(R.string.ok, null).create().show();
				}

				// Re-enables the buttons that opening the search page disabled; confirm stays off
				// while nothing is selected.
				cancelButton.setEnabled(true);
				confirmButton.setEnabled(!selectedCodes.isEmpty());
				mainPageLayout.setVisibility(View.VISIBLE);
				searchPageLayout.setVisibility(View.GONE);
				AppUtils.hideKeyboard(getBaseContext(), searchInput);
			}
		});

		// Cancelable, so the user can dismiss it with back before the 528 reply arrives.
		loadingDialog = new Dialog(this, R.style.loadingProgressDialog);
		loadingDialog.setContentView(R.layout.loading_progress_bar);
		loadingDialog.setCancelable(true);
	}

	/*=====================================================*/
	/*                                                     */
	/*                        Requests                     */
	/*                                                     */
	/*=====================================================*/

	public void requestMatchedStocks() {
		showLoading();
		Request request = new Request();
		// The body of the reply is read as a list of Stock in onResponse2.
		request.addMainAndModeFlags(528, 1);
		request.putExtra("language", settings.getIntExtra("language", 0));
		request.putExtra("market_id", 8);
		// Selected and related codes joined with commas
		String codes = "";
		// Selected codes come first, then related ones, each comma-separated: selected [A, B] and
		// related [C] give "A,B,C"; with both lists empty the keyword is "".
		for(String code: selectedCodes){
			if(codes.length()>0){
				codes += ",";
			}
			codes += code;
		}

		for(String code: relatedSymbolCodes){
			if(codes.length()>0){
				codes += ",";
			}
			codes += code;
		}

		request.putExtra("keyword", codes);
		sendRequest(request, this);
	}

	/**
	 * Shows no loading dialog and asks for at most 20 matches for the typed keyword.
	 */
	public void searchStocks(String keyword) {
		Request request = new Request();
		request.addMainAndModeFlags(492, 0);
		request.putExtra("language", settings.getIntExtra("language", 0));
		request.putExtra("page_size", 20);
		request.putExtra("keyword", keyword);

		sendRequest(request, this);
	}

	/*=====================================================*/
	/*                                                     */
	/*                       Listeners                     */
	/*                                                     */
	/*=====================================================*/

	public void setupListeners() {
		resultList.setLayoutManager(new LinearLayoutManager(this));
		resultList.setAdapter(searchAdapter);

		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		tagSearchCancelButton.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		clearButton.setOnClickListener(this);

		// Each colour array is indexed by the current market type, so it needs an entry for every
		// market type value.
		customTagLayout.setTagTextColor(
				getResources().getColor(ThemeResourceSets.noteTagCustomTextColors[AppUtils.marketType]));
		customTagLayout.setCrossColor(
				getResources().getColor(ThemeResourceSets.noteTagCustomCrossColors[AppUtils.marketType]));
		customTagLayout.setTagBorderColor(
				getResources().getColor(ThemeResourceSets.noteTagCustomBorderColors[AppUtils.marketType]));

		relatedSymbolTagLayout.setTagTextColor(
				getResources().getColor(ThemeResourceSets.noteTagRelatedSymbolTextColors[AppUtils.marketType]));
		relatedSymbolTagLayout.setTagBorderColor(
				getResources().getColor(ThemeResourceSets.noteTagRelatedSymbolBorderColors[AppUtils.marketType]));

		// Removing the same index from both the list and the tag layout keeps them aligned.
		customTagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
			@Override
			public void onTagCrossClick(int position) {
				selectedCodes.remove(position);
				customTagLayout.removeTag(position);
			}

			@Override
			public void onTagClick(int position, String text) {

			}

			@Override
			public void onTagLongClick(int position, String text) {

			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every non-empty edit clears the old results at once and fires a new search;
				// replies fill the list in onResponse2. Empty text only hides the list.
				if (s != null && !s.toString().isEmpty()) {
					searchResults.clear();
					searchAdapter.notifyDataSetChanged();
					resultList.setVisibility(View.VISIBLE);
					searchStocks(s.toString());
				}
				else {
					resultList.setVisibility(View.GONE);
				}
			}
		});

		requestMatchedStocks();
	}

	/*=====================================================*/
	/*                                                     */
	/*                      Override                       */
	/*                                                     */
	/*=====================================================*/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.text_view_cancel:
				finish();
				break;
			// Returns the edited code list under the same extra key it was read from.
			case R.id.text_view_confirm:
				Intent intent = new Intent();
				intent.putStringArrayListExtra("w10001", selectedCodes);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.text_view_tag_search_cancel:
				cancelButton.setEnabled(true);
				confirmButton.setEnabled(!selectedCodes.isEmpty());
				mainPageLayout.setVisibility(View.VISIBLE);
				searchPageLayout.setVisibility(View.GONE);
				AppUtils.hideKeyboard(this, searchInput);
				break;
			// Both buttons are disabled while the search page is open and are restored when a
			// result is picked or search is cancelled.
			case R.id.layout_tag_search:
				cancelButton.setEnabled(false);
				confirmButton.setEnabled(false);
				mainPageLayout.setVisibility(View.GONE);
				searchPageLayout.setVisibility(View.VISIBLE);
				resultList.setVisibility(View.GONE);
				// Clearing the text runs afterTextChanged with empty input, which hides the result
				// list instead of searching.
				searchInput.setText("");
				searchInput.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
				break;
			case R.id.view_tag_search_clear_button:
				searchInput.setText("");
				break;
		}
	}

	@Override
	public void onResponse2(Response response) {
		// A missing status defaults to 5, so it is treated like any non-zero status and only the
		// dialog is hidden and the list refreshed.
		if (response.getIntExtra("status", 5) == 0) {
			Request request = response.getParcelableExtra("request");
			ArrayList<Stock> results = response.getParcelableArrayListExtra("body");

			switch (request.getMainFlags()) {
				case 492:
					// Cleared first, so an empty reply leaves no results from the previous
					// keyword.
					searchResults.clear();

					if (results != null && !results.isEmpty()) {
						searchResults.addAll(results);
					}
					break;
				case 528:
					// When the reply is missing or empty, no tags are added at all.
					if (results != null && !results.isEmpty()) {
						matchedStocks.clear();
						matchedStocks.addAll(results);

						// The outer loop keeps tags in the order of the passed codes. Each code
						// adds one tag: the first matching result, or the plain code when none
						// matches. A matched tag's text uses the code from the reply.
						for (String code : selectedCodes) {
							String tag = code;
							for (Stock match : results) {

								// Fall back to the plain code when there is no US code
								String code1 = match.getStringExtra("us_code");
								if (code1 == null || TextUtils.isEmpty(code1)) {
									code1 = match.getStringExtra("code");
								}

								String name = match.getStringExtra("desp");
								// The passed code is trimmed and compared ignoring case, so " abc"
								// matches "ABC"; the tag then shows the reply's code.
								if (code.trim().equalsIgnoreCase(code1)) {
									tag = code1 + " " + name;
									break;
								}
							}
							customTagLayout.addTag(tag);
						}

						// Unlike the selected codes, a related code gets a tag for every matching
						// result and none when nothing matches.
						for(String code : relatedSymbolCodes){
							for(Stock match: results){
								// Fall back to the plain code when there is no US code
								String code1 = match.getStringExtra("us_code");
								if (code1 == null || TextUtils.isEmpty(code1)) {
									code1 = match.getStringExtra("code");
								}
								String name = match.getStringExtra("desp");
								if(code.trim().equalsIgnoreCase(code1)){
									relatedSymbolTagLayout.addTag(code1 + " " + name);
								}
							}
						}
					}
					break;
			}
		}

		// Runs for every reply, including failed ones and 492 replies, which never showed the
		// dialog.
		hideLoading();
		searchAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean handles(Request request) {
		// Only replies to requests with main flags 492 or 528 are routed here.
		if (request.getMainFlags() == 492) {
			return true;
		}
		else if (request.getMainFlags() == 528) {
			return true;
		}
		else {
			return false;
		}
	}

	public void showLoading() {
		loadingDialog.show();
	}

	public void hideLoading() {
		loadingDialog.dismiss();
	}
}
