/*
 * Screen that lets a member type a name for a new portfolio and create it on the server. A tap on
 * the add layout or event 35 checks and URL-encodes the typed name, and records in mJob which one
 * started the request. It then sends request 208 with the member id and the name through
 * MainActivity.execute. On a successful reply, onResponse reads the new portfolio id and either
 * opens fragment 44 with it (JOB_ADD_STOCK) or sends a back key press (JOB_DONE).
 */
package com.valletro.mwinner.fragment;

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
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PortfolioAnywhereAddPortfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * mJob holds one of these so that onResponse can choose what to do after a successful create.
     */
    private static final int JOB_ADD_STOCK = 0;
    private static final int JOB_DONE = 1;

    private LinearLayout mLayoutAddStock;
    private EditText mEditTextInput;

    /**
     * Set from MainActivity in onPreCreateView; onCreateRequest reads its member_id, so it must be
     * set before any request is built.
     */
    private User mUser;
    /**
     * Holds the URL-encoded name from the latest checkPortfolioName call, which
     * sendRequestAddPortfolio adds to the request.
     */
    private String mPortfolioName;

    private int mJob;

    @Override
    protected void onPreCreateView(Bundle savedInstanceState) {
        super.onPreCreateView(savedInstanceState);
        MainActivity activity = (MainActivity) getActivity();
        mUser = activity.getMemberUser();
    }

    @Override
    protected Request onCreateRequest(int jobId) {
        Request request = new Request();
        request.setAction(TAG);
        // Only JOB_ADD_STOCK gets request id 208 and the member id; any other job id leaves the
        // request with just its action.
        switch (jobId) {
            case JOB_ADD_STOCK:
                request.setRequestId(208);
                request.putExtra("member_id", mUser.getStringExtra(
                        "member_id"));
                break;

            default:
        }
        return request;
    }

    @Override
    protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(
                R.layout.fragment_portfolio_anywhere_add_portfo, container, false);

        mEditTextInput = (EditText) root.findViewById(R.id.edit_text_input);
        mLayoutAddStock = (LinearLayout) root.findViewById(R.id.linear_layout_add_stock);

        return root;
    }

    @Override
    protected void onInitView(View view) {
    }

    @Override
    protected void onSetView(View view) {
        mLayoutAddStock.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_layout_add_stock:
                if (checkPortfolioName()) {
                    // mJob is set before sending because the response handler reads it to pick the
                    // next step.
                    mJob = JOB_ADD_STOCK;
                    sendRequestAddPortfolio();
                }
                break;
        }
    }

    private void sendRequestAddPortfolio() {
        Request request = obtainRequest();
        request.putExtra("portfolio_name", mPortfolioName);

        MainActivity activity = (MainActivity) getActivity();
        activity.execute(request, this);
    }

    @Override
    public void onResponse(Response response) {
        // A reply with no status falls back to 5, so only an explicit 0 counts as success.
        if (response.getIntExtra("status", 5) == 0) {
            MainActivity activity = (MainActivity) getActivity();
            String result = response.getStringExtra(
                    "body");
            // The body must be a bare integer once trimmed: " 12\n" gives 12, while non-numeric
            // text throws NumberFormatException here. An id of 0 or below does nothing.
            int portfolio_id = Integer.parseInt(result.trim());
            if (portfolio_id > 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("portfolio_id", portfolio_id);

                switch (mJob) {
                    case JOB_ADD_STOCK:
                        activity.onChangeFragment(
                                44, bundle);
                        break;

                    case JOB_DONE:
                        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                        break;
                }   
            }
        }
    }

    @Override
    public void onReceiveEvent(int eventID) {
        switch (eventID) {
            case 35:
                if (checkPortfolioName()) {
                    mJob = JOB_DONE;
                    sendRequestAddPortfolio();
                }
                break;
        }
        // Event 35 is handled here first, then every event still goes on to the base class.
        super.onReceiveEvent(eventID);
    }
    
    private boolean checkPortfolioName() {
        boolean checkpass = false;
        try {
            // Trimming runs before encoding, so input of only spaces becomes "" and is rejected
            // below. "my fund" is sent as "my+fund".
            mPortfolioName = URLEncoder.encode(mEditTextInput.getText().toString().trim(),
                    "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is not supported, the raw trimmed text is used instead.
            mPortfolioName = mEditTextInput.getText().toString().trim();
        }

        // An empty name shows the hint text in a dialog and returns false, so no request is sent.
        if (mPortfolioName.equals("")) {
            mDialog = Util.getDialog(getActivity(), getString(R.string.portfolio_edit_text_hint),
                    getString(R.string.ok), null);
            mDialog.show();
            checkpass = false;
        } else {
            checkpass = true;
        }
        return checkpass;
        
    }
}
