package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.adapter.FinancialArticleAdapter;

import java.util.ArrayList;

/**
 * The Class FinancialArticleFragment.
 *  
 */
public class FinancialArticleFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/** The Constant EXTRA_NEWS_ID. */
	protected static final String EXTRA_NEWS_ID = "news_id";

	/** The Constant EXTRA_NEWS_POSITION. */
	protected static final String EXTRA_NEWS_POSITION = "news_position";

	/** The Constant EXTRA_NEWS_LIST. */
	protected static final String EXTRA_NEWS_LIST = "news_list";

	/** The m list view financial article. */
	private ListView mListViewFinancialArticle;

	/** The m text view financial special. */
	private TextView mTextViewFinancialSpecial;

	/** The m text view financial people. */
	private TextView mTextViewFinancialPeople;

	/** The m news list. */
	private ArrayList<News> mNewsList;

	/** The m fa adapter. */
	private FinancialArticleAdapter mFaAdapter;

	/** The m layout fa tab bar. */
	private View mLayoutFATabBar;

	/** The m type id. */
	private int mTypeId;

	/** The Constant TYPE_FINANCIAL_SPECIAL. */
	private static final int TYPE_FINANCIAL_SPECIAL = 3;

	/** The Constant TYPE_FINANCIAL_PEOPLE. */
	private static final int TYPE_FINANCIAL_PEOPLE = 4;

	/** The Constant PAGE_SIZE. */
	private static final int PAGE_SIZE = 10;

	/** The Constant DATA_TITLE. */
	@SuppressWarnings("unused")
	private static final int DATA_TITLE = 1;

	/** The Constant DATA_CONTENT. */
	private static final int DATA_CONTENT = 2;

	/**
	 * Instantiates a new financial article fragment.
	 */
	public FinancialArticleFragment() {

	}

	/**
	 * Instantiates a new financial article fragment.
	 *
	 * @param pageId
	 *            the page id
	 */
	public FinancialArticleFragment(int pageId) {
		// Page 34 selects the special tab and page 35 the people tab. Any other id leaves mTypeId
		// at 0, which setSelected shows as the people tab while 0 is still the value sent as
		// type_id.
		switch (pageId) {
		case 34:
			mTypeId = TYPE_FINANCIAL_SPECIAL;
			break;
		case 35:
			mTypeId = TYPE_FINANCIAL_PEOPLE;
			break;
		}
	}

	/**
	 * on create request
	 * 
	 * @param requestId
	 *            the request id
	 */
	@Override
	protected Request onCreateRequest(int requestId) {
		Request request = new Request();
		request.setAction(TAG);
		switch (requestId) {
		case 0:
			// financial article list request
			request.setRequestId(92);
			request.putExtra("language",
					((MainActivity) getActivity()).getSetting().getIntExtra(
							"language", 2));
			request.putExtra("page_size", PAGE_SIZE);
			request.putExtra("data_type", DATA_CONTENT);
			break;
		default:
			break;
		}
		return request;
	}

	/**
	 * on find view
	 *
	 * @param inflater            the inflater
	 * @param container            the container
	 * @param savedInstanceState            the saved instance state
	 * @return the view
	 */
	@Override
	protected View onFindView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mTypeId = savedInstanceState.getInt("type_id", mTypeId);
		}
		View view = inflater.inflate(R.layout.fragment_financial_article,
				container, false);
		mListViewFinancialArticle = (ListView) view
				.findViewById(R.id.list_view_financial_article);
		mTextViewFinancialSpecial = (TextView) view
				.findViewById(R.id.text_view_financial_special);
		mTextViewFinancialPeople = (TextView) view
				.findViewById(R.id.text_view_financial_people);
		mLayoutFATabBar = view.findViewById(R.id.layout_fa_tab_bar);
		return view;
	}

	/**
	 * on init view
	 * 
	 * @param view
	 *            the view
	 */
	@Override
	protected void onInitView(View view) {
		// The adapter holds this same list object. onResponse must change it in place with clear
		// and addAll, not replace it, or the adapter keeps showing the old list.
		mNewsList = new ArrayList<News>();
		mFaAdapter = new FinancialArticleAdapter(getActivity(), mNewsList);
		mListViewFinancialArticle.setAdapter(mFaAdapter);
	}

	/**
	 * on set view
	 * 
	 * @param view
	 *            the view
	 */
	@Override
	protected void onSetView(View view) {
		mTextViewFinancialSpecial.setOnClickListener(this);
		mTextViewFinancialPeople.setOnClickListener(this);
		mListViewFinancialArticle.setOnItemClickListener(this);
		
		setSelected();
	}

	/**
	 * on resume
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads the list for the current mTypeId, so the chosen tab survives
		// pausing.
		obtainData();
	}

	/**
	 * on save instance state
	 *
	 * @param outState
	 *            the out state
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type_id", mTypeId);
	}

	/**
	 * obtain data
	 */
	private void obtainData() {
		Request request = obtainRequest();
		request.putExtra("type_id", mTypeId);
		((MainActivity) getActivity()).execute(request, this);
	}

	/**
	 * set selected
	 */
	private void setSelected() {
		// Any value other than TYPE_FINANCIAL_SPECIAL highlights the people tab.
		if (mTypeId == TYPE_FINANCIAL_SPECIAL) {
			mTextViewFinancialSpecial.setSelected(true);
			mTextViewFinancialPeople.setSelected(false);
			mLayoutFATabBar.setBackgroundResource(R.drawable.fa_selected_left);
		} else {
			mTextViewFinancialSpecial.setSelected(false);
			mTextViewFinancialPeople.setSelected(true);
			mLayoutFATabBar.setBackgroundResource(R.drawable.fa_selected_right);
		}
	}

	/**
	 * on response
	 * 
	 * @param response
	 *            the response
	 */
	@Override
	public void onResponse(Response response) {
		if (response.getIntExtra("status", 5) == 0) {
			// Each response replaces the list rather than adding to it. At most one page of
			// PAGE_SIZE (10) items is requested.
			mNewsList.clear();
			mNewsList.addAll(response
					.<News> getParcelableArrayListExtra("body"));
			mFaAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * on click
	 * 
	 * @param v
	 *            the v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_view_financial_special:
			// The type is set before setSelected and obtainData because both read mTypeId.
			mTypeId = TYPE_FINANCIAL_SPECIAL;
			setSelected();
			obtainData();
			break;
		case R.id.text_view_financial_people:
			mTypeId = TYPE_FINANCIAL_PEOPLE;
			setSelected();
			obtainData();
			break;
		default:
			break;
		}
	}

	/**
	 * on item click
	 *
	 * @param parent            the parent
	 * @param view            the view
	 * @param position            the position
	 * @param id            the id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MainActivity mainActivity = (MainActivity) getActivity();
		// The adapter wraps mNewsList, so position is also the index into the list passed below.
		// The content page depends on this to look up the headline.
		News news = mFaAdapter.getItem(position);
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_NEWS_ID,
				news.getStringExtra("news_id"));
		bundle.putInt(EXTRA_NEWS_POSITION, position);
		// The whole list is passed so the content page can switch between articles through its
		// popup without fetching the list again.
		bundle.putParcelableArrayList(EXTRA_NEWS_LIST, mNewsList);
		// open the financial article content page
		mainActivity.onChangeFragment(36, bundle);
	}
}
