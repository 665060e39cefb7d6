/*
 * Lets the user name and create a new portfolio. validateName trims and URL-encodes the input into
 * encodedName and shows a dialog when it is empty; sendCreateRequest then sends that name.
 * Creation starts either from a tap on the add-stock layout (saveMode 0) or from event 35
 * (saveMode 1). onResponse2 parses the new id from the response body and either opens a page with
 * that portfolio_id or goes back.
 */
package app.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.User;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.fragment.BaseDataFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PortfolioAddFragment extends BaseDataFragment implements View.OnClickListener {

	private EditText portfolioNameInput;
	private LinearLayout addStockLayout;

	private User user;

	/**
	 * Set before each send and read in onResponse2: 0 opens the new portfolio, 1 returns to the
	 * previous screen.
	 */
	private int saveMode;
	/**
	 * Filled by validateName and read by sendCreateRequest, so validation must run before every
	 * send.
	 */
	private String encodedName;

	private boolean validateName() {
		try {
			// "My Fund " becomes "My+Fund"; input that is only whitespace trims to "" and fails
			// the check below.
			encodedName = URLEncoder.encode(portfolioNameInput.getText().toString().trim(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			// If encoding fails, the trimmed text is sent unencoded.
			encodedName = portfolioNameInput.getText().toString().trim();
		}

		if (encodedName.equals("")) {
			// The dialog is kept in the inherited progressDialog field.
			progressDialog = AppUtils.createSimpleDialog(getActivity(), getString(R.string.portfolio_edit_text_hint),
					getString(R.string.ok), null);
			progressDialog.show();
			return false;
		}
		return true;
	}

	private void sendCreateRequest() {
		Request request = getDefaultRequest();
		request.putExtra("portfolio_name", encodedName);

		((MainActivity) getActivity()).sendRequest(request, this);
	}

	@Override
	protected Request createRequest(int index) {
		// Index 0 adds flag 208 and member_id; user must already be set by onRestoreState or the
		// lookup fails.
		Request request = new Request();
		request.setAction(logTag);
		switch (index) {
			case 0:
				request.addMainFlags(208);
				request.putExtra("member_id", user.getStringExtra("member_id"));
				break;
		}
		return request;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_portfolio_anywhere_add_portfo, container, false);

		portfolioNameInput = (EditText) rootView.findViewById(R.id.edit_text_input);
		addStockLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_add_stock);

		return rootView;
	}

	@Override
	protected void onViewCreated(View v) {}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		user = ((MainActivity) getActivity()).getCurrentUser();
	}

	@Override
	public void onReceiveEvent(int eventId) {
		if (eventId == 35) {
			if (validateName()) {
				saveMode = 1;
				sendCreateRequest();
			}
		}

		// super runs after local handling, so the base class still sees every event, including 35.
		super.onReceiveEvent(eventId);
	}

	@Override
	protected void onBindViews(View v) {
		addStockLayout.setOnClickListener(this);
		portfolioNameInput.setText("");
	}

	@Override
	public void onResume() {
		// A cached is_clear_text flag clears the input once and is removed so later resumes keep
		// the text; any exception here is ignored.
		Bundle lastRequestCache = requestCache();
		if (lastRequestCache != null) {
			try {
				if (lastRequestCache.getBoolean("is_clear_text", false)) {
					portfolioNameInput.setText("");
					lastRequestCache.remove("is_clear_text");
				}
			} catch (Exception e) {}
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.linear_layout_add_stock:
				if (validateName()) {
					saveMode = 0;
					sendCreateRequest();
				}
				break;
		}
	}

	@Override
	public void onResponse2(Response response) {
		// A missing status counts as 5, so only an explicit 0 proceeds.
		int status = response.getIntExtra("status", 5);
		if (status == 0) {
			MainActivity activity = (MainActivity) getActivity();
			// A body of "12\n" trims and parses to 12; ids of zero or less leave the screen as it
			// is.
			int id = Integer.parseInt(response.getStringExtra("body").trim());
			if (id > 0) {
				Bundle bundle = new Bundle();
				bundle.putInt("portfolio_id", id);
				switch (saveMode) {
					case 0:
						activity.openPageWithArgs(44, bundle);
						break;
					case 1:
						activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
						break;
				}
			}
		}
	}
}
