/*
 * Shows the member's portfolios and manages them. The page shows one of three states: a login
 * prompt, an upgrade prompt, or the portfolio list with a footer row. On each resume, a logged-in
 * user whose "Portfolio" value is 0 triggers request 200, and its response refills mPaNameList in
 * place for the adapter. Event 26 toggles edit mode, which changes the title shortcut text and
 * makes the adapter show delete buttons. After a confirmed delete, request 216 is sent, and a body
 * of 1 reloads the list. A row tap opens fragment 45 with the row position, and the footer opens
 * fragment 43.
 */
package com.valletro.mwinner.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valletro.android.dm.model.PortfolioAnywhere;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.User;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.adapter.PortfolioAnywhereNameAdapter;

import java.util.ArrayList;

public class PortfolioAnywhereFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static final int JOB_GET_PA = 0;
	private static final int JOB_DELETE_PA = 1;

	/**
	 * The adapter holds this same list, so responses clear and refill it in place and then notify,
	 * rather than replacing it.
	 */
	private ArrayList<PortfolioAnywhere> mPaNameList;
	private PortfolioAnywhereNameAdapter mPaNameAdapter;

	private LinearLayout mLayoutLogin;
	private LinearLayout mLayoutUpgrade;

	private Button mButtonLogin;
	private Button mButtonUpgrade;

	private ListView mListViewPortfolio;

	private boolean mIsEditMode;
	/**
	 * Id of the portfolio awaiting delete confirmation; set when a delete button is tapped and
	 * read by the dialog's OK handler.
	 */
	private int mPaId;

	private User mUser;

	protected void onPreCreateView(Bundle savedInstanceState) {
		super.onPreCreateView(savedInstanceState);
		MainActivity activity = (MainActivity) getActivity();
		mUser = activity.getCurrentUser();
	}

	/**
	 * Request 200 carries the language setting (default 2) and member id; request 216 carries only
	 * the member id here, with portfolio_id added when the delete is confirmed. Both read mUser,
	 * so they are only built for a logged-in user.
	 */
	protected Request onCreateRequest(int jobId) {
		Request request = new Request();
		request.setAction(TAG);
		switch (jobId) {
		case JOB_GET_PA:
			request.setRequestId(200);
			request.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));
			request.putExtra("member_id", mUser.getStringExtra("member_id"));
			break;

		case JOB_DELETE_PA:
			request.setRequestId(216);
			request.putExtra("member_id", mUser.getStringExtra("member_id"));
			break;

		default:
			break;
		}

		return request;
	}

	protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_portfolio_anywhere, container, false);

		mLayoutLogin = (LinearLayout) view.findViewById(R.id.linear_layout_login);
		mButtonLogin = (Button) view.findViewById(R.id.button_login);
		mLayoutUpgrade = (LinearLayout) view.findViewById(R.id.linear_layout_upgrade);
		mButtonUpgrade = (Button) view.findViewById(R.id.button_upgrade);
		mListViewPortfolio = (ListView) view.findViewById(R.id.list_view_portfolio);

		// The footer is the last list position, equal to mPaNameList.size(), which onItemClick
		// relies on to tell it from the portfolio rows.
		View footer = inflater.inflate(R.layout.list_item_portfolio_anywhere_footer, null);
		mListViewPortfolio.addFooterView(footer);

		return view;
	}

	protected void onInitView(View view) {
		// List and adapter are created once and kept when the view is rebuilt, while edit mode is
		// reset to off on each init.
		if (mPaNameList == null) {
			mPaNameList = new ArrayList<PortfolioAnywhere>();
			mPaNameAdapter = new PortfolioAnywhereNameAdapter(getActivity(), mPaNameList, this);
		}
		mIsEditMode = false;
	}

	protected void onSetView(View view) {
		mListViewPortfolio.setAdapter(mPaNameAdapter);
		mListViewPortfolio.setOnItemClickListener(this);
		mButtonLogin.setOnClickListener(this);
		mButtonUpgrade.setOnClickListener(this);
		setPage();
	}

	private void setPage() {
		// No user shows login; a non-zero "Portfolio" value shows upgrade; only 0 shows the list.
		if (mUser == null) {
			mLayoutLogin.setVisibility(View.VISIBLE);
			mLayoutUpgrade.setVisibility(View.GONE);
			mListViewPortfolio.setVisibility(View.GONE);
		} else if (mUser.getIntExtra("Portfolio", 0) != 0) {
			mLayoutLogin.setVisibility(View.GONE);
			mLayoutUpgrade.setVisibility(View.VISIBLE);
			mListViewPortfolio.setVisibility(View.GONE);
		} else {
			mLayoutLogin.setVisibility(View.GONE);
			mLayoutUpgrade.setVisibility(View.GONE);
			mListViewPortfolio.setVisibility(View.VISIBLE);
		}
	}

	public void onResume() {
		super.onResume();
		// Same condition as the list state in setPage, so data is fetched only when the list is
		// visible, and again on every resume.
		if (mUser != null && mUser.getIntExtra("Portfolio", 0) == 0) {
			obtainData();
		}
		setTitleBarButton();
	}

	private void setTitleBarButton() {
		MainActivity activity = (MainActivity) getActivity();
		// The title shortcut, which drives edit mode, is offered only to logged-in users.
		if (mUser == null) {
			activity.setShortcutVisibility(View.GONE);
		} else {
			activity.setShortcutVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onReceiveEvent(int eventId) {
		MainActivity activity = (MainActivity) getActivity();
		switch (eventId) {
		case 26:
			// Each event flips the mode: the first shows "done" and delete buttons, the next
			// restores "edit" and hides them.
			mIsEditMode = !mIsEditMode;
			if (mIsEditMode) {
				activity.setShortcutText(R.string.portfolio_done);
			} else {
				activity.setShortcutText(R.string.edit);
			}
			mPaNameAdapter.setIsShowDelete(mIsEditMode);
			mPaNameAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		// The base class still sees every event after local handling.
		super.onReceiveEvent(eventId);
	}

	private void obtainData() {
		Request request = obtainRequest(JOB_GET_PA);
		MainActivity activity = (MainActivity) getActivity();
		activity.execute(request, this);
		trackView(request);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MainActivity activity = (MainActivity) getActivity();
		int listSize = mPaNameList.size();
		// the footer item sits right after the last portfolio
		if (position == listSize) {
			activity.onChangeFragment(43);
		} else {
			// With only a footer added, positions 0 to size minus 1 line up with mPaNameList
			// entries.
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			activity.onChangeFragment(45, bundle);
		}
	}

	@Override
	public void onResponse(Response response) {
		// The response carries the request that produced it, and its id selects the handling.
		Request request = response.getParcelableExtra("request");
		int requestId = request.getRequestId();
		String result;
		switch (requestId) {
		case 200:
			// The list is cleared before the status check, so a failed load, such as a missing
			// status read as 5, shows an empty list.
			mPaNameList.clear();
			int status = response.getIntExtra("status", 5);
			if (status == 0) {
				mPaNameList.addAll(response.getParcelableArrayListExtra("body"));
				mPaNameAdapter.notifyDataSetChanged();
			} else {
				mPaNameAdapter.notifyDataSetChanged();
			}
			break;

		case 216:
			if (response.getIntExtra("status", 5) == 0) {
				result = response.getStringExtra("body");
				// Only a trimmed body of "1" triggers a reload; any other value leaves the list
				// unchanged.
				if (Integer.parseInt(result.trim()) == 1) {
					obtainData();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		MainActivity activity = (MainActivity) getActivity();
		switch (v.getId()) {
		case R.id.button_delete:
			// The delete button's tag must be a Bundle carrying "name" and "id".
			Bundle bundle = (Bundle) v.getTag();
			String paName = bundle.getString("name");
			mPaId = bundle.getInt("id");

			mDialog = Util.getDialog(getActivity(), paName, getString(R.string.portfolio_confirm_delete), android.R.drawable.ic_dialog_alert,
					getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Request request = obtainRequest(JOB_DELETE_PA);
							request.putExtra("portfolio_id", mPaId);
							MainActivity activity = (MainActivity) getActivity();
							// Inside the anonymous listener, this would be the listener, so the
							// fragment is named explicitly as the response target.
							activity.execute(request, PortfolioAnywhereFragment.this);
						}
					}, getString(R.string.cancel), null);
			mDialog.show();
			break;

		case R.id.button_login:
			activity.onShowFullScreenFragment(51, null, R.id.container_surface);
			break;

		case R.id.button_upgrade:
			Uri uri = Uri.parse("market://details?id=com.valletro.dzh");
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
			// Any exception from starting the store intent, such as no app handling the market
			// scheme, is swallowed, so the tap simply does nothing.
			try {
				startActivity(marketIntent);
			} catch (Exception e) {
				// do nothing
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void trackView(Request request) {
		// Only request 200 records a tracked view, under the activity's prefix followed by
		// "portfolio".
		if (request.getRequestId() == 200) {
			MainActivity activity = (MainActivity) getActivity();
			int language = activity.getSetting().getIntExtra("language", 0);
			String path = activity.getTrackViewPrefix(activity.isPaidUser(), language, false, true, true) + "portfolio";
			activity.trackView(path);
		}
	}
}
